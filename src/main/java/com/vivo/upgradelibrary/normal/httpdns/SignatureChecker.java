/*
 * Tells whether a key is a real value by comparing it with a placeholder passed once through
 * ModuleBridge's text processor.
 */
package com.vivo.upgradelibrary.normal.httpdns;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.manager.ModuleBridge;

/**
 * key校验工具类
 */
public final class SignatureChecker {
    private static final String defaultKey = ModuleBridge.getInstance().getTextProcessor().process("123456789012345");

    /**
     * 判断传入的key是否为非默认字符串
     *
     * @param str 待判断的字符串
     * @return boolean 是否为非默认的key
     */
    public static boolean isNonDefaultKey(String str) {
        // Null and empty strings count as default.
        return !TextUtils.isEmpty(str) && !defaultKey.equals(str);
    }
}
