package app.renrerio

import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.launch

/**
 * One callback type for every PrimeVideoFragment event. kind picks how p1 is cast: 0 search text,
 * 1 VodStream, 2 and 3 Series, any other value VodStream.
 */
class PrimeVideoCallback(
    // guardo a fragment (this de PrimeVideoFragment) pra chamar openVod / set query etc
    private val f: PrimeVideoFragment,
    private val kind: Int
) : Function1<Any?, Unit> {

    /**
     * A p1 of the wrong type for the kind throws ClassCastException; nothing is checked before the
     * cast.
     */
    override fun invoke(p1: Any?) {
        when (kind) {

            // ===== SEARCH BAR: parâmetro é String (query digitada pelo usuário) =====
            0 -> {
                // recebe a String digitada
                val q = p1 as String

                // guarda estado de pesquisa dentro da fragment
                f.currentQuery = q

                // cancela qualquer job de carga anterior (VOD/séries)
                f.loadJob?.cancel()

                // mostra status "Aplicando filtro..." enquanto refiltra a lista local
                f.statusView?.showMessage("Aplicando filtro de busca…")

                // captura os caches atuais da fragment (evita referenciar diretamente dentro da coroutine)
                val baseSearchQuery = f.currentQuery
                // These lists are read when the query arrives, so a later change to the fragment's
                // lists does not affect this filter run.
                val baseSeries = f.seriesResults
                val baseVod = f.vodResults

                // dispara corrotina no escopo do ciclo de vida da fragment
                f.loadJob = f.lifecycleScope.launch {

                    // rebuild do adapter com base nos caches locais + filtro aplicado na string
                    CatalogLoadTask(
                        baseSearchQuery,
                        f,
                        baseSeries,
                        baseVod
                    ).run()
                }
            }

            // ===== CLIQUE EM CONTEÚDO ESPECÍFICO (VOD / filme) =====
            1 -> {
                // parâmetro é um VodStream concreto
                val vod = p1 as VodStream

                // loga pra debug
                Log.d("PrimeVideoFragment", "Clique no conteúdo Prime Video (VOD): ${vod.name}")

                // abre o player da fragment
                f.openVod(vod)
            }

            // ===== CLIQUE EM CARD DE SÉRIE (versão 1) =====
            2 -> {
                // parâmetro é uma Series concreta
                val s = p1 as Series

                // loga pra debug
                Log.d("PrimeVideoFragment", "Clique na série Prime Video: ${s.name}")

                // monta intent pra abrir tela de info/detalhes da série
                val i = Intent(f.requireContext(), InfoSeriesActivity::class.java)
                // Series travels as an Intent extra, so it must stay Parcelable or Serializable
                // for this call to compile.
                i.putExtra("serie", s)   // manda o objeto Series
                f.startActivity(i)       // navega
            }

            // ===== CLIQUE EM CARD DE SÉRIE (versão 2) =====
            3 -> {
                // Same handling as kind 2.
                val s = p1 as Series
                Log.d("PrimeVideoFragment", "Clique na série Prime Video: ${s.name}")
                val i = Intent(f.requireContext(), InfoSeriesActivity::class.java)
                i.putExtra("serie", s)
                f.startActivity(i)
            }

            // ===== CLIQUE EM VOD (demais kinds) =====
            else -> {
                // Every kind other than 0 to 3, including 4, is treated as a VOD click.
                val vod = p1 as VodStream
                Log.d("PrimeVideoFragment", "Clique no conteúdo Prime Video (VOD): ${vod.name}")
                f.openVod(vod)
            }
        }
    }
}
