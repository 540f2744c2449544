/*
 * Lets a user reset a password from a phone number, a verification code and a new password. The
 * send-code button checks the phone number and issues request type 6. The reset button checks the
 * code and password and issues request type 10. Customer service uses type 12. httpCallback
 * forwards each result to SDKHttpCallBackHelper or LoginModule by type. It passes the send-code
 * button along with type 6 and the last entered password with types 10 and 1. One TextWatcher on
 * all three fields shows the clear control while any field has text and hides it once all three
 * are empty.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.helper.SDKHttpCallBackHelper;
import com.galtenix.sdk.helper.SDKInputCheckHelper;
import com.galtenix.sdk.module.LoginModule;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.SDKUtils;

public class FindPasswordFragment extends BaseFragment {
    EditText mPhoneNumberET;
    EditText mVerifyCodeET;
    EditText mNewPassWordET;
    Button mGetVerifyCodeBT;
    private RelativeLayout mCleanRL;

    /**
     * Static username passed to LoginModule.callback when a type-1 result arrives. This class
     * never assigns it.
     */
    public static String sUsername;
    /**
     * Holds the new password from the latest reset attempt, so the reset and login callbacks can
     * use it after the request returns.
     */
    private String mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_reset_pwd"), container, false);
            regClickListener(rootView, ResourceUtils.getIdByName("xf_reset_pwd_phone_number_et"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_reset_pwd_verifycode_et"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_reset_pwd_new_pwd_et"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_reset_pwd_get_verifycode_bt"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_reset_pwd_reset_pwd_bt"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_reset_pwd_cls"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_reset_pwd_connect_gm_bt"));

            mPhoneNumberET = (EditText) rootView.findViewById(ResourceUtils.getIdByName("xf_reset_pwd_phone_number_et"));
            mVerifyCodeET = (EditText) rootView.findViewById(ResourceUtils.getIdByName("xf_reset_pwd_verifycode_et"));
            mNewPassWordET = (EditText) rootView.findViewById(ResourceUtils.getIdByName("xf_reset_pwd_new_pwd_et"));
            mGetVerifyCodeBT = (Button) rootView.findViewById(ResourceUtils.getIdByName("xf_reset_pwd_get_verifycode_bt"));
            mCleanRL = (RelativeLayout) rootView.findViewById(ResourceUtils.getIdByName("xf_reset_pwd_cls"));
            SDKBackTitleBar sdkBackTitleBar = (SDKBackTitleBar) rootView.findViewById(ResourceUtils.getIdByName("xf_reset_pwd_btb"));
            sdkBackTitleBar.setFragmentActivity(getActivity());
            sdkBackTitleBar.setLogoText("find_pwd");
            sdkBackTitleBar.setLeftView(0);
            // Input caps: 11 characters for the phone number, 6 for the code and 32 for the new
            // password.
            SDKUtils.setEditTextLengthLimit(mPhoneNumberET, 11);
            SDKUtils.setEditTextLengthLimit(mVerifyCodeET, 6);
            SDKUtils.setEditTextLengthLimit(mNewPassWordET, 32);
            // Listeners are attached only after the three EditText fields are found, because the
            // watcher reads all of them.
            initInputListener();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the view is printed and rethrown as a
            // NullPointerException with a fixed message.
            throw new NullPointerException("can not find fragment");
        }
    }

    public void initInputListener() {
        mPhoneNumberET.addTextChangedListener(textWatcher);
        mVerifyCodeET.addTextChangedListener(textWatcher);
        mNewPassWordET.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getIdByName("xf_reset_pwd_get_verifycode_bt")) {
            //获取验证码
            sendVerifyCode();
        } else if (id == ResourceUtils.getIdByName("xf_reset_pwd_reset_pwd_bt")) {
            //重置密码
            resetPassWord();
        } else if (id == ResourceUtils.getIdByName("xf_reset_pwd_cls")) {
            //清空输入框
            cleanInput();
        } else if (id == ResourceUtils.getIdByName("xf_reset_pwd_connect_gm_bt")) {
            //联系客服
            customerService();
        }
    }

    private void sendVerifyCode() {
        String phoneNumberStr = mPhoneNumberET.getText().toString();
        // If the phone check fails, nothing is sent. The check decides on its own what to tell the
        // user.
        if (!SDKInputCheckHelper.checkPhoneName(phoneNumberStr)) {
            return;
        }
        // The phone number is passed as both of the first two arguments, and "new_reset_pwd"
        // selects the purpose of the code.
        String url = SDKGetUrlHelper.getSendCodeUrl(phoneNumberStr, phoneNumberStr, "new_reset_pwd");
        LogUtils.i("register code:" + url);
        httpRequest(6, url, "发送中...");
    }

    private void resetPassWord() {
        String phoneNumberStr = mPhoneNumberET.getText().toString();
        String verifyCode = mVerifyCodeET.getText().toString();
        String pwd = mNewPassWordET.getText().toString();
        // Stored before validation, so even a rejected attempt replaces the value that later
        // callbacks will pass on.
        mPassword = pwd;
        // Checks run in order: code first, then password. The phone field is not checked here, and
        // the first failure stops the request.
        if (!SDKInputCheckHelper.checkCode(verifyCode)) {
            return;
        }
        if (!SDKInputCheckHelper.checkPassword(pwd)) {
            return;
        }
        String url = SDKGetUrlHelper.getResetPwdUrl(phoneNumberStr, pwd, verifyCode);
        LogUtils.i("reset pwd");
        httpRequest(10, url, "重置中...");
    }

    private void customerService() {
        String url = SDKGetUrlHelper.getCustomerServiceUrl();
        LogUtils.i("customer service:" + url);
        httpRequest(12, url, "请稍后...");
    }

    @Override
    public void httpCallback(int requestType, int code, String content) {
        LogUtils.i(String.format("requestType:%s, resultCode:%d, resultStr:%s", requestType, code, content));
        // Type 6 results go to the helper together with the send-code button, type 10 with the
        // stored password, and type 12 with this fragment. Any other type is only logged.
        if (requestType == 6) {
            SDKHttpCallBackHelper.getInstance().sendVerifyCodeCallback(code, content, getActivity(), mGetVerifyCodeBT);
        } else if (requestType == 10) {
            SDKHttpCallBackHelper.getInstance().resetPwdCallback(code, content, getActivity(), this, mPassword);
        } else if (requestType == 1) {
            // A type-1 result is handed to LoginModule with the static sUsername and the stored
            // password.
            LoginModule.callback(code, content, getActivity(), this, sUsername, mPassword);
        } else if (requestType == 12) {
            SDKHttpCallBackHelper.getInstance().customerServiceCallback(code, content, this);
        }
    }

    /**
     * Built when the fragment is constructed and shared by all three fields, so each callback may
     * fire for any of them.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The argument is only the edited field's text. The clear control becomes visible when
            // Utils.isSpace returns false for it.
            if (!Utils.isSpace(s)) {
                mCleanRL.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hiding needs all three fields empty. Example: clearing the phone field while the
            // code field still holds "12" leaves the control visible.
            if (mPhoneNumberET.getText().length() == 0 && mVerifyCodeET.getText().length() == 0
                    && mNewPassWordET.getText().length() == 0) {
                mCleanRL.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels the timer held by the shared helper singleton before the fragment is torn down.
        SDKHttpCallBackHelper.getInstance().cancelTimer();
        super.onDestroy();
    }

    /**
     * 清空输入框
     */
    public void cleanInput() {
        // Each setText fires the watcher. After the third field is empty, the watcher's all-empty
        // check hides the clear control.
        mPhoneNumberET.setText("");
        mVerifyCodeET.setText("");
        mNewPassWordET.setText("");
    }
}
