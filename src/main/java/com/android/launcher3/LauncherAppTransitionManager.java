package com.android.launcher3;

import android.app.ActivityOptions;
import android.view.View;

/**
 * The options of the transitions the home screen starts apps with.
 */
public abstract class LauncherAppTransitionManager {

    /**
     * The options to launch an app from the given view with.
     */
    public abstract ActivityOptions getActivityLaunchOptions(View v, boolean useDrawingRect);

    /**
     * @param useLaunchingTask whether the launch may animate from the task being launched
     */
    public abstract ActivityOptions getActivityLaunchOptions(View v, boolean useLaunchingTask,
            boolean useDrawingRect);

    /**
     * Whether adaptive icons may animate into the launched app's window.
     */
    public abstract boolean supportsAdaptiveIconAnimation();
}
