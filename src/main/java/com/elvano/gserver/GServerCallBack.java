package com.elvano.gserver;

import com.elvano.gserver.entity.GSGameServer;

import java.util.List;

/**
 * 游戏区服查询回调接口
 * */
public interface GServerCallBack {
    /**
     * 查询游戏区服列表成功
     * @param total 总数
     * @param servers 区服列表
     * */
    public void onSuccess(int total, List<GSGameServer> servers);

    /**
     * 查询游戏区服列表失败
     * @param code 错误码，0无数据；-611内部服务错误；-610请求参数错误；-613签名错误；-614签名超时；-616风控拒绝；-602请求返回错误；-601网络出错
     * @param message 错误提示
     * */
    public void onFailure(int code, String message);
}
