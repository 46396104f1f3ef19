// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import mediaplayer.VideoPlayer;

public class PlayerView extends FrameLayout {
    public interface ControllerVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public static final class Controller {
        boolean displayed;

        public boolean isDisplayed() {
            return displayed;
        }
    }

    public final Controller r = new Controller();
    private VideoPlayer player;
    private ControllerVisibilityListener visibilityListener;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(VideoPlayer player) {
        // Only stores the player; the media3 PlayerView also attaches its video surface and
        // listeners to the player it is given.
        this.player = player;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        visibilityListener = listener;
    }

    /** Whether the controller stays shown: no player, or not playing. */
    public boolean e() {
        return player == null || !player.getPlayWhenReady();
    }

    /** Shows the controller. */
    public void f(boolean indefinitely) {
        r.displayed = true;
        if (visibilityListener != null) visibilityListener.onVisibilityChanged(View.VISIBLE);
    }
}
