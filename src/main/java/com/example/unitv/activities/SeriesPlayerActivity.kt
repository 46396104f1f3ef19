/*
 * Plays one series episode in a full-screen landscape player, optionally followed by a queue of
 * further episodes, and records how far the viewer got. onCreate sets up the window and view.
 * onStart builds the player once, and on every start it reloads the item list from the intent and
 * seeks to the saved position. onStop and onDestroy call saveProgress, which writes per-episode
 * positions to series_resume. It also writes a per-series continue-watching JSON entry and a
 * most-recent-first order list to series_continue, and SettingsActivity.clearWatchHistory empties
 * both stores.
 */
package com.example.unitv.activities

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.media3.ui.PlayerView
import clipping.ClipSettingsBuilder
import com.example.unitv.R
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.utils.SeriesContinueStore
import datasource.HttpSourceFactory
import immutable.FixedMap
import media.ClipSettings
import media.EntryMetadata
import media.LiveSettings
import media.LiveSettingsBuilder
import media.MediaEntry
import media.MetadataBuilder
import media.PlaybackSource
import media.RequestInfo
import mediaplayer.ControllerVisibilityHandler
import mediaplayer.VideoPlayer
import mediaplayer.VideoPlayerBuilder
import org.json.JSONArray
import org.json.JSONObject
import playback.PlayerCallbacks
import source.StreamSourceFactory
import text.StringHelpers
import java.util.Collections

class SeriesPlayerActivity : AppCompatActivity() {

    /**
     * Null until the first onStart and again after onDestroy releases it; onStart reuses the
     * instance when one already exists.
     */
    var player: VideoPlayer? = null
    lateinit var playerView: PlayerView

    private companion object {
        const val NO_ID = -1
    }

    /**
     * A Center or Enter key-down while the controller is missing or hidden is consumed here
     * (returns true) and handed to the player view. Other keys, key-ups and presses while the
     * controller is showing go through default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if ((event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) &&
            event.action == KeyEvent.ACTION_DOWN) {
            val controller = playerView.r
            if (controller == null || !controller.isDisplayed()) {
                playerView.f(playerView.e())
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
        supportActionBar?.hide()
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setContentView(R.layout.activity_series_player)
        playerView = findViewById(R.id.player_view)
        playerView.setKeepScreenOn(true)
        playerView.setControllerVisibilityListener(ControllerVisibilityHandler(this, 22))
    }

    /**
     * Progress is saved before the player is detached and released, because saveProgress reads the
     * live player and returns early once it is null.
     */
    override fun onDestroy() {
        saveProgress()
        playerView.setPlayer(null)
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the immersive flags from onCreate each time the activity comes back to the
        // foreground.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
    }

