/*
 * Holds the running state of one touch gesture: start, detected, current and extra points, spans
 * from the start and from the detected point, velocities, cached motion events, the listener and a
 * scroll total. A detectorResult of -1 means nothing has been detected yet. While it holds,
 * updateCurPoint leaves the detected spans alone and accumulateScroll discards distance. Callers
 * set the start point before feeding current points, and set both the detected point and the
 * result before the detected spans mean anything. reset returns the tracker to that undetected
 * state for the next gesture.
 */
package app.gesture;

import android.view.MotionEvent;

public class GestureTracker {
    public GesturePoint startPoint = new GesturePoint();
    public MotionEvent firstEvent = null;
    public MotionEvent secondEvent = null;
    /**
     * Point where detection happened; updateCurPoint measures xDetectedSpan and yDetectedSpan from
     * it.
     */
    public GesturePoint detectedPoint = new GesturePoint();
    public GesturePoint curPoint = new GesturePoint();
    public GesturePoint extraPoint = new GesturePoint();
    /**
     * Signed distance of the current point from the start, recomputed on each updateCurPoint; a
     * negative ySpan means the finger moved up the screen.
     */
    public float xSpan = 0.0f;
    public float ySpan = 0.0f;
    public float xDetectedSpan = 0.0f;
    public float yDetectedSpan = 0.0f;
    public float xVelocity;
    public float yVelocity;
    /**
     * -1 means no detection yet; any other value enables scroll accumulation and the detected
     * spans.
     */
    public int detectorResult = -1;
    public MotionEvent pendingEvent = null;
    public GestureListener listener;
    public boolean active = false;
    public float scrollDistance = 0.0f;

    /**
     * Inner non-static class, so each point belongs to a tracker instance; -1 in both coordinates
     * marks it unset.
     */
    public class GesturePoint {
        public float x = -1.0f;
        public float y = -1.0f;

        /**
         * Straight-line distance, e.g. from (0, 0) to (3, 4) it gives 5.0.
         */
        public double distanceTo(float x2, float y2) {
            return Math.hypot((double) Math.abs(x2 - this.x), (double) Math.abs(y2 - this.y));
        }

        public void reset() {
            this.x = -1.0f;
            this.y = -1.0f;
        }

        public String toString() {
            return "[x, y] = [" + this.x + ", " + this.y + "]";
        }
    }

    public GestureTracker() {
    }

    public void setVelocity(float velocityX, float velocityY) {
        this.xVelocity = velocityX;
        this.yVelocity = velocityY;
    }

    /**
     * Distance passed in before detection is dropped, so the total counts only scrolling after
     * detectorResult is set.
     */
    public void accumulateScroll(float distance) {
        if (this.detectorResult != -1) {
            this.scrollDistance += distance;
        }
    }

    public GesturePoint getCurPoint() {
        return this.curPoint;
    }

    public MotionEvent getSecondEvent() {
        return this.secondEvent;
    }

    public int getDetectorResult() {
        return this.detectorResult;
    }

    public GestureListener getListener() {
        return this.listener;
    }

    public GesturePoint getExtraPoint() {
        return this.extraPoint;
    }

    public MotionEvent getPendingEvent() {
        return this.pendingEvent;
    }

    public MotionEvent getFirstEvent() {
        return this.firstEvent;
    }

    public GesturePoint getStartPoint() {
        return this.startPoint;
    }

    public float getScrollDistance() {
        return this.scrollDistance;
    }

    public float getXSpan() {
        return this.xSpan;
    }

    public float getYDetectedSpan() {
        return this.yDetectedSpan;
    }

    public float getYSpan() {
        return this.ySpan;
    }

    public float getYVelocity() {
        return this.yVelocity;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Velocities, the active flag and extraPoint are left as they are; every other field returns
     * to its initial value.
     */
    public void reset() {
        this.listener = null;
        this.detectorResult = -1;
        this.startPoint.reset();
        this.detectedPoint.reset();
        this.ySpan = 0.0f;
        this.xSpan = 0.0f;
        this.yDetectedSpan = 0.0f;
        this.xDetectedSpan = 0.0f;
        this.pendingEvent = null;
        this.scrollDistance = 0.0f;
        this.firstEvent = null;
        this.secondEvent = null;
        this.curPoint.reset();
    }

    public String toString() {
        return "SatrtPoint = " + this.startPoint + "; DetectedPoint = " + this.detectedPoint + "; CurPoint = " + this.curPoint + "\nXSpan = " + this.xSpan + "; YSpan = " + this.ySpan + "; XDetectedSpan" + this.xDetectedSpan + "; YDetectedSpan = " + this.yDetectedSpan + "\nXVelocity = " + this.xVelocity + "; YVelocity = " + this.yVelocity + "\n GestureDetectorResult = " + this.detectorResult;
    }

    /**
     * Example: start (100, 200) and current (130, 150) give xSpan 30 and ySpan -50. Without a
     * detection result the detected spans keep their last values, which are 0 after reset.
     */
    public void updateCurPoint(float x, float y) {
        this.curPoint.x = x;
        this.curPoint.y = y;
        this.xSpan = this.curPoint.x - this.startPoint.x;
        this.ySpan = this.curPoint.y - this.startPoint.y;
        if (this.detectorResult != -1) {
            this.xDetectedSpan = this.curPoint.x - this.detectedPoint.x;
            this.yDetectedSpan = this.curPoint.y - this.detectedPoint.y;
        }
    }

    /**
     * Does not change detectorResult, which must also be set before the detected spans update.
     */
    public void setDetectedPoint(float x, float y) {
        this.detectedPoint.x = x;
        this.detectedPoint.y = y;
    }

    public void setSecondEvent(MotionEvent event) {
        this.secondEvent = event;
    }

    public void setDetectorResult(int result) {
        this.detectorResult = result;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setExtraPoint(float x, float y) {
        this.extraPoint.x = x;
        this.extraPoint.y = y;
    }

    public void setPendingEvent(MotionEvent pendingEvent) {
        this.pendingEvent = pendingEvent;
    }

    public void setStartPoint(float x, float y) {
        this.startPoint.x = x;
        this.startPoint.y = y;
    }

    public void setFirstEvent(MotionEvent event) {
        this.firstEvent = event;
    }

    public void setScrollDistance(float distance) {
        this.scrollDistance = distance;
    }
}
