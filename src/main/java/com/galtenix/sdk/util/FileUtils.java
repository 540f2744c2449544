/*
 * Tells whether a path names an existing regular file; a null or blank path gives false.
 */
package com.galtenix.sdk.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String filePath) {
        return !Utils.isSpace(filePath) && new File(filePath).isFile();
    }
}
