/*
 * Routes Paramount fragment events by an integer kind fixed at construction. Kind 0 takes a search
 * string and starts a filter job; kinds 2 and 3 take a Series and open InfoSeriesActivity with it;
 * kind 1 and any other kind take a VodStream and pass it to openVod. The value is cast to the type
 * its kind expects, so a value of another type throws ClassCastException.
 */
package app.renrerio

import android.content.Intent
import android.util.Log
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class ParamountItemCallback(private val owner: ParamountFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val query = value as String
                owner.searchQuery = query
                // Cancels the previous filter job first, so results for an older query cannot land
                // after newer ones.
                owner.loadJob?.cancel()
                owner.statusView?.showMessage("Aplicando filtro de busca…")
                // Lists are read before launching, so the job works on the items present when the
                // search was typed.
                val seriesSnapshot = owner.seriesItems
                val vodSnapshot = owner.vodItems
                owner.loadJob = owner.lifecycleScope.launch {
                    MixedListUpdater(query, owner, seriesSnapshot, vodSnapshot)
                }
            }
            1 -> {
                val stream = value as VodStream
                Log.d("ParamountFragment", "Clique no conteúdo Paramount (VOD): ${stream.name}")
                owner.openVod(stream)
            }
            2 -> {
                val serie = value as Series
                Log.d("ParamountFragment", "Clique na série Paramount: ${serie.name}")
                val intent = Intent(owner.requireContext(), InfoSeriesActivity::class.java)
                // The Series object itself travels as the "serie" extra.
                intent.putExtra("serie", serie)
                owner.startActivity(intent)
            }
            3 -> {
                val serie = value as Series
                Log.d("ParamountFragment", "Clique na série Paramount: ${serie.name}")
                val intent = Intent(owner.requireContext(), InfoSeriesActivity::class.java)
                intent.putExtra("serie", serie)
                owner.startActivity(intent)
            }
            else -> {
                val stream = value as VodStream
                Log.d("ParamountFragment", "Clique no conteúdo Paramount (VOD): ${stream.name}")
                owner.openVod(stream)
            }
        }
    }
}
