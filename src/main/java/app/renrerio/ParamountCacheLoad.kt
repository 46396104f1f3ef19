/*
 * Reads the cached lists off the main thread and stores them as the Paramount fragment's catalogs.
 * It then starts a new refresh job while a loading indicator shows.
 */
package app.renrerio

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun ParamountCacheLoad(owner: ParamountFragment) {
    val ctx = owner.context ?: return

    val (vod, series) = withContext(Dispatchers.IO) {
        CachedListsLoader(ctx)
    }

    // The fragment may have detached during the IO read, so stop before touching its state or
    // views.
    if (!owner.isAdded || owner.view == null) return

    owner.vodCatalog = vod
    owner.seriesCatalog = series

    android.util.Log.d(
        "ParamountFragment",
        "Total de streams VOD carregados do cache: ${vod.size}"
    )
    android.util.Log.d(
        "ParamountFragment",
        "Total de séries carregadas do cache: ${owner.seriesCatalog.size}"
    )

    owner.loadJob?.cancel()
    owner.statusView?.showLoading("Carregando os melhores conteúdos…")
    owner.loadJob = owner.lifecycleScope.launch {
        owner.ResultRefresher(owner)
    }
}
