// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package immutable;

public final class FixedMap {
    public static final FixedMap EMPTY = new FixedMap();

    private FixedMap() {
    }
}
