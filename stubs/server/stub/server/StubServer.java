/*
 * Stand-in for the servers the app talks to: the YAD event collector (POST /collect on
 * yad.example). It listens on 127.0.0.1:443 with TLS for every *.example host of stubs/hosts, keeps
 * what clients send, and answers from that and from the data it is given; it can be told to fail
 * requests so that a client's error paths can be seen.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static HttpsServer server;
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final Map<String, List<JsonElement>> kept = new HashMap<>();

    /** Starts the server once; later calls return at once. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.jks"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/collect", StubServer::collect);
        server.start();
        System.out.println("stub server listening on 127.0.0.1:443");
    }

    /** The next count requests to this path are answered 500. */
    public static synchronized void failNext(String path, int count) {
        failures.put(path, count);
    }

    /** The JSON bodies kept for this path, oldest first. */
    public static synchronized List<JsonElement> kept(String path) {
        return new ArrayList<>(kept.getOrDefault(path, new ArrayList<>()));
    }

    public static synchronized void clear() {
        failures.clear();
        kept.clear();
    }

    private static synchronized boolean shouldFail(String path) {
        Integer left = failures.get(path);
        if (left == null || left <= 0) {
            return false;
        }
        failures.put(path, left - 1);
        return true;
    }

    private static synchronized void keep(String path, JsonElement body) {
        kept.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The YAD collector: keeps each request whose body is an event with a data list. */
    private static void collect(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = body(exchange);
        if (shouldFail(path)) {
            answer(exchange, 500, "{\"code\":1}");
            return;
        }
        JsonElement event;
        try {
            event = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"code\":2}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !event.isJsonObject()
                || !event.getAsJsonObject().has("data") || !event.getAsJsonObject().get("data").isJsonArray()) {
            answer(exchange, 400, "{\"code\":2}");
            return;
        }
        keep(path, event);
        answer(exchange, 200, "{\"code\":0}");
    }
}
