/*
 * Queues analytics events built by EventBuilder and sends them in bundles through HttpHelper from
 * daemon threads. init starts REQUESTSENDER_COUNT queue senders, plus file senders when the file
 * kept by an earlier run held events. finish clears running, interrupts and joins the senders,
 * then writes every queued or kept event to the file, which the next start reads and deletes. The
 * event methods need init first, as getInstance is null until then.
 */
package com.elvano.yad.core;

import android.content.Context;
import android.util.Log;

import com.elvano.yad.YAD;
import com.elvano.yad.model.ClickInfo;
import com.elvano.yad.model.Event;
import com.elvano.yad.model.EventData;
import com.elvano.yad.model.ExitCustom;
import com.elvano.yad.model.Identity;
import com.elvano.yad.model.Pay;
import com.elvano.yad.model.ThirdpartyAd;
import com.elvano.yad.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Builds each event with EventBuilder and sends them in the background: REQUESTSENDER_COUNT
 * senders take up to MAX_BUNDLE_DATA_SIZE events into one request; a failed request waits
 * (Config.sleepAfterSendError) and is tried again, and is dropped after DROPREQUEST_ERRORSENTCOUNT
 * failures. finish() stops the senders and keeps what is unsent in a file, which
 * QUEUEFILESENDER_COUNT sender sends after the next init.
 */
public class EventCollectorCore {
    private static final String TAG = "YAD";
    private static final String QUEUE_FILE = "yad_unsent.json";
    private static EventCollectorCore instance;
    /**
     * Static, so EventBuilder is set up once per process; the arguments of a later init, even one
     * after finish, are not used for it.
     */
    private static boolean builderInited = false;

    private final Gson gson = new Gson();
    private final File queueFile;
    private final LinkedBlockingQueue<EventData> queue = new LinkedBlockingQueue<EventData>();
    private final List<EventData> unsent = new ArrayList<EventData>();
    private final List<Thread> senders = new ArrayList<Thread>();
    /**
     * Volatile because the senders read it on their own threads while finish clears it on the
     * caller's thread.
     */
    private volatile boolean running = true;

    private EventCollectorCore(Context appContext) {
        queueFile = new File(appContext.getFilesDir(), QUEUE_FILE);
    }

    /**
     * A second init while running keeps the running core; after finish() it starts a new one.
     */
    public static synchronized void init(Context context, Integer nGameID, Integer nOpID, String strGameVersion,
                                         String strKey, YAD.PlatformID platformID, YAD.Debug debugMode) {
        AppUtils.setAppContext(context.getApplicationContext());
        if (!builderInited) {
            EventBuilder.init(context, nGameID, nOpID, strGameVersion, strKey, platformID, debugMode);
            builderInited = true;
        }
        // A finished core is replaced by a new one with a fresh queue and senders, whose start
        // picks up the events the old core wrote to the file.
        if (instance != null && instance.running) {
            return;
        }
        instance = new EventCollectorCore(context.getApplicationContext());
        instance.start();
    }

    public static EventCollectorCore getInstance() {
        return instance;
    }

    private void start() {
        for (int i = 0; i < Config.REQUESTSENDER_COUNT; i++) {
            startSender("yad-sender-" + i, new Runnable() {
                @Override
                public void run() {
                    sendQueue();
                }
            });
        }
        // Reading deletes the file, so kept events are loaded once; the file senders start only
        // when it held at least one event.
        final List<EventData> kept = readKept();
        for (int i = 0; i < Config.QUEUEFILESENDER_COUNT && !kept.isEmpty(); i++) {
            startSender("yad-file-sender-" + i, new Runnable() {
                @Override
                public void run() {
                    sendKept(kept);
                }
            });
        }
    }

    private void startSender(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        senders.add(thread);
        thread.start();
    }

