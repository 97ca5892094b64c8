package com.elvano.yzplaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elvano.yzplaysdk.util.socket.SocketUtil;
import com.elvano.yzplaysdk.view.MainActivity;
import com.elvivo.nverguo.sdk.SdkInterBridge;
import com.elvivo.nverguo.sdk.YZPlaySDKInter;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** Helpers of the tests that run the community: the device, waiting, and the way in from the game. */
public class CommunityRun {

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void until(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.holds());
    }

    /** Waits until the Lua function with this id has received count strings, and answers them. */
    public static List<String> luaGot(int id, int count) throws InterruptedException {
        List<String> got = Cocos2dxLuaJavaBridge.received(id);
        for (int i = 0; i < 200 && got.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            got = Cocos2dxLuaJavaBridge.received(id);
        }
        assertEquals(got.toString(), count, got.size());
        return got;
    }

    /** The device is on Wi-Fi (Robolectric's default network has no type name). */
    public static void onWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /**
     * From a running game on Wi-Fi with storage granted: the community initialised, logged in and
     * opened, its home screen started.
     */
    public static ActivityController<MainActivity> openCommunity() throws Exception {
        StubServer.start();
        StubServer.clear();
        // Each test has its own application; these singletons keep the first one's otherwise.
        SocketUtil.getInstance().close();
        for (String[] singleton : new String[][] {{"com.elvano.yzplaysdk.util.socket.SocketUtil", "instance"},
                {"com.elvano.yzplaysdk.util.LocationUtil", "uniqueInstance"}, {"com.elvano.yzplaysdk.util.SQLUtils", "instance"},
                {"com.elvano.yzplaysdk.db.DatabaseManager", "instance"}, {"com.elvano.yzplaysdk.db.SQLiteDBHelper", "instance"}}) {
            ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
        }
        final Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onWifi(game);
        SdkInterBridge.getInstance().init(game);
        YZPlaySDKInter.logout("");
        YZPlaySDKInter.initSDK("{\"appId\":\"a9\",\"gameId\":\"g1\",\"opId\":\"7\"}");
        YZPlaySDKInter.loginSDK("{\"roleName\":\"Monk\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"opId\":\"7\",\"ticket\":\"t\",\"headId\":\"1\"}");
        until(() -> "1".equals(YZPlaySDKInter.isAvaliable("")));
        YZPlaySDKInter.open("");
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
