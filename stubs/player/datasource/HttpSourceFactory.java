// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package datasource;

public class HttpSourceFactory {
    public int connectTimeoutMs;
    public int readTimeoutMs;
    public boolean followRedirects;

    public HttpSourceFactory(int flags) {
    }
}
