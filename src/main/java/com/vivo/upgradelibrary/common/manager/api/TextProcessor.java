package com.vivo.upgradelibrary.common.manager.api;

/**
 * 字符处理回调接口定义
 */
public interface TextProcessor {
    /**
     * Maps a single string to its processed form.
     */
    String apply(String normalUrl);

    String applyAll(String... normalUrl);

    String convert(String beforeBatchExecute);
}
