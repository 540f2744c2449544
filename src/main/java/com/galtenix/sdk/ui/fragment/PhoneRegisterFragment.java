/*
 * Runs quick registration by phone number and SMS code, using a generated 6-digit password instead
 * of one typed by the user. onClick sends each tap to one of: sending a code, registering,
 * clearing input, toggling agreement consent, or opening the agreement or privacy page in a
 * WebViewFragment. sendVerifyCode and register start httpRequest with types 6 and 3, and
 * httpCallback passes each reply to SDKHttpCallBackHelper. The password held in mRandomPassword
 * links a register request to its reply. A TextWatcher on both fields manages the clear control,
 * and onDestroy cancels the helper's timer.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.helper.SDKHttpCallBackHelper;
import com.galtenix.sdk.helper.SDKInputCheckHelper;
import com.galtenix.sdk.module.LoginModule;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.security.SecureRandom;

/**
 * 手机号快注册界面
 */
public class PhoneRegisterFragment extends BaseFragment{
    EditText mPhoneNumberET;
    EditText mVerifyCodeET;
    Button mGetVerifyCodeBT;
    /**
     * Password of the latest register() attempt. It is replaced on every attempt, even one
     * rejected by the checks, and httpCallback reads it when a reply arrives.
     */
    private String mRandomPassword;
    private ImageView mAgreeIV;//同意用户协议图
    private RelativeLayout mCleanRL;//清除键
    /**
     * Starts true, so consent counts as given until the user toggles it.
     */
    private boolean isAgreeAgreement = true;

