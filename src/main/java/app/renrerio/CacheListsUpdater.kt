/*
 * Loads the cached VOD and series lists on the IO dispatcher and stores them as the fragment's
 * full catalogs. It then replaces any pending search job with a fresh SearchResultsUpdater run.
 */
package app.renrerio

import android.util.Log
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CacheListsUpdater(fragment: RenrerioFragment) {
    val ctx = fragment.context ?: return

    val (vods, series) = withContext(Dispatchers.IO) {
        CachedListsLoader(ctx)
    }

    // Stops if the fragment or its view went away during loading, so no state or UI is touched
    // afterwards.
    if (!fragment.isAdded || fragment.view == null) return

    fragment.allVod = vods
    fragment.allSeries = series

    Log.d("RenrerioFragment", "Total de streams VOD carregados do cache: ${vods.size}")
    Log.d("RenrerioFragment", "Total de séries carregadas do cache: ${series.size}")

    fragment.searchJob?.cancel()

    fragment.loadingOverlay?.showMessage("Carregando os melhores conteúdos…")

    fragment.searchJob = fragment.lifecycleScope.launch {
        SearchResultsUpdater(fragment).update()
    }
}
