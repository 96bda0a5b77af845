/*
 * Stand-in for com.vivo.common.utils.FileUtils, the device maker's file helpers (in its
 * framework; served by no registry).
 */
package com.vivo.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
