/*
 * Reports the build flavor from three fixed constants; as set, only the release check answers
 * true, while the debug and pre checks answer false.
 */
package com.elvano.yad.util;

public class VersionUtils {
    private final static boolean DEBUG_VERSION = false;
    private final static boolean PRE_VERSION = false;
    private final static boolean RELEASE_VERSION = true;
    public static boolean isDebugVersion() {
        return DEBUG_VERSION;
    }
    public static boolean isPreVersion() {
        return PRE_VERSION;
    }
    public static boolean isReleaseVersion() {
        return RELEASE_VERSION;
    }
}
