/*
 * One click listener shared by several row kinds that dispatches on kind. Kind 2 selects the row
 * in a CategoryAdapter, 4 selects the row in a LiveChannelAdapter, 3 invokes a row callback with
 * the item, and every other kind hands the item to an ItemClickHandler.
 */
package com.example.unitv.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ItemClickHandler
import app.ui.adapters.LiveChannelAdapter
import app.ui.adapters.RowClickCallback
import app.ui.categories.CategoryAdapter

/** 2 category row, 3 episode row, 4 season row, 5 and 6 ranked series/film row. */
class ItemClickListener(val kind: Int, val first: Any, val second: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // bindingAdapterPosition is read at click time, so rows inserted or removed above
            // still yield the current index.
            2 -> (second as CategoryAdapter).select((first as RecyclerView.ViewHolder).bindingAdapterPosition)
            3 -> (first as RowClickCallback).invoke(second)
            4 -> (first as LiveChannelAdapter).selectPosition((second as RecyclerView.ViewHolder).bindingAdapterPosition)
            else -> (first as ItemClickHandler).onItemClick(second)
        }
    }
}
