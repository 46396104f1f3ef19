package app.tasks

import com.example.unitv.activities.SearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchLoadTask(
    private val activity: SearchActivity
) {

    suspend fun run() {
        val favoritesData = withContext(Dispatchers.IO) {
            SearchCacheLoader(activity).run()
        }

        val recentsData = withContext(Dispatchers.IO) {
            SearchFetchLoader(activity).run()
        }

        // Favorites become allStreams and recents become streams, which SearchFilterTask lists as
        // films and series.
        activity.allStreams = favoritesData
        activity.streams = recentsData

        activity.runSearch("", immediate = true)
    }
}
