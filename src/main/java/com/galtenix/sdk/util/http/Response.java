package com.galtenix.sdk.util.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(mBody);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
