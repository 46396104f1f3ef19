/*
 * Filters the given series and movie lists with the ContentFilters matchers for the query. It
 * returns both results as a pair, series first, and each list keeps its original order.
 */
package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ContentFilters

internal class SearchFilterCoroutine(
    private val seriesList: List<Series>,
    private val vodList: List<VodStream>,
    private val query: String
) {
    /**
     * Nothing here suspends; the work runs on whichever dispatcher calls it.
     */
    suspend fun run(): Pair<List<Series>, List<VodStream>> {
        val filteredSeries = seriesList.filter {
            ContentFilters.matchesSeriesQuery(it, query)
        }
        val filteredVod = vodList.filter {
            ContentFilters.matchesVodQuery(it, query)
        }
        return filteredSeries to filteredVod
    }
}
