package com.vivo.httpdns.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * Facts about the hosting app's package.
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    /**
     * The app's ApplicationInfo, null when the context cannot give it.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        // A null context raises NullPointerException here, which is caught, so the result is null.
        try {
            return context.getApplicationInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The name with its dots turned into dashes, e.g. "a.b.c" gives "a-b-c"; an empty name stands
     * for the app's own package.
     */
    public static String toDashedPackageName(Context context, String name) {
        // A null name also falls back to the app's own package. Only that case needs the context.
        String source = TextUtils.isEmpty(name) ? context.getPackageName() : name;
        return source.replace('.', '-');
    }
}
