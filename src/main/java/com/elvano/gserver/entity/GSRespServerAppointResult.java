package com.elvano.gserver.entity;

import java.util.List;

/**
 * The server API's answer to an appointed-servers query: the servers that stand among those asked.
 */
public class GSRespServerAppointResult {
    private int retCode;
    private String retMsg;
    private List<GSRespServer> data;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public List<GSRespServer> getData() {
        return data;
    }
}
