/*
 * Returns the cached film and series catalogues, preferring the in-memory session copy and falling
 * back to disk for each list, then seeds the session from what disk gave.
 */
package app.renrerio

import android.content.Context
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches

suspend fun CachedListsLoader(
    context: Context
): Pair<List<VodStream>, List<Series>> {
    // The session cache wins; disk is read only when that cache is null or empty.
    val vodList = SessionCaches.vodCatalog.orEmpty()

        .ifEmpty { CacheStore.loadVodStreams(context).orEmpty() }

    val series = SessionCaches.seriesCatalog.orEmpty()

        .ifEmpty { CacheStore.loadSeries(context).orEmpty() }

    // Seed the session cache from disk so later calls skip the read; an empty disk result is never
    // stored.
    if (SessionCaches.vodCatalog.isNullOrEmpty() && vodList.isNotEmpty()) {
        SessionCaches.vodCatalog = vodList
    }

    if (SessionCaches.seriesCatalog.isNullOrEmpty() && series.isNotEmpty()) {
        SessionCaches.seriesCatalog = series
    }

    // Films first, series second; a list is empty when neither the session nor disk has any items.
    return vodList to series
}
