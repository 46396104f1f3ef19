/*
 * Checks SearchFragment end to end. A stub server backs MainActivity's catalogue load, the series
 * home button yields the intent that builds SeriesActivity, and that activity's search button
 * attaches the fragment. The test types queries into inputSearch and reads the adapter's data,
 * which holds header items followed by films or series. It also checks the empty state and clicks
 * result rows to see which activity starts. The server is stopped in finally, so a failing
 * assertion still frees the port.
 */
package app.renrerio

import android.os.Looper
import android.view.View
import app.ui.adapters.HeaderItem
import com.example.unitv.R
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionCaches
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** "Buscar" on the series screen opens SearchFragment over the catalogue MainActivity loaded. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    /**
     * Each round sleeps 20 ms of real time for background work, then runs the main-looper tasks
     * due within the next 50 ms of looper time, so delayed posts run as well as ready ones. After
     * 20 seconds it returns, and the following assertion decides.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun seriesSearchFindsAFilmShowsEmptyAndPlaysIt() {
        val server = StubServer.start(0, File("stubs/server/data"))
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("UnitVPrefs", 0).edit()
                .putString("baseUrl", "http://127.0.0.1:${server.address.port}")
                .putString("username", "teste").putString("password", "senha123").commit()
            // All three session caches are emptied, so the catalogue comes from this server and a
            // non-empty liveStreams marks a fresh load.
            SessionCaches.apply { vodCatalog = emptyList(); seriesCatalog = emptyList(); liveStreams = emptyList() }
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitFor { SessionCaches.liveStreams.isNotEmpty() }
            main.findViewById<View>(R.id.btn_home_series).performClick()
            // Robolectric does not launch started activities, so SeriesActivity is built from the
            // intent that the home button recorded.
            val series = Robolectric.buildActivity(SeriesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            series.findViewById<View>(R.id.btn_nav_busca).performClick()
            series.supportFragmentManager.executePendingTransactions()
            val f = series.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().firstOrNull()
                ?: error("Buscar não abriu o SearchFragment")
            // A lambda, so each call sees the adapter's current list after an asynchronous search
            // has replaced it.
            val data = { f.searchAdapter.data as List<*> }

            f.inputSearch.setText("tropa")
            waitFor { data().isNotEmpty() }
            // Films are mapped to their streamIds and other rows are kept as they are, so the
            // first two rows compare as the header "Filmes" followed by 1002.
            assertEquals(listOf(HeaderItem("Filmes"), 1002), data().take(2).map { (it as? VodStream)?.streamId ?: it })

            f.inputSearch.setText("nada disso")
            // A query with no match shows tvEmpty and hides the result list.
            waitFor { f.tvEmpty.visibility == View.VISIBLE }
            assertEquals(View.GONE, f.rvSearchResult.visibility)

            f.inputSearch.setText("tropa")
            waitFor { data().isNotEmpty() }
            val rv = f.rvSearchResult
            // An exact 1600 px measure and layout make the RecyclerView bind rows; without a
            // layout pass the view holder lookup returns null. Position 1 is the first result
            // after the header.
            val spec = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY)
            rv.measure(spec, spec)
            rv.layout(0, 0, 1600, 1600)
            rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val play = shadowOf(series).nextStartedActivity
            assertEquals(VodPlayerActivity::class.java.name, play.component!!.className)
            assertEquals(1002, play.getIntExtra("extra_vod_id", 0))

            // A series result opens its info screen.
            f.inputSearch.setText("lok")
            // Waiting on the series header as the first row tells the new results apart from the
            // earlier film results.
            waitFor { data().firstOrNull() == HeaderItem("Séries") }
            rv.measure(spec, spec)
            rv.layout(0, 0, 1600, 1600)
            rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val info = shadowOf(series).nextStartedActivity
            assertEquals(InfoSeriesActivity::class.java.name, info.component!!.className)
            assertEquals(302, (info.getSerializableExtra("serie") as Series).seriesId)

            // A film and a series that share an id keep distinct row ids.
            f.searchAdapter.data = listOf(VodStream(streamId = 7), Series(seriesId = 7))
            assertNotEquals(f.searchAdapter.getItemId(0), f.searchAdapter.getItemId(1))
        } finally {
            server.stop(0)
        }
    }
}
