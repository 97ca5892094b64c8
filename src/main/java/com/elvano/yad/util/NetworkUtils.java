/*
 * Reports the device's SIM operator, local IP address and network type, each read on demand
 * through the app context from AppUtils. The network type is mapped from the text that
 * DeviceUtil.getNetWork gives, and a refused permission there yields UNKNOWN.
 */
package com.elvano.yad.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvano.yzplaysdk.util.DeviceUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * SIM and network facts of the device. A refused permission gives an empty answer.
 */
public class NetworkUtils {

    /**
     * UNKNOWN covers both a SecurityException and any text from DeviceUtil.getNetWork that matches
     * none of the five known answers.
     */
    public enum NetworkType {
        NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_OTHER, UNKNOWN
    }

    public static String getSIMOperatorName() {
        return DeviceUtil.getProvidersName(AppUtils.getAppContext());
    }

    public static String getSIMOperatorCode() {
        // Returns "" rather than null when there is no telephony service or no operator code.
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimOperator();
        return code == null ? "" : code;
    }

    /**
     * The first address of a network interface other than loopback, IPv4 or IPv6 as asked; "" when
     * there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first match wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // The address family must equal the one asked for: with useIPv4 false, only
                    // IPv6 addresses match.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String text = address.getHostAddress();
                        // An IPv6 address can carry a zone after '%'; "fe80::1%wlan0" becomes
                        // "fe80::1".
                        int zone = text.indexOf('%');
                        return zone < 0 ? text : text.substring(0, zone);
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException ends the search and falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    public static NetworkType getNetworkType() {
        String type;
        try {
            // Only a SecurityException is caught here; the returned text is compared
            // case-sensitively against five exact strings below.
            type = DeviceUtil.getNetWork(AppUtils.getAppContext());
        } catch (SecurityException e) {
            return NetworkType.UNKNOWN;
        }
        if ("WIFI".equals(type)) {
            return NetworkType.WIFI;
        } else if ("2G".equals(type)) {
            return NetworkType.MOBILE_2G;
        } else if ("3G".equals(type)) {
            return NetworkType.MOBILE_3G;
        } else if ("other".equals(type)) {
            return NetworkType.MOBILE_OTHER;
        } else if ("null".equals(type)) {
            return NetworkType.NONE;
        }
        return NetworkType.UNKNOWN;
    }
}
