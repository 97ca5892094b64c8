/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: records that the engine's post-agreement
 * initialisation was asked for.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static boolean sInitedAfterAgreement = false;

    public static void initAfterUserAgreemeent() {
        sInitedAfterAgreement = true;
        Log.i("Cocos2dxHelper", "initAfterUserAgreemeent");
    }

    public static boolean isInitedAfterAgreement() {
        return sInitedAfterAgreement;
    }
}