    override fun onStart() {
        super.onStart()

        // HTTP source with 30-second connect and read timeouts that follows redirects.
        val loadControl = HttpSourceFactory(0).apply {
            connectTimeoutMs = 30_000
            readTimeoutMs = 30_000
            followRedirects = true
        }
        val rf = StreamSourceFactory(this).apply { dataSourceFactory = loadControl }
        val loader = rf.loader
        // If the loader does not already hold this exact factory instance, the factory is swapped
        // in and both loader caches are emptied, so nothing cached under the previous factory is
        // kept.
        if (loadControl !== loader.dataSourceFactory) {
            loader.dataSourceFactory = loadControl
            (loader.supplierCache as HashMap<*, *>).clear()
            (loader.factoryCache as HashMap<*, *>).clear()
        }
        // The player is built only once; on later starts the same instance is reused, and only its
        // items and position are reset below.
        if (player == null) {
            val builder = VideoPlayerBuilder(this)
            builder.setSourceFactory(rf)
            val newPlayer = builder.build()
            newPlayer.listeners.add(PlayerCallbacks(newPlayer, 3))
            player = newPlayer
        }

        playerView.setPlayer(player)

        val epTitle  = intent.getStringExtra("extra_ep_title") ?: "Episódio"
        val epId     = intent.getIntExtra("extra_ep_id", NO_ID)
        val epExt    = intent.getStringExtra("extra_ep_ext") ?: "mp4"
        val defaultExt = StringHelpers.stripPrefix(epExt, ".")

        // A missing or non-positive episode id (default NO_ID, -1) closes the activity before
        // anything is loaded.
        if (epId <= 0) { finish(); return }

        // The requested episode is always item 0, and queue entries or the next episode follow it.
        val items = mutableListOf<MediaEntry>().apply {
            add(createMediaItem(defaultExt, epId, epTitle))
        }

        val queueIds    = intent.getIntArrayExtra("extra_queue_ids")
        val queueExts   = intent.getStringArrayListExtra("extra_queue_exts")
        val queueTitles = intent.getStringArrayListExtra("extra_queue_titles")

        if (queueIds != null && queueExts != null && queueIds.isNotEmpty()) {
            // percorre só até o menor tamanho entre as listas da fila (títulos são opcionais)
            val minCount = minOf(queueIds.size, queueExts.size, queueTitles?.size ?: queueIds.size)
            // Example: 5 queue ids, 4 extensions and no titles give minCount 4, so the fifth id is
            // ignored. An entry whose id equals epId is skipped because that episode is already
            // item 0, and missing titles become 'Episódio <id>'.
            for (i in 0 until minCount) {
                val id    = queueIds[i]
                val ext   = StringHelpers.stripPrefix(queueExts[i] ?: "mp4", ".")
                val title = queueTitles?.get(i) ?: "Episódio $id"
                if (id != epId) {
                    items += createMediaItem(ext, id, title)
                }
            }
        } else {
            // Without a usable queue, a single next episode is appended, and only when
            // extra_next_ep_id is positive.
            val nextEpId = intent.getIntExtra("extra_next_ep_id", NO_ID)
            val nextExt  = StringHelpers.stripPrefix(intent.getStringExtra("extra_next_ep_ext") ?: "mp4", ".")
            if (nextEpId > 0) {
                items += createMediaItem(nextExt, nextEpId, "Próximo episódio")
            }
        }

        player?.apply {
            setItems(items)
            prepare()
            // Reads the position saveProgress stored under ep_<id> for the requested episode; 0 or
            // absent means playback starts at the beginning, while a saved 600000 ms resumes ten
            // minutes in.
            val savedPos = getSharedPreferences("series_resume", MODE_PRIVATE)
                .getLong("ep_$epId", 0L)
            if (savedPos > 0) seekTo(0, savedPos, false)
            setPlayWhenReady(true)
        }
    }

    /**
     * Saves progress before pausing, so the stored position is where playback stopped; the next
     * onStart reads it back.
     */
    override fun onStop() {
        super.onStop()
        saveProgress()
        player?.setPlayWhenReady(false)
    }

    /**
     * The URL is built from the saved baseUrl, username and password: trimTrailing is applied to
     * baseUrl with '/' and exactly one slash is appended. Episode 42 with ext 'mkv', user 'u' and
     * pass 'p' gives '<base>/series/u/p/42.mkv'. The episode id becomes the entry id, which
     * saveProgress later reads back as its preference key.
     */
    fun createMediaItem(ext: String, episodeId: Int, title: String): MediaEntry {
        val prefs   = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val baseUrl = StringHelpers.trimTrailing(prefs.getString("baseUrl",  "") ?: "", '/') + "/"
        val user    = prefs.getString("username", "") ?: ""
        val pass    = prefs.getString("password", "") ?: ""
        val url     = "${baseUrl}series/$user/$pass/$episodeId.$ext"
        val clipBuilder = ClipSettingsBuilder()
        val extraList = Collections.EMPTY_LIST
        val extraMap = FixedMap.EMPTY
        val liveBuilder = LiveSettingsBuilder()
        val requestInfo = RequestInfo.EMPTY
        val mediaId = episodeId.toString()
        val uri = Uri.parse(url)
        val metadataBuilder = MetadataBuilder()
        metadataBuilder.title = title
        val metadata = EntryMetadata(metadataBuilder)
        val playbackSource = if (uri != null) {
            PlaybackSource(uri, null, null, extraList, extraMap, -9223372036854775807L)
        } else {
            null
        }
        return MediaEntry(mediaId, ClipSettings(clipBuilder), playbackSource, LiveSettings(liveBuilder), metadata, requestInfo)
    }

