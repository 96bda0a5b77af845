/*
 * Static registry for the two interfaces. Each hold method stores the latest instance, replacing
 * any earlier one. Each provide method returns it, or null if nothing has been held yet. Releasing
 * the overview interface is passed on to both gesture processors and leaves the stored
 * sOverviewService in place.
 */
package com.android.quickstep.vivo.gesture;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.gesture.launcher.LauncherGestureProcessor;
import com.android.quickstep.vivo.gesture.otheractivity.VivoOtherActivityGestureProcessor;

/**
 * Holds the launcher and overview interfaces used by the gesture processors.
 */
public class ServiceHolder {
    private static final String TAG = "ServiceHolder";

    /**
     * Both stay null until the matching hold method runs, so callers of the provide methods must
     * handle null.
     */
    private static ILauncherInterface sLauncherService;
    private static IOverviewInterface sOverviewService;

    public static void holdLauncherService(ILauncherInterface launcherService) {
        LogUtils.i(TAG, "holdLauncherService: launcherService=" + launcherService);
        sLauncherService = launcherService;
    }

    public static void holdOverviewService(IOverviewInterface overviewService) {
        LogUtils.i(TAG, "holdOverviewService: overviewInterface=" + overviewService);
        sOverviewService = overviewService;
    }

    public static ILauncherInterface provideLauncherService() {
        return sLauncherService;
    }

    public static IOverviewInterface provideOverviewService() {
        return sOverviewService;
    }

    /**
     * Reaches each processor through get(context), so a Context is needed even though neither held
     * field is touched.
     */
    public static void releaseOverviewInterface(Context context) {
        LogUtils.i(TAG, "releaseOverviewInterface");
        LauncherGestureProcessor.get(context).releaseOverviewInterface();
        VivoOtherActivityGestureProcessor.get(context).releaseOverviewInterface();
    }
}
