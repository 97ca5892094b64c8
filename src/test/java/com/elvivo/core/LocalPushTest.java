/*
 * Drives local push scheduling end to end under Robolectric. A JSON schedule passed to
 * ActivityBridge.setLocalPush starts LocalPushService, which writes the entries it keeps to a data
 * file under the SD card path and posts due ones as notifications. Each test binds the bridge to a
 * fresh game activity and deletes that file first, so stored() sees only what the current test
 * wrote. Results are read straight from the file as JSON, and also through readLocalList, the way
 * the service reads the file again after a restart.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private Cocos2dxActivity game;
    private File store;

    @Before
    public void start() {
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ActivityBridge.getInstance().init(game);
        // The name must match the file LocalPushService writes. Deleting it keeps a schedule left
        // by an earlier test out of the counts below.
        store = new File(LocalPushService.getSDCardPath(), "xiyoupmsg.dat");
        store.delete();
    }

    /**
     * Asserts that the bridge accepted the schedule ("1") and returns the intent it used to start
     * the service. Robolectric only records started services, so the caller has to build the
     * service from this intent itself.
     */
    private Intent scheduledFromLua(String json) {
        assertEquals("1", ActivityBridge.setLocalPush(json));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Reads the whole data file as one JSON array; each entry uses field names such as mNameString
     * and mPushTime.
     */
    private JSONArray stored() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void scheduleIsStoredWithRepeatsMovedOnAndPastOneShotDropped() throws Exception {
        // Push times are whole seconds, so the millisecond clock is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        Intent intent = scheduledFromLua("[{\"name\":\"once\",\"message\":\"m1\",\"pushTime\":" + (now + 3600) + ",\"repeatType\":0},"
                + "{\"name\":\"gone\",\"message\":\"m2\",\"pushTime\":" + (now - 60) + ",\"repeatType\":0},"
                + "{\"name\":\"daily\",\"message\":\"m3\",\"pushTime\":" + (now - 60) + ",\"repeatType\":1},"
                + "{\"name\":\"weekly\",\"message\":\"m4\",\"pushTime\":" + (now - 60) + ",\"repeatType\":2}]");
        assertEquals(LocalPushService.class.getName(), intent.getComponent().getClassName());
        // startCommand runs onStartCommand with the intent, and that is where the schedule is
        // filtered and written to the file.
        Robolectric.buildService(LocalPushService.class, intent).create().startCommand(0, 1);

        JSONArray list = stored();
        // Four entries go in and three come out. The one-shot entry that was due 60 seconds ago is
        // dropped, while the past repeating entries are kept.
        assertEquals(3, list.length());
        assertEquals("once", list.getJSONObject(0).getString("mNameString"));
        // mPushTime is read back as a double, so it is compared with a small tolerance.
        assertEquals(now + 3600, list.getJSONObject(0).getDouble("mPushTime"), 0.001);
        assertEquals("daily", list.getJSONObject(1).getString("mNameString"));
        // A daily repeat (repeatType 1) moves forward one day: now - 60 + 86400. A weekly one
        // (repeatType 2) moves forward 7 * 86400 = 604800 seconds.
        assertEquals(now - 60 + 24 * 3600, list.getJSONObject(1).getDouble("mPushTime"), 0.001);
        assertEquals(now - 60 + 7 * 24 * 3600, list.getJSONObject(2).getDouble("mPushTime"), 0.001);

        // A restart by the system comes without an intent: the list is read back from the file.
        LocalPushService restarted = Robolectric.buildService(LocalPushService.class).create().get();
        // A null intent stands for the system restart. The stored order is kept, so index 1 is
        // still the daily entry with message m3.
        restarted.onStartCommand(null, 0, 2);
        assertEquals(3, restarted.readLocalList().size());
        assertEquals("m3", restarted.readLocalList().get(1).mMsgString);
    }

    @Test
    public void badJsonStartsNothing() {
        // An unparsable schedule makes the bridge answer "0", and no service is started.
        assertEquals("0", ActivityBridge.setLocalPush("{"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void dueEntryPostsNotificationInBackgroundAndIsDropped() throws Exception {
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // With an empty process list the app is not seen as running in the foreground, which is
        // the background case this test covers.
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        long now = System.currentTimeMillis() / 1000;
        // The entry is due one second from now, so the service's own thread posts it shortly after
        // start.
        Intent intent = scheduledFromLua("[{\"name\":\"soon\",\"message\":\"come back\",\"pushTime\":" + (now + 1) + ",\"repeatType\":0}]");
        LocalPushService service = Robolectric.buildService(LocalPushService.class, intent).create().startCommand(0, 1).get();

        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Polls up to 50 times, 100 ms apart (about 5 s), because the notification is posted off
        // the test thread.
        for (int i = 0; i < 50 && posted.isEmpty(); i++) {
            Thread.sleep(100);
            posted = shadowOf(nm).getAllNotifications();
        }
        assertEquals(1, posted.size());
        assertEquals("xxyneg", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("come back", shadowOf(posted.get(0)).getContentText().toString());
        // Read as the service reads its file: null while its thread is rewriting it.
        for (int i = 0; i < 20 && !new ArrayList<LocalPushData>().equals(service.readLocalList()); i++) {
            Thread.sleep(100);
        }
        // The fired entry was one-shot, so nothing is left. The loop above waits up to 20 × 100 ms
        // for the rewritten file to read back as an empty list.
        assertEquals(0, service.readLocalList().size());
    }
}
