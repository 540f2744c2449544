// Stand-in for an ad/attribution bridge that only forwards to an ad SDK no registry serves: it logs what it is given.
package com.galtenix.sdk.plugin;

import com.galtenix.sdk.util.LogUtils;

public class KuaiShou {

    public static void init(String appId, String appName, String channel) {
        LogUtils.i("KuaiShou#init: " + appId + " " + appName + " " + channel);
    }
}
