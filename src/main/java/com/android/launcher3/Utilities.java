package com.android.launcher3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.systemui.shared.system.ActivityManagerWrapper;

/**
 * Small helpers shared by the launcher and recents code.
 */
public final class Utilities {

    private static final String TAG = "Utilities";

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int boundToRange(int value, int lowerBound, int upperBound) {
        // Clamps value into [lowerBound, upperBound]; for example (12, 0, 10) gives 10. If
        // lowerBound exceeds upperBound, lowerBound is always returned.
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static float boundToRange(float value, float lowerBound, float upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static long boundToRange(long value, long lowerBound, long upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    /**
     * Maps progress in [0, 1] onto the range [min, max].
     */
    public static float mapRange(float progress, float min, float max) {
        // Not clamped: (0.25, 10, 30) gives 15, and (1.5, 10, 30) gives 40.
        return min + progress * (max - min);
    }

    /**
     * Where value lies between lowerBound and upperBound, as a fraction (not clamped).
     */
    public static float getProgress(float value, float lowerBound, float upperBound) {
        // Both distances are absolute, so the result is never negative and the direction of the
        // range doesn't matter. 15 within 10..30 gives 0.25, and so does 25 within 30..10. Equal
        // bounds divide by zero, giving infinity, or NaN when value equals them too.
        return Math.abs(value - lowerBound) / Math.abs(upperBound - lowerBound);
    }

    public static float squaredHypot(float x, float y) {
        // Skips the square root. Compare the result with a squared distance.
        return x * x + y * y;
    }

    public static boolean isFiniteFloat(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    public static void roundArray(float[] src, int[] dest) {
        // dest must hold at least src.length entries, or this throws partway through.
        for (int i = 0; i < src.length; i++) {
            dest[i] = Math.round(src[i]);
        }
    }

    /**
     * Scales the rect about its center by the given factor.
     */
    public static void scaleRectFAboutCenter(RectF r, float scale) {
        if (scale != 1.0f) {
            float cx = r.centerX();
            float cy = r.centerY();
            // Moves the center to the origin so that multiplying scales about it. Left 10, right
            // 30 and scale 2: center 20, then -10..10, then -20..20, then 0..40.
            r.offset(-cx, -cy);
            r.left = r.left * scale;
            r.top = r.top * scale;
            r.right = r.right * scale;
            r.bottom = r.bottom * scale;
            r.offset(cx, cy);
        }
    }

    /**
     * Maps coord, given in descendant's coordinates, into ancestor's coordinates, following each
     * view's position, scroll and transformation on the way up.
     *
     * @param includeRootScroll whether the ancestor's own scroll is added as well
     * @return the factor by which distances are scaled on the way up
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor,
            float[] coord, boolean includeRootScroll) {
        float scale = 1.0f;
        View v = descendant;
        // Stops at the ancestor, or at the view root when the ancestor is not above descendant. In
        // that case the point ends up in the root's coordinates.
        while (v != ancestor && v != null) {
            // For TextViews, scroll has a meaning that is not related to position, so it is
            // skipped for them.
            if (v != descendant || includeRootScroll) {
                coord[0] -= v.getScrollX();
                coord[1] -= v.getScrollY();
            }
            // The order matters: undo the scroll, apply the view's transform (taken about its own
            // origin), then add its position in the parent. Reordering would transform in the
            // wrong space.
            v.getMatrix().mapPoints(coord);
            coord[0] += v.getLeft();
            coord[1] += v.getTop();
            // Only the X scale is accumulated, so the returned factor ignores a different Y scale.
            scale *= v.getScaleX();

            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return scale;
    }

    /**
     * Posts the callback as an asynchronous message, so that it is not held back by a sync
     * barrier (such as the one waiting for the next frame).
     */
    public static void postAsyncCallbackNormal(Handler handler, Runnable callback) {
        Message msg = Message.obtain(handler, callback);
        msg.setAsynchronous(true);
        handler.sendMessage(msg);
    }

    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered.
            LogUtils.w(TAG, "unregisterReceiverSafely, not registered: " + receiver);
        }
    }

    /**
     * A short tick on the device's vibrator.
     */
    public static void performHapticFeedback(Context context) {
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        // On a device without a vibrator, nothing happens.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        }
    }

    /**
     * Haptic feedback through the launcher's window, which follows the user's touch feedback
     * setting.
     */
    public static void performHapticFeedbackForLauncher(Activity launcher) {
        View decor = launcher.getWindow().getDecorView();
        decor.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * Sends a HOME key press with no haptic feedback.
     *
     * @param async true to inject from the background executor instead of the calling thread
     */
    public static void goHomeWithoutVibrate(boolean async) {
        goHomeWithoutVibrate(async, 0);
    }

    /**
     * @param from the caller's reason code, logged with the key press
     */
    public static void goHomeWithoutVibrate(boolean async, int from) {
        LogUtils.i(TAG, "goHomeWithoutVibrate, async = " + async + ", from = " + from);
        if (async) {
            // With async, the call returns before the key is sent.
            Executors.UI_BOOST_EXECUTOR.execute(() -> sendKeyPress(KeyEvent.KEYCODE_HOME));
        } else {
            sendKeyPress(KeyEvent.KEYCODE_HOME);
        }
    }

    /**
     * Sends a BACK key press.
     *
     * @param from the caller's reason code, logged with the key press
     */
    public static void sendBackEvent(int from) {
        LogUtils.i(TAG, "sendBackEvent, from = " + from);
        sendKeyPress(KeyEvent.KEYCODE_BACK);
    }

    private static void sendKeyPress(int keyCode) {
        // The down and up events share the same down time, which makes them one press. The up
        // event is stamped with the current time.
        long downTime = SystemClock.uptimeMillis();
        injectKey(keyCode, KeyEvent.ACTION_DOWN, downTime, downTime);
        injectKey(keyCode, KeyEvent.ACTION_UP, downTime, SystemClock.uptimeMillis());
    }

    private static void injectKey(int keyCode, int action, long downTime, long eventTime) {
        KeyEvent ev = new KeyEvent(downTime, eventTime, action, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM,
                InputDevice.SOURCE_KEYBOARD);
        // Asynchronous mode returns without waiting for the event to be dispatched.
        InputManager.getInstance().injectInputEvent(ev, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    /**
     * The component of the activity on top of the running task, or null when there is none.
     */
    public static ComponentName getTopActivityComponent() {
        android.app.ActivityManager.RunningTaskInfo task =
                ActivityManagerWrapper.getInstance().getRunningTask();
        return task == null ? null : task.topActivity;
    }
}
