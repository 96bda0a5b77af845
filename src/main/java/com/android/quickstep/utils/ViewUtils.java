/*
 * Turns hardware layers on or off for a view and, when recursion is requested, for its descendants
 * down to maxLevel levels. Each visit is logged, indented by depth.
 */
package com.android.quickstep.utils;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.util.LogUtils;

public class ViewUtils {
    private static final boolean PRETTY_PRINT = true;
    private static final String TAG = "ViewUtils";
    private static final Paint sPaint = new Paint();

    @SuppressLint("NewApi")
    public static void setHardwareLayersEnabled(View view, boolean currentLevelEnable, boolean recurse, int currentLevel, int maxLevel) {
        // One space per level indents the log line, so level 2 gets two spaces and the output
        // reads as a tree.
        StringBuilder h = new StringBuilder();
        for (int i = 0; i < currentLevel; i++) {
            h.append(" ");
        }
        LogUtils.d(TAG, h.toString() + "view: " + view + ", enableHardwareLayers: " + currentLevelEnable + ", currentLevel: " + currentLevel + ", maxLevel: " + maxLevel);

        // The log line comes before this check, so null children are still logged.
        if (view == null) return;
        if (currentLevelEnable) {
            // Children are updated before the parent's own layer type. Recursion stops once
            // currentLevel reaches maxLevel. For example, with level 0 and maxLevel 1 only direct
            // children are visited, and they do not go deeper.
            if (recurse && currentLevel < maxLevel && view instanceof ViewGroup) {
                for (int i = 0, count = ((ViewGroup) view).getChildCount(); i < count; i++) {
                    setHardwareLayersEnabled(((ViewGroup) view).getChildAt(i), true, true, currentLevel + 1, maxLevel);
                }
            }
            view.setLayerType(View.LAYER_TYPE_HARDWARE, sPaint);
        } else {
            if (recurse && currentLevel < maxLevel && view instanceof ViewGroup) {
                for (int i = 0, count = ((ViewGroup) view).getChildCount(); i < count; i++) {
                    setHardwareLayersEnabled(((ViewGroup) view).getChildAt(i), false, true, currentLevel + 1, maxLevel);
                }
            }
            view.setLayerType(View.LAYER_TYPE_NONE, sPaint);
            // The single static Paint is shared by every call and is reset after each disable.
            sPaint.reset();
        }
    }
}
