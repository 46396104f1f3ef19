/*
 * Restores cached VOD and series results for RenrerioFragment. It builds a mini cache on the IO
 * dispatcher and falls back to the disk copy. When either cache has content, it fills the
 * fragment's results and reapplies the filter. Otherwise it replaces any running sync with a full
 * list reload.
 */
package app.renrerio

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.utils.MiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CacheEntryRestorer(fragment: RenrerioFragment, view: View) {
    val ctx = fragment.context ?: return

    val miniCache = withContext(Dispatchers.IO) {
        MiniCacheBuilder.buildMiniCache(ctx, "renrerio", fragment.brandAliases)
    }

    // This is checked after the IO work because the fragment may have been detached while the
    // cache was being built.
    if (!fragment.isAdded) return

    val cache = miniCache ?: StreamingProviderMiniDiskCache.load(ctx, "renrerio")

    if (cache != null && (cache.vod.isNotEmpty() || cache.series.isNotEmpty())) {

        fragment.loadingOverlay?.showMessage("Organizando categorias e destaques…")
        fragment.loadingOverlay?.showMessage("Carregando os melhores conteúdos para você e sua família…")

        fragment.vodResults = cache.vod
        fragment.seriesResults = cache.series

        fragment.loadingOverlay?.showMessage("Otimizando a lista para ficar mais rápido…")

        fragment.applyFilter()
    } else {
        fragment.syncJob?.cancel()
        fragment.syncJob = fragment.lifecycleScope.launch {
            CacheListsUpdater(fragment)
        }
    }
}
