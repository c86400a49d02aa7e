package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the tracking backend API server, not the real one (which also commands GPS
 * devices). It serves the app's API, the geocoder providers it hands out and the legal pages on
 * the loopback interface only, from the data in {@code stubs/backend/seed.json}.
 */
public final class BackendServer {

    /** One parsed request: verb (after _method), path without the leading slash, query + form fields. */
    static final class Req {
        String verb, path, host;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        String get(String name) {
            return params.get(name);
        }

        String get(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        int getInt(String name, int fallback) {
            try {
                return (int) Double.parseDouble(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** A reply: HTTP code, content type and body. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int code, String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>";
            return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Api api;

    private BackendServer(HttpServer server, ExecutorService pool, Api api) {
        this.server = server;
        this.pool = pool;
        this.api = api;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), with the seed read from stubs/backend/seed.json. */
    public static BackendServer start(int port) {
        try {
            String seed = Files.readString(Path.of("stubs/backend/seed.json"), StandardCharsets.UTF_8);
            Api api = new Api(new Gson().fromJson(seed, JsonObject.class));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            BackendServer backend = new BackendServer(server, pool, api);
            server.createContext("/", backend::handle);
            server.setExecutor(pool);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Test only: marks the order as paid at the gateway, so that confirmRecharge renews its devices. */
    public void markPaid(String orderReferenceNo) {
        api.markPaid(orderReferenceNo);
    }

    /**
     * Test only: what the server was told that nothing else shows, in order, by kind: "command"
     * (deviceId:command), "fcm" (push tokens), "ack" (notification ids), "sos" (command:eventId),
     * "forgot" (e-mails), "alert" (type:value as sent).
     */
    public List<String> recorded(String kind) {
        return api.recorded(kind);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            reply = api.handle(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("status", 0);
            err.addProperty("message", "Server error: " + e);
            reply = Reply.json(500, err);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.verb = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        req.path = path.replaceAll("^/+", "").replaceAll("/+$", "");
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        req.host = req.headers.getOrDefault("host", "localhost");
        decode(ex.getRequestURI().getRawQuery(), req.params);
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String type = req.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded") || (!body.isEmpty() && !type.contains("json"))) {
                decode(body, req.params);
            }
        }
        String method = req.params.get("_method");
        if ("POST".equals(req.verb) && method != null && !method.isEmpty()) {
            req.verb = method.toUpperCase();
        }
        return req;
    }

    private static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    /** Runs until killed: {@code java backend.BackendServer [port]} (default 8090). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.baseUrl() + " (127.0.0.1:" + backend.port() + ")");
        Thread.currentThread().join();
    }
}
