/*
 * Shows a grid of VOD titles limited to kid-oriented categories. onCreateView loads the catalog
 * from the session cache, falling back to disk, and keeps only streams that pass isVodSafe. It
 * keeps categories with non-adult names that contain a keyword, then posts a selection of the
 * first one. selectCategory narrows the streams to that category plus keyword matches, capped at
 * 240, and reloadKidsContent applies the search query off the main thread. A result is published
 * only while it is still the newest request. Pressing back finishes the hosting activity.
 */
package app.renrerio

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.VodAdapter
import app.ui.categories.CategoryAdapter
import app.common.CloseableUtils
import app.ui.status.StatusView
import com.example.unitv.R
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.ContentFilters
import com.example.unitv.utils.SessionCaches
import com.example.unitv.utils.ViewHelper
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KidsFragment : Fragment() {

    private lateinit var rvKids: RecyclerView
    private lateinit var rvCategorias: RecyclerView
    private lateinit var kidsAdapter: VodAdapter
    /**
     * Built over rvKids in onCreateView and hidden after every successful render.
     */
    var statusHelper: StatusView? = null

    /**
     * The single render in flight: each reload cancels the previous one, and onDestroyView cancels
     * it too.
     */
    private var loadJob: Job? = null

    // ===============================
    //      LISTAS INTERNAS
    // ===============================
    private var allVodStreams: List<VodStream> = emptyList()

    /**
     * Read once at the start of reloadKidsContent, so a change made later applies only on the next
     * reload.
     */
    var searchQuery: String = ""
    /**
     * The category and keyword result from selectCategory; the search query is applied on top at
     * render time and never changes this list.
     */
    private var filteredStreams: List<VodStream> = emptyList()

    /**
     * Incremented on every reload; a finished job renders only if its token still equals the
     * counter, so an older result never replaces a newer one.
     */
    private val requestCounter = AtomicInteger(0)

    // Keywords clássicas de Kids
    private val kidsKeywords = listOf(
        "kids", "infantil", "infantis",
        "desenho", "desenhos",
        "cartoon", "cartoons",
        "animado", "animados",
        "animation", "animação", "animações",
        "child", "children",
        "baby", "bebê", "bebes",
        "crianca", "criancas", "criança", "crianças",
        "junior", "júnior",
        "teen", "nick", "nickelodeon",
        "disney", "pixar",
        "panda", "boomerang",
        "minnie", "mickey",
        "pocoyo",
        "inf", "toons", "toon",
        "kid", "kids tv", "kidz",
        "playkids", "nursery", "preschool",
        "lúdico", "ludico",
        "educativo", "educativos",
        "sesame", "patrulha canina", "paw patrol",
        "galinha pintadinha", "backyardigans",
        "peppa", "bob esponja", "spongebob",
        "aventura"
    )

    /**
     * Back is bound to the view lifecycle and closes the whole activity instead of popping this
     * fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            requireActivity().finish()
        }
    }

    // ===============================
    //      CORE: DP → UI
    // ===============================
    fun reloadKidsContent(reload: Boolean) {
        // The token is taken first so the later comparison identifies exactly this call.
        val token = requestCounter.incrementAndGet()

        // Snapshot seguro
        val streams = filteredStreams
        // Both values are copied into locals, so the background filter works on a fixed pair even
        // if the fields change mid-run.
        val query = searchQuery

        // Cancelling before launching means that after rapid calls only the last job is still
        // alive.
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {

            // Non-forced reloads wait 120 ms first; together with the cancel above, a burst of
            // calls ends in one filter pass.
            if (!reload) delay(120)

            // A blank query keeps every stream; otherwise names are matched as substrings,
            // ignoring case.
            val filtered = withContext(Dispatchers.Default) {
                streams.filter { stream ->
                    query.isBlank() ||
                            stream.name.contains(query, true)
                }
            }

            // Checagem de segurança após a suspensão.
            if (!isActive || !isAdded || view == null) return@launch

            // ✅ GUARDA FINAL: se algum reload mais novo já foi disparado, ignora este resultado
            if (token != requestCounter.get()) return@launch

            // The whole list is replaced, so the adapter is notified of a full data change.
            kidsAdapter.items = filtered
            kidsAdapter.notifyDataSetChanged()
            statusHelper?.hide()

            Log.d("KidsFragment", "Kids renderizado: ${filtered.size} itens")
        }
    }

    // ===============================
    // CATEGORIAS
    // ===============================
    fun selectCategory(category: VodCategory) {

        // A stream must belong to the category and contain a keyword in "name + category name", so
        // every stream in a category whose name holds a keyword passes. take(240) stops the lazy
        // sequence once 240 matches are found.
        filteredStreams = allVodStreams
            .asSequence()
            .filter { stream ->
                ContentFilters.isVodSafe(stream) &&
                        stream.categoryId == category.categoryId
            }
            .filter { stream ->
                val text = "${stream.name} ${category.categoryName}"
                // This is a case-insensitive substring test, so short entries such as "inf" match
                // any text containing those letters.
                kidsKeywords.any { kw ->
                    text.contains(kw, ignoreCase = true)
                }
            }
            .take(240)
            .toList()

        Log.d(
            "KidsFragment",
            "Conteúdo Kids encontrado para a categoria '${category.categoryName}': ${filteredStreams.size}"
        )

        // Passing true skips the 120 ms delay, so a category change renders right away.
        reloadKidsContent(true)
    }


    /**
     * The order matters here: the search and status views are set up first, then data loading,
     * then the adapter and grid, and finally the categories.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_kids, container, false)

        rvKids = view.findViewById(R.id.rvKids)
        rvCategorias = view.findViewById(R.id.rvKidsCategories)

        // BUSCA
        CloseableUtils.setupSearch(
            view,
            rvKids,
            "Buscar no Kids",
            KidsClickListener(this, 0)
        )

        // STATUS VIEW
        statusHelper = ViewHelper.createStatusView(view, rvKids)

        // ===============================
        //  1) CARREGAR STREAMS VOD
        // ===============================

        val allStreams = SessionCaches.vodCatalog.takeIf { it.isNotEmpty() }
            ?: CacheStore.loadVodStreams(requireContext())
            ?: emptyList()

        // The source is the session catalog if it is non-empty, else the disk cache, else empty;
        // unsafe streams are dropped once here.
        allVodStreams = allStreams.filter { ContentFilters.isVodSafe(it) }

        Log.d("KidsFragment", "Total de streams VOD carregados do cache: ${allVodStreams.size}")

        // ===============================
        //  2) ADAPTER + RECYCLER
        // ===============================
        kidsAdapter = VodAdapter(KidsClickListener(this, 2))

        // The grid has six columns; the item animator is disabled because every render replaces
        // the full list.
        rvKids.layoutManager = GridLayoutManager(requireContext(), 6)
        rvKids.adapter = kidsAdapter
        rvKids.itemAnimator = null
        rvKids.setHasFixedSize(true)
        rvKids.setItemViewCacheSize(8)

        (rvKids.layoutManager as GridLayoutManager).initialPrefetchItemCount = 4

        // ===============================
        //  3) CATEGORIAS
        // ===============================
        val allCategories = SessionCaches.vodCategories
            .takeIf { it.isNotEmpty() }
            ?: CacheStore.loadVodCategories(requireContext())
            ?: emptyList()

        Log.d("KidsFragment", "Total de categorias carregadas do cache: ${allCategories.size}")

        // No KidsFragment, filtrar categorias Kids por keywords
        val kidsCategories = allCategories
            .filter { ContentFilters.isNotAdult(it.categoryName) }
            .filter { cat ->
                kidsKeywords.any { kw ->
                    cat.categoryName.contains(kw, ignoreCase = true)
                }
            }

        // The categories are shown as a vertical list, and every click goes to the same listener
        // with id 1.
        rvCategorias.layoutManager = LinearLayoutManager(requireContext())
        rvCategorias.itemAnimator = null
        // The adapter gets its own mutable copy, so later changes inside the adapter do not touch
        // kidsCategories.
        rvCategorias.adapter = CategoryAdapter(kidsCategories.toMutableList(), KidsClickListener(this, 1))

        // Seleciona automaticamente a primeira categoria, se houver
        if (kidsCategories.isNotEmpty()) {
            // This is posted because selectCategory ends in reloadKidsContent, which needs
            // viewLifecycleOwner, and that throws while getView is still null inside onCreateView.
            view.post { selectCategory(kidsCategories.first()) }
        }

        return view
    }

    override fun onDestroyView() {
        // Cancelling the job and detaching the adapters stops late results and lets the
        // RecyclerViews release their adapters before the view goes away.
        loadJob?.cancel()
        rvKids.adapter = null
        rvCategorias.adapter = null

        super.onDestroyView()
    }
}
