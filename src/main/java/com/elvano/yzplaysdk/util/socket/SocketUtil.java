/*
 * Keeps one TLS WebSocket connection to the chat server alive and routes what it receives. connect
 * builds the client, whose callbacks lead to onConnectSuccess (clear the flags, notify listeners,
 * send the login frame) or onConnectFailed (notify listeners, schedule reconnectRunnable, stop the
 * heartbeat). The reconnect and heartbeat runnables share one main-looper Handler and the
 * isConnecting, isReconnecting, isClosed and isHeartbeating flags. close sets isClosed so a later
 * failure does not reconnect. Incoming text goes to the first matching registered listener, or
 * otherwise to SocketRecevieManager.
 */
package com.elvano.yzplaysdk.util.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.elvano.yzplaysdk.chat.listener.SocketConnectListener;
import com.elvano.yzplaysdk.constant.Location;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.view.base.YZCommunity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用于socket连接的工具类
 */

public class SocketUtil {
    private static SocketUtil instance;
    // 状态为 连接成功
    private final int STATE_SUCCESS = 1;
    // 状态为 关闭
    private final int STATE_CLOSE = 2;
    // 状态为  错误
    private final int STATE_ERROR = 3;
    // 是否正在连接中
    private boolean isConnecting = false;
    // 是否正在重新连接
    private boolean isReconnecting = false;
    /**
     * Set by close and cleared by connect; while it is true, onConnectFailed schedules no
     * reconnect.
     */
    private boolean isClosed = false;
    // 重连间隔
    private final int reconnectDelay = 3 * 1000;
    /**
     * Captured on the first connect and never replaced; the reconnect, login and receive paths all
     * use it.
     */
    private Context applicationContext;

    /**
     * CopyOnWriteArrayList makes dispatch iterate a snapshot, so a listener added or removed
     * during a callback causes no ConcurrentModificationException.
     */
    private List<SocketConnectListener> socketConnectListenerList;
    private static WebSocketClient socket;

    public static SocketUtil getInstance() {
        if (instance == null) {
            instance = new SocketUtil();
        }
        return instance;
    }

