/*
 * Drives the community SDK through its Lua-facing calls and checks what Lua is told, what the stub
 * server receives and which screens start. Each setup builds a fresh game activity on Wi-Fi,
 * initialises the bridge, registers a new Lua listener id, inits the SDK and logs out. Lua
 * messages are strings of the form "return {type = N}". The helpers loggedIn and opened expect
 * types 4 and 1, the second also returning the started home screen. Their count arguments are
 * running totals for the current listener.
 */
package com.elvano.yzplaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvano.yzplaysdk.customview.page.Page;
import com.elvano.yzplaysdk.util.ResUtil;
import com.elvano.yzplaysdk.view.MainActivity;
import com.elvivo.nverguo.sdk.SdkInterBridge;
import com.elvivo.nverguo.sdk.YZPlaySDKInter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Each test takes the next Lua id starting at 700, so counts start from zero and messages for
     * an earlier test's listener are never counted.
     */
    private static int nextListener = 700;
    private static final String ROLE = "{\"roleName\":\"Monk\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"opId\":\"7\",\"ticket\":\"t-1\",\"headId\":\"3\"}";
    private Cocos2dxActivity game;
    private int lua;

    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.clear();
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        CommunityRun.onWifi(game);
        SdkInterBridge.getInstance().init(game);
        lua = nextListener++;
        YZPlaySDKInter.setMessageListener(lua);
        YZPlaySDKInter.initSDK("{\"appId\":\"a9\",\"gameId\":\"g1\",\"opId\":\"7\",\"locationFlag\":\"domestic\",\"languageFlag\":\"Chinese_Simplified\"}");
        YZPlaySDKInter.setStateChangeListener("");
        // Logging out in setup makes isAvaliable start at "0", which the first test asserts at
        // once.
        YZPlaySDKInter.logout("");
    }

    /** Waits until Lua has received count messages and answers the last. */
    private String luaGot(int count) throws InterruptedException {
        // count is the total number of messages this listener has received so far, so a test
        // passes 1, 2, 3 and so on in order and gets the newest message.
        return CommunityRun.luaGot(lua, count).get(count - 1);
    }

    private void loggedIn(int luaCount) throws InterruptedException {
        YZPlaySDKInter.loginSDK(ROLE);
        assertEquals("return {type = 4}", luaGot(luaCount));
    }

    private MainActivity opened(int luaCount) throws InterruptedException {
        YZPlaySDKInter.open("");
        assertEquals("return {type = 1}", luaGot(luaCount));
        // getNextStartedActivity takes the intent off the queue; the home screen is built from it
        // and the main looper is idled so posted layout work runs.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    private static View byName(android.app.Activity activity, String id) {
        return activity.findViewById(ResUtil.getViewId(activity, id));
    }

    @Test
    public void loginRefusedOrIncompleteGivesType5ThenAcceptedGivesType4() throws Exception {
        // Three refusals in turn (an empty ticket, a failed request and a return code of 1) each
        // give type 5 and leave the community unavailable; the fourth login succeeds.
        assertEquals("0", YZPlaySDKInter.isAvaliable(""));
        YZPlaySDKInter.loginSDK(ROLE.replace("\"ticket\":\"t-1\"", "\"ticket\":\"\""));
        assertEquals("return {type = 5}", luaGot(1));
        StubServer.failNext("/user/auth/login", 1);
        YZPlaySDKInter.loginSDK(ROLE);
        assertEquals("return {type = 5}", luaGot(2));
        StubServer.answerRetCode("/user/auth/login", 1);
        YZPlaySDKInter.loginSDK(ROLE);
        assertEquals("return {type = 5}", luaGot(3));
        assertEquals("0", YZPlaySDKInter.isAvaliable(""));

        YZPlaySDKInter.loginSDK(ROLE);
        assertEquals("return {type = 4}", luaGot(4));
        assertEquals("1", YZPlaySDKInter.isAvaliable(""));
        // The kept request at index 2 must carry the role name from ROLE and the app id from the
        // init JSON.
        JsonElement login = StubServer.kept("/user/auth/login").get(2);
        assertEquals("Monk", login.getAsJsonObject().get("role_name").getAsString());
        assertEquals("a9", login.getAsJsonObject().get("app_id").getAsString());
    }

    @Test
    public void openShowsOneButtonAndPagePerMenuEntryAndTappingSwitchesAndReports() throws Exception {
        loggedIn(1);
        MainActivity home = opened(2);

        // In portrait the landscape bar is gone; the stub's menu gives three buttons and three
        // pages, and the first page starts visible.
        ViewGroup port = (ViewGroup) byName(home, "ll_bottombar_port");
        ViewGroup frame = (ViewGroup) byName(home, "fl_page_frame");
        assertEquals(View.GONE, byName(home, "ll_bottombar_land").getVisibility());
        assertEquals(3, port.getChildCount());
        assertEquals(3, frame.getChildCount());
        Page news = (Page) frame.getChildAt(1);
        assertEquals("news", news.getIdentifier());
        assertEquals("https://www.sample-games.example/community/news?PlayKey=news", news.getUrl());
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());

        // Tapping the second button shows its page and hides the first with INVISIBLE rather than
        // GONE.
        port.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals(View.INVISIBLE, frame.getChildAt(0).getVisibility());
        // Reports so far: the open (11), the first page shown (12), then the tap (12).
        for (int i = 0; i < 100 && StubServer.kept("/state/sdk").size() < 3; i++) {
            Thread.sleep(25);
        }
        // Reports are sent off the main thread, so the loop above waits for three; the newest must
        // describe the tap.
        JsonElement report = StubServer.kept("/state/sdk").get(StubServer.kept("/state/sdk").size() - 1);
        assertEquals("12", report.getAsJsonObject().get("type").getAsString());
        assertEquals("2", report.getAsJsonObject().get("id").getAsString());
        assertEquals("news", report.getAsJsonObject().get("detail_key").getAsString());
    }

    @Test
    public void openFailsBeforeLoginAndWhenServerSaysUnavailable() throws Exception {
        YZPlaySDKInter.open("");
        assertEquals("return {type = 3}", luaGot(1));
        // Opening before login gives type 3 and a toast with the expected not-logged-in text.
        assertEquals("您还未登录，请先登录", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        loggedIn(2);
        // Logged in, but the stub reports the community as unavailable: open gives type 3 and
        // starts no activity.
        StubServer.setCommunityAvailable(false);
        YZPlaySDKInter.open("");
        assertEquals("return {type = 3}", luaGot(3));
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void closeFinishesEveryScreenAndLogoutStopsOpening() throws Exception {
        loggedIn(1);
        MainActivity home = opened(2);
        YZPlaySDKInter.close("");
        assertEquals("return {type = 2}", luaGot(3));
        assertTrue(home.isFinishing());

        YZPlaySDKInter.logout("");
        assertEquals("0", YZPlaySDKInter.isAvaliable(""));
        YZPlaySDKInter.open("");
        assertEquals("return {type = 3}", luaGot(4));
    }

    @Test
    public void mainDataWithoutAMenuClosesTheCommunityWithANotice() throws Exception {
        loggedIn(1);
        YZPlaySDKInter.open("");
        assertEquals("return {type = 1}", luaGot(2));
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The menu list is removed from the mainData extra and the home screen is started on the
        // altered intent; it must show the expected network-failure toast.
        JsonObject main = JsonParser.parseString(intent.getStringExtra("mainData")).getAsJsonObject();
        main.remove("menuList");
        Robolectric.buildActivity(MainActivity.class, intent.putExtra("mainData", main.toString())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Q^Q网络故障，请稍后再试~", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
