/*
 * Input consumer whose action injects a navigation function through NavigationEventInjectHelper.
 * It then plays the gesture bar "back" animation for the inherited key area index mKeyAreaIndex,
 * using the context passed on to CommonInputConsumer.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.NavigationEventInjectHelper;

import launcher.upslide.UpSlideServiceManager;

public class BackInputConsumer extends CommonInputConsumer {

    private static final String TAG = "BackInputConsumer";

    public BackInputConsumer(Context context, int inputMonitorId, int eventKeyAction) {
        super(context, inputMonitorId, eventKeyAction);
    }

    @Override
    public int getType() {
        return 16384;
    }

    @Override
    public void performFunction() {
        LogUtils.i(TAG, "performFunction");
        NavigationEventInjectHelper.getInstance(mContext).toggleNavigationFunction(4);
        UpSlideServiceManager.getInstance().triggerGestureBarAnimation("back", mKeyAreaIndex);
    }

}
