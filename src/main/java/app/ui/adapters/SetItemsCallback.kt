package app.ui.adapters

import androidx.recyclerview.widget.DiffUtil
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel

/** Diff of the adapter's current rows against the new ones: 0 channels by name, 1 streams by id. */
class SetItemsCallback(val adapter: LiveChannelAdapter, val items: List<Any>, val kind: Int) : DiffUtil.Callback() {
    override fun getOldListSize() = adapter.data.size
    override fun getNewListSize() = items.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = adapter.data[oldItemPosition]
        val new = items[newItemPosition]
        return when (kind) {
            0 -> (old as LogicalChannel).displayName == (new as LogicalChannel).displayName
            else -> (old as LiveStream).streamId == (new as LiveStream).streamId
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        adapter.data[oldItemPosition] == items[newItemPosition]
}
