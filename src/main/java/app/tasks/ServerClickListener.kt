package app.tasks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.LiveChannelAdapter
import app.ui.adapters.RowClickCallback
import com.example.unitv.models.LogicalChannel

/** 1 channel row, 2 stream row: the row becomes the selected one and goes to the adapter's listener; 3 server card. */
class ServerClickListener(val holder: RecyclerView.ViewHolder, val target: Any, val kind: Int, val extra: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1, 2 -> {
                val adapter = target as LiveChannelAdapter
                val pos = holder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                val previous = adapter.selectedPosition
                adapter.selectedPosition = pos
                adapter.notifyItemChanged(previous)
                adapter.notifyItemChanged(pos)
                if (kind == 1) (adapter.listener as (LogicalChannel) -> Unit)(adapter.data[pos] as LogicalChannel)
                else (adapter.listener as RowClickCallback).invoke(adapter.data[pos])
            }
            else -> (target as RowClickCallback).invoke(extra)
        }
    }
}
