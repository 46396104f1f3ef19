/*
 * Searches TMDB for a title and, if the first result has a non-empty overview, shows it through
 * MainActivity on the main thread. Series use the tv search and movies use the movie search, and a
 * year split from the title narrows the results. Any failure or empty result ends silently, and
 * errors are only logged.
 */
package app.tasks

import android.util.Log
import com.example.unitv.activities.MainActivity
import com.google.gson.Gson
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class TmdbOverviewLoader(
    private val isSeries: Boolean,
    private val activity: MainActivity,
    private val title: String
) {

    suspend fun load() {
        try {
            val type = if (isSeries) "tv" else "movie"

            val query = activity.splitTitleAndYear(title)
            val cleanName = query.first
            val year = query.second

            // A series with a year adds first_air_date_year and a movie with a year adds year; a
            // title with no year adds nothing.
            val yearParam = when {
                year == null -> ""
                isSeries -> "&first_air_date_year=$year"
                else -> "&year=$year"
            }

            val apiKey = "YOUR_TMDB_API_KEY"

            val encoded = URLEncoder.encode(cleanName, "UTF-8")

            // The base host can be overridden in preferences under "tmdbUrl"; the /3/search path
            // is appended to it.
            val tmdbUrl = activity.getSharedPreferences("UnitVPrefs", 0).getString("tmdbUrl", "https://api.themoviedb.org")
            val url = "$tmdbUrl/3/search/$type?api_key=$apiKey&query=$encoded&language=pt-BR$yearParam"

            val request = Request.Builder()
                .url(url)
                .build()

            // execute() blocks the calling thread, so load() must be called off the main thread.
            val response = OkHttpClient().newCall(request).execute()

            if (!response.isSuccessful) {
                response.close()
                return
            }

            val json = response.body?.string()
            val data = Gson().fromJson(json, Map::class.java)

            val results = data["results"] as? List<*> ?: return
            if (results.isEmpty()) return

            // Only the first result is used, even when the search returns several matches.
            val first = results[0] as Map<*, *>
            val overview = first["overview"] as? String ?: return

            if (overview.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    activity.showOverview(activity, title, overview)
                }
            }

        } catch (e: Exception) {
            Log.e("MainActivity", "TMDB Error: ${e.message}")
        }
    }
}
