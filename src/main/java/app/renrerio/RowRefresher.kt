/*
 * Filters the two given Disney lists with SearchFilterTask on Dispatchers.Default and publishes
 * them to mixedAdapter. It then keeps the status view up for at least 120 ms from start before
 * hiding it.
 */
package app.renrerio

import android.os.SystemClock
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.max

/** Aplica as listas filtradas e limitadas em background garantindo UI responsiva. */
internal suspend fun DisneyFragment.RowRefresher(
    providerKey: String,
    fragment: DisneyFragment,
    vodList: List<Series>,
    seriesList: List<VodStream>,
) {
    val start = SystemClock.uptimeMillis()

    // Filtering runs off the main thread. The pair comes back as series (vodList) first, then VOD.
    val (filteredVod, filteredSeries) = withContext(Dispatchers.Default) {
        SearchFilterTask(vodList, seriesList, providerKey)
    }

    // A non-blank providerKey publishes the full filtered lists at once. A blank one first shows
    // up to seriesPageSize and vodPageSize items, then the full lists after 60 ms.
    if (providerKey.isNotBlank()) {
        fragment.mixedAdapter.setContent(filteredVod, filteredSeries)
    } else {
        val limitedSeries = filteredSeries.take(fragment.seriesPageSize)
        val limitedVod = filteredVod.take(fragment.vodPageSize)
        fragment.mixedAdapter.setContent(limitedVod, limitedSeries)
        if (filteredSeries.size > limitedSeries.size || filteredVod.size > limitedVod.size) {
            delay(60)
            // fragment.query is compared with providerKey, so a query changed during the delay, or
            // a detached view, cancels the full publish.
            if (!fragment.isAdded || fragment.view == null || fragment.query != providerKey) return
            fragment.mixedAdapter.setContent(filteredVod, filteredSeries)
        }
    }

    val elapsed = SystemClock.uptimeMillis() - start
    // Example: 30 ms elapsed gives a further 90 ms delay.
    val remaining = max(120L - elapsed, 0L)
    if (remaining > 0) delay(remaining)

    fragment.statusView?.hide()
}
