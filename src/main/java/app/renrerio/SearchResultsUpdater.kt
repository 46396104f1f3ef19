/*
 * Runs a search for the fragment's current query off the main thread and writes the results back
 * into the fragment. The query is read once at the start, the builder runs on Dispatchers.Default,
 * and the full lists are stored in vodResults and seriesResults before anything is displayed. A
 * non-blank query shows every item at once, while a blank one shows a capped first page and then
 * the full lists after 70 ms. The overlay is hidden no sooner than 120 ms after the start. View
 * work follows withContext, so update must be called from a main-thread coroutine.
 */
package app.renrerio

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SearchResultsUpdater(
    private val fragment: RenrerioFragment,
) {
    suspend fun update() {
        // The loading overlay stays visible for at least this long.
        val minDuration = 120L
        val startedAt = SystemClock.uptimeMillis()
        // Captured once, so a newer query typed during the delay below can be detected.
        val query = fragment.currentQuery

        val results =
            withContext(Dispatchers.Default) {
                SearchResultsBuilder(fragment, query).build()
            }

        // Stored so later applyFilter calls page these same lists.
        fragment.vodResults = results.vodAll
        fragment.seriesResults = results.seriesAll

        if (results.vodFallback) {
            Log.d("RenrerioFragment", "Fallback genérico de filmes aplicado -> ${results.vodAll.size} itens")
        }
        if (results.seriesFallback) {
            Log.d("RenrerioFragment", "Fallback genérico de séries aplicado -> ${results.seriesAll.size} itens")
        }

        Log.d(
            "RenrerioFragment",
            "Resultados seguros -> filmes=${fragment.vodResults.size}, séries=${fragment.seriesResults.size} " +
                "(catVOD=${results.vodCount}, catSERIES=${results.seriesCount})",
        )

        if (query.isNotBlank()) {
            fragment.mixedAdapter.setContent(results.seriesItems, results.vodItems)
            fragment.rvRenrerio.scrollToPosition(0)
        } else {
            // Show a limited first page, then the full lists shortly after.
            val seriesInitial = results.seriesItems.take(fragment.seriesLimit)
            val vodInitial = results.vodItems.take(fragment.vodLimit)
            fragment.mixedAdapter.setContent(seriesInitial, vodInitial)
            fragment.rvRenrerio.scrollToPosition(0)
            // Hidden early so the first page is visible; the final hide covers the search path.
            fragment.loadingOverlay?.hide()

            if (results.seriesItems.size > seriesInitial.size || results.vodItems.size > vodInitial.size) {
                delay(70L)
                // The fragment may have lost its view while waiting.
                if (!fragment.isAdded || fragment.view == null) return
                // A newer search has replaced this one, so its full lists must not overwrite it.
                if (fragment.currentQuery != query) return
                fragment.mixedAdapter.setContent(results.seriesItems, results.vodItems)
            }
        }

        // If building took 40 ms this waits 80 ms more; at 150 ms it waits none.
        val elapsed = SystemClock.uptimeMillis() - startedAt
        val waitFor = (minDuration - elapsed).coerceAtLeast(0L)
        if (waitFor > 0) delay(waitFor)
        fragment.loadingOverlay?.hide()
    }
}
