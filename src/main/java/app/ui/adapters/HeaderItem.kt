package app.ui.adapters

/** A section title among the search results (MediaListAdapter kind 2). */
data class HeaderItem(val title: String)
