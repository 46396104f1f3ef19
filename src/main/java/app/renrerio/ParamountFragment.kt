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
import app.tasks.MediaListAdapter
import app.ui.adapters.SeriesEpisodeAdapter
import app.ui.adapters.VodAdapter
import com.example.unitv.R
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import com.example.unitv.utils.ViewHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.common.CloseableUtils
import app.ui.status.StatusView

/**
 * Shows Paramount VOD and series in one grid. Content comes from the "paramount" mini-cache when
 * it has items; otherwise CacheRestorer runs.
 */
class ParamountFragment : Fragment() {

    // ===== Views principais =====
    lateinit var rvParamount: RecyclerView
    lateinit var mixedAdapter: MediaListAdapter
    var statusView: StatusView? = null

    // ===== Jobs (para não vazar coroutine e não mexer em view destruída) =====
    var loadJob: Job? = null
    var reloadJob: Job? = null

    // ===== Estado interno para catálogos “Paramount” =====
    var vodCatalog: List<VodStream> = emptyList()      // VODs do catálogo
    var seriesCatalog: List<Series> = emptyList()      // Séries do catálogo

    // ===== Itens do provedor (fatiados na exibição para ganhar velocidade) =====
    var vodItems: List<VodStream> = emptyList()        // VODs Paramount
    var seriesItems: List<Series> = emptyList()        // Séries Paramount

    // ===== Estado de pesquisa digitado pelo usuário na barra =====
    var searchQuery: String = ""                       // texto atual de busca

    // ===== Limites de paginação local =====
    val vodLimit = 20                                  // quantidade de filmes exibidos por página
    /**
     * For example, 45 series give a first page of 20, and the other 25 arrive in the delayed fill.
     */
    val seriesLimit = 20                               // quantidade de séries exibidas por página

    // ===== Palavras-chave usadas para reconhecer conteúdos Paramount (brand real) =====
    val brandNames = listOf("Paramount", "Paramount+")

    // Abre o player interno para filmes Paramount
    fun openVod(vod: VodStream) {
        // Only name, streamId and containerExtension go to the player; other VodStream fields are
        // not sent.
        val intent = Intent(requireContext(), VodPlayerActivity::class.java).apply {
            putExtra("extra_vod_name", vod.name)
            putExtra("extra_vod_id", vod.streamId)
            putExtra("extra_vod_ext", vod.containerExtension)
        }
        startActivity(intent)
    }

    // ===== Função central: refaz o adapter com base nas listas locais (mínimo visível e pesado) =====
    fun refreshAdapter() {

        // cancela qualquer job pesado em andamento
        loadJob?.cancel()

        // FIRST PAINT: listas enxutas pra não travar
        val seriesFirstPage = seriesItems.take(seriesLimit)
        val vodFirstPage = vodItems.take(vodLimit)

        // injeta a primeira página curta no adapter
        mixedAdapter.setContent(seriesFirstPage, vodFirstPage)

        // reseta scroll se tiver algo
        if (seriesFirstPage.isNotEmpty() || vodFirstPage.isNotEmpty()) {
            // Scroll is reset only when something is shown; an empty result keeps the position.
            rvParamount.scrollToPosition(0)
        }

        // remove overlay
        statusView?.hide()

        // decide se precisa “um pouco mais” sem travar
        val needMore = seriesItems.size > seriesFirstPage.size || vodItems.size > vodFirstPage.size
        // The delayed fill runs only when a page cut items off; with 20 VOD and 0 series it stops
        // here. loadJob was cancelled above, so only one fill runs at a time.
        if (!needMore) return

        // completa depois do primeiro paint
        loadJob = lifecycleScope.launch { DelayedAdapterRefresh() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // infla o layout da seção Paramount
        val view = inflater.inflate(R.layout.fragment_paramount, container, false)

        // pega o RecyclerView da tela
        rvParamount = view.findViewById(R.id.paramountRecycler)

        // ativa a barra de busca
        CloseableUtils.setupSearch(view, rvParamount, "Buscar no Paramount+", ParamountItemCallback(this, 0))

        // The status view must exist before refreshAdapter or the sync message use it;
        // onDestroyView sets it to null.
        statusView = ViewHelper.createStatusView(view, rvParamount)

        // cria adapters da biblioteca de VOD
        val vodAdapter = VodAdapter(ParamountItemCallback(this@ParamountFragment, 1))
        val seriesEpisodeAdapter = SeriesEpisodeAdapter(ParamountItemCallback(this@ParamountFragment, 2))

        // adapter misto que exibe séries/VOD juntos
        mixedAdapter = MediaListAdapter(
            ParamountItemCallback(this@ParamountFragment, 3),
            ParamountItemCallback(this@ParamountFragment, 4),
            1
        )

        // aplica layout em grade e modo otimizado pra scroll no controle
        rvParamount.layoutManager = GridLayoutManager(requireContext(), 6)
        // Six columns. setHasFixedSize assumes content changes never resize the RecyclerView
        // itself.
        rvParamount.adapter = mixedAdapter
        rvParamount.setHasFixedSize(true)
        rvParamount.setItemViewCacheSize(8)
        (rvParamount.layoutManager as? GridLayoutManager)?.initialPrefetchItemCount = 4

        // This disk read runs on the main thread while the view is being created.
        val entry = StreamingProviderMiniDiskCache.load(requireContext(), key = "paramount")

        // An entry with both lists empty counts as missing and leads to a sync.
        if (entry != null && (entry.vod.isNotEmpty() || entry.series.isNotEmpty())) {
            vodItems = entry.vod
            seriesItems = entry.series

            Log.d("ParamountFragment", "Mini-cache do provedor carregado -> filmes=${vodItems.size}, séries=${seriesItems.size}")
            refreshAdapter()
            // Returning here skips the sync, so a cached catalog is not refreshed on this path.
            return view
        }

        // Sem cache local: sincroniza o catálogo e as capas do provedor.
        statusView?.showMessage("Sincronizando catálogo e capas…")
        reloadJob = lifecycleScope.launch { CacheRestorer(view) }
        return view
    }

    override fun onDestroyView() {
        // Cancela os jobs ao destruir a view.
        reloadJob?.cancel()
        reloadJob = null

        loadJob?.cancel()
        loadJob = null

        // Zera a referência do StatusView.
        statusView = null

        super.onDestroyView()
    }
}
