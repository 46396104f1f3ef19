/*
 * Builds the data for one Disney reload. Series and watch history come from the session caches, or
 * from disk when those are empty. CatalogQuery then slices the catalog by the Disney aliases and
 * paginates it by the query, and the slice and the pages are packed into a DisneyReloadBundle.
 */
package app.renrerio

import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.CatalogQuery
import com.example.unitv.utils.SessionCaches

internal suspend fun DisneyFragment.DisneyReloadTask(query: String): DisneyReloadBundle {
    val allSeriesLocal = SessionCaches.seriesList.takeIf { it.isNotEmpty() }
        ?: CacheStore.loadSeries(requireContext()).orEmpty()
    val watchedLocal = SessionCaches.history.takeIf { it.isNotEmpty() }
        ?: CacheStore.loadHistory(requireContext()).orEmpty()

    val slice = CatalogQuery.buildSlice(
        providerKey = "disney",
        brandAliases = providerKeywords,
        allVod = allVod,
        allSeries = allSeries,
        filteredSeries = allSeriesLocal,
        filteredHistory = watchedLocal
    )
    // The pair comes back as series first and movies second, so the order of this destructuring
    // matters.
    val (serF, vodF) = CatalogQuery.paginate(slice, query)

    return DisneyReloadBundle(
        vod = slice.vodList,
        series = slice.seriesList,
        vodFiltered = vodF,
        seriesFiltered = serF,
        providerVodCats = slice.providerVodCats,
        providerSeriesCats = slice.providerSeriesCats,
        usedFallbackVod = slice.usedFallbackVod,
        usedFallbackSeries = slice.usedFallbackSeries
    )
}
