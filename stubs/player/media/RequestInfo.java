// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package media;

public final class RequestInfo {
    public static final RequestInfo EMPTY = new RequestInfo();

    private RequestInfo() {
    }
}
