/*
 * Handles button clicks on the playlist screen, with the behaviour picked by the action code given
 * at construction. Action 0 reloads the saved playlist in a coroutine tied to the activity's
 * lifecycle and stops early if nothing is saved or the text does not parse. Action 1 opens the
 * login screen and closes this one. Any other code opens an external support chat link with a
 * preset message.
 */
package app.tasks

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.LoginActivity
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaylistClickListener(

    val activity: ChangePlaylistActivity,

    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Runs on the IO dispatcher, so screen updates below go through runOnUiThread. The
                // lifecycle scope cancels the work when the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) {

                    activity.prepareRefresh()
                    activity.showLoading(show = true)
                    val playlist = activity.lastInfoKey.trim()
                    // A blank stored value means there is no playlist to reload, so the spinner is
                    // hidden and an alert is shown instead.
                    if (playlist.isBlank()) {
                        activity.runOnUiThread { activity.showLoading(show = false); activity.showAlert("Nenhuma lista salva. Configure no site.") }
                        return@launch
                    }

                    // Only the failure branch has an effect: it alerts and leaves the coroutine
                    // before anything is loaded. On success, the trimmed string itself is what
                    // gets loaded.
                    ActivationMapper.parse(playlist).fold(
                        { activity.runOnUiThread { activity.showLoading(show = false); activity.showAlert("Formato da lista é inválido.") }; return@launch },
                        { it }
                    )

                    activity.loadPlaylistContentToDatabase(playlist)
                }
            }

            1 -> {

                activity.startActivity(Intent(activity, LoginActivity::class.java))
                // Finishing the activity removes this screen from the back stack.
                activity.finish()
            }

            else -> {

                val phoneNumber = "5500000000000"
                val message = "Olá, preciso de suporte."
                // Encodes the message for use as a query value, so spaces become plus signs.
                val encodedMessage = URLEncoder.encode(message, "UTF-8")
                val url = "https://api.whatsapp.com/send?phone=$phoneNumber&text=$encodedMessage"

                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                activity.startActivity(i)
            }
        }
    }
}
