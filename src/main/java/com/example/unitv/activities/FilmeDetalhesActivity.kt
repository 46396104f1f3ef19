package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.tasks.VodInfoLoader
import com.example.unitv.R
import kotlinx.coroutines.launch

/** Film details from get_vod_info (VodInfoLoader) and the play button. */
class FilmeDetalhesActivity : AppCompatActivity() {
    lateinit var progressBar: ProgressBar
    lateinit var txtDescription: TextView
    lateinit var txtYear: TextView
    lateinit var txtGenre: TextView
    var txtCast: TextView? = null
    lateinit var txtRating: TextView
    lateinit var txtDuration: TextView
    lateinit var txtAdded: TextView
    lateinit var poster: ImageView
    lateinit var movieBg: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_filme_detalhes)
        progressBar = findViewById(R.id.progressBar)
        txtDescription = findViewById(R.id.txtDescription)
        txtYear = findViewById(R.id.txtYear)
        txtGenre = findViewById(R.id.txtGenre)
        txtCast = findViewById(R.id.txtCast)
        txtRating = findViewById(R.id.txtRating)
        txtDuration = findViewById(R.id.txtDuration)
        txtAdded = findViewById(R.id.txtAdded)
        poster = findViewById(R.id.poster)
        movieBg = findViewById(R.id.movieBg)
        findViewById<TextView>(R.id.txtTitle).text = intent.getStringExtra("extra_vod_name")

        val btnPlay = findViewById<android.view.View>(R.id.btnPlay)
        btnPlay.setOnClickListener {
            startActivity(Intent(this, VodPlayerActivity::class.java).putExtras(intent))
        }
        btnPlay.requestFocus()

        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val loader = VodInfoLoader(
            this,
            prefs.getString("baseUrl", "") ?: "",
            prefs.getString("username", "") ?: "",
            prefs.getString("password", "") ?: ""
        )
        lifecycleScope.launch { loader.load() }
    }
}
