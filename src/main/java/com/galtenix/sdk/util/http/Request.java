/*
 * Carries only the URL of a GET request; HttpUtils reads it with getUrl.
 */
package com.galtenix.sdk.util.http;

/**
 * A GET request.
 */
public class Request {

    private final String mUrl;

    private Request(String url) {
        mUrl = url;
    }

    public static Request withUrl(String url) {
        return new Request(url);
    }

    public String getUrl() {
        return mUrl;
    }
}
