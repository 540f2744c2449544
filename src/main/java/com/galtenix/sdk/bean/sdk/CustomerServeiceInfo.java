/*
 * Immutable set of four contact strings fixed in the constructor;
 * SDKHttpCallBackHelper.customerServiceCallback fills them from the answer's official_website,
 * phone_number, qq and wechat_official_account fields and stores the result in
 * ContactGMFragment.sCustomerServerInfo.
 */
package com.galtenix.sdk.bean.sdk;

public class CustomerServeiceInfo {

    private final String officialWebsite;
    private final String phoneNumber;
    private final String qq;
    private final String wechatOfficialAccount;

    public CustomerServeiceInfo(String officialWebsite, String phoneNumber, String qq, String wechatOfficialAccount) {
        this.officialWebsite = officialWebsite;
        this.phoneNumber = phoneNumber;
        this.qq = qq;
        this.wechatOfficialAccount = wechatOfficialAccount;
    }

    public String getOfficialWebsite() {
        return officialWebsite;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getQq() {
        return qq;
    }

    public String getWechatOfficialAccount() {
        return wechatOfficialAccount;
    }
}
