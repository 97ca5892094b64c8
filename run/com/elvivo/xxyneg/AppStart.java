package com.elvivo.xxyneg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvano.yzplaysdk.CommunityRun;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.server.StubServer;

/**
 * Starts the program under Robolectric, its host here, on a device on Wi-Fi: the stand-in server
 * comes up, the launcher activity is resolved from the manifest as Android would, started with its
 * permissions granted, and followed to the game activity; everything the app logs is printed. Then
 * each line of the system property "lua" ("Class.method arguments": one JSON string, or numbers
 * and words parted by spaces) is called as Lua would call it, and what each Lua listener received
 * is printed.
 * Run: mvn -B -q test -Dtest=AppStart -Dlua='...'
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        CommunityRun.onWifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        Intent game = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher finished: " + launcher.isFinishing() + ", next: " + game.getComponent().getClassName());
        Activity xiyou = Robolectric.buildActivity(Xiyou2.class, game).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("running: " + xiyou.getClass().getName());

        String calls = System.getProperty("lua", "");
        for (String line : calls.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            callAsLua(line.trim());
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int id = 1; id <= 1000; id++) {
            if (!Cocos2dxLuaJavaBridge.received(id).isEmpty()) {
                System.out.println("Lua function " + id + " received " + Cocos2dxLuaJavaBridge.received(id));
            }
        }
    }

    private static void callAsLua(String line) throws Exception {
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        String argument = space < 0 ? null : line.substring(space + 1);
        int dot = target.lastIndexOf('.');
        Class<?> clazz = Class.forName(target.substring(0, dot));
        for (Method method : clazz.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            String[] parts = argument == null ? new String[0] : types.length == 1 ? new String[] {argument} : argument.split(" ", types.length);
            if (method.getName().equals(target.substring(dot + 1)) && types.length == parts.length) {
                Object[] args = new Object[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(parts[i]) : parts[i];
                }
                System.out.println("lua call " + target + " -> " + method.invoke(null, args));
                return;
            }
        }
        System.out.println("lua call " + target + ": no such static method");
    }
}
