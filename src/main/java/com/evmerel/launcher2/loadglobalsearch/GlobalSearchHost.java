package com.evmerel.launcher2.loadglobalsearch;

import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.model.ItemInfo;

/**
 * The launcher's view that hosts the global search panel (the search service's window) and
 * passes the pull-down and visibility calls on to {@link GlobalSearchManager}.
 */
public interface GlobalSearchHost {
    /** The pull-down moved: progress is how far the panel is pulled. */
    void updateProgress(float value);

    /** The pull-down ended; info holds how far it reached. */
    void showOrHideAuto(ItemInfo info);

    /**
     * enable is a boxed Boolean, so implementations must allow for null before unboxing.
     */
    void refreshState(Boolean enable, boolean changeSize);

    void showOrHide(boolean anim, boolean show);

    boolean isActive();

    /**
     * GlobalSearchManager.dismiss closes the panel without animation.
     */
    void dismiss();

    /** A pull-down begins. */
    void onBegin();

    int getState();

    void setBlurView(ImageView view);

    void setLauncher(Launcher launcher);
}
