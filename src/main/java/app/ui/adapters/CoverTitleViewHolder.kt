/*
 * Caches the cover image and title text views of one list row, so an adapter can bind them without
 * looking them up again.
 */
package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class CoverTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val imageView: ImageView = itemView.findViewById(R.id.cover)
    val titleView: TextView = itemView.findViewById(R.id.txtEname)
}
