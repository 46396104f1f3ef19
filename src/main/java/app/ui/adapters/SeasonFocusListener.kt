package app.ui.adapters

import android.view.View

/** A focused season row becomes the selected season. */
class SeasonFocusListener(val position: Int, val adapter: LiveChannelAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus && position != adapter.selectedPosition) adapter.selectPosition(position)
    }
}
