/*
 * Fills DisneyFragment's grid from the provider mini cache when one is available, and otherwise
 * falls back to a full CacheFragmentLoader sync. It writes filteredMovies, filteredSeries and
 * syncJob on the fragment.
 */
package app.renrerio

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the "disney" mini-cache (built from the cached catalogue when missing) when it has any VOD
 * or series; otherwise cancels any running sync and starts a fresh CacheFragmentLoader run.
 */
internal suspend fun DisneyFragment.DisneyCacheLoad(view: View) {
    // Nothing runs when the fragment has no context.
    val ctx = context ?: return

    var entry = withContext(Dispatchers.IO) {
        ProviderListLoader(ctx, this@DisneyCacheLoad)
    }
    // The fragment may have been detached during the IO read, so stop before touching its state.
    if (!isAdded) return

    // Segunda tentativa direta no mini-cache quando a montagem em IO não trouxe nada
    if (entry == null) {
        // This retry runs on the calling coroutine's thread, not on IO.
        entry = StreamingProviderMiniDiskCache.load(ctx, key = "disney")
    }

    // An entry whose lists are both empty counts as missing and takes the sync path.
    if (entry != null && (entry.vod.isNotEmpty() || entry.series.isNotEmpty())) {
        statusView?.showMessage("Organizando categorias e destaques…")
        statusView?.showMessage("Carregando os melhores conteúdos para você e sua família…")

        filteredMovies = entry.vod
        filteredSeries = entry.series

        statusView?.showMessage("Otimizando a lista para ficar mais rápido…")

        // Called after both filtered lists are set, so the adapter sees the new content.
        refreshAdapter()
    } else {
        // The previous job is cancelled so that only one sync writes to the fragment at a time.
        syncJob?.cancel()
        syncJob = lifecycleScope.launch { CacheFragmentLoader(this@DisneyCacheLoad) }
    }
}
