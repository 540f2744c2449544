/*
 * Keeps the SDK's shared state in static fields and runs its startup, login, pay and report flows
 * from one class. applicationInit must run first: it reads the manifest meta-data into the shared
 * SDKInfo. init then builds the channel tags, loads saved login hints, sends the start report and
 * starts a one-thread timer that keeps calling onReport. login and pay choose a screen code in
 * sActivityType and then open SDKActivity, or they call SDKHelper or the server first. Reports are
 * queued through httpGet onto one "http" HandlerThread, which is started on first use. The other
 * helpers keep per-day account records in SharedPreferences, save screenshots, look up pay types
 * and check role and order data.
 */
package com.galtenix.sdk.util.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.bytedance.hume.readapk.HumeSDK;
import com.heepay.plugin.exception.CrashHandler;
import com.galtenix.sdk.bean.UserPayData;
import com.galtenix.sdk.bean.UserRoleData;
import com.galtenix.sdk.bean.sdk.CustomerServeiceInfo;
import com.galtenix.sdk.bean.sdk.SDKInfo;
import com.galtenix.sdk.bean.sdk.SDKUserDO;
import com.galtenix.sdk.bean.sdk.SDKUserData;
import com.galtenix.sdk.handler.HttpHandler;
import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.helper.SDKHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.plugin.ApplicationInit;
import com.galtenix.sdk.plugin.KuaiShou;
import com.galtenix.sdk.plugin.TouTiao;
import com.galtenix.sdk.plugin.trackingIO;
import com.galtenix.sdk.ui.SDKActivity;
import com.galtenix.sdk.ui.dialog.LoadWaitDialog;
import com.galtenix.sdk.ui.fragment.ContactGMFragment;
import com.galtenix.sdk.util.AppUtils;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.SPUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.http.Response;
import com.galtenix.sdk.util.http.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtils {

    /**
     * Screen code written just before each SDKActivity start in this class. The Intent carries no
     * extras, so the code must be set before startActivity. Values used here are 0, 1, 4, 6, 7 and
     * 8.
     */
    public static int sActivityType = 0;

    public static String sFindAccount;

    /**
     * Shared by every flow here: applicationInit and init fill it, and the start-report callback
     * sets its start-report flag.
     */
    public static SDKInfo sSDKInfo = new SDKInfo();

    /**
     * onReport treats an empty current user id as "nobody logged in", and pay reads its real-name
     * flags; applicationInit seeds its domain names.
     */
    public static SDKUserData sSDKUserData = new SDKUserData();

    public static UserRoleData sUserRoleData = new UserRoleData();

    /**
     * pay replaces this only on the paths that go on to the pay screen, so a refused request
     * leaves the previous order here.
     */
    public static UserPayData sUserPayData = new UserPayData();

    /**
     * The pay-type helpers below treat a null set as "no restriction": isOpenPayType returns true,
     * while the size and type getters return 0.
     */
    public static HashSet<Integer> sPayTypeSet = new HashSet<>();

    /**
     * Milliseconds counted toward the next alive report. It starts at 590 s so that the first
     * timer tick (+10 s) reaches the 600 s threshold and sends an alive report at once, if a user
     * is logged in.
     */
    private static long mTimerTime = 590 * 1000;

    /**
     * Added to mTimerTime on each tick, and also used as the timer's initial delay.
     */
    private static long mTimerPeriod = 10 * 1000;

    /**
     * Delay between the end of one tick and the start of the next. Each tick adds only 10 s to the
     * counter, so after a reset it takes 60 ticks, about an hour, to climb from 0 back to 600 s.
     */
    private static long mTimerAdd = 60 * 1000;

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class. The
     * class must therefore first be touched on the main thread for runMainThread to post there.
     */
    private static final Handler MAIN_HANDLER = new Handler();

    /**
     * Also serves as init's run-once guard: when it is non-null, init has already run and does
     * nothing.
     */
    private static ScheduledExecutorService scheduledExecutorService = null;

    public static void applicationInit(Application application) {
        // Must run before init, because init copies the app id stored here into its tags.
        Utils.init(application);
        DeviceTool.loadOAID(application);
        // 用户数据收集
        ApplicationInit.getData(application);

        // A sub-game id or key overrides the base one; for example, xy_game_id 100 with
        // xy_sub_game_id 205 gives 205. getConfig toasts for any absent key, so missing optional
        // sub keys also show a toast.
        String appId = getConfig(application, "xy_game_id");
        String appKey = getConfig(application, "xy_game_key");

        if (!Utils.isSpace(getConfig(application, "xy_sub_game_id"))) {
            appId = getConfig(application, "xy_sub_game_id");
        }

        if (!Utils.isSpace(getConfig(application, "xy_sub_game_key"))) {
            appKey = getConfig(application, "xy_sub_game_key");
        }

        // Both values are stored only together; if either is blank, SDKInfo keeps whatever id and
        // key it already had.
        if (Utils.isSpace(appId) || Utils.isSpace(appKey)) {
            LogUtils.e("Please config appId and appKey first!");
        } else {
            LogUtils.i("applicationInit: " + appId);
            sSDKInfo.setAppId(appId);
            sSDKInfo.setAppKey(appKey);
        }
        // The server's address is the starting value of every domain; init's answer may move them.
        sSDKUserData.setDomainNames(getConfig(application, "xy_sdk_domain"));
    }

    public static void init(final Context context) {
        if (scheduledExecutorService == null) {
            // 开启崩溃日志记录
            CrashHandler.getInstance().init(context);
            // An empty cached value is treated as the first launch. Writing "true" makes every
            // later launch skip this branch.
            if (DeviceTool.readCache(context, "s_isfirstStart").equals("")) {
                sSDKInfo.setFirstStart(true);
                DeviceTool.writeCache(context, "s_isfirstStart", "true");
            }
            sSDKInfo.setAppTag(sSDKInfo.getAppId());
            // getChannelTag may also initialise ad and tracking plugins as a side effect, so it
            // runs only once, inside this guard.
            sSDKInfo.setTag1(getChannelTag(context));

            // 设置对外参数
            sSDKInfo.setTag2(sSDKInfo.getAppId());
            sSDKInfo.setTag3(sSDKInfo.getTag1());
            sSDKInfo.setTag4(sSDKInfo.getTag1());

            // Saved phone-login hints from the "yyUtils" preferences. login needs all three to be
            // non-blank before it tries auto login by alive id.
            sSDKInfo.setAliveId(SPUtils.getInstance("yyUtils").getString("alive_id"));
            sSDKInfo.setLastPhoneNumber(SPUtils.getInstance("yyUtils").getString("phone_number"));
            sSDKInfo.setPhoneLoginUserName(SPUtils.getInstance("yyUtils").getString("phone_user_name"));

            // 激活上报
            onReport(false);
            // 开启定时器
            scheduledExecutorService = Executors.newScheduledThreadPool(1);

            // Fixed-delay schedule: the first tick comes after 10 s, then each later tick 60 s
            // after the previous one ends. Exceptions are caught so that one failure does not stop
            // the executor from running later ticks.
            scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimerTime = mTimerTime + mTimerPeriod;
                        onReport(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mTimerPeriod, mTimerAdd, TimeUnit.MILLISECONDS);
        }
    }

    // 登录逻辑
    public static void login(Activity activity) {
        // 登录上报
        loginUpload();

        // The login report is sent first, whatever path follows. The checks run in this order:
        // first launch with no stored account opens screen 4, or screen 8 if registration is off.
        // Otherwise, if all three phone hints are present, auto login by alive id runs. Otherwise
        // a saved phone number opens screen 7. Otherwise the first stored account logs in
        // automatically. A first launch that already has stored accounts goes through the else
        // branch.
        List<SDKUserDO> userDOList = SDKDBUtils.getInstance().getUserDataList(activity);
        if (sSDKInfo.isFirstStart() && userDOList.size() == 0) {
            if (sSDKInfo.isAllowUserRegister()) {
                sActivityType = 4;
                activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
            } else {
                sActivityType = 8;
                activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
            }
        } else {
            // 自动登录,当存有本手机号的时候正常使用手机号快捷登录
            if (Utils.isSpace(sSDKInfo.getAliveId())
                    || Utils.isSpace(sSDKInfo.getLastPhoneNumber())
                    || Utils.isSpace(sSDKInfo.getPhoneLoginUserName())) {
                // Reached when at least one of the three hints is blank.
                if (!Utils.isSpace(sSDKInfo.getLastPhoneNumber())) {
                    sActivityType = 7;
                    activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
                } else {
                    if (userDOList.size() > 0) {
                        // Only the first entry is tried. It logs in automatically only if both its
                        // user name and safe password are non-blank; otherwise the account screen
                        // 0 opens.
                        SDKUserDO userDO = userDOList.get(0);
                        if (Utils.isSpace(userDO.getUserName()) || Utils.isSpace(userDO.getSafePassword())) {
                            sActivityType = 0;
                            activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
                        } else {
                            SDKHelper.getInstance().autoLogin(activity, userDO.getUserName(), userDO.getSafePassword());
                        }
                    } else {
                        sActivityType = 0;
                        activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
                    }
                }
            } else {
                SDKHelper.getInstance().autoLoginByAliveId(activity, sSDKInfo.getAliveId(),
                        sSDKInfo.getLastPhoneNumber(), sSDKInfo.getPhoneLoginUserName());
            }
        }
    }

    // 登录上报
    private static void loginUpload() {
        // Fire-and-forget report: the reply is only logged, and a failure only dismisses the wait
        // dialog.
        String loginUploadUrl = SDKGetUrlHelper.getLoginUploadUrl();

        LogUtils.i("loginUpload: " + loginUploadUrl);
        HttpUtils.call(Request.withUrl(loginUploadUrl), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                LogUtils.i("loginUpload: " + response.getString());
            }

            @Override
            public void onFailed(Exception e) {
                LoadWaitDialog.dismiss();
            }
        });
    }

    public static void openContactGM(final FragmentActivity activity) {
        final String url = SDKGetUrlHelper.getCustomerServiceUrl();
        LogUtils.i("openContactGM" + url);
        final Request request = Request.withUrl(url);

        // The wait dialog is dismissed first thing on both the reply path and the failure path.
        LoadWaitDialog.show(activity);
        HttpUtils.call(request, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                LoadWaitDialog.dismiss();
                String jsonStr = response.getString();
                LogUtils.i("openContactGM: " + jsonStr);
                String ret = JsonUtils.getString(jsonStr, "ret");
                String msg = JsonUtils.getString(jsonStr, "msg");
                String data = JsonUtils.getString(jsonStr, "data");

                // ret "0" means success. The contact fields from data are stored in the static
                // ContactGMFragment.sCustomerServerInfo before the fragment is added. The fragment
                // goes into the container found by the name "xf_fragment", and is put on the back
                // stack so Back removes it.
                if ("0".equals(ret)) {
                    String officialWebsite = JsonUtils.getString(data, "official_website");
                    String phoneNumber = JsonUtils.getString(data, "phone_number");
                    String qq = JsonUtils.getString(data, "qq");
                    String wechatOfficialAccount = JsonUtils.getString(data, "wechat_official_account");

                    ContactGMFragment.sCustomerServerInfo = new CustomerServeiceInfo(officialWebsite, phoneNumber, qq, wechatOfficialAccount);
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .add(ResourceUtils.getIdByName("xf_fragment"), new ContactGMFragment(), "flag")
                            .addToBackStack(null)
                            .commit();
                } else {
                    // A blank message becomes a generic failure text; otherwise the server message
                    // is shown after a colon.
                    msg = Utils.isSpace(msg) ? "请求失败" : "：" + msg;
                    ToastUtils.showShort(msg);
                }
            }

            @Override
            public void onFailed(Exception e) {
                LoadWaitDialog.dismiss();
            }
        });
    }

    // 支付逻辑,先判断是否开启了实名认证
    public static void pay(final Activity activity, final UserPayData userPayData) {
        // If real-name certification is off, the pay screen (code 1) opens with no server check.
        // If it is on, pay certification is required and the user is not certified, the
        // certification screen (code 6) opens instead. Only the remaining case asks the server.
        if (!sSDKUserData.isOpenRealNameCertification()) {
            sUserPayData = userPayData;
            sActivityType = 1;
            activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
            return;
        } else if (sSDKUserData.isShowPayCertification() && !sSDKUserData.isRealNameCertificationState()) {
            ToastUtils.showLong("根据相关法规，请先完成实名认证");
            sActivityType = 6;
            activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
            return;
        }

        LoadWaitDialog.show(activity);
        // The amount goes into the request as text. The server's data.open must be "1" for paying
        // to go ahead; otherwise its optional data.text is shown as a toast.
        final String goodsUrl = SDKGetUrlHelper.getAllowPayUrl(String.valueOf(userPayData.getMoney()));

        LogUtils.i("getAllowPayUrl : " + goodsUrl);
        HttpUtils.call(Request.withUrl(goodsUrl), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                LoadWaitDialog.dismiss();
                String jsonStr = response.getString();
                LogUtils.i("getAllowPayUrl: " + jsonStr);
                String ret = JsonUtils.getString(jsonStr, "ret");
                String msg = JsonUtils.getString(jsonStr, "msg");
                String data = JsonUtils.getString(jsonStr, "data");

                if ("0".equals(ret)) {
                    String open = JsonUtils.getString(data, "open");
                    if ("1".equals(open)) {
                        sUserPayData = userPayData;
                        sActivityType = 1;
                        activity.startActivity(new Intent(activity.getBaseContext(), SDKActivity.class));
                    } else {
                        String showText = JsonUtils.getString(data, "text");
                        if (!Utils.isSpace(showText)) {
                            ToastUtils.showLong(showText);
                        }
                    }
                } else {
                    if (!Utils.isSpace(msg)) {
                        ToastUtils.showShort("支付失败：" + msg);
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                LoadWaitDialog.dismiss();
                ToastUtils.showShort("网络错误");
            }
        });
    }

    public static void onReport(boolean type) {
        try {
            // Each call can send two reports. The start report is re-sent on every call, so on
            // every timer tick too, until one reply has ret 0 and sets isStartReport. The alive
            // report is sent either when forced by type or when the counter has reached 600 s and
            // a user is logged in.
            if (!sSDKInfo.isStartReport()) {
                // start
                String data = String.format("start\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d\t%s"
                        , sSDKInfo.getTag1(), sSDKInfo.getTag2(), sSDKInfo.getTag3(), sSDKInfo.getTag4(), DeviceTool.getDeviceUUID(),
                        "Android", Build.VERSION.RELEASE, Build.MODEL, Utils.getApp().getPackageName(), AppUtils.getAppVersionCode(), AppUtils.getAppVersionName(), "2.0.0",
                        DeviceTool.getDeviceId(), DeviceTool.getAndroidId(), DeviceTool.getICCID(), sSDKInfo.getFirstStart(), DeviceTool.getOaid());
                String url = "https://log.report.example/log/event.php?ver=1&data=" + URLEncoder.encode(data, "UTF-8");
                LogUtils.i("start url: " + url);
                httpGet(0x05, url, new HttpCallback() {
                    @Override
                    public void httpCallback(int what, int ret, String msg) {
                        // Only ret 0 marks the start report as sent; any other result leaves the
                        // flag false, so the next call tries again.
                        if (ret == 0) {
                            sSDKInfo.setStartReport(true);
                        }
                    }
                });
            }

            // A forced report with nobody logged in stops here, after the start report has already
            // been attempted above.
            if (type && sSDKUserData.getCurUserId().equals("")) {
                LogUtils.i("please login first");
                return;
            }

            // Example: with the counter at 600 000 ms and user id "u1", the alive report is sent
            // and the counter resets to 0. A forced call also resets it, which delays the next
            // timed report.
            if (type || (mTimerTime >= 10 * 60 * 1000 && !sSDKUserData.getCurUserId().equals(""))) {
                mTimerTime = 0;
                // alive-存活
                String data = String.format("alive\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s",
                        sSDKInfo.getTag1(), sSDKInfo.getTag2(), sSDKInfo.getTag3(), sSDKInfo.getTag4(), DeviceTool.getDeviceUUID(),
                        sSDKUserData.getCurUserId(), sUserRoleData.getServerId(), sUserRoleData.getRoleId(), sUserRoleData.getRoleName(), sUserRoleData.getRoleLevel());
                String url = SDKGetUrlHelper.getEventUrl() + "?ver=1&data=" + URLEncoder.encode(data, "UTF-8");
                LogUtils.i("update user info : " + type + " : " + url);
                // No callback is passed, so the alive report's result is ignored.
                httpGet(0x05, url, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void runMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    /**
     * Result hook for httpGet, which passes it to the handler in Message.obj next to the request
     * code given as what.
     */
    public interface HttpCallback {
        void httpCallback(int what, int ret, String msg);
    }

    public static void httpGet(int what, String url, SDKUtils.HttpCallback httpCallback) {
        // A pooled Message carries the URL in its Bundle under "url", the request code in what and
        // the callback in obj, so the handler needs nothing else.
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("url", url);
        msg.setData(b);
        msg.what = what;
        msg.obj = httpCallback;
        getHttpHandler().sendMessage(msg);
    }

    private static HandlerThread mHandlerThread;
    private static HttpHandler mHttpHandler;

    private static HttpHandler getHttpHandler() {
        // Starts the single "http" HandlerThread and its HttpHandler on first use. Every later
        // request is queued on that same thread, in the order it was sent.
        if (mHttpHandler == null) {
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("http");
                mHandlerThread.start();
            }
            mHttpHandler = new HttpHandler(mHandlerThread.getLooper());
        }
        return mHttpHandler;
    }

    public static String getChannelTag(Context context) {
        // The tag comes from one of three sources, tried in order: the HumeSDK channel, the last
        // line of the installed APK file, then the default. Manifest-based tracking setup runs
        // only on the last two paths.
        String tag = "0000000000";
        String channel = HumeSDK.getChannel(context);
        LogUtils.i("HumeSDKChannel: " + channel);
        if (!Utils.isSpace(channel)) {
            // Example: "123_abc" gives tag "abc" and app id "123", inits TouTiao and returns
            // early, which skips the APK scan and trackingIO. "a_b_c" splits into three parts and
            // falls through.
            String[] split = channel.split("_");
            if (split.length == 2) {
                tag = split[1];
                String appID = split[0];
                LogUtils.i("toutiao init#" + "tag: " + tag + " channel: " + channel + " appid:" + appID);
                TouTiao.init(context, channel, appID);
                return tag;
            }
        }

        RandomAccessFile randomaccessfile = null;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            String path = ai.publicSourceDir;
            // Falls back from publicSourceDir to sourceDir, then to getPackageCodePath, whenever a
            // path is null or empty.
            if ((path == null) || (path.length() <= 0)) {
                path = ai.sourceDir;
                if ((path == null) || (path.length() <= 0))
                    path = context.getPackageCodePath();
            }
            if (path.length() > 0) {
                randomaccessfile = new RandomAccessFile(path, "r");
                // The scan walks backward from the last byte. Each pass seeks back to index before
                // decrementing it, so the next read returns the byte at the previous index. Once a
                // '\n' is read, the pointer sits just past it, and readLine returns the text from
                // there to the end of the file.
                long index = randomaccessfile.length() - 1L;
                randomaccessfile.seek(index);
                // 从安装包末尾向前查找最后一行的广告配置
                String lastLine = null;
                do {
                    if (index < 0L)
                        break;
                    if ((char) randomaccessfile.read() == '\n') {
                        // readLine maps each byte to one char; getting the ISO-8859-1 bytes back
                        // restores the raw bytes, which are then decoded as GBK.
                        lastLine = new String(randomaccessfile.readLine().getBytes("ISO-8859-1"), "gbk");
                        break;
                    }
                    randomaccessfile.seek(index);
                    index--;
                } while (true);

                LogUtils.i("AD INFO" + lastLine);
                // If no newline was found, lastLine is still null and decode throws. The generic
                // catch below logs "not config" and the tag stays at its default.
                String decoded = URLDecoder.decode(lastLine, "UTF-8");

                // A line that passes this test but does not hold a JSON object, for example one
                // starting with '[', makes JSONObject throw. That error is printed and the tag is
                // left as it was.
                if ((decoded.contains("{") && decoded.contains("}")) || (decoded.contains("[") && decoded.contains("]"))) {
                    LogUtils.i("AD INFO DECODE: " + decoded);
                    JSONObject jsonObject = new JSONObject(decoded);
                    // Example: {"sdk_tag":"xyz"} gives the tag "xyz".
                    if (jsonObject.has("sdk_tag")) {
                        tag = jsonObject.getString("sdk_tag");
                    }

                    if (jsonObject.has("TouTiao_Channel") && jsonObject.has("TouTiao_Aid")) {
                        String channelTT = jsonObject.getString("TouTiao_Channel");
                        String aid = jsonObject.getString("TouTiao_Aid");
                        if (!channelTT.equals("") && !aid.equals("")) {
                            TouTiao.init(context, channelTT, aid);//初始化
                        }
                    }

                    // KuaiShou is initialised only when all three keys are present and non-blank.
                    if (jsonObject.has("KUAISHOU_APP_ID") && jsonObject.has("KUAISHOU_APP_NAME") && jsonObject.has("KUAISHOU_APP_CHANNEL")) {
                        String kuaishou_app_id = jsonObject.getString("KUAISHOU_APP_ID");
                        String kuaishou_app_name = jsonObject.getString("KUAISHOU_APP_NAME");
                        String kuaishou_app_channel = jsonObject.getString("KUAISHOU_APP_CHANNEL");

                        if (!Utils.isSpace(kuaishou_app_id) && !Utils.isSpace(kuaishou_app_name) && !Utils.isSpace(kuaishou_app_channel)) {
                            KuaiShou.init(kuaishou_app_id, kuaishou_app_name, kuaishou_app_channel);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.i("activity ad not config");
        } finally {
            if (randomaccessfile != null)
                try {
                    randomaccessfile.close();
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
        }

        // This runs before the empty-tag fallback below, so an empty sdk_tag reaches
        // trackingIO.init as an empty string.
        String confTag = DeviceTool.getConfig(context, "xy_tracking_key");
        if (confTag != null && !confTag.equals("")) {
            sSDKInfo.setTrackingAppKey(confTag);
            trackingIO.init(Utils.getApp(), confTag, tag);
        }

        // Only an empty string is replaced here; a non-empty value read from the APK line is
        // returned unchanged.
        if ("".equals(tag)) {
            tag = "0000000000";
        }
        return tag;
    }

    //生成指定位数的随机数(sdk)
    public static String randNumberStr(int randNumber) {
        // Each character is one digit from 0 to 9, made by truncating Math.random() * 10. For
        // example, a request for 4 digits might give "0371", with leading zeros kept. A count of 0
        // or less returns "".
        String randomCode = "";
        for (int i = 0; i < randNumber; i++) {
            randomCode += String.valueOf((int) (Math.random() * 10));
        }
        return randomCode;
    }

    public static boolean isOpenPayType(int type) {
        // A null set means every pay type is open.
        if (sPayTypeSet == null) {
            return true;
        }
        return sPayTypeSet.contains(type);
    }

    public static int getPayTypeSize() {
        if (sPayTypeSet == null) {
            return 0;
        }
        return sPayTypeSet.size();
    }

    public static int getPayType() {
        // On an empty set, next() throws NoSuchElementException, so callers should check
        // getPayTypeSize first. HashSet order is not defined, so with several types it is not
        // fixed which one comes back.
        if (sPayTypeSet == null) {
            return 0;
        }
        return sPayTypeSet.iterator().next();
    }

    /**
     * 判断当天是否登录过
     */
    public static boolean isDaysFirstLogin(String account) {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        // Keeps, in the "data" preferences, today's date (device clock, default locale) under
        // "time" and the accounts seen today joined by "&&" under "account". The method returns
        // true the first time an account is seen on a given day.
        String accountPath = "account";

        String timePath = "time";

        String fileName = "data";

        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        //从设备中获取时间
        long nowTime = System.currentTimeMillis();
//        今天的日期
        String nowDays = sim.format(new Date(nowTime));

//        获取全局区域的SharedPreferences
        preferences = Utils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE);
//        通过前面的getSharedPreferences得到的对象获得一个编辑器对象
        editor = preferences.edit();

//        获取上次登录的时间
        String oldTimes = preferences.getString(timePath, "");
//        替换今天的时间到缓存中
        if (oldTimes.equals("") || !oldTimes.equals(nowDays)) {
            // On a date change, clear drops yesterday's accounts. The clear is only written when
            // apply runs below.
            editor.clear();
            editor.putString(timePath, nowDays);
        }

        // The stored date is checked again here, so after a date change the old account list is
        // ignored even though the clear has not yet been applied.
        String oldAccounts = oldTimes.equals(nowDays) ? preferences.getString(accountPath, "") : "";
        if (oldAccounts.equals("")) {
            editor.putString(accountPath, account);
        } else {
            // Example: a stored "a&&b" with account "c" becomes "a&&b&&c" and returns true, while
            // account "b" returns false.
            String[] accounts = oldAccounts.split("&&");
            List<String> strings = Arrays.asList(accounts);
            if (strings.contains(account)) {
                // Returns without apply; this is reached only when the stored date is today, so no
                // clear is pending and nothing is lost.
                return false;
            } else {
                StringBuilder all = new StringBuilder();
                for (int i = 0; i < accounts.length; i++) {
                    all.append(accounts[i]);
                    all.append("&&");
                }
                all.append(account);
                editor.putString(accountPath, all.toString());
            }
        }
        editor.apply();
        return true;
    }

    /**
     * 判断当天是否第一次显示防沉迷
     */
    public static boolean isDaysFirstShowAuth(String account) {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        // Same per-day logic as isDaysFirstLogin, but in the separate "auth_data" file, so login
        // and authorisation prompts are counted independently.
        String accountPath = "account";

        String timePath = "time";

        String fileName = "auth_data";

        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        //从设备中获取时间
        long nowTime = System.currentTimeMillis();
//        今天的日期
        String nowDays = sim.format(new Date(nowTime));

//        获取全局区域的SharedPreferences
        preferences = Utils.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE);
//        通过前面的getSharedPreferences得到的对象获得一个编辑器对象
        editor = preferences.edit();

//        获取上次登录的时间
        String oldTimes = preferences.getString(timePath, "");
//        替换今天的时间到缓存中
        if (oldTimes.equals("") || !oldTimes.equals(nowDays)) {
            editor.clear();
            editor.putString(timePath, nowDays);
        }

        String oldAccounts = oldTimes.equals(nowDays) ? preferences.getString(accountPath, "") : "";
        if (oldAccounts.equals("")) {
            editor.putString(accountPath, account);
        } else {
            String[] accounts = oldAccounts.split("&&");
            List<String> strings = Arrays.asList(accounts);
            if (strings.contains(account)) {
                return false;
            } else {
                StringBuilder all = new StringBuilder();
                for (int i = 0; i < accounts.length; i++) {
                    all.append(accounts[i]);
                    all.append("&&");
                }
                all.append(account);
                editor.putString(accountPath, all.toString());
            }
        }
        editor.apply();
        return true;
    }

    public static void screenshot(Activity activity) {
        // Uses the decor view's drawing cache to capture the whole window, including the system
        // bar backgrounds.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            try {
                // Screenshots go into a "lotosdk" folder at the top of external storage.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lotosdk");
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Names have one-second resolution, so two screenshots taken in the same second
                // share a file name and the second overwrites the first.
                SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
                String nowTime = sim.format(new Date());

                String filePath = file + "/" + nowTime + ".png";
                File imagePath = new File(filePath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imagePath);
                    boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    Uri uri = Uri.fromFile(imagePath);
                    // The media scanner broadcast makes the saved file show up in the gallery; it
                    // is sent even when compress returned false.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    if (compress) {
                        ToastUtils.showLong("截图成功，已保存至手机相册");
                    } else {
                        ToastUtils.showLong("截图失败，请手动保存哦");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getConfig(Context context, String key) {
        String value = "";
        try {
            // Reads the application's manifest meta-data. String.valueOf turns non-string values
            // into text; for example, an integer 100 becomes "100". A missing key shows a toast
            // and returns "", and a NameNotFoundException also returns "" but with no toast.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null && bundle.containsKey(key)) {
                value = String.valueOf(bundle.get(key));
            } else {
                ToastUtils.showShort("获取" + key + "失败");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    // 限制输入框的最大输入长度
    public static void setEditTextLengthLimit(EditText et, int maxLength) {
        // setFilters replaces every existing filter on the field with this single length limit.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        InputFilter[] filters = {lengthFilter};
        et.setFilters(filters);
    }

    // 外部调用验证角色信息
    public static boolean verifyGameRoleDataSimple(UserRoleData userRoleData) {
        // Looser check that requires only the server id and server name.
        if (Utils.isSpace(userRoleData.getServerId())) {
            LogUtils.e("服务器ID为空");
            return false;
        }
        if (Utils.isSpace(userRoleData.getServerName())) {
            LogUtils.e("服务器名称为空");
            return false;
        }
        return true;
    }

    // 外部调用验证角色信息
    public static boolean verifyGameRoleData(UserRoleData userRoleData) {
        // Stops at the first blank field, logs which one it is and returns false.
        if (Utils.isSpace(userRoleData.getServerId())) {
            LogUtils.e("服务器ID为空");
            return false;
        }
        if (Utils.isSpace(userRoleData.getServerName())) {
            LogUtils.e("服务器名称为空");
            return false;
        }
        if (Utils.isSpace(userRoleData.getRoleId())) {
            LogUtils.e("角色ID为空");
            return false;
        }
        if (Utils.isSpace(userRoleData.getRoleName())) {
            LogUtils.e("角色名称为空");
            return false;
        }
        if (Utils.isSpace(userRoleData.getRoleLevel())) {
            LogUtils.e("角色等级为空");
            return false;
        }
        return true;
    }

    // 外部调用验证订单信息
    public static boolean verifyOrderData(UserPayData userPayData) {
        // The amount is compared with SDKManager.LESS_PAY_MONEY; the log text gives the minimum as
        // one fen.
        if (userPayData.getMoney() < SDKManager.LESS_PAY_MONEY) {
            LogUtils.e("支付金额不能小于1分钱");
            return false;
        }
        if (Utils.isSpace(userPayData.getGoodsName())) {
            LogUtils.e("商品名称为空");
            return false;
        }
        if (Utils.isSpace(userPayData.getOrderId())) {
            LogUtils.e("订单编号为空");
            return false;
        }
        return true;
    }

}
