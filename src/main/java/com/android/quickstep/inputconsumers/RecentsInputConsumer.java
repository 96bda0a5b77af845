/*
 * Gesture-bar consumer whose action first claims the touch stream through the service, then opens
 * overview, then plays the recent bar animation for its key area. Event handling and the key area
 * index are inherited from CommonInputConsumer, which gets the application context rather than the
 * service.
 */
package com.android.quickstep.inputconsumers;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;

import launcher.upslide.UpSlideServiceManager;

public class RecentsInputConsumer extends CommonInputConsumer {

    private static final String TAG = "RecentsInputConsumer";

    private TouchInteractionService mService;

    public RecentsInputConsumer(TouchInteractionService service, int keyAreaIndex,
                                int direction) {
        super(service.getApplicationContext(), keyAreaIndex, direction);
        mService = service;
    }

    @Override
    public int getType() {
        return 2048;
    }

    @Override
    public void performFunction() {
        LogUtils.i(TAG, "performFunction");
        if (mService != null) {
            mService.onInterceptTouch();
        }
        mService.toggleOverview(true);
        UpSlideServiceManager.getInstance().triggerGestureBarAnimation("recent",
                mKeyAreaIndex);
    }

}
