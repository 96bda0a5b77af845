package com.vivo.vcodecommon;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Blocking waits on the calling thread.
 */
public final class DelayUtil {

    private DelayUtil() {
    }

    /**
     * Sleeps for the given milliseconds; an interrupt ends the wait early and is kept on the
     * thread.
     */
    public static void delayMs(String tag, int ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            LogUtil.w(tag, "delay interrupted");
            Thread.currentThread().interrupt();
        }
    }
}
