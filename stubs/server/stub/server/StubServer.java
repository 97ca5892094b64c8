/*
 * Stand-in for the servers the app talks to: the YAD event collector (POST /collect on
 * yad.example) and the game-server API (gserver.example: a server list it is given, and the roles
 * clients upload, delete and log in with) and the community API (play.example: the main data from
 * stubs/data/community_main.json, sessions for the roles that log in, the reports it is sent, and
 * small plain PNGs for the image paths the data names). It listens on 127.0.0.1:443 with TLS for
 * every *.example host of stubs/hosts, keeps what clients send, and answers from that and from the
 * data it is given; it can be told to fail requests so that a client's error paths can be seen.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static HttpsServer server;
    private static ChatSocket chat;
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final Map<String, List<JsonElement>> kept = new HashMap<>();
    private static final Map<String, Integer> retCodes = new HashMap<>();
    private static JsonArray servers = new JsonArray();
    private static final Map<String, JsonObject> roles = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static boolean communityAvailable = true;
    private static final Map<String, byte[]> chatFiles = new HashMap<>();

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
        serveChatOverTls(ssl.getServerSocketFactory().createServerSocket(51601, 50, InetAddress.getByName("127.0.0.1")));

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/collect", StubServer::collect);
        server.createContext("/server/", StubServer::gameServers);
        server.createContext("/role/", StubServer::gameRoles);
        server.createContext("/community/statusV2/update", StubServer::communityMain);
        server.createContext("/user/auth/login", StubServer::communityLogin);
        server.createContext("/state/sdk", StubServer::keepQuery);
        server.createContext("/icons/", StubServer::icon);
        server.createContext("/post/thread", StubServer::post);
        server.createContext("/post/replys", StubServer::post);
        server.createContext("/chat/upload", StubServer::chatUpload);
        server.createContext("/chat/files/", StubServer::chatFile);
        server.start();
        setChatDown(false);
        System.out.println("stub server listening on 127.0.0.1:443 (https) and 127.0.0.1:51601 (chat websocket over TLS)");
    }

    /** The next count requests to this path are answered 500. */
    public static synchronized void failNext(String path, int count) {
        failures.put(path, count);
    }

    /** The JSON bodies kept for this path, oldest first. */
    public static synchronized List<JsonElement> kept(String path) {
        return new ArrayList<>(kept.getOrDefault(path, new ArrayList<>()));
    }

    /** The game servers the server list answers, a JSON array of {serverId, serverName, status}. */
    public static synchronized void setServers(String json) {
        servers = JsonParser.parseString(json).getAsJsonArray();
    }

    /** The next answer of this game-server API path, or of the community login, carries this retCode and no data. */
    public static synchronized void answerRetCode(String path, int retCode) {
        retCodes.put(path, retCode);
    }

    /** The roles kept from what clients uploaded, deleted and logged in with. */
    public static synchronized List<JsonObject> roles() {
        return new ArrayList<>(roles.values());
    }

    /** The chat websocket. */
    public static synchronized ChatSocket chat() {
        return chat;
    }

    /** Takes the chat websocket down (its connections dropped, new ones closed at once) or up again. */
    public static synchronized void setChatDown(boolean down) throws InterruptedException {
        if (down) {
            chat.stop(1000);
        } else if (chat == null || chat.isStopped()) {
            chat = new ChatSocket(51600, chat);
            chat.start();
            Thread.sleep(200);
        }
    }

    /**
     * The chat websocket's TLS side: each connection is passed on, decrypted, to the chat server;
     * while that is down, a connection is closed at once.
     */
    private static void serveChatOverTls(ServerSocket front) {
        Thread accepting = new Thread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    Socket chatSide = new Socket();
                    try {
                        chatSide.connect(new InetSocketAddress("127.0.0.1", 51600));
                    } catch (IOException down) {
                        client.close();
                        continue;
                    }
                    pump(client, chatSide);
                    pump(chatSide, client);
                } catch (IOException e) {
                    return;
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
    }

    /** Copies what one socket receives to the other until either closes, then closes both. */
    private static void pump(Socket from, Socket to) {
        Thread copying = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException closed) {
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                }
            }
        });
        copying.setDaemon(true);
        copying.start();
    }

    /** The account of a session this server issued, or null. */
    static synchronized String accountOf(String sessionId) {
        return sessions.get(sessionId);
    }

    public static synchronized void clear() throws InterruptedException {
        setChatDown(false);
        chat.clear();
        failures.clear();
        kept.clear();
        retCodes.clear();
        servers = new JsonArray();
        roles.clear();
        sessions.clear();
        communityAvailable = true;
    }

    /** Whether the community's main data says it is available. */
    public static synchronized void setCommunityAvailable(boolean available) {
        communityAvailable = available;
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

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String result(int retCode, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("retCode", retCode);
        answer.addProperty("retMsg", retCode == 0 ? "ok" : "error " + retCode);
        if (data != null) {
            answer.add("data", data);
        }
        return answer.toString();
    }

    private static synchronized Integer takeRetCode(String path) {
        return retCodes.remove(path);
    }

    /** Answers a request the server was told to fail (500) or to answer with a retCode. */
    private static boolean answeredAsTold(HttpExchange exchange, String path) throws IOException {
        if (shouldFail(path)) {
            answer(exchange, 500, "");
            return true;
        }
        Integer retCode = takeRetCode(path);
        if (retCode != null) {
            answer(exchange, 200, result(retCode, null));
            return true;
        }
        return false;
    }

    /** GET /server/list (paged, page from 1) and GET /server/appoint (those of serverIds that stand). */
    private static void gameServers(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange);
        if (answeredAsTold(exchange, path)) {
            return;
        }
        synchronized (StubServer.class) {
            if (path.equals("/server/list")) {
                int page = Integer.parseInt(params.get("page"));
                int size = Integer.parseInt(params.get("size"));
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i >= 0 && i < servers.size() && i < page * size; i++) {
                    list.add(servers.get(i));
                }
                JsonObject data = new JsonObject();
                data.addProperty("totalCount", servers.size());
                data.add("list", list);
                answer(exchange, 200, result(0, data));
            } else if (path.equals("/server/appoint")) {
                JsonArray asked = JsonParser.parseString(params.get("serverIds")).getAsJsonArray();
                JsonArray standing = new JsonArray();
                for (JsonElement server : servers) {
                    if (asked.contains(server.getAsJsonObject().get("serverId"))) {
                        standing.add(server);
                    }
                }
                answer(exchange, 200, result(0, standing));
            } else {
                answer(exchange, 404, result(404, null));
            }
        }
    }

    private static String roleKey(String gameId, String opId, JsonObject role) {
        return gameId + "|" + opId + "|" + role.get("userId").getAsString() + "|"
                + role.get("serverId").getAsString() + "|" + role.get("roleId").getAsString();
    }

    private static JsonArray rolesOf(String gameId, String opId, String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject role : roles.values()) {
            if (role.get("gameId").getAsString().equals(gameId) && role.get("opId").getAsString().equals(opId)
                    && role.get("userId").getAsString().equals(userId)) {
                list.add(role);
            }
        }
        return list;
    }

    /**
     * GET /role/list (401 when the user has none), POST /role/update, /role/delete and /role/login
     * with {gameId, opId, isMix, roles}; each answers the user's roles.
     */
    private static void gameRoles(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange);
        String text = body(exchange);
        if (answeredAsTold(exchange, path)) {
            return;
        }
        synchronized (StubServer.class) {
            if (path.equals("/role/list")) {
                JsonArray list = rolesOf(params.get("gameId"), params.get("opId"), params.get("userId"));
                answer(exchange, 200, list.size() == 0 ? result(401, null) : result(0, list));
                return;
            }
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            String gameId = request.get("gameId").getAsString();
            String opId = request.get("opId").getAsString();
            String userId = null;
            for (JsonElement element : request.getAsJsonArray("roles")) {
                JsonObject role = element.getAsJsonObject();
                role.addProperty("gameId", gameId);
                role.addProperty("opId", opId);
                userId = role.get("userId").getAsString();
                String key = roleKey(gameId, opId, role);
                if (path.equals("/role/update")) {
                    roles.put(key, role);
                } else if (path.equals("/role/delete")) {
                    roles.remove(key);
                } else if (path.equals("/role/login") && roles.containsKey(key)) {
                    roles.get(key).add("loginTime", role.get("loginTime"));
                }
            }
            answer(exchange, 200, result(0, userId == null ? new JsonArray() : rolesOf(gameId, opId, userId)));
        }
    }

    /** Keeps the query of each request as a JSON object of its parameters. */
    private static void keepQuery(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        keepQueryOf(path, query(exchange));
        answer(exchange, shouldFail(path) ? 500 : 200, "{\"code\":0}");
    }

    /** GET /user/auth/login: a new session for the role, or 400 when a value is missing. */
    private static void communityLogin(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange);
        keepQueryOf(path, params);
        String ticket = params.containsKey("osdk_ticket") ? params.get("osdk_ticket") : params.get("gta_ticket");
        if (shouldFail(path)) {
            answer(exchange, 403, "{\"code\":403,\"msg\":\"ticket refused\"}");
            return;
        }
        Integer retCode = takeRetCode(path);
        if (retCode != null) {
            answer(exchange, 200, result(retCode, null));
            return;
        }
        for (String key : new String[] {"game_id", "app_id", "role_id", "server_id", "op_id"}) {
            if (params.get(key) == null || params.get(key).isEmpty() || ticket == null || ticket.isEmpty()) {
                answer(exchange, 400, "{\"code\":400,\"msg\":\"missing " + key + "\"}");
                return;
            }
        }
        String uid = String.valueOf(Math.abs((params.get("server_id") + "/" + params.get("role_id")).hashCode() % 1000000));
        String sessionId = java.util.UUID.randomUUID().toString();
        synchronized (StubServer.class) {
            sessions.put(sessionId, uid);
        }
        JsonObject cookie = new JsonObject();
        cookie.addProperty("yzplay_sid", sessionId);
        cookie.addProperty("yzplay_uid", uid);
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionId", sessionId);
        answer.addProperty("uid", uid);
        answer.addProperty("cookie", cookie.toString());
        answer(exchange, 200, answer.toString());
    }

    private static synchronized void keepQueryOf(String path, Map<String, String> params) {
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            kept.addProperty(entry.getKey(), entry.getValue());
        }
        keep(path, kept);
    }

    /** GET /community/statusV2/update: the main data for a session this server issued. */
    private static void communityMain(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange);
        keepQueryOf(path, params);
        boolean known;
        synchronized (StubServer.class) {
            known = sessions.containsKey(params.get("sessionId"));
        }
        if (shouldFail(path) || !known) {
            answer(exchange, known ? 500 : 401, "");
            return;
        }
        JsonObject data = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(System.getProperty("stub.data", "stubs/data"), "community_main.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (StubServer.class) {
            data.addProperty("isAvailable", communityAvailable ? "1" : "0");
        }
        answer(exchange, 200, data.toString());
    }

    /** GET /icons/NAME.png: a small plain PNG, its colour taken from the name. */
    private static void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24, 24,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 24; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** The fields (text) and files (bytes, under "name" and "filename") of a multipart body. */
    static List<Map<String, Object>> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(raw);
        byte[] body = raw.toByteArray();
        List<Map<String, Object>> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Map<String, Object> part = new HashMap<>();
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.put("name", name.find() ? name.group(1) : "");
            if (file.find()) {
                part.put("filename", file.group(1));
            }
            part.put("content", java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** POST /post/thread and /post/replys: keeps the fields and files and answers Code "0". */
    private static void post(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject kept = new JsonObject();
        JsonObject files = new JsonObject();
        for (Map<String, Object> part : multipart(exchange)) {
            byte[] content = (byte[]) part.get("content");
            if (part.containsKey("filename")) {
                files.addProperty((String) part.get("name"), content.length);
            } else {
                kept.addProperty((String) part.get("name"), new String(content, StandardCharsets.UTF_8));
            }
        }
        kept.add("files", files);
        keep(path, kept);
        if (shouldFail(path)) {
            answer(exchange, 200, "{\"Code\":\"1\",\"msg\":\"refused\"}");
            return;
        }
        answer(exchange, 200, "{\"Code\":\"0\",\"msg\":\"ok\",\"fields\":" + (kept.size() - 1) + "}");
    }

    /** POST /chat/upload: keeps the picture and answers its URL. */
    private static void chatUpload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (shouldFail(path)) {
            answer(exchange, 500, "");
            return;
        }
        for (Map<String, Object> part : multipart(exchange)) {
            if (part.containsKey("filename")) {
                String name = java.util.UUID.randomUUID() + ".png";
                synchronized (StubServer.class) {
                    chatFiles.put(name, (byte[]) part.get("content"));
                }
                answer(exchange, 200, "{\"Code\":\"0\",\"url\":\"https://assets.example/chat/files/" + name + "\"}");
                return;
            }
        }
        answer(exchange, 400, "{\"Code\":\"2\"}");
    }

    /** GET /chat/files/NAME: a picture sent to /chat/upload. */
    private static void chatFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/chat/files/".length());
        byte[] data;
        synchronized (StubServer.class) {
            data = chatFiles.get(name);
        }
        if (data == null) {
            answer(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
