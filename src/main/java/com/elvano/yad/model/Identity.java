package com.elvano.yad.model;

/**
 * Who an event is for: the account, its server and role.
 */
public class Identity {
    public String account_id;
    public String server_id;
    public int role_level;
    public String role_id;
    public String role_name;
    public Integer role_type;
    public Integer role_career;

    public Identity(String accountId, String serverId, int roleLevel, String roleId) {
        this.account_id = accountId;
        this.server_id = serverId;
        this.role_level = roleLevel;
        this.role_id = roleId;
    }
}
