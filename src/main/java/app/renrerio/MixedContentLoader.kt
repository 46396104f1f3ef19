/*
 * Loads the combined movie and series results for the owner's current query on the Default
 * dispatcher, then shows them in its mixed adapter. The unfiltered lists are stored on the owner,
 * while the filtered lists are shown. A blank query first shows one page of each type, then the
 * full lists 70 ms later if the view still exists and the query is unchanged. The status view is
 * hidden only after at least 120 ms from the start.
 */
package app.renrerio

import android.util.Log
import kotlinx.coroutines.withContext

class MixedContentLoader(private val owner: PrimeVideoFragment) {

    suspend fun load() {
        val t0 = android.os.SystemClock.uptimeMillis()
        // Snapshot of the query, compared after the delay to detect a newer search started
        // meanwhile.
        val q = owner.currentQuery
        val mixed = withContext(kotlinx.coroutines.Dispatchers.Default) {
            PrimeVideoFragment.loadMixedResults(owner, q)
        }

        // The owner keeps the unfiltered lists, and DelayedFilterApply later shows these same
        // fields.
        owner.vodResults = mixed.vod
        owner.seriesResults = mixed.series

        if (mixed.usedFallbackVod) Log.d("PrimeVideoFragment", "Fallback genérico de filmes aplicado -> ${mixed.vod.size} itens")
        if (mixed.usedFallbackSeries) Log.d("PrimeVideoFragment", "Fallback genérico de séries aplicado -> ${mixed.series.size} itens")

        Log.d("PrimeVideoFragment", "Resultados seguros -> filmes=${owner.vodResults.size}, séries=${owner.seriesResults.size} (catVOD=${mixed.providerVodCats}, catSERIES=${mixed.providerSeriesCats})")

        val isBlank = q.isBlank()
        if (!isBlank) {
            owner.mixedAdapter.setContent(mixed.seriesFiltered, mixed.vodFiltered)
            owner.rvPrimeVideo.scrollToPosition(0)
        } else {
            // Without a query a shortened preview is shown first, the full lists follow shortly after.
            val preTakeSeries = mixed.seriesFiltered.take(owner.seriesPageSize)
            val preTakeVod = mixed.vodFiltered.take(owner.vodPageSize)
            owner.mixedAdapter.setContent(preTakeSeries, preTakeVod)
            owner.rvPrimeVideo.scrollToPosition(0)
            owner.statusView?.hide()
            val truncated = mixed.seriesFiltered.size > preTakeSeries.size || mixed.vodFiltered.size > preTakeVod.size
            if (truncated) {
                kotlinx.coroutines.delay(70)
                if (!owner.isAdded || owner.view == null) return
                // A different query means a newer load owns the adapter now, so these stale
                // results are not applied.
                if (owner.currentQuery != q) return
                owner.mixedAdapter.setContent(mixed.seriesFiltered, mixed.vodFiltered)
            }
        }

        val minShowMs = 120L
        val dt = android.os.SystemClock.uptimeMillis() - t0
        // For example, a load taking 50 ms waits 70 ms more, while one taking 200 ms gives a
        // negative value that coerceAtLeast turns into 0.
        val wait = (minShowMs - dt).coerceAtLeast(0)
        if (wait > 0) kotlinx.coroutines.delay(wait)

        owner.statusView?.hide()
    }
}
