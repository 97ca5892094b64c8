/*
 * Covers the SDK entry points that Lua calls. SDKInterface, rebuilt from a cleared singleton,
 * reports init finished exactly once, even to a listener set after init, and its channel calls
 * answer null. YZLiveSDKInter keeps an inited flag that initSDK sets; a second init clears that
 * flag and pushes a type 99 message to Lua.
 */
package com.elvivo.nverguo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKInterfaceTest {

    @Test
    public void initReportsFinishedOnceAndChannelCallsAnswerNull() {
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // Clearing the static singleton makes getInstance build a new one, so the init below is a
        // first init.
        SDKInterface.s_Instance = null;
        SDKInterface.getInstance().init(game);
        final AtomicInteger finished = new AtomicInteger();
        SDKInterface.getInstance().setInitFinishListener(new ISDKInitFinishListener() {
            @Override
            public void onIniFinish() {
                finished.incrementAndGet();
            }
        });
        // The listener is set after init has already finished, yet it is called right away, once.
        assertEquals(1, finished.get());
        assertTrue(SDKInterface.getInstance().isInitSuccess());

        assertEquals("1", SDKInterface.setMessageListener(31));
        assertNull(SDKInterface.initSDK("{}"));
        assertNull(SDKInterface.login("{}"));
        assertNull(SDKInterface.pay("{\"amount\":6}"));
        assertNull(SDKInterface.getUserInfo("{}"));
        SDKInterface.getInstance().onResume();
        SDKInterface.getInstance().onDestroy();
        // onResume and onDestroy do not call the finish listener again.
        assertEquals(1, finished.get());
    }

    @Test
    public void liveSdkCallsAsWrittenAndSecondInitTellsLua99() {
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        YZLiveSDKInter.getInstance().init(game);
        YZLiveSDKInter.setMessageListener(32);
        // The flag reads "0" until initSDK has run.
        assertEquals("0", YZLiveSDKInter.getSdkInterHasInited("0"));
        YZLiveSDKInter.initSDK("{}");
        assertEquals("1", YZLiveSDKInter.getSdkInterHasInited("0"));
        assertEquals("1", YZLiveSDKInter.openZhiBoByRoomId("{\"roomId\":\"r1\"}"));
        assertEquals("", YZLiveSDKInter.getCurListenZhiBoRoomId("{}"));
        assertEquals("0", YZLiveSDKInter.isAvaliable("{}"));

        // A second init resets the flag to "0" and queues the type 99 message, which appears only
        // once the looper has run.
        YZLiveSDKInter.getInstance().init(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", YZLiveSDKInter.getSdkInterHasInited("0"));
        assertEquals("return {type = 99}", Cocos2dxLuaJavaBridge.received(32).get(0));
    }
}
