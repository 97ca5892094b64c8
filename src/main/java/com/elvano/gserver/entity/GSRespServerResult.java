package com.elvano.gserver.entity;

import java.util.List;

/**
 * The server API's answer to a server-list query: one page of servers and the total count.
 */
public class GSRespServerResult {
    private int retCode;
    private String retMsg;
    private Data data;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int totalCount;
        private List<GSRespServer> list;

        public int getTotalCount() {
            return totalCount;
        }

        public List<GSRespServer> getList() {
            return list;
        }
    }
}
