package com.elvano.gserver.entity;

/**
 * A role as the server API answers it; times in epoch seconds.
 */
public class GSResqRole {
    private String serverId;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private long loginTime;

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public long getLoginTime() {
        return loginTime;
    }
}
