/*
 * Jitters a view around its rest position by stepping through the UNIT_VECTORS table of
 * DirectionTable, one entry every 25 ms, moving forward when direction is 0 and backward
 * otherwise.
 */
package app.anim;

import android.view.View;

public class IconWobbleAnim implements DirectionTable {
    public boolean disableWobble;
    public View view;
    public int direction;
    public boolean running;
    public boolean stopping;
    public int wobbleIndex;

    public IconWobbleAnim(View view) {
        this.view = null;
        this.running = false;
        this.stopping = true;
        this.disableWobble = false;
        this.view = view;
    }

    /**
     * Each step moves the view to twice the table vector and reschedules wobbleTask; the loop
     * continues only while running is true and stopping is false, neither of which the constructor
     * sets that way.
     */
    public void advance() {
        int len = UNIT_VECTORS.length;
        if (direction == 0) {
            wobbleIndex = ++wobbleIndex % len;
        } else {
            // Step backward; wrap to last index if needed.
            wobbleIndex--;
            if (wobbleIndex < 0) {
                wobbleIndex = len - 1;
            }
        }
        if (!disableWobble) {
            view.setTranslationX(UNIT_VECTORS[wobbleIndex][0] * 2f);
            view.setTranslationY(UNIT_VECTORS[wobbleIndex][1] * 2f);
        }

        view.postDelayed(wobbleTask, 25);
    }

    public Runnable wobbleTask = new Runnable() {
        @Override
        public void run() {
            // Dropping its own queued posts before advancing keeps repeated advance calls from
            // stacking into parallel loops.
            view.removeCallbacks(this);
            if (running && !stopping) {
                advance();
            }
        }
    };

    public void resetTranslation() {
        view.setTranslationX(0);
        view.setTranslationY(0);
        running = false;
        stopping = true;
        wobbleIndex = 0;
    }
}
