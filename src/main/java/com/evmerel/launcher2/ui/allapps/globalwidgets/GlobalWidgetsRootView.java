/*
 * Detects vertical swipe gestures over this root view without taking touches away from its
 * children. Touch targets are registered with addTouchTarget, and dispatchTouchEvent first lets
 * the children handle each event. Unless a child has disallowed interception, it then feeds the
 * event to one shared GestureTracker. On down, the tracker picks a target under the finger; on
 * move, it classifies a swipe as down (result 0) or up (result 1) and forwards it; on up or
 * cancel, it ends the swipe. moveEventState links this flow to onInterceptTouchEvent, which takes
 * over the rest of the stream once a listener accepts the classified swipe.
 */
package com.evmerel.launcher2.ui.allapps.globalwidgets;

import app.gesture.GestureListener;
import app.gesture.GestureTracker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.ui.ActivePointer;

import log2.Logger;

import java.util.ArrayList;

public class GlobalWidgetsRootView extends FrameLayout {
    /**
     * Holds the chosen listener, start and current points, spans, velocity and result code, with
     * -1 meaning not yet classified; it lives across all events of one touch stream.
     */
    public GestureTracker gestureDetector = new GestureTracker();
    /**
     * Receives from findGestureTarget the touch point relative to the hit target's location in
     * this view.
     */
    public final int[] targetOffset = new int[2];
    /**
     * Scratch objects reused on every event to avoid allocation; clampToVisibleRect returns
     * localPoint itself, so the next call overwrites what it returned.
     */
    public final Rect visibleRect = new Rect();
    public final Rect targetRect = new Rect();
    public final int[] localPoint = new int[2];
    /**
     * Searched from last to first, so a target added later wins over an earlier one that covers
     * the same point.
     */
    public ArrayList<GestureListener> touchTargets = new ArrayList<>();
    public boolean gestureDetected = false;
    /**
     * Set through requestDisallowInterceptTouchEvent and cleared on every ACTION_DOWN; while true,
     * dispatchTouchEvent does no swipe detection for the stream.
     */
    public boolean interceptDetected = false;
    public final int stateIdle = 0;
    public final int stateDetecting = 1;
    public final int stateDetected = 2;
    /**
     * stateDetecting makes onInterceptTouchEvent return true, stateDetected makes later moves be
     * ignored, and UP or CANCEL returns it to stateIdle.
     */
    public int moveEventState = stateIdle;
    /**
     * Passed as the maximum when velocity is computed in pixels per millisecond at ACTION_UP.
     */
    public int maxFlingVelocity;
    public VelocityTracker velocityTracker;
    /**
     * Created anew on each ACTION_DOWN for the pointer that went down; its Y tracking feeds the
     * tracker's accumulated scroll.
     */
    public ActivePointer dragHelper;
    public GlobalWidgetDrawerContainer drawerContainer;

