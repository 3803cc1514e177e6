// Stand-in for the app's backend, which cannot be had here. A loopback-only HTTP server that
// serves every path of com.renverex.network.ApiService from in-memory state seeded by data.json.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP front of the stand-in backend. Every reply is {"success", "message", "data"}. */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;

    private BackendServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) seeded from dataFile. */
    public static BackendServer start(int port, Path dataFile) {
        try {
            JsonObject seed = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            });
            BackendServer server = new BackendServer(http, pool, new Backend(seed));
            http.createContext("/", server::serve);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/data.json");
        BackendServer server = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + server.port() + "/ (data " + data + ")");
        new CountDownLatch(1).await();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            int code = 200;
            JsonObject out;
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            try {
                out = backend.handle(path, readRequest(ex));
                if (out == null) {
                    code = 404;
                    out = Backend.reply(false, "Unknown endpoint: /" + path, null);
                }
            } catch (RuntimeException e) {
                code = 400;
                out = Backend.reply(false, "Bad request: " + e.getMessage(), null);
            }
            byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** Query parameters plus the body: a JSON object, or a urlencoded form (all values as text). */
    private static JsonObject readRequest(HttpExchange ex) throws IOException {
        JsonObject req = new JsonObject();
        readForm(ex.getRequestURI().getRawQuery(), req);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (body.isEmpty()) return req;
        if (type.contains("x-www-form-urlencoded") || !body.startsWith("{")) {
            readForm(body, req);
        } else {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                req.add(e.getKey(), e.getValue());
            }
        }
        return req;
    }

    private static void readForm(String text, JsonObject into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.addProperty(key, value);
        }
    }
}
