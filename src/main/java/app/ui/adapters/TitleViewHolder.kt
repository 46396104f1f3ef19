/*
 * Caches the single episode title text view of one row layout.
 */
package app.ui.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val titleView: TextView = itemView.findViewById(R.id.txtEpisodeTitle)
}
