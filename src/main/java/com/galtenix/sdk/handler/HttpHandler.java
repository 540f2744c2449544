package com.galtenix.sdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.sdk.SDKUtils;

/**
 * Runs the GET requests of SDKUtils.httpGet one by one on its own thread. The callback gets the
 * answer's ret as an int, -1 when the request failed or the answer has no number there.
 */
public class HttpHandler extends Handler {

    public HttpHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        String url = msg.getData().getString("url");
        int ret = -1;
        String body = "";
        try {
            body = HttpUtils.execute(Request.withUrl(url)).getString();
            ret = Integer.parseInt(JsonUtils.getString(body, "ret"));
        } catch (NumberFormatException e) {
            LogUtils.e("no ret: " + body);
        } catch (Exception e) {
            body = String.valueOf(e.getMessage());
        }
        LogUtils.i("http " + msg.what + " " + ret + ": " + url);
        if (msg.obj instanceof SDKUtils.HttpCallback) {
            ((SDKUtils.HttpCallback) msg.obj).httpCallback(msg.what, ret, body);
        }
    }
}
