package com.android.quickstep;

import com.android.launcher3.BaseDraggingActivity;

/**
 * Gives the gesture and recents code access to the activity that hosts the overview: the launcher
 * when it is the default home, else the stand-alone recents activity.
 */
public interface ActivityControlHelper<T extends BaseDraggingActivity> {

    /**
     * @return the live host activity, or null when none has been created.
     */
    T getCreatedActivity();

    /**
     * @return whether the host activity exists and is resumed now.
     */
    boolean isResumed();
}
