/*
 * Collects an ID-card number and a real name, checks them, and sends a certification request
 * tagged 4, whose response httpCallback hands to CertificationModule.callback. One TextWatcher
 * shared by both fields shows the clear control while either field has text. The title bar's right
 * button closes the flow in a way that depends on SDKUtils.sActivityType and on whether
 * anti-addiction text is set. It may also continue to phone binding instead of closing.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.helper.SDKInputCheckHelper;
import com.galtenix.sdk.module.CertificationModule;
import com.galtenix.sdk.module.LoginModule;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.SDKUtils;

public class CertificationFragment extends BaseFragment{

	private EditText mIDCardET;
	private EditText mRealNameET;
	private RelativeLayout mCleanRL;

	/**
	 * Shared by both fields, so it reads both EditTexts directly instead of only the changed text;
	 * the clear control hides only when both fields are empty.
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
			if (mIDCardET.getText().length() == 0 && mRealNameET.getText().length() == 0) {
				mCleanRL.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View root = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_certification"), container, false);
			regClickListener(root, ResourceUtils.getIdByName("xf_certification_id_card_et"));
			regClickListener(root, ResourceUtils.getIdByName("xf_certification_real_name_et"));
			regClickListener(root, ResourceUtils.getIdByName("xf_certification_commit_bt"));
			regClickListener(root, ResourceUtils.getIdByName("xf_certification_cls"));
			mIDCardET = (EditText) root.findViewById(ResourceUtils.getIdByName("xf_certification_id_card_et"));
			mRealNameET = (EditText) root.findViewById(ResourceUtils.getIdByName("xf_certification_real_name_et"));
			mCleanRL = (RelativeLayout) root.findViewById(ResourceUtils.getIdByName("xf_certification_cls"));

			SDKBackTitleBar titlebar = (SDKBackTitleBar) root.findViewById(ResourceUtils.getIdByName("xf_certification_btb"));
			titlebar.setFragmentActivity(getActivity());
			titlebar.setLogoText("bind_auth");
			titlebar.setRightView(this,0);
			// Every branch except the bind-phone one ends by finishing the host activity at the
			// bottom, including the toast-only branch for type 6 and the log-only branch for type
			// 11.
			titlebar.reSetRightViewOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SDKUtils.sActivityType == 6) {
						ToastUtils.showLong("根据相关法规，请尽快完成实名认证");
					} else if (!Utils.isSpace(SDKUtils.sSDKUserData.getAntiAddictionText())) {
						ToastUtils.showLong(SDKUtils.sSDKUserData.getAntiAddictionText());
						// The anti-addiction branch also resets the user data and the role data
						// before the activity closes.
						SDKUtils.sSDKUserData.resetData();
						SDKUtils.sUserRoleData.resetData();
					} else if (SDKUtils.sActivityType == 11) {
						LogUtils.i("CertificationFragment#ACTIVITY_TYPE_CERTIFICATION_FLOAT#close");
					} else {
						// The bind-phone decision for the current user is read before
						// LoginModule.login() is called; when it is true the activity stays open
						// on BindPhoneFragment instead of finishing.
						boolean showBindPhone = LoginModule.isShowBindPhone(SDKUtils.sSDKUserData.getCurUserName());
						LoginModule.login();
						if (showBindPhone) {
							replaceFragment(ResourceUtils.getIdByName("xf_fragment"), new BindPhoneFragment());
							return;
						}
					}
					getActivity().finish();
				}
			});
			SDKUtils.setEditTextLengthLimit(mIDCardET, 18);
			initInputListener();
			return root;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while inflating or looking up views is rethrown as a
			// NullPointerException rather than returning a null view.
			throw new NullPointerException("can not find fragment");
		}
	}

	public void initInputListener() {

		mIDCardET.addTextChangedListener(textWatcher);
		mRealNameET.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View view) {
		// Of the four ids registered above, only the commit button and the clear control are acted
		// on here.
		int id = view.getId();

		if (id == ResourceUtils.getIdByName("xf_certification_commit_bt")) {
			certification();
		}
		else if (id == ResourceUtils.getIdByName("xf_certification_cls")) {
			cleanInput();
		}
	}

	private void certification() {
		String idCard = mIDCardET.getText().toString();
		String realName = mRealNameET.getText().toString();
		// A failed ID check returns here without a toast of its own, while a blank name gets the
		// toast below.
		if (!SDKInputCheckHelper.checkIDCard(idCard)) {
			return;
		}
		if (Utils.isSpace(realName)) {
			ToastUtils.showShort("请输入真实名字");
			return;
		}

		String url = SDKGetUrlHelper.getCertificationUrl(SDKUtils.sSDKUserData.getCurUserName(), idCard, realName);
		LogUtils.i("certification request");
		// Type 4 is the tag that httpCallback matches; the third argument is the progress text.
		httpRequest(4, url, "认证中..");
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr) {
		LogUtils.i(String.format("requestType:%s, resultCode:%d, resultStr:%s", requestType,resultCode, resultStr));
		if (requestType == 4) {
			CertificationModule.callback(resultCode, resultStr, this ,getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The second setText leaves both fields empty, so the watcher's afterTextChanged hides the
	 * clear control.
	 */
	public void cleanInput() {
		mIDCardET.setText("");
		mRealNameET.setText("");
	}
}
