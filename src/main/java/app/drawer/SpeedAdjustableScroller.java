/*
 * RecyclerView smooth scroller that can run at twice the default speed when fastSpeedEnabled is
 * set. It also brings the target item in with its start edge aligned to the list's start on both
 * axes.
 */
package app.drawer;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SpeedAdjustableScroller extends LinearSmoothScroller {
    public boolean fastSpeedEnabled = false;

    public SpeedAdjustableScroller(Context context) {
        super(context);
    }

    public void setFastSpeedEnabled(boolean enabled) {
        fastSpeedEnabled = enabled;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // The value is milliseconds per pixel. When enabled, halving it makes each scroll take
        // half as long.
        float speed = super.calculateSpeedPerPixel(displayMetrics);
        return fastSpeedEnabled ? speed / 2f : speed;
    }

    @Override
    public int getHorizontalSnapPreference() {
        // SNAP_TO_START places the target's left edge (or its top edge, for vertical scrolling) at
        // the parent's start, whichever side the target came from.
        return SNAP_TO_START;
    }

    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
