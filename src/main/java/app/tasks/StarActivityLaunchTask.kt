/*
 * Sets up the Star screen: it adds StarFragment on first creation, then builds the "star" mini
 * cache in a background IO coroutine, but only when no such cache is found on disk. Before
 * building, it fills any empty session caches (current user, live, VOD, series, history) from
 * CacheStore, and only then calls MiniCacheBuilder.
 */
package app.tasks

import android.os.Bundle
import app.renrerio.StarFragment
import com.example.unitv.R
import com.example.unitv.activities.StarActivity
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.MiniCacheBuilder
import com.example.unitv.utils.SessionCaches
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class StarActivityLaunchTask(
    private val activity: StarActivity,
    private val savedInstanceState: Bundle?
) {

    fun run() {

        // Adiciona o fragmento de forma segura
        if (savedInstanceState == null &&
            !activity.isFinishing &&
            !activity.isDestroyed) {

            // The fragment is added only when savedInstanceState is null, because on recreation
            // the fragment manager restores it itself; commitAllowingStateLoss does not throw if
            // the state has already been saved.
            activity.supportFragmentManager
                .beginTransaction()
                .replace(R.id.starContainer, StarFragment())
                .commitAllowingStateLoss()
        }

        // Constrói o mini cache em background
        activity.lifecycleScope.launch(Dispatchers.IO) {

            // Só monta o mini cache se ainda não existir em disco
            if (StreamingProviderMiniDiskCache.load(activity, "star") == null) {

                // Termos de busca para o provedor Star+
                val searchTerms = listOf("Star+", "Star Plus")

                // Carrega do disco os caches que ainda estão vazios
                if (SessionCaches.currentUser == null) {
                    // Each cache is loaded only when it is empty, and is set only when CacheStore
                    // returns non-null, so session data that is already filled is never
                    // overwritten.
                    CacheStore.loadCurrentUser(activity)
                        ?.let { SessionCaches.currentUser = it }
                }

                if (SessionCaches.liveStreams.isNullOrEmpty()) {
                    CacheStore.loadLiveStreams(activity)
                        ?.let { SessionCaches.liveStreams = it }
                }

                if (SessionCaches.vodStreams.isEmpty()) {
                    CacheStore.loadVodStreams(activity)
                        ?.let { SessionCaches.vodStreams = it }
                }

                if (SessionCaches.seriesList.isNullOrEmpty()) {
                    CacheStore.loadSeries(activity)
                        ?.let { SessionCaches.seriesList = it }
                }

                if (SessionCaches.history.isEmpty()) {
                    CacheStore.loadHistory(activity)
                        ?.let { SessionCaches.history = it }
                }

                // The provider key "star" and both search terms are passed in; since the coroutine
                // runs in lifecycleScope, it is cancelled if the activity is destroyed.
                MiniCacheBuilder.buildMiniCache(activity, "star", searchTerms)

            }

        }

    }

}
