/*
 * Shows the settings screen, where each entry view gets a SettingsClickListener built with the
 * activity and its own number. The chosen DNS is kept under selected_dns in the UnitVPrefs
 * preferences through a StoredPreference that defaults to 'none'. applyDns starts DnsService with
 * the value, saves it and shows a toast, and onActivityResult calls it when the DNS request
 * returns OK.
 */
package com.example.unitv.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import com.example.unitv.R
import com.example.unitv.utils.ChannelClickListener
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.utils.StoredPreference
import services.DnsService
import app.tasks.SettingsClickListener

class SettingsActivity : AppCompatActivity() {

    lateinit var dnsPreferences: StoredPreference
    /**
     * Held until the DNS request result arrives; onActivityResult applies it only when it is not
     * null.
     */
    var dnsDialog: Dialog? = null
    var selectedDns: String? = null
    /**
     * Must match the code checked in onActivityResult; any other request code or a non-OK result
     * leaves the DNS unchanged.
     */
    val DNS_REQUEST_CODE = 1001
    val prefKey = "selected_dns"
    val defaultDns = "none"

    companion object {

        /** Configura o campo como numérico oculto, de até 4 dígitos e linha única. */
        @JvmStatic
        fun EditText.configureDnsInput() {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters   = arrayOf<InputFilter>(InputFilter.LengthFilter(4))
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setSingleLine(true)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DNS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            selectedDns?.let { applyDns(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        // Works on the same UnitVPrefs file and selected_dns key that applyDns writes.
        dnsPreferences = StoredPreference(this, prefs, prefKey, defaultDns, ChannelClickListener(4, this, prefs))

        val btnDns = findViewById<View>(R.id.settingsDns)
        val btnHelp = findViewById<View>(R.id.settingsHelp)
        val btnLogout = findViewById<View>(R.id.settingsLogout)
        val btnUpdateList = findViewById<View>(R.id.settingsUpdateList)
        val btnReIndicios = findViewById<View>(R.id.settingsReIndicios)
        val btnEpg = findViewById<View>(R.id.epgSetup)
        val btnWatchHistory = findViewById<View>(R.id.settingsWatchHistory)

        btnDns.setOnClickListener(SettingsClickListener(this, 1))
        btnHelp.setOnClickListener(SettingsClickListener(this, 2))
        btnLogout.setOnClickListener(SettingsClickListener(this, 3))
        btnUpdateList.setOnClickListener(SettingsClickListener(this, 4))
        btnReIndicios.setOnClickListener(SettingsClickListener(this, 5))
        btnEpg.setOnClickListener(SettingsClickListener(this, 6))
        btnWatchHistory.setOnClickListener(SettingsClickListener(this, 0))
    }

    /**
     * Empties both stores that SeriesPlayerActivity.saveProgress writes, removing every saved
     * episode position and every continue-watching entry together with its order list.
     */
    fun clearWatchHistory() {
        getSharedPreferences("series_resume", MODE_PRIVATE).edit().clear().apply()
        getSharedPreferences("series_continue", MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * Sends the value to DnsService under the 'DNS' extra and then stores it as selected_dns, so
     * the saved choice follows the last value applied.
     */
    fun applyDns(primaryDns: String) {
        val intent = android.content.Intent(this, DnsService::class.java).apply {
            putExtra("DNS", primaryDns)
        }
        startService(intent)
        getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
            .edit().putString(prefKey, primaryDns).apply()
        Toast.makeText(this, "DNS aplicado: $primaryDns", Toast.LENGTH_SHORT).show()
    }
}
