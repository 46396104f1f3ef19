/*
 * Runs MainActivity against StubServer with a saved account and tmdbUrl on the same server.
 * loaded() waits until the recent-titles row has children, which the tests take as loading
 * finished. The tests cover the home counts and navigation buttons, refetching channels after a
 * server change or a list update, the live-channel dialog, a recent title's overview dialog, and
 * the title and date helpers.
 */
package com.example.unitv.activities

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.renrerio.DisneyFragment
import app.renrerio.KidsFragment
import app.renrerio.NetflixFragment
import app.renrerio.ParamountFragment
import app.renrerio.PrimeVideoFragment
import app.ui.adapters.ServerViewHolder
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.SessionCaches
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // Cleared so a channel list from an earlier test cannot satisfy or distort this one.
        SessionCaches.liveStreams = emptyList()
        server = StubServer.start(0, File("stubs/server/data"))
        val url = "http://127.0.0.1:${server.address.port}"
        RuntimeEnvironment.getApplication().getSharedPreferences("UnitVPrefs", 0).edit()
            .putString("baseUrl", url).putString("tmdbUrl", url)
            .putString("username", "teste").putString("password", "senha123").commit()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Polls every 20 ms, idling the main looper each time, for up to 20 s. On timeout it returns
     * quietly and the next assertion fails instead.
     */
    private fun waitFor(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun loaded(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { a.findViewById<LinearLayout>(R.id.home_recent).childCount > 0 }
        return a
    }

    @Test
    fun showsCountsAndOpensEachSection() {
        val a = loaded()
        // 19 films, 8 series and 14 channels are the same counts DataLoaderTest reads from the
        // same data folder.
        assertEquals("Filmes: 19 · Séries: 8 · Canais: 14", a.findViewById<TextView>(R.id.home_status).text.toString())
        val screens = mapOf(
            R.id.btn_home_canais to CanaisActivity::class.java, R.id.btn_home_filmes to FilmesActivity::class.java,
            R.id.btn_home_series to SeriesActivity::class.java, R.id.btn_home_busca to SearchActivity::class.java,
            R.id.btn_home_config to SettingsActivity::class.java, R.id.btn_home_jogos to CanaisJogosActivity::class.java,
            R.id.btn_home_star to StarActivity::class.java, R.id.btn_home_renrerio to RenrerioActivity::class.java)
        for ((id, cls) in screens) {
            a.findViewById<Button>(id).performClick()
            // Taking the Intent also removes it, so each button is checked against its own start
            // only.
            assertEquals(cls.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        val fragments = mapOf(
            R.id.btn_home_netflix to NetflixFragment::class.java, R.id.btn_home_disney to DisneyFragment::class.java,
            R.id.btn_home_paramount to ParamountFragment::class.java, R.id.btn_home_prime to PrimeVideoFragment::class.java,
            R.id.btn_home_kids to KidsFragment::class.java)
        for ((id, cls) in fragments) {
            a.findViewById<Button>(id).performClick()
            // The fragment transaction runs through the main looper, so it must idle before
            // findFragmentById sees the new fragment.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(cls, a.supportFragmentManager.findFragmentById(R.id.main_browse_fragment)!!::class.java)
        }
    }

    @Test
    fun changingServerOrUpdatingTheListFetchesItsChannels() {
        val counts = "Filmes: 19 · Séries: 8 · Canais: 14"
        val previous = listOf(LiveStream(9, "Canal do servidor anterior"))
        // A one-channel list is put in place first. The 14 channels checked later prove the list
        // was fetched again, not reused.
        SessionCaches.liveStreams = previous
        val playlist = "http://127.0.0.1:${server.address.port}/get.php?username=teste&password=senha123"
        ChangePlaylistActivity.PanelPrefs(RuntimeEnvironment.getApplication()).save(AppInfoModel(listOf(AppInfoModel.UrlModel("Servidor", playlist))))
        val screen = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().visible().get()
        waitFor { screen.recyclerPlaylist.findViewHolderForAdapterPosition(0) != null }
        (screen.recyclerPlaylist.findViewHolderForAdapterPosition(0) as ServerViewHolder).cardView.performClick()
        // peek leaves the Intent queued; the wait only confirms the click finished switching
        // server.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(counts, loaded().findViewById<TextView>(R.id.home_status).text.toString())

        SessionCaches.liveStreams = previous
        // The settings update button must also refetch, so the one-channel list is set again
        // before clicking it.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<View>(R.id.settingsUpdateList).performClick()
        assertEquals(counts, loaded().findViewById<TextView>(R.id.home_status).text.toString())
    }

    @Test
    fun liveListPlaysTheChosenChannel() {
        val a = loaded()
        a.findViewById<Button>(R.id.btn_home_lista_canais).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.live_list)
        // measure(0, 0) passes unspecified specs; the explicit layout then creates the rows, so
        // getChildAt(0) exists.
        list.measure(0, 0); list.layout(0, 0, 800, 1200)
        assertEquals(14, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        // The URL ends with /live/, the saved username and password, and the first channel's
        // stream id 101 with a .ts extension.
        assertTrue(intent.getStringExtra("extra_primary_url")!!.endsWith("/live/teste/senha123/101.ts"))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun recentTitleShowsItsOverview() {
        val a = loaded()
        val row = a.findViewById<LinearLayout>(R.id.home_recent)
        val titles = (0 until row.childCount).map { (row.getChildAt(it) as Button).text.toString() }
        // Latest films first (adult title left out), then series.
        assertEquals(listOf("Tropa de Elite (2007)", "Cidade de Deus (2002)"), titles.take(2))
        row.getChildAt(1).performClick()
        // The dialog is awaited rather than expected during the click, since it may be shown only
        // after work the click starts.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(d.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Nos anos 70, Buscapé"))
    }

    @Test
    fun titleYearAndDateRules() {
        // Built without setup(), because these helpers are called directly and need no lifecycle.
        val a = Robolectric.buildActivity(MainActivity::class.java).get()
        assertEquals("Cidade de Deus" to "2002", a.splitTitleAndYear("Cidade de Deus (2002)"))
        // Surrounding spaces and a trailing bracket tag are dropped before the year in parentheses
        // is taken.
        assertEquals("Loki" to "2021", a.splitTitleAndYear(" Loki (2021) [4K]"))
        // A bare year without parentheses stays in the title and gives no year.
        assertEquals("Sintonia 2019" to null, a.splitTitleAndYear("Sintonia 2019"))
        assertEquals(1717200000L, MainActivity.parseDate("1717200000"))
        // null and non-numeric text both give 0 rather than an error.
        assertEquals(0L, MainActivity.parseDate(null))
        assertEquals(0L, MainActivity.parseDate("ontem"))
    }
}
