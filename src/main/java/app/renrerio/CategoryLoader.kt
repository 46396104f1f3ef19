/*
 * Resolves the VOD and series catalogs independently: session memory first, then CacheStore on
 * disk, then an empty list. Whatever is found is copied into the session cache, so later calls
 * skip the disk.
 */
package app.renrerio

import android.content.Context
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches

/** Carrega as listas de VOD e séries priorizando o cache em memória e depois o disco. */
internal suspend fun DisneyFragment.CategoryLoader(context: Context): Pair<List<VodStream>, List<Series>> {
    // takeIf turns an empty memory list into null, so the elvis chain falls through to the disk
    // load.
    val memoryVod = SessionCaches.vodCatalog.takeIf { it.isNotEmpty() }
    val vod = memoryVod ?: CacheStore.loadVodStreams(context) ?: emptyList()

    val memorySeries = SessionCaches.seriesCatalog.takeIf { it.isNotEmpty() }
    val series = memorySeries ?: CacheStore.loadSeries(context) ?: emptyList()

    // Memory is written only while it is still empty and the result is non-empty. A filled session
    // cache is never overwritten.
    if (SessionCaches.vodCatalog.isEmpty() && vod.isNotEmpty()) {
        SessionCaches.vodCatalog = vod
    }
    if (SessionCaches.seriesCatalog.isEmpty() && series.isNotEmpty()) {
        SessionCaches.seriesCatalog = series
    }

    return vod to series
}
