/*
 * Starts a loopback-only JDK HTTP server whose handlers stand in for the app's API and media
 * store, and holds the bearer tokens and response helpers those handlers share.
 */
package com.valsavan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local stand-in for the app's API server and its S3 media store, on the JDK's HTTP server:
 * the API under /api/, the bucket (path-style) under /ayioo-media/ and /terms.html. State lives
 * in memory, loaded from the data directory at start; the files there are never written.
 */
public final class LocalServer {
    static final String BUCKET = "ayioo-media";
    static final String ACCESS_KEY = "local-access-key";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    final Store store;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private volatile long tokenLifetimeSeconds = 3600;
    private final SecureRandom random = new SecureRandom();

    private LocalServer(int port, Path dataDir) throws IOException {
        store = new Store(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", new Api(this));
        Media media = new Media(store);
        http.createContext("/" + BUCKET + "/", media);
        http.createContext("/terms.html", media);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on port (0 = any free port) with the data files of stubs/server/data. */
    public static LocalServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "data"));
    }

    public static LocalServer start(int port, Path dataDir) throws IOException {
        return new LocalServer(port, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Every token issued so far answers 401 from now on. */
    public void expireAllTokens() {
        tokens.replaceAll((token, expiry) -> 0L);
    }

    /** Lifetime of the tokens issued from now on. */
    public void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    long tokenLifetimeSeconds() {
        return tokenLifetimeSeconds;
    }

    String issueToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), System.currentTimeMillis() + tokenLifetimeSeconds * 1000);
        return token.toString();
    }

    /** True for "Bearer <token>" with a token this server issued and has not let expire. */
    boolean authorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return false;
        Long expiry = tokens.get(header.substring(7).trim());
        return expiry != null && System.currentTimeMillis() < expiry;
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Local server on http://localhost:" + server.port() + "/ (api/, "
                + BUCKET + "/, terms.html)");
        Thread.currentThread().join();
    }

    // ---- HTTP helpers shared by the handlers ----

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Decodes a query or form string; the first value of a name wins. */
    static Map<String, String> decodeForm(String s) {
        Map<String, String> form = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.putIfAbsent(name, value);
        }
        return form;
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}
