/*
 * Tracks a flag per indicator slice and whether the gesture bar is visible, so callers can ask
 * whether a gesture on a slice should be ignored. MainThreadInitializedObject supplies the shared
 * instance. A change to the game-indicator flag is passed on to SysUINavigationMode only when the
 * value actually flips.
 */
package com.android.quickstep.vivo;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.SysUINavigationMode;

import java.util.HashMap;

public class GestureBarStateManager {

    private static final String TAG = "GestureBarStateManager";

    public static MainThreadInitializedObject<GestureBarStateManager> INSTANCE =
            new MainThreadInitializedObject<>(GestureBarStateManager::new);

    private Context mContext;
    /**
     * Maps slice index 0 to 2 to a flag, and all three start as true.
     */
    private HashMap<Integer, Boolean> mIndicatorState;

    private boolean mIsGameIndicator = false;

    /**
     * 手势条是否可见
     */
    private boolean mIsGestureBarVisiable = true;

    public GestureBarStateManager(Context c) {
        mIndicatorState = new HashMap<>();
        mContext = c;
        mIndicatorState.put(0, true);
        mIndicatorState.put(1, true);
        mIndicatorState.put(2, true);
    }

    /**
     * A slice outside 0 to 2 always reports true; for example slice 5 returns true even if a value
     * was stored under key 5.
     */
    public boolean getIndicatorState(int slice){
        if(null == mIndicatorState || mIndicatorState.isEmpty() || slice < 0 || slice > 2){
            return true;
        }
        return mIndicatorState.get(slice);
    }

    public boolean isGameIndicator() {
        return mIsGameIndicator;
    }

    public boolean isGestureBarVisiable() {
        return mIsGestureBarVisiable;
    }

    public boolean isGestureDisabled(int slice){
        LogUtils.i(TAG,"isGestureDisabled  ,slice = "+slice+" ,mIsGestureBarVisiable = "+mIsGestureBarVisiable+" ,getIndicatorState(slice) = "+getIndicatorState(slice));
        // Disabled when the bar is hidden or the slice flag is false. With the defaults (bar
        // visible, all flags true) this returns false.
        return !mIsGestureBarVisiable || !getIndicatorState(slice);
    }

    public void onIndicatorStateChanged(int slice,boolean hide){
        // The argument is stored unchanged, so passing false here makes isGestureDisabled(slice)
        // return true.
        mIndicatorState.put(slice,hide);
    }

    public void setGameIndicator(boolean isGameIndicator) {
        if(mIsGameIndicator != isGameIndicator){
            mIsGameIndicator = isGameIndicator;
            SysUINavigationMode.INSTANCE.get(mContext).onGameIndicatorStateChanged(mIsGameIndicator);
        }
    }

    /**
     * 手势条是否可见
     */
    public void setGestureBarVisiable(boolean gestureBarVisiable,String from) {
        // The state is written and logged only on a real change; from is used only to name the
        // caller in the log.
        if(mIsGestureBarVisiable != gestureBarVisiable){
            LogUtils.i(TAG,"setGestureBarVisiable from = "+from+",gestureBarVisiable = "+gestureBarVisiable);
            mIsGestureBarVisiable = gestureBarVisiable;
        }
    }
}
