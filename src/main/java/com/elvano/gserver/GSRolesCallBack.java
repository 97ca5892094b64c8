package com.elvano.gserver;

import com.elvano.gserver.entity.GSGameRole;

import java.util.List;

/**
 * 游戏角色查询回调接口
 * */
public interface GSRolesCallBack {
    /**
     * 查询角色成功
     * @param roles 角色列表
     * */
    public void onSuccess(List<GSGameRole> roles);

    /**
     * 查询角色失败
     * @param code 错误码，与GServerCallBack相同
     * @param message 错误提示
     * */
    public void onFailure(int code, String message);
}
