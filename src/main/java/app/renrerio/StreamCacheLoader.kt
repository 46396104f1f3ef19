/*
 * Supplies the live and VOD stream lists, preferring the in-memory session cache over the on-disk
 * cache store. Lists loaded from disk are copied into the session cache, so later calls in the
 * same session skip the disk read.
 */
package app.renrerio

import android.content.Context
import com.example.unitv.models.LiveStream
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches
import kotlinx.coroutines.CoroutineScope

internal class StreamCacheLoader(
    val appContext: Context,
) : suspend (CoroutineScope) -> Pair<List<LiveStream>, List<VodStream>> {
    override suspend fun invoke(scope: CoroutineScope): Pair<List<LiveStream>, List<VodStream>> {
        // Falls back from the non-empty session list to the stored list, then to an empty list
        // when nothing is stored.
        var live = SessionCaches.liveStreams.takeIf { it.isNotEmpty() }
                ?: CacheStore.loadLiveStreams(appContext) ?: emptyList()
        var vod = SessionCaches.vodStreams.takeIf { it.isNotEmpty() }
                ?: CacheStore.loadVodStreams(appContext) ?: emptyList()
        // Fills the session cache only when it is empty and disk gave data, so an empty result
        // never overwrites anything.
        if (SessionCaches.liveStreams.isEmpty() && live.isNotEmpty()) {
            SessionCaches.liveStreams = live
        }
        if (SessionCaches.vodStreams.isEmpty() && vod.isNotEmpty()) {
            SessionCaches.vodStreams = vod
        }
        return Pair(live, vod)
    }
}
