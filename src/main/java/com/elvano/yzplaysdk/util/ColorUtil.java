/*
 * Normalises colour strings to a # followed by six or eight hex digits, and recognises http or
 * https image URLs. asColor returns the input if it already has that form and adds the # if only
 * the digits are given. Anything else gives an empty string: "ff0000" becomes "#ff0000", while
 * "#ff00" becomes "".
 */
package com.elvano.yzplaysdk.util;

public class ColorUtil {
    /**
     * Hex digits only, so "#ZZZZZZ" or a word such as "orange" is no colour.
     */
    private static String colorElem="A-Fa-f0-9";

    public static String asColor(String color) {
        if (isColor(color)) {
            return color;
        } else if (isColorNeedStart(color)) {
            return "#" + color;
        } else {
            return "";
        }
    }

    public static boolean isColor(String color) {
        if (color == null) {
            return false;
        }
        boolean rgb = color.matches("#[" + colorElem + "]{" + 6 + "}");
        boolean rgba = color.matches("#[" + colorElem + "]{" + 8 + "}");
        return (rgb || rgba);
    }

    private static boolean isColorNeedStart(String color) {
        if (color == null) {
            return false;
        }
        boolean rgb = color.matches("[" + colorElem + "]{" + 6 + "}");
        boolean rgba = color.matches("[" + colorElem + "]{" + 8 + "}");
        return (rgb || rgba);
    }

    public static boolean isImage(String image) {
        return image.startsWith("http://") || image.startsWith("https://");
    }
}
