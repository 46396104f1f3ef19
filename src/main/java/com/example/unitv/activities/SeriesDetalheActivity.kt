package com.example.unitv.activities

import android.os.Bundle
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.utils.CacheStore
import androidx.appcompat.app.AppCompatActivity
import app.renrerio.SeriesDetailFragment

class SeriesDetalheActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detalhe)

        if (savedInstanceState == null) {
            // Without a "serie" extra the series is looked up in the cache by "extra_series_id"
            // (DisneyFragment); if neither gives one, null is passed on under the "serie" key.
            val serie = intent.getSerializableExtra("serie") as? Series
                ?: CacheStore.loadSeries(this)?.find { it.seriesId == intent.getIntExtra("extra_series_id", -1) }
            val fragment = SeriesDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("serie", serie)
                }
            }
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.detalhe_container, fragment)
            transaction.commit()
        }
    }
}
