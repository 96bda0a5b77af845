/*
 * Reads a ShortcutInfo's user id and icon through reflective calls to getUserId and getIcon, and
 * returns 0 or null when a call fails.
 */
package compat.reflection;

import android.annotation.SuppressLint;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;

import java.lang.reflect.Method;

import log2.Logger;

/**
 * ShortcutInfoReflection
 */
public class ShortcutInfoReflection {
    /**
     * getUserId
     * @param shortcutInfo ShortcutInfo
     * @return int
     */
    public static int getUserId(ShortcutInfo shortcutInfo) {
        // Returns 0 on failure; 0 is also the id of the primary user, so a zero result can't be
        // told apart from a real user 0.
        int userId = 0;
        try {
            @SuppressLint("PrivateApi")
            Class<?> shortcutObject = Class.forName("android.content.pm.ShortcutInfo");
            Method userIdMethod = shortcutObject.getMethod("getUserId");
            // Exceptions are logged; any other Throwable is caught by the next clause and dropped
            // without a log line.
            userId = (Integer) userIdMethod.invoke(shortcutInfo);
        } catch (Exception e) {
            Logger.errorWithThrowable("ShortcutInfoReflection", "getUserId", e);
        } catch (Throwable e) {
        }
        return userId;
    }

    /**
     * getIcon
     * @param shortcutInfo ShortcutInfo
     * @return Icon
     */
    public static Icon getIcon(ShortcutInfo shortcutInfo) {
        Icon icon = null;
        try {
            @SuppressLint("PrivateApi")
            Class<?> shortcutClass = Class.forName("android.content.pm.ShortcutInfo");
            Method getIcon = shortcutClass.getMethod("getIcon");
            // null means either a failed call or a ShortcutInfo that holds no icon.
            icon = (Icon) getIcon.invoke(shortcutInfo);
        } catch (Exception e) {
            Logger.errorWithThrowable("ShortcutInfoReflection", "getIcon", e);
        } catch (Throwable e) {
        }
        return icon;
    }
}
