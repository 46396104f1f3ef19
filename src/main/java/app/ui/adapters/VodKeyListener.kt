package app.ui.adapters

import android.view.KeyEvent
import android.view.View

/** OK/Enter on a search result clicks it. */
class VodKeyListener(val holder: CoverTitleViewHolder, val position: Int) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        return holder.itemView.performClick()
    }
}
