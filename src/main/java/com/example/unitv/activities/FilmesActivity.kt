package com.example.unitv.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.renrerio.FilmesFragment
import com.example.unitv.R

class FilmesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_filmes)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.filmes_container, FilmesFragment()).commit()
        }
    }
}
