/*
 * Loads the cached catalogue for SearchFragment and reruns its search with the current input.
 */
package app.renrerio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Hands SearchFragment the stored films and series (CatalogCacheLoader) and searches the typed query. */
internal suspend fun InitialDataLoader(fragment: SearchFragment) {
    val (films, series) = CatalogCacheLoader(fragment.requireContext()).run()
    // Switched to Main because inputSearch, a view, is read here and the fragment's fields are
    // set.
    withContext(Dispatchers.Main) {
        fragment.movies = films
        fragment.series = series
        fragment.performSearch(fragment.inputSearch.text.toString(), skipDelay = true)
    }
}
