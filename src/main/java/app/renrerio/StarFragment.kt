/*
 * Shows a grid of series and films from locally cached catalogue data, with a category list beside
 * it and a search box over it. On creation it either shows a provider mini-cache at once and lists
 * categories without opening one, or loads the session and disk caches on the IO dispatcher, then
 * lists categories and opens the first. Picking a category runs loadContent, which rebuilds
 * cachedSeries and cachedVod through buildSeriesList and buildVodList and then shows that
 * category's items. loadCategories must set vodCategories and seriesCategories before those
 * builders run, and streamJob holds one load at a time.
 */
package app.renrerio

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CloseableUtils
import app.tasks.MediaListAdapter
import app.ui.status.StatusView
import app.ui.adapters.CategoryItem
import app.ui.adapters.SeriesEpisodeAdapter
import app.ui.adapters.VodAdapter
import app.ui.categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.ContentFilters
import com.example.unitv.utils.SessionCaches
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import com.example.unitv.utils.ViewHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import java.util.Locale
import java.util.regex.Pattern

class StarFragment : Fragment() {

    private lateinit var rvCategorias: RecyclerView
    lateinit var rvStar: RecyclerView
    lateinit var mixedAdapter: MediaListAdapter

    var statusView: StatusView? = null
    /**
     * Holds the one content load in flight; each path that starts a load cancels this first, so an
     * older load does not replace a newer selection's content.
     */
    var streamJob: Job? = null
    var initJob: Job? = null

    /**
     * Set only when the mini-cache had content; it then makes onCreateView skip the IO cache load.
     */
    private var hasCache = false
    /**
     * Full safety-filtered catalogue filled by ensureContentLoaded; category clicks filter these
     * lists directly.
     */
    var vodStreams: List<VodStream> = emptyList()
    var seriesItems: List<Series> = emptyList()

    var searchQuery: String = ""
    var contentMode: ContentMode = ContentMode.VOD

    /**
     * The lists the search box filters: seeded from the mini-cache, then replaced by each
     * loadContent run with the output of buildVodList and buildSeriesList.
     */
    var cachedVod: List<VodStream> = emptyList()
    var cachedSeries: List<Series> = emptyList()
    /**
     * Caps the items shown when the search text normalises to empty and the first batch painted
     * from the mini-cache.
     */
    val vodLimit = 20
    val seriesLimit = 20

    /**
     * Set by loadCategories; buildVodList and buildSeriesList match items against these ids, so
     * before categories load they find nothing by category and fall back to name matching.
     */
    var vodCategories: List<VodCategory> = emptyList()
    var seriesCategories: List<SeriesCategory> = emptyList()

