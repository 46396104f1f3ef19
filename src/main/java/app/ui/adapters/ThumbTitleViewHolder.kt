/*
 * Caches a thumbnail image view and a title text view from one row layout, for adapters to fill.
 */
package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class ThumbTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val thumbView: ImageView = itemView.findViewById(R.id.item_thumbnail)
    val titleView: TextView = itemView.findViewById(R.id.txtTitle)
}
