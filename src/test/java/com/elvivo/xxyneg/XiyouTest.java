/*
 * Runs the game's launch path under Robolectric. PermissionReqActivity, resolved from the
 * manifest, asks for phone-state and storage permissions. Once both are granted it finishes and
 * starts Xiyou2, which sets up the engine and the SDK managers. Counters and flags on
 * PermissionReqActivity and Xiyou2 are static and survive from one test to the next, so reset
 * clears them first. The helpers launch the activity the way Android does and deliver permission
 * answers. The tests then check re-asking after refusal, the exit dialog, storage tips, lifecycle
 * forwarding, and the Lua messages each manager sends.
 */
package com.elvivo.xxyneg;

import static com.elvano.yzplaysdk.CommunityRun.luaGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import com.elvano.yzplaysdk.CommunityRun;
import com.elvivo.core.ElvaNoGServerSdkInter;
import com.elvivo.core.ElvaNoYadSdkInter;
import com.elvivo.core.SYNative;
import com.elvivo.core.ScanInter;
import com.elvivo.core.ShareSDKInter;
import com.elvivo.core.voice.NmgAudioRecorder;
import com.elvivo.nverguo.sdk.SDKInterface;
import com.elvivo.nverguo.sdk.SdkInterBridge;
import com.elvivo.nverguo.sdk.YZPlaySDKInter;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.security.Permission;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class XiyouTest {
    /**
     * The two permissions the launcher asks for, used for both grants and answers.
     */
    private static final String[] BOTH = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset a test would start partway through another test's retry count or
        // finished flag.
        PermissionReqActivity.askPermissionNum = 0;
        Xiyou2.isFinishdPermissionInitFlag = false;
        Xiyou2.askPermissionNum = 0;
    }

    /** The launcher resolved from the manifest, as Android starts it. */
    private ActivityController<PermissionReqActivity> launch() {
        // Resolving the launch intent checks that the manifest names PermissionReqActivity as the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PermissionReqActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionReqActivity.class, launch).setup();
    }

    /** From the launcher, permissions granted, to the running game. */
    private ActivityController<Xiyou2> startGame() {
        // With both permissions already granted, the launcher skips asking and hands over to the
        // game at once.
        shadowOf(app).grantPermissions(BOTH);
        PermissionReqActivity launcher = launch().get();
        assertTrue(launcher.isFinishing());
        Intent game = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Xiyou2.class.getName(), game.getComponent().getClassName());
        ActivityController<Xiyou2> controller = Robolectric.buildActivity(Xiyou2.class, game).setup();
        // Idling runs the work Xiyou2 posts during setup, so the caller sees the finished init.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The system answers the activity's permission request. */
    private static void answerPermissions(android.app.Activity activity, int requestCode, String[] names, int[] results) {
        // Android ignores a new permission request while this field is set. Clearing it lets the
        // activity ask again, as it would after a real answer.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(requestCode, names, results);
    }

    @Test
    public void refusedPermissionsAreAskedAgainUntilTheDialogThatEndsTheProcess() {
        PermissionReqActivity launcher = launch().get();
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // An interrupted request answers with empty arrays, and is asked again as a refusal is.
        answerPermissions(launcher, 199990, new String[0], new int[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // The launcher asked again with the same request code, and no dialog has shown yet.
        assertEquals(199990, request.requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answerPermissions(launcher, 199990, request.requestedPermissions, refused);
        // The count is 3: the first ask at launch, the re-ask after the empty answer, and the
        // re-ask after the first refusal.
        assertEquals(3, PermissionReqActivity.askPermissionNum);
        answerPermissions(launcher, 199990, BOTH, refused);
        // A second refusal shows a dialog instead of asking again, and the launcher stays open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(launcher.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // This security manager allows everything except exit. checkPermission does nothing, so
        // installing it breaks nothing else, while checkExit turns System.exit into an exception
        // that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The dialog's negative button must exit with status 0. Reaching fail means it did not
            // exit.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the button must end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous security manager is put back even when an assertion fails.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void gameStartSetsEveryPartGoingAndSecondLauncherIntentFinishes() {
        Xiyou2 game = startGame().get();
        // After startGame, every manager is bound to the running game and the permission flag is
        // set.
        assertTrue(Cocos2dxHelper.isInitedAfterAgreement());
        assertTrue(SDKInterface.getInstance().isInitSuccess());
        assertEquals(game, ShareSDKInter.getInstance().getContext());
        assertEquals(game, ElvaNoYadSdkInter.getInstance().getContext());
        assertEquals(game, ElvaNoGServerSdkInter.getInstance().getContext());
        assertEquals(game, SdkInterBridge.getInstance().getContext());
        assertEquals(game, YZPlaySDKInter.getInstance().getContext());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppId());
        assertTrue(NmgAudioRecorder.isPermissionOk());
        assertTrue(Xiyou2.isFinishdPermissionInitFlag);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // A second launcher intent arrives while Xiyou2 already runs. Because this instance is not
        // the task root, it finishes during create.
        Intent again = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Xiyou2.class);
        ActivityController<Xiyou2> second = Robolectric.buildActivity(Xiyou2.class, again);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        // Destroying the extra instance leaves the managers bound to the first game.
        second.destroy();
        assertEquals(game, SdkInterBridge.getInstance().getContext());
        assertEquals(game, ScanInter.getInstance().getContext());
    }

    @Test
    public void launcherStartsTheGameAgainAfterTheGameWasLeft() {
        // After a full teardown, a new launch must still reach the game; startGame's own asserts
        // do the checking.
        startGame().pause().stop().destroy();
        startGame();
    }

    @Test
    public void storageTipsShowOnceADayAndEachAnswerEndsOrAsks() {
        Xiyou2 game = startGame().get();
        // Clearing the flag lets doGetPermission run the storage flow again.
        Xiyou2.isFinishdPermissionInitFlag = false;
        game.doGetPermission();
        // On the first call of the day, the tips dialog is opened for result with
        // DIALOG_REQUESTCODE.
        ShadowActivity.IntentForResult tips = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ActivityDialog.class.getName(), tips.intent.getComponent().getClassName());
        assertEquals(ActivityDialog.DIALOG_REQUESTCODE, tips.requestCode);

        // OK on the tips asks for storage permission under PERMISSIONREQCODE. The flag stays false
        // until that request is answered.
        shadowOf(game).receiveResult(tips.intent, ActivityDialog.DIALOG_RESULTCODE_OK, null);
        assertEquals(Xiyou2.PERMISSIONREQCODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Xiyou2.isFinishdPermissionInitFlag);
        answerPermissions(game, Xiyou2.PERMISSIONREQCODE,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A granted answer stores the mark in shared preferences and sets the flag.
        assertTrue(game.getSharedPreferences(Xiyou2.MARK_TAG, Context.MODE_PRIVATE).getBoolean(Xiyou2.MARK_VALUE_KEY, false));
        assertTrue(Xiyou2.isFinishdPermissionInitFlag);

        // The same day the tips are not shown again.
        Xiyou2.isFinishdPermissionInitFlag = false;
        game.doGetPermission();
        // Drains every activity started for result; none of them may be the tips dialog.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            assertFalse(ActivityDialog.class.getName().equals(started.intent.getComponent().getClassName()));
        }
        assertTrue(Xiyou2.isFinishdPermissionInitFlag);

        Xiyou2.isFinishdPermissionInitFlag = false;
        game.showGoSettingApp();
        ShadowActivity.IntentForResult settingTips = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ActivityDialog.DIALOG_REQOPENSETTING, settingTips.requestCode);
        // OK on the settings tips opens the app's details page in Settings, addressed by a
        // package: URI.
        shadowOf(game).receiveResult(settingTips.intent, ActivityDialog.DIALOG_RESULTCODE_OK, null);
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertFalse(Xiyou2.isFinishdPermissionInitFlag);
        // Coming back from Settings with result 0 sets the flag.
        shadowOf(game).receiveResult(settings.intent, 0, null);
        assertTrue(Xiyou2.isFinishdPermissionInitFlag);

        Xiyou2.isFinishdPermissionInitFlag = false;
        game.showGoSettingApp();
        // Cancel on the settings tips sets the flag without opening Settings.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                ActivityDialog.DIALOG_RESULTCODE_CANCEL, null);
        assertTrue(Xiyou2.isFinishdPermissionInitFlag);
    }

    @Test
    public void lifecycleReachesTheChannelAndPauseBeforeInitSkipsTheEngine() {
        // Logs are cleared so the counts below include only this test.
        ShadowLog.clear();
        ActivityController<Xiyou2> controller = startGame();
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent(app, Xiyou2.class));
        controller.saveInstanceState(new android.os.Bundle());
        android.content.res.Configuration turned = new android.content.res.Configuration(app.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // ORIENTATION_PORTRAIT is 1, which is why the expected log line ends in "1".
        controller.configurationChange(turned);
        controller.get().onLowMemory();
        controller.destroy();
        assertEquals(1, countLogs("cocos2dx", "SDKInterface onSaveInstanceState"));
        assertEquals(1, countLogs("cocos2dx", "SDKInterface onConfigurationChanged 1"));
        assertEquals(1, countLogs("cocos2dx", "ActivityBridge onLowMemory"));
        StringBuilder channel = new StringBuilder();
        // Gathers every channel manager log line; each lifecycle hook must say it is not extended.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelBaseMgr====>>>>>")) {
            channel.append(item.msg).append('\n');
        }
        for (String hook : new String[] {"onResume", "onPause", "onStop", "onStart", "onNewIntent", "onDestroy"}) {
            assertTrue(hook + " in " + channel, channel.toString().contains(hook + " method is not extends"));
        }
        // Across the whole lifecycle of the first game, the engine is paused exactly once.
        assertEquals(1, countLogs("Cocos2dxActivity", "engine paused"));

        // A game whose SDK has not finished init pauses without pausing the engine.
        ActivityController<Xiyou2> next = startGame();
        ReflectionHelpers.setStaticField(SDKInterface.class, "s_Instance", null);
        next.pause();
        // The count stays at 1, so the second game's pause logged no engine pause.
        assertEquals(1, countLogs("Cocos2dxActivity", "engine paused"));
    }

    /**
     * Counts the log entries under a tag whose message equals the text exactly.
     */
    private static int countLogs(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void rotationAndKeyboardChangesReachLua() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the game starts, and its event below is what leads to
        // the rotation message.
        shadowOf(sensors).addSensor(accelerometer);
        Xiyou2 game = startGame().get();
        SYNative.setMessageListener(61);

        game.onSoftKeyBoardChange(1);
        // With the display at ROTATION_270, Lua receives rotation 3, the value of
        // Surface.ROTATION_270.
        shadowOf(((WindowManager) game.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 9.8f, 0f}).build());
        // luaGot(61, 2) returns the first two messages pushed to listener 61, in the order they
        // arrived.
        List<String> got = luaGot(61, 2);
        assertEquals("return {type = 1, param = {state = 1}}", got.get(0));
        assertEquals("return {type = 2, param = {rotation = 3}}", got.get(1));
    }

    @Test
    public void afterTheStartEachManagerAnswersLua() throws Exception {
        StubServer.start();
        // The server is started and cleared so that kept() holds only this test's requests.
        StubServer.clear();
        Xiyou2 game = startGame().get();
        CommunityRun.onWifi(game);

        ScanInter.setMessageListener(62);
        File dir = new File(game.getFilesDir(), "qr");
        ScanInter.CreateQrCode("{\"content\":\"x\",\"imageDirPath\":\"" + dir + "/\",\"imageName\":\"q.png\",\"imgWidth\":90,\"showLogoFlag\":0}");
        // The PNG path message shows that ScanInter works after the game start.
        assertTrue(luaGot(62, 1).get(0).startsWith("return {type = 2, param = {filePath = "));

        ElvaNoYadSdkInter.initSDK(1001, "1.12.7901", 7);
        ElvaNoYadSdkInter.openGame();
        // Polls /collect up to 100 × 25 ms for the batch sent by openGame. Its first event has eid
        // "open".
        for (int i = 0; i < 100 && StubServer.kept("/collect").isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals("open", StubServer.kept("/collect").get(0).getAsJsonObject().getAsJsonArray("data")
                .get(0).getAsJsonObject().get("eid").getAsString());

        // The server list has one entry, so the reply reports total = 1.
        StubServer.setServers("[{\"serverId\":\"s1\",\"serverName\":\"One\",\"status\":1}]");
        ElvaNoGServerSdkInter.setMessageListener(63);
        ElvaNoGServerSdkInter.queryGameServers("{\"appKey\":\"k\",\"opId\":\"7\",\"userId\":\"u\",\"page\":1,\"size\":10,\"sign\":\"x\"}");
        assertTrue(luaGot(63, 1).get(0).startsWith("return {type = 1, param = {total = 1, "));

        YZPlaySDKInter.setMessageListener(64);
        YZPlaySDKInter.initSDK("{\"appId\":\"a9\",\"gameId\":\"g1\",\"opId\":\"7\"}");
        YZPlaySDKInter.setStateChangeListener("");
        YZPlaySDKInter.loginSDK("{\"roleName\":\"Monk\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"opId\":\"7\",\"ticket\":\"t\",\"headId\":\"1\"}");
        // Waits for the message that follows login before calling open.
        luaGot(64, 1);
        YZPlaySDKInter.open("");
        // open pushes type 1 as the second message on listener 64 and starts an activity.
        assertEquals("return {type = 1}", luaGot(64, 2).get(1));
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }
}
