/*
 * Loads content through the owner, then takes the VOD and series lists from the supplied source.
 * Returns both full lists, the query used, and copies of each list filtered by the owner's current
 * search query.
 */
package app.renrerio

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

suspend fun ContentFilterTask(
    owner: StarFragment,
    contentSource: () -> Pair<List<VodStream>, List<Series>>
): FilterResult {
    owner.ensureContentLoaded()

    val cache = contentSource()
    val vod = cache.first
    val series = cache.second
    val query = owner.searchQuery

    val seriesFiltered = series.filter { com.example.unitv.utils.ContentFilters.matchesSeriesQuery(it, query) }
    val vodFiltered = vod.filter { com.example.unitv.utils.ContentFilters.matchesVodQuery(it, query) }

    return FilterResult(
        vod = vod,
        series = series,
        query = query,
        vodFiltered = vodFiltered,
        seriesFiltered = seriesFiltered
    )
}
