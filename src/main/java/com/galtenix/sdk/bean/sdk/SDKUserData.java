/*
 * Mutable state of the current session and of server-set settings. SDKGetUrlHelper takes each
 * URL's host from the five domain fields and, depending on curUserId, adds curUserId and sessionId
 * to the query. The five certification switches are set from strings and the other flags from
 * booleans. resetData empties the session part, while the domains, the float settings, weChatH5Url
 * and the four bind-phone and float switches keep their values.
 */
package com.galtenix.sdk.bean.sdk;

/**
 * The current session and the switches that the server sets.
 */
public class SDKUserData {
    /**
     * Session strings start empty, and resetData sets them back to "" rather than to null.
     */
    private String curUserId = "";
    private String curUserName = "";
    private String curPassword = "";
    private String curExtUserId = "";
    private String sessionId = "";
    private String age = "";
    private String onlineText = "";
    private String antiAddictionText = "";
    /**
     * The five certification flags below change only through their String setters or through
     * resetData; none of them has a boolean setter.
     */
    private boolean openRealNameCertification;
    private boolean realNameCertificationState;
    private boolean showLoginCertification;
    private boolean showPayCertification;
    private boolean showCertificationAgain;
    private boolean bindPhoneState;
    /**
     * Set to true by SDKHttpCallBackHelper.registerCallback after a successful register, and set
     * back to false by resetData.
     */
    private boolean registerState;
    private boolean showBindPhone;
    private boolean showBindPhoneRegister;
    private boolean showBindPhoneWhenSameDayClose;
    private boolean showFloatState;
    /**
     * Kept as strings; SDKGetUrlHelper.getFloatUrl uses floatDomainName as the host and floatUrl
     * as the path.
     */
    private String floatImage = "";
    private String floatUrl = "";
    private String floatWidth = "";
    private String weChatH5Url = "";
    /**
     * Empty until setDomainNames or a setter runs, and an empty domain gives a relative URL, e.g.
     * getInitConfigUrl returns "/sdk/init?game_id=...".
     */
    private String mainDomainName = "";
    private String payDomainName = "";
    private String floatDomainName = "";
    private String otherDomainName = "";
    private String logDomainName = "";

    public String getCurUserId() {
        return curUserId;
    }

    public void setCurUserId(String curUserId) {
        this.curUserId = curUserId;
    }

    public String getCurUserName() {
        return curUserName;
    }

    public void setCurUserName(String curUserName) {
        this.curUserName = curUserName;
    }

    public String getCurPassword() {
        return curPassword;
    }

    public void setCurPassword(String curPassword) {
        this.curPassword = curPassword;
    }

    public String getCurExtUserId() {
        return curExtUserId;
    }

