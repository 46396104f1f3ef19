/*
 * Routes SeriesGridFragment callbacks by kind. Kind 0 opens the info screen for a clicked Series,
 * and any other kind records the chosen category on the owner and loads its series.
 */
package app.renrerio

import android.content.Intent
import android.util.Log
import app.ui.adapters.CategoryItem
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series

class SeriesClickListener(
    private val owner: SeriesGridFragment,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(it: Any?) {
        when (kind) {
            0 -> {
                val item = it as Series
                Log.d("SeriesFragment", "Clique na série: ${item.name}")
                val intent = Intent(owner.requireContext(), InfoSeriesActivity::class.java).apply {
                    putExtra("serie", item)  // Envia o objeto Series completo
                }
                owner.startActivity(intent)
            }

            else -> {
                val category = it as CategoryItem
                // Stored on the owner first, so it is set before loadSeries runs.
                owner.selectedCategory = category
                owner.loadSeries(category)
            }
        }
    }
}
