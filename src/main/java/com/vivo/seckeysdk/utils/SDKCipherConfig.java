/*
 * Holds process-wide static settings for the SDK: eight protection switches, a protection-mode
 * number, a size cap and response-cache settings. Each protection setter stores its value and also
 * records the call in userConfigs under the setter's name. setSecurityMode reads that map and
 * changes only switches that have no entry yet. Because setSecurityMode writes through the same
 * setters, after it runs all eight switches have entries, so a later setSecurityMode call changes
 * none of them; explicit values must be set before it runs.
 */
package com.vivo.seckeysdk.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SDKCipherConfig {

    /**
     * Keyed by setter name, for example "setAntiFrida", with the last value given. Entries are
     * never removed, and any entry, true or false, stops setSecurityMode from touching that
     * switch.
     */
    public static Map<String, Object> userConfigs = new HashMap<>();
    private static boolean isAntiFrida;
    private static boolean isAntiInject;
    private static boolean isAntiNativeDebug;
    private static boolean isAntiSmaliDebug;
    /**
     * Before any setter runs, Substrate, Xposed, exit-on-sign-verify-fail and dark-point start
     * true, and the other four switches start false.
     */
    private static boolean isAntiSubstrate = true;
    private static boolean isAntiXposed = true;
    private static boolean isExitWhenSignVerifyFail = true;
    private static boolean isOpenDarkPoint = true;
    /**
     * 24 * 60 = 1440. Unlike the protection switches, this field and cacheUpdateKeyResponse are
     * public, and their setters leave no entry in userConfigs.
     */
    public static int cacheResponseMaxTime = 24 * 60;
    public static boolean cacheUpdateKeyResponse = true;
    /**
     * SO加密数据的最大长度，默认10M
     */
    public static int soEncryptMaxLen = 10 * 1024 * 1024;

    public static int getCacheResponseMaxTime() {
        return cacheResponseMaxTime;
    }

    /**
     * The field is declared further down, but static initializers finish before a static method
     * can be called, so this returns 0, the NONE ordinal, until setCurrentProtectionMode runs.
     */
    public static int getCurrentProtectionMode() {
        return currentProtectionMode;
    }

    public static int getSoEncryptMaxLen() {
        return soEncryptMaxLen;
    }

    public static boolean isAntiFrida() {
        return isAntiFrida;
    }

    public static boolean isAntiInject() {
        return isAntiInject;
    }

    public static boolean isAntiNativeDebug() {
        return isAntiNativeDebug;
    }

    public static boolean isAntiSmaliDebug() {
        return isAntiSmaliDebug;
    }

    public static boolean isAntiSubstrate() {
        return isAntiSubstrate;
    }

    public static boolean isAntiXposed() {
        return isAntiXposed;
    }

    public static boolean isCacheUpdateKeyResponse() {
        return cacheUpdateKeyResponse;
    }

    public static boolean isExitWhenSignVerifyFail() {
        return isExitWhenSignVerifyFail;
    }

    public static boolean isOpenDarkPoint() {
        return isOpenDarkPoint;
    }

    public static void setAntiFrida(boolean enable) {
        userConfigs.put("setAntiFrida", enable);
        isAntiFrida = enable;
    }

    public static void setAntiInject(boolean enable) {
        userConfigs.put("setAntiInject", enable);
        isAntiInject = enable;
    }

    public static void setAntiNativeDebug(boolean enable) {
        userConfigs.put("setAntiNativeDebug", enable);
        isAntiNativeDebug = enable;
    }

    public static void setAntiSmaliDebug(boolean enable) {
        userConfigs.put("setAntiSmaliDebug", enable);
        isAntiSmaliDebug = enable;
    }

    public static void setAntiSubstrate(boolean enable) {
        userConfigs.put("setAntiSubstrate", enable);
        isAntiSubstrate = enable;
    }

    public static void setAntiXposed(boolean enable) {
        userConfigs.put("setAntiXposed", enable);
        isAntiXposed = enable;
    }

    public static void setCacheResponseMaxTime(int maxTime) {
        cacheResponseMaxTime = maxTime;
    }

    public static void setCacheUpdateKeyResponse(boolean cache) {
        cacheUpdateKeyResponse = cache;
    }

    /**
     * Stored as a ProtectionMode ordinal: NONE 0, SDK_PROTECTION 1, APP_PROTECTION 2, END 3. The
     * setter stores any int without checking it against that range.
     */
    private static int currentProtectionMode = ProtectionMode.NONE.ordinal();

    public static void setCurrentProtectionMode(int mode) {
        userConfigs.put("setCurrentProtectionMode", mode);
        currentProtectionMode = mode;
    }

    public static void setExitWhenSignVerifyFail(boolean enable) {
        userConfigs.put("setExitWhenSignVerifyFail", enable);
        isExitWhenSignVerifyFail = enable;
    }

    public static void setOpenDarkPoint(boolean enable) {
        userConfigs.put("setOpenDarkPoint", enable);
        isOpenDarkPoint = enable;
    }

    /**
     * 按位标志设置各项防护开关，仅对用户未显式设置过的项生效；flags 为 -1 且模式为 "Close" 时全部关闭
     */
    public static void setSecurityMode(String str, int flags) {
        // -1 has every bit set, so it is handled apart from the bit tests. If str is exactly
        // "Close", each switch with no entry is turned off. Any other str, including null or
        // empty, returns with nothing changed.
        if (flags == -1) {
            if (!TextUtils.isEmpty(str) && str.equals("Close")) {
                if (userConfigs.get("setAntiSubstrate") == null) {
                    setAntiSubstrate(false);
                }
                if (userConfigs.get("setExitWhenSignVerifyFail") == null) {
                    setExitWhenSignVerifyFail(false);
                }
                if (userConfigs.get("setOpenDarkPoint") == null) {
                    setOpenDarkPoint(false);
                }
                if (userConfigs.get("setAntiXposed") == null) {
                    setAntiXposed(false);
                }
                if (userConfigs.get("setAntiFrida") == null) {
                    setAntiFrida(false);
                }
                if (userConfigs.get("setAntiSmaliDebug") == null) {
                    setAntiSmaliDebug(false);
                }
                if (userConfigs.get("setAntiNativeDebug") == null) {
                    setAntiNativeDebug(false);
                }
                if (userConfigs.get("setAntiInject") == null) {
                    setAntiInject(false);
                    return;
                }
                return;
            }
            return;
        }
        // Bits used below: 1 Xposed, 2 Substrate, 4 Inject, 8 SmaliDebug, 16 NativeDebug, 32
        // Frida, 64 DarkPoint, 128 ExitWhenSignVerifyFail. Each switch with no entry is set to
        // whether its bit is present, so a clear bit turns off even a switch that defaults to
        // true. Example: flags 67 = 64 + 2 + 1 turns on DarkPoint, Substrate and Xposed and turns
        // the other five off.
        if (userConfigs.get("setAntiSubstrate") == null) {
            if ((flags & 2) == 2) {
                setAntiSubstrate(true);
            } else {
                setAntiSubstrate(false);
            }
        }
        if (userConfigs.get("setExitWhenSignVerifyFail") == null) {
            if ((flags & 128) == 128) {
                setExitWhenSignVerifyFail(true);
            } else {
                setExitWhenSignVerifyFail(false);
            }
        }
        if (userConfigs.get("setOpenDarkPoint") == null) {
            if ((flags & 64) == 64) {
                setOpenDarkPoint(true);
            } else {
                setOpenDarkPoint(false);
            }
        }
        if (userConfigs.get("setAntiXposed") == null) {
            if ((flags & 1) == 1) {
                setAntiXposed(true);
            } else {
                setAntiXposed(false);
            }
        }
        if (userConfigs.get("setAntiFrida") == null) {
            if ((flags & 32) == 32) {
                setAntiFrida(true);
            } else {
                setAntiFrida(false);
            }
        }
        if (userConfigs.get("setAntiSmaliDebug") == null) {
            if ((flags & 8) == 8) {
                setAntiSmaliDebug(true);
            } else {
                setAntiSmaliDebug(false);
            }
        }
        if (userConfigs.get("setAntiNativeDebug") == null) {
            if ((flags & 16) == 16) {
                setAntiNativeDebug(true);
            } else {
                setAntiNativeDebug(false);
            }
        }
        if (userConfigs.get("setAntiInject") == null) {
            if ((flags & 4) == 4) {
                setAntiInject(true);
            } else {
                setAntiInject(false);
            }
        }
    }

    /**
     * Any int is accepted, including zero or negative, and no entry is written to userConfigs.
     */
    public static void setSoEncryptMaxLen(int maxLen) {
        soEncryptMaxLen = maxLen;
    }

    /**
     * Only ordinals are stored, so reordering these constants changes the meaning of every int
     * passed to setCurrentProtectionMode.
     */
    public enum ProtectionMode {
        /**
         * Protection mode none .
         */
        NONE,
        /**
         * Sdk protection mode .
         */
        SDK_PROTECTION,
        /**
         * App protection mode .
         */
        APP_PROTECTION,
        /**
         * End
         */
        END
    }
}
