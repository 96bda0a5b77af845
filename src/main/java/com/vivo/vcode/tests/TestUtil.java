package com.vivo.vcode.tests;

import com.vivo.vcodecommon.SystemUtil;

/**
 * The SDK's test switches, read from system properties like the test country
 * (vivo.vcode.country): test mode, inner test mode (extra checks and logs) and sensitive-log test
 * mode (logs the content of events). setLogDebug turns test mode on for this process.
 */
public final class TestUtil {
    private static final String KEY_TEST = "vivo.vcode.test";
    private static final String KEY_INNER_TEST = "vivo.vcode.test.inner";
    private static final String KEY_LOG_SENSITIVE_TEST = "vivo.vcode.test.sensitive";
    private static volatile boolean sLogDebug = false;

    private TestUtil() {
    }

    public static void setLogDebug() {
        sLogDebug = true;
    }

    public static boolean isTestMode() {
        return sLogDebug || "1".equals(SystemUtil.getSystemProperties(KEY_TEST, "0"));
    }

    public static boolean isInnerTestMode() {
        return "1".equals(SystemUtil.getSystemProperties(KEY_INNER_TEST, "0"));
    }

    public static boolean isLogSensitiveTestMode() {
        return "1".equals(SystemUtil.getSystemProperties(KEY_LOG_SENSITIVE_TEST, "0"));
    }
}
