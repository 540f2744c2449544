/*
 * Guesses whether the app runs on an emulator by looking for known markers in the build's names,
 * keeping the answer in one shared instance. detectVM must run before getVM can give anything but
 * "".
 */
package com.galtenix.sdk.util.other;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a phone by the build's names.
 */
public class EmulatorDetect {

    /**
     * Matched as substrings of the lower-cased build text, so a product named "sdk_gphone_x86"
     * matches "sdk_gphone".
     */
    private static final String[] SIGNS = {"generic", "goldfish", "ranchu", "vbox", "genymotion", "emulator",
            "google_sdk", "sdk_gphone"};

    private static EmulatorDetect sInstance;

    private String mVM = "";

    public static synchronized EmulatorDetect getInstance() {
        if (sInstance == null) {
            sInstance = new EmulatorDetect();
        }
        return sInstance;
    }

    public void detectVM(Context context) {
        // Joining the fields with "|" keeps a marker from matching across two fields, since no
        // marker contains "|".
        String build = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.HARDWARE
                + "|" + Build.PRODUCT + "|" + Build.DEVICE + "|" + Build.BRAND).toLowerCase();
        for (String sign : SIGNS) {
            if (build.contains(sign)) {
                mVM = "1";
                return;
            }
        }
        // Each call sets the flag afresh rather than keeping an earlier "1".
        mVM = "";
    }

    /**
     * @return "1" on an emulator, "" when none was seen
     */
    public String getVM() {
        return mVM;
    }
}
