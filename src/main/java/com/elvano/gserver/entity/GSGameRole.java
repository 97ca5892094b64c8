/*
 * Value object the game passes in and gets back: a role identified by game, opId, user, server and
 * role id, with name, level and last login. It has only getters, and GSConvert builds it from
 * store rows.
 */
package com.elvano.gserver.entity;

/**
 * A role as the game gives and gets it; loginTime in epoch seconds.
 */
public class GSGameRole {
    private String gameId;
    private String opId;
    private String userId;
    private String serverId;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private long loginTime;

    /**
     * loginTime is taken as given; GSConvert.gameRole2Data stores its own time argument instead.
     */
    public GSGameRole(String gameId, String opId, String userId, String serverId, String roleId,
                      String roleName, int roleLevel, long loginTime) {
        this.gameId = gameId;
        this.opId = opId;
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.loginTime = loginTime;
    }

    public String getGameId() {
        return gameId;
    }

    public String getOpId() {
        return opId;
    }

    public String getUserId() {
        return userId;
    }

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
