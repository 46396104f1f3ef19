/*
 * Hides the keyboard through SearchActivity whenever the watched field loses focus; gaining focus
 * does nothing.
 */
package listeners

import android.view.View
import com.example.unitv.activities.SearchActivity

/** The keyboard goes away when the search field loses focus. */
class SearchFocusListener(private val activity: SearchActivity, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) activity.hideKeyboard()
    }
}
