/*
 * Handles the result of an app-info lookup for the playlist screen. A null result means the login
 * failed, and a key equal to the stored one means there is nothing new. Otherwise it stores the
 * new key and info, saves the info through prefPanel, and applies it on the UI thread.
 * notifyErrors only controls whether the two alerts appear.
 */
package app.tasks

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel

class PlaylistInfoCallback(

    val notifyErrors: Boolean,

    val activity: ChangePlaylistActivity
) : Function1<AppInfoModel?, Unit> {

    override fun invoke(info: AppInfoModel?) {

        if (info == null) {
            if (notifyErrors) activity.runOnUiThread { activity.showAlert("Login inválido. Verifique origin/usuário/senha.") }
            return
        }

        val currentExpiration = ChangePlaylistActivity.infoKeyOf(info)
        if (currentExpiration == activity.lastInfoKey) {
            if (notifyErrors) activity.runOnUiThread { activity.showAlert("Nenhuma atualização disponível", "Informação") }
            return
        }

        // The key is stored before the info is applied, so a repeated callback with the same info
        // is treated as having no update.
        activity.lastInfoKey = currentExpiration
        activity.appInfo = info

        activity.prefPanel.save(info)

        activity.runOnUiThread { activity.applyInfo(info, notifyErrors) }
    }
}
