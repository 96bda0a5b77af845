/*
 * Keeps the library's mode flags as one integer bitmask. It is set to defaultFlags when the class
 * loads and replaced by updateFlags from a configuration.
 */
package com.vivo.upgradelibrary.common.manager;

import com.vivo.upgradelibrary.UpgradeConfigure;

/**
 * 升级库的模式标识
 *
 */
public final class UpgradeFlags {
    private static Integer flags; // flag集合
    public static Integer defaultFlags = 33554946; // 默认的flag集合

    static {
        flags = defaultFlags;
    }

    /**
     * @description 是否包含flag
     */
    public static boolean containsFlags(Integer checkFlag, Integer containFlag) {
        // True only when every bit of containFlag is set in checkFlag. For example, 0b0110
        // contains 0b0100 but not 0b1100. A containFlag of 0 always gives true.
        return (containFlag & checkFlag) == containFlag;
    }

    /**
     * @description 获取flag集合
     */
    public static Integer getFlags() {
        return flags;
    }

    /**
     * @description 更新flag集合
     */
    public static void updateFlags(UpgradeConfigure configure) {
        if (configure == null) {
            flags = defaultFlags;
            return;
        }
        if (configure.isUseDefultFlags()) {
            // ORing means a configuration can add bits to the defaults but cannot clear any of
            // them. The else branch replaces the defaults entirely.
            flags = defaultFlags | configure.getFlags();
        } else {
            flags = configure.getFlags();
        }
    }
}
