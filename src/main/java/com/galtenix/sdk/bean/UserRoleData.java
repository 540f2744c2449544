/*
 * Holds the role details as unchecked strings; SDKGetUrlHelper.getRoleUrl sends the server and
 * role fields, and getCreateOrderUrl sends only the server id and role id.
 */
package com.galtenix.sdk.bean;

/**
 * The game's role, as the game sets it.
 */
public class UserRoleData {

    private String userId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Sets every field to null, not to an empty string; getRoleUrl still builds after a reset,
     * because SDKGetUrlHelper.encode turns each null into nothing, e.g. "server_id=" with no
     * value.
     */
    public void resetData() {
        userId = null;
        serverId = null;
        serverName = null;
        roleId = null;
        roleName = null;
        roleLevel = null;
    }
}
