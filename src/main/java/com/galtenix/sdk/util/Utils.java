/*
 * Holds the Application that the SDK's helpers use, and a test for blank strings.
 */
package com.galtenix.sdk.util;

import android.app.Application;

public class Utils {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApp() {
        // Every helper that calls getApp throws until init has run.
        if (sApplication == null) {
            throw new NullPointerException("u should init first");
        }
        return sApplication;
    }

    /**
     * 判断字符串是否为null或全为空白字符
     */
    public static boolean isSpace(CharSequence s) {
        if (s == null) {
            return true;
        }
        // Returns false at the first character that is not whitespace, so "" and " \t" both give
        // true.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
