package com.galtenix.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A notice with one button that closes it.
 */
public class TipDialog {

    public static void show(Activity activity, String text) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(text).setPositiveButton("确定", null).show();
    }
}
