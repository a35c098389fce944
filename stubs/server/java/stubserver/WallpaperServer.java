// Small working replacement of the wallpaper server behind https://wallpapers-admin.example/,
// https://media-server.example/ and https://wallpapers.example/ (not reachable here). The JVM
// settings jdk.net.hosts.file and javax.net.ssl.trustStore (see pom.xml) point those names at this
// server on 127.0.0.1:443. It serves the files under stubs/server/data and the counters
// api/api.php?action=view_count|download_count&id=N, which add one and answer {"result":[...]}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WallpaperServer {

    private static final String STARTED = "stubserver.started";
    private static final String COUNTS = "stubserver.counts";

    /**
     * Starts the server once per JVM. Robolectric loads this class again in each sandbox, so the
     * started flag and the counts live in the JVM's system properties, shared by every copy.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperties().putIfAbsent(STARTED, "true") != null) {
            return;
        }
        File data = data().getCanonicalFile();
        char[] password = System.getProperty("stubserver.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub-server/server.p12"))) {
            keyStore.load(input, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.port", 443)), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/api.php", WallpaperServer::count);
        server.createContext("/", exchange -> serveFile(exchange, data));
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The folder whose files are served: -Dstubserver.data, by default stubs/server/data. */
    public static File data() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> counts() {
        return (Map<String, Integer>) System.getProperties().computeIfAbsent(COUNTS, key -> new ConcurrentHashMap<String, Integer>());
    }

    /** How often action (view_count or download_count) was called for id since the JVM started. */
    public static int count(String action, String id) {
        return counts().getOrDefault(action + ":" + id, 0);
    }

    private static void count(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String action = query.getOrDefault("action", "");
        String id = query.get("id");
        if (!(action.equals("view_count") || action.equals("download_count")) || id == null) {
            send(exchange, 400, "application/json", "{\"result\":[]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int total = counts().merge(action + ":" + id, 1, Integer::sum);
        String body = "{\"result\":[{\"id\":" + quote(id) + ",\"" + action + "\":" + total + "}]}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void serveFile(HttpExchange exchange, File data) throws IOException {
        File file = new File(data, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.toPath().startsWith(data.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // stubserver.dropAfter, when set, cuts a longer body after that many bytes and drops the
        // connection, as a lost network would. The body is then chunked, so the client sees it end early.
        int sent = Math.min(body.length, Integer.getInteger("stubserver.dropAfter", Integer.MAX_VALUE));
        exchange.sendResponseHeaders(status, sent < body.length ? 0 : body.length);
        // stubserver.throttleMs, when set, waits that long after each 8 KB as a slow network would.
        int throttle = Integer.getInteger("stubserver.throttleMs", 0);
        OutputStream output = exchange.getResponseBody();
        try {
            for (int offset = 0; offset < sent; offset += 8192) {
                output.write(body, offset, Math.min(8192, sent - offset));
                output.flush();
                if (throttle > 0) {
                    Thread.sleep(throttle);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (sent < body.length) {
            // Thrown before the body is closed, so the server closes the connection without its last chunk.
            throw new IOException("connection dropped");
        }
        output.close();
    }
}
