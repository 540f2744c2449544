/*
 * Makes plain GET requests with HttpURLConnection. call hands the work to a shared cached thread
 * pool and runs execute there. It then posts either onResponse or onFailed to the main thread
 * through SDKUtils.runMainThread, so callbacks may touch views. execute treats any status other
 * than 200 as an IOException and reads the whole body into memory before returning a Response.
 */
package com.galtenix.sdk.util.http;

import com.galtenix.sdk.util.sdk.SDKUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    /**
     * 15,000 ms, used for both connecting and reading.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * A cached pool starts threads as needed and reuses idle ones, so requests run in parallel
     * without a queue limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runs the request on a background thread and calls back on the main thread.
     */
    public static void call(final Request request, final ResponseCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response response = execute(request);
                    SDKUtils.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, not only an IOException, reaches onFailed; its message may be
                    // null.
                    SDKUtils.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the request on the calling thread.
     */
    public static Response execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request. Every status other than 200, including 204 and
            // redirects that are not followed, is thrown as "http " plus the code, for example
            // "http 404".
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream is = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            return new Response(body.toByteArray());
        } finally {
            // Runs on every path, including a thrown status or a read error.
            connection.disconnect();
        }
    }
}
