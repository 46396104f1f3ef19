/*
 * Binds adapters to small model lists inside a RecyclerView on a bare Activity, reads the bound
 * texts and clicks rows. Every callback argument is recorded in got, so the order of calls can be
 * compared. host() must run before any row lookup, since holders exist only after a measure and
 * layout pass.
 */
package app.ui.adapters

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ItemClickHandler
import app.tasks.MediaListAdapter
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.Episode
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Rows bound from models; a click on a row reaches the callback the screen passed. */
@RunWith(RobolectricTestRunner::class)
class AdapterClicksTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val got = mutableListOf<Any?>()
    private val series = Series(seriesId = 7, name = "Série Um", rating = "8.5")
    private val vod = VodStream(streamId = 3, name = "Filme Um")

    /**
     * Exact 1280 by 4000 specs leave room for every row of these short lists, so each holder is
     * found. Without the layout pass findViewHolderForAdapterPosition returns null and row()
     * fails.
     */
    private fun host(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        activity.setContentView(rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1280, 4000)
        return rv
    }

    private fun row(rv: RecyclerView, pos: Int) = rv.findViewHolderForAdapterPosition(pos)!!.itemView
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun mediaListKindsCallTheirCallbacks() {
        // With 1, the first callback takes Series and the second VodStream, and setContent puts
        // the series at position 0 and the film at 1.
        val mixed = MediaListAdapter({ s: Series -> got += s }, { v: VodStream -> got += v }, 1)
        mixed.setContent(listOf(series), listOf(vod))
        val rv = host(mixed)
        assertEquals("Série Um", text(row(rv, 0), R.id.serie_title))
        row(rv, 0).performClick()
        row(rv, 1).performClick()
        assertEquals(listOf<Any>(series, vod), got)

        got.clear()
        // With 2, the callback types are swapped and data mixes HeaderItem rows with models.
        // Positions 0 and 2 are headers, so the clicks at 3 and then 1 give the series and then
        // the film.
        val search = MediaListAdapter({ v: VodStream -> got += v }, { s: Series -> got += s }, 2)
        search.data = listOf(HeaderItem("FILMES"), vod, HeaderItem("SÉRIES"), series)
        val rv2 = host(search)
        assertEquals("SÉRIES", text(row(rv2, 2), R.id.txtEpisodeTitle))
        row(rv2, 3).performClick()
        row(rv2, 1).performClick()
        assertEquals(listOf<Any>(series, vod), got)

        got.clear()
        // The single ItemClickHandler constructor binds EpisodeViewHolder rows whose title is a
        // star plus the rating, "★ 8.5" from rating 8.5, and whose divider view carries the click.
        val ranked = MediaListAdapter(ItemClickHandler { got += it })
        ranked.data = listOf(series)
        val h = host(ranked).findViewHolderForAdapterPosition(0) as EpisodeViewHolder
        assertEquals("★ 8.5", h.title.text.toString())
        h.divider.performClick()
        assertEquals(listOf<Any>(series), got)
    }

    @Test
    fun liveChannelAndSeasonRows() {
        val a = LiveChannelAdapter { c: LogicalChannel -> got += c }
        val b = LogicalChannel("Canal B", listOf(LiveStream(streamId = 2, name = "Canal B HD", categoryId = "9")))
        a.setItems(listOf(LogicalChannel("Canal A", listOf(LiveStream(streamId = 1, name = "Canal A"))), b))
        val rv = host(a)
        // Row 1's subtitle is built from categoryId "9" of channel B's stream.
        assertEquals("Categoria ID: 9", text(row(rv, 1), R.id.live_subtitle))
        row(rv, 1).performClick()
        assertEquals(listOf<Any>(b), got)
        // A click also moves selectedPosition to the clicked row.
        assertEquals(1, a.selectedPosition)

        // Given season strings, rows read "Temp. " plus the season, and the callback gets the
        // string itself.
        val seasons = LiveChannelAdapter(listOf("1", "2")) { s -> got += s }
        val rv2 = host(seasons)
        assertEquals("Temp. 2", text(row(rv2, 1), R.id.text_season_item))
        row(rv2, 1).performClick()
        assertEquals("2", got.last())
    }

    @Test
    fun episodeAndSeriesRows() {
        // Resume keys are built from the episode id: 30000 ms watched of 60000 ms is half, shown
        // as progress 500. apply() updates the in-memory preferences at once, so the adapter sees
        // them when it binds.
        activity.getSharedPreferences("series_resume", Context.MODE_PRIVATE).edit()
            .putLong("ep_10", 30000).putLong("dur_ep_10", 60000).apply()
        val ep = Episode(id = "10", episodeNum = 1, title = "Piloto")
        val rv = host(SeriesEpisodeAdapter(listOf(ep)) { got += it })
        val h = rv.findViewHolderForAdapterPosition(0) as ResumeViewHolder
        assertEquals("E1: Piloto", h.title.text.toString())
        assertEquals(500, h.progress.progress)
        h.itemView.performClick()
        assertEquals(listOf<Any?>(ep), got)

        val cards = SeriesEpisodeAdapter { s: Series -> got += s }
        cards.items = listOf(series)
        row(host(cards), 0).performClick()
        assertEquals(series, got.last())
    }

    @Test
    fun serverRowsMarkTheSavedAccountConnected() {
        activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", "http://localhost:8080/").putString("username", "u").putString("password", "p").apply()
        // An empty name, so its row falls back to the "Servidor Principal" title.
        val other = AppInfoModel.UrlModel("", "http://localhost:9090/get.php?username=x&password=y")
        val a = ServerAdapter { got += it }
        // The first URL has the saved account's host, port, username and password plus a type
        // parameter, and is marked connected. The other differs and shows as available.
        a.setServers(listOf(AppInfoModel.UrlModel("Casa", "http://localhost:8080/get.php?username=u&password=p&type=m3u"), other))
        val rv = host(a)
        assertEquals("Status: Conectado", text(row(rv, 0), R.id.statusView))
        assertEquals("Status: Disponível", text(row(rv, 1), R.id.statusView))
        assertEquals("Servidor Principal", text(row(rv, 1), R.id.titleView))
        (rv.findViewHolderForAdapterPosition(1) as ServerViewHolder).cardView.performClick()
        assertEquals(listOf<Any?>(other), got)
    }
}
