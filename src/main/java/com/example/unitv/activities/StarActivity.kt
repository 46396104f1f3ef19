package com.example.unitv.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.tasks.StarActivityLaunchTask
import com.example.unitv.R

/** Hosts StarFragment in starContainer and builds the Star mini cache in the background. */
class StarActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_star)
        StarActivityLaunchTask(this, savedInstanceState).run()
    }
}
