/*
 * Click listener that maps a FilmesFragment button, by kind, to sorting the categories, resetting
 * them, opening SearchActivity or finishing the activity.
 */
package app.renrerio

import android.content.Intent
import android.view.View
import com.example.unitv.activities.SearchActivity
import com.example.unitv.utils.SessionCaches

/** Kinds 0 and 1 sort the categories A-Z and Z-A, 2 restores the provider order, 3 opens search, 4 goes back. */
class FilmesActionListener(private val fragment: FilmesFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> fragment.reorderCategories(true)
            1 -> fragment.reorderCategories(false)
            // The provider order is restored by rebuilding the categories from the session's
            // vodCategories.
            2 -> fragment.setupCategories(SessionCaches.vodCategories)
            3 -> fragment.startActivity(Intent(fragment.requireContext(), SearchActivity::class.java))
            else -> fragment.requireActivity().finish()
        }
    }
}
