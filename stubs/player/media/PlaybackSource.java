// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package media;

import android.net.Uri;
import immutable.FixedMap;
import java.util.List;

public class PlaybackSource {
    public final Uri uri;

    /**
     * Keeps only uri; other arguments are dropped, unlike media3.
     */
    public PlaybackSource(Uri uri, String mimeType, Object drm, List<?> streamKeys, FixedMap extras, long imageDurationMs) {
        this.uri = uri;
    }
}
