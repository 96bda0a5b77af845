/*
 * Static helpers that join two strings as "first-second", optionally loading the first from a
 * string resource, and that use TalkBackManager.setDelegate to label a view's click action with a
 * resource string, such as the open and switch phrases.
 */
package app.launcher.accessibility;

import android.content.Context;
import android.view.View;

import com.android.launcher3.R;
import com.evmerel.launcher2.LauncherApplication;

public class AccessibilityUtils {
    public static Context appContext = LauncherApplication.getInstance();

    public static String formatWithResource(int resId, String arg) {
        return String.format("%1$s-%2$s", new Object[]{appContext.getResources().getString(resId), arg});
    }

    public static String formatPair(String arg1, String arg2) {
        return String.format("%1$s-%2$s", new Object[]{arg1, arg2});
    }

    /**
     * A null view is ignored; otherwise the string becomes the click-action label, with no role
     * and the checked state left alone.
     */
    public static void announceStringRes(View view, int resId) {
        if (view != null) {
            TalkBackManager.setDelegate(view, null, view.getResources().getString(resId), false);
        }
    }

    public static void announceOpen(View view) {
        announceStringRes(view, R.string.speech_open);
    }

    public static void announceSwitch(View view) {
        announceStringRes(view, R.string.speech_switch);
    }
}
