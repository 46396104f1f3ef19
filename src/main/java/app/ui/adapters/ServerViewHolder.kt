/*
 * Holds the views of one server card. applyFocusStyle restyles them from two flags, focus and
 * connection, and ServerAdapter calls it when binding each row.
 */
package app.ui.adapters

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/**
 * ViewHolder para os itens de servidor
 */
class ServerViewHolder(val adapter: ServerAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val cardView: CardView = itemView.findViewById(R.id.cardView)
    val infoLayout: LinearLayout = itemView.findViewById(R.id.infoLayout)
    val titleView: TextView = itemView.findViewById(R.id.titleView)
    val statusView: TextView = itemView.findViewById(R.id.statusView)
    val coverImage: ImageView = itemView.findViewById(R.id.item_cover)
    val badgeImage: ImageView = itemView.findViewById(R.id.item_badge)

    companion object {
        /**
         * Aplica o visual do cartão conforme a seleção e o foco
         */
        @JvmStatic
        fun applyFocusStyle(holder: ServerViewHolder, isSelected: Boolean, adapter: ServerAdapter, hasFocus: Boolean) {
            val card = holder.cardView
            // The card's selected state follows focus, not the connection flag.
            card.isSelected = hasFocus
            holder.infoLayout.isSelected = hasFocus
            holder.titleView.setTextColor(Color.WHITE)
            // A connected server shows a green status whatever the focus. Others show light gray
            // when unfocused and white when focused.
            val statusColor = if (isSelected) {
                Color.GREEN
            } else if (!hasFocus) {
                Color.LTGRAY
            } else {
                Color.WHITE
            }
            holder.statusView.setTextColor(statusColor)
            holder.coverImage.alpha = if (hasFocus) 1.0f else 0.95f
            holder.badgeImage.alpha = if (!hasFocus) 0.5f else 1.0f
            // Elevação em dp convertida para pixels
            val elevationDp = if (hasFocus) 8.0f else 2.0f
            // At density 2.0, a focused card gets 16 px of elevation and an unfocused one 4 px.
            card.cardElevation = elevationDp * holder.itemView.resources.displayMetrics.density
        }
    }
}
