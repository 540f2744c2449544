/*
 * Builds the server URLs from the host fields read through SDKUtils.sSDKUserData. Most go through
 * url, which writes game_id, tag and device first, then user_id and session_id, then the call's
 * own name-value pairs, with each value URL-encoded as UTF-8. The float image, event, agreement
 * and privacy addresses are plain host-plus-path strings with no query. /sdk requests use the main
 * host and /pay requests use the pay host.
 */
package com.galtenix.sdk.helper;

import com.galtenix.sdk.bean.UserPayData;
import com.galtenix.sdk.bean.UserRoleData;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.DeviceTool;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The one place where the server's URLs are made. Each carries the game id, the channel tag, the
 * device id and, when logged in, the user id and session id, then its own parameters.
 */
public class SDKGetUrlHelper {

    /**
     * Params are read as name, value pairs, and a trailing name with no value is dropped because
     * the loop needs i + 1 in range. Names are written as given and only values are encoded.
     * Example: getLoginUrl("a b", "x&y") ends with "&user_name=a+b&password=x%26y".
     */
    private static String url(String domain, String path, String... params) {
        StringBuilder sb = new StringBuilder(domain).append(path);
        sb.append("?game_id=").append(encode(SDKUtils.sSDKInfo.getAppId()));
        sb.append("&tag=").append(encode(SDKUtils.sSDKInfo.getTag1()));
        sb.append("&device=").append(encode(DeviceTool.getDeviceUUID()));
        // user_id and session_id are added together, based on curUserId alone; the session id goes
        // out even when it is empty.
        if (!Utils.isSpace(SDKUtils.sSDKUserData.getCurUserId())) {
            sb.append("&user_id=").append(encode(SDKUtils.sSDKUserData.getCurUserId()));
            sb.append("&session_id=").append(encode(SDKUtils.sSDKUserData.getSessionId()));
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty string, so a missing field still appears as "name=" in
            // the query.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String main() {
        return SDKUtils.sSDKUserData.getMainDomainName();
    }

    public static String getInitConfigUrl() {
        return url(main(), "/sdk/init");
    }

    /**
     * The caller appends the image's file name.
     */
    public static String getFloatImgUrl() {
        return SDKUtils.sSDKUserData.getFloatDomainName() + "/float/img/";
    }

    public static String getFloatUrl() {
        // The path is the stored floatUrl, and the common query is joined straight onto it.
        return url(SDKUtils.sSDKUserData.getFloatDomainName(), SDKUtils.sSDKUserData.getFloatUrl());
    }

    public static String getLoginUploadUrl() {
        return url(SDKUtils.sSDKUserData.getLogDomainName(), "/log/login");
    }

    /**
     * The caller appends its query.
     */
    public static String getEventUrl() {
        return SDKUtils.sSDKUserData.getLogDomainName() + "/log/event.php";
    }

    public static String getCustomerServiceUrl() {
        return url(main(), "/sdk/service");
    }

    public static String getLoginUrl(String userName, String pwd) {
        return url(main(), "/sdk/login", "user_name", userName, "password", pwd);
    }

    public static String getAliveLoginUrl(String aliveId, String phone, String phoneUserName) {
        return url(main(), "/sdk/alive_login", "alive_id", aliveId, "phone", phone, "user_name", phoneUserName);
    }

    public static String getSendCodeUrl(String phone, String userName, String type) {
        return url(main(), "/sdk/code", "phone", phone, "user_name", userName, "type", type);
    }

    public static String getMsgLoginUrl(String phone, String code) {
        return url(main(), "/sdk/sms_login", "phone", phone, "code", code);
    }

    /**
     * An empty code registers the account as it is; with a code the account is the phone number.
     */
    public static String getRegisterUrl(String account, String pwd, String code) {
        return url(main(), "/sdk/register", "user_name", account, "password", pwd, "code", code);
    }

    public static String getResetPwdUrl(String phone, String newPwd, String code) {
        return url(main(), "/sdk/reset_pwd", "phone", phone, "password", newPwd, "code", code);
    }

    public static String getDeviceHistoryAccountUrl() {
        return url(main(), "/sdk/device_accounts");
    }

    public static String getBindPhoneUrl(String phone, String code) {
        return url(main(), "/sdk/bind_phone", "phone", phone, "code", code);
    }

    public static String getCertificationUrl(String userName, String idCard, String realName) {
        return url(main(), "/sdk/auth", "user_name", userName, "id_card", idCard, "real_name", realName);
    }

    public static String getOnlineTimeUrl(String action) {
        return url(main(), "/sdk/online", "action", action);
    }

    public static String getRoleUrl(int type, UserRoleData role) {
        // The type is written as a decimal number; a role field that is null goes out empty.
        return url(main(), "/sdk/role", "type", String.valueOf(type), "server_id", role.getServerId(),
                "server_name", role.getServerName(), "role_id", role.getRoleId(), "role_name", role.getRoleName(),
                "role_level", role.getRoleLevel());
    }

    public static String getAgreementUrl() {
        return SDKUtils.sSDKUserData.getOtherDomainName() + "/agreement.html";
    }

    public static String getPrivacyUrl() {
        return SDKUtils.sSDKUserData.getOtherDomainName() + "/privacy.html";
    }

    /**
     * Host for the three /pay requests below.
     */
    private static String pay() {
        return SDKUtils.sSDKUserData.getPayDomainName();
    }

    /**
     * The money arrives as a ready-made string and is only encoded here, unlike the double in
     * getCreateOrderUrl.
     */
    public static String getAllowPayUrl(String money) {
        return url(pay(), "/pay/allow", "money", money);
    }

    public static String getCreateOrderUrl(int payType, UserPayData payData, UserRoleData role) {
        // The money is written by String.valueOf(double), so an amount of 6 goes out as "6.0".
        return url(pay(), "/pay/order", "pay_type", String.valueOf(payType), "money", String.valueOf(payData.getMoney()),
                "goods_name", payData.getGoodsName(), "game_order_id", payData.getOrderId(),
                "server_id", role.getServerId(), "role_id", role.getRoleId());
    }

    public static String getOrderStateUrl(String orderIds) {
        return url(pay(), "/pay/state", "order_ids", orderIds);
    }
}
