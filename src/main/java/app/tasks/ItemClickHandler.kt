package app.tasks

/** Click on a ranked row of MediaListAdapter kinds 3 (Series) and 4 (VodStream). */
fun interface ItemClickHandler {
    fun onItemClick(item: Any)
}
