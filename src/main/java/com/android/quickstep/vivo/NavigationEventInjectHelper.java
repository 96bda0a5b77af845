/*
 * Injects navigation key presses, such as home, as synthetic key events. toggleKey posts a message
 * to a dedicated background thread. That thread sends a down event at once and an up event either
 * right after or 30 ms later, when the foreground package is in SPECIAL_GAME_APPS. Both events
 * share the static mDownTime, carry virtual-keyboard and system flags, and target the focused
 * display when DisplayUtils exists. They are injected asynchronously through InputManager.
 */
package com.android.quickstep.vivo;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.doubleswipe.VivoProcessObserverHelper;
import com.android.quickstep.utils.DisplayUtils;
import com.google.android.collect.Lists;

import java.util.ArrayList;

public class NavigationEventInjectHelper {
    private static final String TAG = "NavigationEventInjectHelper";
    private static NavigationEventInjectHelper sHelper;
    private Context mContext;
    /**
     * Written on the injection thread just before each down event, so the matching up event
     * reports the same down time.
     */
    private static long mDownTime;

    public static final String GESTURE_TAG = "Gesture";
    /**
     * Foreground packages for which the up event is delayed by INJECT_KEY_EVENT_INTERVAL.
     */
    public static final ArrayList<String> SPECIAL_GAME_APPS = Lists.newArrayList(
            "com.tencent.tmgp.sgame",
            "com.tencent.tmgp.pubgmhd",
            "com.tencent.tmgp.pubgm",
            "com.tencent.tmgp.cf",
            "com.netease.hyxd.vivo",
            "com.netease.hyxd",
            "com.netease.zjz.vivo",
            "com.netease.zjz",
            "com.tencent.ig",
            "com.dts.freefireth",
            "com.netease.ko",
            "com.mobile.legends",
            "com.garena.game.kgtw");

    public static final int INJECT_KEY_EVENT_INTERVAL = 30;

    private static final int MSG_INJECT_KEY_EVENT = 1000;

    /**
     * The static block runs before the handler field below, so getLooper finds a started thread.
     * With the handler declared first, getLooper would return null.
     */
    private static HandlerThread sKeyEventInjectionThread = new HandlerThread(("upslide_inject_key_ev"));
    static {
        sKeyEventInjectionThread.start();
    }

    private static Handler sKeyEventInjectionHandler = new Handler(sKeyEventInjectionThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INJECT_KEY_EVENT) {
                final int keyCode = msg.arg1;
                mDownTime = SystemClock.uptimeMillis();
                sendEvent(keyCode, KeyEvent.ACTION_DOWN, 0);
                boolean isDelayed = SPECIAL_GAME_APPS.contains(VivoProcessObserverHelper.getInstance().getCurPackage());
                // Example: with a listed foreground package, the up event follows the down by 30
                // ms. Otherwise the delay is 0, but the up event is still posted, so it runs after
                // this message finishes.
                long delay = isDelayed ? INJECT_KEY_EVENT_INTERVAL : 0;
                sKeyEventInjectionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendEvent(keyCode, KeyEvent.ACTION_UP, 0);
                    }
                }, delay);
                LogUtils.i(GESTURE_TAG, "sendEvent >> keyCode = " + keyCode);
            }
        }
    };

    private NavigationEventInjectHelper(Context context) {
        this.mContext = context;
        // Called only for its side effect. sendEvent sets a display id only when
        // DisplayUtils.getNotCreate() returns non-null.
        DisplayUtils.getInstance(context);
    }

    public static NavigationEventInjectHelper getInstance(Context context) {
        if (sHelper == null) {
            synchronized (NavigationEventInjectHelper.class) {
                if (sHelper == null) {
                    sHelper = new NavigationEventInjectHelper(context.getApplicationContext());
                }
            }
        }
        return sHelper;
    }

    static void sendEvent(int keyCode, int action, int flags) {
        sendEvent(keyCode, action, flags, SystemClock.uptimeMillis());
    }

    static void sendEvent(int keyCode, int action, int flags, long when) {
        // Reads sHelper.mContext, so getInstance must have run before any toggleKey call.
        boolean isNavigationBarVibrateOn = !SysUINavigationMode.INSTANCE.get(sHelper.mContext).isNavigationVibrateOff();
        // The repeat count is 1 when FLAG_LONG_PRESS is set and 0 otherwise.
        int fl = ((flags & KeyEvent.FLAG_LONG_PRESS) != 0) ? 1 : 0;
        final KeyEvent ev = new KeyEvent(mDownTime, when, action, keyCode, fl,
                0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                flags | KeyEvent.FLAG_FROM_SYSTEM | (isNavigationBarVibrateOn ? KeyEvent.FLAG_VIRTUAL_HARD_KEY : 0),
                InputDevice.SOURCE_KEYBOARD);

        if (DisplayUtils.getNotCreate() != null) {
            int fd = DisplayUtils.getNotCreate().getFocusedDisplayId();
            LogUtils.i(GESTURE_TAG, "display id = " + fd);
            ev.setDisplayId(fd);
        }
        LogUtils.i(GESTURE_TAG, "sendEvent >> keyCode = " + keyCode + ", vibrate: "
                + isNavigationBarVibrateOn);
        // ASYNC mode returns without waiting for the event to be dispatched.
        InputManager.getInstance().injectInputEvent(ev,
                InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    public static void toggleKey(int keyCode) {
        Message msg = Message.obtain();
        msg.what = MSG_INJECT_KEY_EVENT;
        msg.arg1 = keyCode;
        // May be called from any thread; the actual injection always runs on the injection thread.
        sKeyEventInjectionHandler.sendMessage(msg);
    }

    public void goHome() {
        toggleKey(KeyEvent.KEYCODE_HOME);
    }

    public boolean toggleNavigationFunction(int keyCode) {
        toggleKey(keyCode);
        // Always returns true once the message is queued, whatever happens to the injection.
        return true;
    }
}
