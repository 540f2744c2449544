package com.galtenix.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.module.FloatWindowModule;
import com.galtenix.sdk.util.DensityUtils;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

/**
 * The user centre that the float ball opens: the float page, with the user's session, in a WebView
 * whose "sdk" object closes it, opens certification and opens customer service. Closing it shows
 * the ball again.
 */
public class FloatWebActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName("xfgame_activity_float_web"));
        WebView webView = (WebView) findViewById(ResourceUtils.getIdByName("xf_float_web_wv"));
        try {
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            params.width = DensityUtils.dip2px(this, Float.parseFloat(SDKUtils.sSDKUserData.getFloatWidth()));
            webView.setLayoutParams(params);
        } catch (NumberFormatException e) {
            // no width given: the page fills the screen
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new FloatJsInterface(), "sdk");
        webView.loadUrl(SDKGetUrlHelper.getFloatUrl());
    }

    @Override
    protected void onDestroy() {
        FloatWindowModule.show();
        super.onDestroy();
    }

    /**
     * The page calls these on a thread of its own; each goes on on the main thread.
     */
    public class FloatJsInterface {

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void openCertification() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKUtils.sActivityType = 11;
                    startActivity(new Intent(FloatWebActivity.this, SDKActivity.class));
                }
            });
        }

        @JavascriptInterface
        public void openContactGM() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKUtils.openContactGM(FloatWebActivity.this);
                }
            });
        }
    }
}
