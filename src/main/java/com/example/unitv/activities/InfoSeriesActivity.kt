package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.tasks.ProgressHider
import app.tasks.SeriesActionListener
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.utils.FavoritesManager
import com.example.unitv.utils.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Info of the series passed as "serie": back, favourite toggle and episodes. */
class InfoSeriesActivity : AppCompatActivity() {

    lateinit var serie: Series
    var isFavorite = false
    lateinit var imageFav: ImageView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_info_series)
        serie = intent.getSerializableExtra("serie") as Series
        imageFav = findViewById(R.id.img_info_fav)
        progressBar = findViewById(R.id.progress_info)
        ImageLoader.loadImageOrDefault(findViewById(R.id.img_info_cover), serie.cover, R.drawable.poster_default)
        findViewById<TextView>(R.id.txt_info_name).text = serie.name
        findViewById<TextView>(R.id.txt_info_plot).text = serie.plot ?: ""
        findViewById<View>(R.id.btn_info_voltar).setOnClickListener(SeriesActionListener(this, SeriesActionListener.ACAO_VOLTAR))
        findViewById<View>(R.id.btn_info_favorito).setOnClickListener(SeriesActionListener(this, SeriesActionListener.ACAO_FAVORITAR))
        val btnEpisodios = findViewById<View>(R.id.btn_info_episodios)
        btnEpisodios.setOnClickListener(SeriesActionListener(this, 2))
        btnEpisodios.requestFocus()
        // The favourite state is read off the main thread; the bar hides once it is shown.
        lifecycleScope.launch {
            val id = serie.seriesId.toString()
            isFavorite = withContext(Dispatchers.IO) { FavoritesManager.getFavoriteSeriesIds(this@InfoSeriesActivity).contains(id) }
            imageFav.alpha = if (isFavorite) 1f else 0.45f
            ProgressHider(this@InfoSeriesActivity).run()
        }
    }
}
