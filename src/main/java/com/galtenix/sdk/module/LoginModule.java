/*
 * Processes the server reply to a login attempt and decides which screen comes next. Four public
 * entry points forward to login(). Each passes a flag for phone-number logins and, when it is
 * called from a fragment, that fragment. login() parses ret, msg and data, stores the session in
 * sSDKUserData, SPUtils and SDKDBUtils, checks real-name certification, then checks the bind-phone
 * prompt, and finally reports a LoginData through the no-argument login(). With a fragment,
 * follow-up screens replace the xf_fragment container. Without one, SDKActivity is started after
 * sActivityType is set.
 */
package com.galtenix.sdk.module;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.galtenix.sdk.bean.LoginData;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.plugin.collection;
import com.galtenix.sdk.ui.SDKActivity;
import com.galtenix.sdk.ui.fragment.BindPhoneFragment;
import com.galtenix.sdk.ui.fragment.CertificationFragment;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.SPUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.SDKDBUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

/**
 * 登录相关操作
 */

public class LoginModule {

    /**
     * Account login with no fragment, so any follow-up screen opens SDKActivity.
     */
    public static void autoCallback(int code, String message, Activity activity, String userName, String password) {
        login(code, message, activity, null, userName, password, false);
    }

    /**
     * Phone login with no fragment; the pwd passed here is forwarded, but the phone branch of
     * login() stores a fixed value instead of it.
     */
    public static void phoneAutoCallback(int code, String message, Activity activity, String phoneNum, String pwd) {
        login(code, message, activity, null, phoneNum, pwd, true);
    }

    /**
     * Phone login from a fragment, so follow-up screens replace that fragment's container.
     */
    public static void smsCallback(int code, String message, FragmentActivity activity, BaseFragment fragment, String phoneNum, String userPwd) {
        login(code, message, activity, fragment, phoneNum, userPwd, true);
    }

    /**
     * Account login from a fragment.
     */
    public static void callback(int code, String message, FragmentActivity activity, BaseFragment fragment, String userName, String password) {
        login(code, message, activity, fragment, userName, password, false);
    }

