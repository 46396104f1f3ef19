package app.tasks

data class SearchResult(val items: List<Any>, val hasItems: Boolean, val showEmpty: Boolean) {
    val hasResults get() = hasItems
}
