/*
 * Subclass of the shared swipe detector: once a qualifying swipe is detected, it asks the
 * navigation inject helper to toggle navigation function 4. It then reports a "back" gesture for
 * its key area to the window alpha controller.
 */
package com.android.quickstep.vivo.consumers;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.NavigationEventInjectHelper;
import com.evmerel.launcher2.window.WindowAlphaController;

/**
 * Input consumer that triggers the back function.
 */
public class BackInputConsumer extends CommonInputConsumer {

    private static final String TAG = "BackInputConsumer";

    public BackInputConsumer(Context context, int keyAreaIndex, int direction) {
        super(context, keyAreaIndex, direction);
    }

    @Override
    public int getType() {
        return 16384;
    }

    @Override
    public void performFunction() {
        LogUtils.i(TAG, "performFunction");
        NavigationEventInjectHelper.getInstance(mContext).toggleNavigationFunction(4);
        WindowAlphaController.getInstance().onGestureFunction("back", this.mKeyAreaIndex);
    }
}
