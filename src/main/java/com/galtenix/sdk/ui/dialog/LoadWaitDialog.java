/*
 * Shows a non-cancelable spinner with a message and keeps the dialog in sDialog, so that dismiss
 * can close it later from anywhere.
 */
package com.galtenix.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one loading dialog of the SDK; a new show replaces the one that is up.
 */
public class LoadWaitDialog {

    private static Dialog sDialog;

    public static void show(Context context) {
        show(context, "加载中...");
    }

    public static void show(Context context, String message) {
        // Closes any earlier dialog first, so at most one is up and none is left without a
        // reference.
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        // These paddings are raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        sDialog = new Dialog(context);
        sDialog.setCancelable(false);
        sDialog.setContentView(layout);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its activity is already gone
            }
            // Cleared even when dismiss threw, so the next call starts fresh.
            sDialog = null;
        }
    }
}
