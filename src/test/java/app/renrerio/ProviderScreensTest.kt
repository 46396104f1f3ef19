/*
 * Drives the provider browse screens of MainActivity under Robolectric against a local stub HTTP
 * server that serves files from stubs/server/data. setUp points the saved preferences at that
 * server, empties the live-stream session cache and builds MainActivity, then waits until its load
 * refills that cache, so every test starts after the catalogue has been fetched and cached. Each
 * test then places a fragment in main_browse_fragment, either through a home button or through a
 * direct transaction, and reads the ids shown by its adapters. Results arrive asynchronously, so
 * waitFor pumps the main looper until a condition holds or 20 seconds of real time pass.
 */
package app.renrerio

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.tasks.MediaListAdapter
import app.ui.adapters.SeriesItem
import app.ui.adapters.VodAdapter
import app.ui.adapters.VodItem
import app.ui.categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.StarActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.SessionCaches
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Provider screens in MainActivity's browse area, over the stub catalogue that its DataLoader cached. */
@RunWith(RobolectricTestRunner::class)
class ProviderScreensTest {
    private lateinit var server: HttpServer
    private lateinit var main: MainActivity
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, and the URL written below reads the chosen one
        // back from server.address.
        server = StubServer.start(0, File("stubs/server/data"))
        // commit() writes synchronously, so MainActivity reads these values when it is built a few
        // lines below.
        ctx.getSharedPreferences("UnitVPrefs", 0).edit()
            .putString("baseUrl", "http://127.0.0.1:${server.address.port}")
            .putString("username", "teste").putString("password", "senha123").commit()
        // The session cache outlives a single activity, so a list left from an earlier run would
        // end the wait below before this activity's own load has run.
        SessionCaches.liveStreams = emptyList()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { SessionCaches.liveStreams.isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop(0)

    // Runs the main looper one task at a time (frames move its clock on), so each step can be seen.
    private fun waitFor(done: () -> Boolean) {
        // The deadline is in real time because running tasks moves the looper's own clock. When
        // the deadline passes, the loop simply ends and the caller's next assertion reports the
        // state.
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            val looper = shadowOf(Looper.getMainLooper())
            // A ZERO next-task time means nothing is queued, so the thread sleeps 10 ms to let
            // background work post its results instead of spinning.
            if (looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(10) else looper.runOneTask()
        }
    }

    /**
     * T is reified, so the cast below is a real check: asking for the wrong fragment type throws
     * ClassCastException.
     */
    private inline fun <reified T> open(button: Int): T {
        main.findViewById<Button>(button).performClick()
        // Runs the transaction that the click queued, so the fragment is attached and has a view
        // when it is looked up.
        main.supportFragmentManager.executePendingTransactions()
        return main.supportFragmentManager.findFragmentById(R.id.main_browse_fragment) as T
    }

    /**
     * selectedIds is read as a list of mixed items. The two helpers below keep only the film or
     * only the series entries, mapped to their ids in adapter order.
     */
    private fun shown(grid: MediaListAdapter) = grid.selectedIds as List<*>
    private fun vodIds(grid: MediaListAdapter) = shown(grid).filterIsInstance<VodItem>().map { it.stream.streamId }
    private fun seriesIds(grid: MediaListAdapter) = shown(grid).filterIsInstance<SeriesItem>().map { it.series.seriesId }

    private fun search(root: View, text: String) {
        // Depth-first search that returns the view itself if it is an EditText, or else the first
        // EditText among its children in order. It returns null when there is none, and the !!
        // below turns that into a test failure.
        fun find(v: View): EditText? = v as? EditText
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.setText(text)
    }

    private fun clickFirst(list: RecyclerView) {
        // Runs queued main-thread work before position 0 is looked up. Without it the view holder
        // can be missing, and the !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    /**
     * Covers paging, the filtering of the adult title, search, click routing for films and series,
     * and the disk mini cache used when the full catalogue files are gone.
     */
    @Test
    fun netflixShowsItsBrandInPagesSearchesOpensAndReusesItsMiniCache() {
        // 25 more Netflix films (paging) and an adult one in the Netflix category.
        val extra = (5001..5025).map { VodStream(streamId = it, name = "Netflix Extra $it", categoryId = "11") } +
            VodStream(streamId = 5999, name = "Noite Quente XXX", categoryId = "11")
        // The extras are appended to the cached catalogue. The !! requires the VOD streams to have
        // been written already by MainActivity's load.
        CacheStore.saveVodStreams(ctx, CacheStore.loadVodStreams(ctx)!! + extra)

        val f = open<NetflixFragment>(R.id.btn_home_netflix)
        val grid = f.mixedAdapter
        // The first page arrives before the rest, so this wait ends as soon as anything is shown,
        // and the next assertions see only that page of 20 films.
        waitFor { shown(grid).isNotEmpty() }
        // First 20 films of the Netflix category, then all; 1601 is the builder's action-title fallback.
        assertEquals(listOf(1101, 1102) + (5001..5018), vodIds(grid))
        assertEquals(301, seriesIds(grid).first())
        // More than 20 film ids means the remaining items have been added.
        waitFor { vodIds(grid).size > 20 }
        // The full list has 2 + 25 + 1 = 28 films. 5999, the adult title saved above, is absent,
        // so it is filtered out.
        assertEquals(listOf(1101, 1102) + (5001..5025) + 1601, vodIds(grid))
        assertFalse(308 in seriesIds(grid))

        search(f.requireView(), "irlandês")
        // setText starts the filter asynchronously, hence the wait. The results replace the mixed
        // list in the same adapter.
        waitFor { vodIds(grid) == listOf(1101) }
        assertEquals(emptyList<Int>(), seriesIds(grid))
        // A film row starts VodPlayerActivity with the film's id and container extension as
        // extras.
        clickFirst(f.netflixRecycler)
        val play = shadowOf(main).nextStartedActivity
        assertEquals(VodPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(1101, play.getIntExtra("extra_vod_id", 0))
        assertEquals("mp4", play.getStringExtra("extra_vod_ext"))

        search(f.requireView(), "sintonia")
        waitFor { seriesIds(grid) == listOf(301) }
        // A series row instead starts InfoSeriesActivity, with the whole Series object as a
        // serializable extra.
        clickFirst(f.netflixRecycler)
        val info = shadowOf(main).nextStartedActivity
        assertEquals(InfoSeriesActivity::class.java.name, info.component!!.className)
        assertEquals(301, (info.getSerializableExtra("serie") as Series).seriesId)

        // Without the catalogue, a second opening fills its first page from the mini cache on disk.
        File(ctx.filesDir, "json_cache/vod_streams.json.gz").delete()
        File(ctx.filesDir, "json_cache/series.json.gz").delete()
        val again = open<NetflixFragment>(R.id.btn_home_netflix)
        // This is asserted right after opening, with no wait, so the first page must be filled
        // synchronously from the disk mini cache. It holds the same 20 ids as the first page
        // above.
        assertEquals(listOf(1101, 1102) + (5001..5018), vodIds(again.mixedAdapter))
    }

    @Test
    fun kidsListsKidsCategoriesAndTheirFilms() {
        // The category list and the film list are separate RecyclerViews, read through their
        // adapters.
        val f = open<KidsFragment>(R.id.btn_home_kids)
        val categories = f.requireView().findViewById<RecyclerView>(R.id.rvKidsCategories).adapter as CategoryAdapter
        val films = f.requireView().findViewById<RecyclerView>(R.id.rvKids).adapter as VodAdapter
        assertEquals(listOf("Disney+ Filmes", "Infantil | Desenhos"), categories.items.map { it.categoryName })
        // Films load after the view is built, hence the wait before the ids are compared.
        waitFor { films.items.isNotEmpty() }
        assertEquals(listOf(1201, 1202), films.items.map { it.streamId })

        // The wait compares the whole id list, so it ends only when the second category's films
        // have replaced the old ones.
        categories.select(1)
        waitFor { films.items.map { it.streamId } == listOf(1701, 1702) }
        assertEquals(listOf(1701, 1702), films.items.map { it.streamId })

        // A title plays in the VOD player (KidsClickListener).
        clickFirst(f.requireView().findViewById(R.id.rvKids))
        // The fragment starts the player through its host, so the intent is read from the main
        // activity's shadow.
        val play = shadowOf(main).nextStartedActivity
        assertEquals(VodPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(1701, play.getIntExtra("extra_vod_id", 0))
        // Name and extension come from adapter item 0, which is 1701 after the category switch.
        assertEquals(films.items[0].name, play.getStringExtra("extra_vod_name"))
        assertEquals(films.items[0].containerExtension, play.getStringExtra("extra_vod_ext"))
    }

    @Test
    fun starListsStarCategoriesAndItsActivityBuildsTheMiniCache() {
        val f = StarFragment()
        // commitNow attaches the fragment synchronously, so requireView works on the next line
        // without a home button.
        main.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, f).commitNow()
        val categories = f.requireView().findViewById<RecyclerView>(R.id.categoryRecycler)
        // Both the category adapter and the first items are set later, so the wait checks both.
        waitFor { categories.adapter != null && shown(f.mixedAdapter).isNotEmpty() }
        assertEquals(listOf("Star+ Séries", "Star+ Filmes"), (categories.adapter as CategoryAdapter).items.map { it.categoryName })
        assertEquals(listOf(304), seriesIds(f.mixedAdapter))
        (categories.adapter as CategoryAdapter).select(1)
        // After select(1) the list holds only films 1401 and 1402, and series 304 is gone.
        waitFor { vodIds(f.mixedAdapter) == listOf(1401, 1402) }
        assertEquals(listOf(1401, 1402), vodIds(f.mixedAdapter))
        assertEquals(emptyList<Int>(), seriesIds(f.mixedAdapter))

        // StarActivity places a StarFragment and builds the "star" mini cache, which a later opening shows mixed.
        val star = Robolectric.buildActivity(StarActivity::class.java).setup().get()
        // Building StarActivity runs its setup; the wait ends once a mini cache under the key
        // "star" can be loaded from disk.
        waitFor { StreamingProviderMiniDiskCache.load(ctx, "star") != null }
        assertTrue(star.supportFragmentManager.findFragmentById(R.id.starContainer) is StarFragment)
        // A new fragment is used, and its state is asserted straight after commitNow, so its MIXED
        // content must come synchronously from the "star" mini cache: series 304 first, then films
        // 1401 and 1402.
        val again = StarFragment()
        main.supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, again).commitNow()
        assertEquals(ContentMode.MIXED, again.contentMode)
        assertEquals(304, seriesIds(again.mixedAdapter).first())
        assertEquals(listOf(1401, 1402), vodIds(again.mixedAdapter).take(2))
    }
}
