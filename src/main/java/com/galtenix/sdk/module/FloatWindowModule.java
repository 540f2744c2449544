/*
 * Shows a floating ball over the host activity and, when it is tapped by a logged-in user, opens
 * FloatWebActivity. init() downloads a server-named PNG into external storage and builds the ball
 * only after a fresh download. If the file already exists it returns early, and building is left
 * to a direct call of initSinglePageFloatBall. The ball uses the downloaded image when a name is
 * set and the file exists, and falls back to the "galtenix" drawable from BackGroudSeletor
 * otherwise. hide() and show() act on the shared static manager and do nothing until a ball has
 * been built.
 */
package com.galtenix.sdk.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.ui.FloatWebActivity;
import com.galtenix.sdk.ui.floatball.FloatBallManager;
import com.galtenix.sdk.ui.floatball.ball.FloatBallConfig;
import com.galtenix.sdk.ui.floatball.util.BackGroudSeletor;
import com.galtenix.sdk.util.DensityUtils;
import com.galtenix.sdk.util.FileUtils;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.http.Response;
import com.galtenix.sdk.util.http.ResponseCallback;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.io.File;

/**
 * 悬浮球相关操作
 */

public class FloatWindowModule {

    /**
     * Shared by hide(), show() and the click listener, and replaced by a new manager on every
     * initSinglePageFloatBall call.
     */
    public static FloatBallManager mFloatBallManager;

    /**
     * Built once when the class loads, as external storage root/lotosdk/float/<floatImage>.png, so
     * the float image name must already be stored in sSDKUserData by then; a name set later does
     * not change this path.
     */
    private static String mFloatImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "lotosdk" + File.separator + "float" + File.separator
            + SDKUtils.sSDKUserData.getFloatImage() + ".png";

    /**
     * 初始化
     */
    public static void init() {
        downloadFloatImage();
    }

    /**
     * 初始化悬浮球
     */
    public static void initSinglePageFloatBall(final Activity activity) {

        // Converts 45 dp to pixels for the screen density, for example about 135 px at density 3.
        int size = DensityUtils.dip2px(activity, 45.0F);
        Drawable back = getFloatWindowDrawable(activity);

        FloatBallConfig floatBallConfig = new FloatBallConfig(size, back, FloatBallConfig.Gravity.RIGHT_CENTER);
        // Positioned at the right-center edge with the drawable chosen above.
        mFloatBallManager = new FloatBallManager(activity, floatBallConfig);

        // 悬浮球点击事件监听
        mFloatBallManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onFloatBallClick() {
                // The web page opens only when both a user name and a password are stored;
                // otherwise a login prompt is shown and the ball stays visible.
                if (Utils.isSpace(SDKUtils.sSDKUserData.getCurUserName())
                        || Utils.isSpace(SDKUtils.sSDKUserData.getCurPassword())) {
                    ToastUtils.showShort("请先登录");
                    return;
                }
                // The ball is hidden before FloatWebActivity starts, so it is not drawn over the
                // web page.
                mFloatBallManager.hide();
                activity.startActivity(new Intent(activity.getBaseContext(), FloatWebActivity.class));
            }
        });
    }

    /**
     * 隐藏悬浮球
     */
    public static void hide() {
        if (mFloatBallManager != null) {
            mFloatBallManager.hide();
        }
    }

    /**
     * 显示悬浮球
     */
    public static void show() {
        if (mFloatBallManager != null) {
            mFloatBallManager.show();
        }
    }

    /**
     * 获取悬浮球Drawable对象
     *
     * @param activity Activity对象
     * @return Drawable对象
     */
    private static Drawable getFloatWindowDrawable(Activity activity) {

        // 计算图片是否需要修改
        if (Utils.isSpace(SDKUtils.sSDKUserData.getFloatImage()) || !FileUtils.isFileExists(mFloatImagePath)) {
            // 为空或者不存在则使用默认图片
            return BackGroudSeletor.getdrawble("galtenix", activity);
        }

        // 选择本地图片
        return new BitmapDrawable(Utils.getApp().getResources(), BitmapFactory.decodeFile(mFloatImagePath));
    }

    /**
     * 下载悬浮球图片
     */
    private static void downloadFloatImage() {

        // An existing file means no download, and therefore no ball is built on this path.
        if (FileUtils.isFileExists(mFloatImagePath)) {
            return;
        }

        // The URL uses the same image name and .png suffix as the local path, so the saved file
        // matches what getFloatWindowDrawable looks for.
        String url = SDKGetUrlHelper.getFloatImgUrl() + SDKUtils.sSDKUserData.getFloatImage() + ".png";
        LogUtils.i("FloatWindowModule#downloadFloatImage#url: " + url);
        HttpUtils.call(Request.withUrl(url), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                // The body is written to the local path before the ball is built, so the new image
                // is picked up instead of the default drawable.
                response.downloadFile(new File(mFloatImagePath));
                // Uses the activity held by SDKManager, because this callback has no activity of
                // its own.
                initSinglePageFloatBall(SDKManager.getActivity());
                LogUtils.i("FloatWindowModule#downloadFloatImage#onResponse");
            }

            @Override
            public void onFailed(Exception e) {
                // On failure nothing is retried and no ball is built here.
                LogUtils.i("FloatWindowModule#downloadFloatImage#onFailed");
            }
        });
    }

}
