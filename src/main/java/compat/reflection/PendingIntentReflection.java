/*
 * Returns PendingIntent.FLAG_MUTABLE, read by name at runtime, and falls back to 1 << 25
 * (33554432) when the field can't be read.
 */
package compat.reflection;

import android.app.PendingIntent;

import log2.Logger;
import launcher.upgrade.ReflectUtils;

/**
 * 兼容方案： FLAG_MUTABLE值为 1<<25
 */
public class PendingIntentReflection {

    /**
     * 兼容方案： FLAG_MUTABLE值为 1<<25
     * getFlagMutable
     */
    public static int getFlagMutable() {
        int value = 0;
        try  {
            // A null result fails the int cast, is caught, and also takes the fallback.
            value =  (int)ReflectUtils.getStaticField(PendingIntent.class.getCanonicalName(), "FLAG_MUTABLE");
        } catch (Exception e) {
            Logger.errorWithThrowable("PendingIntentReflection", "getFlagMutable exception = ", e);
            value = (1<<25);
        }
        return value;
    }

}
