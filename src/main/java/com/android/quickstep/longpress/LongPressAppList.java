/*
 * Reports whether long-press handling applies to a running task by matching its top activity's
 * package against a fixed list; a null task or a null top activity gives false.
 */
package com.android.quickstep.longpress;

import android.app.ActivityManager;
import android.content.ComponentName;

import java.util.Arrays;
import java.util.List;

public class LongPressAppList {
    private static final List<String> LONG_PRESS_APP_LIST = Arrays.asList(
            "com.tencent.mm");

    public static boolean isLongPressSupported(ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (runningTaskInfo == null) {
            return false;
        }
        ComponentName topActivity = runningTaskInfo.topActivity;
        if (topActivity == null) {
            return false;
        }
        return LONG_PRESS_APP_LIST.contains(topActivity.getPackageName());
    }
}
