/*
 * Reads this app's version from the package manager, giving -1 or "" when the package info can't
 * be read.
 */
package com.galtenix.sdk.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    private static PackageInfo getPackageInfo() {
        try {
            return Utils.getApp().getPackageManager().getPackageInfo(Utils.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        // A null versionName also becomes "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
