package app.tasks

import com.example.unitv.activities.SearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchLoadTask(
    private val activity: SearchActivity
) {

    suspend fun run() {
        val vodData = withContext(Dispatchers.IO) {
            SearchCacheLoader(activity).run()
        }

        val seriesData = withContext(Dispatchers.IO) {
            SearchFetchLoader(activity).run()
        }

        // The films become allStreams and the series become streams, which SearchFilterTask lists as
        // films and series.
        activity.allStreams = vodData
        activity.streams = seriesData

        activity.runSearch("", immediate = true)
    }
}
