package com.elvano.gserver.utils;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSGameServer;
import com.elvano.gserver.entity.GSRespServer;
import com.elvano.gserver.entity.GSResqRole;

/**
 * Conversions between the server API's, the store's and the game's forms.
 */
public class GSConvert {

    public static GSGameServer respServer2GameServer(GSRespServer server) {
        return new GSGameServer(server.getServerId(), server.getServerName(), server.getStatus());
    }

    public static GSGameRole data2GameRole(GSDBRole role) {
        return new GSGameRole(role.gameId, role.opId, role.userId, role.serverId, role.roleId, role.roleName,
                role.roleLevel, role.loginTime);
    }

    /**
     * A role the server answered; updated tells whether the server already has it as stored.
     */
    public static GSDBRole reqRole2Data(String gameId, String opId, String userId, String deviceId, boolean isMix,
                                        GSResqRole role, boolean updated) {
        GSDBRole data = new GSDBRole();
        data.gameId = gameId;
        data.opId = opId;
        data.userId = userId;
        data.serverId = role.getServerId();
        data.roleId = role.getRoleId();
        data.roleName = role.getRoleName();
        data.roleLevel = role.getRoleLevel();
        data.loginTime = role.getLoginTime();
        data.deviceId = deviceId;
        data.mix = isMix;
        data.updated = updated;
        return data;
    }

    /**
     * A role of the game at the given time (epoch seconds); updated tells whether the server already
     * has it as stored.
     */
    public static GSDBRole gameRole2Data(GSGameRole role, long time, String deviceId, boolean isMix, boolean updated) {
        GSDBRole data = new GSDBRole();
        data.gameId = role.getGameId();
        data.opId = role.getOpId();
        data.userId = role.getUserId();
        data.serverId = role.getServerId();
        data.roleId = role.getRoleId();
        data.roleName = role.getRoleName();
        data.roleLevel = role.getRoleLevel();
        data.loginTime = time;
        data.deviceId = deviceId;
        data.mix = isMix;
        data.updated = updated;
        return data;
    }
}
