/*
 * Drives MainActivity's loading against StubServer with a saved account, then compares
 * SessionCaches with the activity's own list, the gzip files under json_cache and a provider mini
 * cache built from those files. SessionCaches is process-wide, so setUp clears it and the test
 * polls it to know when loading has ended. The disk and mini-cache checks can only pass after that
 * point, because they read files that loading writes.
 */
package app.tasks

import android.content.Context
import android.os.Looper
import com.example.unitv.activities.MainActivity
import com.example.unitv.utils.CacheStore
import com.example.unitv.utils.MiniCacheBuilder
import com.example.unitv.utils.SessionCaches
import com.example.unitv.utils.StreamingProviderMiniDiskCache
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
import stubserver.StubServer
import java.io.File

/** MainActivity's DataLoader against the stub server fills CacheStore and SessionCaches; the disk copy reads back. */
@RunWith(RobolectricTestRunner::class)
class DataLoaderTest {
    private lateinit var server: HttpServer
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // SessionCaches outlives a single test. Without emptying liveStreams here, a list left by
        // an earlier test would end the wait below at once.
        SessionCaches.apply { vodCatalog = emptyList(); seriesCatalog = emptyList(); liveStreams = emptyList(); vodCategories = emptyList(); seriesCategories = emptyList() }
        server = StubServer.start(0, File("stubs/server/data"))
        // commit() writes synchronously, so the URL with the port read from the running server,
        // and the account, are stored before MainActivity reads them.
        ctx.getSharedPreferences("UnitVPrefs", 0).edit()
            .putString("baseUrl", "http://127.0.0.1:${server.address.port}")
            .putString("username", "teste").putString("password", "senha123").commit()
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun loadsStubListsAndReadsThemBackFromDisk() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20000
        // Polls every 20 ms for at most 20 s and does not fail on timeout, leaving that to the
        // assertions. Only liveStreams is watched, so the other lists must be filled no later than
        // it.
        while (SessionCaches.liveStreams.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // Runs work queued on the main looper, so anything posted there during loading, such as
        // setting activity.vodList, is applied before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(19, SessionCaches.vodCatalog.size)
        assertEquals("Cidade de Deus (2002)", SessionCaches.vodCatalog.first().name)
        assertEquals("mp4", SessionCaches.vodCatalog.first().containerExtension)
        assertEquals(listOf(301, 302, 303, 304, 305, 306, 307, 308), SessionCaches.seriesCatalog.map { it.seriesId })
        assertEquals(14, SessionCaches.liveStreams.size)
        assertEquals("globo.br", SessionCaches.liveStreams.first().getEpgChannelId())
        assertEquals("Netflix Filmes", SessionCaches.vodCategories[1].categoryName)
        assertEquals(8, SessionCaches.seriesCategories.size)
        assertEquals(SessionCaches.vodCatalog, activity.vodList)
        assertTrue(File(ctx.filesDir, "json_cache/vod_streams.json.gz").length() > 0)

        // A later start reads the same lists from disk.
        assertEquals(SessionCaches.vodCatalog, CacheStore.loadVodStreams(ctx))
        // Each comparison uses the models' equals, so the disk round trip must give lists equal to
        // the ones loaded over the network.
        assertEquals(SessionCaches.seriesCatalog, CacheStore.loadSeries(ctx))
        assertEquals(SessionCaches.liveStreams, CacheStore.loadLiveStreams(ctx))
        assertEquals(SessionCaches.vodCategories, CacheStore.loadVodCategories(ctx))
        assertEquals(SessionCaches.seriesCategories, CacheStore.loadSeriesCategories(ctx))

        // The provider mini cache is built from those files: category matches first, then
        // action-like titles/genres as fallback; adult titles never.
        val mini = MiniCacheBuilder.buildMiniCache(ctx, "netflix", listOf("Netflix"))!!
        assertEquals(listOf(1101, 1102, 1601), mini.vod.map { it.streamId })
        // Seven of the eight series loaded above pass the filter; 308 is left out.
        assertEquals(listOf(301, 302, 303, 304, 305, 306, 307), mini.series.map { it.seriesId })
        // The mini cache is also kept on disk and read back by the category name rather than the
        // lower-case key, with the same vod entries.
        assertEquals(mini.vod, StreamingProviderMiniDiskCache.load(ctx, "Netflix")!!.vod)
    }
}
