/*
 * Runs one private chat between myAccount and targetAccount in room roomId. An outgoing message
 * goes through startSending, which records it in `sending`, saves it and arms a timeout. Then send
 * writes it to the socket. For an image, the upload comes first and the sent content is the
 * returned URL. receive settles a pending message when the server echoes it, and it stores and
 * shows each message from the target. Socket callbacks are moved onto the main-thread handler, so
 * they read `sending` and maxKey on that thread. onDestroy removes the listener and drops all
 * queued work.
 */
package com.elvano.yzplaysdk.chat.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.yzplaysdk.chat.entity.ChatBean;
import com.elvano.yzplaysdk.chat.listener.SocketConnectListener;
import com.elvano.yzplaysdk.chat.model.ChatModel;
import com.elvano.yzplaysdk.chat.view.ChatView;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.socket.SocketUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a private chat's view to its store (ChatModel) and the socket (SocketUtil).
 * A chat message on the socket is {"type": "chatMsg", "data": {chat_uid (the room), target_uid,
 * f_uid (the sender), uid, time, content (text or image URL), params, chat_type: "chat"}}, with
 * params {"key": the sender's message key, "content_type": 0 text / 1 image, "width", "height"}.
 * The server passes a message to the other account and sends it back to its sender as the
 * acknowledgement; an unacknowledged message fails after SEND_TIMEOUT or when the socket fails.
 */
public class ChatPresenter {
    /**
     * In milliseconds, as postDelayed takes it; measured from startSending, so for an image it
     * covers the upload as well as the echo.
     */
    private static final long SEND_TIMEOUT = 5000;
    /**
     * Stored on the failed bean and passed to the view together with the FAILED state.
     */
    private static final String FAILED_NOTICE = "发送失败，请检查网络";

    private final ChatView view;
    private final Context context;
    private final String roomId;
    private final String targetAccount;
    private final String myAccount;
    private final ChatModel model;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Messages waiting for their echo, keyed by message key. Removing the entry decides the
     * outcome: whichever of the echo, fail or removeMsg takes it first wins, and the others find
     * nothing.
     */
    private final Map<Integer, ChatBean> sending = new HashMap<Integer, ChatBean>();
    /**
     * Highest message key known. It starts from the store's maximum, rises to the key of any
     * message sent, and grows by one for each received message. Example: stored maximum 7; sending
     * key 8 gives 8; the next received message gets 9.
     */
    private int maxKey;

    private final SocketConnectListener listener = new SocketConnectListener(Constant.SOCKET.CHAT_MSG) {
        @Override
        public void onConnect() {
        }

        @Override
        public void onReceive(final String text) {
            // Posting keeps receive, `sending`, maxKey and the view on the main thread. It also
            // lets onDestroy drop frames that are not yet handled.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    receive(text);
                }
            });
        }

        @Override
        public void onError() {
            // An error or a close fails every pending message at once, instead of leaving each one
            // to its timeout.
            failAll();
        }

        @Override
        public void onClose() {
            failAll();
        }
    };

    public ChatPresenter(ChatView view, String roomId, String targetAccount, String myAccount) {
        this.view = view;
        // The application context, not the view's, is used for the store, preferences, the upload
        // and the socket.
        this.context = view.getContext().getApplicationContext();
        this.roomId = roomId;
        this.targetAccount = targetAccount;
        this.myAccount = myAccount;
        this.model = new ChatModel(targetAccount);
        // The seed for the keys of received messages; it must be read before any message arrives.
        this.maxKey = model.getMaxKey(context, targetAccount);
    }

    public int getMaxKey() {
        return maxKey;
    }

    /**
     * Shows the newest count stored messages and listens to the socket for this chat.
     */
    public void initRoom(int count) {
        // Stored history is shown before the socket is joined, so live messages are added after
        // it.
        view.showInit(model.getHistory(context, 0, count));
        // The listener is added before connect starts, so a frame that arrives soon after
        // connecting still reaches this chat.
        SocketUtil.getInstance().addConnectListener(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Connecting runs on its own thread, off the main thread.
                SocketUtil.getInstance().connect(context);
            }
        }).start();
    }

    /**
     * The count stored messages before the newest offset ones, oldest first.
     */
    public List<ChatBean> getHistory(int offset, int count) {
        // offset counts from the newest message, so paging back raises offset by the number
        // already shown.
        return model.getHistory(context, offset, count);
    }

    /**
     * The bean carries its own key and time. The timeout fails it only while its state is still
     * SENDING.
     */
    public void sendText(ChatBean bean) {
        startSending(bean);
        send(bean, bean.getContent());
    }

    /**
     * Uploads the picture, then sends its URL.
     */
    public void sendImage(final ChatBean bean, int position) {
        // The bean is saved and timed before the upload, so a slow or failed upload still ends in
        // FAILED.
        startSending(bean);
        RequestParams params = new RequestParams();
        params.addBodyParameter("room_id", roomId);
        // The bean's content is read as a local file path and uploaded as image/png with the room
        // id.
        params.addBodyParameter("file", new File(bean.getContent()), "image/png");
        String url = SPUtil.init(context, "main").getString("urlRoot", "") + Constant.URL.CHAT_SEND_IMAGE;
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response must be JSON with a "url" string. The bean keeps its local path
                    // as content and gets the URL as its image URL. The URL is what goes over the
                    // socket.
                    String imageUrl = new JSONObject(result).getString("url");
                    bean.setImageUrl(imageUrl);
                    send(bean, imageUrl);
                } catch (JSONException e) {
                    fail(bean);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.d("chat image upload failed: " + msg);
                fail(bean);
            }
        });
    }

    public void removeMsg(ChatBean bean) {
        // Taking the key out of `sending` first means a later echo, timeout or failAll leaves the
        // deleted message alone.
        sending.remove(bean.getKey());
        model.removeMsg(context, bean);
    }

    public void onDestroy() {
        SocketUtil.getInstance().removeConnectListener(listener);
        // Clears queued receive and failAll posts and every pending timeout. Messages still
        // pending keep the state last saved.
        handler.removeCallbacksAndMessages(null);
    }

    private void startSending(final ChatBean bean) {
        // Keeps the keys of received messages above the keys of sent ones.
        maxKey = Math.max(maxKey, bean.getKey());
        sending.put(bean.getKey(), bean);
        // Saved before sending, so the message is stored whatever the outcome.
        model.saveMsg(context, bean);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both checks are needed. The echo removes the key, and a bean whose state has
                // changed is left as it is.
                if (sending.containsKey(bean.getKey()) && bean.getState() == Constant.CHAT.STATE.SENDING) {
                    fail(bean);
                }
            }
        }, SEND_TIMEOUT);
    }

    private void send(ChatBean bean, String content) {
        try {
            // params is sent as a JSON string inside data, not as an object; receive parses it
            // back the same way.
            JSONObject params = new JSONObject().put("key", bean.getKey()).put("content_type", bean.getContentType())
                    .put("width", bean.getWidth()).put("height", bean.getHeight());
            // time goes out as a string, and receive reads it with Long.parseLong.
            JSONObject data = new JSONObject().put("chat_uid", roomId).put("target_uid", targetAccount)
                    .put("f_uid", myAccount).put("uid", myAccount).put("time", String.valueOf(bean.getTime()))
                    .put("content", content).put("params", params.toString()).put("chat_type", "chat");
            SocketUtil.getInstance().send(context, new JSONObject().put("type", Constant.SOCKET.CHAT_MSG)
                    .put("data", data).toString());
        } catch (JSONException e) {
            // A JSON error fails the bean at once instead of waiting for the timeout.
            fail(bean);
        }
    }

    private void fail(ChatBean bean) {
        // Returning when the key is not pending makes repeated failures, and failures after
        // success, do nothing.
        if (sending.remove(bean.getKey()) == null) {
            return;
        }
        bean.setState(Constant.CHAT.STATE.FAILED);
        bean.setNotice(FAILED_NOTICE);
        model.updateMsg(context, bean);
        view.updateMsgState(bean.getKey(), bean.getTime(), Constant.CHAT.STATE.FAILED, FAILED_NOTICE);
    }

    private void failAll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A copy is iterated because fail removes entries from `sending`; iterating the
                // map itself would throw ConcurrentModificationException.
                for (ChatBean bean : new ArrayList<ChatBean>(sending.values())) {
                    fail(bean);
                }
            }
        });
    }

    private void receive(String text) {
        try {
            JSONObject frame = new JSONObject(text);
            String type = frame.getString("type");
            if (Constant.SOCKET.CHAT_MSG_HISTORY.equals(type)) {
                // A history frame's data is a JSON array in string form. Each element goes through
                // the same path as a single message, so echoes in history can settle pending
                // sends.
                JSONArray list = new JSONArray(frame.getString("data"));
                for (int i = 0; i < list.length(); i++) {
                    receive(list.getJSONObject(i));
                }
            } else if (Constant.SOCKET.CHAT_MSG.equals(type)) {
                receive(new JSONObject(frame.getString("data")));
            }
        } catch (JSONException e) {
            // An unreadable frame is dropped. A bad element in a history list throws out of the
            // loop, so the elements after it are skipped.
            LogUtil.d("chat frame not read: " + text);
        }
    }

    private void receive(JSONObject data) throws JSONException {
        // Frames for other rooms are ignored; a message without chat_uid gives "" and is ignored
        // too.
        if (!roomId.equals(data.optString("chat_uid"))) {
            return;
        }
        // A message without params is read with defaults: key -1, text content, and size 0 by 0.
        JSONObject params = new JSONObject(data.optString("params", "{}"));
        long time = Long.parseLong(data.getString("time"));
        String from = data.getString("f_uid");
        if (from.equals(myAccount)) {
            // Only a pending message is settled. An echo that arrives after the timeout leaves the
            // message FAILED, and echoes of messages not sent from here are ignored.
            ChatBean bean = sending.remove(params.optInt("key", -1));
            if (bean != null) {
                bean.setState(Constant.CHAT.STATE.SUCCESS);
                model.updateMsg(context, bean);
                // The view gets the server's time, not the time the bean was created with.
                view.updateMsgState(bean.getKey(), time, Constant.CHAT.STATE.SUCCESS);
            }
        } else if (from.equals(targetAccount)) {
            // The key is raised and the view is told before the new message is shown.
            maxKey++;
            view.updateKey();
            // A received message is stored as RECEIVE with state SUCCESS, because it has already
            // arrived.
            ChatBean bean = new ChatBean(maxKey, data.getString("content"), Constant.CHAT.STATE.SUCCESS, time,
                    params.optInt("content_type", Constant.CHAT.CONTENT_TYPE.TEXT), Constant.CHAT.MSG_TYPE.RECEIVE,
                    params.optInt("width", 0), params.optInt("height", 0));
            model.saveMsg(context, bean);
            view.show(Collections.singletonList(bean));
        }
    }
}
