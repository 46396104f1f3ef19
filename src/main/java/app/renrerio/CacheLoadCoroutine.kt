/*
 * Loads cached series and series categories, and only then switches to the main thread to assign
 * the series to the fragment and build its categories. A null result from either cache read
 * becomes an empty list.
 */
package app.renrerio

import android.util.Log
import com.example.unitv.utils.CacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheLoadCoroutine(private val fragment: SeriesGridFragment) {
    suspend operator fun invoke() {
        val series = CacheStore.loadSeries(fragment.requireContext()) ?: emptyList()
        val categories = CacheStore.loadSeriesCategories(fragment.requireContext()) ?: emptyList()
        withContext(Dispatchers.Main) {
            // If the fragment was detached while the cache was being read, the results are dropped
            // and the fragment is left untouched.
            if (!(fragment.isAdded)) return@withContext
            fragment.allSeries = series
            Log.d("SeriesFragment", "Total de séries carregadas do cache: ${fragment.allSeries.size}")
            Log.d("SeriesFragment", "Total de categorias de Séries carregadas do cache: ${categories.size}")
            fragment.setupCategories(categories)
        }
    }
}
