package com.galtenix.sdk.util;

import android.util.Log;

import com.galtenix.sdk.util.sdk.SDKUtils;

/**
 * 日志工具, only logs when init(activity, true) turned the debug flag on.
 */
public class LogUtils {

    private static final String TAG = "GaltenixSDK";

    public static void i(String msg) {
        if (SDKUtils.sSDKInfo.isDebug()) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (SDKUtils.sSDKInfo.isDebug()) {
            Log.e(TAG, msg);
        }
    }
}
