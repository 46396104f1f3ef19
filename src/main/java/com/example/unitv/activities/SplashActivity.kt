package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.tasks.CredentialValidator
import com.example.unitv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val baseUrl = prefs.getString("baseUrl", null)
        val user = prefs.getString("username", null)
        val pass = prefs.getString("password", "") ?: ""
        if (baseUrl.isNullOrBlank() || user.isNullOrBlank()) {
            open(LoginActivity::class.java)
            return
        }
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) { CredentialValidator(baseUrl, user, pass, this@SplashActivity).validate() }
            open(if (ok) MainActivity::class.java else LoginActivity::class.java)
        }
    }

    private fun open(target: Class<*>) {
        startActivity(Intent(this, target))
        finish()
    }
}
