/*
 * Tests CredentialValidator against an in-process HTTP server that answers every path with status
 * 200 and the body last stored in answer, so each validate call chooses the reply. The activity is
 * built but not set up; it serves as the Context for the validator and for CacheStore.
 */
package app.tasks

import com.example.unitv.activities.SplashActivity
import com.example.unitv.utils.CacheStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

/** CredentialValidator's branches against answers served here. */
@RunWith(RobolectricTestRunner::class)
class CredentialValidatorTest {
    private var answer = ""
    /**
     * Bound to loopback on a free port and started when the test instance is created; tearDown
     * stops it after each test.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val bytes = answer.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val activity = Robolectric.buildActivity(SplashActivity::class.java).get()

    @After
    fun tearDown() = server.stop(0)

    private fun validate(body: String): Boolean {
        answer = body
        // runBlocking waits for the suspending validate, so its result and any cached user are
        // ready on return.
        return runBlocking { CredentialValidator("http://127.0.0.1:${server.address.port}", "u", "p", activity).validate() }
    }

    /**
     * exp_date is a string of epoch seconds, which is why the tests divide currentTimeMillis by
     * 1000.
     */
    private fun user(status: String, exp: Long) = """{"user_info":{"username":"u","status":"$status","exp_date":"$exp"}}"""

    @Test
    fun refusesExpiredBlockedDisabledAndNonJson() {
        val future = System.currentTimeMillis() / 1000 + 86400
        // Expired 60 seconds ago, refused even though the status is Active.
        assertFalse(validate(user("Active", System.currentTimeMillis() / 1000 - 60)))
        assertFalse(validate("User blocked"))
        assertFalse(validate(user("Disabled", future)))
        assertFalse(validate("<html>erro</html>"))
        // None of the refused answers leaves a cached user.
        assertNull(CacheStore.loadCurrentUser(activity))
    }

    @Test
    fun acceptsActiveWithFutureExpiryAndCachesTheUser() {
        val future = System.currentTimeMillis() / 1000 + 86400
        assertTrue(validate(user("Active", future)))
        // On acceptance the cached user keeps the same exp_date, one day ahead.
        assertEquals(future, CacheStore.loadCurrentUser(activity)!!.exp_date)
    }
}
