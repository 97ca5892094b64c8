/*
 * Exercises the chat screen end to end under Robolectric against a stub chat server. Each test
 * first opens the community home, reads the local account id and logs a second account in over
 * HTTP (start). openChat then launches ChatActivity through the page's JavaScript bridge and waits
 * until the stub server sees the local account logged in. After that the tests drive sending,
 * receiving, history paging, pictures, emoji and socket recovery. The tests share the SocketUtil
 * singleton, the DBUtil conversation table named after the other account, and the stub server's
 * chat state.
 */
package com.elvano.yzplaysdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.elvano.yzplaysdk.CommunityRun.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvano.yzplaysdk.CommunityRun;
import com.elvano.yzplaysdk.chat.adapter.ChatAdapter_1;
import com.elvano.yzplaysdk.chat.entity.ChatBean;
import com.elvano.yzplaysdk.chat.view.ChatActivity;
import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.customview.section.WebViewAgent;
import com.elvano.yzplaysdk.js.JSClient;
import com.elvano.yzplaysdk.util.DBUtil;
import com.elvano.yzplaysdk.util.ResUtil;
import com.elvano.yzplaysdk.util.socket.SocketUtil;
import com.elvano.yzplaysdk.view.ImageActivity;
import com.elvano.yzplaysdk.view.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.SSLSocketFactory;

