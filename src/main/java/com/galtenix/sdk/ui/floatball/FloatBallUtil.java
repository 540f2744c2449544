/*
 * Builds WindowManager.LayoutParams for floating windows. An Activity context gets an in-app
 * TYPE_APPLICATION window, while a null or non-Activity context gets an overlay type chosen by API
 * level. getLayoutParams returns a wrap-content panel anchored at the top-left that leaves focus
 * and outside touches to the windows behind it. getStatusBarLayoutParams returns a zero-size
 * window that follows nearly the same type rules.
 */
package com.galtenix.sdk.ui.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

public class FloatBallUtil {

    public static boolean inSingleActivity = false;

    public static LayoutParams getLayoutParams(Context context) {
        return getLayoutParams(context, false);
    }

    public static LayoutParams getLayoutParams(Context context, boolean focusable) {
        LayoutParams floatViewLayoutParams = new LayoutParams();
        // NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it,
        // WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE, and LAYOUT_NO_LIMITS lets the
        // panel sit partly off screen.
        floatViewLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // Clearing only this bit lets the window take focus, for example for text input, while the
        // other three flags stay set.
        if (focusable) {
            floatViewLayoutParams.flags &= ~LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        if (context != null && (context instanceof Activity)) {
            floatViewLayoutParams.type = LayoutParams.TYPE_APPLICATION;
        } else {
            // Ladder: below API 19, TYPE_PHONE; API 19 to 24, TYPE_TOAST, except TYPE_PHONE for
            // the manufacturer compared here; API 25, TYPE_PHONE; API 26 and up,
            // TYPE_APPLICATION_OVERLAY, the overlay type apps must use from API 26.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                floatViewLayoutParams.type = LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    floatViewLayoutParams.type = LayoutParams.TYPE_PHONE;
                } else {
                    floatViewLayoutParams.type = LayoutParams.TYPE_TOAST;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                floatViewLayoutParams.type = LayoutParams.TYPE_PHONE;
            } else {
                floatViewLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        floatViewLayoutParams.format = PixelFormat.RGBA_8888;
        // With LEFT|TOP gravity, the window's x and y are offsets from the top-left corner of the
        // screen.
        floatViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        floatViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        floatViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return floatViewLayoutParams;
    }

    public static LayoutParams getStatusBarLayoutParams(Context context) {
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        if (context != null && (context instanceof Activity)) {
            layoutParams.type = LayoutParams.TYPE_APPLICATION;
        } else {
            // Same ladder as getLayoutParams, but without the manufacturer exception.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                layoutParams.type = LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                layoutParams.type = LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                layoutParams.type = LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        return layoutParams;
    }
}
