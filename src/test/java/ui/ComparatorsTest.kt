/*
 * Checks the orderings given by ChannelComparator for episodes and game statuses and by
 * ButtonAndStreamComparator for game channels. It also checks ImageLoader's private URL check,
 * reached through reflection.
 */
package ui

import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Episode
import com.example.unitv.utils.ImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ui.channellist.ChannelComparator
import ui.sorting.ButtonAndStreamComparator

@RunWith(RobolectricTestRunner::class)
class ComparatorsTest {
    @Test
    fun episodesSortByNumber() {
        val eps = listOf(3, 1, 2).map { Episode(id = "$it", episodeNum = it) }
        // With 13, episodes sort by episodeNum ascending: 3, 1, 2 become 1, 2, 3.
        assertEquals(listOf(1, 2, 3), eps.sortedWith(ChannelComparator(13)).map { it.episodeNum })
    }

    @Test
    fun gamesSortLiveThenHalfTimeThenRestThenFinished() {
        val games = listOf("FIM DE JOGO", "20:00", "INT", "45'", "ADIADO").map { MainActivity.JogoJson(it) }
        // The input is shuffled, so the result shows the comparator's rank for each status rather
        // than kept input order.
        assertEquals(listOf("45'", "INT", "20:00", "FIM DE JOGO", "ADIADO"), games.sortedWith(ChannelComparator(8)).map { it.status })
    }

    @Test
    fun gameChannelsFollowTheGamesOrder() {
        val activity = Robolectric.buildActivity(CanaisJogosActivity::class.java).get()
        activity.jogos = listOf(MainActivity.JogoJson("45'", "A x B", "Globo"), MainActivity.JogoJson("INT", "C x D", "ESPN"))
        val streams = listOf("Outro", "ESPN HD", "Globo FHD").map { LiveStream(name = it) }
        // Streams follow activity.jogos: the name containing the first game's channel comes first,
        // then the second's, and a name matching no game comes last.
        assertEquals(listOf("Globo FHD", "ESPN HD", "Outro"), streams.sortedWith(ButtonAndStreamComparator(activity, 1)).map { it.name })
    }

    @Test
    fun imageUrlLosesQuotesAndPlaceholdersAreNoImage() {
        // toValidImageUrl is private, so it is reached by reflection and invoked on the
        // ImageLoader object itself.
        val m = ImageLoader::class.java.getDeclaredMethod("toValidImageUrl", String::class.java).apply { isAccessible = true }
        // Surrounding spaces and then the quotes are stripped from the URL.
        assertEquals("http://localhost/a.png", m.invoke(ImageLoader, " \"http://localhost/a.png\" "))
        assertNull(m.invoke(ImageLoader, "\"null\""))
        assertNull(m.invoke(ImageLoader, "ftp://localhost/a.png"))
    }
}
