// Stand-in for the content servers the app reads (the JSON lists and images at cdn.example and the cloud
// host, Pixabay's search API and YouTube's data API): one small HTTP server on this machine serving the sample data of a
// folder. Starting it points the app's hosts at it through the system property braveno.contentHost.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContentServer {
    private final HttpServer server;
    private final File dataDir;

    private ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves dataDir and points the app's hosts at this server. */
    public static ContentServer start(File dataDir) throws IOException {
        ContentServer contentServer = new ContentServer(dataDir);
        System.setProperty("braveno.contentHost", contentServer.url());
        return contentServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("braveno.contentHost");
        server.stop(0);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/api/")) {
                send(exchange, 200, "application/json", pixabay(params).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dataDir, path).getCanonicalFile();
            if (!file.getPath().startsWith(dataDir.getCanonicalPath()) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = path.endsWith(".json") ? "application/json" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
            byte[] body = Files.readAllBytes(file.toPath());
            if (path.equals("/youtube/v3/videos")) {
                body = videos(new String(body, StandardCharsets.UTF_8), params.get("id")).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, type, body);
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** YouTube's videos request: the items of the catalogue with the asked id. */
    static String videos(String catalogue, String id) throws JSONException {
        // Only an exact single id matches here, whereas YouTube's videos request takes a
        // comma-separated list of ids; the part and key parameters are ignored.
        JSONArray items = new JSONObject(catalogue).getJSONArray("items");
        JSONArray matches = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) matches.put(items.getJSONObject(i));
        }
        return new JSONObject().put("items", matches).toString();
    }

    /** Pixabay's search: the catalogue's hits matching q (every word in the tags), category and orientation, one page. */
    String pixabay(Map<String, String> params) throws IOException, JSONException {
        JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "pixabay.json").toPath()), StandardCharsets.UTF_8));
        String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        String category = params.get("category");
        String orientation = params.getOrDefault("orientation", "all");
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        // Pixabay accepts per_page only from 3 to 200; here any number is taken, and a page past
        // the matches gives an empty hits list.
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));
        JSONArray matches = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject hit = catalogue.getJSONObject(i);
            boolean ok = category == null || category.equals(hit.getString("category"));
            ok &= orientation.equals("all") || orientation.equals(hit.getString("orientation"));
            for (String word : q.isEmpty() ? new String[0] : q.split("\\s+")) {
                ok &= hit.getString("tags").contains(word);
            }
            if (ok) {
                matches.put(hit);
            }
        }
        JSONArray hits = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(matches.length(), page * perPage); i++) {
            JSONObject hit = new JSONObject(matches.getJSONObject(i).toString());
            for (String key : new String[]{"previewURL", "largeImageURL"}) {
                hit.put(key, url() + hit.getString(key));
            }
            hits.put(hit);
        }
        // Pixabay limits totalHits, the hits reachable through the API, to 500 by default while
        // total counts them all; here both are the full match count, and the key parameter is
        // ignored.
        return new JSONObject().put("total", matches.length()).put("totalHits", matches.length()).put("hits", hits).toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
