/*
 * Restores full-screen immersive mode on the owner activity for kind 22 whenever the player
 * controller stops being visible.
 */
package mediaplayer

import android.app.Activity
import android.view.View
import androidx.media3.ui.PlayerView

/** Kind 22: once the controller hides, the bars are hidden again (immersive). */
class ControllerVisibilityHandler(private val owner: Activity, private val kind: Int) :
    PlayerView.ControllerVisibilityListener {
    override fun onVisibilityChanged(visibility: Int) {
        if (kind == 22 && visibility != View.VISIBLE) {
            // The flags are set again each time the controller hides, so system bars revealed in
            // the meantime are hidden again.
            owner.window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
    }
}
