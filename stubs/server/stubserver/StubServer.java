// Stand-in for the IPTV provider server (Xtream-Codes player_api.php, xmltv.php, stream files, cover
// images), the activation panel (/panel/..., always HTTP 403) and the overview search service
// (/3/search/movie|tv). Every answer is computed from the JSON files in the data dir and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every request from the JSON data files alone, reloading them on each call. Unlike the
 * real provider, it sends no media and builds the guide by cycling a short list. It also ignores
 * any search API key.
 */
public class StubServer {
    private static final Pattern STREAM = Pattern.compile("^/(live|movie|series)/([^/]+)/([^/]+)/(\\d+)\\.(\\w+)$");
    private final File dir;

    private StubServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(Integer.parseInt(args[0]), dir);
        System.out.println("StubServer: http://127.0.0.1:" + server.getAddress().getPort() + "/ data " + dir.getAbsolutePath());
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(dataDir);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            Matcher m = STREAM.matcher(path);
            if (path.startsWith("/panel/")) {
                send(ex, 403, "text/plain", "Forbidden".getBytes(UTF_8));
            } else if (path.equals("/player_api.php")) {
                send(ex, 200, "application/json", absolute(playerApi(q, base), base).toString().getBytes(UTF_8));
            } else if (path.equals("/xmltv.php")) {
                if (auth(q.get("username"), q.get("password"))) send(ex, 200, "application/xml", xmltv(base).getBytes(UTF_8));
                else send(ex, 401, "text/plain", new byte[0]);
            } else if (path.startsWith("/3/search/")) {
                send(ex, 200, "application/json", search(path.substring(10), q).toString().getBytes(UTF_8));
            } else if (path.startsWith("/images/") && !path.contains("..") && new File(dir, path).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(dir, path).toPath()));
            } else if (m.matches() && auth(m.group(2), m.group(3)) && streamExists(m.group(1), m.group(4))) {
                String ext = m.group(5);
                String type = ext.equals("ts") ? "video/mp2t" : ext.equals("m3u8") ? "application/vnd.apple.mpegurl"
                        : ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
                // Sends a one-line text body under a video content type instead of real media.
                send(ex, 200, type, ("STUB " + m.group(1) + " " + m.group(4) + "\n").getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("text") || type.endsWith("json") || type.endsWith("xml") ? type + "; charset=utf-8" : type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), UTF_8));
        }
        return map;
    }

    private JsonElement load(String name) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, name)), UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private JsonArray items(String file, String key) throws IOException {
        return load(file).getAsJsonObject().getAsJsonArray(key);
    }

    private JsonObject find(String file, String key, String idKey, String id) throws IOException {
        for (JsonElement e : items(file, key)) {
            if (str(e.getAsJsonObject(), idKey).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean auth(String user, String pass) throws IOException {
        JsonObject ui = load("account.json").getAsJsonObject().getAsJsonObject("user_info");
        return str(ui, "username").equals(user) && str(ui, "password").equals(pass);
    }

    private JsonElement playerApi(Map<String, String> q, String base) throws IOException {
        if (!auth(q.get("username"), q.get("password"))) return obj("user_info", obj("auth", 0));
        String cat = q.get("category_id");
        switch (q.getOrDefault("action", "")) {
            case "": return account(base);
            case "get_live_categories": return categories("live.json");
            case "get_vod_categories": return categories("vod.json");
            case "get_series_categories": return categories("series.json");
            case "get_live_streams": return list("live.json", "streams", cat, StubServer::liveItem);
            case "get_vod_streams": return list("vod.json", "streams", cat, StubServer::vodItem);
            case "get_series": return list("series.json", "series", cat, StubServer::seriesItem);
            case "get_vod_info": return vodInfo(q.get("vod_id"));
            case "get_series_info": return seriesInfo(q.get("series_id"));
            case "get_short_epg": return shortEpg(q.get("stream_id"), q.get("limit"));
            default: return new JsonArray();
        }
    }

    private JsonElement account(String base) throws IOException {
        JsonObject account = load("account.json").getAsJsonObject();
        JsonObject ui = account.getAsJsonObject("user_info");
        ui.addProperty("auth", 1);
        JsonObject si = account.getAsJsonObject("server_info");
        URI uri = URI.create(base);
        long now = System.currentTimeMillis() / 1000;
        si.addProperty("url", uri.getHost());
        si.addProperty("port", String.valueOf(uri.getPort()));
        si.addProperty("timestamp_now", now);
        si.addProperty("time_now", fmt("yyyy-MM-dd HH:mm:ss", now));
        return obj("user_info", ui, "server_info", si);
    }

    private JsonArray categories(String file) throws IOException {
        JsonArray cats = items(file, "categories");
        for (JsonElement e : cats) {
            if (!e.getAsJsonObject().has("parent_id")) e.getAsJsonObject().addProperty("parent_id", 0);
        }
        return cats;
    }

    private JsonArray list(String file, String key, String cat, BiFunction<JsonObject, Integer, JsonObject> item) throws IOException {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : items(file, key)) {
            num++;
            JsonObject s = e.getAsJsonObject();
            if (cat == null || cat.isEmpty() || cat.equals(str(s, "category_id"))) out.add(item.apply(s, num));
        }
        return out;
    }

    private static JsonObject liveItem(JsonObject s, int num) {
        return merge(obj("num", num, "name", "", "stream_type", "live", "stream_id", 0, "stream_icon", "", "epg_channel_id", "",
                "added", "", "is_adult", "0", "category_id", "", "custom_sid", "", "tv_archive", 0, "direct_source", "",
                "tv_archive_duration", 0), s);
    }

    private static JsonObject vodItem(JsonObject s, int num) {
        JsonObject o = merge(obj("num", num, "name", "", "stream_type", "movie", "stream_id", 0, "stream_icon", "", "rating", "",
                "rating_5based", half(str(s, "rating")), "added", "", "is_adult", "0", "category_id", "", "container_extension", "mp4",
                "custom_sid", "", "direct_source", ""), s);
        o.remove("info");
        return o;
    }

    private static JsonObject seriesItem(JsonObject s, int num) {
        JsonObject o = merge(obj("num", num, "name", "", "series_id", 0, "cover", "", "plot", "", "cast", "", "director", "",
                "genre", "", "releaseDate", "", "last_modified", "", "rating", "", "rating_5based", half(str(s, "rating")),
                "backdrop_path", arr(str(s, "cover")), "youtube_trailer", "", "episode_run_time", "", "category_id", ""), s);
        o.remove("seasons");
        o.remove("container_extension");
        return o;
    }

    private JsonElement vodInfo(String id) throws IOException {
        JsonObject s = find("vod.json", "streams", "stream_id", id);
        if (s == null) return new JsonObject();
        JsonObject info = s.has("info") ? s.getAsJsonObject("info") : new JsonObject();
        String icon = str(s, "stream_icon");
        merge(info, obj("name", str(s, "name"), "o_name", str(s, "name"), "cover_big", icon, "movie_image", icon,
                "backdrop_path", arr(icon), "youtube_trailer", "", "tmdb_id", "", "actors", str(info, "cast"),
                "description", str(info, "plot"), "duration_secs", secs(str(info, "duration")), "rating", str(s, "rating")));
        JsonObject movie = obj("stream_id", s.get("stream_id"), "name", str(s, "name"), "added", str(s, "added"),
                "category_id", str(s, "category_id"), "container_extension", str(s, "container_extension"),
                "custom_sid", "", "direct_source", "");
        return obj("info", info, "movie_data", movie);
    }

    private static int episodeId(int seriesId, int season, int episode) {
        // Episode ids are worked out here, not stored as on a real server: series 7, season 2,
        // episode 3 gives 723.
        return seriesId * 100 + season * 10 + episode;
    }

    private JsonElement seriesInfo(String id) throws IOException {
        JsonObject s = find("series.json", "series", "series_id", id);
        if (s == null) return new JsonObject();
        int sid = s.get("series_id").getAsInt();
        String cover = str(s, "cover");
        String title = str(s, "name").replaceAll("\\s*\\(\\d{4}\\)$", "");
        int secs = 60 * (int) num(str(s, "episode_run_time"));
        JsonArray seasons = s.getAsJsonArray("seasons");
        JsonArray seasonList = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (int i = 0; i < seasons.size(); i++) {
            int n = i + 1;
            JsonArray eps = seasons.get(i).getAsJsonArray();
            JsonArray out = new JsonArray();
            for (int j = 0; j < eps.size(); j++) {
                JsonObject e = eps.get(j).getAsJsonObject();
                JsonObject info = obj("plot", str(e, "plot"), "duration_secs", secs, "duration", fmt("HH:mm:ss", secs),
                        "movie_image", cover, "releasedate", str(s, "releaseDate"), "rating", str(s, "rating"));
                out.add(obj("id", String.valueOf(episodeId(sid, n, j + 1)), "episode_num", j + 1,
                        "title", String.format("%s - S%02dE%02d - %s", title, n, j + 1, str(e, "title")),
                        "container_extension", str(s, "container_extension"), "info", info, "custom_sid", "",
                        "added", str(s, "last_modified"), "season", n, "direct_source", ""));
            }
            episodes.add(String.valueOf(n), out);
            seasonList.add(obj("air_date", str(s, "releaseDate"), "episode_count", eps.size(), "id", sid * 10 + n,
                    "name", "Temporada " + n, "overview", "", "season_number", n, "cover", cover, "cover_big", cover));
        }
        JsonObject info = seriesItem(s, 0);
        info.remove("num");
        return obj("seasons", seasonList, "info", info, "episodes", episodes);
    }

    private boolean streamExists(String kind, String id) throws IOException {
        if (kind.equals("live")) return find("live.json", "streams", "stream_id", id) != null;
        if (kind.equals("movie")) return find("vod.json", "streams", "stream_id", id) != null;
        for (JsonElement e : items("series.json", "series")) {
            JsonObject s = e.getAsJsonObject();
            JsonArray seasons = s.getAsJsonArray("seasons");
            for (int i = 0; i < seasons.size(); i++) {
                for (int j = 0; j < seasons.get(i).getAsJsonArray().size(); j++) {
                    if (String.valueOf(episodeId(s.get("series_id").getAsInt(), i + 1, j + 1)).equals(id)) return true;
                }
            }
        }
        return false;
    }

    // One programme per hour, cycling through the channel's list; slot 0 is the hour airing now.
    private static List<String[]> schedule(JsonObject epg, String channel, int from, int count) {
        List<String[]> out = new ArrayList<>();
        JsonObject c = epg.getAsJsonObject(channel);
        if (c == null) return out;
        JsonArray progs = c.getAsJsonArray("programmes");
        long hour = System.currentTimeMillis() / 1000 / 3600;
        for (long h = hour + from; h < hour + from + count; h++) {
            // A real guide lists actual airings; here hour h shows programme h mod list size, so
            // with 3 programmes hour 1000 shows index 1.
            JsonObject p = progs.get((int) (h % progs.size())).getAsJsonObject();
            out.add(new String[]{String.valueOf(h * 3600), str(p, "title"), str(p, "desc")});
        }
        return out;
    }

    private JsonElement shortEpg(String streamId, String limit) throws IOException {
        JsonArray out = new JsonArray();
        JsonObject s = find("live.json", "streams", "stream_id", streamId);
        if (s != null) {
            String ch = str(s, "epg_channel_id");
            int count = num(limit) > 0 ? (int) num(limit) : 4;
            for (String[] p : schedule(load("epg.json").getAsJsonObject(), ch, 0, count)) {
                long start = Long.parseLong(p[0]);
                out.add(obj("id", String.valueOf(start / 3600), "epg_id", "1", "title", p[1], "lang", "pt",
                        "start", fmt("yyyy-MM-dd HH:mm:ss", start), "end", fmt("yyyy-MM-dd HH:mm:ss", start + 3600),
                        "description", p[2], "channel_id", ch, "start_timestamp", String.valueOf(start),
                        "stop_timestamp", String.valueOf(start + 3600)));
            }
        }
        return obj("epg_listings", out);
    }

    private String xmltv(String base) throws IOException {
        JsonObject epg = load("epg.json").getAsJsonObject();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"StubServer\">\n");
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : items("live.json", "streams")) {
            JsonObject s = e.getAsJsonObject();
            String ch = str(s, "epg_channel_id");
            if (!epg.has(ch) || !ids.add(ch)) continue;
            sb.append("  <channel id=\"").append(xml(ch)).append("\">\n    <display-name>")
                    .append(xml(str(epg.getAsJsonObject(ch), "name"))).append("</display-name>\n");
            if (!str(s, "stream_icon").isEmpty()) sb.append("    <icon src=\"").append(xml(base + str(s, "stream_icon"))).append("\"/>\n");
            sb.append("  </channel>\n");
        }
        for (String ch : ids) {
            for (String[] p : schedule(epg, ch, -1, 6)) {
                long start = Long.parseLong(p[0]);
                sb.append("  <programme start=\"").append(fmt("yyyyMMddHHmmss Z", start)).append("\" stop=\"")
                        .append(fmt("yyyyMMddHHmmss Z", start + 3600)).append("\" channel=\"").append(xml(ch)).append("\">\n")
                        .append("    <title lang=\"pt\">").append(xml(p[1])).append("</title>\n")
                        .append("    <desc lang=\"pt\">").append(xml(p[2])).append("</desc>\n  </programme>\n");
            }
        }
        return sb.append("</tv>\n").toString();
    }

    private JsonElement search(String type, Map<String, String> q) throws IOException {
        boolean tv = type.equals("tv");
        String query = norm(q.get("query"));
        String year = q.get(tv ? "first_air_date_year" : "year");
        JsonArray results = new JsonArray();
        JsonArray all = load("tmdb.json").getAsJsonArray();
        for (int i = 0; i < all.size() && !query.isEmpty(); i++) {
            JsonObject t = all.get(i).getAsJsonObject();
            if (!type.equals(str(t, "type")) || !norm(str(t, "title")).contains(query)) continue;
            if (year != null && !year.isEmpty() && !year.equals(str(t, "year"))) continue;
            // Result ids are the entry's position in tmdb.json plus one, and dates are always 1
            // January of the stored year, unlike the search service's own ids and dates; all
            // matches come back on one page.
            results.add(obj("id", i + 1, tv ? "name" : "title", str(t, "title"), "overview", str(t, "overview"),
                    tv ? "first_air_date" : "release_date", str(t, "year") + "-01-01"));
        }
        return obj("page", 1, "results", results, "total_pages", 1, "total_results", results.size());
    }

    // Paths "/images/..." in the data become absolute URLs on the host the client called.
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i), base));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolute(en.getValue(), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> en : source.entrySet()) target.add(en.getKey(), en.getValue());
        return target;
    }

    private static JsonArray arr(String value) {
        JsonArray a = new JsonArray();
        if (!value.isEmpty()) a.add(value);
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double half(String rating) {
        return Math.round(num(rating) * 5) / 10.0;
    }

    private static int secs(String hms) {
        int total = 0;
        for (String part : hms.split(":")) total = total * 60 + (int) num(part);
        return total;
    }

    private static String fmt(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }
}
