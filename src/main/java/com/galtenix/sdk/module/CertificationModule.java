package com.galtenix.sdk.module;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.ui.dialog.ExitGameTipDialog;
import com.galtenix.sdk.ui.fragment.BindPhoneFragment;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.http.Response;
import com.galtenix.sdk.util.http.ResponseCallback;
import com.galtenix.sdk.util.sdk.SDKUtils;

/**
 * 实名认证与防沉迷: the certification answer, and the online-time report of the logged-in user.
 */
public class CertificationModule {

    /**
     * How often the online time is reported while a user is logged in.
     */
    public static final long ONLINE_PERIOD_MILLIS = 5 * 60 * 1000;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static boolean sOnlineStarted = false;

    private static final Runnable ONLINE_TASK = new Runnable() {
        @Override
        public void run() {
            if (Utils.isSpace(SDKUtils.sSDKUserData.getCurUserId())) {
                shutdown();
                return;
            }
            update("online");
            HANDLER.postDelayed(this, ONLINE_PERIOD_MILLIS);
        }
    };

    /**
     * On success the certified state and age are stored, then the screen closes as its close
     * button does for the same sActivityType: the anti-addiction text stops the login, else a
     * login goes on.
     */
    public static void callback(int resultCode, String resultStr, BaseFragment fragment, FragmentActivity activity) {
        if (resultCode != 0) {
            ToastUtils.showShort("认证失败");
            return;
        }
        if (!"0".equals(JsonUtils.getString(resultStr, "ret"))) {
            ToastUtils.showShort("认证失败：" + JsonUtils.getString(resultStr, "msg"));
            return;
        }
        String data = JsonUtils.getString(resultStr, "data");
        SDKUtils.sSDKUserData.setRealNameCertificationState("1");
        SDKUtils.sSDKUserData.setAge(JsonUtils.getString(data, "age"));
        ToastUtils.showShort("认证成功");
        if (SDKUtils.sActivityType != 6) {
            if (!Utils.isSpace(SDKUtils.sSDKUserData.getAntiAddictionText())) {
                ToastUtils.showLong(SDKUtils.sSDKUserData.getAntiAddictionText());
                SDKUtils.sSDKUserData.resetData();
                SDKUtils.sUserRoleData.resetData();
            } else if (SDKUtils.sActivityType != 11) {
                boolean showBindPhone = LoginModule.isShowBindPhone(SDKUtils.sSDKUserData.getCurUserName());
                LoginModule.login();
                if (showBindPhone) {
                    fragment.replaceFragment(ResourceUtils.getIdByName("xf_fragment"), new BindPhoneFragment());
                    return;
                }
            }
        }
        activity.finish();
    }

    /**
     * Starts the periodic online-time report of the logged-in user, once.
     */
    public static void updateOnlineTime() {
        if (sOnlineStarted) {
            return;
        }
        sOnlineStarted = true;
        HANDLER.post(ONLINE_TASK);
    }

    /**
     * Sends one report; when the answer says that a minor's time is up, the exit tip shows.
     */
    public static void update(String action) {
        HttpUtils.call(Request.withUrl(SDKGetUrlHelper.getOnlineTimeUrl(action)), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                String json = response.getString();
                LogUtils.i("online time: " + json);
                String data = JsonUtils.getString(json, "data");
                if ("0".equals(JsonUtils.getString(json, "ret")) && "1".equals(JsonUtils.getString(data, "exit"))) {
                    ExitGameTipDialog.show(SDKManager.getActivity(), JsonUtils.getString(data, "text"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.i("online time failed: " + e.getMessage());
            }
        });
    }

    public static void shutdown() {
        sOnlineStarted = false;
        HANDLER.removeCallbacks(ONLINE_TASK);
    }
}
