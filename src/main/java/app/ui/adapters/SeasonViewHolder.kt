/*
 * Holds the label of a season row in LiveChannelAdapter mode 2, sending clicks to
 * ItemClickListener and key presses to GridKeyListener, each given the adapter and this holder.
 */
package app.ui.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.utils.ItemClickListener

class SeasonViewHolder(adapter: LiveChannelAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById(R.id.text_season_item)

    init {
        view.setOnClickListener(ItemClickListener(4, adapter, this))
        view.setOnKeyListener(GridKeyListener(1, adapter, this))
    }
}
