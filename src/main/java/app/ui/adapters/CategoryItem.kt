package app.ui.adapters

/** A row of a category list (CategoryAdapter). */
interface CategoryItem {
    val categoryId: String
    val categoryName: String
}
