/*
 * Holds one process-wide set of game, app and device details, gathered once at init, and stamps
 * them onto every event it builds. Each build method goes through buildFillEventData. That method
 * refreshes IP and network type outside testing, creates EventData with the current time, and
 * attaches a Device snapshot, the identity, extra params and gyro and location readings.
 * buildLogin records the login time, and buildExit hands it on and clears it under a shared lock.
 * A second constructor and a no-argument init fill fixed test values and only work while
 * Config.TESTING is set.
 */
package com.elvano.yad.core;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.elvano.yad.YAD;
import com.elvano.yad.model.ClickInfo;
import com.elvano.yad.model.Device;
import com.elvano.yad.model.Event;
import com.elvano.yad.model.EventData;
import com.elvano.yad.model.ExitCustom;
import com.elvano.yad.model.Identity;
import com.elvano.yad.model.Operate;
import com.elvano.yad.model.Pay;
import com.elvano.yad.model.ThirdpartyAd;
import com.elvano.yad.util.AppUtils;
import com.elvano.yad.util.CPSIDUtils;
import com.elvano.yad.util.IDUtils;
import com.elvano.yad.util.LocationHelper;
import com.elvano.yad.util.LocationUtils;
import com.elvano.yad.util.MiscUtils;
import com.elvano.yad.util.NetworkUtils;
import com.elvano.yad.util.SystemUtils;

import java.util.Locale;

public class EventBuilder {
    private final static String TAG = "EventBuilder";
    /**
     * Set by one of the two init methods; getInstance throws until then.
     */
    private static EventBuilder instance;

    private Context appContext;
    /**
     * Time of the last login, or null when none was recorded since start or since the last exit;
     * guarded by mLastLoginLock.
     */
    private Long lLastLogin;
    private Integer nGameID;
    private Integer nOpID;
    private String strGameVersion;
    private String strKey;
    private Integer nPlatformId;
    /**
     * Debug mode code as text, "1" for DEBUG and "0" for FORMAL.
     */
    private String strDebug;
    /**
     * IP and network type are refreshed by updateNetworkInfo before each event outside testing,
     * and stay empty until the first refresh.
     */
    private String strIP;
    private String strNetworkType;
    private String strPackageName;
    private String strIMEI;
    private String strAndroidID;
    private String strDeviceName;
    private String strDeviceType;
    private String strOSVersion;
    private String strOperator;
    private String strOperatorCode;
    private String strLanguage;
    private String strFactory;
    private String strModel;

    private int nWidth;
    private int nHeight;
    /**
     * 0 before construction finishes, -1 when the CPS id cannot be parsed.
     */
    private int nCPS_ID;
    private int nAppType; // android:2

    /**
     * Guards lLastLogin, which buildLogin writes and buildExit reads and clears, so a login and an
     * exit on different threads see a consistent value.
     */
    private final Object mLastLoginLock;


