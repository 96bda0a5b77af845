/*
 * Static helpers for showing toasts. All state is held in static fields: one tracked toast shared
 * by showToastOnMainThread and cancelToast, two throttle timestamps each with its own 2000 ms
 * window, a cached reflective method, and one reused safe-mode toast. showToast,
 * showFormattedToast and showToastIfAllowed resolve the text and route it through
 * showToastWithDuration or the second throttle.
 */
package app.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

import java.lang.reflect.Method;

public class ToastUtil {
    public static Toast toast;
    /**
     * Elapsed-realtime stamps of the last toast shown by each throttle; 0 means none has been
     * shown yet.
     */
    public static long lastPrimaryToastTime;
    public static long lastSecondaryToastTime;
    public static Method rateLimitMethod;
    public static Toast safeModeToast;

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void showThrottledToast(final Context context, final String message) {
        final long now = SystemClock.elapsedRealtime();
        // A toast is skipped when it falls within 2000 ms inclusive of the last one. For example,
        // with the last at 10000, a call at 12000 is skipped and one at 12001 is shown.
        if (lastPrimaryToastTime != 0 && now - lastPrimaryToastTime <= 2000) {
            return;
        }
        Toast.makeText(context, message, 0).show();
        lastPrimaryToastTime = now;
    }

    public static void showThrottledToastSafe(final Context context, final String message) {
        final long now = SystemClock.elapsedRealtime();
        // The abs keeps a stamp that is later than now inside the window. The comparison is
        // strict, so a call exactly 2000 ms after the last one is still suppressed.
        if (lastSecondaryToastTime == 0 || Math.abs(now - lastSecondaryToastTime) > 2000) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            lastSecondaryToastTime = now;
        }
    }

    public static void setRateLimitingEnabled(final Object notificationManager, final boolean enabled) {
        try {
            // The method is looked up once and cached. Any failure is only logged, and leaves the
            // field null, so the lookup is retried on the next call.
            if (rateLimitMethod == null) {
                rateLimitMethod = Class.forName("android.app.NotificationManager")
                        .getDeclaredMethod("setToastRateLimitingEnabled", Boolean.TYPE);
            }
            rateLimitMethod.invoke(notificationManager, enabled);
        } catch (Exception ignored) {
            Logger.debug("ToastUtil", "setToastRateLimitingEnabled reflect error");
        }
    }

    public static void showToast(Context context, int resId) {
        showToastWithDuration(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showFormattedToast(Context context, int resId, Object... args) {
        showToastWithDuration(context, context.getString(resId, args), Toast.LENGTH_SHORT);
    }

    public static void showToastOnMainThread(final Context context, int resId) {
        final String message = context.getString(resId);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Shows only when no toast is tracked; the field stays set until cancelToast
                // clears it, so repeat calls show nothing until then.
                if (toast == null) {
                    toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.setText(message);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            // Off the main thread the work is posted to the Launcher activity, and it is dropped
            // if none exists.
            Activity activity = Launcher.getInstance();
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    public static void showToastIfAllowed(Context context, String message, boolean forceShow) {
        // Forcing skips the launcher-state check but is still throttled.
        if (forceShow) {
            showThrottledToastSafe(context, message);
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getState() != Launcher.LauncherState.MENU
                && launcher.getState() != Launcher.LauncherState.MENU_FOLDER) {
            showThrottledToastSafe(context, message);
        }
    }

    public static void showToastNow(Context context, String message) {
        Toast.makeText(context, message, 0).show();
    }

    public static void showSafeModeShortcutError() {
        // One toast is reused: it is cancelled and its text reset before being shown again.
        if (safeModeToast == null) {
            safeModeToast = Toast.makeText(LauncherApplication.getInstance(), R.string.safemode_shortcut_error,
                    Toast.LENGTH_SHORT);
        } else {
            safeModeToast.cancel();
            safeModeToast.setText(R.string.safemode_shortcut_error);
        }
        safeModeToast.show();
    }

    public static void showToastWithDuration(Context context, String text, int duration) {
        Toast toastMsg = Toast.makeText(context, text, duration);
        toastMsg.setText(text);
        toastMsg.setDuration(duration);
        toastMsg.show();
    }
}