import imp.imagepicker.imageloader.IPActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Main activity of the community; its "main" preferences hold the local uid and are reused by
     * the system-message test.
     */
    private MainActivity home;
    private JSClient page;
    /**
     * Local account id, read from preferences with an empty default.
     */
    private String me;
    /**
     * Uid of the second account, taken from the HTTP login reply in start.
     */
    private String other;
    /**
     * Session id of the second account; the raw socket test sends it in its login frame.
     */
    private String otherSession;
    /**
     * Kept so a test can drive ChatActivity through pause, stop and destroy.
     */
    private ActivityController<ChatActivity> chatController;
    private ChatActivity chat;
    private ListView list;
    private EditText input;

    @Before
    public void start() throws Exception {
        // Blocks until the community home activity is ready.
        home = CommunityRun.openCommunity().get();
        me = home.getSharedPreferences("main", 0).getString("MEMERY_YZPLAY_UID", "");
        // Takes the first Page in the page frame; its child at index 1 holds the WebViewAgent that
        // the bridge wraps.
        Page first = (Page) ((ViewGroup) home.findViewById(ResUtil.getViewId(home, "fl_page_frame"))).getChildAt(0);
        page = new JSClient((WebViewAgent) ((ViewGroup) first.getChildAt(1)).getChildAt(0));

        InputStream in = new URL("https://play.example/user/auth/login?game_id=g1&app_id=a9&role_id=r2&role_name=Pig"
                + "&op_id=7&server_id=s1&os=16&osdk_ticket=t2").openStream();
        // The "\\A" delimiter makes Scanner return the whole response body as one token, which is
        // then parsed as a JSON object.
        JsonObject login = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        other = login.get("uid").getAsString();
        otherSession = login.get("sessionId").getAsString();
    }

    /**
     * Builds the room JSON with the other account as "to" and the local account as "from", then
     * Base64-encodes it without line wraps, which is the form pushChatVC takes. setup() runs the
     * activity through create, start and resume. The final wait means the socket login has
     * finished before any test sends or expects frames.
     */
    private void openChat() throws Exception {
        String json = "{\"room_id\":\"77\",\"to\":{\"avatar\":\"https://assets.example/icons/pig.png\",\"nickname\":\"Bajie\","
                + "\"account\":\"" + other + "\"},\"from\":{\"avatar\":\"https://assets.example/icons/monk.png\",\"account\":\"" + me + "\"}}";
        page.pushChatVC(Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP), "chat");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        chatController = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = chatController.get();
        list = chat.findViewById(ResUtil.getViewId(chat, "yzc_chat_msglist"));
        input = chat.findViewById(ResUtil.getViewId(chat, "yzc_chat_et_input"));
        until(() -> StubServer.chat().isLoggedIn(me));
    }

    /**
     * Reads straight from the list adapter, so the result does not depend on which rows are laid
     * out.
     */
    private ChatBean row(int index) {
        return (ChatBean) list.getAdapter().getItem(index);
    }

    /**
     * On an empty adapter this asks for index -1, so call it only after at least one row exists.
     */
    private ChatBean last() {
        return row(list.getAdapter().getCount() - 1);
    }

    /**
     * Fills the input and clicks the send view, as a user would.
     */
    private void type(String text) {
        input.setText(text);
        chat.findViewById(ResUtil.getViewId(chat, "yzc_chat_tv_send")).performClick();
    }

    /**
     * Per-conversation history table in DBUtil, keyed by the other account's uid.
     */
    private String table() {
        return "yzc_chat_" + other;
    }

    @Test
    public void openShowsNewestTwentyThenPullLoadsOlderAndLeavingStopsListening() throws Exception {
        // Stores 25 left-side rows m1..m25 with times 1000..25000, so their order is known.
        for (int k = 1; k <= 25; k++) {
            DBUtil.getInstance(home).insert(table(), new ChatBean(k, "m" + k, 0, k * 1000L, 0, "left"), 0);
        }
        openChat();
        Page chatPage = (Page) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Bajie", chatPage.getPageTitle());
        // Only the newest 20 of the 25 rows load at first, so the first row is m6 and the last is
        // m25.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("m6", row(0).getContent());
        assertEquals("m25", last().getContent());
        assertTrue(input.isEnabled());

        SwipeRefreshLayout refresh = chat.findViewById(ResUtil.getViewId(chat, "yzc_chat_refresh_layout"));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("m1", row(0).getContent());

        // Live list of socket connect listeners; its size is taken before destroy.
        List<?> listeners = ReflectionHelpers.getField(SocketUtil.getInstance(), "socketConnectListenerList");
        int listening = listeners.size();
        chatController.pause().stop().destroy();
        // Destroying the chat must remove exactly one listener from the socket.
        assertEquals(listening - 1, listeners.size());
    }

    @Test
    public void textIsSentAcknowledgedFailsWithServerDownAndIsResent() throws Exception {
        openChat();
        type("hello");
        // A new message shows state -1 at once; it reaches 0 only after the stub server has
        // received the chatMsg frame. The stored copy is checked for state 0 as well.
        assertEquals(-1, last().getState());
        until(() -> last().getState() == 0);
        assertEquals("hello", StubServer.chat().received("chatMsg").get(0).getAsJsonObject("data").get("content").getAsString());
        assertEquals(0, DBUtil.getInstance(chat).getHistoryList(table(), 0, 1).get(0).getState());

        // Replacing the NUL characters of a fresh 2001-char array yields 2001 'a's.
        input.setText(new String(new char[2001]).replace('\0', 'a'));
        chat.findViewById(ResUtil.getViewId(chat, "yzc_chat_tv_send")).performClick();
        // Runs the posted main-looper work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("字数超出限制", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The over-long text stays in the input and adds no row.
        assertEquals(2001, input.getText().length());

        // Waits for the server to report the logout before sending, so "lost" cannot slip through
        // while the socket is still up.
        StubServer.setChatDown(true);
        until(() -> !StubServer.chat().isLoggedIn(me));
        type("lost");
        until(() -> last().getState() == 1);
        assertNotNull(last().getNotice());
        // Takes the last laid-out child as the failed row; its notice view must be visible.
        View failedRow = list.getChildAt(list.getChildCount() - 1);
        View notice = failedRow.findViewById(ResUtil.getViewId(chat, "yzc_chat_notice"));
        assertEquals(View.VISIBLE, notice.getVisibility());

        StubServer.setChatDown(false);
        until(() -> StubServer.chat().isLoggedIn(me));
        // Clicking the error icon after reconnecting resends the same bean. The count stays at 2
        // ("hello" and "lost"), so a resend adds no row.
        failedRow.findViewById(ResUtil.getViewId(chat, "yzc_chat_icon_error_right")).performClick();
        assertEquals("lost", last().getContent());
        until(() -> last().getState() == 0);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void messageFromTheOtherAccountAppearsOnTheLeftAndIsStored() throws Exception {
        openChat();
        final StringBuilder opened = new StringBuilder();
        // A bare WebSocket client stands in for the other account's device on the chat endpoint.
        WebSocketClient pig = new WebSocketClient(new URI("wss://chat-domestic.example:51601/websocket"), new Draft_10()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                opened.append("open");
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // wss needs a TLS socket set by hand before connectBlocking.
        pig.setSocket(SSLSocketFactory.getDefault().createSocket());
        assertTrue(pig.connectBlocking());
        // Logs in with the session from start; the next wait ensures the server routes the
        // following frame.
        pig.send("{\"type\":\"login\",\"sid\":\"" + otherSession + "\",\"flag\":\"master\"}");
        until(() -> StubServer.chat().isLoggedIn(other));
        // params is itself a JSON string, so its quotes are escaped twice.
        pig.send("{\"type\":\"chatMsg\",\"data\":{\"chat_uid\":\"77\",\"target_uid\":\"" + me + "\",\"f_uid\":\"" + other
                + "\",\"uid\":\"" + other + "\",\"time\":\"5\",\"content\":\"hi monk\",\"params\":\"{\\\"key\\\":1,\\\"content_type\\\":0}\",\"chat_type\":\"chat\"}}");
        // An incoming message shows on the left and is written to the conversation table.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("left", last().getMsgType());
        assertEquals("hi monk", last().getContent());
        assertEquals("hi monk", DBUtil.getInstance(chat).getHistoryList(table(), 0, 1).get(0).getContent());
        pig.close();
    }

    @Test
    public void pickedPictureIsUploadedSentShownAndOpensTheViewer() throws Exception {
        // The picture is in the device's media store.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues media = new android.content.ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.png");
        media.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting the media row gives back the file path in the DATA column; a 40x30 PNG is then
        // written there so the picker has a real image.
        android.net.Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        android.database.Cursor found = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        found.moveToFirst();
        File picture = new File(found.getString(0));
        found.close();
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openChat();

        chat.findViewById(ResUtil.getViewId(chat, "yzc_chat_ib_selectimage")).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(IPActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<IPActivity> pickerController = Robolectric.buildActivity(IPActivity.class, pick);
        IPActivity picker = pickerController.setup().get();
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Picks the first grid cell by building its view and passing it to performItemClick.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Button send = (Button) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("发送", send.getText().toString());
        send.performClick();
        // Robolectric does not return a child activity's result by itself, so the picker's result
        // code and intent are handed to the chat by hand.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Content type 1 marks the picture row.
        assertEquals(1, last().getContentType());
        until(() -> last().getState() == 0);
        // The chatMsg content sent to the server is the uploaded file's URL, not the local path.
        String url = StubServer.chat().received("chatMsg").get(0).getAsJsonObject("data").get("content").getAsString();
        assertTrue(url.startsWith("https://assets.example/chat/files/"));
        View row = list.getChildAt(list.getChildCount() - 1);
        View image = row.findViewById(ResUtil.getViewId(chat, "yzc_chat_msg_image_right"));
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens with the local file path, not the uploaded URL.
        assertEquals(picture.getPath(), viewer.getStringArrayListExtra("imagePathList").get(0));
    }

    @Test
    public void emojiPanelPutsEmojiInInputBackspaceDeletesAndSentEmojiIsAnImage() throws Exception {
        openChat();
        View panel = chat.findViewById(ResUtil.getViewId(chat, "yzc_chat_emoji_layout"));
        chat.findViewById(ResUtil.getViewId(chat, "yzc_ib_emot")).performClick();
        // Advances the main looper 200 ms so the panel is shown before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, panel.getVisibility());

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((ViewGroup) panel).getChildAt(0);
        GridView grid = (GridView) pager.getChildAt(0);
        AdapterView.OnItemClickListener tap = grid.getOnItemClickListener();
        // Tapping cell 0 inserts "[000.png]" with one ImageSpan and places the cursor at the end
        // of the text.
        tap.onItemClick(grid, null, 0, 0);
        assertEquals("[000.png]", input.getText().toString());
        assertEquals(input.length(), input.getSelectionStart());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        int before = input.length();
        // The last cell of the grid deletes: the input becomes shorter.
        tap.onItemClick(grid, null, grid.getAdapter().getCount() - 1, 0);
        assertTrue(input.length() < before);

        type("[001.png]");
        // Builds the sent row directly from the adapter and checks that the emoji text renders as
        // one ImageSpan.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TextView text = row.findViewById(ResUtil.getViewId(chat, "yzc_chat_msg_text_right"));
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void systemMessagesBesideAnOpenChatAreHandledOnceAndOneBeforeLoginKeepsTheSocketUp() throws Exception {
        openChat();
        // Each webMsg is answered with a response frame carrying its key, so the second response
        // holds "w2".
        StubServer.chat().sendTo(me, "{\"type\":\"webMsg\",\"data\":{\"key\":\"w1\",\"time\":\"10\",\"content\":\"a\",\"params\":\"{}\"}}");
        StubServer.chat().sendTo(me, "{\"type\":\"webMsg\",\"data\":{\"key\":\"w2\",\"time\":\"11\",\"content\":\"b\",\"params\":\"{}\"}}");
        until(() -> StubServer.chat().received("response").size() >= 2);
        assertEquals("w2", StubServer.chat().received("response").get(1).get("keys").getAsString());

        // Removes the stored DISK uid, then pushes one more webMsg and an unread-count
        // notification. The count 4 must reach preferences, and heartbeating must keep running.
        home.getSharedPreferences("main", 0).edit().remove("DISK_YZPLAY_UID").commit();
        StubServer.chat().sendTo(me, "{\"type\":\"webMsg\",\"data\":{\"key\":\"w3\",\"time\":\"12\",\"content\":\"c\",\"params\":\"{}\"}}");
        StubServer.chat().sendTo(me, "{\"type\":\"system_notification_chat\",\"data\":{\"detail\":{\"count\":4}}}");
        until(() -> home.getSharedPreferences("main", 0).getInt("unreadMsgCount", 0) == 4);
        assertTrue((boolean) ReflectionHelpers.getField(SocketUtil.getInstance(), "isHeartbeating"));
    }

    @Test
    public void socketFirstMadeOnAWorkerThreadReconnects() throws Exception {
        // Closes the socket and clears the static singleton, so the next getInstance builds a new
        // one on a plain worker thread.
        SocketUtil.getInstance().close();
        ReflectionHelpers.setStaticField(SocketUtil.class, "instance", null);
        Thread maker = new Thread(SocketUtil::getInstance);
        maker.start();
        maker.join();
        openChat();
        // Takes the server down and back up; the local account must log in again through the
        // socket made off the main thread.
        StubServer.setChatDown(true);
        until(() -> !StubServer.chat().isLoggedIn(me));
        StubServer.setChatDown(false);
        until(() -> StubServer.chat().isLoggedIn(me));
    }

    @Test
    public void recycledImageRowOpensTheViewerAtItsOwnImage() throws Exception {
        openChat();
        // Two image beans with different URLs; the fifth constructor argument is 1 for both.
        List<ChatBean> beans = Arrays.asList(new ChatBean(1, "https://assets.example/icons/a.png", 0, 1000L, 1, "left"),
                new ChatBean(2, "https://assets.example/icons/b.png", 0, 2000L, 1, "left"));
        ChatAdapter_1 adapter = new ChatAdapter_1(chat, beans, "", "", position -> { });
        // Passes row 0's view back in as the convertView for position 1, so the row is recycled as
        // a list would do.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        row.findViewById(ResUtil.getViewId(chat, "yzc_chat_msg_image_left")).performClick();
        // The viewer must get index 2 for the second bean, not the value bound to the recycled
        // first row.
        assertEquals(2, shadowOf(chat).getNextStartedActivity().getIntExtra("index", 0));
    }
}