    private static void login(int code, String message, Activity activity, BaseFragment fragment, String userName, String password, boolean isPhoneNum) {
        // A non-zero code means the request itself failed, so only a toast is shown and no screen
        // or callback follows.
        if (code != 0) {
            ToastUtils.showShort("登录失败");
            return;
        }

        // Any exception during parsing or storing is printed and swallowed, and whatever state was
        // set before it stays in place.
        try {
            String ret = JsonUtils.getString(message, "ret");
            String msg = JsonUtils.getString(message, "msg");
            String data = JsonUtils.getString(message, "data");
            // Only ret "0" is a successful login; any other value goes to the rejection branch at
            // the end.
            if ("0".equals(ret)) {

                // Empty data here, or a missing user_id or session_id below, ends the method
                // silently with no toast, no screen and no callback.
                if (Utils.isSpace(data)) {
                    LogUtils.i("login data empty!");
                    return;
                }

                String userId = JsonUtils.getString(data, "user_id");
                String sessionId = JsonUtils.getString(data, "session_id");
                String extUserId = JsonUtils.getString(data, "ext_user_id");

                // 验证数据有效性
                if (Utils.isSpace(userId) || Utils.isSpace(sessionId)) {
                    LogUtils.i("login data leak!");
                    return;
                }

                // 帐号信息设置
                SDKUtils.sSDKUserData.setCurUserId(userId);
                SDKUtils.sSDKUserData.setSessionId(sessionId);
                // Stores the name that was passed in, which is the phone number for phone logins.
                SDKUtils.sSDKUserData.setCurUserName(userName);
                SDKUtils.sSDKUserData.setCurExtUserId(extUserId);

                // For phone logins, alive_id, the phone number and the server's user_name are kept
                // both in the "yyUtils" preferences and in sSDKInfo, but only when alive_id and
                // user_name are both present. The current password is then set to a fixed value
                // rather than to what was entered.
                if (isPhoneNum) {
                    String aliveId = JsonUtils.getString(data, "alive_id");
                    String name = JsonUtils.getString(data, "user_name");
                    if (!Utils.isSpace(aliveId) && !Utils.isSpace(name)) {
                        SPUtils.getInstance("yyUtils").put("alive_id", aliveId);
                        SPUtils.getInstance("yyUtils").put("phone_number", userName);
                        SPUtils.getInstance("yyUtils").put("phone_user_name", name);

                        SDKUtils.sSDKInfo.setAliveId(aliveId);
                        SDKUtils.sSDKInfo.setLastPhoneNumber(userName);
                        SDKUtils.sSDKInfo.setPhoneLoginUserName(name);

                    }
                    SDKUtils.sSDKUserData.setCurPassword("1000");
                } else {
                    // Account logins clear any remembered phone login from both places and save
                    // the name and password through SDKDBUtils.
                    SPUtils.getInstance("yyUtils").remove("alive_id");
                    SPUtils.getInstance("yyUtils").remove("phone_number");
                    SPUtils.getInstance("yyUtils").remove("phone_user_name");

                    SDKUtils.sSDKInfo.setAliveId("");
                    SDKUtils.sSDKInfo.setLastPhoneNumber("");
                    SDKUtils.sSDKInfo.setPhoneLoginUserName("");
                    SDKUtils.sSDKUserData.setCurPassword(password);
                    // 保存帐号信息
                    SDKDBUtils.getInstance().saveUserData(activity, userName, password, true);
                }

                // CertificationModule is shut down before the new certification flags from this
                // reply are stored.
                CertificationModule.shutdown();
                String isFcm = JsonUtils.getString(data, "is_fcm");
                String checkAuth = JsonUtils.getString(data, "check_auth");
                String loginAuth = JsonUtils.getString(data, "login_auth");
                String payAuth = JsonUtils.getString(data, "pay_auth");
                String againAuth = JsonUtils.getString(data, "again_auth");
                String authText = JsonUtils.getString(data, "auth_text");
                String onlineText = JsonUtils.getString(data, "online_text");

                //认证提示信息
                SDKUtils.sSDKUserData.setOpenRealNameCertification(isFcm);
                // These setters take the raw strings; the boolean getters used below read whatever
                // the setters store.
                SDKUtils.sSDKUserData.setRealNameCertificationState(checkAuth);
                SDKUtils.sSDKUserData.setShowLoginCertification(loginAuth);
                SDKUtils.sSDKUserData.setShowPayCertification(payAuth);
                SDKUtils.sSDKUserData.setShowCertificationAgain(againAuth);
                SDKUtils.sSDKUserData.setAntiAddictionText(authText);
                SDKUtils.sSDKUserData.setOnlineText(onlineText);

                // Age and bind state are only overwritten when the reply contains them.
                String age = JsonUtils.getString(data, "age");
                if (!Utils.isSpace(age)) {
                    SDKUtils.sSDKUserData.setAge(age);
                }

                // 是否绑定手机号
                String isBind = JsonUtils.getString(data, "is_bindphone");
                if (!Utils.isSpace(isBind)) {
                    SDKUtils.sSDKUserData.setBindPhoneState("1".equals(isBind));
                }

                // 展示认证状态
                if (isShowCertificationState(userName)) {
                    // When the again flag is true, isShowCertificationState returns before calling
                    // isDaysFirstShowAuth, so calling it here makes the daily check run on every
                    // path into the certification screen.
                    SDKUtils.isDaysFirstShowAuth(userName);
                    if (fragment == null) {
                        // Type 5 is set on this path; the bind-phone path sets 3 and a rejected
                        // login sets 0.
                        SDKUtils.sActivityType = 5;
                        activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
                    } else {
                        fragment.replaceFragment(ResourceUtils.getIdByName("xf_fragment"), new CertificationFragment());
                    }
                    // Returns before login(), so SDKManager gets no login callback on the
                    // certification path.
                    return;
                } else {
                    // When certification is on, already passed, and an anti-addiction text is set,
                    // the text is shown, the user data is reset, and the login stops without a
                    // callback.
                    if (SDKUtils.sSDKUserData.isOpenRealNameCertification() && SDKUtils.sSDKUserData.isRealNameCertificationState() && !Utils.isSpace(SDKUtils.sSDKUserData.getAntiAddictionText())) {
                        ToastUtils.showLong(SDKUtils.sSDKUserData.getAntiAddictionText());
                        SDKUtils.sSDKUserData.resetData();
                        return;
                    }
                }

                // 判断是否展示绑定手机号: asked before login() records the day's first login and
                // clears the register state, which both decide it
                boolean showBindPhone = isShowBindPhone(userName);

                // 登录回调
                login();

                // The bind-phone screen opens after the login has already been reported.
                if (showBindPhone) {
                    if (fragment == null) {
                        SDKUtils.sActivityType = 3;
                        activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
                    } else {
                        fragment.replaceFragment(ResourceUtils.getIdByName("xf_fragment"), new BindPhoneFragment());
                    }
                } else {
                    // Without a bind-phone prompt, a login from a fragment closes its activity,
                    // while a login from a plain activity leaves it open.
                    if (fragment != null) {
                        activity.finish();
                    }
                }
            } else {
                // A rejected login shows the server's msg. Only a login without a fragment reopens
                // SDKActivity, with type 0, on the activity held by SDKManager.
                ToastUtils.showShort("登录失败：" + msg);

                if (fragment == null) {
                    SDKUtils.sActivityType = 0;
                    SDKManager.getActivity().startActivity(new Intent(SDKManager.getActivity().getBaseContext(), SDKActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否展示绑定手机号界面
     *
     * @return true 显示/false 关闭
     */
    public static boolean isShowBindPhone(String userName) {

        // 开关打开
        if (!SDKUtils.sSDKUserData.isShowBindPhone()) {
            // Each check below can only turn the prompt off, and the final expression decides the
            // remaining cases.
            return false;
        }

        // 是否已经绑定手机号
        if (SDKUtils.sSDKUserData.isBindPhoneState()) {
            return false;
        }

        // 注册帐号类型情况下由开关控制
        if (SDKUtils.sSDKUserData.isRegisterState() && !SDKUtils.sSDKUserData.isShowBindPhoneRegister()) {
            // Trace: with register state true and the registered flag false, the result is false;
            // with both true, the first term of the return yields true.
            return false;
        }

        // 登录情况下，开关为true或循环周期内第一次登录
        return SDKUtils.sSDKUserData.isRegisterState()
                || SDKUtils.sSDKUserData.isShowBindPhoneWhenSameDayClose()
                || SDKUtils.isDaysFirstLogin(userName);
    }

    /**
     * 是否展示认证状态
     *
     * @return true 展示 / false 关闭
     */
    private static boolean isShowCertificationState(String userName) {

        // The certification screen needs the feature on, the user not yet certified, and the login
        // prompt enabled, and after that either the again flag or the daily check.
        if (!SDKUtils.sSDKUserData.isOpenRealNameCertification()) {
            return false;
        }

        if (SDKUtils.sSDKUserData.isRealNameCertificationState()) {
            return false;
        }

        if (!SDKUtils.sSDKUserData.isShowLoginCertification()) {
            return false;
        }

        // Short-circuits, so isDaysFirstShowAuth runs only when the again flag is false.
        return SDKUtils.sSDKUserData.isShowCertificationAgain() || SDKUtils.isDaysFirstShowAuth(userName);
    }

    /**
     * 执行登录回调
     */
    public static void login() {

        // 非注册帐号更新当日首次登录记录
        if (!SDKUtils.sSDKUserData.isRegisterState()) {
            // Register state is read here, before the step below clears it, so a just-registered
            // account does not update the first-login record.
            SDKUtils.isDaysFirstLogin(SDKUtils.sSDKUserData.getCurUserName());
        }

        // Built before the register flag is cleared; the user id may be replaced just before the
        // callback.
        LoginData loginData = new LoginData();
        loginData.setUserId(SDKUtils.sSDKUserData.getCurUserId());
        loginData.setSessionId(SDKUtils.sSDKUserData.getSessionId());
        loginData.setBingPhone(SDKUtils.sSDKUserData.isBindPhoneState());
        loginData.setAge(SDKUtils.sSDKUserData.getAge());

        // 恢复注册帐号标识
        SDKUtils.sSDKUserData.setRegisterState(false);

        //收集登录帐号
        collection.setLogin("xuanyou", SDKUtils.sSDKUserData.getCurUserName(), SDKUtils.sSDKUserData.getCurUserId());

        // 合作商字段传值
        if (!Utils.isSpace(SDKUtils.sSDKUserData.getCurExtUserId())) {
            // When the login returned an ext_user_id, it replaces user_id in the data reported to
            // the host.
            loginData.setUserId(SDKUtils.sSDKUserData.getCurExtUserId());
        }
        // The host callback is the last step, after the register flag is cleared and
        // collection.setLogin has run.
        SDKManager.loginCallback(loginData);
    }


}
