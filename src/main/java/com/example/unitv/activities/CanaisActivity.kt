package com.example.unitv.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.renrerio.LiveTvFragment
import com.example.unitv.R

class CanaisActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_canais)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.canais_container, LiveTvFragment()).commit()
        }
    }
}
