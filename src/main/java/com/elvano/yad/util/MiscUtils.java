/*
 * Treats a string as empty when it is null or has length zero.
 */
package com.elvano.yad.util;

public class MiscUtils {

    public static boolean isEmpty(String string) {
        return null == string || string.length() == 0;
    }
}
