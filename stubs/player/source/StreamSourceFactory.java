// Stand-in for the media3 player (media3 is not served): keeps what it is given, decodes nothing.
package source;

import android.content.Context;
import datasource.HttpSourceFactory;
import java.util.HashMap;
import java.util.Map;

public class StreamSourceFactory {
    public static final class Loader {
        public HttpSourceFactory dataSourceFactory;
        public final Map<Integer, Object> supplierCache = new HashMap<>();
        public final Map<Integer, Object> factoryCache = new HashMap<>();
    }

    public HttpSourceFactory dataSourceFactory;
    public final Loader loader = new Loader();

    /**
     * Context ignored; dataSourceFactory stays null, unlike media3's context-built default.
     */
    public StreamSourceFactory(Context context) {
    }
}
