package com.galtenix.sdk.bean.sdk;

/**
 * An account that has logged in on this device, as the server lists it.
 */
public class DeviceLoginedAccount {

    private final String userName;

    public DeviceLoginedAccount(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