    public EventBuilder(Context context, Integer nGameID, Integer nOpID, String strGameVersion, String strKey,
                        YAD.PlatformID platformID, YAD.Debug debugMode) {
        // Initialize
        this.nGameID = -1;
        // Fields get defaults first, then arguments are checked; context is not checked here, but
        // appContext.getPackageName() would throw on null.
        this.nOpID = -1;
        this.strGameVersion = "";
        this.strKey = "";
        this.nPlatformId = -1;
        this.strDebug = "";
        this.strIP = "";
        this.strNetworkType = "";
        this.strPackageName = "";
        this.strIMEI = "";
        this.strAndroidID = "";
        this.strDeviceName = "";
        this.strDeviceType = "";
        this.strOSVersion = "";
        this.strOperator = "";
        this.strOperatorCode = "";
        this.strLanguage = "";
        this.strFactory = "";
        this.strModel = "";

        this.nWidth = -1;
        this.nHeight = -1;
        this.nCPS_ID = 0;
        this.nAppType = 2;
        mLastLoginLock = new Object();

        // Pre-step init
        if (nGameID == null || MiscUtils.isEmpty(strGameVersion) || MiscUtils.isEmpty(strKey) || platformID == null || debugMode == null) {
            throw new IllegalArgumentException("gameid: " + nGameID + " version: " + strGameVersion + " key: " + strKey + "platformid: " + platformID + " debug: " + debugMode);
        }
        this.appContext = context;
        this.nGameID = nGameID;
        this.nOpID = nOpID;
        this.strGameVersion = strGameVersion;
        this.strKey = strKey;
        this.nPlatformId = platformID.getValue();
        this.strDebug = "" + debugMode.getValue();
        this.strPackageName = appContext.getPackageName();
        this.strIMEI = IDUtils.getIMEI();
        this.strAndroidID = IDUtils.getAndroidID();
        this.strDeviceName = Build.MODEL;
        this.strDeviceType = "android";
        this.strOSVersion = IDUtils.getOSVersionInfo();
        this.strOperator = NetworkUtils.getSIMOperatorName();
        this.strOperatorCode = NetworkUtils.getSIMOperatorCode();
        this.strLanguage = Locale.getDefault().getDisplayLanguage();
        // Screen size is read through AppUtils.getAppContext(), not the context argument.
        this.nWidth = SystemUtils.getScreenWidthPixel(AppUtils.getAppContext());
        this.nHeight = SystemUtils.getScreenHeightPixel(AppUtils.getAppContext());
        try {
            // A null or non-numeric CPS id makes parseInt throw NumberFormatException, which
            // stores -1; a value of "11049" gives 11049.
            this.nCPS_ID = Integer.parseInt(CPSIDUtils.getCpsId());
        } catch (NumberFormatException e) {
            this.nCPS_ID = -1;
        }

        this.strModel = Build.DEVICE;
        this.strFactory = Build.MANUFACTURER;

        // Needed before any event is built, since fillOperateData reads gyro data from
        // LocationHelper.getInstance().
        LocationHelper.init(context);

    }

    public static synchronized void init(Context context, Integer nGameID, Integer nOpID, String strGameVersion, String strKey,
                                         YAD.PlatformID platformID, YAD.Debug debugMode) {
        // Synchronized so two concurrent first calls cannot both create an instance; a second call
        // throws instead of replacing the settings.
        if (instance != null) {
            throw new IllegalAccessError("EventBuilder has already been initialized!");
        }
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        instance = new EventBuilder(context.getApplicationContext(), nGameID, nOpID, strGameVersion, strKey,
                platformID, debugMode);
    }


    // Test-only constructor with fixed device info.
    public EventBuilder(Integer nGameID, Integer nOpID, String strGameVersion,
                        String strKey, YAD.PlatformID platformID, YAD.Debug debugMode) {
        // Fails before any field is set unless Config.TESTING is true; no argument checks follow,
        // so a null platformID or debugMode throws NullPointerException further down.
        Config.ensureTesting();
        // Initialize
        this.nGameID = -1;
        this.nOpID = -1;
        this.strGameVersion = "";
        this.strKey = "";
        this.nPlatformId = -1;
        this.strDebug = "";
        this.strIP = "";
        this.strNetworkType = "";
        this.strPackageName = "";
        this.strIMEI = "";
        this.strAndroidID = "";
        this.strDeviceName = "";
        this.strDeviceType = "";
        this.strOSVersion = "";
        this.strOperator = "";
        this.strOperatorCode = "";
        this.strLanguage = "";
        this.strFactory = "";
        this.strModel = "";

        this.nWidth = -1;
        this.nHeight = -1;
        this.nCPS_ID = 0;
        this.nAppType = 2;
        this.mLastLoginLock = new Object();

        this.nGameID = nGameID;
        this.nOpID = nOpID;
        this.strGameVersion = strGameVersion;
        this.strKey = strKey;
        this.nPlatformId = platformID.getValue();
        this.strDebug = "" + debugMode.getValue();

        this.strPackageName = "packagetest";
        this.strIMEI = "BB1D5C25-D824-4797-96D8-820F0404899A";
        this.strAndroidID = "androididtest";
        this.strDeviceName = "devicetest";
        this.strDeviceType = "android";
        this.strOSVersion = "5.1";
        this.strOperator = "chinaMobile";
        this.strOperatorCode = "operatorcodetest";
        this.strLanguage = "zh-Hans-CN";

        this.nWidth = 1000;
        this.nHeight = 800;
        this.nCPS_ID = 11049;
        // Network type and IP are fixed here because buildFillEventData skips the refresh while
        // testing, so these values reach every test event.
        this.strNetworkType = "wifi";
        this.strIP = "192.168.0.1";
    }

