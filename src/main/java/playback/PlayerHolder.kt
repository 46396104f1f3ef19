/*
 * Holds the single shared live player across screens.
 */
package playback

import mediaplayer.VideoPlayer

// The player of the live screen, kept while a channel plays.
object PlayerHolder {
    var player: VideoPlayer? = null

    fun release() {
        // The player is released before the reference is cleared; a second call finds null and
        // does nothing.
        player?.release()
        player = null
    }
}
