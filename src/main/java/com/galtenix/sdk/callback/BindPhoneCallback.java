/*
 * One method, onSuccess, with no arguments and no failure method.
 */
package com.galtenix.sdk.callback;

public interface BindPhoneCallback {

    void onSuccess();
}
