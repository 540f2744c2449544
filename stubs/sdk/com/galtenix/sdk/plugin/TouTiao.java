// Stand-in for an ad/attribution bridge that only forwards to an ad SDK no registry serves: it logs what it is given.
package com.galtenix.sdk.plugin;

import android.content.Context;

import com.galtenix.sdk.util.LogUtils;

public class TouTiao {

    public static void init(Context context, String channel, String aid) {
        LogUtils.i("TouTiao#init: " + channel + " " + aid);
    }
}
