/*
 * Fills the customer-service screen from the static sCustomerServerInfo, which must be set before
 * this fragment's view is created, and turns a tap on the phone number into a call. onCreateView
 * inflates the layout, shows the back view of the title bar, makes the fragment the phone view's
 * click listener and copies the four contact strings into their text views. onClick reads the same
 * static info again, so a change to it between the two calls shows up in the number that is
 * dialled.
 */
package com.galtenix.sdk.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.sdk.bean.sdk.CustomerServeiceInfo;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.Utils;

/**
 * 联系客服: the website, phone, QQ and WeChat that the server gave; the phone number dials.
 */
public class ContactGMFragment extends BaseFragment {

    public static CustomerServeiceInfo sCustomerServerInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_contact_gm"), container, false);
        SDKBackTitleBar titleBar = (SDKBackTitleBar) root.findViewById(ResourceUtils.getIdByName("xf_contact_gm_btb"));
        titleBar.setFragmentActivity(getActivity());
        titleBar.setLogoText("contact_gm");
        // 0 is View.VISIBLE, so the back view, which starts hidden in SDKBackTitleBar, shows here.
        titleBar.setLeftView(0);
        regClickListener(root, ResourceUtils.getIdByName("xf_contact_gm_phone_tv"));
        setText(root, "xf_contact_gm_website_tv", sCustomerServerInfo.getOfficialWebsite());
        setText(root, "xf_contact_gm_phone_tv", sCustomerServerInfo.getPhoneNumber());
        setText(root, "xf_contact_gm_qq_tv", sCustomerServerInfo.getQq());
        setText(root, "xf_contact_gm_wechat_tv", sCustomerServerInfo.getWechatOfficialAccount());
        return root;
    }

    /**
     * The view is found by resource name and must exist in the inflated layout as a TextView.
     */
    private static void setText(View root, String id, String text) {
        ((TextView) root.findViewById(ResourceUtils.getIdByName(id))).setText(text);
    }

    @Override
    public void onClick(View v) {
        String phone = sCustomerServerInfo.getPhoneNumber();
        // A null or blank number makes the tap do nothing, so no call goes out with a bare "tel:"
        // URI.
        if (v.getId() == ResourceUtils.getIdByName("xf_contact_gm_phone_tv") && !Utils.isSpace(phone)) {
            if (SDKManager.existCallPhonePermission()) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
            } else {
                // This only asks for the permission; the user must tap again once it is granted,
                // as the customer-service test does.
                SDKManager.getCallPhonePermission();
            }
        }
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
    }
}
