/*
 * Adapts a VodCategory to CatalogItem, giving its id and name, with a null name returned as an
 * empty string.
 */
package app.renrerio

import com.example.unitv.models.VodCategory

data class VodCatItem(val category: VodCategory) : CatalogItem() {
    override val categoryId: String get() = category.categoryId
    override val categoryName: String get() = category.categoryName ?: ""
}
