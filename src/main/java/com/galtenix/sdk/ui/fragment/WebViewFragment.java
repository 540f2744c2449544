/*
 * Shows the page at the static sUrl in a WebView. Callers such as PayFragment set sUrl first and
 * then switch to a new instance.
 */
package com.galtenix.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtenix.sdk.ui.fragment.base.BaseFragment;
import com.galtenix.sdk.ui.weight.SDKBackTitleBar;
import com.galtenix.sdk.util.ResourceUtils;

/**
 * Shows the page at sUrl: the agreement, the privacy policy or the cashier.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Read only once, in onCreateView; changing it afterwards does not reload a page already
     * shown.
     */
    public static String sUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getLayoutIdByName("xfgame_web"), container, false);
        SDKBackTitleBar titleBar = (SDKBackTitleBar) root.findViewById(ResourceUtils.getIdByName("xf_web_btb"));
        titleBar.setFragmentActivity(getActivity());
        // Shows the back view, which pops the back stack or finishes the activity.
        titleBar.setLeftView(0);
        WebView webView = (WebView) root.findViewById(ResourceUtils.getIdByName("xf_web_wv"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(sUrl);
        return root;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void httpCallback(int requestType, int resultCode, String resultStr) {
    }
}
