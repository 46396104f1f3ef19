// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package media;

public class MediaEntry {
    public final String id;
    public final PlaybackSource source;
    public final EntryMetadata metadata;

    /**
     * Drops clip, live and request, unlike media3; keeps id, source, metadata.
     */
    public MediaEntry(String id, ClipSettings clip, PlaybackSource source, LiveSettings live, EntryMetadata metadata, RequestInfo request) {
        this.id = id;
        this.source = source;
        this.metadata = metadata;
    }

    public static MediaEntry fromUri(String uri) {
        return new MediaEntry(uri, null, new PlaybackSource(android.net.Uri.parse(uri), null, null, null, null, 0), null, new EntryMetadata(new MetadataBuilder()), RequestInfo.EMPTY);
    }
}
