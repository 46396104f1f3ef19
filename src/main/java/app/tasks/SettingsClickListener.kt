package app.tasks

import android.content.Intent
import android.net.VpnService
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.utils.SessionCaches
import com.example.unitv.utils.StreamingProviderMiniDiskCache

/** Botões das configurações: 0 histórico, 1 DNS, 2 ajuda, 3 sair, 4 atualizar lista, 5 reindexar, 6 EPG. */
class SettingsClickListener(val activity: SettingsActivity, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                activity.clearWatchHistory()
                Toast.makeText(activity, "Histórico apagado", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val input = EditText(activity).apply {
                    hint = "DNS (ex.: endereço IP)"
                    setSingleLine(true)
                    setText(activity.dnsPreferences.value.takeIf { it != activity.defaultDns })
                }
                activity.dnsDialog = AlertDialog.Builder(activity)
                    .setTitle("DNS")
                    .setView(input)
                    .setPositiveButton("Aplicar") { _, _ ->
                        val dns = input.text.toString().trim().ifEmpty { activity.defaultDns }
                        activity.selectedDns = dns
                        activity.dnsPreferences.value = dns
                        // A VPN local precisa de permissão; a resposta volta em onActivityResult (1001).
                        val permission = VpnService.prepare(activity)
                        @Suppress("DEPRECATION")
                        if (permission != null) activity.startActivityForResult(permission, activity.DNS_REQUEST_CODE)
                        else activity.applyDns(dns)
                    }
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
            2 -> AlertDialog.Builder(activity)
                .setTitle("Ajuda")
                .setMessage("Use as setas do controle para navegar e OK para escolher. Se a lista não carregar, use \"Atualizar lista\" ou saia e entre de novo.")
                .setPositiveButton("OK", null)
                .show()
            3 -> {
                activity.getSharedPreferences("UnitVPrefs", android.content.Context.MODE_PRIVATE).edit()
                    .remove("baseUrl").remove("username").remove("password").apply()
                activity.startActivity(Intent(activity, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
            4 -> {
                // A MainActivity nova baixa o catálogo de novo; os mini-caches se refazem a partir dele.
                StreamingProviderMiniDiskCache.clearAll(activity)
                SessionCaches.clearLists()
                activity.startActivity(Intent(activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
            5 -> {
                StreamingProviderMiniDiskCache.clearAll(activity)
                Toast.makeText(activity, "Índices serão refeitos a partir do catálogo salvo", Toast.LENGTH_SHORT).show()
            }
            6 -> activity.startActivity(Intent(activity, CanaisActivity::class.java))
        }
    }
}
