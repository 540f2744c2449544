/*
 * Keeps at most one exit tip in sDialog. show does nothing while one is up, and the dismiss
 * listener clears the field so that a later show can build a new tip.
 */
package com.galtenix.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galtenix.sdk.manager.SDKManager;

/**
 * Tells the player that the game must end; its only button exits through the game's ExitCallback.
 */
public class ExitGameTipDialog {

    private static AlertDialog sDialog;

    public static void show(Activity activity, String text) {
        if (isShow()) {
            return;
        }
        // Not cancelable, so the back key and outside touches leave it up; the button, which
        // dismisses the dialog, is the only way out.
        sDialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage(text).setCancelable(false)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no exit callback set, the button only closes the tip.
                        if (SDKManager.sExitCallback != null) {
                            SDKManager.sExitCallback.onExit();
                        }
                    }
                }).create();
        sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sDialog = null;
            }
        });
        sDialog.show();
    }

    public static boolean isShow() {
        return sDialog != null;
    }
}
