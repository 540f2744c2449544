/*
 * Fetches the SDK's startup configuration from the server and copies it into
 * SDKUtils.sSDKUserData, sSDKInfo and sPayTypeSet. start() counts attempts and calls initConfig().
 * A failed request or a non-zero ret calls start() again, so the counter decides when to give up
 * with "init failed, timeout". On success initCallback marks the SDK as initialised, notifies
 * SDKManager.sInitCallback, and then starts FloatWindowModule and OrderModule. FloatWindowModule
 * reads the float_image name stored just before it starts. The attempt counter is static and is
 * not reset anywhere in this code.
 */
package com.galtenix.sdk.module;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.http.Response;
import com.galtenix.sdk.util.http.ResponseCallback;
import com.galtenix.sdk.util.sdk.SDKUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 初始化相关操作
 */

public class InitConfigModule {

    /**
     * The number of requests allowed across all start() calls, retries included.
     */
    private static final int MAX_INIT_TIME = 3;

    /**
     * Counts every start() that goes on to initConfig(), including ones that return early because
     * the SDK is already initialised.
     */
    private static int initTimes = 0;

    /**
     * 开始初始化
     */
    public static void start() {
        LogUtils.i("init time:" + initTimes);
        // Trace: the first three calls raise initTimes to 1, 2 and 3 and each sends a request; the
        // fourth sees 3 >= 3 and reports a timeout instead.
        if (initTimes >= MAX_INIT_TIME) {
            initCallback(false, "timeout");
        } else {
            initTimes++;
            initConfig();
        }
    }

    /**
     * 初始化
     */
    private static void initConfig() {

        // 已经初始化则不继续
        if (SDKUtils.sSDKInfo.isInit()) {
            // Returns without calling any callback, so a repeated start() after success uses up an
            // attempt but reports nothing.
            return;
        }

        final String url = SDKGetUrlHelper.getInitConfigUrl();
        LogUtils.i("init url : " + url);

        HttpUtils.call(Request.withUrl(url), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                String json = response.getString();
                String ret = JsonUtils.getString(json, "ret");
                String data = JsonUtils.getString(json, "data");
                // Only ret "0" counts as success; any other value, or a missing one, falls to the
                // else branch and retries through start().
                if ("0".equals(ret)) {

                    // When ret is 0 but data is empty, init fails at once with no retry.
                    if (Utils.isSpace(data)) {
                        LogUtils.i("init data empty!");
                        initCallback(false, "get config error");
                        return;
                    }

                    // Each entry that reads as an int is added to sPayTypeSet. An entry that
                    // cannot be read is printed and skipped, and the remaining entries are still
                    // read.
                    JSONArray jsonArray = JsonUtils.getJSONArray(data, "pay_type_list", null);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                SDKUtils.sPayTypeSet.add(jsonArray.getInt(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 是否展示绑定手机号
                    String showBindPhone = JsonUtils.getString(data, "show_bind_phone");
                    // The presence of show_bind_phone switches the bind-phone prompt on. Its
                    // registered and login flags set the register and same-day cases that
                    // LoginModule.isShowBindPhone reads.
                    if (!Utils.isSpace(showBindPhone)) {
                        SDKUtils.sSDKUserData.setShowBindPhoneRegister(JsonUtils.getBoolean(showBindPhone, "registered"));
                        SDKUtils.sSDKUserData.setShowBindPhoneWhenSameDayClose(JsonUtils.getBoolean(showBindPhone, "login"));
                        SDKUtils.sSDKUserData.setShowBindPhone(true);
                    } else {
                        SDKUtils.sSDKUserData.setShowBindPhone(false);
                    }

                    // 公众号地址
                    String merchantList = JsonUtils.getString(data, "merchant_list");
                    // The WeChat H5 url is only overwritten when merchant_list is present.
                    if (!Utils.isSpace(merchantList)) {
                        SDKUtils.sSDKUserData.setWeChatH5Url(JsonUtils.getString(merchantList, "url"));
                    }

                    // 悬浮球图片名称
                    SDKUtils.sSDKUserData.setFloatImage(JsonUtils.getString(data, "float_image"));

                    // 悬浮球链接
                    SDKUtils.sSDKUserData.setFloatUrl(JsonUtils.getString(data, "float_window_theme"));

                    // 悬浮球宽度
                    SDKUtils.sSDKUserData.setFloatWidth(JsonUtils.getString(data, "float_window_width"));

                    // 域名
                    String domain = JsonUtils.getString(data, "domain");
                    // Domains are only overwritten when a domain object is present; inside it,
                    // each of the five keys is stored as read.
                    if (!Utils.isSpace(domain)) {
                        SDKUtils.sSDKUserData.setMainDomainName(JsonUtils.getString(domain, "domain_main"));
                        SDKUtils.sSDKUserData.setPayDomainName(JsonUtils.getString(domain, "domain_pay"));
                        SDKUtils.sSDKUserData.setFloatDomainName(JsonUtils.getString(domain, "domain_float"));
                        SDKUtils.sSDKUserData.setOtherDomainName(JsonUtils.getString(domain, "domain_gw1"));
                        SDKUtils.sSDKUserData.setLogDomainName(JsonUtils.getString(domain, "domain_log"));
                    }

                    // Registration by user name defaults to allowed when the key is absent.
                    SDKUtils.sSDKInfo.setAllowUserRegister(JsonUtils.getBoolean(data, "allow_sign_in_user_name", true));

                    // Reached only after every field is stored, so the modules started from
                    // initCallback see the new values.
                    initCallback(true);
                } else {
                    // A non-zero ret is retried through start(), which also enforces the attempt
                    // limit.
                    start();
                }
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.i("init onFailed : " + e.getMessage());
                // A network failure is retried the same way as a rejected response.
                start();
            }
        });
    }


    private static void initCallback(boolean isSuccess) {
        initCallback(isSuccess, "");
    }

    /**
     * Order on success: setInit comes first so a later start() returns early, then the host is
     * notified, and then the float ball and order modules start.
     */
    private static void initCallback(boolean isSuccess, String errorMessage) {
        if (isSuccess) {
            SDKUtils.sSDKInfo.setInit(true);
            SDKManager.sInitCallback.onSuccess();

            // 初始化悬浮球模块
            FloatWindowModule.init();

            // 启动订单模块
            OrderModule.start();
        } else {
            // For example, "timeout" gives "init failed, timeout", while a blank message gives
            // just "init failed".
            String message = Utils.isSpace(errorMessage) ? "init failed" : "init failed, " + errorMessage;
            SDKManager.sInitCallback.onFailed(message);
        }
    }

}
