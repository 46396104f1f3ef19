/*
 * Rebuilds and publishes the Paramount results. It captures searchQuery and runs ResultBuilder on
 * Dispatchers.Default. Then it stores the unfiltered lists on the host, pushes the filtered lists
 * to mixedAdapter and keeps the status view up for at least 120 ms before hiding it.
 */
package app.renrerio

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.max

/** Aplica os filtros da busca e publica o resultado no adapter. */
internal suspend fun ParamountFragment.ResultRefresher(host: ParamountFragment) {
    val start = SystemClock.uptimeMillis()
    // Captured once so the later check can tell whether the user typed during the delay.
    val typedQuery = searchQuery

    val result = withContext(Dispatchers.Default) {
        ResultBuilder(host, typedQuery)
    }

    host.vodItems = result.vodBase
    host.seriesItems = result.seriesBase
    if (result.usedFallbackVod) Log.d("ParamountFragment", "Fallback genérico de filmes aplicado -> ${host.vodItems.size} itens")
    if (result.usedFallbackSeries) Log.d("ParamountFragment", "Fallback genérico de séries aplicado -> ${host.seriesItems.size} itens")
    Log.d(
        "ParamountFragment",
        "Resultados seguros -> filmes=${host.vodItems.size}, séries=${host.seriesItems.size} (catVOD=${result.providerVodCats}, catSERIES=${result.providerSeriesCats})"
    )

    if (typedQuery.isNotBlank()) {
        host.mixedAdapter.setContent(result.seriesFiltered, result.vodFiltered)
        host.rvParamount.scrollToPosition(0)
    } else {
        // Sem busca, publica primeiro cada faixa limitada e depois a lista completa.
        val limitedSeries = result.seriesFiltered.take(host.seriesLimit)
        val limitedVod = result.vodFiltered.take(host.vodLimit)
        host.mixedAdapter.setContent(limitedSeries, limitedVod)
        host.rvParamount.scrollToPosition(0)
        host.statusView?.hide()
        // The full list is published a second time only when truncation dropped items; for
        // example, 300 series with a seriesLimit of 50 triggers it.
        if (result.seriesFiltered.size > limitedSeries.size || result.vodFiltered.size > limitedVod.size) {
            delay(70)
            // Skip the full publish if the fragment detached or the query changed, so stale
            // results never replace newer ones.
            if (!host.isAdded || host.view == null || host.searchQuery != typedQuery) return
            host.mixedAdapter.setContent(result.seriesFiltered, result.vodFiltered)
        }
    }

    val elapsed = SystemClock.uptimeMillis() - start
    // Example: 45 ms of work gives a 75 ms wait, while 150 ms gives max(-30, 0) = 0 and no wait.
    val remaining = max(120L - elapsed, 0L)
    if (remaining > 0) delay(remaining)

    host.statusView?.hide()
}
