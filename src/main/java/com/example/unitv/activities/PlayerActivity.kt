package com.example.unitv.activities

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.ui.PlayerView
import com.example.unitv.R
import media.MediaEntry
import mediaplayer.VideoPlayer
import mediaplayer.VideoPlayerBuilder

// Full-screen live player: the primary URL, then the fallback URL when the first one fails.
class PlayerActivity : AppCompatActivity(), VideoPlayer.Listener {
    var player: VideoPlayer? = null
    private var onFallback = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_player)
        val view = findViewById<PlayerView>(R.id.player_full)
        val p = VideoPlayerBuilder(this).build()
        p.listeners.add(this)
        view.player = p
        player = p
        play(intent.getStringExtra("extra_primary_url") ?: return finish(), intent.getLongExtra("extra_start_position", 0L))
    }

    private fun play(url: String, position: Long) {
        val p = player ?: return
        p.setItems(listOf(MediaEntry.fromUri(url)))
        p.prepare()
        if (position > 0) p.seekTo(0, position, false)
        p.setPlayWhenReady(true)
    }

    override fun onError(error: Exception) {
        val fallback = intent.getStringExtra("extra_fallback_url")
        if (!onFallback && fallback != null) { onFallback = true; play(fallback, 0L) }
        else Toast.makeText(this, "Não foi possível reproduzir o canal.", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }
}