    /**初始化数据**/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_phone_register"), containers, false);
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_phone_number_et"));
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_verifycode_et"));
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_get_verifycode_bt"));
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_register_bt"));
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_cls"));
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_agree_agreement_iv"));
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_user_agreement_tv"));
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_user_privacy_tv"));
            regClickListener(view,ResourceUtils.getIdByName("xf_phone_register_agree_agreement_ll"));
            mPhoneNumberET = (EditText) view.findViewById(ResourceUtils.getIdByName("xf_phone_register_phone_number_et"));
            mVerifyCodeET = (EditText) view.findViewById(ResourceUtils.getIdByName("xf_phone_register_verifycode_et"));
            mGetVerifyCodeBT = (Button) view.findViewById(ResourceUtils.getIdByName("xf_phone_register_get_verifycode_bt"));
            mAgreeIV = (ImageView) view.findViewById(ResourceUtils.getIdByName("xf_phone_register_agree_agreement_iv"));
            SDKBackTitleBar btb = (SDKBackTitleBar) view.findViewById(ResourceUtils.getIdByName("xf_phone_register_btb"));
            btb.setFragmentActivity(getActivity());
            btb.setLogoText("phone_regster");//手机注册
            btb.setLeftView(0);
            // When SDKUtils.sActivityType is 8, the title bar's back action is replaced so it goes
            // to the login view.
            if(SDKUtils.sActivityType == 8) btb.reSetLeftViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLoginView();
                }
            });
            mCleanRL = (RelativeLayout) view.findViewById(ResourceUtils.getIdByName("xf_phone_register_cls"));
            // Caps phone input at 11 characters and code input at 6.
            SDKUtils.setEditTextLengthLimit(mPhoneNumberET, 11);
            SDKUtils.setEditTextLengthLimit(mVerifyCodeET, 6);
            // Attached after both fields and mCleanRL are assigned, because the watcher touches
            // all three.
            initInputListener();
            return view;
        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached only when setup threw. The stack trace is printed and a NullPointerException is
        // thrown instead of returning a view.
        throw new NullPointerException("can not find fragment");
    }

    /**初始化输入框监听事件**/
    public void initInputListener() {
        mPhoneNumberET.addTextChangedListener(textWatcher);
        mVerifyCodeET.addTextChangedListener(textWatcher);
    }

    /**同意用户协议**/
    public void agreeAgreement(){
        // Each call flips the flag and sets the matching checkbox drawable, so two taps return to
        // the starting state. Taps on both the agreement row and the image come here.
        if(!isAgreeAgreement){
            isAgreeAgreement = true;
            mAgreeIV.setBackground(ContextCompat.getDrawable(getActivity(),ResourceUtils.getDrawableIdByName("xfgame_agree")));
        }else{
            isAgreeAgreement = false;
            mAgreeIV.setBackground(ContextCompat.getDrawable(getActivity(),ResourceUtils.getDrawableIdByName("xfgame_without_agree")));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getIdByName("xf_phone_register_get_verifycode_bt")) {//发送校验码
            sendVerifyCode();
        } else if (id == ResourceUtils.getIdByName("xf_phone_register_register_bt")) {//注册
            register();
        } else if(id == ResourceUtils.getIdByName("xf_phone_register_cls")){//清除键
            cleanInput();
        } else if(id == ResourceUtils.getIdByName("xf_phone_register_agree_agreement_ll") || id == ResourceUtils.getIdByName("xf_phone_register_agree_agreement_iv")){//是否同意用户协议
            agreeAgreement();
        } else if(id == ResourceUtils.getIdByName("xf_phone_register_user_agreement_tv")){//用户协议
            openAgreement();
        } else if(id == ResourceUtils.getIdByName("xf_phone_register_user_privacy_tv")){//用户隐私
            openPrivacy();
        }
    }

    private void sendVerifyCode() {
        String phoneNumber = mPhoneNumberET.getText().toString();
        if(!SDKInputCheckHelper.checkPhoneName(phoneNumber)) return;
        // The phone number fills the helper's first two arguments and "register" the third.
        String url = SDKGetUrlHelper.getSendCodeUrl(phoneNumber,phoneNumber,"register");
        LogUtils.i("register code:" + url);
        // Type 6 makes httpCallback pass the reply to sendVerifyCodeCallback.
        httpRequest(6, url, "发送中...");
    }

    /**注册**/
    private void register(){
        String phoneNumber = mPhoneNumberET.getText().toString();
        String verifyCode = mVerifyCodeET.getText().toString();
        // The password is made before the checks, so a rejected attempt still replaces the stored
        // one. The phone-and-password check runs on this generated value, not on user input.
        mRandomPassword = randomDigits(6);
        if(SDKInputCheckHelper.checkPhoneNameAndPwd(phoneNumber,mRandomPassword) && SDKInputCheckHelper.checkCode(verifyCode)) {
            // Consent is tested only after the inputs pass, so the agreement toast shows only for
            // input that passes its checks.
            if(!isAgreeAgreement) {
                ToastUtils.showShort("请先阅读并同意用户协议");
                return;
            }
            String url = SDKGetUrlHelper.getRegisterUrl(phoneNumber,mRandomPassword,verifyCode);
            LogUtils.i("register:" + phoneNumber);
            // Type 3 pairs this request with the register branch of httpCallback.
            httpRequest(3, url, "注册中...");
        }
    }

    /**
     * Builds length digits, each 0–9 from SecureRandom, so leading zeros stay. Length 6 gives one
     * of 1,000,000 strings, such as "048213". A length of zero or less yields an empty string.
     */
    private static String randomDigits(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**用户协议**/
    public void openAgreement() {
        // The page address is handed over through the static WebViewFragment.sUrl, set just before
        // a new fragment opens in the xf_fragment container. Opening the privacy page overwrites
        // it.
        WebViewFragment.sUrl = SDKGetUrlHelper.getAgreementUrl();
        openFragment(ResourceUtils.getIdByName("xf_fragment"), new WebViewFragment());
    }

    /**用户隐私**/
    public void openPrivacy(){
        // Same hand-over as openAgreement, with the privacy address.
        WebViewFragment.sUrl = SDKGetUrlHelper.getPrivacyUrl();
        openFragment(ResourceUtils.getIdByName("xf_fragment"), new WebViewFragment());
    }

    @Override
    public void httpCallback(int requestType, int resultCode,String resultStr) {
        LogUtils.i(String.format("requestType:%s, resultCode:%d, resultStr:%s",requestType,resultCode,resultStr));
        // Type 6 is the code reply and type 3 the register reply; type 1 goes to
        // LoginModule.callback. Types 3 and 1 read the phone field when the reply arrives and pass
        // mRandomPassword from the latest register() call.
        if(requestType == 6){
            // The get-code button goes to the helper along with the reply; the helper's timer is
            // cancelled in onDestroy.
            SDKHttpCallBackHelper.getInstance().sendVerifyCodeCallback(resultCode, resultStr, getActivity(), mGetVerifyCodeBT);
        }else if(requestType == 3){
            SDKHttpCallBackHelper.getInstance().registerCallback(resultCode, resultStr, getActivity(), this, mPhoneNumberET.getText().toString(), mRandomPassword);
        }else if(requestType == 1){
            LoginModule.callback(resultCode, resultStr, getActivity(), this, mPhoneNumberET.getText().toString(), mRandomPassword);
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
            // Hides the control only when both fields are empty. For example, code "12" keeps it
            // visible after the phone field is cleared. Text of only spaces neither shows nor
            // hides it.
            if (mPhoneNumberET.getText().length()==0&&mVerifyCodeET.getText().length()==0){
                mCleanRL.setVisibility(View.INVISIBLE);
            }
        }
    };
}
