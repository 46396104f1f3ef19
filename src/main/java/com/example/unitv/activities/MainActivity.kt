package com.example.unitv.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.renrerio.DisneyFragment
import app.renrerio.KidsFragment
import app.renrerio.NetflixFragment
import app.renrerio.ParamountFragment
import app.renrerio.PrimeVideoFragment
import app.tasks.DataLoader
import app.tasks.MediaListAdapter
import app.tasks.TmdbOverviewLoader
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ChannelUtils
import com.example.unitv.utils.ContentFilters
import com.example.unitv.utils.SessionCaches
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.channellist.ChannelComparator

/** Home: loads the catalogue (DataLoader) and opens each section. */
class MainActivity : AppCompatActivity() {
    var vodList: List<VodStream> = emptyList()
    var seriesList: List<Series> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_main)
        open(R.id.btn_home_canais, CanaisActivity::class.java)
        open(R.id.btn_home_filmes, FilmesActivity::class.java)
        open(R.id.btn_home_series, SeriesActivity::class.java)
        open(R.id.btn_home_busca, SearchActivity::class.java)
        open(R.id.btn_home_config, SettingsActivity::class.java)
        open(R.id.btn_home_jogos, CanaisJogosActivity::class.java)
        open(R.id.btn_home_star, StarActivity::class.java)
        open(R.id.btn_home_renrerio, RenrerioActivity::class.java)
        place(R.id.btn_home_netflix) { NetflixFragment() }
        place(R.id.btn_home_disney) { DisneyFragment() }
        place(R.id.btn_home_paramount) { ParamountFragment() }
        place(R.id.btn_home_prime) { PrimeVideoFragment() }
        place(R.id.btn_home_kids) { KidsFragment() }
        findViewById<Button>(R.id.btn_home_lista_canais).setOnClickListener { showLiveList() }
        lifecycleScope.launch(Dispatchers.IO) { DataLoader(this@MainActivity).load() }
    }

    private fun open(id: Int, target: Class<*>) =
        findViewById<Button>(id).setOnClickListener { startActivity(Intent(this, target)) }

    private fun place(id: Int, fragment: () -> Fragment) = findViewById<Button>(id).setOnClickListener {
        supportFragmentManager.beginTransaction().replace(R.id.main_browse_fragment, fragment()).commit()
    }

    fun onDataLoaded() {
        findViewById<TextView>(R.id.home_status).text =
            getString(R.string.home_contagem, vodList.size, seriesList.size, SessionCaches.liveStreams.size)
    }

    /** Recent safe titles; a click looks up the overview. */
    fun refreshUi() {
        val row = findViewById<LinearLayout>(R.id.home_recent)
        row.removeAllViews()
        val films = vodList.filter(ContentFilters::isVodSafe).sortedWith(ChannelComparator(this, 6)).take(5).map { it.name to false }
        val series = seriesList.filter(ContentFilters::isSeriesSafe).take(5).map { it.name to true }
        for ((title, isSeries) in films + series) {
            row.addView(Button(this).apply {
                text = title
                setOnClickListener {
                    lifecycleScope.launch(Dispatchers.IO) { TmdbOverviewLoader(isSeries, this@MainActivity, title).load() }
                }
            })
        }
    }

    fun showLiveList() {
        val list = layoutInflater.inflate(R.layout.dialog_live_list, null) as RecyclerView
        val dialog = AlertDialog.Builder(this).setTitle(R.string.home_lista_canais).setView(list).create()
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = MediaListAdapter(SessionCaches.liveStreams, this, dialog)
        dialog.show()
    }

    fun playLiveStream(stream: LiveStream) {
        val (primary, fallback) = ChannelUtils.liveUrls(this, stream.streamId)
        startActivity(Intent(this, PlayerActivity::class.java)
            .putExtra("extra_primary_url", primary)
            .putExtra("extra_fallback_url", fallback))
    }

    /** "Cidade de Deus (2002)" -> ("Cidade de Deus", "2002"); without a year in brackets, (title, null). */
    fun splitTitleAndYear(title: String): Pair<String, String?> {
        val m = Regex("""^(.*?)\s*\((\d{4})\).*$""").find(title.trim()) ?: return title.trim() to null
        return m.groupValues[1] to m.groupValues[2]
    }

    fun showOverview(context: Context, title: String, overview: String) {
        AlertDialog.Builder(context).setTitle(title).setMessage(overview).setPositiveButton("OK", null).show()
    }

    /** A game of the games list; status orders it (ChannelComparator kind 8). */
    data class JogoJson(val status: String? = null, val jogo: String? = null, val canal: String? = null)

    companion object {
        /** "added" in seconds (Xtream timestamp); anything else is 0. */
        fun parseDate(added: String?): Long {
            return added?.trim()?.toLongOrNull() ?: 0L
        }
    }
}
