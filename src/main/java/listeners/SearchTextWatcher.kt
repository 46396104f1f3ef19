/*
 * Starts a search on every text change, in SearchActivity for kind 2 and in SearchFragment for any
 * other kind.
 */
package listeners

import android.text.Editable
import android.text.TextWatcher
import app.renrerio.SearchFragment
import com.example.unitv.activities.SearchActivity

/** Kind 2 searches in SearchActivity, kind 3 in SearchFragment, after the debounce. */
class SearchTextWatcher(private val owner: Any, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Every edit, including clearing the field, searches with the full current text and false as
     * the second argument.
     */
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            2 -> (owner as SearchActivity).runSearch(s.toString(), false)
            else -> (owner as SearchFragment).performSearch(s.toString(), false)
        }
    }
}
