package app.renrerio

import android.content.Context
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches

suspend fun CacheLoader2(
    context: Context
): Pair<List<VodStream>, List<Series>> {
    // The session cache wins; disk is read only when that cache is null or empty.
    val vodList = SessionCaches.favorites.orEmpty()

        .ifEmpty { CacheStore.loadVod(context).orEmpty() }

    val series = SessionCaches.recents.orEmpty()

        .ifEmpty { CacheStore.loadSeries(context).orEmpty() }

    // Seed the session cache from disk so later calls skip the read; an empty disk result is never
    // stored.
    if (SessionCaches.favorites.isNullOrEmpty() && vodList.isNotEmpty()) {
        SessionCaches.favorites = vodList
    }

    if (SessionCaches.recents.isNullOrEmpty() && series.isNotEmpty()) {
        SessionCaches.recents = series
    }

    return vodList to series
}
