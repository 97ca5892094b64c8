/*
 * Holds the id, name and status of one game server, with getters only; GSConvert builds it from
 * the server API's GSRespServer by copying the three fields unchanged.
 */
package com.elvano.gserver.entity;

/**
 * A game server as the game gets it.
 */
public class GSGameServer {
    private String serverId;
    private String serverName;
    private int status;

    public GSGameServer(String serverId, String serverName, int status) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.status = status;
    }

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
