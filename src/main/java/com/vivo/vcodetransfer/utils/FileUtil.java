package com.vivo.vcodetransfer.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The whole file as UTF-8 text, lines joined with '\n'; null when the file is missing. A read
     * error is logged under tag and thrown on.
     */
    public static String readFile(String tag, File file) throws IOException {
        // A missing file gives null, while an existing empty file gives the empty string.
        if (file == null || !file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            // A file that exists but cannot be opened throws FileNotFoundException here, which is
            // logged and rethrown like any read error.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line endings, so "\r\n" becomes '\n' and a final newline is lost:
            // "a\nb\n" comes back as "a\nb".
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtil.e(tag, "read " + file.getName() + " error " + e.getMessage());
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // the content is already read
                }
            }
        }
    }
}