    /**
     * Despite the name, loadCategories keeps only categories for which matchesAliases returns true
     * against this list, and the build methods use it to pick items by name.
     */
    private val excludedNames = listOf("Star+", "Star Plus")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_star, container, false)

        rvCategorias = view.findViewById(R.id.categoryRecycler)
        rvStar = view.findViewById(R.id.starRecycler)

        CloseableUtils.setupSearch(view, rvStar, "Buscar na Star") { query: String ->
            searchQuery = query
            // Query and titles are compared only after the same normalisation, so case and the
            // stripped words do not affect matching.
            val target = normalizeTitle(query)
            if (target.isEmpty()) {
                // An empty normalised query restores the capped default view rather than showing
                // everything.
                mixedAdapter.setContent(cachedSeries.take(seriesLimit), cachedVod.take(vodLimit))
            } else {
                // Keeps every cached item within distance 1 of the query, with no cap;
                // titleDistance returns only 0, 1 or 999, so this means equal, contained, or
                // sharing a piece.
                mixedAdapter.setContent(
                    cachedSeries.filter { titleDistance(normalizeTitle(it.name ?: ""), target) <= 1 },
                    cachedVod.filter { titleDistance(normalizeTitle(it.name ?: ""), target) <= 1 }
                )
            }
        }

        statusView = ViewHelper.createStatusView(view, rvStar)

        // These adapters are built but never attached to a list
        VodAdapter { stream -> playVod(stream) }
        SeriesEpisodeAdapter { _ -> }

        mixedAdapter = MediaListAdapter(
            StarSelectionHandler(this, 3),
            StarSelectionHandler(this, 2),
            1
        )

        // Six columns; series and films share this one grid through mixedAdapter.
        rvStar.layoutManager = GridLayoutManager(requireContext(), 6)
        rvStar.adapter = mixedAdapter

        // Tells RecyclerView that content changes never alter the list's own size, so adapter
        // updates skip relaying out the parent.
        rvStar.setHasFixedSize(true)
        rvStar.setItemViewCacheSize(8)
        (rvStar.layoutManager as? GridLayoutManager)?.let {
            it.initialPrefetchItemCount = 4
        }

        // Loads the snapshot stored under "star"; a null or wholly empty snapshot leaves hasCache
        // false and falls through to the slower cache load below.
        val miniCache = StreamingProviderMiniDiskCache.load(requireContext(), "star")
        if (miniCache != null && (miniCache.vod.isNotEmpty() || miniCache.series.isNotEmpty())) {
            hasCache = true
            contentMode = ContentMode.MIXED

            // The snapshot is filtered with the same safety checks the full catalogue gets in
            // ensureContentLoaded.
            cachedVod = miniCache.vod.filter { ContentFilters.isVodSafe(it) }
            cachedSeries = miniCache.series.filter { ContentFilters.isSeriesSafe(it) }

            Log.d("StarFragment", "Mini-cache do provedor carregado -> filmes=${cachedVod.size}, séries=${cachedSeries.size}")

            // Cancels any earlier load so it cannot overwrite the snapshot shown next.
            streamJob?.cancel()

            // Shows at most 20 series and 20 films first so the first layout binds few rows.
            val initialSeries = cachedSeries.take(seriesLimit)
            val initialVod = cachedVod.take(vodLimit)

            mixedAdapter.setContent(initialSeries, initialVod)
            if (initialSeries.isNotEmpty() || initialVod.isNotEmpty()) {
                rvStar.scrollToPosition(0)
            }
            statusView?.hide()

            // Only when something was cut off does a second pass bind the full snapshot.
            if (cachedSeries.size > initialSeries.size || cachedVod.size > initialVod.size) {
                streamJob = lifecycleScope.launch {
                    // Suspends so other queued main-thread work can run before the full lists are
                    // bound.
                    yield()
                    mixedAdapter.setContent(cachedSeries, cachedVod)
                }
            }
        }

        // With the snapshot on screen, categories are listed without opening the first, so the
        // snapshot stays until the user picks one.
        if (hasCache) {
            loadCategories(usedFallback = true)
            return view
        }
        initJob?.cancel()
        statusView?.showMessage("Preparando o ambiente…")
        // Disk reads run on IO; hiding the status and listing categories then happen back on the
        // main thread, in that order.
        initJob = lifecycleScope.launch {
            withContext(Dispatchers.IO) { ensureContentLoaded() }
            statusView?.hide()
            loadCategories(usedFallback = false)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Disabling first means the re-dispatched press skips this callback and
                    // reaches the next handler; it stays disabled for the rest of this view's
                    // life.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        )
    }

    override fun onDestroyView() {
        // Cancelling both jobs stops their coroutines from touching views that are being torn
        // down.
        initJob?.cancel()
        initJob = null
        streamJob?.cancel()
        streamJob = null
        // Cleared so later safe calls on statusView do nothing instead of updating a dead view.
        statusView = null
        super.onDestroyView()
    }

    fun ensureContentLoaded() {
        // Work happens only if either list is still empty, so a full reload is skipped once both
        // are filled.
        if (vodStreams.isEmpty() || seriesItems.isEmpty()) {
            // Detached fragments have no context; the method then returns without loading.
            val context = context ?: return
            // Disk reads run only when the session copy is empty, so the first screen to load pays
            // the cost and later ones reuse SessionCaches.
            if (SessionCaches.vodStreams.isNullOrEmpty()) {
                CacheStore.loadVodStreams(context)?.let { SessionCaches.vodStreams = it }
            }
            if (SessionCaches.seriesList.isNullOrEmpty()) {
                CacheStore.loadSeries(context)?.let { SessionCaches.seriesList = it }
            }
            vodStreams = (SessionCaches.vodStreams.takeIf { it.isNotEmpty() } ?: emptyList())
                .filter { ContentFilters.isVodSafe(it) }
            seriesItems = (SessionCaches.seriesList.takeIf { it.isNotEmpty() } ?: emptyList())
                .filter { ContentFilters.isSeriesSafe(it) }
            Log.d("StarFragment", "Total de streams VOD carregados do cache: ${vodStreams.size}")
            Log.d("StarFragment", "Total de séries carregadas do cache: ${seriesItems.size}")
        }
    }

    fun loadCategories(usedFallback: Boolean) {
        // Prefers the session copy, then the disk copy, then an empty list; requireContext throws
        // if this runs while detached.
        val vodCats = (SessionCaches.vodCategories.takeIf { it.isNotEmpty() }
            ?: CacheStore.loadVodCategories(requireContext())
            ?: emptyList())
        Log.d("StarFragment", "Total de categorias VOD carregadas do cache: ${vodCats.size}")

        val seriesCats = (SessionCaches.seriesCategories.takeIf { it.isNotEmpty() }
            ?: CacheStore.loadSeriesCategories(requireContext())
            ?: emptyList())
        Log.d("StarFragment", "Total de categorias SERIES carregadas do cache: ${seriesCats.size}")

        // Adult categories are dropped in both lists before the name match is applied.
        val starVodCats = vodCats.filter { cat ->
            ContentFilters.isNotAdult(cat.categoryName) &&
                    ContentFilters.matchesAliases(cat.categoryName, excludedNames)
        }
        val starSeriesCats = seriesCats.filter { cat ->
            ContentFilters.isNotAdult(cat.categoryName) &&
                    ContentFilters.matchesAliases(cat.categoryName, excludedNames)
        }

        vodCategories = starVodCats
        seriesCategories = starSeriesCats

        // Series categories are added first, so whenever any exist the auto-opened first item is a
        // series category.
        val items = ArrayList<CategoryItem>()
        items.addAll(starSeriesCats.map { SeriesCat(it) })
        items.addAll(starVodCats.map { VodCat(it) })

        // A film category keeps films whose categoryId equals its own; a series category compares
        // ids with null read as empty, so a category with a null id matches series with null ids.
        val adapter = CategoryAdapter(items) { cat: CategoryItem ->
            when (cat) {
                is VodCat -> {
                    val category = cat.category
                    // The trailing lambda binds to the private overload, because its () -> Unit
                    // type is more specific than () -> Any?.
                    loadContent(category.categoryName ?: "") {
                        mixedAdapter.setContent(
                            emptyList(),
                            vodStreams.filter { it.categoryId == category.categoryId }
                        )
                    }
                }
                is SeriesCat -> {
                    val category = cat.category
                    val categoryId = category.categoryId ?: ""
                    loadContent(category.categoryName ?: "") {
                        mixedAdapter.setContent(
                            seriesItems.filter { (it.categoryId ?: "") == categoryId },
                            emptyList()
                        )
                    }
                }
                else -> {}
            }
        }

        rvCategorias.layoutManager = LinearLayoutManager(requireContext())
        rvCategorias.adapter = adapter

        // Opens the first category only on the slow path; with the mini-cache shown, usedFallback
        // is true and the snapshot is kept.
        if (!usedFallback && items.isNotEmpty()) {
            val first = items.first()
            when (first) {
                is VodCat -> {
                    val category = first.category
                    loadContent(category.categoryName ?: "") {
                        mixedAdapter.setContent(
                            emptyList(),
                            vodStreams.filter { it.categoryId == category.categoryId }
                        )
                    }
                }
                is SeriesCat -> {
                    val category = first.category
                    val categoryId = category.categoryId ?: ""
                    loadContent(category.categoryName ?: "") {
                        mixedAdapter.setContent(
                            seriesItems.filter { (it.categoryId ?: "") == categoryId },
                            emptyList()
                        )
                    }
                }
                else -> {}
            }
        }
    }

    // Categories picked through StarSelectionHandler: the source gives (films, series).
    @JvmName("loadContentFrom")
    fun loadContent(name: String, source: () -> Any?) {
        // Both overloads have the JVM signature (String, Function0), which is why this one carries
        // its own JvmName.
        streamJob?.cancel()
        statusView?.showMessage("Carregando os melhores conteúdos…")
        @Suppress("UNCHECKED_CAST")
        streamJob = lifecycleScope.launch { StarContentLoader(this@StarFragment, name, SystemClock.uptimeMillis(), source as () -> Pair<List<VodStream>, List<Series>>) }
    }

    private fun loadContent(query: String, onLoaded: () -> Unit) {
        streamJob?.cancel()
        statusView?.showMessage("Carregando os melhores conteúdos…")
        // Start time, used only to log how long the load took.
        val token = SystemClock.uptimeMillis()
        streamJob = lifecycleScope.launch {
            // Loading and both builds run off the main thread; series come first in the pair to
            // match the destructuring.
            val (series, vod) = withContext(Dispatchers.IO) {
                ensureContentLoaded()
                buildSeriesList() to buildVodList()
            }
            // Replacing these means a later search filters the full built lists, not only the
            // chosen category.
            cachedSeries = series
            cachedVod = vod
            Log.d("StarFragment", "Conteúdo de \"$query\" pronto em ${SystemClock.uptimeMillis() - token} ms")
            // Runs on the main thread once vodStreams and seriesItems are filled, so the
            // callback's filters see loaded data.
            onLoaded()
            statusView?.hide()
        }
    }

    fun playVod(stream: VodStream) {
        val intent = Intent(requireContext(), VodPlayerActivity::class.java)
        intent.putExtra("extra_vod_name", stream.name)
        intent.putExtra("extra_vod_id", stream.streamId)
        intent.putExtra("", stream.containerExtension)
        startActivity(intent)
    }

    /**
     * Collects films whose categoryId is in vodCategories; only when that finds none does it fall
     * back to films whose name matchesAliases the provider names.
     */
    fun buildVodList(): List<VodStream> {
        val byCategory = ArrayList<VodStream>()
        for (stream in vodStreams) {
            // With no categories loaded, every film is skipped here and the name fallback decides.
            if (vodCategories.isEmpty()) continue
            for (cat in vodCategories) {
                if (cat.categoryId == stream.categoryId) {
                    byCategory.add(stream)
                    break
                }
            }
        }
        val byName = if (byCategory.isEmpty()) {
            val filtered = ArrayList<VodStream>()
            for (st in vodStreams) {
                if (ContentFilters.matchesAliases(st.name, excludedNames)) {
                    filtered.add(st)
                }
            }
            filtered
        } else {
            emptyList()
        }

        // Keeps the first film for each streamId; for example two films with streamId 7 leave only
        // the first, and the safety filter then runs on the survivors.
        val combined = byCategory + byName
        val seen = HashSet<Any?>()
        var result = combined.filterTo(ArrayList()) { seen.add(it.streamId) }
            .filter { ContentFilters.isVodSafe(it) }

        // When neither stage yields a safe film, a broad name match over the whole catalogue is
        // used, itself stopping at 1000 results.
        if (result.isEmpty()) {
            val aliases = listOf("", "acao", "action", "aventura", "adventure", "ficcao", "", "drama", "suspense")
            result = vodStreams
                .asSequence()
                .filter { stream -> ContentFilters.matchesAliases(stream.name, aliases) }
                .filter { stream -> ContentFilters.isVodSafe(stream) }
                .distinctBy { stream -> stream.streamId }
                .take(1000)
                .toList()
        }

        // Both paths end capped at 1000 films.
        return result.take(1000)
    }

    /**
     * Same three stages as buildVodList, with two differences: ids compare with null read as
     * empty, and the name stage also checks each series' categoryName.
     */
    fun buildSeriesList(): List<Series> {
        val byCategory = ArrayList<Series>()
        for (series in seriesItems) {
            if (seriesCategories.isEmpty()) continue
            for (cat in seriesCategories) {
                // Null ids become empty strings, so a null-id category matches every series with a
                // null id.
                val catId = cat.categoryId ?: ""
                val seriesCatId = series.categoryId ?: ""
                if (catId == seriesCatId) {
                    byCategory.add(series)
                    break
                }
            }
        }

        val byName = if (byCategory.isEmpty()) {
            val filtered = ArrayList<Series>()
            for (series in seriesItems) {
                val name = series.categoryName
                if (ContentFilters.matchesAliases(name, excludedNames) ||
                    ContentFilters.matchesAliases(series.name, excludedNames)
                ) {
                    filtered.add(series)
                }
            }
            filtered
        } else {
            emptyList()
        }

        val combined = byCategory + byName
        val seen = HashSet<Any?>()
        // Deduplicates by seriesId, keeping the first occurrence, before the safety filter.
        var result = combined.filterTo(ArrayList()) { seen.add(it.seriesId) }
            .filter { ContentFilters.isSeriesSafe(it) }

        // Fallback also tries categoryName, so a series can match by its category's name even when
        // its own name does not.
        if (result.isEmpty()) {
            val aliases = listOf("", "acao", "action", "aventura", "adventure", "ficcao", "", "drama", "suspense")
            result = seriesItems
                .asSequence()
                .filter { s ->
                    ContentFilters.matchesAliases(s.name, aliases) ||
                            ContentFilters.matchesAliases(s.categoryName, aliases)
                }
                .filter { s -> ContentFilters.isSeriesSafe(s) }
                .distinctBy { s -> s.seriesId }
                .take(1000)
                .toList()
        }

        return result.take(1000)
    }

    companion object {
    /**
     * Lowercasing with Locale.ROOT keeps results the same whatever the device language.
     */
    fun normalizeTitle(raw: String): String {
        var title = raw.lowercase(Locale.ROOT)
        // Order matters: "star+" must go before "+" turns into a space, or it would survive as
        // "star", and "filmes" before "filme", or a stray "s" would remain.
        title = title.replace("star+", "").replace("star plus", "")
            .replace("filmes", "").replace("filme", "")
            .replace("séries", "").replace("series", "").replace("serie", "")
            .replace("", "")
            .replace("|", " ").replace("-", " ").replace("+", " ")
        val pattern = Pattern.compile("")
        title = pattern.matcher(title).replaceAll(" ")
        // Trims the spaces left where stripped words stood at either end.
        title = title.trim()
        val pattern2 = Pattern.compile("")
        title = pattern2.matcher(title).replaceAll(" ")
        return title
    }

    /**
     * Returns 0 for equal strings, 1 for a loose match, 999 otherwise; there is no graded distance
     * in between.
     */
    fun titleDistance(a: String, b: String): Int {
        if (a == b) return 0
        // Blank input never matches unless both strings are equal, which the line above already
        // caught.
        if (a.isBlank() || b.isBlank()) return 999
        // Containment either way counts as a match; for example "loki temporada" and "loki" give 1
        // without any splitting.
        if (a.contains(b) || b.contains(a)) return 1

        // Pieces shorter than three characters are dropped, so one- or two-letter pieces cannot
        // make two titles match.
        val aWords = a.split(*charArrayOf()).filter { it.length >= 3 }.toSet()
        val bWords = b.split(*charArrayOf()).filter { it.length >= 3 }.toSet()

        // A title with no piece of three or more characters cannot match by words.
        if (aWords.isEmpty() || bWords.isEmpty()) return 999

        val common = aWords.toMutableSet().apply { retainAll(bWords) }
        if (common.isEmpty()) return 999

        // Reached only when at least one piece is shared, so one shared piece is enough for a
        // match.
        return 1
    }
    }
}
