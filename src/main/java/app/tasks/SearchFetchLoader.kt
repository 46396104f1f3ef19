/*
 * Gives search the series catalog: the SessionCaches list when it is non-empty, otherwise
 * CacheStore's stored list, or an empty list when that is null.
 */
package app.tasks

import com.example.unitv.activities.SearchActivity
import com.example.unitv.models.Series
import com.example.unitv.utils.SessionCaches

class SearchFetchLoader(
    private val activity: SearchActivity
) {

    suspend fun run(): List<Series> {
        if (SessionCaches.seriesCatalog.isNotEmpty()) {
            return SessionCaches.seriesCatalog
        }

        return com.example.unitv.utils.CacheStore.loadSeries(activity).orEmpty()
    }
}
