package com.galtenix.sdk.module;

import com.galtenix.sdk.bean.UserRoleData;
import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports the game's role to the server, one report after another.
 */
public class UserDataModule {

    private static ExecutorService sExecutor;

    public static synchronized void update(int type, UserRoleData data) {
        final String url = SDKGetUrlHelper.getRoleUrl(type, data);
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.i("role report: " + HttpUtils.execute(Request.withUrl(url)).getString());
                } catch (Exception e) {
                    LogUtils.e("role report failed: " + e.getMessage());
                }
            }
        });
        // the alive event carries the role too
        SDKUtils.onReport(true);
    }

    /**
     * Stops the reports; with now, the ones not yet sent are dropped.
     */
    public static synchronized void shutdown(boolean now) {
        if (sExecutor != null) {
            if (now) {
                sExecutor.shutdownNow();
            } else {
                sExecutor.shutdown();
            }
            sExecutor = null;
        }
    }
}
