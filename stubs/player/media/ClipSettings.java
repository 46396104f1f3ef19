// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package media;

import clipping.ClipSettingsBuilder;

public class ClipSettings {
    /**
     * Ignores the builder, unlike media3, so nothing is kept.
     */
    public ClipSettings(ClipSettingsBuilder builder) {
    }
}
