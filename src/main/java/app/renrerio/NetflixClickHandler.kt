/*
 * Acts as a click and search callback for NetflixFragment, with the id fixed at construction
 * choosing the behaviour. Id 0 treats the argument as a search string and refilters the fragment's
 * series and VOD lists on a background dispatcher before pushing both into the mixed adapter. Ids
 * 2 and 3 open InfoSeriesActivity with the series. Id 1, and any other id, opens the VOD player.
 * The argument is cast without a check, so a mismatched type throws ClassCastException.
 */
package app.renrerio

import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetflixClickHandler(private val fragment: NetflixFragment, private val id: Int) : (Any) -> Unit {
    override fun invoke(i: Any) {
        when (id) {
            0 -> { // Filtro de busca
                // The query is stored on the fragment, and the previous filter job is cancelled so
                // an older result cannot land after this one.
                fragment.searchQuery = i as String
                fragment.loadJob?.cancel()
                fragment.progressController?.showMessage("Aplicando filtro de busca…")
                // The query and both lists are read before launching, so the background filter
                // sees one consistent snapshot.
                val q = fragment.searchQuery
                val sItems = fragment.seriesItems
                val vItems = fragment.vodItems
                fragment.loadJob =
                    fragment.lifecycleScope.launch {

                        // A blank query keeps everything; otherwise a name must contain the query,
                        // ignoring case. For example, "ma" keeps both a series and a film whose
                        // names contain "Ma".
                        val filtered =
                            withContext(Dispatchers.Default) {
                                // Series come first, then VOD streams. Each is paired with its
                                // ValueType so they can be split again for setContent.
                                sItems.filter { s ->
                                    q.isBlank() ||
                                        s.name
                                            .contains(q, true)
                                }.map {
                                    it to ValueType.SERIES
                                } +
                                    vItems.filter { s ->
                                        q.isBlank() ||
                                            s.name
                                                .contains(q, true)
                                    }.map {
                                        it to ValueType.VOD
                                    }
                            }

                        // The tagged list is split back by ValueType, and each cast matches the
                        // tag attached above.
                        fragment.mixedAdapter.setContent(filtered.filter { it.second == ValueType.SERIES }.map { it.first as Series }, filtered.filter { it.second == ValueType.VOD }.map { it.first as VodStream })
                        // The "applying filter" message shown before launch is hidden once the new
                        // content is set.
                        fragment.progressController?.hide()
                        delay(300)

                    }
            }

            1 -> { // VOD da Netflix
                val vod = i as VodStream
                Log.d("NetflixFragment", "Clique no conteúdo Netflix (VOD): ${vod.name}")
                fragment.openVodPlayer(vod)
            }

            2 -> { // Série da Netflix
                val ser = i as Series
                Log.d("NetflixFragment", "Clique na série Netflix: ${ser.name}")
                val intent =
                    Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
                // The Series travels as an intent extra under the key "serie", which requires it
                // to be Serializable or Parcelable.
                intent.putExtra("serie", ser)
                fragment.startActivity(intent)
            }

            // Id 3 behaves exactly like id 2.
            3 -> { // Série da Netflix
                val ser = i as Series
                Log.d("NetflixFragment", "Clique na série Netflix: ${ser.name}")
                val intent =
                    Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
                intent.putExtra("serie", ser)
                fragment.startActivity(intent)
            }

            else -> {
                // This branch handles every id not listed above, including negative ones, as a VOD
                // click.
                val vod = i as VodStream
                Log.d(
                    "NetflixFragment",
                    "Clique no conteúdo Netflix (VOD): ${vod.name}"
                )
                fragment.openVodPlayer(vod)
            }
        }
    }
}
