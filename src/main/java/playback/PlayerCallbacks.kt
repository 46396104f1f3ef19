/*
 * Logs playback errors with its message under the SeriesPlayer tag for kind 3; other kinds ignore
 * errors.
 */
package playback

import android.util.Log
import mediaplayer.VideoPlayer

/** Player events; kind 3 is the series player's. */
class PlayerCallbacks(private val player: VideoPlayer, private val kind: Int) : VideoPlayer.Listener {
    override fun onError(error: Exception) {
        if (kind == 3) Log.e("SeriesPlayer", "Erro na reprodução: ${error.message}")
    }
}
