package com.evmerel.launcher2.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The all-apps button in the hotseat. A second click within CLICK_INTERVAL ms of the first is
 * ignored, so a double tap does not open and close the drawer.
 */
public class AllAppButtonFrame extends FrameLayout {

    public static final long CLICK_INTERVAL = 500L;

    public long lastClickTime;

    public AllAppButtonFrame(Context context) {
        super(context);
    }

    public AllAppButtonFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAppButtonFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // Uptime does not jump when the wall clock is changed, so a clock change can neither block
        // a click nor let a second one through.
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            // A click inside the interval is reported as not handled and the click listener is not
            // called.
            return false;
        }
        lastClickTime = now;
        return super.performClick();
    }

    /**
     * Forgets the last click, for example when the launcher pauses, so the next click counts.
     */
    public void resetClickTime() {
        lastClickTime = 0L;
    }
}
