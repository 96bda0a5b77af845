package app.util3;

import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.evmerel.launcher2.LauncherApplication;

import java.lang.reflect.Method;

import log2.Logger;

/**
 * Sends touch events to a virtual display through InputManager.injectInputEvent (a system
 * permission the launcher holds as the home app on the device).
 */
public final class InputInjector {
    private static final String TAG = "Launcher.InputInjector";
    /** InputManager.INJECT_INPUT_EVENT_MODE_ASYNC. */
    public static final int INJECT_MODE_ASYNC = 0;

    public static volatile InputInjector instance;
    public Method injectMethod;

    public static InputInjector getInstance() {
        if (instance == null) {
            synchronized (InputInjector.class) {
                if (instance == null) {
                    instance = new InputInjector();
                }
            }
        }
        return instance;
    }

    /** A copy of the event addressed to the given display. */
    public static MotionEvent withDisplayId(MotionEvent event, int displayId) {
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setDisplayId(displayId);
        return copy;
    }

    public boolean injectEvent(MotionEvent event, int displayId) {
        MotionEvent target = event.getDisplayId() == displayId ? event : withDisplayId(event, displayId);
        try {
            InputManager inputManager = LauncherApplication.getInstance().getSystemService(InputManager.class);
            if (injectMethod == null) {
                injectMethod = InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class);
            }
            return (Boolean) injectMethod.invoke(inputManager, target, INJECT_MODE_ASYNC);
        } catch (Exception e) {
            Logger.error(TAG, "injectEvent to display " + displayId + " failed: " + e);
            return false;
        }
    }
}
