/*
 * Cuts one provider's films and series out of the full catalogue by matching names against brand
 * aliases, then filters that cut by a search text. buildSlice, which build just forwards to, first
 * drops unsafe items. It keeps those whose name (or, for series, category) matches an alias, and
 * falls back to every safe item when nothing matches. Slice records whether that fallback happened
 * and how many distinct categories the real matches span. filter, and paginate through it, apply
 * the query to both lists of the slice.
 */
package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/** Recorte do catálogo de um provedor (por nome/categoria) e filtro da busca sobre ele. */
object CatalogQuery {

    /**
     * The aliasing getters and fixed page values let every screen read the slice as one complete
     * page with nothing more to load.
     */
    class Slice(
        val vodList: List<VodStream>,
        val seriesList: List<Series>,
        val providerVodCats: Int,
        val providerSeriesCats: Int,
        val usedFallbackVod: Boolean,
        val usedFallbackSeries: Boolean
    ) {
        // Os mesmos valores sob os nomes que cada tela lê; as listas vêm inteiras, numa página só.
        val vods get() = vodList
        val series get() = seriesList
        val vodItems get() = vodList
        val seriesItems get() = seriesList
        val vodCategoryCount get() = providerVodCats
        val seriesCategoryCount get() = providerSeriesCats
        val vodPage = 1
        val seriesPage = 1
        val hasMoreVods = false
        val hasMoreSeries = false
    }

    /**
     * Itens seguros cujo título (ou categoria, nas séries) bate com os nomes do provedor. Sem
     * nenhum, usa todos os itens seguros (fallback genérico). Sem séries próprias, usa as da sessão.
     */
    fun buildSlice(
        providerKey: String,
        brandAliases: List<String>,
        allVod: List<VodStream>,
        allSeries: List<Series>,
        filteredSeries: List<Series>,
        filteredHistory: List<WatchHistoryItem>
    ): Slice {
        val safeVod = allVod.filter { ContentFilters.isVodSafe(it) }
        val vodMatches = safeVod.filter { ContentFilters.matchesAliases(it.name, brandAliases) }
        // allSeries is used whenever it has items, and filteredSeries only when it is empty; the
        // safety filter applies to whichever list is chosen.
        val safeSeries = allSeries.ifEmpty { filteredSeries }.filter { ContentFilters.isSeriesSafe(it) }
        // A series matches on either its category name or its own name.
        val seriesMatches = safeSeries.filter {
            ContentFilters.matchesAliases(it.categoryName, brandAliases) || ContentFilters.matchesAliases(it.name, brandAliases)
        }
        return Slice(
            vodList = vodMatches.ifEmpty { safeVod },
            seriesList = seriesMatches.ifEmpty { safeSeries },
            providerVodCats = vodMatches.map { it.categoryId }.distinct().size,
            providerSeriesCats = seriesMatches.map { it.categoryId }.distinct().size,
            usedFallbackVod = vodMatches.isEmpty(),
            usedFallbackSeries = seriesMatches.isEmpty()
        )
    }

    fun build(
        key: String,
        brandNames: List<String>,
        vodRaw: List<VodStream>,
        seriesRaw: List<Series>,
        seriesCache: List<Series>,
        history: List<WatchHistoryItem>
    ): Slice = buildSlice(key, brandNames, vodRaw, seriesRaw, seriesCache, history)

    /** Séries e filmes do recorte que batem com a busca (busca vazia: tudo). */
    fun filter(slice: Slice, query: String): Pair<List<Series>, List<VodStream>> =
        slice.seriesList.filter { ContentFilters.matchesSeriesQuery(it, query) } to
            slice.vodList.filter { ContentFilters.matchesVodQuery(it, query) }

    /**
     * It returns the same pair as filter and does no paging.
     */
    fun paginate(slice: Slice, query: String) = filter(slice, query)
}
