/*
 * Forwards motion events and the quick-settings center-window state to SystemUiProxy, choosing the
 * ForT variant of each call when the API-33 feature check passes. It also counts home swipes while
 * the screen is pinned, so that two swipes close together stop lock task mode.
 */
package com.android.quickstep;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.systemui.shared.system.ActivityManagerWrapper;

import app.toast.ToastUtil;
import com.evmerel.launcher2.R;

import app.util3.LauncherUtilities;

public class SystemUIServiceManager {
    private static final String TAG = "SystemUIServiceManager";

    public static final MainThreadInitializedObject<SystemUIServiceManager> INSTANCE = new
            MainThreadInitializedObject<>(SystemUIServiceManager::new);

    /**
     * Evaluated once, when the class loads, and shared by both forwarding methods.
     */
    private static final boolean IS_AT_LEAST_API33 = LauncherUtilities.FeatureSupport.isFeatureM();

    private Context mContext;
    private int mHomeSwipeCount = 0;
    private static final int MSG_RESET_HOME_SWIPE_COUNT = 1000;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESET_HOME_SWIPE_COUNT) {
                mHomeSwipeCount = 0;
            }
        }
    };

    public SystemUIServiceManager(final Context ctx) {
        mContext = ctx;
    }

    /**
     * Each call posts a reset for 800 ms later and does not cancel earlier ones. Swipes at 0 ms
     * and 500 ms reach a count of 2 and stop lock task. A swipe at 900 ms instead starts over at
     * 1, because the reset from the first swipe fired at 800 ms.
     */
    public void handleScreenPinningForHome() {
        mHomeSwipeCount = mHomeSwipeCount+1;
        mHandler.sendEmptyMessageDelayed(MSG_RESET_HOME_SWIPE_COUNT, 800);

        if (mHomeSwipeCount == 2) {
            LogUtils.i(TAG, "handleGoHomeGesture: stop lock task.");
            mHomeSwipeCount = 0;
            ActivityManagerWrapper.getInstance().stopLockTask();
        } else {
            LogUtils.i(TAG, "handleGoHomeGesture: screen pinning first swipe.");
            ToastUtil.showToast(mContext, R.string.vivo_pin_screen_prompt);
        }
    }

    public void onMotionEvent(MotionEvent ev, int navigationGestureEdge) {
        LogUtils.d(TAG, "onMotionEvent = " + ev.toString() + " position = " + navigationGestureEdge);
        if (IS_AT_LEAST_API33) {
            SystemUiProxy.INSTANCE.get(mContext).onMotionEventForT(ev, navigationGestureEdge);
        } else {
            SystemUiProxy.INSTANCE.get(mContext).onMotionEvent(ev, navigationGestureEdge);
        }
    }

    public void setVivoQSCenterWindowExpand(boolean show){
        LogUtils.d(TAG, "setVivoQSCenterWindowExpand expand = " + show);
        if (IS_AT_LEAST_API33) {
            SystemUiProxy.INSTANCE.get(mContext).setVivoQSCenterWindowExpandForT(show);
        } else {
            SystemUiProxy.INSTANCE.get(mContext).setVivoQSCenterWindowExpand(show);
        }
    }
}
