// Stand-in for an ad/attribution bridge that only forwards to an ad SDK no registry serves: it logs what it is given.
package com.galtenix.sdk.plugin;

import com.galtenix.sdk.util.LogUtils;

public class GISM {

    public static void onExitApp() {
        LogUtils.i("GISM#onExitApp");
    }
}
