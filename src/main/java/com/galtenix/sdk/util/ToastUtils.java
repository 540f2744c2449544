/*
 * Shows short or long toasts from any thread, using the Application held by Utils.
 */
package com.galtenix.sdk.util;

import android.os.Looper;
import android.widget.Toast;

import com.galtenix.sdk.util.sdk.SDKUtils;

public class ToastUtils {

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // Toasts are only shown from the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, the call posts itself to the main thread; the repeated call
            // then passes the check and shows the toast.
            SDKUtils.runMainThread(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
            return;
        }
        Toast.makeText(Utils.getApp(), text, duration).show();
    }
}
