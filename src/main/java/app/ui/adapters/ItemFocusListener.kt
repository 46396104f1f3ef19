package app.ui.adapters

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Kinds 0, 1: a live row keeps its selected look; 2: a focused category label turns white. */
class ItemFocusListener(val kind: Int, val first: Any, val second: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0, 1 -> {
                val adapter = first as LiveChannelAdapter
                v.isSelected = hasFocus || (second as RecyclerView.ViewHolder).bindingAdapterPosition == adapter.selectedPosition
            }
            else -> (first as CategoryViewHolder).label.setTextColor(if (hasFocus) Color.WHITE else Color.LTGRAY)
        }
    }
}
