/*
 * Fixed switches: isEnabled always returns true and isDisabled always returns false.
 */
package com.vivo.upgradelibrary.common.utils;

/**
 * 开关控制
 */
public final class SwitchUtils {

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isDisabled() {
        return false;
    }
}
