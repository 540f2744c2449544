/*
 * Immutable record of one stored account: an int id, a user name and a stored password string, all
 * fixed at construction and only read afterward.
 */
package com.galtenix.sdk.bean.sdk;

/**
 * An account stored on this device by SDKDBUtils.
 */
public class SDKUserDO {

    private final int id;
    private final String userName;
    private final String safePassword;

    public SDKUserDO(int id, String userName, String safePassword) {
        this.id = id;
        this.userName = userName;
        this.safePassword = safePassword;
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getSafePassword() {
        return safePassword;
    }
}
