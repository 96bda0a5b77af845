/*
 * Receives a workspace scroll gesture as a start, progress values and an end.
 */
package overlay;

import android.view.MotionEvent;

public interface ScrollCallback {
    void onEndScroll(MotionEvent motionEvent);

    void onScroll(float f);

    void onStartScroll(MotionEvent motionEvent);
}
