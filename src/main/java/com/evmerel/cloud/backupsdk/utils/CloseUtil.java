package com.evmerel.cloud.backupsdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {

    /**
     * Closes quietly: a null stream is skipped and a failure to close is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught; a runtime exception from close still propagates.
            com.sp.sdk.log.SdkLog.e("CloseUtil", "close fail: " + e.getMessage());
        }
    }
}
