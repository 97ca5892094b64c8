package com.elvano.gserver.entity;

/**
 * A game server as the server API answers it.
 */
public class GSRespServer {
    private String serverId;
    private String serverName;
    private int status;

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getStatus() {
        return status;
    }
}
