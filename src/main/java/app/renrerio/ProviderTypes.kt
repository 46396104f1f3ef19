/*
 * Holds the data types passed between the provider screens' loaders and views: row wrappers for
 * the category column and holders for filtered and sliced catalogues. None of them has logic
 * beyond reading fields.
 */
package app.renrerio

import app.ui.adapters.CategoryItem
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.StreamingProviderMiniDiskCache

// Types of the provider screens; MiniCache, VodCat and SeriesCat are short names the helpers use.
typealias MiniCache = StreamingProviderMiniDiskCache.Entry?
typealias VodCat = VodCatItem
typealias SeriesCat = SeriesCategoryItem

/** What StarFragment's grid shows: one category's films, or films and series together. */
enum class ContentMode { VOD, MIXED }

/** Tells series from films in NetflixFragment's filtered list. */
enum class ValueType { SERIES, VOD }

/** A row of StarFragment's category column. */
abstract class CatalogItem : CategoryItem

/**
 * Wraps a SeriesCategory as a row; the id and name are read through from it on each access.
 */
data class SeriesCategoryItem(val category: SeriesCategory) : CatalogItem() {
    override val categoryId: String get() = category.categoryId
    override val categoryName: String get() = category.categoryName
}

/** Full lists of a Star category and the ones matching the query. */
data class FilterResult(
    val vod: List<VodStream>,
    val series: List<Series>,
    val query: String,
    val vodFiltered: List<VodStream>,
    val seriesFiltered: List<Series>
)

/** RenrerioFragment's catalogue slice, built by SearchResultsBuilder and read by SearchResultsUpdater. */
class CatalogResult(
    vodResults: List<VodStream>,
    seriesResults: List<Series>,
    ui: List<VodStream>,
    grouped: List<Series>,
    loadedVodPages: Int,
    loadedSeriesPages: Int,
    hasMoreVodPages: Boolean,
    hasMoreSeriesPages: Boolean
) {
    /**
     * Constructor values are kept under other names: vodAll and seriesAll hold the full results,
     * vodItems the ui list and seriesItems the grouped list.
     */
    val vodAll = vodResults
    val seriesAll = seriesResults
    val vodItems = ui
    val seriesItems = grouped
    /**
     * vodCount and seriesCount hold the loaded page numbers, and vodFallback and seriesFallback
     * hold the has-more-pages flags.
     */
    val vodCount = loadedVodPages
    val seriesCount = loadedSeriesPages
    val vodFallback = hasMoreVodPages
    val seriesFallback = hasMoreSeriesPages

    /**
     * Returns this same instance; nothing is copied.
     */
    fun build() = this
}
