/*
 * Prepares Star content on the default dispatcher, stores the full lists on the fragment in mixed
 * mode, and fills the adapter with a preview. With a query, all matches show at once. Without one,
 * a capped preview appears first and the full filtered lists follow after a short pause. The
 * status view is hidden no sooner than 200 ms after startedAt.
 */
package app.renrerio

import android.os.SystemClock
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun StarContentLoader(
    owner: StarFragment,
    categoryName: String,
    startedAt: Long,
    contentSource: () -> Pair<List<VodStream>, List<Series>>
) {
    val prepared = withContext(Dispatchers.Default) {
        ContentFilterTask(owner, contentSource)
    }

    val currentQuery = prepared.query
    val fullSeries = prepared.series
    val fullVod = prepared.vod
    val previewSeries = prepared.seriesFiltered
    val previewVod = prepared.vodFiltered

    owner.contentMode = ContentMode.MIXED
    owner.cachedVod = fullVod
    owner.cachedSeries = fullSeries

    android.util.Log.d(
        "StarFragment",
        "Conteúdo misto para '$categoryName': séries=${owner.cachedSeries.size}, filmes=${owner.cachedVod.size}"
    )

    if (!currentQuery.isBlank()) {
        // IMPORTANTE: recebe listas já preparadas
        owner.mixedAdapter.setContent(
            seriesList = previewSeries,
            vodList = previewVod
        )

        owner.rvStar.scrollToPosition(0)
    } else {
        // With 30 series and a seriesLimit of 20, the first 20 show now and all 30 show after the
        // pause.
        val previewSeriesLimited = previewSeries.take(owner.seriesLimit)
        val previewVodLimited = previewVod.take(owner.vodLimit)

        owner.mixedAdapter.setContent(
            seriesList = previewSeriesLimited,
            vodList = previewVodLimited
        )

        owner.rvStar.scrollToPosition(0)
        owner.statusView?.hide()

        val fullPreviewReady =
            previewSeries.size <= previewSeriesLimited.size &&
                previewVod.size <= previewVodLimited.size

        if (!fullPreviewReady) {
            delay(70)

            // Skip the second fill if the fragment detached or the query changed during the pause.
            if (!owner.isAdded ||
                owner.view == null ||
                owner.searchQuery != currentQuery
            ) {
                return
            }

            owner.mixedAdapter.setContent(
                seriesList = previewSeries,
                vodList = previewVod
            )
        }
    }

    // If startedAt was 50 ms ago, remaining is 150 ms and the code waits that long. Past 200 ms,
    // nothing waits.
    val remaining = 200L - (SystemClock.uptimeMillis() - startedAt)
    if (remaining > 0L) {
        delay(remaining)
    }

    owner.statusView?.hide()
}
