/*
 * Holds one static reference each to the launcher, overview and SF-animation service
 * implementations, so gesture code can reach them from anywhere. Each hold call replaces the
 * stored reference and logs it. The matching provide call returns the last stored object, which
 * stays null until its hold call has run.
 */
package com.android.quickstep.gesture;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.gesture.launcher.LauncherGestureProcessor;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;

/**
 * 核心暴露接口
 */
public class ServiceHolder {

    private static final String TAG = "ServiceHolder";

    private static ILauncherInterface sLauncherService;

    private static IOverviewInterface sOverviewService;

    private static ISfAnimaInterface sSfAnimaService;

    public static void holdLauncherService(ILauncherInterface launcherService) {
        LogUtils.i(TAG, "holdLauncherService: launcherService=" + launcherService);
        sLauncherService = launcherService;
    }

    public static void holdOverviewService(IOverviewInterface overviewInterface) {
        LogUtils.i(TAG, "holdOverviewService: overviewInterface=" + overviewInterface);
        sOverviewService = overviewInterface;
    }

    public static void holdSfAnimaService(ISfAnimaInterface sfAnimaService) {
        LogUtils.i(TAG, "holdSfAnimaService: SfAnimaService=" + sfAnimaService);
        sSfAnimaService = sfAnimaService;
    }

    public static ILauncherInterface provideLauncherService() {
        return sLauncherService;
    }

    public static IOverviewInterface provideOverviewService() {
        return sOverviewService;
    }

    public static ISfAnimaInterface provideSfAnimaService() {
        return sSfAnimaService;
    }

    /**
     * 需要组件加载
     */
    public static void releaseOverviewInterface(Context context) {
        LogUtils.i(TAG, "releaseOverviewInterface");
        // Forwards the release to both processors returned by get(context). sOverviewService
        // itself is left unchanged, so provideOverviewService keeps returning the last held
        // object.
        LauncherGestureProcessor.get(context).releaseOverviewInterface();
        VivoOtherActivityGestureProcessor.get(context).releaseOverviewInterface();
    }

}
