/*
 * Stand-in for com.android.systemui.shared.system.RecentsAnimationListener from the platform's
 * recents library (served by no registry): the launcher side of a recents animation.
 */
package com.android.systemui.shared.system;

import android.graphics.Rect;

import com.android.systemui.shared.recents.model.ThumbnailData;

public interface RecentsAnimationListener {

    /**
     * The recents animation started; the controller drives it until it is finished.
     */
    void onAnimationStart(RecentsAnimationControllerCompat controller,
            RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers,
            Rect homeContentInsets, Rect minimizedHomeBounds);

    /**
     * The animation was cancelled; the thumbnail, when given, shows the app's last frame.
     */
    void onAnimationCanceled(ThumbnailData thumbnailData);

    /**
     * Tasks appeared during the animation (a task launched while it ran).
     */
    void onTasksAppeared(RemoteAnimationTargetCompat[] apps);
}
