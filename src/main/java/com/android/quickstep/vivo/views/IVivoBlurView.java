/*
 * Contract for a blur overlay that is shown or dismissed, optionally animated, and that exposes
 * its backing View and layout.
 */
package com.android.quickstep.vivo.views;

import android.view.View;
import android.view.ViewGroup;

public interface IVivoBlurView {
    void show(boolean animate);
    void dismiss(boolean animate, Runnable endAction);
    /**
     * Implementations that do not override this never report hidden.
     */
    default boolean isHidden() {
        return false;
    }
    void setVisibility(int visibility);
    int getVisibility();
    View getView();
    void setLayoutParams(ViewGroup.LayoutParams params);
}
