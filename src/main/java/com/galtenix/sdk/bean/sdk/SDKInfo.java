/*
 * Mutable settings with plain getters and setters and no checks. The game_id and tag that
 * SDKGetUrlHelper reads through SDKUtils.sSDKInfo come from getAppId and getTag1. String fields
 * start empty and booleans start false, except allowUserRegister, which starts true.
 */
package com.galtenix.sdk.bean.sdk;

/**
 * The SDK's own state: init, the game's ids and channel tags, the stored phone login.
 */
public class SDKInfo {
    /**
     * Stays false until setInit(true) runs; nothing in this class sets it.
     */
    private boolean init;
    private boolean debug;
    /**
     * Every string field starts as "", so its getter returns "" until a setter runs; a setter that
     * is given null stores null.
     */
    private String appId = "";
    private String appKey = "";
    private String appTag = "";
    /**
     * Sent as the tag parameter of each URL that SDKGetUrlHelper.url builds; tag2 to tag4 are not
     * read there.
     */
    private String tag1 = "";
    private String tag2 = "";
    private String tag3 = "";
    private String tag4 = "";
    private boolean firstStart;
    private boolean startReport;
    private String aliveId = "";
    private String lastPhoneNumber = "";
    private String phoneLoginUserName = "";
    /**
     * Until setAllowUserRegister(false) runs, isAllowUserRegister reports true.
     */
    private boolean allowUserRegister = true;
    private String trackingAppKey = "";

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public String getTag4() {
        return tag4;
    }

    public void setTag4(String tag4) {
        this.tag4 = tag4;
    }

    /**
     * Boolean view of the same field that getFirstStart reports as an int.
     */
    public boolean isFirstStart() {
        return firstStart;
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }

    public boolean isStartReport() {
        return startReport;
    }

    public void setStartReport(boolean startReport) {
        this.startReport = startReport;
    }

    public String getAliveId() {
        return aliveId;
    }

    public void setAliveId(String aliveId) {
        this.aliveId = aliveId;
    }

    public String getLastPhoneNumber() {
        return lastPhoneNumber;
    }

    public void setLastPhoneNumber(String lastPhoneNumber) {
        this.lastPhoneNumber = lastPhoneNumber;
    }

    public String getPhoneLoginUserName() {
        return phoneLoginUserName;
    }

    public void setPhoneLoginUserName(String phoneLoginUserName) {
        this.phoneLoginUserName = phoneLoginUserName;
    }

    public boolean isAllowUserRegister() {
        return allowUserRegister;
    }

    public void setAllowUserRegister(boolean allowUserRegister) {
        this.allowUserRegister = allowUserRegister;
    }

    public void setTrackingAppKey(String trackingAppKey) {
        this.trackingAppKey = trackingAppKey;
    }

    /**
     * The first-start flag as 1 or 0, for the start report.
     */
    public int getFirstStart() {
        return firstStart ? 1 : 0;
    }
}