    /**
     * Writes nothing when there is no player, current item or item id. A position past 95% of a
     * known duration is stored as 0, so a finished episode restarts: with duration 2,400,000 ms
     * the cutoff is 2,280,000, and 2,300,000 becomes 0. A negative duration is stored as 0.
     */
    fun saveProgress() {
        val p = player ?: return
        val currentItem = p.currentItem() ?: return
        val idStr = currentItem.id ?: return
        var position = p.positionMs()
        var duration = p.durationMs()
        if (duration > 0L && position > duration * 0.95) { position = 0L }
        if (duration < 0) duration = 0L
        // Keys use the id of the item now playing, which may be a queued episode rather than the
        // one the activity was opened with.
        getSharedPreferences("series_resume", MODE_PRIVATE).edit()
            .putLong("ep_$idStr",  position)
            .putLong("dur_ep_$idStr", duration)
            .apply()

        val seriesId = intent.getIntExtra("extra_series_id", -1)
        if (seriesId <= 0) return
        val seriesIdStr = seriesId.toString()
        val seriesName = intent.getStringExtra("extra_series_name")
        val seriesCover = intent.getStringExtra("extra_series_cover")
        val episodeTitle = currentItem.metadata.title?.toString()
        // A position reset to 0 (as by the 95% rule) or an unknown duration removes the series
        // from the continue list instead of saving it.
        if (position <= 0L || duration <= 0L) {
            SeriesContinueStore.remove(this, seriesIdStr)
            return
        }

        if (StringHelpers.isBlank(seriesIdStr)) return
        val prefs = getSharedPreferences("series_continue", MODE_PRIVATE)

        val hasDuration = duration > 0L && position > 0L
        if (hasDuration) {
            // One entry per series, overwritten on each save; name, cover and episode title are
            // added only when present and not blank.
            val json = JSONObject().apply {
                put("seriesId",   seriesIdStr)
                put("episodeId",  idStr)
                put("positionMs", position)
                put("durationMs", duration)
                put("updatedAt",  System.currentTimeMillis())
                if (seriesName != null && !StringHelpers.isBlank(seriesName))     put("seriesName", seriesName)
                if (seriesCover != null && !StringHelpers.isBlank(seriesCover))   put("coverUrl",   seriesCover)
                if (episodeTitle != null && !StringHelpers.isBlank(episodeTitle)) put("episodeTitle", episodeTitle)
            }
            prefs.edit().putString("s_$seriesIdStr", json.toString()).apply()
            // Rebuilds the order with this series moved to the front: an old order of
            // ['5','9','12'] with series 9 saved gives ['9','5','12']. Blank ids are dropped, and
            // unreadable stored JSON is ignored, so the list then restarts with just this id.
            val order = mutableListOf<String>()
            try {
                val old = JSONArray(prefs.getString("order", "[]") ?: "[]")
                for (i in 0 until old.length()) {
                    val sid = old.optString(i)
                    if (!StringHelpers.isBlank(sid) && sid != seriesIdStr) order.add(sid)
                }
            } catch (ignored: Exception) {}
            order.add(0, seriesIdStr)
            val arr = JSONArray()
            order.forEach { arr.put(it) }
            prefs.edit().putString("order", arr.toString()).apply()
        } else {
            SeriesContinueStore.remove(this, seriesIdStr)
        }
    }
}
