package app.tasks

import android.view.KeyEvent
import android.view.View
import com.example.unitv.activities.SearchActivity

/** Down from the search field moves to the first result. */
class SearchKeyListener(private val activity: SearchActivity, private val kind: Int) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false
        if (activity.rvSearchResult.visibility != View.VISIBLE) return false
        activity.forceSelectFirst()
        return true
    }
}
