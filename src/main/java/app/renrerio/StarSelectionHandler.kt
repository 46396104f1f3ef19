/*
 * Reacts to events from the Star screen, with the kind code picking the handling. Search text
 * restarts the list refresh job, and category picks hand a loader to the fragment's loadContent
 * depending on whether the item is VOD or series. Movie clicks start playback, and series clicks
 * open the series info screen with the series as an extra.
 */
package app.renrerio

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.adapters.Categorizable
import com.example.unitv.models.VodStream
import kotlinx.coroutines.launch

internal class StarSelectionHandler(
    val fragment: StarFragment,
    val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            // Cancelling the previous job first keeps only the latest query running; t0 records
            // when the filter began.
            0 -> { val q = value as String; fragment.searchQuery = q; fragment.streamJob?.cancel(); val t0 = android.os.SystemClock.uptimeMillis(); fragment.statusView?.showMessage("Aplicando filtro de busca…"); fragment.streamJob = fragment.lifecycleScope.launch { MixedListRefresher(fragment, t0) } }
            1 -> { val catItem = value as Categorizable
        // Only VodCatItem and SeriesCategoryItem load content; any other item is just logged.
        if (catItem is VodCatItem) {
            val cat = catItem.category
            android.util.Log.d("StarFragment", "Categoria VOD selecionada: ${cat.categoryName} (ID: ${cat.categoryId})")
            fragment.loadContent(cat.categoryName ?: "", CategoryContentLoader(fragment, cat, 1))
        } else if (catItem is SeriesCategoryItem) {
            val cat = catItem.category
            android.util.Log.d("StarFragment", "Categoria SERIES selecionada: ${cat.categoryName} (ID: ${cat.categoryId})")
            val catId = cat.categoryId ?: ""
            fragment.loadContent(cat.categoryName ?: "", SeriesByCategoryLoader(fragment, cat, catId))
        } else {
            android.util.Log.w("StarFragment", "Categoria selecionada desconhecida: ${catItem.categoryName}")
        } }
            // Kind 2 and every unlisted kind both play the clicked VOD directly.
            2 -> { val vod = value as VodStream
        android.util.Log.d("StarFragment", "Clique no conteúdo Star (VOD): ${vod.name}")
        fragment.playVod(vod) }
            3, 4 -> { val series = value as com.example.unitv.models.Series
        android.util.Log.d("StarFragment", "Clique na série Star: ${series.name}")
        // Kinds 3 and 4 both open the info screen, passing the series under the key "serie".
        val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
        intent.putExtra("serie", series)
        fragment.startActivity(intent) }
            else -> { val vod = value as VodStream
        android.util.Log.d("StarFragment", "Clique no conteúdo Star (VOD): ${vod.name}")
        fragment.playVod(vod) }
        }
    }
}
