/*
 * Singleton wrapper that passes Lua calls to the YZCommunity SDK and reports SDK events back as
 * Lua table strings through pushMessage. initSDK_ reads appId, gameId, opId, location and language
 * from JSON, then sets up the community and the share SDK. loginSDK_ passes role fields with a
 * listener that pushes type 4 on success or 5 on failure. setStateChangeListener_ pushes 1, 2 or 3
 * for open, close and open failure. init(context) must come first, since most SDK calls take
 * getContext(). setMessageListener must also come first, or the events are dropped.
 */
package com.elvivo.nverguo.sdk;

import android.util.Log;

import com.elvano.yzplaysdk.constant.Language;
import com.elvano.yzplaysdk.constant.Location;
import com.elvano.yzplaysdk.listener.YZCLoginListener;
import com.elvano.yzplaysdk.listener.YZCStateChangeListener;
import com.elvano.yzplaysdk.view.base.YZCommunity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class YZPlaySDKInter extends SdkInterMgrBase{

    static YZPlaySDKInter s_Instance;
    private static final String TAG = "cocos2dx";
    /**
     * Exact, case-sensitive values matched against locationFlag and languageFlag in the JSON.
     */
    private static final String Game_Location_Domestic = "domestic";
    private static final String Game_Location_Oversea = "oversea";
    private static final String Game_Language_Chinese_Simplified = "Chinese_Simplified";
    private static final String Game_Language_English = "English";
    public static YZPlaySDKInter getInstance(){
        if(s_Instance == null){
            s_Instance = new YZPlaySDKInter();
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
        Log.e(TAG, "YZPlaySDKInter init");
        super.init(context);
    }

   /**
    * Private, reached only through the static initSDK, which discards the result.
    */
   private String initSDK_(String jstr){
       Log.e(TAG, "YZPlaySDKInter 2.3.1 initSDK_");
      String appId = getStrFromJstr(jstr,"appId");
      String gameId = getStrFromJstr(jstr,"gameId");
      String opId = getStrFromJstr(jstr,"opId");
      Location location =  getLocationFromJstr(jstr);
      Language language = getLanguageFromJstr(jstr);
       Log.e(TAG, "YZPlaySDKInter appId,gameId,opId==" + appId + "   " + gameId + "  " + opId);
       // getContext() is null unless init(context) has run.
       YZCommunity.getInstance().init(getContext(),appId,gameId,opId,location,language);
       // Without keys the share SDK is set up from its own configuration.
       YZCommunity.getInstance().initShareSDK(null, null);

        return "1";
    }

    public String loginSDK_(String jstr){
        Log.e(TAG, "YZPlaySDKInter loginSDK_");
        String  roleName = getStrFromJstr(jstr,"roleName");
        String  roleId= getStrFromJstr(jstr,"roleId");
        String  serverId= getStrFromJstr(jstr,"serverId");
        String  opId= getStrFromJstr(jstr,"opId");
        String  ticket= getStrFromJstr(jstr,"ticket");
        String  headId= getStrFromJstr(jstr,"headId");
        // Fields missing from the JSON are passed as null, because this class's getStrFromJstr
        // returns null. The method returns "1" at once; the outcome arrives later through the
        // listener.
        YZCommunity.getInstance().login(roleName, roleId, serverId, opId, ticket, headId, new YZCLoginListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "YZPlaySDKInter 登录成功");
                pushMessage("return {type = 4}");
            }

            @Override
            public void onFailed(Exception e) {
                Log.e(TAG, "YZPlaySDKInter 登录失败");
                pushMessage("return {type = 5}");
            }
        });
        return "1";
    }

    public String open_(){

        Log.e(TAG, "YZPlaySDKInter open_");
        YZCommunity.getInstance().open(getContext());
        return "1";
    }
    public String close_(){

        Log.e(TAG, "YZPlaySDKInter close_");
        YZCommunity.getInstance().close();
        return "1";
    }
    public String logout_(){
        Log.e(TAG, "YZPlaySDKInter logout_");
        YZCommunity.getInstance().logout(getContext());
        return "1";
    }
    public boolean isAvaliable_(){
        Log.e(TAG, "YZPlaySDKInter isAvailable_");
        return YZCommunity.getInstance().isAvailable(getContext());

    }
    public String setStateChangeListener_(){
        Log.e(TAG, "YZPlaySDKInter setStateChangeListener_");
        // Event codes pushed to Lua: 1 opened, 2 closing, 3 open failed.
        YZCommunity.getInstance().setStateChangeListener(new YZCStateChangeListener() {
            @Override
            public void onOpen() {
                Log.e(TAG, "YZPlaySDKInter 成功打开社区");
                pushMessage("return {type = 1}");
            }

            @Override
            public void onClose() {
                Log.e(TAG, "YZPlaySDKInter 社区关闭中");
                pushMessage("return {type = 2}");
            }

            @Override
            public void onOpenFailed(Exception e) {
                Log.e(TAG, "YZPlaySDKInter 打开社区失败");
                pushMessage("return {type = 3}");
            }
        });
        return "1";
    }
    public static void initSDK(String jstr){
        getInstance().initSDK_(jstr);
    }
    public static String loginSDK(String jstr){
        return getInstance().loginSDK_(jstr);
    }
    /**
     * The string arguments of open and close are not used.
     */
    public static String open(String openScreen){
        return getInstance().open_();
    }
    public static String close(String closeScreen){
        return getInstance().close_();
    }
    public static String logout(String isLogout){
        return getInstance().logout_();
    }
    public static  String isAvaliable(String somePlace){
        if(getInstance().isAvaliable_()){
            return "1";
        }else {
            return "0";
        }
    }


    public static String setStateChangeListener(String strjson){
        return getInstance().setStateChangeListener_();
    }


    /**
     * "domestic" maps to DOMESTIC and "oversea" to OVERSEA. Anything else, including a null from a
     * missing key or "Oversea" with a capital, falls back to DOMESTIC. Calling equals on the
     * constant keeps a null flag from throwing.
     */
    public Location getLocationFromJstr(String jstr){
        String  locationFlag = getStrFromJstr(jstr,"locationFlag");
        Location location = Location.DOMESTIC;
        if(Game_Location_Domestic.equals(locationFlag)){
            Log.e(TAG, "YZPlaySDKInter 获取位置 是国内");
            location = Location.DOMESTIC;
        }else if(Game_Location_Oversea.equals(locationFlag)){
            Log.e(TAG, "YZPlaySDKInter 获取位置 是海外");
            location = Location.OVERSEA;
        }else{
            location = Location.DOMESTIC;
        }

        return location;
    }
    /**
     * Only the exact "English" gives ENGLISH; "english", a missing key or any other value gives
     * CHINESE_SIMPLIFIED.
     */
    public Language getLanguageFromJstr(String jstr){
        String  languageFlag = getStrFromJstr(jstr,"languageFlag");
        Language language = Language.CHINESE_SIMPLIFIED;
        if(Game_Language_Chinese_Simplified.equals(languageFlag)){
            Log.e(TAG, "YZPlaySDKInter 获取语言 简体中文");
            language = Language.CHINESE_SIMPLIFIED;
        }else if(Game_Language_English.equals(languageFlag)){
            Log.e(TAG, "YZPlaySDKInter 获取语言 是英文");
            language = Language.ENGLISH;
        }else {
            language = Language.CHINESE_SIMPLIFIED;
        }
        return language;
    }




    /**
     * Returns null on a bad string or a missing key, unlike the live wrapper's helper, which
     * returns "".
     */
    public String getStrFromJstr(String jstr,String key){
        try {
            JSONObject jsonObject = new JSONObject(jstr);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * defValue is returned when the JSON fails to parse, the key is missing, or the value is not
     * an integer.
     */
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
