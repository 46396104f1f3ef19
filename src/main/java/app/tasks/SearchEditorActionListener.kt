package app.tasks

import android.view.KeyEvent
import android.widget.TextView
import app.renrerio.SearchFragment
import com.example.unitv.activities.SearchActivity

/** Kind 0 searches in SearchActivity, kind 1 in SearchFragment, both at once. */
class SearchEditorActionListener(private val owner: Any, private val kind: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (kind) {
            0 -> {
                val a = owner as SearchActivity
                a.searching = true
                a.hideKeyboard()
                a.runSearch(v.text.toString(), true)
            }
            else -> (owner as SearchFragment).performSearch(v.text.toString(), true)
        }
        return true
    }
}
