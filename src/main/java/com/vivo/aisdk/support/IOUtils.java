package com.vivo.aisdk.support;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers for closing streams where a failed close must not hide the main result.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes the stream if it is not null; a failure to close is logged and swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught. A runtime exception from close still propagates.
            LogUtils.e("IOUtils", "closeQuietly error " + e);
        }
    }
}
