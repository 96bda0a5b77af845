/*
 * Callback contract for scroll effects: start, end, release, pull amount, and per-scroll requested
 * and consumed offsets.
 */
package ui.scroll.effect;

import android.view.View;

public interface ScrollEffectCallback {
    void onStart();

    void onEnd();

    void onRelease();

    void onPull(float scrollAmount);

    void onScrolled(View target, int dx, int dy, int consumedX, int consumedY);

}
