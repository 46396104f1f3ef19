package app.renrerio

import android.util.Log
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Carrega VOD e séries do cache em IO antes de disparar o carregamento principal.
internal suspend fun DisneyFragment.CacheFragmentLoader(fragment: DisneyFragment) {
    val ctx = context ?: return
    // CategoryLoader returns (vod, series). These become allVod and allSeries below.
    val (vod, series) = withContext(Dispatchers.IO) {
        CategoryLoader(ctx)
    }

    // The fragment may have been detached while IO ran, so nothing is written then.
    if (!isAdded || view == null) return
    allVod = vod
    allSeries = series
    Log.d("DisneyFragment", "Total de streams VOD carregados do cache: ${allVod.size}")
    Log.d("DisneyFragment", "Total de séries carregadas do cache: ${allSeries.size}")

    // Cancels the previous load so two reloads never run at once.
    loadJob?.cancel()
    statusView?.showMessage("Carregando os melhores conteúdos…")
    loadJob = lifecycleScope.launch { reloadCoroutine() }
}
