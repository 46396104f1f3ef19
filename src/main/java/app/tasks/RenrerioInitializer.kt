package app.tasks

import com.example.unitv.activities.RenrerioActivity
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches
import com.example.unitv.utils.MiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache

/**
 * Tarefa que prepara o mini-cache do Renrerio.
 *
 * Se não houver um cache salvo no disco, restaura do CacheStore o usuário,
 * os canais, os filmes, as séries e o histórico que ainda não estiverem em
 * memória e depois monta o mini-cache.
 */
class RenrerioInitializer(private val activity: RenrerioActivity) {

    suspend fun run() {
        // A saved disk mini-cache for "renrerio" skips all restoring and building.
        if (StreamingProviderMiniDiskCache.load(activity, "renrerio") == null) {
            // Each value is restored only if memory is empty, so live session data is never
            // overwritten. A null from CacheStore leaves the field as it is.
            if (SessionCaches.currentUser == null) {
                CacheStore.loadCurrentUser(activity)?.let { SessionCaches.currentUser = it }
            }
            if (SessionCaches.liveStreams.isNullOrEmpty()) {
                CacheStore.loadLiveStreams(activity)?.let { SessionCaches.liveStreams = it }
            }
            if (SessionCaches.vodStreams.isEmpty()) {
                CacheStore.loadVodStreams(activity)?.let { SessionCaches.vodStreams = it }
            }
            if (SessionCaches.seriesList.isNullOrEmpty()) {
                CacheStore.loadSeries(activity)?.let { SessionCaches.seriesList = it }
            }
            if (SessionCaches.history.isEmpty()) {
                CacheStore.loadHistory(activity)?.let { SessionCaches.history = it }
            }

            // Runs after the restores so the session caches are filled first. Both spellings of
            // the provider name are passed.
            MiniCacheBuilder.buildMiniCache(
                activity,
                "renrerio",
                listOf("Renrerio", "Globo Play")
            )
        }
    }
}
