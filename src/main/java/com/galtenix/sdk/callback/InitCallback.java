/*
 * Two outcomes: onSuccess with no data, onFailed with a message.
 */
package com.galtenix.sdk.callback;

public interface InitCallback {

    void onSuccess();

    void onFailed(String message);
}
