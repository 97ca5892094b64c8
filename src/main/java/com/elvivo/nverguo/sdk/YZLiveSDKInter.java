/*
 * Singleton wrapper that Lua reaches through static methods, each forwarding to an instance
 * method. Most operations only log and return "1". The room id query returns an empty string and
 * isAvaliable always gives "0". A static hasInitedSdk flag is set by initSDK_ and cleared by
 * onDestroy. init checks the flag, so initialising again while it is set resets it and pushes
 * {type = 99} to the Lua listener. The JSON helpers fall back to "" or a default when parsing
 * fails or a key is missing.
 */
package com.elvivo.nverguo.sdk;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class YZLiveSDKInter extends SdkInterMgrBase{
    private static final int ZhiBoSdk_Appkey_Preview = 0;
    private static final int ZhiBoSdk_Appkey_Qa = 1;
    private static final int ZhiBoSdk_Appkey_Normal = 2;
    static YZLiveSDKInter s_Instance;
    /**
     * Static, so it outlives any one instance and survives Clean on the bridge.
     */
    private static boolean hasInitedSdk;
    private static final String TAG = "cocos2dx";
    public static YZLiveSDKInter getInstance(){
        if(s_Instance == null){
            s_Instance = new YZLiveSDKInter();
        }
        return s_Instance;
    }
    public String setMessageListener_(int funcId){
       getInstance().setMsgListener(funcId);
        return "1";
    }
    public static String setMessageListener(int funcId){
        return getInstance().setMessageListener_(funcId);
    }






    @Override
    public void init (Cocos2dxActivity context) {
        Log.e(TAG, "YZLiveSDKInter init");
        // Must come before resetSomeFlags: pushMessage there calls through mContext, which would
        // still be null on a first init with a listener already set.
        super.init(context);

        resetSomeFlags();
    }
    private void resetSomeFlags(){
        Log.e(TAG, "YZLiveSDKInter resetSomeFlags "+hasInitedSdk);
        if(hasInitedSdk){
            // onDestroy clears the flag first, so a second init in a row pushes nothing.
            onDestroy();
            pushMessage("return {type = 99}");
        }
    }

    /**
     * The argument is ignored; the result is "1" once initSDK has run and onDestroy has not run
     * since.
     */
    public static String getSdkInterHasInited(String isLogout){
        Log.e(TAG, "YZLiveSDKInter getSdkInterHasInited "+hasInitedSdk);
        if(hasInitedSdk){

           return "1";
        }
        return "0";
    }
   /**
    * Private, reached only through the static initSDK, which discards the "1".
    */
   private String initSDK_(String jstr){
       Log.e(TAG, "YZLiveSDKInter 2.0.1 initSDK_");
       hasInitedSdk = true;
       return "1";
   }

    public String loginSDK_(String jstr){
        Log.e(TAG, "YZLiveSDKInter loginSDK_");
        return "1";
    }




    public String openLunBoView_(String jstr){

        Log.e(TAG, "YZLiveSDKInter open_ ");

        return "1";
    }
    public String openZhiBoRoomInListen_(String jstr){

        Log.e(TAG, "YZLiveSDKInter openZhiBoRoomInListen_ studioRoom==");

        return "1";
    }
    public String stopZhiBoMiniRoom_(String jstr){
        Log.e(TAG, "YZLiveSDKInter stopZhiBoMiniRoom_ ");

        return "1";
    }
    public String openZhiBoByRoomId_(String jstr){
        // The room id is read but only logged. It is "" when the JSON is bad or the key is
        // missing.
        String  zhiboRoomId= getStrFromJstr(jstr,"roomId");
        Log.e(TAG, "YZLiveSDKInter openZhiBoByRoomId_ zhiboRoomId=="+zhiboRoomId);

        return "1";
    }

    public String getCurListenZhiBoRoomId_(String jstr){
        String  zhiboRoomId= "";
        Log.e(TAG, "YZLiveSDKInter getCurListenZhiBoRoomId_ zhiboRoomId=="+zhiboRoomId);

        return zhiboRoomId;
    }

    public String logout_(){
        Log.e(TAG, "YZLiveSDKInter logout_");
        return "1";
    }
    public boolean isAvaliable_(){
        Log.e(TAG, "YZPlaySDKInter isAvailable_");
        return false;
    }
    public String setIconShowAtSomePos_(String jstr){
        String  showFlag= getStrFromJstr(jstr,"showFlag");
        // Missing or non-integer positions become 0; {"showFlag":"1","posX":10} gives true, 10, 0.
        int showX= getIntFromJstr(jstr,"posX",0);
        int showY= getIntFromJstr(jstr,"posY",0);
        Log.e(TAG, "YZLiveSDKInter setIconShow_"+getBoolBySomeStr(showFlag)+"posX="+showX+"posY="+showY);

        return "1";
    }
    public String setIconShow_(String jstr){
        String  showFlag= getStrFromJstr(jstr,"showFlag");
        Log.e(TAG, "YZLiveSDKInter setIconShow_"+getBoolBySomeStr(showFlag));

        return "1";
    }
    public String setAudioPlay_(String jstr){
        String  playFlag= getStrFromJstr(jstr,"playFlag");
        Log.e(TAG, "YZLiveSDKInter setAudioPlay_"+getBoolBySomeStr(playFlag));

        return "1";
    }
    public static void initSDK(String jstr){
        getInstance().initSDK_(jstr);
    }

    public static String setIconShow(String strJson){
        return getInstance().setIconShow_(strJson);
    }
    public static String  setAudioPlay(String strJson){
        return getInstance().setAudioPlay_(strJson);
    }
    public static String loginSDK(String jstr){
        return getInstance().loginSDK_(jstr);
    }
    /**
     * The isLogout argument is not used.
     */
    public static String logout(String isLogout){
        return getInstance().logout_();
    }
    public static String openLunBoView(String strJson){
        return getInstance().openLunBoView_(strJson);
    }
    public static String openZhiBoRoomInListen(String strJson){
        return getInstance().openZhiBoRoomInListen_(strJson);
    }
    public static String stopZhiBoMiniRoom(String strJson){
        return getInstance().stopZhiBoMiniRoom_(strJson);
    }
    public static String openZhiBoByRoomId(String strJson){
        return getInstance().openZhiBoByRoomId_(strJson);
    }
    public static String getCurListenZhiBoRoomId(String strJson){
        return getInstance().getCurListenZhiBoRoomId_(strJson);
    }
    /**
     * isAvaliable_ always returns false here, so this always answers "0".
     */
    public static  String isAvaliable(String strJson){
        if(getInstance().isAvaliable_()){
            return "1";
        }else {
            return "0";
        }
    }
    public void onDestroy(){
        Log.e(TAG, "YZLiveSDKInter onDestroy");
        hasInitedSdk = false;
    }
    /**
     * Only the exact string "1" is true; "true", "" or "0" give false.
     */
    private boolean getBoolBySomeStr(String sttr){
        if("1".equals(sttr))
            return true;
        return false;
    }
    public String getStrFromJstr(String jstr,String key){
        try {
            JSONObject jsonObject = new JSONObject(jstr);
            // getString throws JSONException for a missing key, so both a bad string and an absent
            // key end up returning "".
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public int getIntFromJstr(String jstr,String key,int defValue){
        try {
            JSONObject jsonObject = new JSONObject(jstr);
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  defValue;
    }


}
