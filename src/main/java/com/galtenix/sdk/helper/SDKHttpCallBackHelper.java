/*
 * Shared handling of server answers for the account screens, through one lazily created instance.
 * Each callback first calls successData, which toasts and stops on a network or server failure.
 * Otherwise the callback acts on the answer's data: it starts a countdown on the send-code button,
 * sends a follow-up login after a register or a password reset, or stores data in a fragment's
 * static field and then opens that fragment.
 */
package com.galtenix.sdk.helper;

import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.galtenix.sdk.bean.sdk.CustomerServeiceInfo;
import com.galtenix.sdk.bean.sdk.DeviceLoginedAccount;
import com.galtenix.sdk.ui.fragment.ContactGMFragment;
import com.galtenix.sdk.ui.fragment.FindAccountFragment;
import com.galtenix.sdk.ui.fragment.FindPasswordFragment;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the answers that the account screens share.
 */
public class SDKHttpCallBackHelper {

    private static final long CODE_WAIT_MILLIS = 60 * 1000;

    private static SDKHttpCallBackHelper sInstance;

    /**
     * The single countdown of the shared instance; a new send cancels the previous one first, so
     * at most one countdown runs.
     */
    private CountDownTimer mTimer;

    public static synchronized SDKHttpCallBackHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SDKHttpCallBackHelper();
        }
        return sInstance;
    }

    /**
     * @return the answer's data when it says success; null after toasting why not
     */
    private static String successData(int code, String content, String failText) {
        // A non-zero code stops here, before the body is parsed.
        if (code != 0) {
            ToastUtils.showShort("网络错误");
            return null;
        }
        // ret must be exactly the string "0", and any other value, including a missing one, counts
        // as failure. The toast shows failText alone when msg is blank, otherwise failText, a
        // full-width colon and msg, e.g. "X" and "busy" give "X：busy".
        if (!"0".equals(JsonUtils.getString(content, "ret"))) {
            String msg = JsonUtils.getString(content, "msg");
            ToastUtils.showShort(Utils.isSpace(msg) ? failText : failText + "：" + msg);
            return null;
        }
        // If the data comes back null, callers stop just as they do on failure, but no toast is
        // shown.
        return JsonUtils.getString(content, "data");
    }

    /**
     * After a code was sent, the button waits 60 s before it can send again.
     */
    public void sendVerifyCodeCallback(int code, String content, FragmentActivity activity, final Button button) {
        if (successData(code, content, "发送失败") == null) {
            return;
        }
        ToastUtils.showShort("验证码已发送");
        cancelTimer();
        // The label is saved before the countdown overwrites it, so that onFinish can put it back.
        final CharSequence text = button.getText();
        button.setEnabled(false);
        mTimer = new CountDownTimer(CODE_WAIT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 59,400 ms gives (59400 + 999) /
                // 1000 = 60, shown as "60s", and 400 ms gives "1s".
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(text);
            }
        }.start();
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void registerCallback(int code, String content, FragmentActivity activity, BaseFragment fragment, String userName, String password) {
        // A plain register, without the screenshot step.
        registerCallback(code, content, activity, fragment, userName, password, false);
    }

    /**
     * A registered account logs in at once, as request type 1 of the same screen. A fast register
     * first saves a screenshot of the account and password that the screen shows.
     */
    public void registerCallback(int code, String content, FragmentActivity activity, BaseFragment fragment, String userName, String password, boolean screenshot) {
        if (successData(code, content, "注册失败") == null) {
            return;
        }
        // The register state is set before the login request starts.
        SDKUtils.sSDKUserData.setRegisterState(true);
        if (screenshot) {
            SDKUtils.screenshot(activity);
        }
        fragment.httpRequest(1, SDKGetUrlHelper.getLoginUrl(userName, password), "登录中...");
    }

    /**
     * The answer names the account of the phone; it logs in with the new password.
     */
    public void resetPwdCallback(int code, String content, FragmentActivity activity, BaseFragment fragment, String password) {
        String data = successData(code, content, "重置失败");
        if (data == null) {
            return;
        }
        ToastUtils.showShort("密码重置成功");
        // The name goes into the static FindPasswordFragment.sUsername, and the login reads it
        // back from that field.
        FindPasswordFragment.sUsername = JsonUtils.getString(data, "user_name");
        fragment.httpRequest(1, SDKGetUrlHelper.getLoginUrl(FindPasswordFragment.sUsername, password), "登录中...");
    }

    public void queryAccountCallback(int code, String content, BaseFragment fragment) {
        String data = successData(code, content, "查询失败");
        if (data == null) {
            return;
        }
        List<DeviceLoginedAccount> accounts = new ArrayList<>();
        // Each element is read as a JSON string for its user_name; an empty list still opens the
        // screen, with no rows.
        JSONArray list = JsonUtils.getJSONArray(data, "list", new JSONArray());
        for (int i = 0; i < list.length(); i++) {
            accounts.add(new DeviceLoginedAccount(JsonUtils.getString(list.optString(i), "user_name")));
        }
        // The static list is set before the new fragment is created and opened.
        FindAccountFragment.sDeviceHistoryAccountList = accounts;
        fragment.openFragment(ResourceUtils.getIdByName("xf_fragment"), new FindAccountFragment());
    }

    public void customerServiceCallback(int code, String content, BaseFragment fragment) {
        String data = successData(code, content, "请求失败");
        if (data == null) {
            return;
        }
        // Stored in ContactGMFragment's static field before that fragment is opened.
        ContactGMFragment.sCustomerServerInfo = new CustomerServeiceInfo(JsonUtils.getString(data, "official_website"),
                JsonUtils.getString(data, "phone_number"), JsonUtils.getString(data, "qq"),
                JsonUtils.getString(data, "wechat_official_account"));
        fragment.openFragment(ResourceUtils.getIdByName("xf_fragment"), new ContactGMFragment());
    }
}
