package com.example.unitv.activities

import android.os.Bundle
import androidx.fragment.app.a_2
import com.example.unitv.R
import com.example.unitv.models.Series
import compat.CompatActivity
import app.renrerio.SeriesDetailFragment

class SeriesDetalheActivity : CompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detalhe)

        if (savedInstanceState == null) {
            // A missing or non-Series extra becomes null, and that null is still passed on under
            // the same "serie" key.
            val serie = intent.getSerializableExtra("serie") as? Series
            val fragment = SeriesDetailFragment().apply {
                M(Bundle().apply {
                    putSerializable("serie", serie)
                })
            }
            val fragmentManager = screenFragments
            val transaction = a_2(fragmentManager)
            transaction.h(R.id.detalhe_container, fragment)
            transaction.e(false)
        }
    }
}
