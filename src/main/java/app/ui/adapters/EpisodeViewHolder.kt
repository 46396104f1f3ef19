/*
 * Looks up the icon, logo, title and divider of an episode row once per view, using the same ids
 * as the compact row; it attaches no listeners.
 */
package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.episode_icon)
    val logo: ImageView = view.findViewById(R.id.episode_logo)
    val title: TextView = view.findViewById(R.id.episode_title)
    val divider: View = view.findViewById(R.id.episode_divider)
}
