// Stand-in for the Bytedance Hume channel reader, which no registry serves: it returns the channel
// it holds, "appId_tag", and none unless one is set.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String sChannel;

    public static String getChannel(Context context) {
        return sChannel;
    }
}
