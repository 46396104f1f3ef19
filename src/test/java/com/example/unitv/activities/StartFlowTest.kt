/*
 * Drives SplashActivity, LoginActivity, ChangePlaylistActivity and SettingsActivity through their
 * views, using the UnitVPrefs file and Robolectric's main looper. StubServer runs on a free port
 * wherever a network answer is needed. settleUntil is the only wait: it interleaves looper idling
 * with short sleeps so background work can finish, and it gives up silently, leaving the next
 * assertion to fail. Each test starts from empty preferences, which the splash test without an
 * account relies on.
 */
package com.example.unitv.activities

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.ui.adapters.ServerViewHolder
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

/** Start, login, server choice and settings screens, run from their own code. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)

    /**
     * Up to 100 rounds of idle, check, then a 50 ms sleep, so roughly 5 s before it stops waiting.
     */
    private fun settleUntil(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun splashTarget(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        // nextStartedActivity removes what it returns, so the Intent is kept in next the moment
        // one appears.
        settleUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        return next?.component?.className
    }

    @Test
    fun splashWithoutAccountOpensLogin() {
        assertEquals(LoginActivity::class.java.name, splashTarget())
    }

    @Test
    fun splashWithTheStubsExpiredAccountOpensLogin() {
        val server = StubServer.start(0, File("stubs/server/data"))
        try {
            // Even with this account saved and the server reachable, the splash still opens login
            // for it.
            prefs.edit().putString("baseUrl", "http://127.0.0.1:${server.address.port}/")
                .putString("username", "teste").putString("password", "senha123").commit()
            assertEquals(LoginActivity::class.java.name, splashTarget())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun loginAgainstTheStubPanelShowsTheRefusal() {
        val server = StubServer.start(0, File("stubs/server/data"))
        try {
            prefs.edit().putString("panelUrl", "http://127.0.0.1:${server.address.port}/panel/").commit()
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<EditText>(R.id.etUsername).setText("teste")
            login.findViewById<EditText>(R.id.etPassword).setText("senha123")
            login.findViewById<View>(R.id.btnLogin).performClick()
            // Read from resources, so the comparison follows the app's current refusal text.
            val refusal = login.getString(R.string.login_failed)
            settleUntil { ShadowToast.getTextOfLatestToast() == refusal }
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
            // A refused login starts no activity.
            assertNull(shadowOf(login).nextStartedActivity)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun playlistListsTheSavedServersAndAClickConnectsOne() {
        val info = AppInfoModel(listOf(
            AppInfoModel.UrlModel("Servidor A", "http://127.0.0.1:9/get.php?username=ana&password=a1"),
            AppInfoModel.UrlModel("Servidor B", "http://localhost:9/get.php?username=bia&password=b2&type=m3u")
        ))
        ChangePlaylistActivity.PanelPrefs(RuntimeEnvironment.getApplication()).save(info)
        // visible() attaches the window, so the list can lay out and bind its rows.
        val screen = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().visible().get()
        val list = screen.recyclerPlaylist
        fun holder(i: Int) = list.findViewHolderForAdapterPosition(i) as ServerViewHolder
        settleUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Servidor B", holder(1).titleView.text.toString())
        // Before the click no saved account matches, so B shows as available.
        assertEquals("Status: Disponível", holder(1).statusView.text.toString())

        holder(1).cardView.performClick()
        settleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // The base URL is B's scheme, host and port with a trailing slash, with path and query
        // dropped. Username and password come from the query, while type is ignored.
        assertEquals("http://localhost:9/", prefs.getString("baseUrl", null))
        assertEquals("bia", prefs.getString("username", null))
        assertEquals("b2", prefs.getString("password", null))
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // A new layout pass rebinds the rows, so their status reflects the account just saved.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        assertEquals("Status: Conectado", holder(1).statusView.text.toString())
        // A, whose host, user and password all differ, stays available.
        assertEquals("Status: Disponível", holder(0).statusView.text.toString())
    }

    @Test
    fun settingsClearsWatchHistory() {
        val app = RuntimeEnvironment.getApplication()
        // Seeds one entry in each history file; the click must empty both files entirely, not only
        // these keys.
        app.getSharedPreferences("series_resume", Context.MODE_PRIVATE).edit().putLong("ep_1", 5000).commit()
        app.getSharedPreferences("series_continue", Context.MODE_PRIVATE).edit().putString("order", "[1]").commit()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.settingsWatchHistory).performClick()
        assertTrue(app.getSharedPreferences("series_resume", Context.MODE_PRIVATE).all.isEmpty())
        assertTrue(app.getSharedPreferences("series_continue", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun settingsLogoutForgetsTheAccountAndOpensLogin() {
        prefs.edit().putString("baseUrl", "http://127.0.0.1:9/").putString("username", "ana")
            .putString("password", "a1").commit()
        val settings: Activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.settingsLogout).performClick()
        // Logout removes all three account values, then opens login and finishes settings.
        assertNull(prefs.getString("baseUrl", null))
        assertNull(prefs.getString("username", null))
        assertNull(prefs.getString("password", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        assertTrue(settings.isFinishing)
    }
}
