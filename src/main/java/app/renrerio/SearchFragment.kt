/*
 * Runs a debounced text search over the session's movie and series catalogs and shows the hits in
 * a four-column grid. Catalogs come from SessionCaches when they are filled; otherwise
 * InitialDataLoader is launched on IO. Each performSearch call bumps requestCounter and cancels
 * searchJob, so only the latest request writes to the adapter. Filtering runs on
 * Dispatchers.Default, and the adapter and visibility updates run back on the lifecycle scope.
 */
package app.renrerio

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import app.common.BackPressCallback
import app.tasks.MediaListAdapter
import app.tasks.SearchEditorActionListener
import app.ui.adapters.HeaderItem
import listeners.SearchTextWatcher
import app.tasks.SearchResult
import com.example.unitv.R
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SearchMatcher
import com.example.unitv.utils.SessionCaches
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchFragment : Fragment() {

    lateinit var inputSearch: EditText
    lateinit var rvSearchResult: RecyclerView
    lateinit var tvEmpty: TextView
    lateinit var searchAdapter: MediaListAdapter

    /**
     * These are typed as Any so the adapter list can mix them with HeaderItem rows. They stay
     * empty until filled from SessionCaches or the loader.
     */
    var movies: List<Any> = emptyList()
    var series: List<Any> = emptyList()
    var searchJob: Job? = null
    /**
     * Incremented on every performSearch call. A finished search applies its result only if its
     * number still equals the current value.
     */
    val requestCounter = AtomicInteger(0)
    /**
     * Milliseconds to wait after typing before filtering; skipped when skipDelay is true.
     */
    val debounceDelay = 280L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View? {
        val view = inflater.inflate(R.layout.search_layout, container, false)

        inputSearch = view.findViewById(R.id.inputSearch)
        rvSearchResult = view.findViewById(R.id.rvSearchResult)
        tvEmpty = view.findViewById(R.id.tvEmpty)


        // The first callback opens the player only for VodStream items. The second passes the item
        // to InfoSeriesActivity as a Series extra.
        searchAdapter = MediaListAdapter(
            { item: Any? ->
                when (item) {
                    is VodStream -> openPlayer(item)
                }
            },
            { item: Any? -> startActivity(Intent(requireContext(), InfoSeriesActivity::class.java).putExtra("serie", item as Series)) },
            2
        )

        val layoutManager = GridLayoutManager(requireContext(), 4)

        // Cabeçalhos (tipo de view 0) ocupam a linha inteira
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Example: with four spans, each media item takes a quarter of a row, so results
                // show four per row under each heading.
                return if (searchAdapter.getItemViewType(position) == 0) 4 else 1
            }
        }
        layoutManager.initialPrefetchItemCount = 4

        rvSearchResult.layoutManager = layoutManager
        rvSearchResult.adapter = searchAdapter
        rvSearchResult.setHasFixedSize(true)
        rvSearchResult.setItemViewCacheSize(8)
        rvSearchResult.itemAnimator = null



        val filmes = SessionCaches.vodCatalog
        val seriados = SessionCaches.seriesCatalog


        // Both catalogs being empty means nothing is in the session yet, so loading is delegated
        // and no search runs here.
        if (filmes.isEmpty() && seriados.isEmpty()) {

            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                InitialDataLoader(this@SearchFragment)
            }
        } else {
            movies = filmes
            series = seriados
            Log.d("SearchFragment", "Dados em memória: filmes=${movies.size}, séries=${series.size}")
            // An empty query yields an empty result, so this clears the grid and hides both the
            // list and the empty message.
            performSearch("", skipDelay = true)
        }


        inputSearch.setOnEditorActionListener(SearchEditorActionListener(this,1))

        inputSearch.addTextChangedListener(SearchTextWatcher(this,3))

        inputSearch.requestFocus()
        return view
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Modo imersivo: esconde a barra de status e a de navegação
        @Suppress("DEPRECATION")
        activity?.window?.decorView?.systemUiVisibility =
            (android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    android.view.View.SYSTEM_UI_FLAG_FULLSCREEN or
                    android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        (activity as? AppCompatActivity)?.supportActionBar?.hide()

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback(this, 13))
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away, so a pending search cannot touch rvSearchResult
        // after it is destroyed.
        searchJob?.cancel()
        super.onDestroyView()
    }

    fun openPlayer(stream: VodStream) {
        val intent = Intent(requireContext(), VodPlayerActivity::class.java)
        intent.putExtra("extra_vod_name", stream.name)
        intent.putExtra("extra_vod_id", stream.streamId)
        intent.putExtra("extra_vod_ext", stream.containerExtension)
        startActivity(intent)
    }


    fun performSearch(query: String, skipDelay: Boolean) {
        // Taken before cancelling, so the counter check below rejects any older search that
        // outlives its cancellation.
        val currentRequest = requestCounter.incrementAndGet()
        searchJob?.cancel()
        searchJob = viewLifecycleOwner.lifecycleScope.launch {
            // Cancelling searchJob during this delay drops the request, so only the last keystroke
            // within 280 ms reaches filtering.
            if (!skipDelay) delay(debounceDelay)

            val result = withContext(Dispatchers.Default) {
                val queryLc = query.trim().lowercase(Locale.getDefault())

                if (queryLc.isEmpty()) {
                    return@withContext SearchResult(emptyList(), false, false)
                }


                val items = mutableListOf<Any>()

                // Keeps at most 100 matches per type; the sequence stops reading the catalog once
                // 100 items have passed the matcher.
                val filteredVod = movies.asSequence()
                    .filter(SearchMatcher(queryLc, 5))
                    .take(100)
                    .toList()

                val filteredSeries = series.asSequence()
                    .filter(SearchMatcher(queryLc, 6))
                    .take(100)
                    .toList()



                // Each group gets a header only when it has hits. For example, 3 movies and 0
                // series give four rows: Filmes plus the three movies.
                if (filteredVod.isNotEmpty()) {
                    items += HeaderItem("Filmes")
                    items.addAll(filteredVod)
                }

                if (filteredSeries.isNotEmpty()) {
                    items += HeaderItem("Séries")
                    items.addAll(filteredSeries)
                }



                // showEmpty is true only for a non-empty query with no hits; hasResults and
                // showEmpty are never both true.
                SearchResult(items, items.isNotEmpty(), items.isEmpty() && queryLc.isNotEmpty())

            }

            // The fragment may have been detached while filtering ran on the Default dispatcher.
            if (!isActive || !isAdded || view == null) return@launch

            // Ignora resultados de buscas que já foram substituídas
            if (currentRequest != requestCounter.get()) return@launch

            searchAdapter.data = result.items
            searchAdapter.refresh()

            rvSearchResult.visibility = if (result.hasResults) View.VISIBLE else View.GONE
            tvEmpty.visibility = if (result.showEmpty) View.VISIBLE else View.GONE
        }
    }
}
