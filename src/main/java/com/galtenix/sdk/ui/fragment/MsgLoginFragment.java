/*
 * Drives a phone-number login by SMS code: the user enters a number, requests a code, then submits
 * the number and the code. Clicks go through onClick to sendVerifyCode or login, which check the
 * input and start httpRequest with request type 6 or 9. httpCallback sends each reply by that same
 * type to SDKHttpCallBackHelper or LoginModule. One TextWatcher on both fields shows or hides the
 * clear control, and onDestroy cancels the helper's timer.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * 短信验证登陆
 */
public class MsgLoginFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    /**
     * Clear control. The text watcher makes it visible once either field gets non-blank text, and
     * hides it only when both fields are empty.
     */
    private RelativeLayout mCleanRL;
    EditText mVerifyCodeET;
    Button mGetVerifyCodeBT;
    EditText mPhoneNumberET;
    Button mLoginBT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
        try {
            // Every view is found by resource name at run time through ResourceUtils. The layout
            // must contain each named id, or a lookup or cast fails into the catch below.
            View view = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_message_login"), containers, false);
            regClickListener(view, ResourceUtils.getIdByName("xf_msg_login_cls"));
            regClickListener(view, ResourceUtils.getIdByName("xf_msg_login_phone_number_et"));
            regClickListener(view, ResourceUtils.getIdByName("xf_msg_login_verifycode_et"));
            regClickListener(view, ResourceUtils.getIdByName("xf_msg_login_get_verifycode_bt"));
            regClickListener(view, ResourceUtils.getIdByName("xf_msg_login_login_bt"));
            mPhoneNumberET = (EditText) view.findViewById(ResourceUtils.getIdByName("xf_msg_login_phone_number_et"));
            mVerifyCodeET = (EditText) view.findViewById(ResourceUtils.getIdByName("xf_msg_login_verifycode_et"));
            mGetVerifyCodeBT = (Button) view.findViewById(ResourceUtils.getIdByName("xf_msg_login_get_verifycode_bt"));
            mLoginBT = (Button) view.findViewById(ResourceUtils.getIdByName("xf_msg_login_login_bt"));
            SDKBackTitleBar btb = (SDKBackTitleBar) view.findViewById(ResourceUtils.getIdByName("xf_msg_login_btb"));
            btb.setFragmentActivity(getActivity());
            btb.setLogoText("phone_login");//手机登录
            btb.setLeftView(0);
            mCleanRL = (RelativeLayout) view.findViewById(ResourceUtils.getIdByName("xf_msg_login_cls"));
            // Caps phone input at 11 characters and code input at 6.
            SDKUtils.setEditTextLengthLimit(mPhoneNumberET, 11);
            SDKUtils.setEditTextLengthLimit(mVerifyCodeET, 6);
            // Listeners are attached only after both fields and mCleanRL are assigned, because the
            // watcher touches all three.
            initInputListener();
            // Runs after the watcher is attached, so a prefilled last-used number also makes the
            // clear control visible.
            if(!Utils.isSpace(SDKUtils.sSDKInfo.getLastPhoneNumber())) mPhoneNumberET.setText(SDKUtils.sSDKInfo.getLastPhoneNumber());
            return view;
        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached only when setup threw. The stack trace is printed and the fragment fails with a
        // NullPointerException instead of returning a view.
        throw new NullPointerException("can not find fragment");
    }

    /**初始化输入框监听事件**/
    public void initInputListener() {
        mPhoneNumberET.addTextChangedListener(textWatcher);
        mVerifyCodeET.addTextChangedListener(textWatcher);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click; a view whose id matches no branch is ignored.
        int id = view.getId();
        if (id == ResourceUtils.getIdByName("xf_msg_login_get_verifycode_bt")) {//发送验证码
            sendVerifyCode();
        } else if (id == ResourceUtils.getIdByName("xf_msg_login_login_bt")) {//登录
            login();
        } else if(id == ResourceUtils.getIdByName("xf_msg_login_cls")) {//清除
            cleanInput();
        }
    }

    private void sendVerifyCode() {
        String phoneNumber = mPhoneNumberET.getText().toString();
        if(!SDKInputCheckHelper.checkPhoneName(phoneNumber)) return;
        // The phone number fills the helper's first two arguments and "login" the third.
        String url = SDKGetUrlHelper.getSendCodeUrl(phoneNumber,phoneNumber,"login");
        LogUtils.i("sms login:" + url);
        // Request type 6 is the tag httpCallback uses to send the reply to the code-sending
        // handler.
        httpRequest(6, url, "发送中...");
    }

    /**登录**/
    private void login() {
        String phoneNumber = mPhoneNumberET.getText().toString();
        String code = mVerifyCodeET.getText().toString();
        // Nothing is sent unless both the number and the code pass their checks.
        if(SDKInputCheckHelper.checkPhoneName(phoneNumber) && SDKInputCheckHelper.checkCode(code)) {
            String url = SDKGetUrlHelper.getMsgLoginUrl(phoneNumber, code);
            LogUtils.i("msg login:" + phoneNumber);
            httpRequest(9, url, "登录中...");
        }
    }

    @Override
    public void httpCallback(int requestType, int resultCode,String resultStr) {
        LogUtils.i(String.format("requestType:%s, resultCode:%d, resultStr:%s",requestType,resultCode,resultStr));
        if(requestType == 6){
            // The get-code button goes to the helper along with the reply; the helper's timer is
            // cancelled in onDestroy.
            SDKHttpCallBackHelper.getInstance().sendVerifyCodeCallback(resultCode, resultStr, getActivity(), mGetVerifyCodeBT);
        }else if(requestType == 9){
            // The phone number is read from the field when the reply arrives, not when login()
            // ran. An edit made in between changes what LoginModule receives.
            LoginModule.smsCallback(resultCode, resultStr, getActivity(), this, mPhoneNumberET.getText().toString(), "1000");
        }
    }

    @Override
    public void onDestroy() {
        // Stops the helper's timer before the fragment is torn down.
        SDKHttpCallBackHelper.getInstance().cancelTimer();
        super.onDestroy();
    }

    /**清空已输入的内容**/
    public void cleanInput() {
        mPhoneNumberET.setText("");
        mVerifyCodeET.setText("");
    }

    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires for whichever field changed; only text that Utils.isSpace does not treat as
            // blank shows the control.
            if(!Utils.isSpace(s)){
                mCleanRL.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hides the control only when both fields are empty. For example, phone "138" with
            // code "" keeps it visible, and deleting the phone digits then hides it. Text of only
            // spaces neither shows nor hides it.
            if (mPhoneNumberET.getText().length()==0&&mVerifyCodeET.getText().length()==0){
                mCleanRL.setVisibility(View.INVISIBLE);
            }
        }
    };
}
