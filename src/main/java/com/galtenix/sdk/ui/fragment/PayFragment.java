/*
 * Lets the user pick a pay type for the order held in SDKUtils.sUserPayData, creates that order on
 * the server and moves on to the cashier page. Each pay button shows only when its type is open,
 * and with exactly one open type the order request starts straight from onCreateView. createOrder
 * sends request type 13 through BaseFragment.httpRequest, and httpCallback handles the answer. On
 * a network error or a ret other than "0" it toasts and reports to SDKManager.sPayCallback;
 * otherwise it records the server's order id against the game's id and replaces this screen with a
 * WebViewFragment on pay_url.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.module.OrderModule;
import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.ToastUtils;
import com.galtenix.sdk.util.Utils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.util.Locale;

/**
 * 支付: shows the order of SDKUtils.sUserPayData and the open pay types; the chosen one creates the
 * order on the server (type 13) and opens the cashier page that the answer names.
 */
public class PayFragment extends BaseFragment {

    /**
     * Pay type codes passed to SDKUtils.isOpenPayType and SDKGetUrlHelper.getCreateOrderUrl.
     */
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_pay"), container, false);
        SDKBackTitleBar titleBar = (SDKBackTitleBar) root.findViewById(ResourceUtils.getIdByName("xf_pay_btb"));
        titleBar.setFragmentActivity(getActivity());
        titleBar.setLogoText("pay");
        // 0 is View.VISIBLE, so the close view shows and finishes the activity; the back view
        // stays hidden.
        titleBar.setRightView(this, 0);
        ((TextView) root.findViewById(ResourceUtils.getIdByName("xf_pay_goods_tv"))).setText(SDKUtils.sUserPayData.getGoodsName());
        ((TextView) root.findViewById(ResourceUtils.getIdByName("xf_pay_money_tv")))
                .setText(String.format(Locale.CHINA, "￥%.2f", SDKUtils.sUserPayData.getMoney()));
        // Both buttons get the listener even when hidden; a GONE view takes no taps.
        showPayType(root, "xf_pay_alipay_bt", PAY_TYPE_ALIPAY);
        showPayType(root, "xf_pay_wechat_bt", PAY_TYPE_WECHAT);
        // With one open type there is nothing to choose.
        if (SDKUtils.getPayTypeSize() == 1) {
            // SDKUtils.getPayType() is taken as that single open type, and the request starts
            // before the view is returned.
            createOrder(SDKUtils.getPayType());
        }
        return root;
    }

    private void showPayType(View root, String id, int payType) {
        View button = root.findViewById(ResourceUtils.getIdByName(id));
        button.setVisibility(SDKUtils.isOpenPayType(payType) ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two pay buttons use this listener, so any click other than Alipay means WeChat.
        createOrder(v.getId() == ResourceUtils.getIdByName("xf_pay_alipay_bt") ? PAY_TYPE_ALIPAY : PAY_TYPE_WECHAT);
    }

    private void createOrder(int payType) {
        httpRequest(13, SDKGetUrlHelper.getCreateOrderUrl(payType, SDKUtils.sUserPayData, SDKUtils.sUserRoleData), "下单中...");
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
        // Only the create-order request, type 13, is handled here.
        if (requestType != 13) {
            return;
        }
        String data = JsonUtils.getString(resultStr, "data");
        // resultCode is -1 when the request failed, and resultStr then holds the exception
        // message. A reply counts only when ret is the string "0"; a missing ret reads as "" and
        // fails.
        if (resultCode != 0 || !"0".equals(JsonUtils.getString(resultStr, "ret"))) {
            // A network failure shows the set text 网络错误 rather than the exception message.
            String msg = resultCode != 0 ? "网络错误" : JsonUtils.getString(resultStr, "msg");
            ToastUtils.showShort("下单失败：" + msg);
            if (SDKManager.sPayCallback != null) {
                SDKManager.sPayCallback.onFailed(msg);
            }
            return;
        }
        // Pairs the server's order_id with the game's own order id. A missing order_id is stored
        // as "", because JsonUtils returns "" for absent keys.
        OrderModule.addOrder(JsonUtils.getString(data, "order_id"), SDKUtils.sUserPayData.getOrderId());
        String payUrl = JsonUtils.getString(data, "pay_url");
        // With a blank pay_url the order is still recorded, but the screen stays as it is.
        if (!Utils.isSpace(payUrl)) {
            WebViewFragment.sUrl = payUrl;
            // replaceFragment adds no back-stack entry, so going back from the cashier page does
            // not return to this screen.
            replaceFragment(ResourceUtils.getIdByName("xf_fragment"), new WebViewFragment());
        }
    }
}
