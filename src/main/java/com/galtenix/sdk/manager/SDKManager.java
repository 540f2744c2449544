/*
 * Acts as the game-facing entry point of an SDK, kept as a lazily created singleton whose working
 * state lives in static fields here and in SDKUtils. The expected order is applicationInit, then
 * init with the game's main Activity, then login. Later calls such as setUserInfo, pay, bindPhone
 * and logout first check the shared user data for a current user id, then forward to SDKUtils and
 * the modules. The static loginCallback and logoutCallback methods update local state and the
 * float window, then notify the callbacks the game registered through the chained setters. The
 * lifecycle methods mirror the host Activity to drive collection reporting and show or hide the
 * float window.
 */
package com.galtenix.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.galtenix.sdk.bean.LoginData;
import com.galtenix.sdk.bean.UserPayData;
import com.galtenix.sdk.bean.UserRoleData;
import com.galtenix.sdk.callback.BindPhoneCallback;
import com.galtenix.sdk.callback.ExitCallback;
import com.galtenix.sdk.callback.InitCallback;
import com.galtenix.sdk.callback.LoginCallback;
import com.galtenix.sdk.callback.LogoutCallback;
import com.galtenix.sdk.callback.PayCallback;
import com.galtenix.sdk.callback.UpdateCallback;
import com.galtenix.sdk.module.CertificationModule;
import com.galtenix.sdk.module.FloatWindowModule;
import com.galtenix.sdk.module.InitConfigModule;
import com.galtenix.sdk.module.UserDataModule;
import com.galtenix.sdk.plugin.GISM;
import com.galtenix.sdk.plugin.collection;
import com.galtenix.sdk.ui.SDKActivity;
import com.galtenix.sdk.ui.dialog.ExitGameTipDialog;
import com.galtenix.sdk.ui.dialog.NewYNDialog;
import com.galtenix.sdk.ui.dialog.TipDialog;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.DeviceTool;
import com.galtenix.sdk.util.sdk.SDKDBUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class SDKManager {
    public static final double LESS_PAY_MONEY = 0.01;//最低支付金额
    /**
     * Created on the first getInstance call; most state is static, so this instance mainly carries
     * mLoginData.
     */
    private static SDKManager sSDKManager;
    /**
     * Assigned only by init, and only when it receives a non-null Activity; getActivity, showFloat
     * and onDestroy all read it.
     */
    private static Activity sActivity;
    /**
     * Non-null only between loginCallback and logoutCallback; onResume uses it to decide whether
     * the float window should come back.
     */
    private LoginData mLoginData;
    /**
     * Callbacks are public static fields written by the chained setters below, so every caller
     * shares them regardless of which reference set them.
     */
    public static InitCallback sInitCallback;
    public static LoginCallback sLoginCallback;
    public static LogoutCallback sLogoutCallback;
    public static PayCallback sPayCallback;
    public static ExitCallback sExitCallback;
    public static UpdateCallback sUpdateCallback;
    public static BindPhoneCallback sBindPhoneCallback;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        if (sSDKManager == null) {
            sSDKManager = new SDKManager();
        }
        return sSDKManager;
    }

    public static Activity getActivity() {
        // Fails with a NullPointerException until init has stored an Activity; the permission
        // helpers depend on this.
        if (sActivity == null) {
            throw new NullPointerException("u must init SDK first");
        }
        return sActivity;
    }

    /**
     * 获取OAID
     */
    public String getOaid() {
        return DeviceTool.getOaid();
    }

    public void setLoginData(LoginData data) {
        mLoginData = data;
    }

    public LoginData getLoginData() {
        return mLoginData;
    }

    /**
     * 初始化Application
     */
    public void applicationInit(Application application) {
        if (application == null) {
            LogUtils.e("application null");
        }
        SDKUtils.applicationInit(application);
    }

    /**
     * 初始化SDK
     */
    public void init(Activity activity, boolean isDebug) {
        // Init is one-shot: once SDKUtils reports initialized, later calls only log. That flag is
        // read from SDKUtils and not set here.
        if (SDKUtils.sSDKInfo.isInit()) {
            LogUtils.i("sdk already init");
            return;
        }
        // A null activity is not stored, but it is still passed on to SDKUtils.init.
        if (activity != null) {
            // 获取当前游戏主Activity
            sActivity = activity;
        }
        // 是否开启日志
        SDKUtils.sSDKInfo.setDebug(isDebug);
        SDKUtils.init(activity);
        InitConfigModule.start();
    }

    /**
     * 游戏登录
     */
    public void login(Activity activity) {
        // Login is refused with a toast while the SDK is not initialized.
        if (!SDKUtils.sSDKInfo.isInit()) {
            ToastUtils.showShort("初始化失败，请重启游戏");
            return;
        }
        SDKUtils.login(activity);
    }

    /**
     * 游戏登出
     */
    public void logout(Activity activity) {
        if (Utils.isSpace(SDKUtils.sSDKUserData.getCurUserId())) {
            ToastUtils.showShort("请先登录");
            return;
        }
        // The saved credentials are skipped only when the password is the literal "1000".
        // getCurPassword is dereferenced here, so it must not be null.
        if (!SDKUtils.sSDKUserData.getCurPassword().equals("1000")) {
            SDKDBUtils.getInstance().saveUserData(activity, SDKUtils.sSDKUserData.getCurUserName(), SDKUtils.sSDKUserData.getCurPassword());
        }
        // The actual state reset and the game notification happen in logoutCallback.
        logoutCallback();
    }


    /**
     * 更新用户角色信息
     */
    public void setUserInfo(int type, UserRoleData data) {
        if (Utils.isSpace(SDKUtils.sSDKUserData.getCurUserId())) {
            ToastUtils.showShort("请先登录");
            return;
        }
        // Type 4 uses the lighter verifySimple check and every other type the full one; a failed
        // check returns silently, unlike pay, which shows a toast.
        if (type == 4) {
            if (!SDKUtils.verifyGameRoleDataSimple(data)) {
                return;
            }
        } else {
            if (!SDKUtils.verifyGameRoleData(data)) {
                return;
            }
        }
        // No role update is sent while the exit-tip dialog is showing.
        if (ExitGameTipDialog.isShow()) {
            LogUtils.i("already ready exit game,stop update");
            return;
        }
        // The caller's object itself is stamped with the user id and kept as the shared role data,
        // and only then are the three modules given it.
        data.setUserId(SDKUtils.sSDKUserData.getCurUserId());
        SDKUtils.sUserRoleData = data;

        CertificationModule.updateOnlineTime();
        UserDataModule.update(type, data);
        collection.setUserInfo(type, data.getServerId(), data.getRoleId(), data.getRoleName(), data.getRoleLevel());
    }


    /**
     * 支付
     */
    public void pay(Activity activity, UserRoleData roleData, UserPayData payData) {
        if (Utils.isSpace(SDKUtils.sSDKUserData.getCurUserId())) {
            ToastUtils.showShort("请先登录");
            return;
        }
        // The checks run in a fixed order: login, then role data, then order data, each with its
        // own toast.
        if (!SDKUtils.verifyGameRoleData(roleData)) {
            ToastUtils.showShort("请正确配置角色信息");
            return;
        }
        if (!SDKUtils.verifyOrderData(payData)) {
            ToastUtils.showShort("请正确配置订单信息");
            return;
        }
        roleData.setUserId(SDKUtils.sSDKUserData.getCurUserId());
        SDKUtils.sUserRoleData = roleData;
        // The role is reported as type 3 before SDKUtils.pay starts, so the modules receive it
        // whatever the payment outcome is.
        UserDataModule.update(3, roleData);
        collection.setUserInfo(3, roleData.getServerId(), roleData.getRoleId(), roleData.getRoleName(), roleData.getRoleLevel());
        SDKUtils.pay(activity, payData);
    }


    /**
     * 手机绑定
     */
    public void bindPhone(Activity activity) {
        if (Utils.isSpace(SDKUtils.sSDKUserData.getCurUserId())) {
            ToastUtils.showShort("请先登录");
            return;
        }
        if (SDKUtils.sSDKUserData.isBindPhoneState()) {
            ToastUtils.showShort("账号已绑定手机");
            return;
        }
        // The shared sActivityType is set before the launch so that it already holds 3 when
        // SDKActivity starts.
        SDKUtils.sActivityType = 3;
        activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
    }

    /**
     * 游戏退出
     */
    public void exit(final Activity activity) {
        // Without a registered exit callback, no dialog is shown at all.
        if (sExitCallback == null) return;
        final NewYNDialog dialog = new NewYNDialog(activity);
        dialog.setTitle("提示").setMessage("确定要退出游戏吗？").setPositive("退出游戏")
                .setNegtive("再玩一会").setOnClickBottomListener(new NewYNDialog.OnClickBottomListener() {

            @Override
            public void onPositiveClick() {
                // The dialog is dismissed before onExit so it does not outlive the game's exit
                // handling.
                dialog.dismiss();
                sExitCallback.onExit();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //---------------------------------------------------------
    public SDKManager setInitCallback(InitCallback initCallback) {
        // Each setter returns getInstance(), which allows calls such as
        // setInitCallback(a).setLoginCallback(b) to be chained.
        sInitCallback = initCallback;
        return getInstance();
    }

    public SDKManager setLoginCallback(LoginCallback loginCallback) {
        sLoginCallback = loginCallback;
        return getInstance();
    }

    public SDKManager setLogoutCallback(LogoutCallback logoutCallback) {
        sLogoutCallback = logoutCallback;
        return getInstance();
    }

    public SDKManager setPayCallback(PayCallback payCallback) {
        sPayCallback = payCallback;
        return getInstance();
    }

    public SDKManager setExitCallback(ExitCallback exitCallback) {
        sExitCallback = exitCallback;
        return getInstance();
    }

    public SDKManager setUpdateCallback(UpdateCallback updateCallback) {
        sUpdateCallback = updateCallback;
        return getInstance();
    }

    public SDKManager setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
        sBindPhoneCallback = bindPhoneCallback;
        return getInstance();
    }

    //---------------------------------------------------------

    public static void loginCallback(LoginData data) {
        // Everything here depends on a login callback being set; without one, the login data is
        // not stored either.
        if (sLoginCallback != null) {
            getInstance().setLoginData(data);
            // The float state is forced to true just before it is checked, so showFloat is always
            // attempted; showFloat still returns if there is no user id.
            SDKUtils.sSDKUserData.setShowFloatState(true);
            if (SDKUtils.sSDKUserData.isShowFloatState()) {
                showFloat();
            }
            String onlineText = SDKUtils.sSDKUserData.getOnlineText();
            if (!Utils.isSpace(onlineText)) {
                // getActivity throws if init never received an Activity.
                TipDialog.show(getActivity(), onlineText);
            }
            ToastUtils.showShort("登录成功");
            sLoginCallback.onSuccess(data);
        }
    }

    public static void logoutCallback() {
        // Order matters: the logout is sent with the current user id before resetData clears it,
        // and the float window is hidden before the user data is wiped.
        getInstance().setLoginData(null);
        FloatWindowModule.hide();
        CertificationModule.update("quit");
        collection.setLogout(SDKUtils.sSDKUserData.getCurUserId());
        SDKUtils.sSDKUserData.resetData();
        SDKUtils.sUserRoleData.resetData();
        UserDataModule.shutdown(true);
        // The game's logout callback is optional and runs last, after all SDK state is cleared.
        if (sLogoutCallback != null) {
            sLogoutCallback.onSuccess();
        }
    }

    //---------------------------------------------------------

    /**
     * 显示悬浮窗
     */
    public static void showFloat() {

        // An uninitialized SDK gives a toast, while a missing user id returns silently, because
        // loginCallback and onResume call this automatically.
        if (!SDKUtils.sSDKInfo.isInit()) {
            ToastUtils.showShort("初始化失败，请重启游戏");
            return;
        }
        if (Utils.isSpace(SDKUtils.sSDKUserData.getCurUserId())) {
            return;
        }
        // The float ball is built lazily on first show, using the stored main Activity rather than
        // the current one.
        if (FloatWindowModule.mFloatBallManager == null) {
            FloatWindowModule.initSinglePageFloatBall(sActivity);
        }
        FloatWindowModule.mFloatBallManager.show();
    }

    /**
     * 隐藏悬浮窗
     */
    public static void hideFloat() {
        if (!SDKUtils.sSDKInfo.isInit()) {
            ToastUtils.showShort("初始化失败，请重启游戏");
            return;
        }
        FloatWindowModule.hide();
    }

    public void onCreate(Bundle savedInstanceState) {
        collection.onAppActive();
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        collection.onResume(activity);
        // The float window is re-shown only while logged in and initialized; onStop hides it
        // again.
        if (getInstance().getLoginData() != null) {
            if (SDKUtils.sSDKInfo.isInit()) {
                showFloat();
            }
        }
    }

    public void onPause(Activity activity) {
        collection.onPause(activity);
    }

    public void onStop(Activity activity) {
        // The float window is hidden only if it has been created; the manager is not cleared, so
        // the next onResume reuses it.
        if (FloatWindowModule.mFloatBallManager != null) {
            FloatWindowModule.mFloatBallManager.hide();
        }
    }


    public void onRestart(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    public void onDestroy(Activity activity) {
        GISM.onExitApp();
        // Killing its own process ends the whole app, not just the Activity.
        android.os.Process.killProcess(android.os.Process.myPid());
        sActivity.finish();
        System.exit(0);
    }

    /**
     * 是否已有拨打电话权限
     */
    public static boolean existCallPhonePermission() {
        // Runtime permissions do not exist below API 23 (M), so older devices report true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * 是否已有读取短信权限
     */
    public static boolean existReadSMSPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * getCallPhonePermission 获取拨打电话权限
     */
    public static void getCallPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The list holds at most one entry, and the request is made only if that permission is
            // missing.
            List<String> requestPermissions = new ArrayList<>();

            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.CALL_PHONE);
            }
            if (!requestPermissions.isEmpty()) {
                // Request code 0 is used. Results go to the Activity's own
                // onRequestPermissionsResult, since the one in this class does nothing.
                getActivity().requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), 0);
            }
        }
    }

    /**
     * getReadSMSPermission 获取读取短信权限
     */
    public static void getReadSMSPermission() {
        // Follows the same pattern as getCallPhonePermission, applied to READ_SMS and also using
        // request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermissions = new ArrayList<>();
            if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.READ_SMS);
            }

            if (!requestPermissions.isEmpty()) {
                getActivity().requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), 0);
            }
        }
    }


    public String getSDKVersion() {
        // A fixed version string, independent of any build configuration.
        return "2.0.0";
    }
}
