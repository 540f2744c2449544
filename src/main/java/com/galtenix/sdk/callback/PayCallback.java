/*
 * onSuccess receives an order id string, and onFailed receives a message.
 */
package com.galtenix.sdk.callback;

public interface PayCallback {

    void onSuccess(String orderId);

    void onFailed(String message);
}
