/*
 * Handles a back press by kind: kinds 7 and 11 finish the owning activity, and any other kind
 * passes the press on. The owner must match the type its kind casts to.
 */
package app.common

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.example.unitv.activities.SearchActivity

/** Back: kind 7 closes SearchActivity, 11 the films screen, 13 leaves SearchFragment. */
class BackPressCallback(private val owner: Any, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            7 -> (owner as SearchActivity).finish()
            11 -> (owner as Fragment).requireActivity().finish()
            else -> {
                // Disabled first so the re-dispatched press skips this callback instead of looping
                // back into it.
                isEnabled = false
                (owner as Fragment).requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
