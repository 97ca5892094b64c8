/*
 * Stores chat messages for one target account through the DBUtil singleton, keeping each account's
 * messages in its own table named yzc_chat_ plus the account, so account 1001 uses yzc_chat_1001.
 */
package com.elvano.yzplaysdk.chat.model;

import android.content.Context;

import com.elvano.yzplaysdk.chat.entity.ChatBean;
import com.elvano.yzplaysdk.util.DBUtil;

import java.util.List;

public class ChatModel {
    private String targetAccount;

    public ChatModel(String targetAccount) {
        this.targetAccount = targetAccount;
    }

    public void saveMsg(Context context, ChatBean bean) {
        int state = bean.getState();
        // Messages whose msgType is right are stored with state 1 whatever state the bean holds;
        // the bean itself keeps its state because only the local copy changes.
        if (bean.getMsgType().equals("right")) {
            state = 1;
        }
        DBUtil.getInstance(context).insert(getTableName(targetAccount), bean, state);
    }

    public void saveMsgList(Context context, List<ChatBean> msgList) {
        for (ChatBean bean : msgList) {
            saveMsg(context, bean);
        }
    }

    /**
     * A null bean is ignored instead of being passed to DBUtil.
     */
    public void updateMsg(Context context, ChatBean bean) {
        if (bean != null) {
            DBUtil.getInstance(context).update(getTableName(targetAccount), bean);
        }
    }

    public void removeMsg(Context context, ChatBean bean) {
        DBUtil.getInstance(context).delete(getTableName(targetAccount), bean);
    }

    public List<ChatBean> getHistory(Context context, int pagesize, int pagenum) {
        return DBUtil.getInstance(context).getHistoryList(getTableName(targetAccount), pagesize, pagenum);
    }


    private String getTableName(String targetAccount) {
        return "yzc_chat_" + targetAccount;
    }

    /**
     * This and getMaxKey take the account as a parameter and use it in place of the constructor's
     * targetAccount, so they can query any account's table.
     */
    public long getTableSize(Context context, String targetAccount) {
        return DBUtil.getInstance(context).getTableSize(getTableName(targetAccount));
    }

    public int getMaxKey(Context context, String targetAccount) {
        return DBUtil.getInstance(context).getMaxKey(getTableName(targetAccount));
    }
}
