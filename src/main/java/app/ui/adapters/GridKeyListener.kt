package app.ui.adapters

import android.view.KeyEvent
import android.view.View
import app.tasks.ItemClickHandler
import app.tasks.ServerClickListener

/** OK/Enter on a row runs the row's action: 0 server card, 1 season, 2 and 3 ranked item. */
class GridKeyListener(val kind: Int, val first: Any, val second: Any) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        when (kind) {
            0 -> (first as ServerClickListener).onClick(v)
            1 -> (first as LiveChannelAdapter).selectPosition((second as SeasonViewHolder).bindingAdapterPosition)
            else -> (first as ItemClickHandler).onItemClick(second)
        }
        return true
    }
}
