/*
 * Holds the label of one category row and, when built, hands its click and focus changes to
 * listeners that each receive this holder and its CategoryAdapter.
 */
package app.ui.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.utils.ItemClickListener

class CategoryViewHolder(adapter: CategoryAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById(R.id.text_category_item)

    init {
        view.setOnClickListener(ItemClickListener(2, this, adapter))
        view.setOnFocusChangeListener(ItemFocusListener(2, this, adapter))
    }
}
