/*
 * Tracks whether the gesture bar is visible and whether the indicator of each slice is visible, in
 * a singleton created on the main thread. isGestureDisabled reports a slice as disabled when
 * either the whole bar or that slice's indicator is hidden. Game indicator changes are forwarded
 * to SysUINavigationMode.
 */
package com.android.quickstep;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;

import java.util.HashMap;

public class GestureBarStateManager {
    private static final String TAG = "GestureBarStateManager";
    public static MainThreadInitializedObject<GestureBarStateManager> INSTANCE =
            new MainThreadInitializedObject<>(GestureBarStateManager::new);

    private Context mContext;
    private boolean mIsGameIndicator = false;
    private boolean mIsGestureBarVisiable = true;
    private HashMap<Integer, Boolean> mIndicatorState = new HashMap<>();

    public GestureBarStateManager(Context context) {
        mContext = context;
        // Seeding slices 0 to 2 as visible ensures that the lookup in getIndicatorState never
        // unboxes a missing entry.
        mIndicatorState.put(0, true);
        mIndicatorState.put(1, true);
        mIndicatorState.put(2, true);
    }

    /**
     * A slice outside 0 to 2 is reported as visible (true).
     */
    public boolean getIndicatorState(int slice) {
        if (mIndicatorState != null && !mIndicatorState.isEmpty()
                && slice >= 0 && slice <= 2) {
            return mIndicatorState.get(slice);
        }
        return true;
    }

    public boolean isGameIndicator() {
        return this.mIsGameIndicator;
    }

    public boolean isGestureBarVisiable() {
        return this.mIsGestureBarVisiable;
    }

    public boolean isGestureDisabled(int slice) {
        LogUtils.i(TAG, "isGestureDisabled "
                + " ,slice = " + slice
                + " ,mIsGestureBarVisiable = " + mIsGestureBarVisiable
                + " ,getIndicatorState(slice) = " + getIndicatorState(slice));
        // Example: bar visible and slice 1 set to false gives true, so gestures on slice 1 are
        // disabled.
        return !mIsGestureBarVisiable || !getIndicatorState(slice);
    }

    public void onIndicatorStateChanged(int slice, boolean visible) {
        // Any slice number is stored, but getIndicatorState only reads slices 0 to 2.
        mIndicatorState.put(slice, visible);
    }

    public void setGameIndicator(boolean gameIndicator) {
        // The navigation mode is notified only on an actual change.
        if (this.mIsGameIndicator != gameIndicator) {
            this.mIsGameIndicator = gameIndicator;
            SysUINavigationMode.INSTANCE.get(mContext).onGameIndicatorStateChanged(
                    this.mIsGameIndicator);
        }
    }

    public void setGestureBarVisiable(boolean visible, String source) {
        // The source is used only in the log line.
        if(this.mIsGestureBarVisiable != visible) {
            LogUtils.i(TAG, "setGestureBarVisiable"
                    + " from = " + source
                    + ",gestureBarVisiable = " + visible);
            this.mIsGestureBarVisiable = visible;
        }
    }

}
