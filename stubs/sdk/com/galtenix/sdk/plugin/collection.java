// Stand-in for an ad/attribution bridge that only forwards to an ad SDK no registry serves: it logs what it is given.
package com.galtenix.sdk.plugin;

import android.app.Activity;

import com.galtenix.sdk.util.LogUtils;

import java.util.Arrays;

public class collection {

    public static void setUserInfo(int type, String serverId, String roleId, String roleName, String roleLevel) {
        LogUtils.i("collection#setUserInfo: " + type + " " + serverId + " " + roleId + " " + roleName + " " + roleLevel);
    }

    public static void setLogout(String userId) {
        LogUtils.i("collection#setLogout: " + userId);
    }

    public static void setLogin(String channel, String userName, String userId) {
        LogUtils.i("collection#setLogin: " + channel + " " + userName + " " + userId);
    }

    public static void onAppActive() {
        LogUtils.i("collection#onAppActive");
    }

    public static void onResume(Activity activity) {
        LogUtils.i("collection#onResume: " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        LogUtils.i("collection#onPause: " + activity.getLocalClassName());
    }

    public static void SplashOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.i("collection#SplashOnRequestPermissionsResult: " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
