package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.renrerio.StreamCacheLoader
import com.example.unitv.R
import com.example.unitv.utils.ChannelNames
import com.example.unitv.utils.ChannelUtils
import com.example.unitv.utils.SessionCaches
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import ui.channellist.ChannelComparator
import ui.sorting.ButtonAndStreamComparator

// Games of the day (JSON list at the "jogosUrl" setting) by status, and the channels showing them.
class CanaisJogosActivity : AppCompatActivity() {
    var jogos: List<MainActivity.JogoJson> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_canais_jogos)
        val url = getSharedPreferences("UnitVPrefs", MODE_PRIVATE).getString("jogosUrl", "") ?: ""
        lifecycleScope.launch {
            jogos = try {
                withContext(Dispatchers.IO) {
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                        Gson().fromJson(it.body?.string(), Array<MainActivity.JogoJson>::class.java).toList()
                    }
                }.sortedWith(ChannelComparator(8))
            } catch (e: Exception) { emptyList() }
            // The channels come from the session, else from the stored catalogue.
            withContext(Dispatchers.IO) { StreamCacheLoader(applicationContext).invoke(this) }
            show()
        }
    }

    private fun show() {
        val games = findViewById<LinearLayout>(R.id.jogos_list)
        games.removeAllViews()
        if (jogos.isEmpty()) games.addView(TextView(this).apply { text = "Nenhum jogo disponível" })
        for (j in jogos) games.addView(TextView(this).apply { text = "${j.status ?: ""}  ${j.jogo ?: ""}  ${j.canal ?: ""}" })
        val channels = findViewById<LinearLayout>(R.id.jogos_canais)
        channels.removeAllViews()
        val streams = SessionCaches.liveStreams.filter { sortName(this, it.name) > 0 }.sortedWith(ButtonAndStreamComparator(this, 1))
        for (s in streams) channels.addView(Button(this).apply {
            text = s.name
            setOnClickListener {
                val (primary, fallback) = ChannelUtils.liveUrls(this@CanaisJogosActivity, s.streamId)
                startActivity(Intent(this@CanaisJogosActivity, PlayerActivity::class.java)
                    .putExtra("extra_primary_url", primary).putExtra("extra_fallback_url", fallback))
            }
        })
    }

    companion object {
        // Rank of a channel: higher for the channel of a game listed earlier, 0 without a game.
        fun sortName(activity: CanaisJogosActivity, name: String): Int {
            val i = activity.jogos.indexOfFirst { it.canal.equals(ChannelNames.logicalName(name), ignoreCase = true) }
            return if (i < 0) 0 else activity.jogos.size - i
        }
    }
}
