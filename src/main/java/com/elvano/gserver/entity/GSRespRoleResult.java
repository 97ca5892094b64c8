package com.elvano.gserver.entity;

import java.util.List;

/**
 * The server API's answer to a role query or upload: the user's roles.
 */
public class GSRespRoleResult {
    private int retCode;
    private String retMsg;
    private List<GSResqRole> data;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public List<GSResqRole> getData() {
        return data;
    }
}
