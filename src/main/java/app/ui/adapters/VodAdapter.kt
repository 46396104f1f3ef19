/*
 * Shows a grid of VOD streams: rows are inflated from item_vod_stream and filled by
 * VodStreamViewHolder.bindStream, with the click callback passed in on every bind. The list
 * changes by assigning items, and the adapter sends no change notifications itself.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ImageLoader

class VodAdapter(
    val clickListener: (VodStream) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        setHasStableIds(true)
    }

    var items: List<VodStream> =
        emptyList()

    override fun getItemCount(): Int =
        items.size

    /**
     * Stable ids are stream ids, so each streamId must appear once in items.
     */
    override fun getItemId(position: Int): Long =
        items[position].streamId.toLong()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view =
            LayoutInflater.from(
                parent.context
            ).inflate(
                R.layout.item_vod_stream,
                parent,
                false
            )

        return VodStreamViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        (holder as VodStreamViewHolder).bindStream(
            items[position],
            clickListener
        )
    }

    /**
     * Clears the listeners, the progress and the image when a row is recycled, so a reused view
     * shows nothing of its old stream until bindStream sets them again.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {

        val vh = holder as VodStreamViewHolder

        vh.itemView.setOnClickListener(null)
        vh.itemView.setOnFocusChangeListener(null )

        vh.progress.visibility =
            View.GONE
        vh.progress.progress = 0

        ImageLoader.clearImage(
            vh.cover
        )
    }
}
