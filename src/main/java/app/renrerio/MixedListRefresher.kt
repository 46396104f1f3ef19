package app.renrerio

import android.os.SystemClock
import com.example.unitv.utils.ContentFilters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Filters the cached lists against the query read at entry, then hides loading no sooner than 120
 * ms after startTime.
 */
suspend fun MixedListRefresher(_self: StarFragment, startTime: Long) {
    val query = _self.searchQuery

    // 2) Aplicar o filtro nas listas
    val (filteredSeries, filteredVod) = withContext(Dispatchers.Default) {
        val series = _self.cachedSeries.filter { ContentFilters.matchesSeriesQuery(it, query) }
        val vod = _self.cachedVod.filter { ContentFilters.matchesVodQuery(it, query) }
        series to vod
    }

    // Renderização escalonada para manter interação fluida em catálogos grandes.
    if (query.isNotBlank()) {
        // A non-blank query renders the whole filtered result at once. Only the blank query is
        // staged.
        _self.mixedAdapter.setContent(filteredSeries, filteredVod)
    } else {
        val initialSeries = filteredSeries.take(_self.seriesLimit)
        val initialVod = filteredVod.take(_self.vodLimit)
        // Mostra logo uma amostra para feedback rápido
        _self.mixedAdapter.setContent(initialSeries, initialVod)
        if (filteredSeries.size > initialSeries.size || filteredVod.size > initialVod.size) {
            // Aguarda muito pouco para evitar o feeling de "duas buscas"
            delay(60L)
            // If the fragment stopped, streamJob was cleared or the query changed during the pause,
            // the full list is not applied and this returns before statusView.hide().
            if (!_self.isAdded || _self.view == null || _self.streamJob == null || _self.searchQuery != query) return
            _self.mixedAdapter.setContent(filteredSeries, filteredVod)
        }
    }

    val elapsed = SystemClock.uptimeMillis() - startTime
    // Example: 45 ms elapsed leaves 75 ms to wait, and 200 ms elapsed leaves 0.
    val remainingMinLoadingMs = (120L - elapsed).coerceAtLeast(0L)
    if (remainingMinLoadingMs > 0L) {
        delay(remainingMinLoadingMs)
    }

    _self.statusView?.hide()
}
