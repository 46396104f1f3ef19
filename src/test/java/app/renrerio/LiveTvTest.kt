/*
 * Robolectric tests of the live channel screen, its EPG panel and the games list, run against the
 * stub server and, when a test needs custom replies, a second local server. setUp clears the
 * cached live list and the shared player, starts the stub and stores its URL and a test account.
 * openLive builds CanaisActivity and waits for channels. channel and click look up and press a
 * logical channel row, and pin answers the latest PIN dialog. Unlike the films tests, waitFor here
 * throws once its 15 seconds run out.
 */
package app.renrerio

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.R
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.FavoritesManager
import com.example.unitv.utils.SessionCaches
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowAlertDialog
import playback.PlayerHolder
import sections.CountrySection
import stubserver.StubServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

/** The live screen, its EPG and the games list against the stub catalogue. */
@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    private lateinit var stub: HttpServer
    private var own: HttpServer? = null
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var base: String

    @Before
    fun setUp() {
        // The live list and the player are shared objects; leftovers from an earlier test would
        // otherwise be reused.
        SessionCaches.liveStreams = emptyList()
        PlayerHolder.player = null
        stub = StubServer.start(0, File("stubs/server/data"))
        base = "http://127.0.0.1:${stub.address.port}"
        prefs(base)
    }

    @After
    fun tearDown() { stub.stop(0); own?.stop(0) }

    /**
     * commit stores synchronously, so the URL and account are in place before any activity is
     * built.
     */
    private fun prefs(url: String) = ctx.getSharedPreferences("UnitVPrefs", 0).edit()
        .putString("baseUrl", url).putString("username", "teste").putString("password", "senha123").commit()

    /**
     * The looper is idled before each check, so a condition that is already true returns at once.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timeout")
    }

    /**
     * The second server starts on first use and is then reused. Each path answers with a fixed
     * status and a body built by the lambda on every request.
     */
    private fun serve(path: String, code: Int, body: () -> String) {
        val s = own ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { own = it; it.start() }
        s.createContext(path) { ex ->
            val bytes = body().toByteArray()
            // The length is the UTF-8 byte count, not the character count, so accented text is
            // sent whole.
            ex.sendResponseHeaders(code, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun openLive(): Pair<CanaisActivity, LiveTvFragment> {
        val activity = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        // The live fragment is the one placed in canais_container.
        val f = activity.supportFragmentManager.findFragmentById(R.id.canais_container) as LiveTvFragment
        waitFor { f.canalAdapter.itemCount > 0 }
        return activity to f
    }

    private fun channel(f: LiveTvFragment, name: String) =
        (f.canalAdapter.data as List<LogicalChannel>).first { it.displayName == name }

    private fun click(f: LiveTvFragment, name: String) {
        val list = f.binding!!.list
        val i = f.canalAdapter.data.indexOf(channel(f, name))
        // Scrolling first attaches the row, so it has a holder to click.
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    private fun pin(value: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText(value)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensWithSectionFirstAndGroupsVariations() {
        val (_, f) = openLive()
        // The built-in section is first and is selected on open, with "Adultos" right after it.
        assertTrue(f.categoryItems[0] is CountrySection)
        assertEquals("Adultos", f.categoryItems[1].categoryName)
        assertTrue(f.selectedCategory is CountrySection)
        val names = (f.canalAdapter.data as List<LogicalChannel>).map { it.displayName }
        assertEquals(1, names.count { it == "Globo" })
        // Globo's three variants fold into one logical channel holding streams 101, 102 and 103 in
        // that order.
        assertEquals(listOf(101, 102, 103), channel(f, "Globo").streams.map { it.streamId })
    }

    @Test
    fun unreachableServerShowsTheErrorView() {
        // A server is bound and stopped at once to get a port with nothing listening, so
        // connections are refused.
        val gone = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start(); stop(0) }
        prefs("http://127.0.0.1:${gone.address.port}")
        val activity = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        val error = activity.findViewById<TextView>(R.id.live_error)
        waitFor { error.text == "Erro de conexão ao carregar canais" }
        assertEquals(android.view.View.VISIBLE, error.visibility)
    }

    @Test
    fun lockedCategoryNeedsTheRightPin() {
        val (_, f) = openLive()
        val locked = f.categoryItems.indexOfFirst { it.categoryName == "XXX Bloqueados" }
        f.categoriaAdapter.select(locked)
        val field = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as EditText
        // The PIN field is a numeric password limited to four characters.
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD, field.inputType)
        assertEquals(4, (field.filters.single() as InputFilter.LengthFilter).max)
        pin("1234")
        // A wrong PIN leaves the previous section selected.
        assertTrue(f.selectedCategory is CountrySection)
        f.categoriaAdapter.select(locked)
        // The default PIN opens the locked category, which holds a single channel.
        pin("0000")
        waitFor { f.canalAdapter.itemCount == 1 }
        assertEquals("XXX Bloqueados", f.selectedCategory!!.categoryName)
        assertEquals("Canal XXX 1", (f.canalAdapter.data[0] as LogicalChannel).displayName)
    }

    @Test
    fun playsFallsBackOpensFullScreenAndShowsEpg() {
        val (activity, f) = openLive()
        click(f, "Globo")
        val player = PlayerHolder.player!!
        // Playback starts with the first variant as a .ts stream.
        assertTrue(player.currentItem()!!.source.uri.toString().endsWith("/live/teste/senha123/101.ts"))
        // Raising an error on every listener makes the screen move to the next variant, 102.
        player.listeners.toList().forEach { it.onError(Exception("falhou")) }
        assertTrue(player.currentItem()!!.source.uri.toString().endsWith("/102.ts"))
        val epg = activity.findViewById<TextView>(R.id.epg_text)
        waitFor { epg.text.contains("Jornal Nacional") }

        player.seekTo(0, 42_000, false)
        // Clicking the channel that is already playing opens full screen instead of restarting it.
        click(f, "Globo")
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        // The full-screen intent carries the current position and the current variant's .ts and
        // .m3u8 URLs.
        assertEquals(42_000L, intent.getLongExtra("extra_start_position", 0))
        assertTrue(intent.getStringExtra("extra_primary_url")!!.endsWith("/102.ts"))
        assertTrue(intent.getStringExtra("extra_fallback_url")!!.endsWith("/102.m3u8"))
    }

    @Test
    fun favouriteToggleAddsAndRemoves() {
        val (activity, f) = openLive()
        click(f, "SBT")
        val button = activity.findViewById<android.view.View>(R.id.live_btn_favorite)
        button.performClick()
        // The favourite is keyed by SBT's stream id, 104, as a string.
        assertTrue(FavoritesManager.isLiveFavorite(ctx, "104"))
        // The favourites section, last in the list, shows it; unmarked there, it leaves the list.
        f.categoriaAdapter.select(f.categoryItems.lastIndex)
        assertEquals("Favoritos", f.selectedCategory!!.categoryName)
        assertEquals(listOf("SBT"), (f.canalAdapter.data as List<LogicalChannel>).map { it.displayName })
        button.performClick()
        assertFalse(FavoritesManager.isLiveFavorite(ctx, "104"))
        // Unmarking while the favourites section is selected empties the list at once.
        assertEquals(0, f.canalAdapter.itemCount)
    }

    @Test
    fun cloudflareBlockedShortEpgFallsBackToXmltv() {
        // The real XMLTV body is fetched from the stub first so the custom server can serve it.
        val xml = URL("$base/xmltv.php?username=teste&password=senha123").readText()
        // The API path answers 403 with an HTML block page, so the short EPG request fails and the
        // XMLTV route must supply the listings.
        serve("/player_api.php", 403) { "<title>Attention Required! | Cloudflare</title>" }
        serve("/xmltv.php", 200) { xml }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val epg = EpgFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, epg).commitNow()
        // Retrofit is pointed at the custom server, where both paths are served.
        RetrofitClient.configureRetrofit("http://127.0.0.1:${own!!.address.port}/")
        // The fetcher is called directly with channel 101 and its EPG id, and writes into the
        // fragment.
        runBlocking { EpgFetcher("teste", "senha123", LiveStream(101, "Globo HD", epgChannel = "globo.br"), epg) }
        val text = activity.findViewById<TextView>(R.id.epg_text).text.toString()
        // The panel must hold exactly four lines, with the stub programme among them.
        assertEquals(4, text.lines().size)
        assertTrue(text.contains("Jornal Nacional"))
    }

    @Test
    fun gamesListInStatusOrder() {
        // The games are served out of status order on purpose.
        serve("/jogos.json", 200) {
            """[{"status":"FIM DE JOGO","jogo":"Grêmio x Inter","canal":"SporTV"},
               {"status":"67'","jogo":"Flamengo x Palmeiras","canal":"Premiere Jogo 1"},
               {"status":"INT","jogo":"Santos x Bahia","canal":"ESPN"}]"""
        }
        ctx.getSharedPreferences("UnitVPrefs", 0).edit().putString("jogosUrl", "http://127.0.0.1:${own!!.address.port}/jogos.json").commit()
        // Opened before the home screen: the channels come from the stored catalogue.
        CacheStore.saveLiveStreams(ctx, listOf(LiveStream(202, "SporTV FHD"), LiveStream(401, "GloboNews HD"), LiveStream(201, "ESPN HD"), LiveStream(301, "Premiere Jogo 1 HD")))
        val activity = Robolectric.buildActivity(CanaisJogosActivity::class.java).setup().get()
        val games = activity.findViewById<LinearLayout>(R.id.jogos_list)
        val channels = activity.findViewById<LinearLayout>(R.id.jogos_canais)
        waitFor { channels.childCount > 0 }
        // Games are listed with the running minute first, then INT, then FIM DE JOGO, whatever the
        // JSON order.
        assertEquals(listOf("67'", "INT", "FIM DE JOGO"), (0 until games.childCount).map { (games.getChildAt(it) as TextView).text.split("  ")[0] })
        // Channels follow the games' order under their stored stream names, and a channel named by
        // no game is left out.
        assertEquals(listOf("Premiere Jogo 1 HD", "ESPN HD", "SporTV FHD"), (0 until channels.childCount).map { (channels.getChildAt(it) as TextView).text.toString() })
    }
}
