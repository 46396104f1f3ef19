/*
 * Matches the trimmed, lower-cased query against the loaded films (allStreams) and series
 * (streams). It builds one adapter list with a header before each non-empty group. A blank query
 * gives an empty result without the empty-state message.
 */
package app.tasks

import com.example.unitv.activities.SearchActivity
import com.example.unitv.utils.SearchMatcher
import app.ui.adapters.HeaderItem
import java.util.Locale

class SearchFilterTask(
    private val activity: SearchActivity,
    private val query: String
) {

    suspend fun run(): SearchResult {
        val qLower = query.trim().lowercase(Locale.getDefault())

        if (qLower.isEmpty()) {
            return SearchResult(
                items = emptyList(),
                hasItems = false,
                showEmpty = false
            )
        }

        val withHeaders = mutableListOf<Any>()

        // take(120) ends the lazy sequence at 120 matches, so the rest of the catalog is not
        // scanned, and results keep catalog order.
        val movies = activity.allStreams
            .asSequence()
            .filter(SearchMatcher(qLower, 2))
            .take(120)
            .toList()

        if (movies.isNotEmpty()) {
            withHeaders.add(HeaderItem("FILMES"))
            withHeaders.addAll(movies)
        }

        val series = activity.streams
            .asSequence()
            .filter(SearchMatcher(qLower, 3))
            .take(120)
            .toList()

        if (series.isNotEmpty()) {
            withHeaders.add(HeaderItem("SÉRIES"))
            withHeaders.addAll(series)
        }

        // showEmpty is true only when a non-blank query found nothing in either list.
        return SearchResult(
            items = withHeaders,
            hasItems = withHeaders.isNotEmpty(),
            showEmpty = withHeaders.isEmpty() && qLower.isNotEmpty()
        )
    }
}