    public GlobalWidgetsRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalWidgetsRootView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public GlobalWidgetsRootView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Reads the fling limit from the application context, not from the context passed in.
        maxFlingVelocity = ViewConfiguration.get(LauncherApplication.getInstance()).getScaledMaximumFlingVelocity();
    }

    /**
     * Obtains the tracker lazily on the first tracked event of a stream; releaseVelocityTracker
     * recycles it at UP or CANCEL.
     */
    public final void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    public void addTouchTarget(GestureListener swipeListener) {
        touchTargets.add(swipeListener);
    }

    /**
     * Skips targets whose isHotseatVisible returns false. On a hit, coordinates is rewritten to
     * the touch point minus the target's location: a target at (100, 200) touched at (150, 260)
     * yields (50, 60). On a miss, coordinates keeps the location of the last visible target
     * tested.
     */
    public final GestureListener findGestureTarget(int x, int y, int[] coordinates) {
        ArrayList<GestureListener> targets = touchTargets;
        int numTargets = targets.size();
        Rect r = targetRect;
        for (int i = numTargets - 1; i >= 0; i--) {
            GestureListener target = targets.get(i);
            boolean isDetect = target.isHotseatVisible();
            Logger.debug("GlobalWidgetsRootView", "target.isDetectorAble() : " + isDetect);
            if (isDetect) {
                target.getDetectorArea(r);
                target.getLocationInRootView(coordinates);
                Logger.debug("GlobalWidgetsRootView", "findGestureTarget-->[x, y] = [" + x + ", " + y + "]," + "rect:" + r);
                if (r.contains(x, y)) {
                    coordinates[0] = x - coordinates[0];
                    coordinates[1] = y - coordinates[1];
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Right and bottom are exclusive, hence the minus one: with a visible rect of 0,0,1080,2340,
     * x=1200 becomes 1079 and x=-5 becomes 0.
     */
    public final int[] clampToVisibleRect(float x, float y) {
        getLocalVisibleRect(visibleRect);
        localPoint[0] = (int) Math.max(visibleRect.left, Math.min(x, visibleRect.right - 1));
        localPoint[1] = (int) Math.max(visibleRect.top, Math.min(y, visibleRect.bottom - 1));
        return localPoint;
    }

    /**
     * 将目标View原点转换到当前View坐标系
     *
     * @param target 需要获取的目标View
     * @param pos    坐标点
     * @return 累计的缩放比例
     */
    public float mapPointToRootReset(View target, int[] pos) {
        pos[0] = 0;
        pos[1] = 0;
        return mapPointToRoot(target, pos);
    }

    /**
     * Walks up from the target, and for each parent subtracts its scroll, applies its matrix
     * (scale, rotation and translation about its pivot), then adds its left and top. It stops at
     * this view or at a non-View parent. Example: a target at left 10, top 20 with an identity
     * matrix, inside a parent at top 100 scrolled 30, maps (0,0) to (10,20), then to (10,-10),
     * then to (10,90). Only scaleX goes into the returned scale.
     */
    public float mapPointToRoot(View target, int[] pos) {
        float[] point = {pos[0], pos[1]};
        float scale = 1.0f;
        if (target != null) {
            target.getMatrix().mapPoints(point);
            scale *= target.getScaleX();
            point[0] += target.getLeft();
            point[1] += target.getTop();
            ViewParent viewParent = target.getParent();
            while (viewParent instanceof View && viewParent != this) {
                final View view = (View) viewParent;
                point[0] -= view.getScrollX();
                point[1] -= view.getScrollY();
                view.getMatrix().mapPoints(point);
                scale *= view.getScaleX();
                point[0] += view.getLeft();
                point[1] += view.getTop();
                viewParent = view.getParent();
            }
        }
        // Rounds to the nearest pixel and writes the result back into the caller's array.
        pos[0] = Math.round(point[0]);
        pos[1] = Math.round(point[1]);
        return scale;
    }

    public final void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over the stream only after a listener has accepted the classified swipe; otherwise
        // the default FrameLayout decision applies.
        boolean isHandle = false;
        if (moveEventState == stateDetecting) {
            isHandle = true;
        }
        return isHandle || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) || (ev.getAction() == MotionEvent.ACTION_UP)) {
            Logger.debug("GlobalWidgetsRootView", "dispatchTouchEvent, mInterceptDetected " + interceptDetected + ", ev=" + ev.toString());
        }
        final int action = ev.getActionMasked();
        // Clears any earlier child request at the start of each stream, so an old disallow cannot
        // block a new gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            setInterceptDetected(false);
        }
        // Children see the event first; detection below runs whatever they return, and their
        // result is what this method returns.
        boolean result = super.dispatchTouchEvent(ev);
        GestureTracker detector = gestureDetector;
        if (!interceptDetected) {
            trackVelocity(ev);
            float x = ev.getX();
            float y = ev.getY();
            // The clamped point is used only to find a target; the tracker gets the raw x and y.
            int[] coordinates = clampToVisibleRect(x, y);
            final int[] offset = targetOffset;
            VelocityTracker velocityTracker = this.velocityTracker;
            final int actionIndex = ev.getActionIndex();
            final int pointerId = ev.getPointerId(actionIndex);
            if ((ev.getAction() == MotionEvent.ACTION_DOWN) || (ev.getAction() == MotionEvent.ACTION_UP)) {
                Logger.debug("GlobalWidgetsRootView", "dispatchTouchEvent touchX=" + x + ", touchY=" + y + ",  mGestureIsDetected=" + gestureDetected + ",  detectorResult=" + detector.getDetectorResult() + "; actionIndex " + actionIndex + "; " + pointerId);
            }
            switch (action) {

                case MotionEvent.ACTION_MOVE:
                    // Once a classified swipe has been declined by its listener, the remaining
                    // moves are ignored until up or cancel.
                    if (moveEventState == stateDetected) {
                        break;
                    }
                    // Only the pointer that started the stream adds its Y change to the tracker's
                    // accumulated scroll.
                    if (dragHelper != null && dragHelper.getPointerId() == pointerId) {
                        final float currentMotionY = dragHelper.getCurrentMotionY(ev); //滑动时判断手指经过的距离
                        detector.accumulateScroll(currentMotionY - dragHelper.getPrevMotionY()); //累加当前和上次滑动的差值
                        dragHelper.setPrevMotionY(currentMotionY);  //赋值当前滑动y值
                    }
                    GestureListener target = detector.getListener();
                    if (target != null) {
                        detector.updateCurPoint(x, y);

                        float xDistance = detector.getXSpan();
                        float yDistance = detector.getYSpan(); //滑动的距离

                        float absXDistance = Math.abs(xDistance);
                        float absYDistance = Math.abs(yDistance);

                        // After classification, every move calls the callback chosen at
                        // classification time (0 calls shouldInterceptEvent, 1 calls
                        // canHandleEvent), and the return value is ignored here.
                        if (gestureDetected) {
                            detector.setActive(true);
                            int detectorResult = detector.getDetectorResult();
                            if (detectorResult == 0) {
                                target.shouldInterceptEvent(detector);
                            } else if (detectorResult == 1) {
                                target.canHandleEvent(detector);
                            }

                        } else {
                            boolean detectResult = false;
                            // A downward swipe is classified when the Y span exceeds 60 and the X
                            // to Y ratio is below 0.57 (roughly within 30 degrees of vertical).
                            // Example: spans of 20 and 80 give a ratio of 0.25 and 80 minus 60 is
                            // positive, so the result is 0; a Y span of exactly 60 does not
                            // classify. The nonzero check guards the division.
                            if (absYDistance != 0 && absXDistance / absYDistance < 0.57F
                                    && yDistance - 60.0F > 0 && detector.getDetectorResult() == -1) {
                                detector.setDetectedPoint(detector.getCurPoint().x, detector.getCurPoint().y);
                                detector.setDetectorResult(0);
                                if (target instanceof GlobalWidgetDrawerContainer) {
                                    ((GlobalWidgetDrawerContainer) target).setCurrentState(0);
                                }
                                detectResult = target.shouldInterceptEvent(detector);
                                // The listener's answer decides the outcome: true makes this view
                                // intercept the rest of the stream, and false stops move handling.
                                moveEventState = detectResult ? stateDetecting : stateDetected;
                                gestureDetected = true;
                            } else if (yDistance < 0 && absYDistance - 60.0F > 0
                                    && absXDistance / absYDistance < 0.57F
                                    && gestureDetector.getDetectorResult() == -1) {
                                detector.setDetectedPoint(detector.getCurPoint().x, detector.getCurPoint().y);
                                gestureDetector.setDetectorResult(1);
                                if (target instanceof GlobalWidgetDrawerContainer) {
                                    ((GlobalWidgetDrawerContainer) target).setCurrentState(1);
                                }
                                detectResult = target.canHandleEvent(gestureDetector);
                                moveEventState = detectResult ? stateDetecting : stateDetected;
                                gestureDetected = true;
                            }
                            Logger.debug("GlobalWidgetsRootView", "handleTouchEvent yDistance=" + yDistance + ",  absYDistance=" + absYDistance + ",   detectorResult=" + gestureDetector.getDetectorResult() + " mMoveEventState: " + moveEventState);
                        }
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    dragHelper = new ActivePointer(Launcher.getInstance(), Launcher.getInstance());
                    dragHelper.initPointInfo(ev, ev.getPointerId(actionIndex));

                    // Reset before the lookup, so a listener left over from an earlier stream
                    // cannot receive this one.
                    detector.reset();

                    // Reuses the target variable declared in the MOVE case, since a switch shares
                    // one scope.
                    target = findGestureTarget(coordinates[0], coordinates[1], offset);
                    Logger.debug("GlobalWidgetsRootView", "handleTouchEvent target = " + target);
                    if (target != null) {
                        detector.setListener(target);
                        detector.setStartPoint(x, y);
                        detector.updateCurPoint(x, y);
                        // The listener gets onSwipeMove on down, with the start and current points
                        // equal.
                        target.onSwipeMove(detector);
                    }
                    gestureDetected = false;
                    break;

                // A cancelled stream ends the swipe with zero velocity and returns every piece of
                // state to idle.
                case MotionEvent.ACTION_CANCEL:
                    if (dragHelper != null) {
                        dragHelper.resetAll();
                    }
                    target = detector.getListener();
                    if (target != null) {
                        detector.setVelocity(0, 0);
                        target.onSwipeEnd(detector);
                    }
                    gestureDetected = false;
                    detector.reset();
                    releaseVelocityTracker();
                    moveEventState = stateIdle;
                    break;

                case MotionEvent.ACTION_UP:
                    // Updates the drag result only when the lifted pointer is the one that started
                    // the stream.
                    if (dragHelper != null && pointerId == dragHelper.getPointerId()) {
                        dragHelper.updateGestureResult(ev);
                    }
                    target = detector.getListener();
                    Logger.debug("GlobalWidgetsRootView", "handleTouchEvent action up target: " + target);
                    if (target != null) {
                        // The velocity tracker exists here, because trackVelocity ran earlier in
                        // this same call.
                        velocityTracker.computeCurrentVelocity(1, maxFlingVelocity);
                        detector.setVelocity(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                        target.onSwipeEnd(detector);
                    }
                    if (dragHelper != null) {
                        dragHelper.resetAll();
                    }
                    gestureDetected = false;
                    detector.reset();
                    releaseVelocityTracker();
                    moveEventState = stateIdle;
                    break;
            }
        } else {
            // While a child disallows interception, a swipe the tracker already classified is
            // ended with zero velocity and detection state is cleared.
            int detectorResult = detector.getDetectorResult();
            if (detectorResult != -1) {
                GestureListener target = detector.getListener();
                if (target != null) {
                    detector.setVelocity(0, 0);
                    target.onSwipeEnd(detector);
                }
                gestureDetected = false;
                setInterceptDetected(false);
                detector.reset();
                releaseVelocityTracker();
            }
        }
        return result;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        Logger.debug("GlobalWidgetsRootView", "requestDisallowInterceptTouchEvent disallowIntercept=" + disallowIntercept + ",mGestureIsDetected:" + gestureDetected);
        // A child's request suspends detection only before a swipe is classified; afterwards it
        // still reaches super but does not stop detection.
        if (!gestureDetected) {
            setInterceptDetected(disallowIntercept);
        }
    }

    public void setDrawerContainer(GlobalWidgetDrawerContainer container) {
        drawerContainer = container;
    }

    public void setInterceptDetected(boolean detected) {
        interceptDetected = detected;
        Logger.debug("GlobalWidgetsRootView", "setInterceptDetected interceptDetected=" + detected);
    }
}
