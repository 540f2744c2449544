/*
 * Two silent logins. Each sends one request through HttpUtils.call and passes the outcome to
 * LoginModule: code 0 with the answer body when a response arrives, or -1 with the exception
 * message when the call fails. autoLogin sends a user name and password; autoLoginByAliveId sends
 * an alive id, a phone number and a phone user name.
 */
package com.galtenix.sdk.helper;

import android.app.Activity;

import com.galtenix.sdk.module.LoginModule;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.http.Response;
import com.galtenix.sdk.util.http.ResponseCallback;

/**
 * The silent logins that SDKUtils.login starts with what this device has stored.
 */
public class SDKHelper {

    private static SDKHelper sInstance;

    /**
     * Lazy singleton; it is synchronized on the class, so concurrent first calls still create only
     * one instance.
     */
    public static synchronized SDKHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SDKHelper();
        }
        return sInstance;
    }

    public void autoLogin(final Activity activity, final String userName, final String password) {
        LogUtils.i("autoLogin: " + userName);
        // userName and password are captured so that the callback can pass them back to
        // LoginModule together with the result.
        HttpUtils.call(Request.withUrl(SDKGetUrlHelper.getLoginUrl(userName, password)), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                LoginModule.autoCallback(0, response.getString(), activity, userName, password);
            }

            @Override
            public void onFailed(Exception e) {
                LoginModule.autoCallback(-1, e.getMessage(), activity, userName, password);
            }
        });
    }

    /**
     * A phone login holds the fixed password "1000", as an SMS login does.
     */
    public void autoLoginByAliveId(final Activity activity, String aliveId, final String phoneNumber, String phoneUserName) {
        LogUtils.i("autoLoginByAliveId: " + phoneNumber);
        // aliveId and phoneUserName go only into the URL; the callback receives the phone number.
        String url = SDKGetUrlHelper.getAliveLoginUrl(aliveId, phoneNumber, phoneUserName);
        HttpUtils.call(Request.withUrl(url), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                LoginModule.phoneAutoCallback(0, response.getString(), activity, phoneNumber, "1000");
            }

            @Override
            public void onFailed(Exception e) {
                LoginModule.phoneAutoCallback(-1, e.getMessage(), activity, phoneNumber, "1000");
            }
        });
    }
}
