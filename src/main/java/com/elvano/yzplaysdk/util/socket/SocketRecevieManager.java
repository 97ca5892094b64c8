/*
 * Turns each server push into local database rows and acknowledges system messages. recevieMessage
 * reads the envelope's type and data fields and routes single messages and history batches to the
 * deal methods. The batch methods unpack their arrays and reuse the single-message handlers. Every
 * handler reaches SPUtil and SQLUtils through the shared static context, so getInstance must have
 * been called with a context first. Only the webMsg and webMsgHistory paths collect keys, and a
 * response goes back through SocketUtil only when that key string is non-empty.
 */
package com.elvano.yzplaysdk.util.socket;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.SPUtil;
import com.elvano.yzplaysdk.util.SQLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket 每次收到服务器的数据，都由该类进行一次处理，
 * 再由本类进行相应插入数据库的动作，然后再向服务器进行响应。
 */

public class SocketRecevieManager
{
    /** 单例模式 */
    private static SocketRecevieManager instance;

    /**
     * Static, and replaced with the application context on every getInstance call; all deal
     * methods read it, so the most recent caller's context is the one in use.
     */
    private static Context context;

    /**
     * 单例模式：获得对象
     *
     * @return
     */
    public static SocketRecevieManager getInstance(Context _context)
    {
        // Storing the application context rather than the one passed in keeps a short-lived
        // context such as an Activity out of the static field.
        context = _context.getApplicationContext();
        if (instance == null)
        {
            instance = new SocketRecevieManager();
        }
        return instance;
    }

    /**
     * 接收socket发来的消息进行处理
     */
    public void recevieMessage(String msg)
    {
        try
        {
            JSONObject msgJson = new JSONObject(msg);
            String type = msgJson.getString("type");     //获得消息的类型
            // data is read as a string even when it holds a JSON object or array, so each branch
            // parses it again into the form it expects.
            String data = msgJson.getString("data");     //获得消息的内容
            String keys = ""; //获得到系统消息的key之后用于告诉服务器信息已经收到了！
            JSONObject responseJson = new JSONObject();
            responseJson.put("type", "response");

            // Type matching ignores case; an unknown type matches no branch, leaves keys empty,
            // and so stores nothing and sends no response.
            if ("webMsg".equalsIgnoreCase(type))
            {
                keys = dealWebMsg(new JSONObject(data));
                responseJson.put("keys", keys);
            } else if ("webMsgHistory".equalsIgnoreCase(type))
            {
                // For a batch, keys is a comma-joined list: three messages with keys a, b and c
                // give "a,b,c".
                keys = dealWebMsgHistory(data);
                responseJson.put("keys", keys);
            } else if ("profileMsg".equalsIgnoreCase(type))
            {
                dealProfileMsg(new JSONObject(data));
            } else if ("profileMsgHistory".equalsIgnoreCase(type))
            {
                dealProfileMsgHistory(data);
            } else if ("chatMsg".equalsIgnoreCase(type))
            {
                dealChatMsg(new JSONObject(data));
            } else if ("chatMsgHistory".equalsIgnoreCase(type))
            {
                dealChatMsgHistory(data);
            }

            // Only the system-message paths set keys, so profile and chat messages are never
            // acknowledged here; if any row fails to parse, the exception skips this step even
            // when earlier rows of a batch were already inserted.
            if (!TextUtils.isEmpty(keys))
            {
                SocketUtil.getInstance().send(context, responseJson.toString());
            }
        } catch (JSONException | NumberFormatException e)
        {
            // NumberFormatException comes from the Long and Integer conversions, including an
            // empty stored uid string in dealWebMsg.
            LogUtil.d("接收到socket发送的消息，解析出错");
            e.printStackTrace();
        }
    }

