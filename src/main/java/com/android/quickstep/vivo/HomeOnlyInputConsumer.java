/*
 * Handles a home gesture and chooses, from system UI state flags captured when the consumer is
 * built, how to carry it out. It may ask SystemUIServiceManager to handle screen pinning, collapse
 * the control-center window, inject a home key, or do nothing. Because the flags are a snapshot,
 * performFunction acts on the state at gesture start. Every call ends by reporting a "home"
 * gesture to WindowAlphaController.
 */
package com.android.quickstep.vivo;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SystemUIServiceManager;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.vivo.consumers.CommonInputConsumer;
import com.evmerel.launcher2.window.WindowAlphaController;

public class HomeOnlyInputConsumer extends CommonInputConsumer {
    private static final String TAG = "HomeOnlyInputConsumer";
    private static final int HOME_KEY_INDEX = 1;
    private static final int MIN_DISTANCE_DP = 40;
    private boolean mScreenPinningWhenDown = false;
    private boolean mIsStatusBarExpand = false;
    private boolean mIsControlCenterExpanded = false;
    private boolean mIsImeVisibility = false;
    private SystemUIServiceManager mSystemUIServiceManager;

    public HomeOnlyInputConsumer(Context context, int systemUiStateFlags, boolean isImeVisibility,int deviceId) {
        this(context, false, systemUiStateFlags, isImeVisibility,deviceId);
    }

    public HomeOnlyInputConsumer(Context context, boolean isInflatedFromXml, int systemUiStateFlags, boolean isImeVisibility,int deviceId) {
        // HOME_KEY_INDEX is passed to the base class as this consumer's key index.
        super(context, HOME_KEY_INDEX ,deviceId);
        mContext = context;
        mIsImeVisibility = isImeVisibility;
        // Flag bits: 0x1 screen pinning, 0x4 status bar expanded, 0x800 control center expanded
        mScreenPinningWhenDown = (systemUiStateFlags & 1) != 0;
        mIsStatusBarExpand = (systemUiStateFlags & 4) != 0;
        mIsControlCenterExpanded = (systemUiStateFlags & 0x800) != 0;
        mSystemUIServiceManager = SystemUIServiceManager.INSTANCE.get(mContext);
    }

    @Override
    public int getType() {
        return 512;
    }

    @Override
    public void performFunction() {
        LogUtils.i( TAG,"performFunction  ,mScreenPinningWhenDown = "+mScreenPinningWhenDown+ " ,mIsControlCenterExpanded = "+mIsControlCenterExpanded+ " ,mIsImeVisibility = "+mIsImeVisibility+ " ,mIsStatusBarExpand = "+mIsStatusBarExpand);
        // Pinning is handled first and on its own; it does not stop the branches below from
        // running.
        if (mScreenPinningWhenDown && mSystemUIServiceManager != null) {
            mSystemUIServiceManager.handleScreenPinningForHome();
        }

        // Examples: control center expanded with the manager present collapses that window and
        // sends no home key. Status bar expanded with the IME visible injects home. Status bar
        // expanded without the IME falls to the next condition, which rejects it, so nothing is
        // injected.
        if (shouldSendHomeEvent()) {
            if (mIsControlCenterExpanded) {
                if (mSystemUIServiceManager != null) {
                    mSystemUIServiceManager.setVivoQSCenterWindowExpand(false);
                } else {
                    NavigationEventInjectHelper.getInstance(mContext).goHome();
                }
            } else {
                NavigationEventInjectHelper.getInstance(mContext).goHome();
            }
        } else if(!CustomManager.getInstance(mContext).isHomeForbid() && !mScreenPinningWhenDown && !mIsStatusBarExpand) {
            NavigationEventInjectHelper.getInstance(mContext).goHome();
        }else {
            LogUtils.i( TAG,"performFunction-2");
        }
        // This is reported whichever branch ran, including the one that did nothing.
        WindowAlphaController.getInstance().onGestureAction("home", 1);
    }


    public boolean shouldSendHomeEvent() {
        // True when the control center is expanded, or when the status bar is expanded while the
        // IME is visible.
        return mIsControlCenterExpanded || (mIsStatusBarExpand && mIsImeVisibility);
    }

    @Override
    protected void updateSwipeAngle(int angle) {
        // The angle argument is ignored, and the horizontal swipe angle is always set to 45.
        mHorizontalSwipeAngle = 45;
    }
}
