package com.example.unitv.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.tasks.RenrerioLaunchTask
import com.example.unitv.R

/** Hosts RenrerioFragment in player_container and builds the Renrerio mini cache in the background. */
class RenrerioActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renrerio)
        RenrerioLaunchTask(this, savedInstanceState).run()
    }
}
