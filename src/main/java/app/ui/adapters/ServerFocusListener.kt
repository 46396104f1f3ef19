package app.ui.adapters

import android.view.View

class ServerFocusListener(val holder: ServerViewHolder, val isSelected: Boolean, val adapter: ServerAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        ServerViewHolder.applyFocusStyle(holder, isSelected, adapter, hasFocus)
    }
}
