/*
 * Builds a ParamountReloadBundle. Series and history caches come from memory, else disk, else
 * empty. They feed CatalogQuery.build along with the host's raw catalogs. The snapshot is then
 * filtered by key, and the bundle carries both the unfiltered base lists and the filtered ones,
 * plus category counts and fallback flags.
 */
package app.renrerio

import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.CatalogQuery
import com.example.unitv.utils.SessionCaches

// Monta o resultado do catálogo a partir do cache em memória/disco e aplica o filtro da busca.
internal suspend fun ParamountFragment.ResultBuilder(host: ParamountFragment, key: String): ParamountReloadBundle {
    // requireContext throws if the host is detached when this runs.
    val seriesCache = SessionCaches.seriesList.takeIf { it.isNotEmpty() }
        ?: CacheStore.loadSeries(host.requireContext()) ?: emptyList()
    val historyCache = SessionCaches.history.takeIf { it.isNotEmpty() }
        ?: CacheStore.loadHistory(host.requireContext()) ?: emptyList()

    // The snapshot key is fixed to "paramount"; the key parameter is used only for filtering
    // below.
    val snapshot = CatalogQuery.build(
        key = "paramount",
        brandNames = host.brandNames,
        vodRaw = host.vodCatalog,
        seriesRaw = host.seriesCatalog,
        seriesCache = seriesCache,
        history = historyCache,
    )
    // filter returns series first and VOD second, and this destructuring follows that order.
    val (filteredSeries, filteredVod) = CatalogQuery.filter(snapshot, key)

    return ParamountReloadBundle(
        vodBase = snapshot.vodItems,
        seriesBase = snapshot.seriesItems,
        vodFiltered = filteredVod,
        seriesFiltered = filteredSeries,
        providerVodCats = snapshot.vodCategoryCount,
        providerSeriesCats = snapshot.seriesCategoryCount,
        usedFallbackVod = snapshot.usedFallbackVod,
        usedFallbackSeries = snapshot.usedFallbackSeries,
    )
}
