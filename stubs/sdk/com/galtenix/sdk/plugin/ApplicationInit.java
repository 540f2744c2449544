// Stand-in for an ad/attribution bridge that only forwards to an ad SDK no registry serves: it logs what it is given.
package com.galtenix.sdk.plugin;

import android.app.Application;

import com.galtenix.sdk.util.LogUtils;

public class ApplicationInit {

    public static void getData(Application application) {
        LogUtils.i("ApplicationInit#getData: " + application.getPackageName());
    }
}
