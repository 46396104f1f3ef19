/*
 * Hosts SeriesGridFragment in a full-screen window, with the action bar hidden and the system bars
 * hidden in sticky immersive mode.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.example.unitv.R
import androidx.appcompat.app.AppCompatActivity
import app.renrerio.SeriesGridFragment

class SeriesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_series)

        // The fragment is added only on a first creation; after a recreation the fragment manager
        // restores the existing one, and replacing it again would throw away its state.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.series_container, SeriesGridFragment())
            transaction.commit()
        }
    }
}
