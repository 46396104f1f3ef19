/*
 * Restores the Paramount lists from a cache, or falls back to a full reload. ParamountCacheReader
 * runs on IO first, and if it yields null the "paramount" mini disk cache is tried. A usable entry
 * fills vodItems and seriesItems and refreshes the adapter; otherwise a new reload job replaces
 * the old one.
 */
package app.renrerio

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Restaura o cache em segundo plano ou agenda um reload completo quando não há cache utilizável.
internal suspend fun ParamountFragment.CacheRestorer(view: View) {
    val ctx = context ?: return
    val cached = withContext(Dispatchers.IO) { ParamountCacheReader(ctx, this@CacheRestorer) }
    // The fragment can detach while the IO read is suspended, so stop before touching its state.
    if (!isAdded) return

    val entry = cached ?: StreamingProviderMiniDiskCache.load(ctx, "paramount")
    // An entry whose two lists are both empty counts as unusable and leads to a reload.
    if (entry != null && (entry.vod.isNotEmpty() || entry.series.isNotEmpty())) {
        statusView?.showMessage("Organizando categorias e destaques…")
        statusView?.showMessage("Carregando os melhores conteúdos para você e sua família…")
        vodItems = entry.vod
        seriesItems = entry.series
        statusView?.showMessage("Otimizando a lista para ficar mais rápido…")
        refreshAdapter()
        return
    }

    // Cancel the job held in reloadJob so two reloads never overlap.
    reloadJob?.cancel()
    reloadJob = lifecycleScope.launch { ParamountCacheLoad(this@CacheRestorer) }
}
