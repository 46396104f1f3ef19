/*
 * Runs one search after an optional debounce and shows its results in SearchActivity, unless a
 * newer search has begun. Filtering runs on Dispatchers.Default, and the view updates after it
 * resume on the caller's dispatcher. Those updates apply only while the scope is active and the
 * activity alive.
 */
package app.tasks

import android.view.View
import com.example.unitv.activities.SearchActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class SearchDebounceTask(
    private val activity: SearchActivity,
    private val query: String,
    private val requestId: Int,
    private val immediate: Boolean
) {

    suspend fun run(coroutineScope: CoroutineScope) {
        if (!immediate) {
            delay(activity.debounceMs)
        }

        val result = withContext(Dispatchers.Default) {
            SearchFilterTask(activity, query).run()
        }

        // Results of a superseded search are discarded
        if (!coroutineScope.isActive || activity.isFinishing || activity.isDestroyed) return
        // Example: if request 3 is still filtering when searchSequence reaches 4, request 3 stops
        // here and its results never reach the adapter.
        if (requestId != activity.searchSequence.get()) return

        activity.searchAdapter.data = result.items
        activity.searchAdapter.refresh()

        activity.rvSearchResult.visibility =
            if (result.hasItems) View.VISIBLE else View.GONE

        activity.statusText.visibility =
            if (result.showEmpty) View.VISIBLE else View.GONE

        if (activity.searching && result.hasItems) {
            activity.rvSearchResult.post {
                activity.forceSelectFirst()
            }
        }

        activity.searching = false
    }
}
