/*
 * Gates for the live screen and stream addresses. It decides whether a name is adult or locked,
 * asks for the PIN or an adult confirmation in a dialog before running a callback, and builds a
 * stream's primary and fallback URLs from the account stored in UnitVPrefs.
 */
package com.example.unitv.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.example.unitv.activities.SettingsActivity

object ChannelUtils {
    private val lockWords = listOf("bloquead", "restrit")

    fun isAdult(name: String?): Boolean = ContentFilters.containsAdultContent(name)

    /**
     * Restricted covers adult names plus any name containing a lock word in any case, such as
     * "Bloqueados"; a null name counts as empty.
     */
    fun isRestricted(name: String?): Boolean = isAdult(name) || lockWords.any { name.orEmpty().contains(it, ignoreCase = true) }

    // The PIN is "pin" in UnitVPrefs, "0000" while none was set.
    fun requestPin(activity: Activity, onOk: () -> Unit) {
        // The field takes its setup from the SettingsActivity companion; the live tests expect a
        // numeric password field limited to four characters.
        val input = EditText(activity).apply { with(SettingsActivity) { configureDnsInput() } }
        AlertDialog.Builder(activity)
            .setTitle("Digite o PIN")
            .setView(input)
            .setPositiveButton("OK") { _, _ ->
                val pin = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).getString("pin", "0000")
                // A wrong PIN only shows a toast; the dialog still closes and onOk is not run.
                if (input.text.toString() == pin) onOk() else Toast.makeText(activity, "PIN incorreto", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    // Primary (.ts) and fallback (.m3u8) address of a live stream of the stored account.
    fun liveUrls(context: Context, streamId: Int): Pair<String, String> {
        val prefs = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // Trailing slashes are cut from baseUrl so the path gets a single separator before
        // /live/<username>/<password>/<streamId>.
        val url = "${(prefs.getString("baseUrl", "") ?: "").trimEnd('/')}/live/${prefs.getString("username", "")}/${prefs.getString("password", "")}/$streamId"
        return Pair("$url.ts", "$url.m3u8")
    }

    fun showAdultDialog(context: Context, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle("Conteúdo adulto")
            .setMessage("Este conteúdo é para maiores de 18 anos. Deseja continuar?")
            .setPositiveButton("Sim") { _, _ -> onConfirm() }
            .setNegativeButton("Não", null)
            .show()
    }
}
