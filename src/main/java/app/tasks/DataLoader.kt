/*
 * Loads the user's catalogs from the server with credentials saved in shared preferences. Each
 * list is written both to the disk cache (CacheStore) and to the in-memory SessionCaches, and the
 * VOD and series lists are also set on the MainActivity. Each step is independent: a
 * non-successful response leaves that cache untouched and loading moves on. Only the final
 * callbacks are switched to the main thread.
 */
package app.tasks

import android.util.Log
import com.example.unitv.activities.MainActivity
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataLoader(
    private val activity: MainActivity
) {

    /**
     * Steps run in order: VOD, then series with the categories, then live only if needed. The UI callbacks run only
     * after all three, and any exception skips the rest and the callbacks.
     */
    suspend fun load() {

        try {

            val prefs =
                activity.getSharedPreferences("UnitVPrefs",0)

            val user =
                prefs.getString("username","") ?: ""

            val pass =
                prefs.getString("password","") ?: ""

            val baseUrl =
                prefs.getString("baseUrl", null)

            // A missing username or base URL ends the load silently, with no callbacks; an empty
            // password is still sent.
            if (user.isEmpty() || baseUrl.isNullOrEmpty()) return

            // This runs before RetrofitClient.api is read, because every request below goes
            // through that client.
            RetrofitClient.configureRetrofit(baseUrl)

            val api =
                RetrofitClient.api

            // CarregarVod
            val vodResp =
                api.getVodStreams(user, pass)

            if (vodResp.isSuccessful) {

                // A successful response with a null body is stored as an empty list, so the
                // earlier data in both caches and on the activity is replaced, not kept.
                val vodList =
                    vodResp.body() ?: emptyList()

                CacheStore.saveVodStreams(
                    activity,
                    vodList
                )

                SessionCaches.vodCatalog = vodList

                activity.vodList = vodList
            }

            // CarregarSeries
            val serResp =
                RetrofitClient.api.getSeries(user, pass)

            if (serResp.isSuccessful) {

                val serList =
                    serResp.body() ?: emptyList()

                CacheStore.saveSeries(
                    activity,
                    serList
                )

                SessionCaches.seriesCatalog = serList

                activity.seriesList = serList
            }

            // Categorias de filmes e séries, lidas do CacheStore pelas telas
            val vodCats = api.getVodCategories(user, pass)
            // Categories are saved only for a non-null body; unlike the stream lists, a null body
            // leaves the previous categories in place.
            if (vodCats.isSuccessful) vodCats.body()?.let { CacheStore.saveVodCategories(activity, it); SessionCaches.vodCategories = it }
            val serCats = api.getSeriesCategories(user, pass)
            if (serCats.isSuccessful) serCats.body()?.let { CacheStore.saveSeriesCategories(activity, it); SessionCaches.seriesCategories = it }

            // Carregar Live se necessário
            if (SessionCaches.liveStreams.isEmpty()) {

                val liveResp =
                    RetrofitClient.api.getLiveStreams(user, pass)

                if (liveResp.isSuccessful) {

                    val liveList =
                        liveResp.body() ?: emptyList()

                    CacheStore.saveLiveStreams(
                        activity,
                        liveList
                    )

                    SessionCaches.liveStreams = liveList
                }
            }

            // onDataLoaded runs before refreshUi, and both run on the main thread.
            withContext(Dispatchers.Main) {

                activity.onDataLoaded()

                activity.refreshUi()
            }

        } catch (e: Exception) {

            // Any exception, including one thrown by the UI callbacks, is only logged, and the
            // remaining steps are skipped.
            Log.e(
                "MainActivity",
                "Erro load data: ${e.message}"
            )
        }
    }
}
