/*
 * Shows one grid of Netflix series and movies, filled from the provider's mini disk cache when it
 * has content, or else from a catalog sync in the background. refreshGrid first puts at most 20 of
 * each list into the mixed adapter. When more remain, it launches SearchDelayCoroutine to show the
 * full lists. Search and click events reach the fragment through NetflixClickHandler instances
 * that differ by an integer kind. Both coroutine jobs sit in fields so onDestroyView can cancel
 * them.
 */
package app.renrerio

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CloseableUtils
import app.tasks.MediaListAdapter
import app.ui.adapters.SeriesEpisodeAdapter
import app.ui.adapters.VodAdapter
import app.ui.status.StatusView
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import com.example.unitv.utils.ViewHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NetflixFragment : Fragment() {

    lateinit var netflixRecycler: RecyclerView
    var progressController: StatusView? = null
    lateinit var mixedAdapter: MediaListAdapter
    /**
     * Job that swaps in the full lists; refreshGrid cancels it before starting another, so a stale
     * swap can't overwrite newer content.
     */
    var loadJob: kotlinx.coroutines.Job? = null

    var allVod: List<VodStream> = emptyList()
    var allSeries: List<Series> = emptyList()

    /**
     * Unfiltered lists behind the grid; the cache load and NetflixLoadCoroutine write them, and
     * refreshGrid and SearchDelayCoroutine read them.
     */
    var vodItems: List<VodStream> = emptyList()
    var seriesItems: List<Series> = emptyList()
    var secondaryJob: kotlinx.coroutines.Job? = null
    /**
     * SearchDelayCoroutine swaps in the full lists only while this is blank.
     */
    var searchQuery: String = ""

    /**
     * Caps for the first paint: with 35 series and 10 movies, the grid first gets 20 series and
     * all 10 movies, then all 35 series after the delay.
     */
    val vodLimit = 20
    val seriesLimit = 20
    val providerNames = listOf("Netflix")

    /**
     * Passes the stream's name, id and container extension as extras for VodPlayerActivity.
     */
    fun openVodPlayer(stream: VodStream) {
        val intent = Intent(requireContext(), VodPlayerActivity::class.java)
        intent.putExtra("extra_vod_name", stream.name)
        intent.putExtra("extra_vod_id", stream.streamId)
        intent.putExtra("extra_vod_ext", stream.containerExtension)
        startActivity(intent)
    }

    fun refreshGrid() {
        loadJob?.cancel()
        val seriesToShow = seriesItems.take(seriesLimit)
        val vodToShow = vodItems.take(vodLimit)
        mixedAdapter.setContent(seriesToShow, vodToShow)
        // Scrolls back to the top only when there is something to show.
        if (seriesToShow.isNotEmpty() || vodToShow.isNotEmpty()) {
            netflixRecycler.scrollToPosition(0)
        }
        progressController?.hide()
        // The full lists are shown after a short delay
        val hasMore = seriesItems.size > seriesToShow.size || vodItems.size > vodToShow.size
        // Example: 20 series kept out of 20 and 12 movies out of 12 means nothing is left, so no
        // delayed job starts.
        if (hasMore) {
            loadJob = lifecycleScope.launch { SearchDelayCoroutine(this@NetflixFragment).run() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(2131558493, container, false)
        netflixRecycler = root.findViewById(2131362480)

        // Each NetflixClickHandler gets its own kind: one is wired to search, two to the
        // standalone adapters, and two to the mixed adapter's series and movie clicks.
        CloseableUtils.setupSearch(root, netflixRecycler, "Buscar na Netflix", NetflixClickHandler(this, 0))
        progressController = ViewHelper.createProgress(root, netflixRecycler)

        val onVodClick = NetflixClickHandler(this, 1)
        VodAdapter(onVodClick)

        val onSeriesClick = NetflixClickHandler(this, 2)
        SeriesEpisodeAdapter(onSeriesClick)

        val mixedSeriesClick = NetflixClickHandler(this, 3)
        val mixedVodClick = NetflixClickHandler(this, 4)
        mixedAdapter = MediaListAdapter(mixedSeriesClick, mixedVodClick, 1)

        // Six columns, with fixed item sizes, eight cached views and four prefetched items, to
        // keep scrolling the cover grid light.
        netflixRecycler.layoutManager = GridLayoutManager(requireContext(), 6)
        netflixRecycler.adapter = mixedAdapter
        netflixRecycler.setHasFixedSize(true)
        netflixRecycler.setItemViewCacheSize(8)

        val lm = netflixRecycler.layoutManager
        if (lm is GridLayoutManager) lm.initialPrefetchItemCount = 4

        val cached = StreamingProviderMiniDiskCache.load(requireContext(), "netflix")
        // The cache counts only if at least one list has items; returning here skips the catalog
        // sync entirely.
        if (cached != null && (cached.vod.isNotEmpty() || cached.series.isNotEmpty())) {
            vodItems = cached.vod
            seriesItems = cached.series
            Log.d("NetflixFragment", "Mini-cache do provedor carregado -> filmes=${vodItems.size}, séries=${seriesItems.size}")
            refreshGrid()
            return root
        }

        progressController?.showMessage("Sincronizando catálogo e capas…")
        // Stored in secondaryJob, so onDestroyView cancels the sync.
        secondaryJob = lifecycleScope.launch {
            syncCatalog(this@NetflixFragment, root)
        }

        return root
    }

    override fun onDestroyView() {
        secondaryJob?.cancel()
        secondaryJob = null
        loadJob?.cancel()
        loadJob = null
        // Cleared so coroutine steps that finish after the view is gone skip their
        // progressController?.hide() calls.
        progressController = null
        super.onDestroyView()
    }
}
