/*
 * A local HttpServer answers every request with whatever status and body run() set last. Each call
 * builds a LoginAuthRequest on an unstarted LoginActivity and blocks until its result arrives.
 */
package app.tasks

import android.content.Context
import com.example.unitv.activities.LoginActivity
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

/** LoginAuthRequest's failure answers, served here. */
@RunWith(RobolectricTestRunner::class)
class LoginAuthRequestTest {
    /**
     * Written by run() on the test thread and read by the server's handler thread for the next
     * request.
     */
    private var code = 200
    private var answer = ""
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            ex.requestBody.readAllBytes()
            val bytes = answer.toByteArray()
            // The length sent is in bytes: "não é json" has 10 characters but 12 UTF-8 bytes.
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * Only constructed, not set up, so no lifecycle runs; the panel URL points at this server's
     * /panel/ path.
     */
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).get().also {
        it.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putString("panelUrl", "http://127.0.0.1:${server.address.port}/panel/").commit()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun run(status: Int, body: String): Any? {
        code = status
        answer = body
        return runBlocking { LoginAuthRequest(activity, "android", "u", "p").run() }
    }

    @Test
    fun errorStatusAndMissingDataGiveNull() {
        // A 500 status gives null even though the body holds a usable data field.
        assertNull(run(500, """{"data":"{\"urls\":[]}"}"""))
        assertNull(run(200, """{"status":"ok"}"""))
        assertNull(run(200, """{"data":"   "}"""))
        assertNull(run(200, "não é json"))
        // the same exchange with "data" present gives the model, so the nulls above come from the answers
        val ok = run(200, """{"data":"{\"urls\":[{\"name\":\"A\"}]}"}""") as com.example.unitv.models.AppInfoModel
        assertEquals("A", ok.urls!![0].name)
    }
}
