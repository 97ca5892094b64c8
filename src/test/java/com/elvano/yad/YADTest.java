/*
 * Exercises the event-reporting API end to end under Robolectric. Game calls through the bridge
 * and direct YAD calls should arrive as JSON batches at the stub server's /collect path, where the
 * tests read them back. Before each test the stub is started and cleared and the resend delay is
 * shortened. A static flag limits the pre-init checks and the SDK init to the first setup of the
 * process. events() polls and flattens the kept batches and only() picks one event by eid; the
 * tests check field mapping, rejected input, retry and drop, bundling after finish, and network
 * type.
 */
package com.elvano.yad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.elvano.yad.core.Config;
import com.elvano.yad.model.ClickInfo;
import com.elvano.yad.util.AppUtils;
import com.elvano.yad.model.Identity;
import com.elvano.yad.model.Pay;
import com.elvano.yad.model.ThirdpartyAd;
import com.elvano.yzplaysdk.CommunityRun;
import com.elvivo.core.ElvaNoYadSdkInter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YADTest {
    /**
     * JUnit builds a new instance for each test, so only a static field lasts across setups; it
     * makes the pre-init checks and the init run once per process.
     */
    private static boolean inited = false;

    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.clear();
        // Set to 1 so that a failed send is tried again within the waits used below; the retry
        // test depends on it.
        Config.BADNETWORK_RESEND_DELAY = 1;
        if (!inited) {
            try {
                // This check needs an uninitialised SDK, so it can only run before the first init
                // below.
                YAD.openEvent(null);
                fail("events before init must throw");
            } catch (IllegalStateException expected) {
            }
            try {
                // The activity is built but not set up; an empty version string must be refused
                // with IllegalArgumentException before anything is stored.
                YAD.init(Robolectric.buildActivity(Cocos2dxActivity.class).get(), 1, 2, "", YAD.Debug.FORMAL);
                fail("an empty version must throw");
            } catch (IllegalArgumentException expected) {
            }
            // The real init goes through the game bridge with game id 1001 and version
            // "1.12.7901"; the first test reads both values back from the request body.
            Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
            CommunityRun.onWifi(game);
            ElvaNoYadSdkInter.getInstance().init(game);
            ElvaNoYadSdkInter.initSDK(1001, "1.12.7901", 7);
            inited = true;
        }
        // YAD keeps the application context of its init for the life of the process.
        CommunityRun.onWifi(AppUtils.getAppContext());
    }

    /**
     * Polls up to 100 times at 100 ms (about 10 s), rebuilding the list from every kept /collect
     * request and flattening each request's data array. It stops once at least count events are
     * present and returns what it has, which may be fewer or more than count; events(0) returns
     * after a single pass.
     */
    private static List<JsonObject> events(int count) throws InterruptedException {
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (int i = 0; i < 100; i++) {
            // Each pass rereads all kept requests, so without the clear the same events would be
            // counted again on every pass.
            events.clear();
            for (JsonElement request : StubServer.kept("/collect")) {
                for (JsonElement data : request.getAsJsonObject().getAsJsonArray("data")) {
                    events.add(data.getAsJsonObject());
                }
            }
            if (events.size() >= count) {
                break;
            }
            Thread.sleep(100);
        }
        return events;
    }

    /**
     * Returns the first event whose eid matches, so a duplicate goes unnoticed here; on a miss the
     * AssertionError lists every event that did arrive.
     */
    private static JsonObject only(List<JsonObject> events, String eid) {
        for (JsonObject event : events) {
            if (event.get("eid").getAsString().equals(eid)) {
                return event;
            }
        }
        throw new AssertionError("no " + eid + " event in " + events);
    }

    @Test
    public void gameEventsFromLuaReachTheCollector() throws Exception {
        String role = "{\"accountId\":\"acc1\",\"serverId\":\"s9\",\"roleId\":\"r5\",\"roleName\":\"Wukong\",\"roleLevel\":12}";
        ElvaNoYadSdkInter.openGame();
        ElvaNoYadSdkInter.loginGameWithCreateRoleSucceed(role);
        ElvaNoYadSdkInter.loginGameWithExistRole(role);
        ElvaNoYadSdkInter.roleLvUp(role);
        Thread.sleep(50);
        ElvaNoYadSdkInter.exitGame(role);

        List<JsonObject> events = events(5);
        assertEquals(5, events.size());
        // Only the open event is checked for pr.testKey; the other four are checked for the
        // identity taken from the role JSON.
        assertEquals("test", only(events, "open").getAsJsonObject("pr").get("testKey").getAsString());
        for (String eid : new String[] {"active", "login", "level", "exit"}) {
            JsonObject identity = only(events, eid).getAsJsonObject("identity");
            assertEquals("acc1", identity.get("account_id").getAsString());
            assertEquals("s9", identity.get("server_id").getAsString());
            assertEquals(12, identity.get("role_level").getAsInt());
            assertEquals("Wukong", identity.get("role_name").getAsString());
        }
        long login = only(events, "login").get("time").getAsLong();
        long lastLogin = only(events, "exit").getAsJsonObject("pr").get("last_login").getAsLong();
        assertTrue(lastLogin >= login - 5 && lastLogin <= only(events, "exit").get("time").getAsLong());
        // game_id and game_version are members of the request, not of each event, so the first
        // kept request is enough.
        JsonElement request = StubServer.kept("/collect").get(0);
        assertEquals(1001, request.getAsJsonObject().get("game_id").getAsInt());
        assertEquals("1.12.7901", request.getAsJsonObject().get("game_version").getAsString());
        assertNotNull(only(events, "open").getAsJsonObject("device"));
    }

    /**
     * The first block of calls has inputs that must send nothing; the second sends seven valid
     * events. The total of exactly seven is what shows that the rejected calls produced no event.
     */
    @Test
    public void restOfTheApiSendsAndRejectedInputSendsNothing() throws Exception {
        Identity identity = new Identity("acc2", "s1", 3, "r2");
        Pay pay = new Pay();
        pay.amount = 6.0;
        ThirdpartyAd ad = new ThirdpartyAd();
        ad.thirdparty_ad_id = "ad1";
        ad.ad_show_time = 3L;
        ad.ad_view_time = 2L;
        ad.is_finished = 0;
        ClickInfo click = new ClickInfo();
        click.click_event = "btn";
        click.click_pos_x = 0;
        click.click_pos_y = 10;
        String data = Base64.encodeToString("{\"link\":\"l1\"}".getBytes(), Base64.NO_WRAP);

        YAD.registerEvent(null, null);
        YAD.sendCustom("", identity, null);
        ThirdpartyAd negative = new ThirdpartyAd();
        negative.thirdparty_ad_id = "ad2";
        negative.ad_show_time = -1L;
        YAD.adclickEvent(identity, negative, null);
        YAD.ulinkclickEvent("http://?data=" + data, null);
        YAD.ulinkclickEvent("mlink://?data=%%%", null);

        YAD.registerEvent(identity, null);
        YAD.payEvent(identity, pay, null);
        YAD.sendCustom("gift", identity, null);
        YAD.adclickEvent(identity, ad, null);
        YAD.adviewEvent(identity, ad, null);
        YAD.appclickEvent(identity, click, null);
        YAD.ulinkclickEvent("mlink://?data=" + URLEncoder.encode(data, "UTF-8"), null);

        // The first read waits for seven events; the 300 ms pause then gives a late event from a
        // rejected call time to arrive, so the second read would count it.
        events(7);
        Thread.sleep(300);
        List<JsonObject> events = events(7);
        assertEquals(7, events.size());
        assertEquals(6.0, only(events, "recharge").getAsJsonObject("pay").get("amount").getAsDouble(), 0);
        assertEquals("acc2", only(events, "register").getAsJsonObject("identity").get("account_id").getAsString());
        assertEquals("acc2", only(events, "gift").getAsJsonObject("identity").get("account_id").getAsString());
        assertEquals("ad1", only(events, "ad_click").getAsJsonObject("thirdparty_ad").get("thirdparty_ad_id").getAsString());
        assertEquals(2, only(events, "ad_view").getAsJsonObject("thirdparty_ad").get("ad_view_time").getAsInt());
        assertEquals("btn", only(events, "app_click").getAsJsonObject("click_info").get("click_event").getAsString());
        JsonObject ulink = only(events, "ulink_click").getAsJsonObject("ulink_info");
        assertEquals("l1", ulink.get("link").getAsString());
        assertTrue(ulink.get("is_success").getAsBoolean());
    }

    @Test
    public void failedSendIsTriedAgainThenDropped() throws Exception {
        Identity identity = new Identity("acc3", "s1", 1, "r3");
        // Only the first attempt fails, so the retried send must still deliver the event.
        StubServer.failNext("/collect", 1);
        YAD.sendCustom("retried", identity, null);
        assertEquals("retried", events(1).get(0).get("eid").getAsString());

        StubServer.clear();
        // Every attempt up to the drop count fails; the 2500 ms sleep lets these attempts run out,
        // after which "after" must be the only event that arrives.
        StubServer.failNext("/collect", Config.DROPREQUEST_ERRORSENTCOUNT);
        YAD.sendCustom("dropped", identity, null);
        Thread.sleep(2500);
        YAD.sendCustom("after", identity, null);
        List<JsonObject> events = events(1);
        assertEquals(1, events.size());
        assertEquals("after", events.get(0).get("eid").getAsString());
    }

    @Test
    public void whatFinishKeptIsSentInBundlesAfterNextInit() throws Exception {
        Identity identity = new Identity("acc4", "s1", 1, "r4");
        YAD.finish();
        for (int i = 0; i < Config.MAX_BUNDLE_DATA_SIZE + 2; i++) {
            YAD.sendCustom("kept" + i, identity, null);
        }
        Thread.sleep(300);
        assertTrue(StubServer.kept("/collect").isEmpty());

        // Running the init again sends the kept events in bundles of at most MAX_BUNDLE_DATA_SIZE.
        // For example, a limit of 10 gives 12 events in two requests of 10 and 2.
        ElvaNoYadSdkInter.initSDK(1001, "1.12.7901", 7);
        assertEquals(Config.MAX_BUNDLE_DATA_SIZE + 2, events(Config.MAX_BUNDLE_DATA_SIZE + 2).size());
        List<JsonElement> requests = StubServer.kept("/collect");
        assertEquals(2, requests.size());
        assertEquals(Config.MAX_BUNDLE_DATA_SIZE, requests.get(0).getAsJsonObject().getAsJsonArray("data").size());
        // events(0) rereads the current requests without waiting; the identity of a kept event
        // must have no role_name member.
        assertNull(only(events(0), "kept0").get("identity").getAsJsonObject().get("role_name"));
    }

    @Test
    public void eventsSentOverAMobileNetworkSayCell() throws Exception {
        Application app = (Application) AppUtils.getAppContext();
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // The type name is set by hand so the network reads as mobile, and LTE is set on the
        // telephony service as well; the event must then report "cell". The next setup puts the
        // device back on Wi-Fi.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        YAD.sendCustom("mobile", new Identity("acc5", "s1", 1, "r5"), null);
        assertEquals("cell", only(events(1), "mobile").getAsJsonObject("device").get("network_type").getAsString());
    }
}
