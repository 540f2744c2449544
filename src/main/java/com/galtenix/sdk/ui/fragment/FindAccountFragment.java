/*
 * Shows the accounts in the static sDeviceHistoryAccountList as a list, or a text view instead
 * when that list is null or empty. Tapping the find-password button opens FindPasswordFragment in
 * the xf_fragment container. Tapping the contact button sends an HTTP request of type 12 for the
 * customer service URL. httpCallback routes that type's result to SDKHttpCallBackHelper along with
 * this fragment.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenix.sdk.adapter.DeviceLoginAccountAdapter;
import com.galtenix.sdk.bean.sdk.DeviceLoginedAccount;
import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.helper.SDKHttpCallBackHelper;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ResourceUtils;

import java.util.List;

public class FindAccountFragment extends BaseFragment {

    /**
     * The view reads this list only while it is being built, so the list must be assigned before
     * the view is created for its entries to appear.
     */
    public static List<DeviceLoginedAccount> sDeviceHistoryAccountList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_device_logined_account"), container, false);
            regClickListener(rootView, ResourceUtils.getIdByName("xf_device_logined_find_pwd_bt"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_device_logined_contact_gm_ll"));
            SDKBackTitleBar sdkBackTitleBar = (SDKBackTitleBar) rootView.findViewById(ResourceUtils.getIdByName("xf_device_logined_account_btb"));
            sdkBackTitleBar.setFragmentActivity(getActivity());
            sdkBackTitleBar.setLogoText("find_back");
            sdkBackTitleBar.setLeftView(0);

            ListView listView = (ListView) rootView.findViewById(ResourceUtils.getIdByName("xf_device_logined_account_lv"));
            TextView textView = (TextView) rootView.findViewById(ResourceUtils.getIdByName("xf_device_logined_account_tv"));
            // A null list and an empty list both hide the ListView and show the text view. No
            // adapter is created in either case.
            if (sDeviceHistoryAccountList == null || sDeviceHistoryAccountList.size() == 0) {
                listView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                // The adapter gets the static list itself, so it shows whatever that list holds
                // when the view is built.
                DeviceLoginAccountAdapter adapter = new DeviceLoginAccountAdapter(getActivity(), sDeviceHistoryAccountList,
                        ResourceUtils.getLayoutIdByName("xfgame_device_logined_account_item"));
                listView.setAdapter(adapter);
            }

            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while inflating or wiring the views is printed and then rethrown as a
            // NullPointerException with a fixed message.
            throw new NullPointerException("can not find fragment");
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name on every click and compared with the clicked view's
        // id. Ids matching neither branch are ignored.
        int id = v.getId();
        if (id == ResourceUtils.getIdByName("xf_device_logined_find_pwd_bt")) {
            // 找回密码
            openFragment(ResourceUtils.getIdByName("xf_fragment"), new FindPasswordFragment());
        } else if (id == ResourceUtils.getIdByName("xf_device_logined_contact_gm_ll")) {
            // 联系客服
            customerService();
        }
    }

    private void customerService() {
        String url = SDKGetUrlHelper.getCustomerServiceUrl();
        LogUtils.i("customer service:" + url);
        httpRequest(12, url, "请稍后...");
    }

    @Override
    public void httpCallback(int requestType, int code, String content) {
        LogUtils.i(String.format("requestType:%s, resultCode:%d, resultStr:%s", requestType, code, content));
        // Results of other request types are only logged.
        if (requestType == 12) {
            SDKHttpCallBackHelper.getInstance().customerServiceCallback(code, content, this);
        }
    }
}
