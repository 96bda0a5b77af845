package com.vivo.aisdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.aisdk.fbe.FbeCompat;

/** The SDK's settings, kept in its preferences file in FbeCompat's storage. */
public class SPUtils {

    private static SharedPreferences getSp() {
        Context context = FbeCompat.getGlobalContext();
        // Without a global context, reads give the default and writes are silently dropped.
        return context == null ? null : context.getSharedPreferences(FbeCompat.SP_NAME, Context.MODE_PRIVATE);
    }

    public static String readSp(String key, String defaultValue) {
        SharedPreferences sp = getSp();
        // Reading a key stored with the other type throws ClassCastException, so each key must
        // keep one type.
        return sp == null ? defaultValue : sp.getString(key, defaultValue);
    }

    public static long readSp(String key, long defaultValue) {
        SharedPreferences sp = getSp();
        return sp == null ? defaultValue : sp.getLong(key, defaultValue);
    }

    public static void writeSp(String key, String value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            // apply writes to disk in the background. The new value can be read back at once.
            sp.edit().putString(key, value).apply();
        }
    }

    public static void writeSp(String key, long value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }
}
