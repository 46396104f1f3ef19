/*
 * After 70 ms, shows the fragment's full series and movie lists, but only if its view still exists
 * and the search query is blank.
 */
package app.renrerio

import kotlinx.coroutines.delay

internal class SearchDelayCoroutine(private val f: NetflixFragment) {
    suspend fun run() {
        delay(70)
        val queryIsBlank = f.searchQuery.isBlank()
        if (!f.isAdded || f.view == null) return
        if (queryIsBlank) {
            f.mixedAdapter.setContent(f.seriesItems, f.vodItems)
        }
    }
}
