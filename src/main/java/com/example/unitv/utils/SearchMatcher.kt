/*
 * A predicate telling whether a film's, series' or episode's name contains the search text, chosen
 * by kind through a cast.
 */
package com.example.unitv.utils

import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import java.util.Locale

/** Name holds the lowercased query: kinds 2 and 5 films, 3 and 6 series, 4 episodes. */
class SearchMatcher(private val query: String, private val kind: Int) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean {
        val name = when (kind) {
            2, 5 -> (item as VodStream).name
            3, 6 -> (item as Series).name
            else -> (item as Episode).title
        }
        // Only the name is lowercased, in the default locale, so a query with capitals never
        // matches; a null name is treated as empty.
        return name.orEmpty().lowercase(Locale.getDefault()).contains(query)
    }
}
