package com.example.unitv.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.tasks.LoginAuthRequest
import app.tasks.LoginCallRunner
import com.example.unitv.R
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {

    val deviceIdRaw: String get() = deviceId(this)
    val deviceIdBase64: String get() = Base64.encodeToString(deviceIdRaw.toByteArray(), Base64.NO_WRAP)
    // Endereço do painel: ajuste "panelUrl" em UnitVPrefs.
    val panelUrl: String get() = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        .getString("panelUrl", "http://127.0.0.1:8080/panel/") ?: ""
    val authUrl: String get() = panelUrl + "auth"
    val updateUrl: String get() = panelUrl + "update"

    private lateinit var status: TextView
    private lateinit var progress: ProgressBar

    companion object {
        fun deviceId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

        /** AES/CBC com chave SHA-256 do id do aparelho; devolve Base64 de IV + texto cifrado. */
        fun encrypt(context: Context, text: String): String {
            val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(deviceId(context).toByteArray()), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return Base64.encodeToString(cipher.iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
        }

        suspend fun login(activity: LoginActivity, user: String, pass: String) {
            val info = LoginAuthRequest(activity, "android", user, pass).run()
            withContext(Dispatchers.Main) {
                activity.progress.visibility = View.GONE
                if (info == null) {
                    activity.status.text = activity.getString(R.string.login_failed)
                    Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_LONG).show()
                } else {
                    ChangePlaylistActivity.PanelPrefs(activity).save(info)
                    activity.startActivity(Intent(activity, ChangePlaylistActivity::class.java))
                    activity.finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        status = findViewById(R.id.tvLoginStatus)
        progress = findViewById(R.id.progressLogin)
        val user = findViewById<EditText>(R.id.etUsername)
        val pass = findViewById<EditText>(R.id.etPassword)
        findViewById<View>(R.id.btnLogin).setOnClickListener {
            status.text = ""
            progress.visibility = View.VISIBLE
            lifecycleScope.launch(Dispatchers.IO) {
                LoginCallRunner(this@LoginActivity, user.text.toString().trim(), pass.text.toString()).run()
            }
        }
    }
}
