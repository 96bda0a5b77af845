package com.vivo.vcodecommon.io;

public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Closes without throwing: a null is skipped and a failure to close is ignored.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing left to do with a stream that cannot close
        }
    }
}
