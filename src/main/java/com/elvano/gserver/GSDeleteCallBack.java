package com.elvano.gserver;

/**
 * 角色删除回调接口
 * */
public interface GSDeleteCallBack {
    /**
     * @param success 是否删除成功
     * @param code 成功为1；失败时错误码，与GServerCallBack相同
     * @param message 提示
     * */
    public void onComplete(boolean success, int code, String message);
}
