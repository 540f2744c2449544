package com.galtenix.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileIOUtils {

    /**
     * Writes the text to the file, creating its folders first.
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        return writeFileFromBytes(new File(filePath), content.getBytes(StandardCharsets.UTF_8), append);
    }

    /**
     * Writes the bytes to the file, creating its folders first.
     */
    public static boolean writeFileFromBytes(File file, byte[] bytes, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(file, append)) {
            os.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the file's text, or null when it can't be read
     */
    public static String readFile2String(String filePath) {
        if (!FileUtils.isFileExists(filePath)) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
