/*
 * Account-and-password login screen. The fields are prefilled from SDKUtils.sFindAccount, or else
 * from the first user stored by SDKDBUtils. A dropdown PopupWindow lists the stored accounts, and
 * choosing one fills both fields through setUserName and setPassword. Those setters also update
 * SDKUtils.sSDKUserData. Login goes out as HTTP request type 1 and the device account query as
 * type 11. httpCallback passes type-1 results to LoginModule together with the fields' current
 * text. The static sLoginFragment points at the live instance from view creation until onDestroy,
 * so other code can call resetUser or the setters on it.
 */
package com.galtenix.sdk.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenix.sdk.adapter.SDKLoginUserAdapter;
import com.galtenix.sdk.bean.sdk.SDKUserDO;
import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.helper.SDKHttpCallBackHelper;
import com.galtenix.sdk.helper.SDKInputCheckHelper;
import com.galtenix.sdk.module.LoginModule;
import com.galtenix.sdk.ui.dialog.LoadWaitDialog;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.SDKDBUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the item click listener of the account dropdown built in showAllAccount.
 */
public class LoginFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RelativeLayout mCleanRL;
    private EditText mMainAccountET, mMainPwdET;
    private ImageView mVisibilityIV;

    /**
     * Non-null only while the account dropdown is showing. onItemClick dismisses it and sets it
     * back to null.
     */
    protected PopupWindow mPopWindow;

    /**
     * Static handle to the current instance. It is set when the view is created and cleared in
     * onDestroy, so it is null outside that span.
     */
    public static LoginFragment sLoginFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the try block, so the handle is set even if inflation then fails.
        sLoginFragment = this;
        try {
            View rootView = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_login"), container, false);
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_login_bt"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_login_by_msg_ll"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_forget_account_pwd_tv"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_fast_register_ll"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_account_et"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_pwd_et"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_show_account"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_pwd_visibility_iv"));
            regClickListener(rootView, ResourceUtils.getIdByName("xf_login_cls"));
            mMainAccountET = (EditText) rootView.findViewById(ResourceUtils.getIdByName("xf_login_account_et"));
            mMainPwdET = (EditText) rootView.findViewById(ResourceUtils.getIdByName("xf_login_pwd_et"));
            mVisibilityIV = (ImageView) rootView.findViewById(ResourceUtils.getIdByName("xf_login_pwd_visibility_iv"));
            mCleanRL = (RelativeLayout) rootView.findViewById(ResourceUtils.getIdByName("xf_login_cls"));
            TextView registerTv = (TextView) rootView.findViewById(ResourceUtils.getIdByName("xf_login_fast_register_tv"));
            // When registration is not allowed, the register label shows the phone-register string
            // instead. onClick makes the same check to choose PhoneRegisterFragment over
            // FastRegisterFragment.
            if (!SDKUtils.sSDKInfo.isAllowUserRegister()) {
                registerTv.setText(getResources().getString(ResourceUtils.getStringIdByName("xfgame_phone_register")));
            }
            SDKBackTitleBar sdkBackTitleBar = (SDKBackTitleBar) rootView.findViewById(ResourceUtils.getIdByName("xf_login_btb"));
            sdkBackTitleBar.setFragmentActivity(getActivity());
            sdkBackTitleBar.setLogoText("account_login");
            // Both fields are capped at 32 characters.
            SDKUtils.setEditTextLengthLimit(mMainAccountET, 32);
            SDKUtils.setEditTextLengthLimit(mMainPwdET, 32);
            // The watcher is attached before the fields are prefilled. This way the prefill's
            // setText calls fire it and show the clear control when text is filled in.
            initInputListener();
            initEditText();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the view is printed and rethrown as a
            // NullPointerException with a fixed message.
            throw new NullPointerException("can not find fragment");
        }
    }

    private void initEditText() {
        // sFindAccount is used once. It fills the account field, empties the password field and is
        // reset to "", so the next view creation falls back to the stored users.
        if (!Utils.isSpace(SDKUtils.sFindAccount)) {
            mMainAccountET.setText(SDKUtils.sFindAccount);
            mMainPwdET.setText("");
            SDKUtils.sFindAccount = "";
        } else {
            List<SDKUserDO> sdkUserDOList = SDKDBUtils.getInstance().getUserDataList(getActivity());
            // Takes entry 0 of the list SDKDBUtils returns, with its safe password. An empty store
            // leaves both fields blank.
            if (sdkUserDOList.size() > 0) {
                SDKUserDO sdkUserDO = sdkUserDOList.get(0);
                mMainAccountET.setText(sdkUserDO.getUserName());
                mMainPwdET.setText(sdkUserDO.getSafePassword());
            } else {
                mMainAccountET.setText("");
                mMainPwdET.setText("");
            }
        }
    }

    public void initInputListener() {
        mMainAccountET.addTextChangedListener(textWatcher);
        mMainPwdET.addTextChangedListener(textWatcher);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores item clicks unless the dropdown is still referenced.
        if (mPopWindow != null) {
            TextView textView = (TextView) view.findViewById(ResourceUtils.getIdByName("xf_item_account_tv"));
            if (textView != null) {
                // Finds the user by the account text shown in the tapped row, not by position. If
                // no user matches, the fields are left unchanged.
                SDKUserDO sdkUserDO = SDKDBUtils.getInstance().getUserData(getActivity(), textView.getText().toString());
                if (sdkUserDO != null) {
                    setUserName(sdkUserDO.getUserName());
                    setPassword(sdkUserDO.getSafePassword());
                }
            }
            // The dropdown is dismissed and dropped whether or not a user was found.
            mPopWindow.dismiss();
            mPopWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getIdByName("xf_login_login_by_msg_ll")) {
            //短信登录
            openFragment(ResourceUtils.getIdByName("xf_fragment"), new MsgLoginFragment());
        } else if (id == ResourceUtils.getIdByName("xf_login_forget_account_pwd_tv")) {
            //忘记密码
            queryAccount();
        } else if (id == ResourceUtils.getIdByName("xf_login_fast_register_ll")) {
            //快速注册
            if (!SDKUtils.sSDKInfo.isAllowUserRegister()) {
                openFragment(ResourceUtils.getIdByName("xf_fragment"), new PhoneRegisterFragment());
            } else {
                openFragment(ResourceUtils.getIdByName("xf_fragment"), new FastRegisterFragment());
            }
        } else if (id == ResourceUtils.getIdByName("xf_login_show_account")) {
            //显示所有账户
            showAllAccount();
        } else if (id == ResourceUtils.getIdByName("xf_login_login_bt")) {
            login();
        } else if (id == ResourceUtils.getIdByName("xf_login_pwd_visibility_iv")) {
            //密码可见
            setPasswordEye(mMainPwdET);
        } else if (id == ResourceUtils.getIdByName("xf_login_cls")) {
            //清空输入栏
            cleanInput();
        }
    }

    /**
     * 是否可见密码
     */
    private void setPasswordEye(EditText et) {
        // Only an exact visible-password input type switches back to hidden. Any other type,
        // including whatever the layout set at first, switches to visible. The icon changes with
        // each switch.
        if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == et.getInputType()) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mVisibilityIV.setBackground(ContextCompat.getDrawable(getActivity(), ResourceUtils.getDrawableIdByName("xfgame_show_paw")));
        } else {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mVisibilityIV.setBackground(ContextCompat.getDrawable(getActivity(), ResourceUtils.getDrawableIdByName("xfgame_hint_paw")));
        }
        // Puts the cursor after the last character once the input type changes.
        et.setSelection(et.getText().toString().length());
    }

    @Override
    public void httpCallback(int requestType, int code, String content) {
        LogUtils.i(String.format("requestType:%s, resultCode:%d, resultStr:%s", requestType, code, content));
        if (requestType == 1) {
            // Reads the fields when the response arrives, so text edited during the request is
            // what LoginModule receives.
            LoginModule.callback(code, content, getActivity(), this, mMainAccountET.getText().toString(),
                    mMainPwdET.getText().toString());
        } else if (requestType == 11) {
            SDKHttpCallBackHelper.getInstance().queryAccountCallback(code, content, this);
        }
    }

    public void login() {
        String usernameStr = mMainAccountET.getText().toString();
        String pwdStr = mMainPwdET.getText().toString();
        // If the combined name and password check fails, no request is sent and no wait dialog is
        // shown.
        if (!SDKInputCheckHelper.checkNameAndPwd(usernameStr, pwdStr)) {
            return;
        }
        String url = SDKGetUrlHelper.getLoginUrl(usernameStr, pwdStr);
        LogUtils.i("login");
        // Sends the request with a message and also opens LoadWaitDialog with the same text.
        httpRequest(1, url, "登录中...");
        LoadWaitDialog.show(getActivity(), "登录中...");
    }

    /**
     * 显示所有账号
     */
    private void showAllAccount() {
        List<SDKUserDO> sdkUserDOList = SDKDBUtils.getInstance().getUserDataList(getActivity());
        // With no stored users, no dropdown is shown.
        if (sdkUserDOList.size() <= 0) {
            return;
        }
        // Each row map binds only "xf_login_account" to xf_item_account_tv through the from/to
        // arrays. The "id" entry is stored but not bound by them.
        List<Map<String, Object>> list = new ArrayList<>();
        for (SDKUserDO sdkUserDO : sdkUserDOList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", sdkUserDO.getId());
            map.put("xf_login_account", sdkUserDO.getUserName());
            list.add(map);
        }
        SDKLoginUserAdapter listViewAdapter = new SDKLoginUserAdapter(getActivity(),
                list,
                ResourceUtils.getLayoutIdByName("xfgame_account_item"),
                new String[]{"xf_login_account"},
                new int[]{ResourceUtils.getIdByName("xf_item_account_tv")});
        ListView listView = new ListView(getActivity());
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(this);

        listView.setBackground(ResourcesCompat.getDrawable(getResources(), ResourceUtils.getDrawableIdByName("xfgame_show_account_pop_background"), null));

        // The anchor is looked up in the activity, not in rootView. It sets the dropdown's width
        // and the height of one row.
        View view = getActivity().findViewById(ResourceUtils.getIdByName("xf_login_account_fl"));
        mPopWindow = new PopupWindow(getActivity());
        mPopWindow.setContentView(listView);
        mPopWindow.setWidth(view.getWidth());
        // The height shows at most three rows. Example: with 5 users and a 120 px anchor, the
        // height is 120 × 3 = 360 px, and the ListView scrolls to show the rest.
        mPopWindow.setHeight(view.getHeight() * (sdkUserDOList.size() <= 3 ? sdkUserDOList.size() : 3));
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        // Focusable and outside-touchable with a transparent background drawable, so a touch
        // outside the dropdown dismisses it.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * 设备历史登录账户查询
     */
    private void queryAccount() {
        String url = SDKGetUrlHelper.getDeviceHistoryAccountUrl();
        LogUtils.i("history account:" + url);
        // Result type 11 is handed to SDKHttpCallBackHelper.queryAccountCallback in httpCallback.
        httpRequest(11, url, "查询中...");
    }

    /**
     * 重设账号、密码
     */
    public void resetUser() {
        // Same fallback as initEditText, but it ignores sFindAccount and goes through the setters,
        // so SDKUtils.sSDKUserData is updated as well.
        List<SDKUserDO> sdkUserDOList = SDKDBUtils.getInstance().getUserDataList(getActivity());
        if (sdkUserDOList.size() > 0) {
            SDKUserDO sdkUserDO = sdkUserDOList.get(0);
            setUserName(sdkUserDO.getUserName());
            setPassword(sdkUserDO.getSafePassword());
        } else {
            setUserName("");
            setPassword("");
        }
    }

    public void setUserName(String userName) {
        // Updates the shared current user name first, then the field. The field's setText fires
        // the watcher.
        SDKUtils.sSDKUserData.setCurUserName(userName);
        mMainAccountET.setText(userName);
    }

    public void setPassword(String password) {
        // Stores the password as the shared current password and also places it in the field.
        SDKUtils.sSDKUserData.setCurPassword(password);
        mMainPwdET.setText(password);
    }

    @Override
    public void onDestroy() {
        // Clears the static handle so it does not point at a destroyed fragment.
        sLoginFragment = null;
        super.onDestroy();
    }

    /**
     * 清空输入栏
     */
    public void cleanInput() {
        // Both setText calls fire the watcher. Once both fields are empty, the clear control is
        // hidden.
        mMainAccountET.setText("");
        mMainPwdET.setText("");
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear control when Utils.isSpace returns false for the edited field's
            // text.
            if (!Utils.isSpace(s)) {
                mCleanRL.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hides the clear control only when both the account and password fields are empty.
            if (mMainAccountET.getText().length() == 0
                    && mMainPwdET.getText().length() == 0) {
                mCleanRL.setVisibility(View.INVISIBLE);
            }
        }
    };
}
