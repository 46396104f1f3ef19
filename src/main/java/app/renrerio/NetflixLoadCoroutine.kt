/*
 * Loads the Netflix catalog for the fragment's current query on Dispatchers.Default, stores the
 * unfiltered results on the fragment and shows the filtered ones. With a query, all matches are
 * shown at once. Without one, capped lists come first and the full lists 70 ms later, unless the
 * fragment lost its view or the query changed meanwhile. The progress indicator stays visible for
 * at least 120 ms from the start.
 */
package app.renrerio

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class NetflixLoadCoroutine(private val f: NetflixFragment) {
    private var startTime = 0L
    private var lastQuery: String = ""

    suspend fun run() {
        // Taken before loading, so the 120 ms minimum includes the load time.
        startTime = SystemClock.uptimeMillis()
        // Captured once so the delayed step can tell whether a newer search has replaced it.
        lastQuery = f.searchQuery
        val bundle = withContext(Dispatchers.Default) { loadNetflixCatalog(f, lastQuery) }

        f.vodItems = bundle.vod
        f.seriesItems = bundle.series

        val finalVod = f.vodItems
        val finalSeries = f.seriesItems

        if (bundle.usedFallbackVod) {
            Log.d("NetflixFragment", "Fallback genérico de filmes aplicado -> ${finalVod.size} itens")
        }
        if (bundle.usedFallbackSeries) {
            Log.d("NetflixFragment", "Fallback genérico de séries aplicado -> ${finalSeries.size} itens")
        }
        Log.d(
            "NetflixFragment",
            "Resultados seguros -> filmes=${f.vodItems.size}, séries=${f.seriesItems.size} (catVOD=${bundle.providerVodCats}, catSERIES=${bundle.providerSeriesCats})"
        )

        val queryIsBlank = lastQuery.isBlank()
        val filteredVod = bundle.vodFiltered
        val filteredSeries = bundle.seriesFiltered

        if (!queryIsBlank) {
            f.mixedAdapter.setContent(filteredSeries, filteredVod)
            f.netflixRecycler.scrollToPosition(0)
        } else {
            // Without a query, show the first items right away and the full lists shortly after
            val seriesLimited = filteredSeries.take(f.seriesLimit)
            val vodLimited = filteredVod.take(f.vodLimit)
            f.mixedAdapter.setContent(seriesLimited, vodLimited)
            f.netflixRecycler.scrollToPosition(0)
            f.progressController?.hide()
            if (filteredSeries.size > seriesLimited.size || filteredVod.size > vodLimited.size) {
                delay(70)
                // Returning here also skips the final hide below.
                if (!f.isAdded || f.view == null || f.searchQuery != lastQuery) return
                f.mixedAdapter.setContent(filteredSeries, filteredVod)
            }
        }

        // Keep the progress indicator visible for at least 120 ms
        val elapsed = SystemClock.uptimeMillis() - startTime
        // Example: a load and display taking 45 ms waits another 75 ms; one taking 200 ms gives
        // -80, clamped to no wait.
        val remaining = 120L - elapsed
        val delayMs = if (remaining < 0L) 0L else remaining
        if (delayMs > 0) delay(delayMs)
        f.progressController?.hide()
    }
}
