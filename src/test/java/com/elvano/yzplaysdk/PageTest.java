/*
 * Exercises the community's web pages and the bridge their script calls. Setup opens the
 * community, keeps the home controller so its lifecycle can be driven, reads the logged-in uid
 * from the "main" preferences and takes the first page of the frame. Tests call JSClient methods
 * as page script would and read the results from several sources: the web view shadow's last
 * loaded URL, the bridge's log lines, started intents, the stub server and the app database. Many
 * bridge calls post to the main looper, so the helpers idle it before reading.
 */
package com.elvano.yzplaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elvano.yzplaysdk.CommunityRun.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.customview.section.WebViewAgent;
import com.elvano.yzplaysdk.db.DatabaseManager;
import com.elvano.yzplaysdk.db.SQLiteDBHelper;
import com.elvano.yzplaysdk.js.JSClient;
import com.elvano.yzplaysdk.util.ResUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.image.BitmapCompressUtils;
import com.elvano.yzplaysdk.view.ImageActivity;
import com.elvano.yzplaysdk.view.MainActivity;
import com.elvano.yzplaysdk.view.PageActivity;
import com.elvano.yzplaysdk.view.SearchActivity;
import com.elvano.yzplaysdk.view.VideoActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import imp.imagepicker.imageloader.IPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private Application app;
    private ActivityController<MainActivity> homeController;
    private MainActivity home;
    private Page homePage;
    /**
     * The community uid of the logged-in user; the chat tests use it to address the stub socket
     * and read back its login state.
     */
    private String me;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        homeController = CommunityRun.openCommunity();
        home = homeController.get();
        me = home.getSharedPreferences("main", 0).getString("MEMERY_YZPLAY_UID", "");
        homePage = (Page) frame().getChildAt(0);
    }

    private ViewGroup frame() {
        return home.findViewById(ResUtil.getViewId(home, "fl_page_frame"));
    }

    private static WebViewAgent agent(Page page) {
        // Relies on the page layout holding the agent as the first child of the page's second
        // child.
        return (WebViewAgent) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
    }

    /** The bridge a page's JavaScript calls (window.yzplay). */
    private static JSClient js(Page page) {
        // Returns null when no interface is registered under this name; the first test uses that
        // to show a page has no bridge.
        return (JSClient) shadowOf(agent(page).getWebview()).getJavascriptInterface("yzplay");
    }

    /** The last URL or JavaScript the page's web view was given. */
    private static String loaded(Page page) {
        // Only the newest URL is visible, so a test reads it after each bridge call; any earlier
        // load is overwritten.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(agent(page).getWebview()).getLastLoadedUrl();
    }

    /** Whether a page's web view was given this JavaScript (the bridge logs each one it runs). */
    private static boolean ran(String js) {
        shadowOf(Looper.getMainLooper()).idle();
        // Logs build up over the whole test, so a script logged earlier still counts as run.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("webviewagent load js = " + js + " success finished !")) {
                return true;
            }
        }
        return false;
    }

    private static Page pageOf(Activity activity) {
        return (Page) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Takes the next started intent, checks its target class, then builds and sets up that
     * activity; it throws if nothing was started.
     */
    private <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private File picture(String name) throws Exception {
        // A 60 by 40 single-colour PNG in the app's files directory; its JPEG re-encoding differs
        // in size, which the upload test relies on.
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF228B22);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void navigationOpensPagesAndRunsJsWhereThePageSays() throws Exception {
        js(homePage).pushIdentifierStyle("https://www.sample-games.example/post?id=1", "detail", 1);
        // Peeked, not taken, so the same request intent can be matched later when the detail
        // page's result is passed back.
        Intent push = shadowOf(home).peekNextStartedActivity();
        PageActivity detail = started(home, PageActivity.class);
        Page detailPage = pageOf(detail);
        assertEquals("detail", detailPage.getIdentifier());
        assertEquals("https://www.sample-games.example/post?id=1", detailPage.getUrl());

        // Style 0 with the search identifier opens SearchActivity instead of PageActivity.
        js(homePage).pushIdentifierStyle("https://www.sample-games.example/search", "search", 0);
        started(home, SearchActivity.class);
        js(homePage).openLink("https://elsewhere.example/a");
        PageActivity link = started(home, PageActivity.class);
        assertEquals("openlink", pageOf(link).getIdentifier());

        WebView web = agent(homePage).getWebview();
        // A SRC_ANCHOR_TYPE hit marks the load as a tapped link, so the community URL opens a new
        // page named after its PlayKey value.
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, ""));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.sample-games.example/t?PlayKey=topic&x=1");
        PageActivity topic = started(home, PageActivity.class);
        assertEquals("topic", pageOf(topic).getIdentifier());

        // JS kept for a page runs when that page has loaded.
        js(detailPage).addJsFuncToCertainVc("onShown()", "detail");
        WebView detailWeb = agent(detailPage).getWebview();
        // Finishing the load must run both pageInit() and the script kept for the "detail" page.
        shadowOf(detailWeb).getWebViewClient().onPageFinished(detailWeb, "https://www.sample-games.example/post?id=1");
        assertTrue(ran("pageInit()") && ran("onShown()"));

        // Finishing the detail page returns its script in the result; handing that result back to
        // home must run it there.
        js(detailPage).dismissThenExecuteJSAtUpperVc("Play.refresh()");
        assertTrue(detail.isFinishing());
        shadowOf(home).receiveResult(push, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(ran("Play.refresh()"));

        js(homePage).setReloadMainPage("home");
        // After setReloadMainPage, a full stop and restart must reload the home URL; reload() must
        // load it again.
        homeController.pause().stop().restart().start().resume();
        assertEquals("https://www.sample-games.example/community/home?PlayKey=home", loaded(homePage));
        js(homePage).reload();
        assertEquals("https://www.sample-games.example/community/home?PlayKey=home", loaded(homePage));

        js(pageOf(topic)).dismiss();
        assertTrue(topic.isFinishing());
        // Only the community's own pages get the bridge: not a link out, nor a page that redirects out.
        shadowOf(Looper.getMainLooper()).idle();
        // A page opened through openLink must have no bridge, and mixed content stays blocked on
        // the home web view.
        assertNull(js(pageOf(link)));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // An UNKNOWN_TYPE hit marks a load not started by a tap, so moving to an outside host this
        // way must take the bridge away from the home page.
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, ""));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/b");
        assertNull(js(homePage));
    }

    @Test
    public void searchBoxTypingAndImeActionSearchAndKeywordsFillTheBox() throws Exception {
        js(homePage).pushIdentifierStyle("https://www.sample-games.example/search", "search", 0);
        SearchActivity search = started(home, SearchActivity.class);
        Page page = pageOf(search);
        EditText box = (EditText) ((ViewGroup) page.findViewById(ResUtil.getViewId(search, "yzc_page_title_center"))).getChildAt(0);
        // Typing runs searchKey with the quote escaped as \', keeping the JavaScript string
        // literal whole.
        box.setText("wu'kong");
        assertTrue(ran("SearchPage.searchKey('1','wu\\'kong');"));
        // The search action calls searchKey with a numeric 2 and a spaced argument list, unlike
        // the typing call.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ran("SearchPage.searchKey(2, 'wu\\'kong')"));
        js(page).setSearchKeywords("monkey");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("monkey", box.getText().toString());
    }

    @Test
    public void playVideoOpensThePlayerOnTheUrl() throws Exception {
        // The player's video view must be given the exact URL and left in the started state.
        js(homePage).playVideo("https://assets.example/video/intro.mp4");
        VideoActivity video = started(home, VideoActivity.class);
        JCVideoPlayer player = video.findViewById(ResUtil.getViewId(video, "player"));
        VideoView view = player.getVideoView();
        assertEquals("https://assets.example/video/intro.mp4", shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void picturesByKeyAndByUrlAreShownSavedAndDeleted() throws Exception {
        // The "image" preferences map keys to file paths, and pictures shown by key are read from
        // those paths.
        SPUtil.init(app, "image").putString("k1", picture("a.png").getPath()).putString("k2", picture("b.png").getPath()).commit();
        // Three keys with an empty last one still give a title of "2/2", so the empty entry is not
        // counted as a picture.
        js(homePage).showPictureIndexType("[\"k1\",\"k2\",\"\"]", 2, 1);
        ImageActivity byKey = started(home, ImageActivity.class);
        TextView title = byKey.findViewById(ResUtil.getViewId(byKey, "tv_imagepager_title"));
        assertEquals("2/2", title.getText().toString());
        byKey.findViewById(ResUtil.getViewId(byKey, "ib_image_save")).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "PicSaved");
        // Saving writes exactly one file into PicSaved on external storage.
        assertEquals(1, saved.listFiles().length);

        js(homePage).showPictureIndexType("[\"https://assets.example/icons/p1.png\",\"https://assets.example/icons/p2.png\"]", 1, 2);
        ImageActivity byUrl = started(home, ImageActivity.class);
        android.support.v4.view.ViewPager pager = byUrl.findViewById(ResUtil.getViewId(byUrl, "vp_imageViewPager"));
        // With type 2 the entries are URLs; the wait ends when the first page's ImageView, tagged
        // 0, has a drawable.
        until(() -> ((android.widget.ImageView) pager.findViewWithTag(0)).getDrawable() != null);

        js(homePage).showPictureIndexTypeActionTypeJsFunc("[\"k1\",\"k2\",\"\"]", 1, 1, 2, "Play.deleteImage()");
        ImageActivity deleting = started(home, ImageActivity.class);
        // In this mode the same button deletes; the screen finishes with result code 1 and the
        // script with the index placed in its parentheses.
        deleting.findViewById(ResUtil.getViewId(deleting, "ib_image_save")).performClick();
        ArrayList<String> back = shadowOf(deleting).getResultIntent().getStringArrayListExtra("jsFunctionArray");
        assertEquals(1, shadowOf(deleting).getResultCode());
        assertEquals("javascript:Play.deleteImage(1)", back.get(0));
    }

    @Test
    public void photosPickedForAPageComeBackAsKeysThatTheUploadPosts() throws Exception {
        js(homePage).pushIdentifierStyle("https://www.sample-games.example/editor", "reply", 1);
        PageActivity editor = started(home, PageActivity.class);
        Page page = pageOf(editor);
        File photo = picture("photo.png");
        android.content.ContentResolver resolver = app.getContentResolver();
        android.content.ContentValues media = new android.content.ContentValues();
        media.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        // Inserting a MediaStore row makes Robolectric assign a DATA path; the PNG is copied there
        // so the picker's gallery lists a real file.
        Cursor found = resolver.query(resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media),
                new String[] {android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        found.moveToFirst();
        File inStore = new File(found.getString(0));
        found.close();
        inStore.getParentFile().mkdirs();
        java.nio.file.Files.copy(photo.toPath(), inStore.toPath());

        // The picker starts for a result with a limit of 3; its first grid item is selected and
        // the root's second child confirms.
        js(page).selectPhotoFromAlbumLimit("Play.picked()", 3);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        IPActivity picker = Robolectric.buildActivity(IPActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        root.getChildAt(1).performClick();
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String call = loaded(page);
        assertTrue(call, call.startsWith("javascript:Play.picked(\"image_"));
        // Strips the call prefix and the closing `")`; e.g. javascript:Play.picked("image_5")
        // gives image_5, which must map to the stored path.
        String key = call.substring("javascript:Play.picked(\"".length(), call.length() - 2);
        assertEquals(inStore.getPath(), SPUtil.init(app, "image").getString(key, ""));

        // The directory is created first so the final check proves the upload deleted it, not that
        // it was never there.
        new File(Environment.getExternalStorageDirectory(), "elvano").mkdirs();
        js(page).submitAndUploadFileParameters("[\"" + key + "\"]", "{\"title\":\"Hi\",\"content\":\"Body\"}");
        until(() -> loaded(page).startsWith("javascript:Play.uploadCallback("));
        JsonObject posted = StubServer.kept("/post/replys").get(0).getAsJsonObject();
        assertEquals("Hi", posted.get("title").getAsString());
        // What was sent is the compressed copy: the picture as a JPEG, not the picked PNG.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // Re-encodes the picture as a JPEG at quality 100; the size reported for file0 must match,
        // which differs from the PNG's size.
        BitmapCompressUtils.getBitmap(inStore.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        assertEquals(jpeg.size(), posted.getAsJsonObject("files").get("file0").getAsInt());
        assertTrue(jpeg.size() != inStore.length());
        // The callback's argument is escaped JSON, so the success code appears with
        // backslash-escaped quotes.
        assertTrue(loaded(page).contains("\\\"Code\\\":\\\"0\\\""));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "elvano").exists());
    }

    @Test
    public void shareDialogSharesEachPlatformsEntryCopiesTheUrlAndToastsAMissingClient() throws Exception {
        android.content.pm.PackageInfo wechatApp = new android.content.pm.PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        // Installs a package so the first row's platform finds its client, while the platform in
        // row 2 still has none.
        shadowOf(app.getPackageManager()).installPackage(wechatApp);
        js(homePage).setBarButtonStatusAtIndexButtonTypeIdentifier(1, 0, 1, "home");
        View share = homePage.findViewById(ResUtil.getViewId(home, "yzc_page_icon_share"));
        until(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        GridView rows = findGrid((ViewGroup) dialog.getWindow().getDecorView());
        // Each row view is built from the adapter and clicked directly, so the row's own listener
        // does the sharing.
        rows.getAdapter().getView(0, null, rows).performClick();
        until(() -> !Platform.shared().isEmpty());
        HashMap<String, Object> wechat = Platform.shared().get(0);
        assertEquals("Wechat", wechat.get("platform"));
        assertEquals("Come and play", wechat.get("text"));
        assertEquals("https://www.sample-games.example/share.html?id=1", wechat.get("url"));

        share.performClick();
        rows = findGrid((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Row 6 copies the share URL to the clipboard instead of sharing it.
        rows.getAdapter().getView(6, null, rows).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.sample-games.example/share.html?id=1", clipboard.getText().toString());

        share.performClick();
        rows = findGrid((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        rows.getAdapter().getView(2, null, rows).performClick();
        assertEquals(home.getString(ResUtil.getStringId(home, "yzplay_uninstall_weibo")), ShadowToast.getTextOfLatestToast());
        // The platform without a client only shows its toast; the shared list still holds the
        // single entry from row 0.
        assertEquals(1, Platform.shared().size());
    }

    /**
     * Depth-first search returning the first GridView found, or null when the tree has none.
     */
    private static GridView findGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            if (child instanceof ViewGroup) {
                GridView inner = findGrid((ViewGroup) child);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    @Test
    public void cachesSessionAndSqlAnswerThePageCallback() throws Exception {
        JSClient bridge = js(homePage);
        bridge.storeMemeryCacheValueForKey("v1", "k1");
        bridge.memeryCacheValueForKey("k1", "Play.got( )");
        // The value goes in as a quoted string just before the closing parenthesis, keeping the
        // space inside: "Play.got( )" becomes Play.got( "v1").
        assertEquals("javascript:Play.got( \"v1\")", loaded(homePage));
        bridge.memeryCacheRemoveValueForKey("k1");
        bridge.memeryCacheValueForKey("k1", "Play.got()");
        // Removed keys answer an empty string rather than skipping the callback, for both the
        // memory and disk caches.
        assertEquals("javascript:Play.got(\"\")", loaded(homePage));
        bridge.storeDiskCacheValueForKey("d1", "k2");
        bridge.diskCacheValueForKey("k2", "Play.disk()");
        assertEquals("javascript:Play.disk(\"d1\")", loaded(homePage));
        bridge.diskCacheRemoveValueForKey("k2");
        bridge.diskCacheValueForKey("k2", "Play.disk()");
        assertEquals("javascript:Play.disk(\"\")", loaded(homePage));
        bridge.sessionId("Play.sid()");
        assertEquals("javascript:Play.sid(\"" + SPUtil.init(app, "main").getString("MEMERY_YZPLAY_SESSIONID", "") + "\")", loaded(homePage));

        // SQL runs on a worker thread, hence the waits; a successful update answers '1' and a
        // failed one '-1'.
        bridge.executeUpdateCallBackJsFunc("insert into yzplay_sys(uid, key, content) values(5, 'n1', 'hello')", "Play.done()");
        until(() -> "javascript:Play.done('1')".equals(loaded(homePage)));
        bridge.executeUpdateCallBackJsFunc("insert into nowhere values(1)", "Play.done()");
        until(() -> "javascript:Play.done('-1')".equals(loaded(homePage)));
        String columns = "[{\"columnName\":\"key\",\"columnType\":\"2\"},{\"columnName\":\"uid\",\"columnType\":\"1\"}]";
        bridge.executeQueryColumnsCallBackJsFunc("select key, uid from yzplay_sys where uid = 5", columns, "Play.rows()");
        // Rows come back as a JSON array inside single quotes, with every value as a string, so
        // uid 5 becomes "5".
        until(() -> "javascript:Play.rows('[{\"key\":\"n1\",\"uid\":\"5\"}]')".equals(loaded(homePage)));
        bridge.executeQueryColumnsCallBackJsFunc("select key, uid from yzplay_sys where uid = 6", columns, "Play.rows()");
        // A query with no rows answers '-1', the same as the syntax error below.
        until(() -> "javascript:Play.rows('-1')".equals(loaded(homePage)));
        bridge.executeQueryColumnsCallBackJsFunc("select from", columns, "Play.bad()");
        until(() -> "javascript:Play.bad('-1')".equals(loaded(homePage)));
        bridge.executeUpdateCallBackJsFunc("update yzplay_sys set content = 'it''s' where uid = 5", "Play.done()");
        // The callback would again be '1' and the last URL could not tell it from the earlier one,
        // so the row itself is counted.
        until(() -> count("yzplay_sys where content = 'it''s'") == 1);
        bridge.executeQueryColumnsCallBackJsFunc("select content from yzplay_sys where uid = 5", "[{\"columnName\":\"content\",\"columnType\":\"2\"}]", "Play.rows()");
        // The stored quote comes back escaped as \' so the single-quoted argument stays intact.
        until(() -> "javascript:Play.rows('[{\"content\":\"it\\'s\"}]')".equals(loaded(homePage)));

        // A callback with no parentheses is not run, and nothing is thrown on the worker thread.
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches anything thrown on any thread, since the worker's failure would not reach this
        // test otherwise; the old handler is restored in finally for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            bridge.executeUpdateCallBackJsFunc("delete from yzplay_sys where uid = 5", "Play.done");
            until(() -> count("yzplay_sys where uid = 5") == 0);
            Thread.sleep(200);
            assertTrue(thrown.toString(), thrown.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The same callback without parentheses on the disk cache path must not throw on the
        // calling thread.
        bridge.diskCacheValueForKey("k2", "Play.disk");
    }

    @Test
    public void locationAnswersFixNoPermissionAndNoFix() throws Exception {
        js(homePage).getCurrentLocation("Play.where()");
        // Without location permission the answer is code 1 with zero coordinates.
        assertEquals("javascript:Play.where(1, 0, 0)", loaded(homePage));

        // Clears the cached LocationUtil so the next call builds one that sees the permission
        // granted below.
        ReflectionHelpers.setStaticField(Class.forName("com.elvano.yzplaysdk.util.LocationUtil"), "uniqueInstance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        js(homePage).getCurrentLocation("Play.where()");
        // Permission and an enabled provider but no fix give code 2.
        assertEquals("javascript:Play.where(2, 0, 0)", loaded(homePage));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        js(homePage).getCurrentLocation("Play.where()");
        // A last known fix gives code 3 followed by latitude and longitude.
        assertEquals("javascript:Play.where(3, 31.25, 121.5)", loaded(homePage));
    }

    @Test
    public void pageSocketStoresPushedMessagesAcknowledgesThemAndCountsUnreadChats() throws Exception {
        until(() -> StubServer.chat().isLoggedIn(me));
        JSClient bridge = js(homePage);
        // Interval "9" is passed as given; the ping that follows must reach the chat stub.
        bridge.connectToServerWithSendMsgHeartbeatInterval("", "9");
        bridge.sendString("{\"type\":\"ping\",\"data\":{}}");
        until(() -> !StubServer.chat().received("ping").isEmpty());

        StubServer.chat().sendTo(me, "{\"type\":\"webMsg\",\"data\":{\"key\":\"w1\",\"time\":\"10\",\"content\":\"notice\",\"params\":\"{}\"}}");
        // The history entry is a JSON string nested inside an array, so its quotes are escaped
        // twice.
        StubServer.chat().sendTo(me, "{\"type\":\"profileMsgHistory\",\"data\":[[\"{\\\"key\\\":\\\"p1\\\",\\\"time\\\":\\\"11\\\",\\\"content\\\":\\\"liked\\\",\\\"params\\\":\\\"{}\\\",\\\"p_type\\\":\\\"like\\\",\\\"uid\\\":\\\"" + me + "\\\"}\"]]}");
        StubServer.chat().sendTo(me, "{\"type\":\"chatMsg\",\"data\":{\"chat_uid\":\"77\",\"target_uid\":\"" + me + "\",\"f_uid\":\"42\",\"uid\":\"" + me
                + "\",\"time\":\"12\",\"content\":\"yo\",\"params\":\"{}\",\"chat_type\":\"chat\"}}");
        StubServer.chat().sendTo(me, "{\"type\":\"system_notification_chat\",\"data\":{\"detail\":{\"count\":4}}}");
        until(() -> !StubServer.chat().received("response").isEmpty());
        // Only the web message must be acknowledged, and its key must come back under "keys".
        assertEquals("w1", StubServer.chat().received("response").get(0).get("keys").getAsString());
        // The notification's count lands in the "main" preferences as unreadMsgCount.
        until(() -> home.getSharedPreferences("main", 0).getInt("unreadMsgCount", 0) == 4);
        until(() -> count("yzplay_sys where key = 'w1'") == 1 && count("yzplay_msg where key = 'p1'") == 1
                && count("yzplay_chat_v2 where content = 'yo'") == 1 && count("yzplay_chat_index where f_uid = 42") == 1);

        bridge.disConnect();
        until(() -> !StubServer.chat().isLoggedIn(me));
        // A socket the page closed does not connect again.
        Thread.sleep(300);
        // The looper clock is moved 4 s so that any scheduled reconnect would have run; the user
        // must still be logged out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(500);
        assertFalse(StubServer.chat().isLoggedIn(me));
    }

    /** Counts rows as the app reads them, through DatabaseManager, so the app cannot close the database under the cursor. */
    private int count(String from) {
        DatabaseManager manager = DatabaseManager.getInstance(SQLiteDBHelper.getInstance(app));
        // Try-with-resources closes the cursor before the finally block releases the database.
        try (Cursor cursor = manager.getReadableDatabase().rawQuery("select count(*) from " + from, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            manager.closeDatabase();
        }
    }

    @Test
    public void titleIconsErrorPageLoadingViewShowAndClose() throws Exception {
        JSClient bridge = js(homePage);
        // With these values the share and refresh icons show and the close icon is gone.
        bridge.setBarButtonStatusAtIndexButtonTypeIdentifier(1, 1, 0, "home");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, homePage.findViewById(ResUtil.getViewId(home, "yzc_page_icon_share")).getVisibility());
        assertEquals(View.VISIBLE, homePage.findViewById(ResUtil.getViewId(home, "yzc_page_icon_refresh")).getVisibility());
        assertEquals(View.GONE, homePage.findViewById(ResUtil.getViewId(home, "yzc_page_icon_close")).getVisibility());

        bridge.loadErrorHTML("It's down");
        assertEquals("file:///android_asset/errorHTML/error_net.html", loaded(homePage));
        WebView web = agent(homePage).getWebview();
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/errorHTML/error_net.html");
        // After the error page loads, its text is set by a script with the quote escaped.
        assertEquals("javascript:setErrorText('It\\'s down')", loaded(homePage));

        ViewGroup section = (ViewGroup) agent(homePage).getChildAt(0);
        // The section holds the web view and a loading view; removing the loading view leaves one
        // child.
        assertEquals(2, section.getChildCount());
        bridge.removeLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, section.getChildCount());

        bridge.close();
        assertTrue(home.isFinishing());
        // show() after close must start MainActivity again from the finished home screen.
        bridge.show();
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileChooserAnswersItsCallbackOnceAndRunsNoScriptThePickerReturns() throws Exception {
        js(homePage).pushIdentifierStyle("https://www.sample-games.example/post?id=1", "detail", 1);
        // The controller is kept so the detail page's lifecycle can be driven at the end.
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        PageActivity detail = controller.get();
        WebView web = agent(pageOf(detail)).getWebview();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params);
        // A result with a jsFunction extra goes to the chooser, not the page, so the script must
        // not run; the callback is answered once.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), 2, new Intent().putExtra("jsFunction", "Play.stolen()"));
        assertFalse(ran("Play.stolen()"));
        assertEquals(1, answers.size());

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // After a cancelled pick, pausing and resuming twice must not answer again, leaving
        // exactly two answers in all.
        controller.pause().resume().pause().resume();
        assertEquals(2, answers.size());
    }
}
