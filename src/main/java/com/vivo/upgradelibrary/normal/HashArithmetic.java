/*
 * Supplies the text-processing and hashing hooks: text passes through unchanged, and checksums are
 * derived from a file's SHA-256 through HashUtils.
 */
package com.vivo.upgradelibrary.normal;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.api.TextProcessor;
import com.vivo.upgradelibrary.common.utils.HashUtils;

import java.io.File;

public final class HashArithmetic implements TextProcessor {

    @Override
    public String process(final String data) {
        // Identity pass-through, so callers such as SystemUtils get their input back unchanged.
        return data;
    }

    /**
     * 获取校验码
     *
     * @param param 对应校验文件路径
     * @return 校验码
     */
    @SuppressWarnings({"JavaDoc", "RedundantSuppression"})
    @Override
    public String getChecksum(String... param) {
        if (param == null || param.length == 0) {
            return null;
        }
        // Only the first argument is used; any further ones are ignored.
        String filePath = param[0];
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        // The file's SHA-256 is reduced to a long by HashUtils.hashToLong and returned in decimal,
        // which may carry a minus sign.
        return Long.toString(
                HashUtils.hashToLong(HashUtils.sha256OfFile(new File(filePath))));
    }


    @Override
    public String getSha256(final String path) {
        // A null or empty path returns null without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        LogUtils.d("NormalHashArithmetic", "getSha256 path: " + path);
        return HashUtils.sha256OfFilePath(path);
    }
}
