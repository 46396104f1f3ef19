/*
 * Fills one grid with Prime Video films and series. sync first tries the provider mini cache and
 * shows its first page; otherwise it loads the full catalogue and hands it to MixedContentLoader.
 * A search field above the grid sends each query to PrimeVideoCallback, and loadMixedResults
 * slices the stored catalogue for it.
 */
package app.renrerio

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CloseableUtils
import app.tasks.MediaListAdapter
import app.ui.status.StatusView
import com.example.unitv.R
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ViewHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Prime Video films and series in one grid, from the "primevideo" mini cache or the catalogue. */
class PrimeVideoFragment : Fragment() {
    lateinit var rvPrimeVideo: RecyclerView
    lateinit var mixedAdapter: MediaListAdapter
    var statusView: StatusView? = null
    /**
     * The sync job, which is cancelled when the view is destroyed.
     */
    var loadJob: Job? = null

    /**
     * The full catalogue, set only on the non-cache path and read by loadMixedResults.
     */
    var allVod: List<VodStream> = emptyList()
    var allSeries: List<Series> = emptyList()
    var vodResults: List<VodStream> = emptyList()
    var seriesResults: List<Series> = emptyList()
    var currentQuery = ""

    /**
     * Sizes of the first page shown from the mini cache.
     */
    val vodPageSize = 20
    val seriesPageSize = 20
    /**
     * Passed as aliases both to the mini cache and to providerBundle.
     */
    val brandNames = listOf("Prime Video", "Amazon Prime")

    fun openVod(vod: VodStream) {
        val intent = Intent(requireContext(), VodPlayerActivity::class.java)
        intent.putExtra("extra_vod_name", vod.name)
        intent.putExtra("extra_vod_id", vod.streamId)
        // The name, id and container extension travel as extras under these keys.
        intent.putExtra("extra_vod_ext", vod.containerExtension)
        startActivity(intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_prime_video, container, false)
        rvPrimeVideo = view.findViewById(R.id.primeVideoRecycler)
        // The kind 0 callback receives every text change of the search field.
        CloseableUtils.setupSearch(view, rvPrimeVideo, "Buscar no Prime Video", PrimeVideoCallback(this, 0))
        statusView = ViewHelper.createStatusView(view, rvPrimeVideo)
        mixedAdapter = MediaListAdapter(PrimeVideoCallback(this, 3), PrimeVideoCallback(this, 4), 1)
        rvPrimeVideo.layoutManager = GridLayoutManager(requireContext(), 6)
        rvPrimeVideo.adapter = mixedAdapter

        statusView?.showMessage("Sincronizando catálogo e capas…")
        // Runs in the fragment's scope, not the view's, which is why onDestroyView cancels it.
        loadJob = lifecycleScope.launch { sync() }
        return view
    }

    private suspend fun sync() {
        val ctx = requireContext()
        val mini = loadMiniCache(ctx, "primevideo", brandNames)
        if (mini != null) {
            vodResults = mini.vod
            seriesResults = mini.series
            // First page now, all items after a short delay.
            mixedAdapter.setContent(seriesResults.take(seriesPageSize), vodResults.take(vodPageSize))
            statusView?.hide()
            DelayedFilterApply(this).run()
            return
        }
        // Reached only when there is no usable mini cache; the lists are set before
        // MixedContentLoader runs.
        val (vod, series) = withContext(Dispatchers.IO) { CachedListsLoader(ctx) }
        allVod = vod
        allSeries = series
        MixedContentLoader(this).load()
    }

    override fun onDestroyView() {
        // Cancelled so that a late sync does not touch the adapter of a destroyed view; the null
        // statusView makes status calls no-ops.
        loadJob?.cancel()
        loadJob = null
        statusView = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Builds the "primevideo" bundle for a query from the stored full lists.
         */
        fun loadMixedResults(owner: PrimeVideoFragment, query: String) =
            providerBundle("primevideo", owner.brandNames, owner.allVod, owner.allSeries, query)
    }
}
