package app.renrerio

import android.content.Context
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches

class CategoryCacheLoader2(private val context : Context) {
    suspend fun run(): Pair<List<Any>, List<Any>>{
        // Carrega favoritos e recentes: primeiro da sessão, depois do armazenamento.
        val favs = SessionCaches.favorites.takeIf { it.isNotEmpty() } ?: CacheStore.loadFavorites(context).orEmpty()
        val recs = SessionCaches.recents.takeIf { it.isNotEmpty() } ?: CacheStore.loadRecents(context).orEmpty()

        // Stored lists are copied into the session only when it has none, so later runs skip
        // storage.
        if (SessionCaches.favorites.isNullOrEmpty() && favs.isNotEmpty()) SessionCaches.favorites = favs
        if (SessionCaches.recents.isNullOrEmpty() && recs.isNotEmpty()) SessionCaches.recents = recs

        return Pair(favs, recs)
    }
}
