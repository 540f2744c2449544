/*
 * Keeps this run's unpaid orders in a map. Once start has been called, their state is polled every
 * five seconds through the main looper. Each poll sends every tracked SDK order id in one request.
 * An order that the answer marks paid is removed and passed to the game's pay callback by its game
 * order id. addOrder on its own sends nothing until start runs.
 */
package com.galtenix.sdk.module;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.http.HttpUtils;
import com.galtenix.sdk.util.http.Request;
import com.galtenix.sdk.util.http.Response;
import com.galtenix.sdk.util.http.ResponseCallback;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 订单模块: follows the orders made in this run and tells the game once one is paid.
 */
public class OrderModule {

    public static final long POLL_PERIOD_MILLIS = 5 * 1000;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The SDK's order id, to the game's order id, of each order not yet paid.
     */
    private static final Map<String, String> ORDERS = new LinkedHashMap<>();

    /**
     * Guards start, so a repeated call does not queue a second polling chain.
     */
    private static boolean sStarted = false;

    private static final Runnable POLL_TASK = new Runnable() {
        @Override
        public void run() {
            poll();
            // Reposts after every poll whatever its outcome; nothing here removes the task, so
            // polling does not stop once it has started.
            HANDLER.postDelayed(this, POLL_PERIOD_MILLIS);
        }
    };

    public static void start() {
        if (!sStarted) {
            sStarted = true;
            // The first poll comes one period after start, not at once.
            HANDLER.postDelayed(POLL_TASK, POLL_PERIOD_MILLIS);
        }
    }

    public static void addOrder(String orderId, String gameOrderId) {
        ORDERS.put(orderId, gameOrderId);
    }

    private static void poll() {
        // With no orders, no request goes out, but the task still reposts.
        if (ORDERS.isEmpty()) {
            return;
        }
        // Ids are joined in insertion order; a1 and then b2 give a1,b2.
        String url = SDKGetUrlHelper.getOrderStateUrl(TextUtils.join(",", ORDERS.keySet()));
        HttpUtils.call(Request.withUrl(url), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                String json = response.getString();
                if (!"0".equals(JsonUtils.getString(json, "ret"))) {
                    return;
                }
                JSONArray list = JsonUtils.getJSONArray(JsonUtils.getString(json, "data"), "list", new JSONArray());
                for (int i = 0; i < list.length(); i++) {
                    String order = list.optString(i);
                    String orderId = JsonUtils.getString(order, "order_id");
                    // Unknown ids, and orders already removed by an earlier answer, give null and
                    // are skipped, so each order reaches the pay callback once.
                    String gameOrderId = ORDERS.get(orderId);
                    if (gameOrderId != null && "1".equals(JsonUtils.getString(order, "paid"))) {
                        ORDERS.remove(orderId);
                        if (SDKManager.sPayCallback != null) {
                            SDKManager.sPayCallback.onSuccess(gameOrderId);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.i("order state failed: " + e.getMessage());
            }
        });
    }
}
