// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package mediaplayer;

import java.util.ArrayList;
import java.util.List;
import media.MediaEntry;

public class VideoPlayer {
    public interface Listener {
        void onError(Exception error);
    }

    public final List<Listener> listeners = new ArrayList<>();
    private final List<MediaEntry> items = new ArrayList<>();
    private int currentIndex;
    private long position;
    private long duration = -9223372036854775807L;
    private boolean playWhenReady;

    public void setItems(List<MediaEntry> entries) {
        items.clear();
        items.addAll(entries);
        currentIndex = 0;
        position = 0;
        duration = -9223372036854775807L;
    }

    public List<MediaEntry> getItems() {
        return items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public MediaEntry currentItem() {
        return currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /**
     * Does nothing, whereas media3 prepare starts loading the current item.
     */
    public void prepare() {
    }

    public void seekTo(int index, long positionMs, boolean repeat) {
        currentIndex = index;
        position = positionMs;
    }

    public long positionMs() {
        return position;
    }

    public long getCurrentPosition() {
        return position;
    }

    /** The duration a renderer would report; unknown (negative) until set. */
    public void setDuration(long durationMs) {
        duration = durationMs;
    }

    public long durationMs() {
        return duration;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
    }

    /**
     * Only clears playWhenReady and the player stays usable; a released media3 player must not be
     * used again.
     */
    public void release() {
        playWhenReady = false;
    }
}
