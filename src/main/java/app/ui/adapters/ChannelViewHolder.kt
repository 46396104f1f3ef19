/*
 * Caches the views of one channel row for LiveChannelAdapter mode 0. It makes the row focusable in
 * touch mode, so it can take focus by key navigation as well as by touch.
 */
package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ServerClickListener
import com.example.unitv.R

class ChannelViewHolder(adapter: LiveChannelAdapter, view: View) : RecyclerView.ViewHolder(view) {
    // Binding
    val title: TextView = view.findViewById(R.id.live_title)
    val icon: ImageView = view.findViewById(R.id.live_icon)
    val subtitle: TextView = view.findViewById(R.id.live_subtitle)
    /**
     * Nullable because findViewById returns null when the layout lacks this id; the adapter then
     * skips the favourite badge.
     */
    val favIcon: ImageView? = view.findViewById(R.id.live_fav_icon)

    // Listeners
    init {
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        view.setOnClickListener(ServerClickListener(this, adapter, 1, view))
        view.setOnLongClickListener(LongClickListener(0))
    }
}
