/*
 * Gives search the film catalog: the SessionCaches list when it is non-empty, otherwise
 * CacheStore's stored list, or an empty list when that is null.
 */
package app.tasks

import com.example.unitv.activities.SearchActivity
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionCaches

class SearchCacheLoader(
    private val activity: SearchActivity
) {

    suspend fun run(): List<VodStream> {
        if (SessionCaches.vodCatalog.isNotEmpty()) {
            return SessionCaches.vodCatalog
        }

        return com.example.unitv.utils.CacheStore.loadVodStreams(activity).orEmpty()
    }
}
