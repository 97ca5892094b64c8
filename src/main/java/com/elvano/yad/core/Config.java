/*
 * Process-wide tuning values for sending events, plus a testing switch that gates test-only code
 * paths.
 */
package com.elvano.yad.core;

import java.util.concurrent.TimeUnit;

public class Config {
    // sdk version
    public static String SDK_VERSION = "yad 1.5.2";
    // Not a test by default.
    public static boolean TESTING = false;
    /**
     * Seconds to wait after a send error; 600 gives a ten-minute pause in sleepAfterSendError.
     */
    public static int BADNETWORK_RESEND_DELAY = 600;
    public static int DROPREQUEST_ERRORSENTCOUNT = 2;
    public static int MAX_BUNDLE_DATA_SIZE = 5;
    public static final int REQUESTSENDER_COUNT = 3;
    public static final int QUEUEFILESENDER_COUNT = 1;

    /**
     * Blocks the calling thread; an interrupt ends the wait early with InterruptedException.
     */
    public static void sleepAfterSendError() throws InterruptedException {
        TimeUnit.SECONDS.sleep(BADNETWORK_RESEND_DELAY);
    }

    /**
     * Guards test-only code: throws IllegalAccessError unless TESTING was set first.
     */
    public static void ensureTesting() {
        if (!TESTING) {
            throw new IllegalAccessError("only valid during testing!");
        }
    }

}
