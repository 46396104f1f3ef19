package app.ui.status

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

/** A line over a list that tells what the screen is doing. */
class StatusView(val rootView: View, val text: TextView, val progress: ProgressBar) {
    fun showMessage(message: String) {
        text.text = message
        progress.visibility = View.GONE
        rootView.visibility = View.VISIBLE
    }

    fun showLoading(message: String) {
        text.text = message
        progress.visibility = View.VISIBLE
        rootView.visibility = View.VISIBLE
    }

    fun hide() {
        rootView.visibility = View.GONE
    }
}
