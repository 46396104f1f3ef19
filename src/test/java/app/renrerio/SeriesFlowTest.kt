/*
 * Exercises the series screens under Robolectric, with a stub server on a free port and
 * preferences pointing at it. Tests fetch catalogue data through RetrofitClient from the same
 * server and either save it with CacheStore or pass a Series as an intent extra. Each test then
 * builds one activity, waits for its asynchronous load, and clicks rows or reads its state. Here
 * waitFor asserts at the end, so a condition that never holds fails the test at that point. The
 * player test drives the lifecycle through its controller to check what is saved on pause, stop
 * and restart.
 */
package app.renrerio

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.LiveChannelAdapter
import app.ui.adapters.SeriesEpisodeAdapter
import app.ui.categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.activities.SeriesPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.CacheStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.net.InetSocketAddress

/** Series job against the stub catalogue: grid, info, details, episode click, player. */
@RunWith(RobolectricTestRunner::class)
class SeriesFlowTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks RetrofitClient for an API bound to the current base URL.
     */
    private val api get() = RetrofitClient.getApiForUrl(base)

    @Before
    fun setUp() {
        // What the manifest's PicassoProvider does on a device; Robolectric installs no providers.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        server = StubServer.start(0, File("stubs/server/data"))
        base = "http://127.0.0.1:${server.address.port}"
        // A synchronous commit, so activities built later read this base URL and these
        // credentials.
        ctx.getSharedPreferences("UnitVPrefs", 0).edit().putString("baseUrl", base)
            .putString("username", "teste").putString("password", "senha123").commit()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Blocks until the stub's series list arrives and returns the entry with that id. first throws
     * NoSuchElementException when no entry has the id.
     */
    private fun series(id: Int): Series = runBlocking { api.getSeries("teste", "senha123").body()!! }.first { it.seriesId == id }

    private fun waitFor(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // idle() runs only tasks that are already due; the 20 ms sleep gives background
            // requests time to post theirs.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(cond())
    }

    private fun RecyclerView.clickRow(pos: Int) {
        // An exact 1280x720 measure and layout make the RecyclerView bind rows; without it the
        // view holder lookup returns null and the !! throws.
        measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1280, 720)
        findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        // Runs whatever the click posted to the main looper, so callers can assert right
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gridListsStubSeriesByCategory() {
        val all = runBlocking { api.getSeries("teste", "senha123").body()!! }
        val cats = runBlocking { api.getSeriesCategories("teste", "senha123").body()!! }
        // The grid reads its data from CacheStore, so the fetched series and categories are saved
        // before the activity is built.
        CacheStore.saveSeries(ctx, all)
        CacheStore.saveSeriesCategories(ctx, cats)
        val activity = Robolectric.buildActivity(SeriesActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_series_grid)
        waitFor { (grid.adapter as SeriesEpisodeAdapter).items.isNotEmpty() }
        // At start the grid shows only the series whose categoryId matches the first category.
        assertEquals(all.filter { it.categoryId == cats[0].categoryId }, (grid.adapter as SeriesEpisodeAdapter).items)

        // The assertion follows without a wait, so clicking category row 1 must refilter the grid
        // by the time the click's posted work has run.
        activity.findViewById<RecyclerView>(R.id.rv_series_categorias).clickRow(1)
        assertEquals(all.filter { it.categoryId == cats[1].categoryId }, (grid.adapter as SeriesEpisodeAdapter).items)
    }

    @Test
    fun favouriteToggleWritesFavoriteSeries() {
        // InfoSeriesActivity takes the Series itself as the "serie" serializable extra.
        val intent = Intent(ctx, InfoSeriesActivity::class.java).putExtra("serie", series(302))
        val activity = Robolectric.buildActivity(InfoSeriesActivity::class.java, intent).setup().get()
        // The button is pressed only once the progress bar is gone, after the activity's load has
        // finished.
        waitFor { activity.progressBar.visibility == View.GONE }
        val favs = ctx.getSharedPreferences("AppFavorites", 0)
        activity.findViewById<View>(R.id.btn_info_favorito).performClick()
        // Favourites are stored as one string under favoriteSeries, with the id quoted as "302".
        // The icon becomes fully opaque.
        assertTrue(favs.getString("favoriteSeries", "")!!.contains("\"302\""))
        assertEquals(1f, activity.imageFav.alpha)
        activity.findViewById<View>(R.id.btn_info_favorito).performClick()
        // A second click removes the id and dims the icon back to 0.45 alpha.
        assertFalse(favs.getString("favoriteSeries", "")!!.contains("302"))
        assertEquals(0.45f, activity.imageFav.alpha)
    }

    @Test
    fun detailsToastTheRequestErrors() {
        val intent = Intent(ctx, SeriesDetalheActivity::class.java).putExtra("serie", series(301))
        val prefs = ctx.getSharedPreferences("UnitVPrefs", 0)
        // An HTTP error (the stub has nothing under /nada/), then a server that is not there.
        prefs.edit().putString("baseUrl", "$base/nada/").commit()
        // Each activity is built after its base URL is saved, because it reads the preference when
        // it starts. The wait matches the exact text of the latest toast.
        Robolectric.buildActivity(SeriesDetalheActivity::class.java, intent).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "Erro ao carregar informações da série." }
        // Starting a server and stopping it at once leaves a port with no listener, so the next
        // request fails to connect and the other toast appears.
        val gone = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start(); stop(0) }
        prefs.edit().putString("baseUrl", "http://127.0.0.1:${gone.address.port}/").commit()
        Robolectric.buildActivity(SeriesDetalheActivity::class.java, intent).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "Erro de conexão ao carregar episódios" }
    }

    @Test
    fun detailsListSeasonEpisodesAndEpisodeStartsPlayer() {
        val intent = Intent(ctx, SeriesDetalheActivity::class.java).putExtra("serie", series(301))
        val activity = Robolectric.buildActivity(SeriesDetalheActivity::class.java, intent).setup().get()
        // Seasons are shown through a LiveChannelAdapter whose data are the season names as
        // strings.
        val seasons = activity.findViewById<RecyclerView>(R.id.rv_categories)
        val episodes = activity.findViewById<RecyclerView>(R.id.rv_episodes)
        // The episodes adapter is set only after the details load, so its presence marks the end
        // of loading.
        waitFor { episodes.adapter != null }
        assertEquals(listOf("1", "2"), (seasons.adapter as LiveChannelAdapter).data)
        assertEquals(listOf("30111", "30112", "30113"), (episodes.adapter as SeriesEpisodeAdapter).items.map { (it as com.example.unitv.models.Episode).id })

        // Season row 1 has two episodes. Switching back to row 0 restores the first season before
        // an episode is clicked.
        seasons.clickRow(1)
        assertEquals(2, episodes.adapter!!.itemCount)
        seasons.clickRow(0)
        // Episode row 1 is 30112. The queue extra holds it and the episodes after it in the
        // season, [30112, 30113], and the title carries S01E02.
        episodes.clickRow(1)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SeriesPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(30112, started.getIntExtra("extra_ep_id", -1))
        assertEquals("mp4", started.getStringExtra("extra_ep_ext"))
        assertTrue(started.getStringExtra("extra_ep_title")!!.contains("S01E02"))
        assertEquals(listOf(30112, 30113), started.getIntArrayExtra("extra_queue_ids")!!.toList())
        assertEquals(301, started.getIntExtra("extra_series_id", -1))
        assertEquals("Sintonia (2019)", started.getStringExtra("extra_series_name"))
    }

    @Test
    fun playerQueuesSeasonAndSavesProgressOnLeave() {
        // Built directly with the extras the details screen sends. The extension here is ".mp4",
        // with a leading dot.
        val intent = Intent(ctx, SeriesPlayerActivity::class.java)
            .putExtra("extra_ep_id", 30112).putExtra("extra_ep_ext", ".mp4").putExtra("extra_ep_title", "Ep 2")
            .putExtra("extra_queue_ids", intArrayOf(30112, 30113))
            .putStringArrayListExtra("extra_queue_exts", arrayListOf("mp4", "mp4"))
            .putExtra("extra_series_id", 301).putExtra("extra_series_name", "Sintonia")
        val controller = Robolectric.buildActivity(SeriesPlayerActivity::class.java, intent).setup()
        // The !! requires setup() to have created the player.
        val player = controller.get().player!!
        // Each queued id becomes base/series/user/password/id.ext with the saved credentials. The
        // dot in ".mp4" is not doubled.
        assertEquals(listOf("$base/series/teste/senha123/30112.mp4", "$base/series/teste/senha123/30113.mp4"),
            player.items.map { it.source.uri.toString() })
        assertTrue(player.playWhenReady)

        // The duration is set by hand so the progress share is known: 60000 of 2700000 ms is about
        // 2%.
        player.setDuration(2_700_000)
        player.seekTo(0, 60_000, false)
        // Leaving the screen saves 60000 under ep_30112 in series_resume. It also writes the entry
        // s_301 in series_continue and adds "301" to its order list.
        controller.pause().stop()
        assertEquals(60_000L, ctx.getSharedPreferences("series_resume", 0).getLong("ep_30112", 0))
        val cont = ctx.getSharedPreferences("series_continue", 0)
        assertEquals("30112", JSONObject(cont.getString("s_301", "{}")!!).getString("episodeId"))
        assertEquals("[\"301\"]", cont.getString("order", null))

        // Back on screen it resumes there; past 95% the episode counts as watched and the series
        // leaves continue-watching.
        controller.restart()
        // restart() brings the activity back, and the player resumes at the saved 60000 ms.
        assertEquals(60_000L, player.positionMs())
        player.setDuration(2_700_000)
        // 2600000 of 2700000 ms is about 96.3%. On stop, the resume position is reset to 0 and 301
        // is dropped from both s_301 and order.
        player.seekTo(0, 2_600_000, false)
        controller.stop()
        assertEquals(0L, ctx.getSharedPreferences("series_resume", 0).getLong("ep_30112", -1))
        assertFalse(cont.contains("s_301"))
        assertEquals("[]", cont.getString("order", null))
    }
}
