/*
 * Filters episodes through a SearchMatcher for the query and keeps at most 72 matches.
 */
package app.renrerio

import com.example.unitv.models.Episode
import com.example.unitv.utils.SearchMatcher

class FilterEpisodesLambda(
    private val items: List<Episode>,
    private val query: String,
) {
    operator fun invoke() = items.asSequence()
        .filter(SearchMatcher(query, 4))
        .take(72)
        .toList()
}
