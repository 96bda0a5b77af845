/*
 * Subclass of the shared swipe detector whose performFunction asks the TouchInteractionService to
 * toggle the overview, passing true. It then reports a "recent" gesture for its key area to the
 * window alpha controller.
 */
package com.android.quickstep.vivo.consumers;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.evmerel.launcher2.window.WindowAlphaController;

/**
 * Input consumer that toggles the recents overview.
 */
public class RecentsInputConsumer extends CommonInputConsumer {
    private static final String TAG = "RecentsInputConsumer";
    private TouchInteractionService mService;

    public RecentsInputConsumer(TouchInteractionService service, int keyAreaIndex, int direction) {
        // The base class gets the service's application context, while the service itself is kept
        // for toggleOverview.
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
        mService.toggleOverview(true);
        WindowAlphaController.getInstance().onGestureFunction("recent", this.mKeyAreaIndex);
    }
}
