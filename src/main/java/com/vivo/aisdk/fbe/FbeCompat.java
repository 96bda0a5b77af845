package com.vivo.aisdk.fbe;

import android.content.Context;

import com.vivo.aisdk.support.LogUtils;

/**
 * File-based-encryption support of the SDK: it keeps its files in device-protected storage, so it
 * works before the user unlocks. appInit keeps that context; migrateData moves the SDK's
 * preferences there from credential-protected storage.
 */
public class FbeCompat {
    private static final String TAG = "FbeCompat";
    /** The preferences file of the SDK (SPUtils). */
    public static final String SP_NAME = "aisdk_config";

    private static volatile Context sGlobalContext;
    private static volatile Context sAppContext;

    public static void appInit(Context context) {
        if (context == null) {
            return;
        }
        // Keeps the application context so that a short-lived context is not held in a static. It
        // falls back to the given one when there is none.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Context deContext = ContextCompat.createDeviceProtectedContext(sAppContext);
        // Without a device-protected context, both fields hold the same object, and migrateData
        // then does nothing.
        sGlobalContext = deContext != null ? deContext : sAppContext;
    }

    /** The context the SDK keeps its files in; null before appInit. */
    public static Context getGlobalContext() {
        return sGlobalContext;
    }

    /** Moves the SDK's preferences from credential-protected into device-protected storage. */
    public static void migrateData() {
        Context appContext = sAppContext;
        Context globalContext = sGlobalContext;
        // Does nothing before appInit, or when storage is not split into two contexts.
        if (appContext == null || globalContext == null || globalContext == appContext) {
            return;
        }
        try {
            // A false return is only logged. No failure here is ever thrown to the caller.
            if (!globalContext.moveSharedPreferencesFrom(appContext, SP_NAME)) {
                LogUtils.i(TAG, "migrateData: nothing moved");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "migrateData error", e);
        }
    }
}
