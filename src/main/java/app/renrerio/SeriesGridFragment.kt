/*
 * onViewCreated starts CacheLoadCoroutine on IO, setupCategories fills the category column and
 * picks the first entry, and showSeries refreshes the grid. allSeries is the source that every
 * category filter and the favourites dialog read.
 */
package app.renrerio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.CategoryItem
import app.ui.adapters.SeriesEpisodeAdapter
import app.ui.categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Series screen: categories on the left, the series of the chosen one in a grid. */
class SeriesGridFragment : Fragment() {

    /**
     * setupCategories reads this at once for the first category, so if it is still empty at that
     * point the grid is empty.
     */
    var allSeries: List<Series> = emptyList()
    /**
     * Set to the first category by setupCategories; the favourites dialog clears it.
     */
    var selectedCategory: CategoryItem? = null

    private lateinit var rvCategorias: RecyclerView
    private lateinit var seriesAdapter: SeriesEpisodeAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_series, container, false)
        rvCategorias = view.findViewById(R.id.rv_series_categorias)
        val rvSeries = view.findViewById<RecyclerView>(R.id.rv_series_grid)
        // Series taps go to SeriesClickListener kind 0.
        seriesAdapter = SeriesEpisodeAdapter(SeriesClickListener(this, 0))
        rvSeries.layoutManager = GridLayoutManager(requireContext(), 5)
        rvSeries.adapter = seriesAdapter
        // 0 canais, 1 filmes, 2 séries, 3 busca, 4 menu lateral
        listOf(R.id.btn_nav_canais, R.id.btn_nav_filmes, R.id.btn_nav_series, R.id.btn_nav_busca, R.id.btn_nav_menu)
            .forEachIndexed { kind, id -> view.findViewById<View>(id).setOnClickListener(NavigationClickListener(this, kind)) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs on Dispatchers.IO in the view's scope, so it is cancelled together with the view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { CacheLoadCoroutine(this@SeriesGridFragment)() }
    }

    override fun onResume() {
        super.onResume()
        // Progress saved by the player shows on return.
        seriesAdapter.notifyDataSetChanged()
    }

    /**
     * An empty list leaves the selection and the grid as they were.
     */
    fun setupCategories(categories: List<SeriesCategory>) {
        rvCategorias.layoutManager = LinearLayoutManager(requireContext())
        // A new adapter is built on every call; category taps go to SeriesClickListener kind 1.
        rvCategorias.adapter = CategoryAdapter(categories, SeriesClickListener(this, 1))
        categories.firstOrNull()?.let {
            selectedCategory = it
            loadSeries(it)
        }
    }

    fun loadSeries(category: CategoryItem) {
        // The match on categoryId is exact: a series in category "12" appears only under the
        // category whose id is "12".
        showSeries(allSeries.filter { it.categoryId == category.categoryId })
    }

    fun showSeries(series: List<Series>) {
        // The whole grid is redrawn after the list is replaced.
        seriesAdapter.items = series
        seriesAdapter.notifyDataSetChanged()
    }
}
