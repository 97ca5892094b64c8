package com.elvano.yad.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The CPS (distribution) id the package was built for, from the application's meta-data "CPS_ID";
 * "0" when it has none.
 */
public class CPSIDUtils {

    public static String getCpsId() {
        try {
            ApplicationInfo info = AppUtils.getAppContext().getPackageManager().getApplicationInfo(
                    AppUtils.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("CPS_ID") != null) {
                return String.valueOf(metaData.get("CPS_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0";
    }
}
