/*
 * Caches the views of one single-stream row for LiveChannelAdapter mode 1. It uses the channel
 * row's view ids, but passes 2 to its click listener and 1 to its long-click listener, where the
 * channel row passes 1 and 0.
 */
package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ServerClickListener
import com.example.unitv.R

class LiveStreamViewHolder(adapter: LiveChannelAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.live_title)
    val icon: ImageView = view.findViewById(R.id.live_icon)
    val subtitle: TextView = view.findViewById(R.id.live_subtitle)
    val favIcon: ImageView? = view.findViewById(R.id.live_fav_icon)

    init {
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        view.setOnClickListener(ServerClickListener(this, adapter, 2, view))
        view.setOnLongClickListener(LongClickListener(1))
    }
}
