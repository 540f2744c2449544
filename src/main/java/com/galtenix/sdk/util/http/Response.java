package com.galtenix.sdk.util.http;

import com.galtenix.sdk.util.FileIOUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A whole response body, read before any callback runs.
 */
public class Response {

    private final byte[] mBody;

    Response(byte[] body) {
        mBody = body;
    }

    public String getString() {
        return new String(mBody, StandardCharsets.UTF_8);
    }

    /**
     * Writes the body to the file, creating its folders first.
     */
    public boolean downloadFile(File file) {
        return FileIOUtils.writeFileFromBytes(file, mBody, false);
    }
}
