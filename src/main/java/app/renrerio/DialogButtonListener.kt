/*
 * Click handler for the series screen's side-menu dialog: it always closes the dialog, then either
 * filters the grid or navigates, depending on kind.
 */
package app.renrerio

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.example.unitv.R
import com.example.unitv.utils.FavoritesManager

/** Side menu: kind 0 shows the favourite series, kind 1 opens the kids screen. */
class DialogButtonListener(
    private val owner: SeriesGridFragment,
    private val dialog: AlertDialog,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        if (kind == 0) {
            // Favourites are stored as string ids, so each seriesId is compared as a string.
            val ids = FavoritesManager.getFavoriteSeriesIds(owner.requireContext())
            // Cleared so that no category stays marked while the favourites list shows.
            owner.selectedCategory = null
            owner.showSeries(owner.allSeries.filter { ids.contains(it.seriesId.toString()) })
        } else {
            // Targets content_main, else nav_host; when the activity or both containers are
            // missing, the method returns without navigating.
            val container = owner.activity?.findViewById<View>(R.id.content_main)?.id
                ?: owner.activity?.findViewById<View>(R.id.nav_host)?.id ?: return
            owner.parentFragmentManager.beginTransaction()
                .replace(container, KidsFragment())
                .addToBackStack(null)
                .commit()
        }
    }
}
