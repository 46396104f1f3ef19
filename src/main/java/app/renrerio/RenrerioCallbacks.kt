/*
 * Acts as a single callback function for RenrerioFragment, with its behaviour chosen by kind. Kind
 * 0 takes a query string and starts a cancellable search. Kinds 2 and 3 open InfoSeriesActivity
 * for a Series. Kind 1 and any other kind play a VodStream. The caller must pass the argument type
 * that the kind expects, because the unchecked cast otherwise throws ClassCastException.
 */
package app.renrerio

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.InfoSeriesActivity
import kotlinx.coroutines.launch

class RenrerioCallbacks(
    private val owner: RenrerioFragment,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(arg: Any?): Unit {
        when (kind) {
            0 -> {
                val query = arg as String
                owner.currentQuery = query
                // The previous search job is cancelled so that filtering for an older query does
                // not keep running alongside the new one.
                owner.searchJob?.cancel()
                owner.loadingOverlay?.showMessage("Aplicando filtro de busca…")
                // Query and lists are captured before launching, so applySearch works on the
                // values current at call time even if the fragment fields change later.
                val snapshotQuery = owner.currentQuery
                val seriesSnapshot = owner.seriesResults
                val vodSnapshot = owner.vodResults
                // Launched in the fragment's lifecycleScope and stored, so the next query callback
                // can cancel it.
                owner.searchJob = owner.lifecycleScope.launch {
                    applySearch(snapshotQuery, owner, seriesSnapshot, vodSnapshot)
                }
                return Unit
            }
            1 -> {
                val vod = arg as com.example.unitv.models.VodStream
                Log.d("RenrerioFragment", "Clique no conteúdo Renrerio (VOD): ${vod.name}")
                owner.playVod(vod)
                return Unit
            }
            2 -> {
                val s = arg as com.example.unitv.models.Series
                Log.d("RenrerioFragment", "Clique na série Renrerio: ${s.name}")
                val i = android.content.Intent(owner.requireContext(), InfoSeriesActivity::class.java)
                // The whole Series object travels in the "serie" extra; the activity receives no
                // separate id.
                i.putExtra("serie", s)
                owner.startActivity(i)
                return Unit
            }
            3 -> {
                val s = arg as com.example.unitv.models.Series
                Log.d("RenrerioFragment", "Clique na série Renrerio: ${s.name}")
                val i = android.content.Intent(owner.requireContext(), InfoSeriesActivity::class.java)
                i.putExtra("serie", s)
                owner.startActivity(i)
                return Unit
            }
            else -> {
                val vod = arg as com.example.unitv.models.VodStream
                Log.d("RenrerioFragment", "Clique no conteúdo Renrerio (VOD): ${vod.name}")
                owner.playVod(vod)
                return Unit
            }
        }
    }
}
