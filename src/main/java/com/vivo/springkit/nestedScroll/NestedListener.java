package com.vivo.springkit.nestedScroll;

import android.view.View;

/** Told by a NestedScrollLayout how its content moves. */
public interface NestedListener {
    /** The content was pulled past its edge; the velocity of the pull in px/s. */
    void onOverScrollChange(float velocity);

    /** The content came to rest after a scroll or an overscroll. */
    void onScrollStop();

    /** The scrolling child moved. */
    void onScrollChange(View target, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
