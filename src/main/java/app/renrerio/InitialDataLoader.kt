package app.renrerio

import com.example.unitv.utils.CacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the stored films and series for SearchFragment and searches the typed query. */
internal suspend fun InitialDataLoader(fragment: SearchFragment) {
    val ctx = fragment.requireContext()
    val films = CacheStore.loadFavorites(ctx).orEmpty()
    val series = CacheStore.loadRecents(ctx).orEmpty()
    withContext(Dispatchers.Main) {
        fragment.movies = films
        fragment.series = series
        fragment.performSearch(fragment.inputSearch.text.toString(), skipDelay = true)
    }
}
