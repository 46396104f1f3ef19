package app.renrerio

import android.os.SystemClock
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ContentFilters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun MixedListUpdater(
    query: String,
    _self: ParamountFragment,
    series: List<Series>,
    vodStreams: List<VodStream>,
) {
    // Timing starts before filtering, so the 120 ms minimum includes filtering time.
    val startTime = SystemClock.uptimeMillis()

    val (filteredSeries, filteredVod) = withContext(Dispatchers.Default) {
        val seriesResult = series.filter { seriesQuery -> ContentFilters.matchesSeriesQuery(seriesQuery, query) }
        val vodResult = vodStreams.filter { vodQuery -> ContentFilters.matchesVodQuery(vodQuery, query) }
        seriesResult to vodResult
    }

    // A non-blank query renders everything at once. A blank query first shows at most seriesLimit
    // series and vodLimit items.
    if (query.isNotBlank()) {
        _self.mixedAdapter.setContent(filteredSeries, filteredVod)
    } else {
        val initialSeries = filteredSeries.take(_self.seriesLimit)
        val initialVod = filteredVod.take(_self.vodLimit)
        _self.mixedAdapter.setContent(initialSeries, initialVod)

        if (filteredSeries.size > initialSeries.size || filteredVod.size > initialVod.size) {
            // Aguarda muito pouco para evitar o feeling de "duas buscas"
            delay(60L)
            // After the 60 ms pause, the full list is applied only if the fragment is active,
            // loadJob is set and searchQuery still equals query. Otherwise this returns before
            // statusView.hide().
            if (!_self.isAdded || _self.view == null || _self.loadJob == null || _self.searchQuery != query) return
            _self.mixedAdapter.setContent(filteredSeries, filteredVod)
        }
    }

    val elapsed = SystemClock.uptimeMillis() - startTime
    // Example: 30 ms elapsed means 90 ms more before hiding loading.
    val remainingMinLoadingMs = (120L - elapsed).coerceAtLeast(0L)
    if (remainingMinLoadingMs > 0L) {
        delay(remainingMinLoadingMs)
    }

    _self.statusView?.hide()
}
