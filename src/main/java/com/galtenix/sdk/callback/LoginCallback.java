/*
 * Only a success method, which receives a LoginData object.
 */
package com.galtenix.sdk.callback;

import com.galtenix.sdk.bean.LoginData;

public interface LoginCallback {

    void onSuccess(LoginData data);
}
