/*
 * Points panelUrl and tmdbUrl at a local StubServer and optionally stores an account. It then
 * launches SplashActivity and keeps building whichever activity the current one started, until
 * none is started or eight hops are made. settle() lets background work and the main looper catch
 * up between hops, and texts() walks the final window to print its visible strings.
 */
package com.example.unitv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.unitv.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/**
 * Runs the program on Robolectric, the Android host here (see README): starts the stub server, launches
 * SplashActivity, follows the screens it opens and prints the activity reached and the texts on screen.
 * Not part of the test run (the name matches no test pattern); -Dunitv.user and -Dunitv.pass store an account.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val server = StubServer.start(0, File("stubs/server/data"))
        val base = "http://127.0.0.1:${server.address.port}"
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UnitVPrefs", 0).edit()
            .putString("panelUrl", "$base/panel/").putString("tmdbUrl", base)
        // Without -Dunitv.user no baseUrl or account is stored; the password defaults to empty.
        System.getProperty("unitv.user")?.let {
            prefs.putString("baseUrl", base).putString("username", it)
                .putString("password", System.getProperty("unitv.pass", ""))
        }
        prefs.commit()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (step in 0 until 8) {
            settle()
            // nextStartedActivity removes the Intent it returns, so each hop sees only what the
            // current activity started.
            val next = shadowOf(activity).nextStartedActivity ?: break
            println("-> ${next.component?.shortClassName}")
            @Suppress("UNCHECKED_CAST")
            val target = Class.forName(next.component!!.className) as Class<Activity>
            // The Intent is passed on, so the next activity receives its extras.
            activity = Robolectric.buildActivity(target, next).setup().get()
        }
        settle()
        println("Activity reached: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  text: $it") }
        server.stop(0)
    }

    /**
     * Thirty rounds of a real 100 ms sleep followed by a main-looper idle, about 3 s, so threads
     * started by the activity can finish and post their results.
     */
    private fun settle() = repeat(30) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE prunes its whole subtree. Buttons are TextViews, so their
        // labels are printed too.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
