/*
 * Builds the renrerio catalog result for a query. Series and history come from SessionCaches, or
 * from CacheStore when the session copy is empty. These are combined with the fragment's full VOD
 * and series lists by CatalogQuery.buildSlice.
 */
package app.renrerio

import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.CatalogQuery
import com.example.unitv.utils.SessionCaches

internal suspend fun SearchResultsBuilder(fragment: RenrerioFragment, query: String): CatalogResult {

    var filteredSeries = SessionCaches.seriesList.takeIf { it.isNotEmpty() }
    if (filteredSeries == null) {
        // A null from the store counts as no series. requireContext throws if the fragment is
        // detached.
        filteredSeries = CacheStore.loadSeries(fragment.requireContext()) ?: emptyList()
    }

    var filteredHistory = SessionCaches.history.takeIf { it.isNotEmpty() }
    if (filteredHistory == null) {
        filteredHistory = CacheStore.loadHistory(fragment.requireContext()) ?: emptyList()
    }

    val providerSlice = CatalogQuery.buildSlice(
        providerKey = "renrerio",
        brandAliases = fragment.brandAliases,
        allVod = fragment.allVod,
        allSeries = fragment.allSeries,
        filteredSeries = filteredSeries,
        filteredHistory = filteredHistory
    )

    // Of the returned pair, first becomes grouped and second becomes ui; page counts and has-more
    // flags come from the slice itself.
    val paged = CatalogQuery.paginate(providerSlice, query)

    return CatalogResult(
        vodResults = providerSlice.vods,
        seriesResults = providerSlice.series,
        ui = paged.second,
        grouped = paged.first,
        loadedVodPages = providerSlice.vodPage,
        loadedSeriesPages = providerSlice.seriesPage,
        hasMoreVodPages = providerSlice.hasMoreVods,
        hasMoreSeriesPages = providerSlice.hasMoreSeries
    )
}
