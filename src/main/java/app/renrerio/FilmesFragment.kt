/*
 * Shows a movie catalogue as a vertical category list beside a five-column grid. On the first
 * onViewCreated it takes streams and categories from the session caches. When both caches are
 * empty, it reads the stored cache on an IO coroutine, fills the session caches, and continues on
 * the main thread. setupCategories puts four special categories ahead of the provider ones,
 * records the adult category ids and selects the first entry. showCategory then filters allStreams
 * for the chosen category and replaces the grid adapter's items.
 */
package app.renrerio

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.BackPressCallback
import app.ui.adapters.VodAdapter
import app.ui.categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.FavoritesManager
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class FilmesFragment : androidx.fragment.app.Fragment() {

    private lateinit var rvCategorias: RecyclerView
    private lateinit var rvFilmes: RecyclerView

    private var categoriesAdapter: CategoryAdapter? = null
    private lateinit var filmesAdapter: VodAdapter

    /**
     * The category last chosen in the list; onResume shows it again, so favourites and resume
     * progress edited elsewhere are read afresh.
     */
    var selectedCategory: VodCategory? = null
    /**
     * Set on the first onViewCreated so catalogue loading and category setup run once per fragment
     * instance, not on every view creation.
     */
    private var loaded = false

    /**
     * Full catalogue that every category view filters from; it stays empty until the cache or the
     * stored load has filled it.
     */
    private var allStreams: List<VodStream> = emptyList()

    /**
     * The category list in its current display order, special entries included; reorderCategories
     * replaces it with a reordered copy.
     */
    private var visibleCategories: ArrayList<VodCategory> = ArrayList()

    /**
     * Ids of provider categories whose names match a keyword; only the "all" view uses them to
     * drop streams.
     */
    private var adultCategoryIds: Set<String> = emptySet()
    /**
     * Matched as lowercase substrings anywhere in a name, so a short entry such as "sex" also
     * matches inside a longer word.
     */
    private val adultKeywords = listOf(
        "xxx", "adult", "18+", "+18", "porn", "porno", "sex", "erot", "erót", "hentai", "hardcore", "onlyfans", "xvideos", "xvideo"
    )

    override fun onResume() {
        super.onResume()
        // Re-running showCategory re-reads favourites and the "vod_resume" preferences, so those
        // views reflect changes made while the fragment was paused.
        selectedCategory?.let { showCategory(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_filmes, group, false)

        rvCategorias = view.findViewById(R.id.recyclerCategories)
        rvFilmes = view.findViewById(R.id.recyclerFilmes)

        filmesAdapter = VodAdapter(VodSelectionHandler(this, 0))
        rvFilmes.layoutManager = GridLayoutManager(requireContext(), 5)
        rvFilmes.adapter = filmesAdapter

        // These lookups allow a null result; when a button is absent from the layout, the safe
        // call skips attaching its listener.
        view.findViewById<View?>(R.id.btnTrySortAZ_vod)?.setOnClickListener(FilmesActionListener(this, 0))
        view.findViewById<View?>(R.id.btnTrySortZA_vod)?.setOnClickListener(FilmesActionListener(this, 1))
        view.findViewById<View?>(R.id.btnTryRestoreSort_vod)?.setOnClickListener(FilmesActionListener(this, 2))
        view.findViewById<View?>(2131362280)?.setOnClickListener(FilmesActionListener(this, 3))
        view.findViewById<View?>(2131362547)?.setOnClickListener(FilmesActionListener(this, 4))

        return view
    }

    // Timestamps given in seconds are converted to milliseconds.
    fun parseTimestamp(raw: String?): Long {
        val cleaned = raw?.trim()
        val num = cleaned?.toLongOrNull() ?: 0L
        // Only ten-digit values are taken as seconds: "1700000000" becomes 1700000000000,
        // "1700000000000" is returned as is, and null, blank or non-numeric text gives 0.
        return when {
            num in 1000000000..9999999999 -> num * 1000
            else -> num
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        if (!loaded) {
            loaded = true

            val cachedVod = SessionCaches.vodCatalog
            val cachedCategories = SessionCaches.vodCategories

            // Storage is read only when both caches are empty; if just one of them has data, the
            // cached values are used as they are.
            if (cachedVod.isEmpty() && cachedCategories.isEmpty()) {
                // Launched in the view lifecycle scope, so the load is cancelled if the view is
                // destroyed first.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    loadVodStreams(this@FilmesFragment)
                }
            } else {
                allStreams = cachedVod
                Log.d("FilmesFragment", "VOD vindo da memória: streams=${cachedVod.size} cats=${cachedCategories.size}")
                setupCategories(cachedCategories)
            }
        }

        // Tied to viewLifecycleOwner, so the callback is removed with the view and registered
        // again on the next onViewCreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback(this, 11))
    }

    fun setupCategories(categories: List<VodCategory>) {
        // These ids are the ones showCategory handles specially; any other id is matched against
        // the streams' categoryId.
        val specialCategories = ArrayList<VodCategory>().apply {
            add(VodCategory("all", "Todos os Filmes", -1))
            add(VodCategory("favorites", "Favoritos", -1))
            add(VodCategory("continue_watch", "Continuar Assistindo", -1))
            add(VodCategory("recent", "Recentes Lancados", -1))
        }

        // Adult categories stay in the list and can still be opened directly; their ids only
        // filter the combined "all" view.
        val adultCats = ArrayList(categories.filter { containsAdultKeyword(it.categoryName) })
        adultCategoryIds = adultCats.map { it.categoryId }.toSet()

        specialCategories.addAll(categories)

        // A separate copy from the list given to the adapter, so reordering builds from this one.
        visibleCategories = ArrayList(specialCategories)

        val selectCategory: (VodCategory) -> Unit = { category ->
            showCategory(category)
            selectedCategory = category
        }

        val adapter = CategoryAdapter(
            specialCategories,
            VodSelectionHandler(this, 1)
        )

        categoriesAdapter = adapter
        rvCategorias.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rvCategorias.adapter = adapter

        // With the four special entries always at the front, the first selection is "all", which
        // shows the whole filtered catalogue.
        if (specialCategories.isNotEmpty()) {
            val first = specialCategories.getOrNull(0)
            if (first != null) {
                selectCategory(first)
            } else {
                specialCategories.getOrNull(2)?.let { selectCategory(it) }
            }
        }
    }

    fun showCategory(category: VodCategory) {
        // Returns without change if the grid has no VodAdapter, for example before onCreateView
        // has set one.
        val adapter = rvFilmes.adapter as? VodAdapter ?: return

        var filtered: List<VodStream> = when (category.categoryId) {
            "favorites" -> {
                val ctx = requireContext()
                val set = FavoritesManager.getFavoriteMovieIds(ctx)
                // Favourite ids are stored as strings, so each numeric streamId is converted
                // before the lookup.
                allStreams.filter { set.contains(it.streamId.toString()) }
            }
            "recent" -> {
                // The 30L keeps the product in Long: 30 days is 2,592,000,000 ms, which exceeds
                // Int's maximum of 2,147,483,647.
                val cutoff = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000
                // Sorted newest first before filtering, so take(120) keeps the latest entries;
                // streams whose createdAt parses to 0 fall below the cutoff and drop out.
                val sorted = allStreams.asSequence().sortedWith(compareByDescending { s: VodStream -> parseTimestamp(s.createdAt) })
                val cutoffFiltered = sorted.filter { s -> parseTimestamp(s.createdAt) > cutoff }
                val maxRecents = 120
                cutoffFiltered.take(maxRecents).toList()
            }
            "continue_watch" -> {
                val prefs = requireContext().getSharedPreferences("vod_resume", android.content.Context.MODE_PRIVATE)
                val maxCont = 200
                // A stream counts as started when "vod_resume" holds a positive value under its
                // id; the first 200 are taken in catalogue order, not by progress.
                allStreams.asSequence().filter { s -> prefs.getInt(s.streamId.toString(), 0) > 0 }.take(maxCont).toList()
            }
            "all" -> allStreams
            else -> allStreams.filter { it.categoryId == category.categoryId }
        }

        // Only the "all" view hides adult content, either by category id or by a keyword in the
        // stream name; favourites, recent and continue views are not filtered this way.
        if (category.categoryId == "all") {
            filtered = filtered.filterNot { s ->
                val byId = adultCategoryIds.contains(s.categoryId)
                val byTitle = containsAdultKeyword(s.name)
                byId || byTitle
            }
        }

        Log.d("FilmesFragment", "Filmes encontrados para a categoria '${category.categoryName}': ${filtered.size}")
        adapter.items = filtered
        // The whole list is replaced, so a full refresh is needed rather than item-level
        // notifications.
        adapter.notifyDataSetChanged()
    }

    // Stored catalogue, when the session caches are still empty.
    private suspend fun loadVodStreams(fragment: FilmesFragment) {
        val ctx = fragment.requireContext()
        val streams = CacheStore.loadVodStreams(ctx).orEmpty()
        val categories = CacheStore.loadVodCategories(ctx).orEmpty()
        SessionCaches.vodCatalog = streams
        SessionCaches.vodCategories = categories
        withContext(Dispatchers.Main) {
            fragment.allStreams = streams
            fragment.setupCategories(categories)
        }
    }

    private fun containsAdultKeyword(name: String?): Boolean {
        // Null becomes an empty string and is lowercased with the default locale; for example
        // "Hentai Classics" becomes "hentai classics", matches "hentai" and gives true.
        val n = (name ?: "").lowercase(Locale.getDefault()).trim()
        if (n.isEmpty()) return false
        return adultKeywords.any { kw -> n.contains(kw) }
    }

    fun openVodDetails(vod: VodStream) {
        // The detail screen receives name, stream id and container extension under these extra
        // keys.
        val i = Intent(requireContext(), FilmeDetalhesActivity::class.java)
        i.putExtra("extra_vod_name", vod.name)
        i.putExtra("extra_vod_id", vod.streamId)
        i.putExtra("extra_vod_ext", vod.containerExtension)
        startActivity(i)
    }

    fun reorderCategories(ascendingOrder: Boolean) {
        if (visibleCategories.isEmpty()) return
        // The first three entries stay pinned, normally "all", "favorites" and "continue_watch";
        // "recent" is the fourth entry and is sorted by name with the provider categories.
        val pinCount = if (visibleCategories.size >= 3) 3 else visibleCategories.size
        val pinned = visibleCategories.take(pinCount)
        val rest = visibleCategories.drop(pinCount)
        val restSorted = if (ascendingOrder) {
            // Plain String comparison is case-sensitive, so an uppercase initial sorts before a
            // lowercase one.
            rest.sortedBy { it.categoryName }
        } else {
            rest.sortedByDescending { it.categoryName }
        }
        // Re-add pinned at the front
        val merged = ArrayList<VodCategory>(pinned + restSorted)
        visibleCategories = merged
        categoriesAdapter?.setCategories(visibleCategories)
        selectedCategory?.let { sc ->
            val pos = visibleCategories.indexOfFirst { it.categoryId == sc.categoryId }
            // Posted so the scroll runs after the adapter has applied the new order; if the
            // selected id is no longer present, no scroll happens.
            if (pos >= 0) rvCategorias.post { rvCategorias.scrollToPosition(pos) }
        }
    }
}
