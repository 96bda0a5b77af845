package com.vivo.vcodecommon;

import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of request bodies.
 */
public final class ZipUtil {
    private static final String TAG = RuleUtil.genTag(ZipUtil.class);

    private ZipUtil() {
    }

    /**
     * @return the GZIP form of the data, null for null data or when compressing fails
     */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            gzip.finish();
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.e(TAG, "compress error", e);
            return null;
        } finally {
            IoUtil.closeQuietly(gzip);
        }
    }
}
