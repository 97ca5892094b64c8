/*
 * Checks that SYNative sets the game window to full screen, and that keyboard-state and rotation
 * events reach Lua as Lua source strings, in the order they were raised.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SYNativeTest {

    @Test
    public void fullScreenKeyboardAndRotationReachLua() {
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ActivityBridge.getInstance().init(game);
        SYNative.setDeviceFullScrene();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Listener id 41 is the key that Cocos2dxLuaJavaBridge.received(41) reads the pushed
        // strings back by.
        SYNative.setMessageListener(41);
        SYNative.KeyBoardStateChange(1);
        SYNative.getInstance().onDeviceOrantationChanged();
        // The messages are posted to the main thread, so nothing shows up until the looper is
        // idled. The untouched display reports rotation 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("return {type = 1, param = {state = 1}}", Cocos2dxLuaJavaBridge.received(41).get(0));
        assertEquals("return {type = 2, param = {rotation = 0}}", Cocos2dxLuaJavaBridge.received(41).get(1));
    }
}
