package app.renrerio

import android.content.Context
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches

/** Carrega as listas de VOD e séries priorizando o cache em memória e depois o disco. */
internal suspend fun DisneyFragment.CategoryLoader(context: Context): Pair<List<VodStream>, List<Series>> {
    // An empty in-memory list counts as absent, so the disk copy is tried.
    val memoryFavorites = SessionCaches.favorites.takeIf { it.isNotEmpty() }
    val favorites = memoryFavorites ?: CacheStore.loadFavorites(context) ?: emptyList()

    val memoryRecents = SessionCaches.recents.takeIf { it.isNotEmpty() }
    val recents = memoryRecents ?: CacheStore.loadRecents(context) ?: emptyList()

    // This only seeds an empty memory cache and never overwrites it. An empty disk result is not
    // stored.
    if (SessionCaches.favorites.isEmpty() && favorites.isNotEmpty()) {
        SessionCaches.favorites = favorites
    }
    if (SessionCaches.recents.isEmpty() && recents.isNotEmpty()) {
        SessionCaches.recents = recents
    }

    return favorites to recents
}
