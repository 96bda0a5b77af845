package com.evmerel.launcher2.loadglobalsearch;

import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.gesture.GestureEvent;

/**
 * The launcher's pull-down search overlay, as the launcher drives it: it follows a drag down from
 * the home screen, settles open or closed when the drag ends, and follows the launcher's pause and
 * resume. getState is 0 hidden, 1 dragged or opening, 2 fully shown, 3 closing.
 */
public interface SearchContainer {
    /** The finger is at downY during a pull-down. */
    void translateAnim(float downY);

    /** The pull-down ended with the given gesture. */
    void onDragEnd(GestureEvent event);

    /**
     * animated is a boxed Boolean, so it may be null.
     */
    void onLauncherResume(Boolean animated, boolean isShow);

    void onLauncherPause();

    /** Opens (isShow) or closes the overlay, animated or at once. */
    void showOrHideAnimAuto(boolean animated, boolean isShow);

    boolean isFullyShown();

    void changeStatusBarColor();

    int getState();

    /** The view that shows the blurred wallpaper behind the overlay. */
    void setBlurView(ImageView blurView);

    void setLauncher(Launcher launcher);
}
