/*
 * Stand-in for the community's chat websocket (wss://chat-domestic.example:51601/websocket), a
 * Java-WebSocket 1.3.4 server speaking Draft_10 as the client does, behind StubServer's TLS side
 * (127.0.0.1:51601 passes each connection on to this server on 51600). A connection logs in with
 * {"type":"login","sid":...}, a session StubServer issued, and so stands for that session's
 * account; a login without such a session is closed. A chatMsg frame is passed to the connections
 * of its target_uid and sent back to its sender as the acknowledgement. Every frame is kept; a run
 * can send frames to an account.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatSocket extends WebSocketServer {
    private final Map<WebSocket, String> accounts = new HashMap<>();
    private final List<JsonObject> frames = new ArrayList<>();

    /** A server on the port that keeps the frames an earlier one had received. */
    ChatSocket(int port, ChatSocket earlier) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft>singletonList(new Draft_10()));
        if (earlier != null) {
            frames.addAll(earlier.frames);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }


    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        accounts.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.isEmpty()) {
            return;
        }
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        synchronized (this) {
            frames.add(frame);
        }
        String type = frame.get("type").getAsString();
        if (type.equals("login")) {
            String uid = frame.has("sid") ? StubServer.accountOf(frame.get("sid").getAsString()) : null;
            if (uid == null) {
                conn.close(CloseFrame.POLICY_VALIDATION, "no session");
                return;
            }
            synchronized (this) {
                accounts.put(conn, uid);
            }
        } else if (type.equals("chatMsg")) {
            JsonObject data = frame.getAsJsonObject("data");
            synchronized (this) {
                if (!data.get("f_uid").getAsString().equals(accounts.get(conn))) {
                    return;
                }
            }
            data.addProperty("time", String.valueOf(System.currentTimeMillis()));
            sendTo(data.get("target_uid").getAsString(), frame.toString());
            conn.send(frame.toString());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    private volatile boolean stopped = false;

    @Override
    public void onStart() {
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        stopped = true;
        // stop() only sends close frames, which its own ending can cut short, so each connection is dropped first.
        List<WebSocket> open;
        synchronized (connections()) {
            open = new ArrayList<>(connections());
        }
        for (WebSocket conn : open) {
            conn.closeConnection(CloseFrame.GOING_AWAY, "server down");
        }
        super.stop(timeout);
    }

    boolean isStopped() {
        return stopped;
    }

    /** Sends a frame to every connection of the account; answers how many got it. */
    public synchronized int sendTo(String account, String frame) {
        int sent = 0;
        for (Map.Entry<WebSocket, String> entry : accounts.entrySet()) {
            if (entry.getValue().equals(account) && entry.getKey().isOpen()) {
                entry.getKey().send(frame);
                sent++;
            }
        }
        return sent;
    }

    /** The frames of this type received so far, oldest first. */
    public synchronized List<JsonObject> received(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject frame : frames) {
            if (frame.get("type").getAsString().equals(type)) {
                list.add(frame);
            }
        }
        return list;
    }

    public synchronized boolean isLoggedIn(String account) {
        return accounts.containsValue(account);
    }

    synchronized void clear() {
        frames.clear();
    }
}
