/*
 * Reloads the Disney fragment's lists. The catalog work runs on Dispatchers.Default through
 * DisneyReloadTask, and then the results go into the fragment's caches and mixedAdapter on the
 * caller's dispatcher. With a query, the adapter gets every match at once. Without one, it first
 * gets short pages and then the full filtered lists 70 ms later. The status overlay stays up until
 * at least 120 ms after the start.
 */
package app.renrerio

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun DisneyFragment.reloadCoroutine() {
    val startMs = SystemClock.uptimeMillis()
    // The query is read once so the check after the delay can compare it with the fragment's
    // current query.
    val q = query
    val bundle: DisneyReloadBundle = withContext(Dispatchers.Default) {
        DisneyReloadTask(q)
    }

    // Atualiza caches locais (filtrados por Disney+)
    allVod = bundle.vod
    allSeries = bundle.series
    filteredMovies = allVod
    filteredSeries = allSeries

    if (bundle.usedFallbackVod) {
        Log.d("DisneyFragment", "Fallback genérico de filmes aplicado -> ${allVod.size} itens")
    }
    if (bundle.usedFallbackSeries) {
        Log.d("DisneyFragment", "Fallback genérico de séries aplicado -> ${allSeries.size} itens")
    }

    Log.d(
        "DisneyFragment",
        "Resultados seguros -> filmes=${allVod.size}, séries=${allSeries.size} " +
                "(catVOD=${bundle.providerVodCats}, catSERIES=${bundle.providerSeriesCats})"
    )

    val isSearchMode = q.isNotBlank()
    val vodFiltered = bundle.vodFiltered
    val seriesFiltered = bundle.seriesFiltered

    if (isSearchMode) {
        // ✅ Busca: mostra tudo que bate
        mixedAdapter.setContent(seriesFiltered, vodFiltered)
        rvDisney.scrollToPosition(0)
    } else {
        // ✅ Sem busca: primeiro paint super rápido (páginas curtas)
        val firstSeries = seriesFiltered.take(seriesPageSize)
        val firstVod = vodFiltered.take(vodPageSize)


        mixedAdapter.setContent(firstSeries, firstVod)
        rvDisney.scrollToPosition(0)
        // ✅ Esconde a mensagem rápido
        statusView?.hide()
        // Completa a lista depois de um breve atraso
        val needMore = seriesFiltered.size > firstSeries.size || vodFiltered.size > firstVod.size
        if (needMore) {
            delay(70L)
            // Stop if the view is gone or the query changed during the delay, so older results are
            // not pushed over newer ones.
            if (!isAdded || view == null || query != q) return
            mixedAdapter.setContent(seriesFiltered, vodFiltered)
        }
    }
// ✅ Mantém o overlay por um tempo mínimo antes de escondê-lo
    val elapsedMs = SystemClock.uptimeMillis() - startMs
    // Example: after 45 ms it waits 75 ms more, and past 120 ms it hides at once.
    val remaining = 120L - elapsedMs
    if (remaining > 0L) delay(remaining)

    statusView?.hide()
}
