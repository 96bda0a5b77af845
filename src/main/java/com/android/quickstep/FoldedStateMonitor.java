package com.android.quickstep;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.util.FtDeviceInfo;

import com.android.launcher3.util.LogUtils;

import java.util.ArrayList;

public class FoldedStateMonitor {
    private static String TAG = "FoldedStateMonitor";

    private static String DEVICE_FOLDABLE = "foldable";

    public interface FoldedStateCallback {
        int STATE_FOLD = 0;
        int STATE_UNFOLD = 1;
        int STATE_DOUBLE = 100;
        int STATE_REAR_SELFIE = 101;
        int STATE_STAY_REAR_SELFIE = 102;
        int STATE_FOLD_CLOSE_WORKING = 103;
        int STATE_FOLD_CLOSE_POWER_SAVING = 104;

        void onFoldedStateChanged(int state);
    }

    private ArrayList<FoldedStateCallback> mFoldedStateCallbackList = new ArrayList<>();

    private boolean isMonitorFoldOpen = false;
    private DeviceStateManager.DeviceStateCallback
            mFoldableDevicesStateCallback =
            new DeviceStateManager.DeviceStateCallback() {
                // Platform callback (android-all); the tree's DeviceStateManager declares only
                // onStateChanged(int), so no @Override here.
                public void onDeviceStateChanged(DeviceState deviceState) {
                    onStateChanged(deviceState.getIdentifier());
                }

                public void onStateChanged(int state) {
                    // The flag is computed as false for STATE_UNFOLD and STATE_DOUBLE, and true
                    // for every other state.
                    int oldState = state;
                    boolean newMonitorFoldOpen = true;
                    if (oldState == FoldedStateCallback.STATE_UNFOLD
                            || oldState == FoldedStateCallback.STATE_DOUBLE) {
                        newMonitorFoldOpen = false;
                    }
                    LogUtils.i(
                            TAG,
                            "onStateChanged, state = "
                                    + state
                                    + " oldMonitorState:"
                                    + isMonitorFoldOpen
                                    + " newMonitorSTate:"
                                    + newMonitorFoldOpen);
                    // Callbacks fire only when the stored flag equals the computed one. The flag
                    // is then stored as its negation, so a repeated equivalent state does not
                    // notify twice.
                    if (isMonitorFoldOpen == newMonitorFoldOpen) {
                        isMonitorFoldOpen = !newMonitorFoldOpen;

                        // Runs on the main executor given at registration, which is the same
                        // thread callers are expected to register and unregister from, since the
                        // list is not synchronized.
                        for (FoldedStateCallback callback : mFoldedStateCallbackList) {
                            if (callback != null) {
                                callback.onFoldedStateChanged(state);
                            }
                        }
                    }
                }
            };

    private DeviceStateManager mDeviceStateManager;

    private static FoldedStateMonitor sInstance;

    public static boolean isFoldable() {
        return DEVICE_FOLDABLE.equals(FtDeviceInfo.getDeviceType());
    }

    /**
     * Double-checked, but the field is not volatile. Only the first context passed is used, and it
     * is kept for the process lifetime.
     */
    public static FoldedStateMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FoldedStateMonitor.class) {
                if (sInstance == null) {
                    sInstance = new FoldedStateMonitor(context);
                }
            }
        }
        return sInstance;
    }

    private FoldedStateMonitor(Context context) {
        // Starts with the flag open when the current configuration is a large screen; otherwise it
        // stays false until the device state callback or the setter changes it.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isMonitorFoldOpen = true;
        }

        mDeviceStateManager = new DeviceStateManager();
        if (isFoldable()) {
            try {
                // Registration failure is only logged, so the monitor still exists but never
                // receives state changes.
                mDeviceStateManager.registerCallback(context.getMainExecutor(), mFoldableDevicesStateCallback);
            } catch (Exception e) {
                LogUtils.e(TAG, "FoldedStateMonitor, e = ", e);
            }
        }
    }

    public boolean isFoldableOpenState() {
        return isFoldable() && isMonitorFoldOpen;
    }

    public boolean isMonitorFoldOpen() {
        return isMonitorFoldOpen;
    }

    /**
     * Ignored on non-foldable devices; registering the same callback twice is rejected.
     */
    public void registerFoldedStateCallback(FoldedStateCallback callback) {
        if (!isFoldable()) {
            LogUtils.w(TAG, "registerFoldedStateCallback, not fold device");
            return;
        }
        if (mFoldedStateCallbackList.contains(callback)) {
            LogUtils.w(TAG, "FoldedStateCallback has register,maybe error occurs");
            return;
        }
        mFoldedStateCallbackList.add(callback);
    }

    /**
     * Overrides the tracked state directly, which also changes whether the next device state event
     * notifies.
     */
    public void setMonitorCurrentState(boolean monitorCurrentState) {
        this.isMonitorFoldOpen = monitorCurrentState;
    }

    public void unRegisterDeviceStateCallback() {
        if(mDeviceStateManager != null) {
            mDeviceStateManager.unregisterCallback(mFoldableDevicesStateCallback);
        }
    }

    public void unRegisterFoldedStateCallback(FoldedStateCallback callback) {
        if (!isFoldable()) {
            LogUtils.w(TAG, "unRegisterFoldedStateCallback, not fold device");
            return;
        }
        if (mFoldedStateCallbackList.contains(callback)) {
            mFoldedStateCallbackList.remove(callback);
        } else {
            LogUtils.w(TAG, "FoldedStateCallback has unRegister,maybe error occurs");
        }
    }
}
