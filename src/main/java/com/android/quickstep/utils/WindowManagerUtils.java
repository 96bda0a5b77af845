/*
 * Sets a flag field on the launcher window's layout attributes through reflection, then pushes the
 * changed attributes to the window manager. The field is looked up once when the class loads. If
 * the lookup fails, the field stays null and every later call returns false without touching the
 * window.
 */
package com.android.quickstep.utils;

import android.content.Context;
import android.os.Trace;
import android.view.WindowManager;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.Launcher;

import java.lang.reflect.Field;

public class WindowManagerUtils {

    private static final String TAG = "WindowManagerUtils";
    private static Field sFieldForbidDynamicWallpaper;

    static {
        try {
            sFieldForbidDynamicWallpaper = WindowManager.LayoutParams.class.
                    getDeclaredField("forbidDynamicWallpaper");
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Sets the forbidDynamicWallpaper flag on the launcher window attributes.
     *
     * @param forbid    whether dynamic wallpaper is forbidden
     * @param traceName name of the trace section
     * @return true if the window attributes were updated
     */
    public static boolean addForbidDynamicWallpaper(boolean forbid, String traceName) {
        // With no launcher instance there is no window to change, so the method returns false
        // before any trace section opens.
        if (Launcher.getInstance() == null) {
            LogUtils.d(TAG, "launcher null");
            return false;
        }
        if (sFieldForbidDynamicWallpaper == null) {
            return false;
        }
        LogUtils.d(TAG, "addForbidDynamicWallpaper forbid: " + forbid);
        try {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceName);
            WindowManager.LayoutParams attr = Launcher.getInstance().getWindow().getAttributes();
            sFieldForbidDynamicWallpaper.setAccessible(true);
            // This only changes the attribute object; the updateViewLayout call below is what
            // makes the window apply it.
            sFieldForbidDynamicWallpaper.set(attr, forbid);
            ((WindowManager) Launcher.getInstance().getSystemService(Context.WINDOW_SERVICE)).
                    updateViewLayout(Launcher.getInstance().getWindow().getDecorView(), attr);
        } catch (Exception e) {
            LogUtils.e(TAG, "addForbidDynamicWallpaper: " + e);
            // Any reflection or window-manager failure is reported as false, and the finally block
            // still closes the trace section.
            return false;
        } finally {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
        return true;
    }
}
