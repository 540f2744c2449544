/*
 * Opens the screen that SDKUtils.sActivityType selects, placed in the xf_fragment container; that
 * field has to be set before this activity starts.
 */
package com.galtenix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galtenix.sdk.ui.fragment.BindPhoneFragment;
import com.galtenix.sdk.ui.fragment.CertificationFragment;
import com.galtenix.sdk.ui.fragment.FastRegisterFragment;
import com.galtenix.sdk.ui.fragment.LoginFragment;
import com.galtenix.sdk.ui.fragment.MsgLoginFragment;
import com.galtenix.sdk.ui.fragment.PayFragment;
import com.galtenix.sdk.ui.fragment.PhoneRegisterFragment;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

/**
 * Hosts the SDK's screens in xf_fragment; the first one is chosen by SDKUtils.sActivityType.
 */
public class SDKActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName("xfgame_activity_sdk"));
        // After recreation the fragment manager restores the screen already shown, so adding here
        // again would stack a second fragment over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceUtils.getIdByName("xf_fragment"), getFirstFragment(SDKUtils.sActivityType)).commit();
        }
    }

    private static Fragment getFirstFragment(int activityType) {
        switch (activityType) {
            case 1:
                return new PayFragment();
            case 3:
                return new BindPhoneFragment();
            case 4:
                return new FastRegisterFragment();
            case 5:
            // These three types share the certification screen, and CertificationModule.callback
            // tells them apart when it closes: 6 only closes, and 11, which FloatWebActivity sets,
            // skips the login.
            case 6:
            case 11:
                return new CertificationFragment();
            case 7:
                return new MsgLoginFragment();
            case 8:
                return new PhoneRegisterFragment();
            // Any type without a case, such as 0 or 2, gets the login screen.
            default:
                return new LoginFragment();
        }
    }
}
