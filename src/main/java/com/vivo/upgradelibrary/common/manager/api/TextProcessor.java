package com.vivo.upgradelibrary.common.manager.api;

/**
 * 字符处理回调接口定义
 */
public interface TextProcessor {
    /**
     * Maps a single string to its processed form.
     */
    String process(String data);

    /**
     * Checksum of the file named by the first argument.
     */
    String getChecksum(String... param);

    /**
     * SHA-256 of the file at the path, null when it cannot be read.
     */
    String getSha256(String path);
}
