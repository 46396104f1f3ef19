package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.tasks.VodInfoLoader
import com.example.unitv.R
import com.example.unitv.utils.FavoritesManager
import kotlinx.coroutines.launch

/** Film details from get_vod_info (VodInfoLoader), the play button and the favourite toggle. */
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

        // Favourite films are a JSON set of ids under "favoriteMovies" in "AppFavorites", as series are.
        val movieId = intent.getIntExtra("extra_vod_id", 0).toString()
        val btnFavorite = findViewById<android.view.View>(R.id.btnFavorite)
        btnFavorite.alpha = if (FavoritesManager.getFavoriteMovieIds(this).contains(movieId)) 1f else 0.45f
        btnFavorite.setOnClickListener {
            val favoritos = FavoritesManager.getFavoriteMovieIds(this).toMutableSet()
            val added = movieId !in favoritos
            if (added) favoritos.add(movieId) else favoritos.remove(movieId)
            getSharedPreferences("AppFavorites", MODE_PRIVATE).edit()
                .putString("favoriteMovies", FavoritesManager.gson.toJson(favoritos)).apply()
            Toast.makeText(this, if (added) "Adicionado aos favoritos." else "Removido dos favoritos.", Toast.LENGTH_SHORT).show()
            btnFavorite.alpha = if (added) 1f else 0.45f
        }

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