    /**
     * Used solely for testing.
     */
    public static synchronized void init() {
        // Unlike the real init, replaces any existing instance instead of throwing.
        Config.ensureTesting();
        instance = new EventBuilder(1, 2, "123",
                "YOUR_YAD_APP_KEY", YAD.PlatformID.INLAND_PHONEGAME, YAD.Debug.DEBUG);
    }

    public static EventBuilder getInstance() {
        // Not synchronized; callers must run init first or get IllegalAccessError.
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalAccessError("EventBuilder has not been initialized!");
        }
    }

    // the whole event ...
    Event buildEvent() {
        // Builds the shared header from the current time and the settings given at init; device
        // data goes in each EventData instead.
        return new Event(System.currentTimeMillis(), nGameID, nOpID, strGameVersion, strKey, nAppType,
                strPackageName, nPlatformId, strDebug);
    }

    // the data of each eid/pr
    private EventData buildEventData(String eventData, String eid, long lTime) {
        // The IP is whatever the latest network refresh stored.
        return new EventData(eventData, eid, lTime, strIP);
    }

    // the device of each eid/pr
    private Device buildEventDevice() {
        // The first two device fields are always null here; the rest come from the fields captured
        // at construction plus the latest network type.
        return new Device(null, null, strIMEI, strAndroidID,
                strDeviceName, strDeviceType, strFactory, strModel,
                strOSVersion, strNetworkType, strOperator,
                strOperatorCode, strLanguage, nWidth, nHeight, nCPS_ID);
    }


    void updateNetworkInfo() {
        strIP = NetworkUtils.getIPAddress(true);

        // A null type leaves the previous strNetworkType unchanged, while a known non-mobile,
        // non-wifi type clears it.
        NetworkUtils.NetworkType eNetworkType = NetworkUtils.getNetworkType();
        if (eNetworkType != null) {
            switch (eNetworkType) {
                // Every mobile type maps to "cell"; any other type becomes "".
                case MOBILE_2G:
                case MOBILE_3G:
                case MOBILE_OTHER:
                    strNetworkType = "cell";
                    break;
                case WIFI:
                    strNetworkType = "wifi";
                    break;
                default:
                    strNetworkType = "";
                    break;
            }
        }
    }


    public EventData buildOpen(Object pr) {
        return buildFillEventData(EventType.OPEN, null, pr);
    }

    EventData buildRegister(Identity identity, Object pr) {
        return buildFillEventData(EventType.REGISTER, identity, pr);
    }

    EventData buildActive(Identity identity, Object pr) {
        return buildFillEventData(EventType.ACTIVE, identity, pr);
    }

    EventData buildLogin(Identity identity, Object pr) {
        synchronized (mLastLoginLock) {
            // Recorded before the event is built so a later buildExit can report it.
            lLastLogin = System.currentTimeMillis();
        }
        return buildFillEventData(EventType.LOGIN, identity, pr);
    }

    EventData buildLevel(Identity identity, Object pr) {
        return buildFillEventData(EventType.LEVEL, identity, pr);
    }

    EventData buildRecharge(Identity identity, Pay payInfo, Object pr) {
        EventData eventData = buildFillEventData(EventType.RECHARGE, identity, pr);
        // Pay, ad and click data are set after the common fill, alongside the device, identity and
        // operate data.
        eventData.setPay(payInfo);
        return eventData;
    }


    EventData buildExit(Identity identity, ExitCustom ec) {
        // Reading and clearing happen under one lock so two exits cannot both report the same
        // login: a login at time T then an exit gives last_login T, and a second exit with no new
        // login gives null.
        synchronized (mLastLoginLock) {
            if(ec == null) {
                // A non-null ec is changed in place, so the caller's object gains last_login.
                ec = new ExitCustom();
            }
            ec.last_login = lLastLogin;
            lLastLogin = null;
        }

        // The ExitCustom goes in as pr, the slot other events use for extra params.
        return buildFillEventData(EventType.EXIT, identity, ec);
    }

    EventData buildAdClick(Identity identity, ThirdpartyAd thirdpartyAd, Object pr) {
        EventData eventData = buildFillEventData(EventType.AD_CLICK, identity, pr);
        eventData.setThirdpartyAd(thirdpartyAd);
        return eventData;
    }

    EventData buildAdView(Identity identity, ThirdpartyAd thirdpartyAd, Object pr) {
        EventData eventData = buildFillEventData(EventType.AD_VIEW, identity, pr);
        eventData.setThirdpartyAd(thirdpartyAd);
        return eventData;
    }

    EventData buildAppClick(Identity identity, ClickInfo clickInfo, Object pr) {
        EventData eventData = buildFillEventData(EventType.APP_CLICK, identity, pr);
        eventData.setClickInfo(clickInfo);
        return eventData;
    }


    EventData buildUlinkClick(Object ulinkInfo, Object pr) {
        // No identity is attached; the parsed ulink payload is set on its own and pr may be null.
        EventData eventData = buildFillEventData(EventType.ULINK_CLICK, null, pr);
        eventData.setUlinkInfo(ulinkInfo);
        return eventData;
    }


    EventData buildCustom(String event, Identity identity, Object pr) {
        // The caller's event string becomes the eid directly instead of one of the EventType ids.
        return buildFillEventData(event, identity, pr);
    }

    private void refreshInfo() {
        // Only network info is refreshed per event; other device fields stay as captured at
        // construction.
        updateNetworkInfo();
    }


    private EventData buildFillEventData(EventType eventType, Identity identity,
                                         Object pr) {
        return buildFillEventData(eventType.getEID(), identity, pr);
    }

    private EventData buildFillEventData(String eventType, Identity identity,
                                         Object pr) {

        // In testing the fixed network values from the test constructor are kept.
        if (!Config.TESTING) {
            refreshInfo();
        }

        // The event-data string is null, and this timestamp is taken separately from the header
        // time in buildEvent.
        EventData eventData = buildEventData(null, eventType, System.currentTimeMillis());
        eventData.setDevice(buildEventDevice());

        // A null identity or pr is simply not set, so open and ulink events carry no identity.
        if (identity != null) {
            eventData.setIdentity(identity);
        }
        if (pr != null) {
            eventData.setPr(pr);
        }
        fillOperateData(eventData);
        return eventData;
    }



    private void fillOperateData(EventData eventData) {
        // Location is looked up fresh for each event; longitude and latitude are narrowed from
        // double to float below.
        Location location = LocationUtils.getBestLocation(appContext, null);
        // When present, the gyro array is read at indexes 0 to 2.
        float[] gyro = LocationHelper.getInstance().getGyro();
        // missing gyro or location values default to 0
        Operate operate = new Operate(gyro != null ? gyro[0] : 0.0F, gyro != null ? gyro[1] : 0.0F,
                gyro != null ? gyro[2] : 0.0F, location != null ? (float) location.getLongitude() : 0.0F,
                location != null ? (float) location.getLatitude() : 0.0F);
        eventData.setOperate(operate);
    }

    /**
     * Maps each built-in event kind to the eid string sent with it.
     */
    private enum EventType {
        OPEN("open"), REGISTER("register"), ACTIVE("active"), LOGIN("login"), LEVEL(
                "level"), RECHARGE("recharge"), EXIT("exit"), AD_CLICK(
                "ad_click"), AD_VIEW("ad_view"), APP_CLICK("app_click"), ULINK_CLICK("ulink_click"),  CUSTOM("custom");

        private String strEID;

        EventType(String eid) {
            strEID = eid;
        }

        String getEID() {
            return strEID;
        }
    }

}
