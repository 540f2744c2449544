/*
 * Both buttons land in onClick. It validates the phone first, then either asks for a code as
 * request type 6 or, after checking the code, binds as type 7. The answers come back to
 * httpCallback under the same type. The send-code answer goes to the shared SDKHttpCallBackHelper
 * along with the code button, and onDestroy cancels that helper's timer. A successful bind marks
 * the user as bound, tells the game and finishes the hosting activity.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.helper.SDKHttpCallBackHelper;
import com.galtenix.sdk.helper.SDKInputCheckHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

/**
 * 绑定手机: sends a code to the phone (type 6), then binds it to the logged-in account (type 7).
 */
public class BindPhoneFragment extends BaseFragment {

    private EditText mPhoneNumberET;
    private EditText mVerifyCodeET;
    private Button mGetVerifyCodeBT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_bind_phone"), container, false);
        regClickListener(root, ResourceUtils.getIdByName("xf_bind_phone_get_verifycode_bt"));
        regClickListener(root, ResourceUtils.getIdByName("xf_bind_phone_bind_bt"));
        mPhoneNumberET = (EditText) root.findViewById(ResourceUtils.getIdByName("xf_bind_phone_phone_number_et"));
        mVerifyCodeET = (EditText) root.findViewById(ResourceUtils.getIdByName("xf_bind_phone_verifycode_et"));
        mGetVerifyCodeBT = (Button) root.findViewById(ResourceUtils.getIdByName("xf_bind_phone_get_verifycode_bt"));
        SDKBackTitleBar titleBar = (SDKBackTitleBar) root.findViewById(ResourceUtils.getIdByName("xf_bind_phone_btb"));
        titleBar.setFragmentActivity(getActivity());
        titleBar.setLogoText("bind_phone");
        titleBar.setRightView(this, 0);
        // The limits match the checks: 11 digits for a phone and at most 6 for a code.
        SDKUtils.setEditTextLengthLimit(mPhoneNumberET, 11);
        SDKUtils.setEditTextLengthLimit(mVerifyCodeET, 6);
        return root;
    }

    @Override
    public void onClick(View v) {
        String phone = mPhoneNumberET.getText().toString();
        // Runs for both buttons, so a bad phone stops a bind with the phone message before the
        // code is looked at.
        if (!SDKInputCheckHelper.checkPhoneName(phone)) {
            return;
        }
        if (v.getId() == ResourceUtils.getIdByName("xf_bind_phone_get_verifycode_bt")) {
            httpRequest(6, SDKGetUrlHelper.getSendCodeUrl(phone, SDKUtils.sSDKUserData.getCurUserName(), "bind_phone"), "发送中...");
        } else if (SDKInputCheckHelper.checkCode(mVerifyCodeET.getText().toString())) {
            httpRequest(7, SDKGetUrlHelper.getBindPhoneUrl(phone, mVerifyCodeET.getText().toString()), "绑定中...");
        }
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
        if (requestType == 6) {
            SDKHttpCallBackHelper.getInstance().sendVerifyCodeCallback(resultCode, resultStr, getActivity(), mGetVerifyCodeBT);
        } else if (requestType == 7) {
            // A transport failure or any ret other than 0 counts as a failure; either way the
            // toast appends the msg field.
            if (resultCode != 0 || !"0".equals(JsonUtils.getString(resultStr, "ret"))) {
                ToastUtils.showShort("绑定失败：" + JsonUtils.getString(resultStr, "msg"));
                return;
            }
            // The state is set before the game's callback runs, so the callback sees the account
            // as bound.
            SDKUtils.sSDKUserData.setBindPhoneState(true);
            ToastUtils.showShort("绑定成功");
            if (SDKManager.sBindPhoneCallback != null) {
                SDKManager.sBindPhoneCallback.onSuccess();
            }
            // Finishes the whole activity, including when this screen replaced certification after
            // a login.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // The helper is a shared instance that was given this screen's button, so its timer is
        // stopped along with the screen.
        SDKHttpCallBackHelper.getInstance().cancelTimer();
        super.onDestroy();
    }
}
