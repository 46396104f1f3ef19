package app.ui.adapters

import android.view.View

/** A long press on a live row is taken and does nothing more. */
class LongClickListener(val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean = true
}
