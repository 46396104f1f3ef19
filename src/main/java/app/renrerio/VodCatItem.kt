package app.renrerio

import com.example.unitv.models.VodCategory

data class VodCatItem(val cat: VodCategory) : CatalogItem() {
    override val categoryId: String get() = cat.categoryId
    /**
     * A null category name becomes an empty string, keeping categoryName non-null.
     */
    override val categoryName: String get() = cat.categoryName ?: ""
}
