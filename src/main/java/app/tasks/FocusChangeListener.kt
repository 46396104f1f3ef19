package app.tasks

import android.view.View

/** A focused cover grows a little; 4 search result, 5 series, 6 film. */
class FocusChangeListener(val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.1f else 1f
        v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
    }
}