    private SocketUtil() {
        socketConnectListenerList = new CopyOnWriteArrayList<>();
        // Both runnables are posted to the main looper, so reconnect and heartbeat work runs on
        // the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private Handler handler;

    Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("socket auto reconnect...");
            // Ends the loop once the socket reports OPEN or CONNECTING; otherwise it discards the
            // old client, calls connect, and re-posts itself every 3 seconds until a later run
            // finds the socket up or close removes it.
            if (isStateConnecting()) {
                isReconnecting = false;
            } else {
                if (null != socket) {
                    socket.close();
                }
                socket = null;
                connect(applicationContext);
                handler.postDelayed(reconnectRunnable, reconnectDelay);
            }
        }
    };


    public synchronized void connect(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
        // Two guards: the ready state catches a live client, and isConnecting covers the time
        // before the new client reports CONNECTING.
        if (isStateConnecting() || isConnecting) {
            LogUtil.d("socket is already connecting");
            return;
        }
        if (socket != null) {
            socket.close();
        }
        socket = null;
        // isClosed is cleared so that after an explicit close, a new connect again gets automatic
        // reconnects.
        isConnecting = true;
        isClosed = false;

        try {
            String serverUrl = getServerUrl();
            URI uri = new URI(serverUrl);
            LogUtil.d("socket connect url = " + serverUrl);
            socket = new WebSocketClient(uri, new Draft_10()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    LogUtil.d("socket open");
                    onConnectSuccess();
                }

                @Override
                public void onMessage(String messageServer) {
                    LogUtil.d("socket responce = " + messageServer);
                    String message = messageServer;
                    try {
                        // Messages may arrive Base64-encoded; when decoding fails the raw text is
                        // kept. Decoding can also succeed on plain text, so the decoded result is
                        // used only if it parses as JSON.
                        message = new String(Base64.decode(messageServer, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                        // 不是Base64编码的消息，使用原始消息
                    }
                    LogUtil.d("socket receive string after decode = " + message);
                    //优先使用解码后的消息，解码后不是json时再解析原始消息
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject = new JSONObject(message);
                        // From here on, messageServer holds whichever text parsed, and that text
                        // is what listeners and SocketRecevieManager receive; if neither parses,
                        // jsonObject stays empty and getString("type") throws, dropping the
                        // message.
                        messageServer = message;
                    } catch (JSONException e) {
                        try {
                            jsonObject = new JSONObject(messageServer);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        String type = jsonObject.getString("type");
                        for (SocketConnectListener listener : socketConnectListenerList) {
                            LogUtil.d("socket type = " + type + ", listener.tag = " + listener.getTag());
                            //判断返回的值和你需要处理的值是否相同
                            if (!type.startsWith(listener.getTag()) && !TextUtils.isEmpty(listener.getTag())) {
                                continue;
                            }
                            //如果相同回调接受返回信息接口给手动解析
                            LogUtil.d("socket listener is matched, call onReceived()");
                            listener.onReceive(messageServer);
                            return;
                        }
                        SocketRecevieManager.getInstance(applicationContext).recevieMessage(messageServer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtil.d("socket close, reason is :: " + reason);
                    onConnectFailed(STATE_CLOSE);

                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    LogUtil.d("socket connect error :: " + e.getMessage());
                    onConnectFailed(STATE_ERROR);
                }
            };
            // The default SSL socket factory supplies the transport; setting endpoint
            // identification to HTTPS makes the TLS handshake check the certificate's host name.
            SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
            socket.setSocket(sslSocket);
            socket.connect();
            LogUtil.d("socket connect");
        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
        }
        // Also reached when URI or socket creation threw; the heartbeat chain runs either way and
        // sends only while connected.
        startHeartBeat();
    }

    /**
     * 连接成功失败的监听回调
     *
     * @param state
     */
    private void onConnectStateChange(int state) {
        for (SocketConnectListener listener : socketConnectListenerList) {
            switch (state) {
                case STATE_SUCCESS:
                    listener.onConnect();
                    break;
                case STATE_CLOSE:
                    listener.onClose();
                    break;
                case STATE_ERROR:
                    listener.onError();
                    break;
            }
        }
    }


    private void onConnectSuccess() {
        isConnecting = false;
        isReconnecting = false;
        onConnectStateChange(STATE_SUCCESS);
        // The login frame is sent after listeners hear of the connection, on every open, including
        // reconnects.
        initSocket();
    }

    private void onConnectFailed(int status) {
        isConnecting = false;
        onConnectStateChange(status);
        // isReconnecting stops a second callback for the same drop from posting the runnable
        // twice; it is cleared by a successful open, by reconnectRunnable finding the socket up,
        // or by close.
        if (!isReconnecting && !isClosed) {
            isReconnecting = true;
            handler.postDelayed(reconnectRunnable, reconnectDelay);
        }
        // The heartbeat stops here and restarts on the next connect call.
        handler.removeCallbacks(heartbeatRunnable);
        isHeartbeating = false;
    }

    //关于socket 的初始化动作
    private void initSocket() {//socket连接成功后立即发送登录消息
        JSONObject jsonObject = new JSONObject();
        try {
            // The session id is read from the main preferences; when it is missing, an empty sid
            // is sent.
            String YZPLAY_SESSIONID = SPUtil.init(applicationContext, "main").getString("MEMERY_YZPLAY_SESSIONID", "");
            jsonObject.put("type", "login");                 //添加登录报文各个字段
            jsonObject.put("sid", YZPLAY_SESSIONID);
            jsonObject.put("flag", "master");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(applicationContext, jsonObject.toString());

    }

    public void send(Context context, String msg) {
        // When not connected, msg is not queued: connect is started and the message is dropped
        // without any error to the caller.
        if (socket == null || !isStateConnecting())//如果socket已关闭，重新连接
        {
            connect(context);
            LogUtil.d("socket cannot send ! msg length = " + msg.length());
        } else {
            LogUtil.d("socket sending, msg length =  " + msg.length());
            socket.send(msg);
        }
    }

    public void close() {
        LogUtil.d("socket close begin");
        try {
            LogUtil.d("socket remove handler begin");
            isClosed = true;
            isReconnecting = false;
            handler.removeCallbacks(reconnectRunnable);
            handler.removeCallbacks(heartbeatRunnable);
            LogUtil.d("socket remove handler finish");
            isHeartbeating = false;
            LogUtil.d("socket close socketConnect ?");
            // Only a client in OPEN or CONNECTING is closed; isClosed is already set, so the
            // onClose callback that follows schedules no reconnect.
            if (socket != null && isStateConnecting()) {
                LogUtil.d("socket close socketConnect begin");
                socket.close();
                LogUtil.d("socket close socketConnect finish");
            } else {
                LogUtil.d("socket close socketConnect is false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("socket close finish");
    }

    //************************心跳相关*********************************//


    private long interval = 9 * 1000;  //心跳时间间隔


    private boolean isHeartbeating = false;

    private void startHeartBeat() {
        LogUtil.d("socket start heart beat");
        // isHeartbeating stops a second chain of heartbeat posts from starting when connect runs
        // again.
        if (!isHeartbeating) {
            handler.post(heartbeatRunnable);
            isHeartbeating = true;
        }
    }

    Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStateConnecting()) {
                heartbeat();
            }
            // Re-posts every 9 seconds whether or not the socket is up; only removeCallbacks in
            // onConnectFailed or close ends the chain.
            handler.postDelayed(heartbeatRunnable, interval);
        }
    };

    public void heartbeat() {
        if (socket == null) {
            return;
        }
        if (isStateConnecting()) {
            // An empty text frame is sent as the keep-alive.
            socket.send("");
            LogUtil.d("socket heart beat, ping---  socket : " + socket.toString());
        }
        LogUtil.d("socket heartbeat, state is " + socket.getReadyState());
    }

    //*********************本类工具方法*******************************//
    private boolean isStateConnecting() {
        if (socket == null) {
            return false;
        }
        // CONNECTING counts as well as OPEN, which lets connect and reconnectRunnable avoid
        // starting a second client during a handshake.
        return socket.getReadyState() == WebSocket.READYSTATE.OPEN || socket.getReadyState() == WebSocket.READYSTATE.CONNECTING;
    }


    /**
     * 获取链接的服务器目标地址
     */
    private String getServerUrl() {
        boolean isDebugMode = false;
        try {
            // Reads the private isQA field of the YZCommunity singleton by reflection; if the
            // field is missing or cannot be accessed, isDebugMode stays false and the production
            // endpoints are used.
            Field field = YZCommunity.class.getDeclaredField("isQA");
            field.setAccessible(true);
            isDebugMode = field.getBoolean(YZCommunity.getInstance());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        String locationString = YZCommunity.getInstance().getLocation().getLocationStr();
        // The QA endpoint is used when the flag is set; otherwise the domestic endpoint when the
        // location string equals Location.DOMESTIC's, and the overseas endpoint for any other
        // location.
        return isDebugMode ? "wss://chat-qa.example:48317/websocket" : locationString.equals(Location.DOMESTIC.getLocationStr()) ? "wss://chat-domestic.example:51601/websocket" : "wss://chat-overseas.example:45879/websocket";
    }


    /**
     * 监听socket事件
     */
    public void addConnectListener(SocketConnectListener listener) {
        socketConnectListenerList.add(listener);
    }

    public void removeConnectListener(SocketConnectListener listener) {
        socketConnectListenerList.remove(listener);
    }

    public void removeAllConnectListener() {
        socketConnectListenerList.clear();
    }

}
