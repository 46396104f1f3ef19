/*
 * Sends one callback argument to a Disney fragment action, chosen by the kind fixed at
 * construction. The actions are applying a search query, opening the player for a VOD stream, or
 * opening series details. Each branch casts the argument to the type it expects, so passing the
 * wrong type for a kind throws a ClassCastException.
 */
package app.renrerio

import androidx.lifecycle.lifecycleScope
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.launch

class DisneyClickHandler(
    private val owner: DisneyFragment,
    // Selects which of the fragment's callbacks this instance handles.
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val query = arg as String
                owner.query = query
                // Cancelling the previous job keeps only the refresh for the latest query running.
                owner.loadJob?.cancel()
                owner.statusView?.showLoading("Aplicando filtro de busca…")
                owner.loadJob = owner.lifecycleScope.launch {
                    owner.RowRefresher(owner.query, owner, owner.filteredSeries, owner.filteredMovies)
                }
            }

            1 -> {
                val stream = arg as VodStream
                android.util.Log.d("DisneyFragment", "Clique no conteúdo Disney (VOD): ${stream.name}")
                owner.openPlayer(stream)
            }

            2, 3 -> {
                val serie = arg as Series
                android.util.Log.d("DisneyFragment", "Clique na série Disney: ${serie.name}")
                // The series is passed to the details screen as an intent extra under the key
                // serie.
                val intent = android.content.Intent(owner.requireContext(), com.example.unitv.activities.InfoSeriesActivity::class.java).apply {
                    putExtra("serie", serie)
                }
                owner.startActivity(intent)
            }

            else -> {
                val stream = arg as VodStream
                android.util.Log.d("DisneyFragment", "Clique no conteúdo Disney (VOD): ${stream.name}")
                owner.openPlayer(stream)
            }

        }
    }
}
