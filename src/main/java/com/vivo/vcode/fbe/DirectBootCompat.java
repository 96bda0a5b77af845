/*
 * Keeps one process-wide Context, picked on the first call to appInit or appContextInit and
 * returned by getGlobalContext. The given context is stored as-is unless direct boot is supported,
 * the context is not already device-protected, and the app is direct-boot aware. In that case a
 * device-protected context is created and stored instead. Until a context has been stored,
 * getGlobalContext returns null.
 */
package com.vivo.vcode.fbe;

import compat.DirectBootUtils;

import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

@Keep
public class DirectBootCompat {
    private static Context gContext;

    private static final String TAG = RuleUtil.genTag("DirectBootCompat");

    public static void appInit(Context context) {
        appContextInit(context);
    }

    public static Context getGlobalContext() {
        return gContext;
    }

    public static void appContextInit(Context context) {
        if (context == null) {
            throw new NullPointerException("Context should not be null!");
        }
        // The first stored context wins, and later calls return here without running any of the
        // checks.
        if (gContext != null) {
            return;
        }
        LogUtil.d(TAG, "DirectBootCompat app context init");
        if (DirectBootUtils.isDirectBootSupported() == false) {
            setupContext(context);
            return;
        }
        if (DirectBootUtils.isDeviceProtected(context) == true) {
            setupContext(context);
            return;
        }
        boolean isUseDirectBoot = DirectBootUtils.isDirectBootAware(context);
        LogUtil.d(TAG, "isUseDirectBoot = " + isUseDirectBoot);

        if (isUseDirectBoot == true) {
            Context protectedContext = DirectBootUtils.createDeviceProtectedContext(context);
            // If no protected context can be created, gContext stays null, so a later init call
            // runs the whole selection again.
            if (protectedContext != null) {
                setupContext(protectedContext);
            }
        } else {
            setupContext(context);
        }
    }

    private static void setupContext(Context context) {
        gContext = context;
    }
}
