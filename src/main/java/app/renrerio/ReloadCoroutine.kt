package app.renrerio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The persisted cache is filled first on IO. Categories load only if the fragment is still active
 * with an initJob.
 */
suspend fun ReloadCoroutine(_self: StarFragment) {
    // 1) Carrega VOD e séries do cache persistido (quando existir)
    withContext(Dispatchers.IO) { _self.ensureContentLoaded() }

    // Carrega as categorias do cache e abre a primeira
    if (_self.isAdded && _self.view != null && _self.initJob != null) _self.loadCategories(usedFallback = false)
}