    private void sendQueue() {
        while (running) {
            EventData first;
            try {
                // The one-second timeout lets the loop see running turn false even when no event
                // arrives; an interrupt from finish ends the thread at once.
                first = queue.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (first == null) {
                continue;
            }
            List<EventData> bundle = new ArrayList<EventData>();
            bundle.add(first);
            // The first event plus at most MAX_BUNDLE_DATA_SIZE - 1 more already waiting: with a
            // size of 50 and 120 events queued, this bundle takes 50 and leaves 70.
            queue.drainTo(bundle, Config.MAX_BUNDLE_DATA_SIZE - 1);
            sendBundle(bundle);
        }
    }

    private void sendKept(List<EventData> kept) {
        // Cuts the kept events into slices of MAX_BUNDLE_DATA_SIZE; with 120 events and a size of
        // 50 the slices are 0-50, 50-100 and 100-120. Each slice is copied because subList is only
        // a view of kept.
        for (int i = 0; i < kept.size(); i += Config.MAX_BUNDLE_DATA_SIZE) {
            List<EventData> bundle = new ArrayList<EventData>(
                    kept.subList(i, Math.min(kept.size(), i + Config.MAX_BUNDLE_DATA_SIZE)));
            if (!running) {
                keep(bundle);
                continue;
            }
            sendBundle(bundle);
        }
    }

    /**
     * Sends one request, trying again after a failure until it has failed
     * DROPREQUEST_ERRORSENTCOUNT times. A stop while waiting keeps the bundle unsent.
     */
    private void sendBundle(List<EventData> bundle) {
        int errors = 0;
        while (true) {
            // A new Event header is built for every attempt, and the bundle list itself is set as
            // its data.
            Event event = EventBuilder.getInstance().buildEvent();
            event.setData(bundle);
            if (HttpHelper.send(event)) {
                return;
            }
            errors++;
            // Checked before running, so a bundle that reaches the limit is dropped even during a
            // stop; with a limit of 3 it is sent three times, with two waits between.
            if (errors >= Config.DROPREQUEST_ERRORSENTCOUNT) {
                Log.e(TAG, "request dropped after " + errors + " failed sends, events: " + bundle.size());
                return;
            }
            if (!running) {
                keep(bundle);
                return;
            }
            try {
                Config.sleepAfterSendError();
            } catch (InterruptedException e) {
                keep(bundle);
                return;
            }
        }
    }

    private void keep(List<EventData> bundle) {
        // Locked because senders and add may append while writeKept copies and clears the list.
        synchronized (unsent) {
            unsent.addAll(bundle);
        }
    }

    private void add(EventData eventData) {
        if (!running) {
            Log.e(TAG, "YAD has finished, event kept for the next init: " + eventData.eid);
            keep(Collections.singletonList(eventData));
            // Written at once, because no later finish runs for this core to save it.
            writeKept();
            return;
        }
        queue.add(eventData);
    }

    /**
     * Stops the senders and keeps every event not yet sent, for the next init.
     */
    public void finish() {
        running = false;
        for (Thread sender : senders) {
            sender.interrupt();
        }
        for (Thread sender : senders) {
            try {
                // Waits up to 15 seconds for each sender so an in-flight send can end; an
                // interrupt of the caller stops the waiting for the rest.
                sender.join(15000);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Events no sender picked up join the kept ones before everything is written.
        queue.drainTo(unsent);
        writeKept();
    }

    private List<EventData> readKept() {
        // Locked on the class, the same lock writeKept takes, so reading and rewriting the one
        // file do not interleave.
        synchronized (EventCollectorCore.class) {
            List<EventData> kept = new ArrayList<EventData>();
            if (!queueFile.exists()) {
                return kept;
            }
            try {
                Reader reader = new InputStreamReader(new FileInputStream(queueFile), "UTF-8");
                // An empty file gives null from Gson.
                List<EventData> read = gson.fromJson(reader, new TypeToken<List<EventData>>() {}.getType());
                reader.close();
                if (read != null) {
                    kept.addAll(read);
                }
            } catch (Exception e) {
                Log.e(TAG, "unsent events unreadable: " + e);
            }
            // Deleted even when unreadable, so a broken file is dropped instead of failing every
            // later start.
            queueFile.delete();
            return kept;
        }
    }

    private void writeKept() {
        synchronized (EventCollectorCore.class) {
            // Reading first merges what the file already holds, since readKept deletes it; with
            // nothing to write the file is left deleted.
            List<EventData> all = readKept();
            synchronized (unsent) {
                all.addAll(unsent);
                unsent.clear();
            }
            if (all.isEmpty()) {
                return;
            }
            try {
                Writer writer = new OutputStreamWriter(new FileOutputStream(queueFile), "UTF-8");
                gson.toJson(all, writer);
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "unsent events not kept: " + e);
            }
        }
    }

    public void openEvent(Object pr) {
        // Each event method builds its EventData with EventBuilder and hands it to add, which
        // queues it or, after finish, keeps it in the file.
        add(EventBuilder.getInstance().buildOpen(pr));
    }

    public void registerEvent(Identity identity, Object pr) {
        add(EventBuilder.getInstance().buildRegister(identity, pr));
    }

    public void activeEvent(Identity identity, Object pr) {
        add(EventBuilder.getInstance().buildActive(identity, pr));
    }

    public void loginEvent(Identity identity, Object pr) {
        add(EventBuilder.getInstance().buildLogin(identity, pr));
    }

    public void levelEvent(Identity identity, Object pr) {
        add(EventBuilder.getInstance().buildLevel(identity, pr));
    }

    public void payEvent(Identity identity, Pay pay, Object pr) {
        add(EventBuilder.getInstance().buildRecharge(identity, pay, pr));
    }

    public void sendCustom(String eid, Identity identity, Object pr) {
        add(EventBuilder.getInstance().buildCustom(eid, identity, pr));
    }

    public void exitEvent(Identity identity, ExitCustom ec) {
        add(EventBuilder.getInstance().buildExit(identity, ec));
    }

    public void adclickEvent(Identity identity, ThirdpartyAd thirdpartyAd, Object pr) {
        add(EventBuilder.getInstance().buildAdClick(identity, thirdpartyAd, pr));
    }

    public void adviewEvent(Identity identity, ThirdpartyAd thirdpartyAd, Object pr) {
        add(EventBuilder.getInstance().buildAdView(identity, thirdpartyAd, pr));
    }

    public void appclickEvent(Identity identity, ClickInfo clickInfo, Object pr) {
        add(EventBuilder.getInstance().buildAppClick(identity, clickInfo, pr));
    }

    public void ulinkclickEvent(Object ulinkInfo, Object pr) {
        add(EventBuilder.getInstance().buildUlinkClick(ulinkInfo, pr));
    }
}
