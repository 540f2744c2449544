/*
 * Quick-registration screen that prefills an account and a password, lets the user edit them, and
 * on submit sends a registration request tagged 2. httpCallback routes type 2 results to
 * SDKHttpCallBackHelper.registerCallback and type 1 results to LoginModule.callback, both with the
 * text currently in the two fields. Other controls toggle consent and open the agreement or
 * privacy page through WebViewFragment's static sUrl. They can also open PhoneRegisterFragment,
 * call toLoginView, or clear the fields. A shared TextWatcher keeps the clear control visible
 * while either field has text.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FastRegisterFragment extends BaseFragment{

    private EditText mAccountET;
    private EditText mPasswordET;
    private ImageView mAgreeIV;
    private RelativeLayout mCleanRL;

    /**
     * Defaults to agreed. fastRegister refuses while it is false, so a registration is only sent
     * with the flag true.
     */
    private boolean isAgreeAgreement = true;

    /**
     * Reads both EditTexts directly, so the clear control hides only once the account and the
     * password are both empty; any non-blank change shows it again.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!Utils.isSpace(s)) {
                mCleanRL.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mAccountET.getText().length() == 0 && mPasswordET.getText().length() == 0) {
                mCleanRL.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View root = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_fast_register"), container, false);
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_account_et"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_pwd_et"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_agree_agreement_iv"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_user_agreement_tv"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_user_privacy_tv"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_fast_register_bt"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_register_by_msg_ll"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_cls"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_has_account_login_ll"));
            regClickListener(root, ResourceUtils.getIdByName("xf_fast_register_agree_agreement_ll"));
            mAccountET = (EditText)root.findViewById(ResourceUtils.getIdByName("xf_fast_register_account_et"));
            mPasswordET = (EditText)root.findViewById(ResourceUtils.getIdByName("xf_fast_register_pwd_et"));
            mAgreeIV = (ImageView)root.findViewById(ResourceUtils.getIdByName("xf_fast_register_agree_agreement_iv"));
            mCleanRL = (RelativeLayout)root.findViewById(ResourceUtils.getIdByName("xf_fast_register_cls"));

            SDKBackTitleBar titlebar = (SDKBackTitleBar) root.findViewById(ResourceUtils.getIdByName("xf_fast_register_btb"));
            titlebar.setFragmentActivity(getActivity());
            titlebar.setLogoText("fast_regster");
            // setLeftView(0) is applied for every activity type except 4.
            if (SDKUtils.sActivityType != 4) {
                titlebar.setLeftView(0);
            }

            // Both fields are capped at 32 characters.
            SDKUtils.setEditTextLengthLimit(mAccountET, 32);
            SDKUtils.setEditTextLengthLimit(mPasswordET, 32);
            // HideReturnsTransformationMethod shows the password as plain text, so the generated
            // value can be read.
            mPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            initInputListener();
            // Called after the watchers are attached, so setting the generated text fires
            // onTextChanged and the clear control starts out visible.
            setAutoRegisterInfo();
            return root;
        } catch (Exception e) {
            e.printStackTrace();
            throw new NullPointerException("can not find fragment");
        }
    }

    private void setAutoRegisterInfo() {
        // The account is the letter y followed by SDKUtils.randNumberStr(7), and the password is
        // randNumberStr(6); a new pair is generated each time the view is created.
        String name = "y" + SDKUtils.randNumberStr(7);
        String pwd = SDKUtils.randNumberStr(6);
        mAccountET.setText(name);
        mPasswordET.setText(pwd);
    }

    public void initInputListener() {
        mAccountET.addTextChangedListener(textWatcher);
        mPasswordET.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ResourceUtils.getIdByName("xf_fast_register_fast_register_bt")) {
            fastRegister();
        }
        else if (id == ResourceUtils.getIdByName("xf_fast_register_register_by_msg_ll")) {
            openFragment(ResourceUtils.getIdByName("xf_fragment"), new PhoneRegisterFragment());
        }
        else if (id == ResourceUtils.getIdByName("xf_fast_register_agree_agreement_ll")
                || id == ResourceUtils.getIdByName("xf_fast_register_agree_agreement_iv")) {
            agreeAgreement();
        }
        else if (id == ResourceUtils.getIdByName("xf_fast_register_user_agreement_tv")) {
            openAgreement();
        }
        else if (id == ResourceUtils.getIdByName("xf_fast_register_user_privacy_tv")) {
            openPrivacy();
        }
        else if (id == ResourceUtils.getIdByName("xf_fast_register_cls")) {
            cleanInput();
        }
        else if (id == ResourceUtils.getIdByName("xf_fast_register_has_account_login_ll")) {
            toLoginView();
        }
    }

    /**
     * Flips isAgreeAgreement and swaps the icon to match: true shows xfgame_agree and false shows
     * xfgame_without_agree. Starting from true, the first tap sets it to false.
     */
    public void agreeAgreement() {
        if (!isAgreeAgreement) {
            isAgreeAgreement = true;
            mAgreeIV.setBackground(ContextCompat.getDrawable(getActivity(), ResourceUtils.getDrawableIdByName("xfgame_agree")));
        } else {
            isAgreeAgreement = false;
            mAgreeIV.setBackground(ContextCompat.getDrawable(getActivity(), ResourceUtils.getDrawableIdByName("xfgame_without_agree")));
        }
    }

    public void openAgreement() {
        // sUrl is a static field, so whichever of openAgreement or openPrivacy ran last decides
        // its value when the page fragment opens.
        WebViewFragment.sUrl = SDKGetUrlHelper.getAgreementUrl();
        LogUtils.i("openAgreement : " + WebViewFragment.sUrl);
        openFragment(ResourceUtils.getIdByName("xf_fragment"), new WebViewFragment());
    }

    public void openPrivacy() {
        WebViewFragment.sUrl = SDKGetUrlHelper.getPrivacyUrl();
        LogUtils.i("openPrivacy : " + WebViewFragment.sUrl);
        openFragment(ResourceUtils.getIdByName("xf_fragment"), new WebViewFragment());
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
        LogUtils.i(String.format("requestType:%s, resultCode:%d, resultStr:%s", requestType,resultCode, resultStr));
        // The field text is read when the response arrives, not when the request was sent, so
        // edits made in between change what the callbacks receive.
        if (requestType == 2) {
            SDKHttpCallBackHelper.getInstance().registerCallback(resultCode, resultStr, getActivity(), this, mAccountET.getText().toString(), mPasswordET.getText().toString(),true);
        } else if (requestType == 1) {
            LoginModule.callback(resultCode, resultStr, getActivity(), this,mAccountET.getText().toString(), mPasswordET.getText().toString());
        }
    }

    private void fastRegister() {
        // registering needs the agreement to be accepted
        if (!isAgreeAgreement) {
            ToastUtils.showShort("请先阅读并同意用户协议");
            return;
        }

        String account = mAccountET.getText().toString();
        String pwd = mPasswordET.getText().toString();
        // Input checking is left to SDKInputCheckHelper; when it fails, the method returns without
        // sending a request.
        if(!SDKInputCheckHelper.checkRegisterNameAndPwd(account, pwd)) {
            return;
        }

        // The account and password go into the register URL with an empty third argument; type 2
        // is the tag that httpCallback matches.
        String url = SDKGetUrlHelper.getRegisterUrl(account, pwd, "");
        LogUtils.i("fast register:" + account);
        httpRequest(2, url, "注册中...");
    }

    /**
     * Clears both fields without generating new values; after the second setText, afterTextChanged
     * hides the clear control.
     */
    public void cleanInput() {
        mAccountET.setText("");
        mPasswordET.setText("");
    }

}