    /**
     * 处理历史系统消息
     *
     * @param content
     */
    private String dealWebMsgHistory(String content) throws JSONException
    {
        JSONArray array = new JSONArray(content);
        // The first element is handled outside the loop so the joined string has no leading comma;
        // an empty array makes getJSONObject(0) throw JSONException, which recevieMessage catches
        // and logs.
        String keys = dealWebMsg(array.getJSONObject(0));
        for (int i = 1; i < array.length(); i++)
        {
            keys += "," + dealWebMsg(array.getJSONObject(i));
        }
        return keys;
    }


    /**
     * 处理单个系统消息
     *
     * @param jsonObject
     */
    private String dealWebMsg(JSONObject jsonObject) throws JSONException
    {
        String key = jsonObject.getString("key");
        long time = Long.valueOf(jsonObject.getString("time"));
        String content = jsonObject.getString("content");
        String params = jsonObject.getString("params");
        // The uid is not taken from the message but from the stored preference, so every system
        // row is tagged with the logged-in user; a missing value gives "" and Integer.valueOf
        // throws NumberFormatException.
        int uid = Integer.valueOf(SPUtil.init(context, "main").getString("DISK_YZPLAY_UID", ""));
        ContentValues values = new ContentValues();
        values.put("key", key);                       //插入object对应的key
        values.put("time", time);                     //插入object对应的time
        values.put("content", content);               //插入object对应的content
        values.put("params", params);                 //插入object对应的params
        values.put("uid", uid);                       //插入该属于哪个uid
        values.put("status", 1);                      //插入该消息属于未读状态
        SQLUtils.getInstance(context).insertDataBase("yzplay_sys", values);    //将数据插入到数据库中去
        return key;
    }


    /***
     * 处理历史个人消息的时候，使用该方法
     *
     * @param content
     * @throws JSONException
     */
    private void dealProfileMsgHistory(String content) throws JSONException
    {
        JSONArray pArray = new JSONArray(content);      //把客户端中发来的消息转化为JSONArray
        for (int i = 0; i < pArray.length(); i++)
        {
            // Each element of the outer array is itself a JSON array serialized as a string, so it
            // is read as a string and parsed twice: first into an array, then each entry into an
            // object.
            String oldStr = pArray.getString(i);  //获得内层JSONArray的字符串
            JSONArray newArray = new JSONArray(oldStr);
            for (int j = 0; j < newArray.length(); j++)
            {
                String profileMsg = newArray.getString(j);
                JSONObject pJSON = new JSONObject(profileMsg);
                dealProfileMsg(pJSON);
            }
        }
    }

    /**
     * dealProfileMsgHistory会给该方法逐条传递个人历史消息
     * 该方法将单条消息插入到数据库当中去
     */
    private void dealProfileMsg(JSONObject jsonObject) throws JSONException
    {
        String key = jsonObject.getString("key");
        long time = Long.valueOf(jsonObject.getString("time"));
        String content = jsonObject.getString("content");
        String params = jsonObject.getString("params");
        String type = jsonObject.getString("p_type");
        // Unlike dealWebMsg, the uid comes from the message itself.
        int uid = Integer.valueOf(jsonObject.getString("uid"));
        ContentValues values = new ContentValues();
        values.put("key", key);                       //插入object对应的key
        values.put("time", time);                     //插入object对应的time
        values.put("content", content);               //插入object对应的content
        values.put("params", params);                 //插入object对应的params
        values.put("uid", uid);                       //插入该属于哪个uid
        values.put("status", 1);                      //插入该消息属于未读状态
        String tableName;
        // p_type "sys" sends the row to the system table without a type column; any other value
        // goes to the personal table with type kept.
        if ("sys".equals(type))     //系统消息
        {
            tableName = "yzplay_sys";  //设定查询的表为系统消息
        } else
        {
            //用户个人消息
            LogUtil.d("个人信息是的ptype" + type);
            values.put("type", type);  //添加消息的type
            tableName = "yzplay_msg";  //设定查询的表为个人消息
        }

        LogUtil.d("插入到数据库的数据为" + values.toString());
        SQLUtils.getInstance(context).insertDataBase(tableName, values);    //将消息插入到本地数据库当中去
    }


