/*
 * Robolectric tests that drive the films, details, player and search screens against a local stub
 * HTTP server serving the test catalogue. setUp resets the session caches and starts the stub on a
 * free port. It stores the stub's URL and a test account in UnitVPrefs, then opens MainActivity,
 * so the catalogue is in SessionCaches before any screen under test is built. waitFor pumps the
 * main looper while background loads run, and layout forces a list to bind rows so their holders
 * can be clicked and inspected. Tests then read adapters and started intents rather than pixels.
 */
package app.renrerio

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tasks.MediaListAdapter
import app.ui.adapters.HeaderItem
import app.ui.adapters.VodAdapter
import app.ui.adapters.VodStreamViewHolder
import app.ui.categories.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionCaches
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Films and search jobs on the stub catalogue as MainActivity loads it. */
@RunWith(RobolectricTestRunner::class)
class FilmesSearchTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // What the manifest's PicassoProvider does on a device; Robolectric installs no providers.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        // The session caches are process-wide, so without this reset each test would start from
        // what an earlier one loaded.
        SessionCaches.apply { vodCatalog = emptyList(); seriesCatalog = emptyList(); liveStreams = emptyList(); vodCategories = emptyList() }
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = StubServer.start(0, File("stubs/server/data"))
        base = "http://127.0.0.1:${server.address.port}"
        ctx.getSharedPreferences("UnitVPrefs", 0).edit().putString("baseUrl", base)
            .putString("username", "teste").putString("password", "senha123").commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A non-empty live list is taken as the sign that MainActivity's load has reached the
        // caches.
        waitFor { SessionCaches.liveStreams.isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * It polls for up to 20 seconds and advances the main looper by 50ms each round, so posted and
     * delayed callbacks run. The body always runs once, and on timeout it returns quietly, leaving
     * the next assertion to fail.
     */
    private fun waitFor(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        } while (!cond() && System.currentTimeMillis() < deadline)
    }

    private fun layout(rv: RecyclerView) {
        // An exact 1600x2000 size gives the RecyclerView room to bind its first rows, which
        // findViewHolderForAdapterPosition needs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1600, 2000)
    }

    /**
     * These are the extras VodPlayerActivity reads: a name, the stream id and the container
     * extension.
     */
    private fun vodIntent(id: Int, ext: String) = Intent(ctx, VodPlayerActivity::class.java)
        .putExtra("extra_vod_name", "x").putExtra("extra_vod_id", id).putExtra("extra_vod_ext", ext)

    @Test
    fun filmsScreenListsFiltersContinuesAndOpensDetails() {
        // Half of film 1101 watched in the player; it is saved under vod_resume.
        val playerCtl = Robolectric.buildActivity(VodPlayerActivity::class.java, vodIntent(1101, "mp4")).setup()
        val player = playerCtl.get().player!!
        // The film URL is base/movie/<user>/<password>/<id>.<ext>.
        assertEquals("$base/movie/teste/senha123/1101.mp4", player.currentItem().source.uri.toString())
        // 60,000 of 120,000 ms is half the film, which later shows as progress 50 in the grid.
        player.seekTo(0, 60_000, false)
        player.setDuration(120_000)
        // The lifecycle runs to destroy, so the player is finished and its position stored before
        // the films screen reads it.
        playerCtl.pause().stop().destroy()

        val activity = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
        waitFor { (activity.findViewById<RecyclerView>(R.id.recyclerCategories).adapter as? CategoryAdapter) != null }
        val cats = activity.findViewById<RecyclerView>(R.id.recyclerCategories).adapter as CategoryAdapter
        val names = cats.items.map { it.categoryName }
        // The list opens with these six names, in this order.
        assertEquals(listOf("Todos os Filmes", "Favoritos", "Continuar Assistindo", "Recentes Lancados", "Lançamentos", "Netflix Filmes"), names.take(6))
        // The total is four more than the cached categories, so the screen adds four entries of
        // its own.
        assertEquals(4 + SessionCaches.vodCategories.size, names.size)

        // "all" hides adult titles: by name (1003) and by adult category (1801, 1802).
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerFilmes)
        val films = grid.adapter as VodAdapter
        assertEquals(16, films.items.size)
        // The all-films grid holds 16 items, and none of them is an adult title.
        assertTrue(films.items.none { it.streamId in listOf(1003, 1801, 1802) })

        // Z-A keeps the first three entries and sorts the rest.
        activity.findViewById<View>(R.id.btnTrySortZA_vod).performClick()
        val sorted = cats.items.map { it.categoryName }
        // Z-A leaves the first three entries in place, and the remainder must equal their own
        // descending sort.
        assertEquals(names.take(3), sorted.take(3))
        assertEquals(sorted.drop(3).sortedDescending(), sorted.drop(3))

        // Continue watching holds the played film, with its progress in the grid.
        cats.select(cats.items.indexOfFirst { it.categoryId == "continue_watch" })
        assertEquals(listOf(1101), films.items.map { it.streamId })
        layout(grid)
        val holder = grid.findViewHolderForAdapterPosition(0) as VodStreamViewHolder
        assertEquals(View.VISIBLE, holder.progress.visibility)
        // 60,000 of 120,000 ms gives 50.
        assertEquals(50, holder.progress.progress)

        // The film opens its details with the stub's plot; play starts the player on it.
        holder.itemView.performClick()
        // nextStartedActivity removes the intent from the queue, so each call sees the next start.
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(FilmeDetalhesActivity::class.java.name, details.component!!.className)
        val detail = Robolectric.buildActivity(FilmeDetalhesActivity::class.java, details).setup().get()
        // Details load in the background; the spinner going away marks the plot as filled.
        waitFor { detail.progressBar.visibility == View.GONE }
        assertEquals("Um matador de aluguel relembra sua vida no crime organizado.", detail.txtDescription.text.toString())
        detail.findViewById<View>(R.id.btnPlay).performClick()
        val play = shadowOf(detail).nextStartedActivity
        assertEquals(VodPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(1101, play.getIntExtra("extra_vod_id", 0))
        assertEquals("mp4", play.getStringExtra("extra_vod_ext"))
    }

    @Test
    fun adultFilmAsksFirstAndFavouritesAreMarkedOnTheDetails() {
        val activity = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
        waitFor { (activity.findViewById<RecyclerView>(R.id.recyclerCategories).adapter as? CategoryAdapter) != null }
        val cats = activity.findViewById<RecyclerView>(R.id.recyclerCategories).adapter as CategoryAdapter
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerFilmes)
        val films = grid.adapter as VodAdapter
        // Category "10" lists film 1003, which the all-films grid hides.
        cats.select(cats.items.indexOfFirst { it.categoryId == "10" })
        layout(grid)
        grid.findViewHolderForAdapterPosition(films.items.indexOfFirst { it.streamId == 1003 })!!.itemView.performClick()
        // Nothing starts yet, because the adult confirmation must be answered first.
        assertNull(shadowOf(activity).nextStartedActivity)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The looper is idled so the start posted by the confirmation runs.
        shadowOf(Looper.getMainLooper()).idle()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(1003, details.getIntExtra("extra_vod_id", 0))

        // Marked on its details screen, the film is listed under "Favoritos"; unmarked, it leaves.
        val favorite = Robolectric.buildActivity(FilmeDetalhesActivity::class.java, details).setup().get().findViewById<View>(R.id.btnFavorite)
        val favorites = cats.items.indexOfFirst { it.categoryId == "favorites" }
        // Selecting the favourites entry again after each toggle rebuilds the grid from the
        // current favourites.
        favorite.performClick()
        cats.select(favorites)
        assertEquals(listOf(1003), films.items.map { it.streamId })
        favorite.performClick()
        cats.select(favorites)
        assertEquals(emptyList<Int>(), films.items.map { it.streamId })
    }

    @Test
    fun searchShowsFilmsAndSeriesSectionsAndPlaysAFilm() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Searching waits until the screen has its full stream list.
        waitFor { activity.allStreams.isNotEmpty() }
        val input = activity.findViewById<EditText>(R.id.input_search_movie)
        val rv = activity.findViewById<RecyclerView>(R.id.rv_search_result)
        val empty = activity.findViewById<TextView>(R.id.tv_search_status)
        val data = { activity.searchAdapter.data as List<*> }

        // Matching ignores case, so "TROPA" finds film 1002, listed after a FILMES header.
        input.setText("TROPA")
        waitFor { data().isNotEmpty() }
        assertEquals(HeaderItem("FILMES"), data()[0])
        assertEquals(listOf(1002), data().drop(1).map { (it as VodStream).streamId })

        input.setText("lok")
        // The wait is on the header itself, because the previous non-empty result would already
        // pass a non-empty check.
        waitFor { data().firstOrNull() == HeaderItem("SÉRIES") }
        assertEquals(listOf(302), data().drop(1).map { (it as Series).seriesId })

        input.setText("nada disso")
        // With no match, the list becomes empty, the status text shows and the list view hides.
        waitFor { data().isEmpty() }
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, rv.visibility)

        input.setText("")
        // Clearing the query hides both the status text and the list.
        waitFor { empty.visibility == View.GONE }
        assertEquals(View.GONE, rv.visibility)

        // Choosing a film opens the VOD player with its id and extension.
        input.setText("tropa")
        waitFor { data().isNotEmpty() }
        layout(rv)
        // Position 1 is the first film, right after the header at 0.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(VodPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(1002, play.getIntExtra("extra_vod_id", 0))
        // The extension comes from the catalogue entry, here mkv, not from the search text.
        assertEquals("mkv", play.getStringExtra("extra_vod_ext"))

        activity.onBackPressedDispatcher.onBackPressed()
        // Back on the search screen finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
