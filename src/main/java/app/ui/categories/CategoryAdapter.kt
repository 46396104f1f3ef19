package app.ui.categories

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.CategoryItem
import app.ui.adapters.CategoryViewHolder
import com.example.unitv.R

/** The category column of a screen: a chosen row becomes the selected one and goes to onSelect. */
class CategoryAdapter(val onSelect: (Any?) -> Unit) : RecyclerView.Adapter<CategoryViewHolder>() {
    var items: List<CategoryItem> = emptyList()
    var selectedPosition = RecyclerView.NO_POSITION

    fun setCategories(categories: List<CategoryItem>) {
        items = categories
        notifyDataSetChanged()
    }

    fun select(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        val previous = selectedPosition
        selectedPosition = position
        notifyItemChanged(previous)
        notifyItemChanged(position)
        onSelect(items[position])
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.label.text = items[position].categoryName
        holder.itemView.isSelected = position == selectedPosition
    }
}

/** Built from the screen's own category type, so its callback gets that type. */
@Suppress("UNCHECKED_CAST")
fun <T : CategoryItem> CategoryAdapter(categories: List<T>, onSelect: (T) -> Unit) =
    CategoryAdapter { onSelect(it as T) }.apply { setCategories(categories) }
