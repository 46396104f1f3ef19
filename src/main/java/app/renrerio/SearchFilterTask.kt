/*
 * Filters the series and VOD lists by the query with the shared content matchers and returns them
 * as a pair, series first.
 */
package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

suspend fun SearchFilterTask(
    series: List<Series>,
    vods: List<VodStream>,
    query: String
): Pair<List<Series>, List<VodStream>> {
    val seriesFiltered = series.filter { com.example.unitv.utils.ContentFilters.matchesSeriesQuery(it, query) }
    val vodFiltered = vods.filter { com.example.unitv.utils.ContentFilters.matchesVodQuery(it, query) }
    return seriesFiltered to vodFiltered
}
