/*
 * Shows Renrerio series and films together in one six-column grid, with clicks on series opening a
 * detail fragment and clicks on films starting the player. On creation it tries the provider's
 * disk mini-cache; a cache holding any film or series is shown at once through applyFilter,
 * otherwise a sync message appears and CacheEntryRestorer runs in syncJob. applyFilter puts at
 * most 20 series and 20 films into the adapter first, then pushes the full lists after 70 ms from
 * searchJob. The result lists and currentQuery are also read and written by SearchResultsUpdater,
 * and onDestroyView cancels both jobs.
 */
package app.renrerio

import app.ui.adapters.SeriesEpisodeAdapter
import app.ui.adapters.VodAdapter
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import com.example.unitv.utils.ViewHelper
import app.common.CloseableUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.tasks.MediaListAdapter
import app.ui.status.StatusView

/**
 * Lists Renrerio films and series in one grid. A first page appears fast, and the full lists
 * follow.
 */
class RenrerioFragment : Fragment() {
    /**
     * Assigned in onCreateView, so applyFilter must not run before the view is created.
     */
    lateinit var rvRenrerio: RecyclerView
    lateinit var mixedAdapter: MediaListAdapter
    /**
     * Nullable so onDestroyView can drop it; every call uses ?., so calls after that do nothing.
     */
    var loadingOverlay: StatusView? = null
    /**
     * The pending delayed push of the full lists; each applyFilter call cancels it so only the
     * latest call's push can land.
     */
    var searchJob: Job? = null
    var syncJob: Job? = null

    var allVod: List<VodStream> = emptyList()
    var allSeries: List<Series> = emptyList()

    /**
     * The lists on screen; filled from the disk cache here or by SearchResultsUpdater.
     */
    var vodResults: List<VodStream> = emptyList()
    var seriesResults: List<Series> = emptyList()
    /**
     * Blank means no active search; the delayed full-list push only happens while it stays blank.
     */
    var currentQuery: String = ""

    /**
     * First-page caps: with 50 series and 8 films, the first page holds 20 series and 8 films, and
     * all 58 follow after the delay.
     */
    val vodLimit = 20
    val seriesLimit = 20

    val brandAliases = listOf("Renrerio", "Globo Play")

    /**
     * Starts VodPlayerActivity with the stream's name, id and container extension as extras under
     * these string keys.
     */
    fun playVod(stream: VodStream) {
        val intent = Intent(requireContext(), VodPlayerActivity::class.java)
        intent.putExtra("extra_vod_name", stream.name)
        intent.putExtra("extra_vod_id", stream.streamId)
        intent.putExtra("extra_vod_ext", stream.containerExtension)
        startActivity(intent)
    }

    fun applyFilter() {
        // Without this, an older call's delayed push could overwrite the lists set below.
        searchJob?.cancel()

        // Show a limited first page, then the full lists shortly after.
        val seriesInitial = seriesResults.take(seriesLimit)
        val vodInitial = vodResults.take(vodLimit)
        mixedAdapter.setContent(seriesInitial, vodInitial)

        // Scrolls back to the top only when there is something to show.
        if (seriesInitial.isNotEmpty() || vodInitial.isNotEmpty()) {
            rvRenrerio.scrollToPosition(0)
        }

        loadingOverlay?.hide()

        val hasMoreSeries = seriesResults.size > seriesInitial.size
        val hasMoreVod = vodResults.size > vodInitial.size
        // Nothing was cut off by the caps, so no second push is scheduled.
        if (!hasMoreSeries && !hasMoreVod) return

        searchJob =
            lifecycleScope.launch {
                delay(70)
                // The fragment may be detached or its view gone by the time the delay ends.
                if (!isAdded || view == null) return@launch
                // If a search started during the delay, the unfiltered full lists must not replace
                // its results.
                if (currentQuery.isBlank()) {
                    mixedAdapter.setContent(seriesResults, vodResults)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: android.os.Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_all_channel_category, container, false)
        rvRenrerio = view.findViewById(R.id.list)

        // Wires the search box with its hint and callbacks to this fragment and the grid.
        CloseableUtils.setupSearch(view, rvRenrerio, "Buscar no Renrerio", RenrerioCallbacks(this, 0))
        loadingOverlay = ViewHelper.createStatusView(view, rvRenrerio)

        val vodAdapter = VodAdapter { applyFilter() }
        val seriesAdapter = SeriesEpisodeAdapter { applyFilter() }

        // Series clicks replace the browse container with a detail fragment on the back stack, so
        // Back returns to this grid; film clicks play directly.
        mixedAdapter =
            MediaListAdapter(
                { series: Series ->
                    val detail = SeriesDetailFragmentBuilder(series).build()
                    parentFragmentManager
                        .beginTransaction()
                        .replace(R.id.main_browse_fragment, detail)
                        .addToBackStack(null)
                        .commit()
                },
                { stream: VodStream -> playVod(stream) },
                1,
            )

        val glm =
            androidx.recyclerview.widget.GridLayoutManager(
                requireContext(),
                6,
                androidx.recyclerview.widget.GridLayoutManager.VERTICAL,
                false,
            )
        rvRenrerio.layoutManager = glm
        rvRenrerio.adapter = mixedAdapter
        // Tells RecyclerView that content changes never resize the list itself.
        rvRenrerio.setHasFixedSize(true)
        rvRenrerio.setItemViewCacheSize(8)
        (rvRenrerio.layoutManager as? GridLayoutManager)?.initialPrefetchItemCount = 4

        // A cache with both lists empty counts as a miss and falls through to the sync.
        val cached = StreamingProviderMiniDiskCache.load(requireContext(), "renrerio")
        if (cached != null && (cached.vod.isNotEmpty() || cached.series.isNotEmpty())) {
            vodResults = cached.vod
            seriesResults = cached.series
            Log.d("RenrerioFragment", "Mini-cache do provedor carregado -> filmes=${vodResults.size}, séries=${seriesResults.size}")
            applyFilter()
            return view
        }

        loadingOverlay?.showMessage("Sincronizando catálogo e capas…")

        // Runs in the fragment's lifecycleScope and is cancelled in onDestroyView.
        syncJob = lifecycleScope.launch { CacheEntryRestorer(this@RenrerioFragment, view) }

        return view
    }

    /**
     * Cancels both jobs before the view goes away so neither touches the adapter or overlay
     * afterwards.
     */
    override fun onDestroyView() {
        syncJob?.cancel()
        syncJob = null
        searchJob?.cancel()
        searchJob = null
        loadingOverlay = null
        super.onDestroyView()
    }
}
