/*
 * Shared steps of the provider screens: loading or building a mini cache off the main thread,
 * slicing the catalogue for a provider and a query, the Netflix sync path and RenrerioFragment's
 * search.
 */
package app.renrerio

import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CatalogQuery
import com.example.unitv.utils.MiniCacheBuilder
import com.example.unitv.utils.SessionCaches
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The provider's mini cache from disk, built from the cached catalogue when missing; null when empty. */
internal suspend fun loadMiniCache(context: Context, key: String, aliases: List<String>): MiniCache =
    withContext(Dispatchers.IO) { MiniCacheBuilder.buildMiniCache(context, key, aliases) }
        ?.takeIf { it.vod.isNotEmpty() || it.series.isNotEmpty() }

/** The provider's slice of the catalogue and its part matching the query. */
internal fun providerBundle(key: String, aliases: List<String>, allVod: List<VodStream>, allSeries: List<Series>, query: String): ReloadBundle {
    // The session's history also feeds the slice.
    val slice = CatalogQuery.buildSlice(key, aliases, allVod, allSeries, allSeries, SessionCaches.history)
    // paginate returns series before films, so the destructuring order matters here.
    val (seriesFiltered, vodFiltered) = CatalogQuery.paginate(slice, query)
    // The arguments are positional: base lists, filtered lists, category numbers, then the
    // fallback flags.
    return ReloadBundle(
        slice.vodList, slice.seriesList, vodFiltered, seriesFiltered,
        slice.providerVodCats, slice.providerSeriesCats, slice.usedFallbackVod, slice.usedFallbackSeries
    )
}

/** NetflixFragment without a mini cache on disk: builds it, or slices the whole catalogue. */
internal suspend fun syncCatalog(f: NetflixFragment, root: View) {
    val ctx = f.context ?: return
    val mini = loadMiniCache(ctx, "netflix", f.providerNames)
    // The fragment can be detached during the IO read, so its fields are left alone in that case.
    if (!f.isAdded) return
    if (mini != null) {
        f.vodItems = mini.vod
        f.seriesItems = mini.series
        f.refreshGrid()
        return
    }
    // With no usable mini cache, the full catalogue is read on IO instead.
    val (vod, series) = withContext(Dispatchers.IO) { CachedListsLoader(ctx) }
    f.allVod = vod
    f.allSeries = series
    // The job is kept in secondaryJob so that the fragment can reach it.
    f.secondaryJob = f.lifecycleScope.launch { NetflixLoadCoroutine(f).run() }
}

internal fun loadNetflixCatalog(f: NetflixFragment, query: String) =
    providerBundle("netflix", f.providerNames, f.allVod, f.allSeries, query)

/** RenrerioFragment's search: the shown lists narrowed to the query. */
internal suspend fun applySearch(query: String, owner: RenrerioFragment, series: List<Series>, vod: List<VodStream>) {
    // Filtering runs on Default, but the adapter update after it runs on the caller's dispatcher,
    // so this must be called from the main thread.
    val (seriesFound, vodFound) = withContext(Dispatchers.Default) { SearchFilterTask(series, vod, query) }
    owner.mixedAdapter.setContent(seriesFound, vodFound)
    // The overlay hides only after the new content is set.
    owner.loadingOverlay?.hide()
}
