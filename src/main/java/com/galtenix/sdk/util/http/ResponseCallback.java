/*
 * Receives the result of HttpUtils.call on the main thread: either the body or the exception.
 */
package com.galtenix.sdk.util.http;

public interface ResponseCallback {

    void onResponse(Response response);

    void onFailed(Exception e);
}
