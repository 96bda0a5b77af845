/*
 * Forces every scroll started through either startScroll overload to use one configurable
 * duration, set with setScrollDuration before the scroll begins.
 */
package app.drawer;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AdjustableScroller extends Scroller {
    /**
     * Until setScrollDuration runs, both overloads pass 0 as the duration.
     */
    public int scrollDuration = 0;

    public AdjustableScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.scrollDuration);
    }

    // The requested duration is ignored in favour of the configured one.
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.scrollDuration);
    }
}