    /**
     * 接收到获取到历史聊天记录的方法
     * 该方法逐个将集合中的信息插入到数据库中
     *
     * @param content
     * @throws JSONException
     */
    private void dealChatMsgHistory(String content) throws JSONException
    {
        JSONArray array = new JSONArray(content);
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject jsonObject = array.getJSONObject(i);
            dealChatMsg(jsonObject);
        }
    }


    /**
     * 单条消息处理的方法
     * 功能有 1.记录该条消息 2.更新邮箱数据
     * 3.如果是来自公会的消息，邮箱记录的chat_uid为uid，target_uid为g_id
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void dealChatMsg(JSONObject jsonObject) throws JSONException
    {
        // All ids and the time arrive as strings and are converted, so a non-numeric value throws
        // NumberFormatException up to recevieMessage.
        int chat_uid = Integer.valueOf(jsonObject.getString("chat_uid"));    //聊天ID
        int target_uid = Integer.valueOf(jsonObject.getString("target_uid"));    //目的ID
        int f_uid = Integer.valueOf(jsonObject.getString("f_uid"));      //对方ID
        long time = Long.valueOf(jsonObject.getString("time"));        //消息发送时间
        String content = jsonObject.getString("content");   //消息内容
        String params = jsonObject.getString("params");    //消息其他信息
        String type = jsonObject.getString("chat_type"); //聊天种类有聊天与公会的区别
        int uid = Integer.valueOf(jsonObject.getString("uid"));
        String tableName;
        int mailType = 0;    //邮箱记录类型0为公会聊天记录，1为人与人的聊天记录

        ContentValues values = new ContentValues();
        values.put("chat_uid", chat_uid);                   //插入object对应的chat_uid
        values.put("target_uid", target_uid);               //插入object对应的target_uid
        values.put("f_uid", f_uid);                         //插入object对应的f_uid
        values.put("time", time);                           //插入object对应的time
        values.put("content", content);                     //插入object对应的content
        values.put("params", params);                       //插入object对应的params
        values.put("uid", uid);                             //插入object对应的uid
        values.put("status", 1);                            //插入object对应的status

        // mailValue is the conversation index entry, written to yzplay_chat_index through
        // updataDataBase instead of being inserted like the message row.
        ContentValues mailValue = new ContentValues();
        mailValue.put("f_uid", f_uid);                  //插入object聊天人的uid
        mailValue.put("uid", uid);                      //插入object聊天人的uid
        mailValue.put("content", content);              //插入object对应的未读消息
        mailValue.put("time", time);                    //插入object对应的未读消息的时间


        // Only chat_type "chat" counts as person-to-person (mailType 1); any other value is
        // handled as a guild message, which requires a g_id field and also stores it in the
        // message row.
        if ("chat".equals(type))
        {
            mailValue.put("chat_uid", chat_uid);
            mailValue.put("target_uid", target_uid);
            tableName = "yzplay_chat_v2";
            mailType = 1;
        } else
        {
            //如果是公会，邮箱记录以uid为chat_uid，以g_id为target_uid
            int g_id = jsonObject.getInt("g_id");
            values.put("g_id", g_id);
            // For a guild message from uid 12 in guild 7, the index entry gets chat_uid 12,
            // target_uid 7 and type 0.
            mailValue.put("chat_uid", uid);
            mailValue.put("target_uid", g_id);
            tableName = "yzplay_guild";
        }
        mailValue.put("type", mailType);                //插入object对应的type
        SQLUtils.getInstance(context).insertDataBase(tableName, values);    //将数据插入到数据库对应的表当中去
        SQLUtils.getInstance(context).updataDataBase("yzplay_chat_index", mailValue);

    }
}
