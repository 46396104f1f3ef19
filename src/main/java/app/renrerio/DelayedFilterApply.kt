/*
 * After a 70 ms pause, shows the owner's full series and VOD lists again, but only while its view
 * exists and the query is blank.
 */
package app.renrerio

class DelayedFilterApply(private val owner: PrimeVideoFragment) {
    suspend fun run() {
        kotlinx.coroutines.delay(70)
        if (!owner.isAdded || owner.view == null) return
        if (!owner.currentQuery.isBlank()) return
        owner.mixedAdapter.setContent(owner.seriesResults, owner.vodResults)
    }
}
