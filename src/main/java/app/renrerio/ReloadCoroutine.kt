package app.renrerio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The persisted cache is filled first on IO. Categories load only if the fragment is still active
 * with a loadJob.
 */
suspend fun ReloadCoroutine(_self: StarFragment) {
    // 1) Tenta renderizar de imediato com cache persistido (quando existir)
    withContext(Dispatchers.IO) { _self.fillFromCache() }

    // Atualiza online em background
    if (_self.isFragmentActive && _self.loadJob != null) _self.loadCategories(isAutoRefresh = false)
}
