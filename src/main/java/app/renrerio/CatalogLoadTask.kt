/*
 * Filters series and VOD lists against the query on Dispatchers.Default and shows the matches in
 * the fragment's mixed adapter. A blank query shows the first page of each list, then the full
 * lists 60 ms later if the fragment is still attached with the same query. The loading indicator
 * then stays until 120 ms after start and is hidden.
 */
package app.renrerio

import android.os.SystemClock
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ContentFilters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class CatalogLoadTask(
    private val query: String,
    private val fragment: PrimeVideoFragment,
    private val seriesList: List<Series>,
    private val vodList: List<VodStream>
){
    suspend fun run() {
        val startedAt = SystemClock.uptimeMillis()
        val (fullSeries, fullMovies) = withContext(Dispatchers.Default) {
            val series = ArrayList<Series>()
            for (item in seriesList) {
                if (ContentFilters.matchesSeriesQuery(item, query)) series.add(item)
            }
            val movies = ArrayList<VodStream>()
            for (item in vodList) {
                if (ContentFilters.matchesVodQuery(item, query)) movies.add(item)
            }
            series to movies
        }

        if (!query.isBlank()) {
            // Com busca ativa: mostra tudo de imediato (filtrado).
            fragment.mixedAdapter.setContent(fullSeries, fullMovies)
        } else {
            // Sem busca: render progressivo (primeira página já; resto após um breve atraso).
            val firstSeries = fullSeries.take(fragment.seriesPageSize)
            val firstMovies = fullMovies.take(fragment.vodPageSize)
            fragment.mixedAdapter.setContent(firstSeries, firstMovies)

            // The second pass runs only when a list was cut, e.g. 35 series with a page of 20; if
            // both fit, the first call already showed everything.
            if (fullSeries.size > firstSeries.size || fullMovies.size > firstMovies.size) {
                delay(60)
                // Returning here also skips the minimum-visibility wait and the hide below.
                if (!fragment.isAdded || fragment.view == null) return
                if (fragment.currentQuery != query) return
                fragment.mixedAdapter.setContent(fullSeries, fullMovies)
            }
        }

        // Mantém o loading visível por pelo menos 120 ms antes de esconder.
        val elapsed = SystemClock.uptimeMillis() - startedAt
        // For example, 45 ms elapsed gives a 75 ms wait, while 130 ms elapsed coerces to 0 and no
        // delay runs.
        val stayVisibleMs = (120 - elapsed).coerceAtLeast(0)
        if (stayVisibleMs > 0) delay(stayVisibleMs)

        fragment.statusView?.hide()
    }
}
