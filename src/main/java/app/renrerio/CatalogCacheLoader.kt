/*
 * Runs the same session-then-storage lookup as CachedListsLoader, wrapped in a class bound to a
 * Context; InitialDataLoader calls run() on behalf of SearchFragment.
 */
package app.renrerio

import android.content.Context
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches

class CatalogCacheLoader(private val context : Context) {
    /**
     * Both lists come back typed as List<Any>, so callers get no element type from here.
     */
    suspend fun run(): Pair<List<Any>, List<Any>>{
        // Carrega filmes e séries: primeiro da sessão, depois do armazenamento.
        val vod = SessionCaches.vodCatalog.takeIf { it.isNotEmpty() } ?: CacheStore.loadVodStreams(context).orEmpty()
        val series = SessionCaches.seriesCatalog.takeIf { it.isNotEmpty() } ?: CacheStore.loadSeries(context).orEmpty()

        // Stored lists are copied into the session only when it has none, so later runs skip
        // storage.
        if (SessionCaches.vodCatalog.isNullOrEmpty() && vod.isNotEmpty()) SessionCaches.vodCatalog = vod
        if (SessionCaches.seriesCatalog.isNullOrEmpty() && series.isNotEmpty()) SessionCaches.seriesCatalog = series

        // Films first, series second.
        return Pair(vod, series)
    }
}
