package com.elvano.gserver.entity;

/**
 * A role row of the local store. updated: sent to the server; legal: its server was confirmed;
 * deleted: the server confirmed its deletion.
 */
public class GSDBRole {
    public String gameId;
    public String opId;
    public String userId;
    public String serverId;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public String deviceId;
    public boolean mix;
    public long loginTime;
    public boolean created;
    public boolean updated;
    public boolean legal;
    public boolean deleted;

    public void setCreated(boolean created) {
        this.created = created;
    }
}
