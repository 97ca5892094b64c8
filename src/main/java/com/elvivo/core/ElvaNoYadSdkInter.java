/*
 * Forwards Lua script calls from a Cocos2d-x game to the YAD SDK through one shared, lazily
 * created instance. Each static wrapper passes its call to the matching instance method on
 * getInstance(). init only hands the activity to the base class, and YAD.init runs only when
 * initSDK is called. The calling order is left to the script. Event methods parse a JSON string
 * into an Identity and pass it to the matching YAD event call.
 */
package com.elvivo.core;

import android.util.Log;

import com.elvano.yad.YAD;
import com.elvano.yad.YAD.Debug;
import com.elvano.yad.model.ExitCustom;
import com.elvano.yad.model.Identity;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ElvaNoYadSdkInter extends ManagerBase{
    private static final String TAG="cocos2dx";
    /**
     * Fixed at FORMAL and passed to YAD.init. initSDK_ logs it next to both enum values so the
     * active mode shows in logcat.
     */
    private final static Debug debugFlag = Debug.FORMAL;
	@Override  
    public void init(Cocos2dxActivity context) {
		// Skips YAD.init because the version string is known only after the game update finishes.
		// initSDK_ later passes getContext() instead.
		Log.e(TAG,"ElvaNoYadSdkInter init 此时不初始化sdk 因sdk要拿游戏版本号 等待游戏更新完成后才能拿到当前游戏最新版本号");
		super.init(context);
	}	

	public void initSDK_(int gameId,String gameVersion,int opId)
	{
		Log.e(TAG,"ElvaNoYadSdk 1.2 initSDK_"+String.format("gameId = %d,gameVersion=%s", gameId,gameVersion));
		
		String sTemp = String.format("Debug.DEBUG = %s,Debug.FORMAL=%s,myFlag = %s", Debug.DEBUG,Debug.FORMAL,debugFlag);
		Log.e(TAG,"ElvaNoYadSdk Debug标示"+sTemp);
		
        YAD.init(getContext(),
                gameId,
                opId,
                gameVersion, // 游戏版本
                debugFlag // 调试/正式环境
        );
	}
	
	static ElvaNoYadSdkInter s_Instance=null;
	/**
	 * Builds the instance on first use, so every static wrapper below shares one object.
	 */
	public static ElvaNoYadSdkInter getInstance()
	{
		if(s_Instance == null)
			s_Instance = new ElvaNoYadSdkInter();
		return s_Instance;
	}
	//------------------------Game实现start------------------------//
	
	//接下来游戏可以掉接口了
	public String setMessageListener_(int luaFunc){
		// Returns "1" whatever the registration does, giving the Lua caller a string result.
		ElvaNoYadSdkInter.getInstance().setMsgListener(luaFunc);
		return "1";
	}
	public void openGame_(){
		Log.e(TAG,"ElvaNoYadSdk openGame_");
		// Each event builds a fresh one-entry map, and the open, activate, login and level events
		// all send the same key and value.
		HashMap<String, String> customData = new HashMap<String, String>();
        customData.put("testKey", "test");
		
        // 打开事件
        YAD.openEvent(customData);
	}
	public void loginGameWithCreateRoleSucceed_(String jstr){
		Log.e(TAG,"ElvaNoYadSdk loginGameWithCreateRoleSucceed_"+jstr);
		
		Identity identity = getFormatIdentByParam_(jstr);
		
        HashMap<String, String> customData = new HashMap<String, String>();
        customData.put("testKey", "test");

        // 激活事件
        YAD.activeEvent(identity, customData);
	}
	public void loginGameWithExistRole_(String jstr){
		Log.e(TAG,"ElvaNoYadSdk loginGameWithExistRole_"+jstr);
		
		Identity identity = getFormatIdentByParam_(jstr);
        HashMap<String, String> customData = new HashMap<String, String>();
        customData.put("testKey", "test");

        // 登录事件
        YAD.loginEvent(identity, customData);
	}
	public void roleLvUp_(String jstr){
		Log.e(TAG,"ElvaNoYadSdk roleLvUp_"+jstr);
		
		Identity identity = getFormatIdentByParam_(jstr);
        HashMap<String, String> customData = new HashMap<String, String>();
        customData.put("testKey", "test");
        // 升级事件
        YAD.levelEvent(identity, customData);
	}
	public void exitGame_(String jstr){
		Log.e(TAG,"ElvaNoYadSdk exitGame_"+jstr);
		
		Identity identity = getFormatIdentByParam_(jstr);
		// The exit event sends a newly constructed ExitCustom instead of the map the other events
		// use.
		ExitCustom exitCustom = new ExitCustom();
		YAD.exitEvent(identity, exitCustom);
	}
	//登出暂不处理
	
	private Identity getFormatIdentByParam_(String jstr){
		// Each lookup parses jstr again. A missing key or invalid JSON gives null for that field,
		// so Identity can receive nulls.
		String accoutId = getStrFromJstr(jstr, "accountId");
		String serverId = getStrFromJstr(jstr, "serverId");
		String roleId = getStrFromJstr(jstr, "roleId");
		String roleName = getStrFromJstr(jstr, "roleName");
		// Defaults to 1. For example, {"accountId":"a"} gives level 1, while roleId becomes null.
		int roleLevel=getIntFromJstr(jstr,"roleLevel",1);
		//所有角色都用这个值：
		Integer role_career = 1;
		Integer role_type = 1;
		
		String sTemp = String.format("accoutId=%s serverId=%s roleLevel=%d roleId=%s", accoutId,serverId,roleLevel,roleId);
		Log.e(TAG,"ElvaNoYadSdk getFormatIdentByParam_"+sTemp);
		
		Identity identity = new Identity(accoutId,serverId,roleLevel,roleId);
        identity.role_name=roleName;
        identity.role_type = role_type;
        identity.role_career = role_career;
        
        return identity;
	}
	
	public static String setMessageListener(int luaFunc){ return ElvaNoYadSdkInter.getInstance().setMessageListener_(luaFunc);}
	//sdk要拿当前游戏的版本号 所以sdk初始化需要在游戏更新完成后调用
	public static void initSDK(int gameId,String gameVersion,int opId){ ElvaNoYadSdkInter.getInstance().initSDK_(gameId,gameVersion,opId);}
	public static void exitGame(String jstr){ getInstance().exitGame_(jstr);}
	//------------------------Lua实现end------------------------//
	public static void openGame(){ ElvaNoYadSdkInter.getInstance().openGame_();}
	public static void loginGameWithCreateRoleSucceed(String jstr){ ElvaNoYadSdkInter.getInstance().loginGameWithCreateRoleSucceed_(jstr);}
	public static void loginGameWithExistRole(String jstr){ElvaNoYadSdkInter.getInstance().loginGameWithExistRole_(jstr);}
	public static void roleLvUp(String jstr){ ElvaNoYadSdkInter.getInstance().roleLvUp_(jstr);}
	
	/**
	 * getString throws JSONException for a missing key. It is caught here, its stack trace is
	 * printed, and the method returns null.
	 */
	public String getStrFromJstr(String jstr,String keyStr){
		try {
			JSONObject 	JsonObj = new JSONObject(jstr);
			return JsonObj.getString(keyStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Parses the same way as getStrFromJstr, but returns defVale when parsing fails or the key is
	 * missing.
	 */
	public int getIntFromJstr(String jstr,String keyStr,int defVale){
		try {
			JSONObject 	JsonObj = new JSONObject(jstr);
			return JsonObj.getInt(keyStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defVale;
	}
}
