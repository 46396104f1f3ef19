// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package mediaplayer;

import android.content.Context;
import source.StreamSourceFactory;

public class VideoPlayerBuilder {
    public VideoPlayerBuilder(Context context) {
    }

    /**
     * Ignores the factory; the built player loads nothing.
     */
    public VideoPlayerBuilder setSourceFactory(StreamSourceFactory factory) {
        return this;
    }

    public VideoPlayer build() {
        return new VideoPlayer();
    }
}
