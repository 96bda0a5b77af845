package com.android.quickstep.utils;

import android.content.Context;
import android.graphics.Region;
import android.hardware.input.InputManager;
import android.os.IBinder;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;

/**
 * Calls of the input manager that the device adds for the gesture monitor.
 */
public class InputManagerUtils {
    private static final String TAG = "InputManagerUtils";

    private static InputManagerUtils sInstance;

    private final InputManager mInputManager;

    public static synchronized InputManagerUtils getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the instance does not hold on to an activity.
            sInstance = new InputManagerUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    private InputManagerUtils(Context context) {
        mInputManager = context.getSystemService(InputManager.class);
    }

    /**
     * Limits the touches the gesture monitor of the given input channel receives to the region; a
     * null region gives it the whole screen again.
     */
    public void setGesTureMonitorTouchRegion(IBinder inputToken, Region touchRegion) {
        try {
            // Looked up by reflection on each call; where the method is missing, the exception is
            // logged and the touch region stays as it was.
            Method method = InputManager.class.getMethod("setGestureMonitorTouchRegion",
                    IBinder.class, Region.class);
            method.invoke(mInputManager, inputToken, touchRegion);
        } catch (Exception e) {
            // Also catches what the invoked method throws, wrapped by invoke, so a failing call
            // never reaches the caller.
            LogUtils.w(TAG, "setGesTureMonitorTouchRegion: " + e);
        }
    }
}
