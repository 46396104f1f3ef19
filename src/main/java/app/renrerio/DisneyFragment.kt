/*
 * Shows a Disney catalog of series and movies together in a six-column grid driven by one
 * MediaListAdapter. onCreateView builds the list, search and status view. If the provider
 * mini-cache has content, it becomes the filtered lists and is rendered through refreshAdapter;
 * otherwise loading is shown and DisneyCacheLoad runs in syncJob. refreshAdapter shows the first
 * 20 of each list at once and the full lists 70 ms later in loadJob. onDestroyView cancels both
 * jobs, so no delayed work outlives the view.
 */
package app.renrerio

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CloseableUtils
import app.tasks.MediaListAdapter
import app.ui.status.StatusView
import app.ui.adapters.SeriesEpisodeAdapter
import app.ui.adapters.VodAdapter
import com.example.unitv.R
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import com.example.unitv.utils.ViewHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DisneyFragment : Fragment() {

    // UI
    lateinit var rvDisney: RecyclerView
    /**
     * Assigned in onCreateView before the first refreshAdapter call; touching it earlier throws
     * because it is lateinit.
     */
    lateinit var mixedAdapter: MediaListAdapter
    var statusView: StatusView? = null

    // Coroutines
    var loadJob: Job? = null
    var syncJob: Job? = null

    // Catálogo
    var allVod: List<VodStream> = emptyList()
    var allSeries: List<Series> = emptyList()
    var filteredMovies: List<VodStream> = emptyList()
    var filteredSeries: List<Series> = emptyList()
    var query: String = ""

    // Paginação simples
    private val movieLimit = 20
    private val seriesLimit = 20
    /**
     * Read-only access to the private page limits, both 20.
     */
    val seriesPageSize get() = seriesLimit
    val vodPageSize get() = movieLimit

    // Palavras-chave deste provedor
    val providerKeywords = listOf("Disney", "Disney+")

    // ----------------------------------------------------------------------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Voltar: tratado enquanto a view deste fragment existir
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                // The callback is registered with viewLifecycleOwner, so it is removed when the
                // view is destroyed and back presses then fall through to other handlers.
                override fun handleOnBackPressed() {
                    parentFragmentManager.popBackStack()
                }
            })
    }

    private fun openSeries(serie: Series) {
        val intent = Intent(requireContext(), SeriesDetalheActivity::class.java).apply {
            putExtra("extra_series_id", serie.seriesId)
            putExtra("extra_series_name", serie.name)
        }
        startActivity(intent)
    }

    fun openPlayer(stream: VodStream) {
        val intent = Intent(requireContext(), VodPlayerActivity::class.java).apply {
            putExtra("extra_vod_name", stream.name)
            putExtra("extra_vod_id", stream.streamId)
            putExtra("extra_vod_ext", stream.containerExtension)
        }
        startActivity(intent)
    }

    /**
     * Renders from filteredSeries and filteredMovies, so callers must set those lists before
     * calling.
     */
    fun refreshAdapter() {
        // Cancels any pending full-list render so an older delayed job cannot overwrite the
        // content set here.
        loadJob?.cancel()

        val firstSeries = filteredSeries.take(seriesLimit)
        val firstMovies = filteredMovies.take(movieLimit)
        mixedAdapter.setContent(firstSeries, firstMovies)

        if (firstSeries.isNotEmpty() || firstMovies.isNotEmpty()) {
            // Scrolls back to the top only when something was rendered.
            rvDisney.scrollToPosition(0)
        }
        statusView?.hide()

        // Stops when both lists fit in the first page; e.g. 15 series and 30 movies continue,
        // because 20 of 30 movies were shown.
        if (filteredSeries.size <= firstSeries.size && filteredMovies.size <= firstMovies.size) return

        // Restante da lista entra após um breve atraso
        loadJob = lifecycleScope.launch {
            delay(70)
            // Skips the full render if the view is gone or a non-blank query is active by the time
            // the delay ends.
            if (!isAdded || view == null || query.isNotBlank()) return@launch
            mixedAdapter.setContent(filteredSeries, filteredMovies)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_disney, container, false)
        rvDisney = view.findViewById(R.id.rv_disney)

        // Pesquisa
        CloseableUtils.setupSearch(view, rvDisney, "Buscar na Disney", DisneyClickHandler(this, 0))
        statusView = ViewHelper.attachStatusView(view, rvDisney)

        // Adapters individuais (criados, mas não anexados à lista)
        val vodAdapter = VodAdapter { stream: VodStream -> openPlayer(stream) }
        val seriesAdapter = SeriesEpisodeAdapter { serie: Series -> openSeries(serie) }

        // Adapter misto
        val onVod    = { obj: Any -> openPlayer(obj as VodStream) }
        val onSeries = { obj: Any -> openSeries(obj as Series) }

        mixedAdapter = MediaListAdapter(onSeries, onVod, 1)

        // Grid de 6 colunas
        rvDisney.layoutManager = GridLayoutManager(requireContext(), 6)
        rvDisney.adapter = mixedAdapter
        rvDisney.setHasFixedSize(true)
        rvDisney.setItemViewCacheSize(8)

        // Pré-carrega itens extras
        (rvDisney.layoutManager as? GridLayoutManager)?.apply {
            initialPrefetchItemCount = 4
        }

        // Verifica mini-cache do provedor
        val mini = StreamingProviderMiniDiskCache.load(requireContext(), "disney")
        // A null cache, or one with both lists empty, falls through to the background sync below.
        if (mini != null && (mini.vod.isNotEmpty() || mini.series.isNotEmpty())) {
            filteredMovies = mini.vod
            filteredSeries = mini.series
            Log.d("DisneyFragment", "Mini-cache do provedor carregado -> filmes=${filteredMovies.size}, séries=${filteredSeries.size}")
            refreshAdapter()
            // Returning here means no sync job is launched and no loading indicator is shown for
            // this view.
            return view
        }

        statusView?.showLoading("Sincronizando catálogo e capas…")
        // Sincroniza o catálogo em segundo plano
        syncJob = lifecycleScope.launch {
            DisneyCacheLoad(view)
        }

        return view
    }

    override fun onDestroyView() {
        // Jobs are nulled after cancelling so a later cancel does not target a finished job;
        // clearing statusView makes the ?. calls elsewhere no-ops.
        syncJob?.cancel()
        syncJob = null
        loadJob?.cancel()
        loadJob = null
        statusView = null
        super.onDestroyView()
    }
}