    public void setCurExtUserId(String curExtUserId) {
        this.curExtUserId = curExtUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getOnlineText() {
        return onlineText;
    }

    public void setOnlineText(String onlineText) {
        this.onlineText = onlineText;
    }

    public String getAntiAddictionText() {
        return antiAddictionText;
    }

    public void setAntiAddictionText(String antiAddictionText) {
        this.antiAddictionText = antiAddictionText;
    }

    public boolean isOpenRealNameCertification() {
        return openRealNameCertification;
    }

    public boolean isRealNameCertificationState() {
        return realNameCertificationState;
    }

    public boolean isShowLoginCertification() {
        return showLoginCertification;
    }

    public boolean isShowPayCertification() {
        return showPayCertification;
    }

    public boolean isShowCertificationAgain() {
        return showCertificationAgain;
    }

    public boolean isBindPhoneState() {
        return bindPhoneState;
    }

    public void setBindPhoneState(boolean bindPhoneState) {
        this.bindPhoneState = bindPhoneState;
    }

    public boolean isRegisterState() {
        return registerState;
    }

    public void setRegisterState(boolean registerState) {
        this.registerState = registerState;
    }

    public boolean isShowBindPhone() {
        return showBindPhone;
    }

    public void setShowBindPhone(boolean showBindPhone) {
        this.showBindPhone = showBindPhone;
    }

    public boolean isShowBindPhoneRegister() {
        return showBindPhoneRegister;
    }

    public void setShowBindPhoneRegister(boolean showBindPhoneRegister) {
        this.showBindPhoneRegister = showBindPhoneRegister;
    }

    public boolean isShowBindPhoneWhenSameDayClose() {
        return showBindPhoneWhenSameDayClose;
    }

    public void setShowBindPhoneWhenSameDayClose(boolean showBindPhoneWhenSameDayClose) {
        this.showBindPhoneWhenSameDayClose = showBindPhoneWhenSameDayClose;
    }

    public boolean isShowFloatState() {
        return showFloatState;
    }

    public void setShowFloatState(boolean showFloatState) {
        this.showFloatState = showFloatState;
    }

    public String getFloatImage() {
        return floatImage;
    }

    public void setFloatImage(String floatImage) {
        this.floatImage = floatImage;
    }

    public String getFloatUrl() {
        return floatUrl;
    }

    public void setFloatUrl(String floatUrl) {
        this.floatUrl = floatUrl;
    }

    public String getFloatWidth() {
        return floatWidth;
    }

    public void setFloatWidth(String floatWidth) {
        this.floatWidth = floatWidth;
    }

    public void setWeChatH5Url(String weChatH5Url) {
        this.weChatH5Url = weChatH5Url;
    }

    /**
     * Host for the /sdk requests; payDomainName serves /pay, floatDomainName the float pages,
     * logDomainName /log, and otherDomainName the agreement and privacy pages.
     */
    public String getMainDomainName() {
        return mainDomainName;
    }

    public void setMainDomainName(String mainDomainName) {
        this.mainDomainName = mainDomainName;
    }

    public String getPayDomainName() {
        return payDomainName;
    }

    public void setPayDomainName(String payDomainName) {
        this.payDomainName = payDomainName;
    }

    public String getFloatDomainName() {
        return floatDomainName;
    }

    public void setFloatDomainName(String floatDomainName) {
        this.floatDomainName = floatDomainName;
    }

    public String getOtherDomainName() {
        return otherDomainName;
    }

    public void setOtherDomainName(String otherDomainName) {
        this.otherDomainName = otherDomainName;
    }

    public String getLogDomainName() {
        return logDomainName;
    }

    public void setLogDomainName(String logDomainName) {
        this.logDomainName = logDomainName;
    }

    // The server's switches come as "1" (on) or anything else (off).
    public void setOpenRealNameCertification(String value) {
        // Only the exact string "1" turns a switch on: "1" gives true, while "true", " 1" and null
        // give false.
        openRealNameCertification = "1".equals(value);
    }

    public void setRealNameCertificationState(String value) {
        realNameCertificationState = "1".equals(value);
    }

    public void setShowLoginCertification(String value) {
        showLoginCertification = "1".equals(value);
    }

    public void setShowPayCertification(String value) {
        showPayCertification = "1".equals(value);
    }

    public void setShowCertificationAgain(String value) {
        showCertificationAgain = "1".equals(value);
    }

    /**
     * The starting value of all five domains, from the xy_sdk_domain setting.
     */
    public void setDomainNames(String domain) {
        // Overwrites all five domains, so it must run before any per-domain setter, or it undoes
        // what that setter did.
        mainDomainName = domain;
        payDomainName = domain;
        floatDomainName = domain;
        otherDomainName = domain;
        logDomainName = domain;
    }

    /**
     * Clears the session; what init configured (domains, float, switches) stays.
     */
    public void resetData() {
        // curUserId goes back to "", and SDKGetUrlHelper.url tests this field with Utils.isSpace
        // before it adds user_id and session_id.
        curUserId = "";
        curUserName = "";
        curPassword = "";
        curExtUserId = "";
        sessionId = "";
        age = "";
        onlineText = "";
        antiAddictionText = "";
        // Clears the five certification switches and the bind and register states.
        openRealNameCertification = false;
        realNameCertificationState = false;
        showLoginCertification = false;
        showPayCertification = false;
        showCertificationAgain = false;
        bindPhoneState = false;
        registerState = false;
    }
}
