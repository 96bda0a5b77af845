/*
 * Lays out the launcher's screens and the dragged views that float above them, converts points and
 * rectangles of any descendant into this layer's coordinates, and animates dragged views to where
 * they land. Each touch event passes first through a timed lock, then the shared DragController,
 * then the gesture detector, and only then reaches normal dispatch. The drop animations share
 * state: mDropAnimUnused holds the latest animator, dropView is the child hidden until a drop
 * finishes, and skipReleaseAnim cuts the next drop to zero time. The coordinate helpers reuse the
 * tempRect, tempXY and tempPoint scratch fields, so they belong on the UI thread, and what they
 * leave in those fields lasts only until the next call.
 */
package com.evmerel.launcher2.ui;

import app.gesture.LauncherGestureDetector;
import app.launcher.contract.MarkerListener;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import app.drag.DragController;
import app.drag.DragView;
import app.uninstall2.PresenterView;
import log2.Logger;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.dragndrop.DragViewLayoutParams;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;

/**
 * The top view of the launcher window. It holds the workspace, the hotseat and the other screens,
 * and above them the views that are dragged. It converts any descendant's place to its own
 * coordinates, runs the animations that carry a dragged view to where it lands, and can lock
 * touches for the length of an animation.
 */
public class DragLayer extends FrameLayout implements PresenterView {
    private static final String TAG = "Launcher.DragLayer";
    /**
     * Default motion curve for drop, scale and widget animations when no interpolator is given; a
     * cubic Bézier path from (0,0) to (1,1).
     */
    public static final PathInterpolator DECELERATE_2 = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final Paint DRAG_LAYER_PAINT = new Paint();
    /** 屏幕是否锁定 */
    public boolean mLockScreen = false;

    /**
     * Set through setPresenter, which casts without a check, so a non-null presenter of any other
     * type throws ClassCastException there.
     */
    public MarkerListener mPresenter;
    public TimeInterpolator mIslandAlphaInterpolator = new DecelerateInterpolator(1.5f);

    /**
     * Latest animator started by animateDropView, the scale animateView or
     * animateViewWithCallback. isInAnimation treats a running one as busy, and animateDropView and
     * clearAnimations cancel it.
     */
    public ValueAnimator mDropAnimUnused;

    /**
     * How a dragged view ends its animation: removed, faded out, or left where it landed.
     */
    public static final int ANIMATION_END_DISAPPEAR = 0;
    public static final int ANIMATION_END_FADE_OUT = 1;
    public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

    /**
     * Milliseconds used when animateDropView gets a negative duration, and for the widget appear
     * and scale animations.
     */
    private static final int DEFAULT_DROP_DURATION = 300;

    public LauncherGestureDetector gestureDetector;
    public boolean morphBtnHide;
    /**
     * Read by animateDropView when it sets its duration and reset to false in that animation's end
     * listener, so it affects the drop animations started until one of them ends.
     */
    public boolean skipReleaseAnim;
    /**
     * Touches are refused until this uptime, set by lockScreen, setTouchLocked and friends.
     */
    public long touchLockedUntil;
    /**
     * Uptime in ms until which isInAnimation reports true; 0 means no timed animation. Set by
     * notifyAnimationRunning, cleared by clearAnimations.
     */
    public long animationRunningUntil;
    /**
     * Child hidden while a dragged view flies onto it. animateDropView's end listener and
     * finishDragView make it visible again and clear this field.
     */
    public View dropView;
    public View dropAnchorView;
    public boolean workspaceLayerHardware;
    public int backgroundAlpha;
    /**
     * Scratch objects shared by the coordinate and hit-test methods; whatever one call leaves in
     * them is overwritten by the next.
     */
    public final Rect tempRect = new Rect();
    public final int[] tempXY = new int[2];
    public final float[] tempPoint = new float[2];

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One child receives all pointers of a gesture, rather than the pointers being split
        // across children.
        setMotionEventSplittingEnabled(false);
        // Children draw in index order, so views added last, such as dragged views, draw over the
        // screens.
        setChildrenDrawingOrderEnabled(false);
    }

    // ------------------------------------------------------------ presenter and companions

    @Override
    public MarkerListener getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        mPresenter = (MarkerListener) presenter;
    }

    public void setGestureDetector(LauncherGestureDetector detector) {
        gestureDetector = detector;
    }

    public LauncherGestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public boolean getIsMorphBtnHide() {
        return morphBtnHide;
    }

    public void setIsMorphBtnHide(boolean hide) {
        morphBtnHide = hide;
    }

    /**
     * A morph view was added on top: it must be drawn over the drag layer's other children.
     */
    public void onMorphViewAdded() {
        // Only schedules a redraw; the morph view's place in the drawing order comes from its
        // child index.
        invalidate();
    }

    /**
     * Re-reads the layout after a mode change; lock, when true, refuses touches for duration ms
     * (or until unlocked when duration is negative).
     */
    public void refresh(boolean lock, int duration, String reason) {
        // Only locking is done here; refresh(false, ...) leaves an existing lock in place.
        if (lock) {
            lockScreen(true, duration, reason);
        }
        // Layout and redraw run even when no lock is taken.
        requestLayout();
        invalidate();
    }

    // ------------------------------------------------------------ touch locking

    /**
     * Locks or unlocks touches. A positive duration unlocks by itself after that many ms; a
     * negative one keeps the lock until it is lifted.
     */
    public void lockScreen(boolean lock, int duration, String reason) {
        Logger.d(TAG, "lockScreen " + lock + " " + duration + " " + reason);
        mLockScreen = lock;
        // Unlocking zeroes the deadline, so isScreenLocked turns false at once even if a delayed
        // unlock from an earlier call is still posted.
        if (!lock) {
            touchLockedUntil = 0;
        } else if (duration > 0) {
            // Example: uptime 10000 and duration 500 give a deadline of 10500, and the posted
            // check at that time clears the flag.
            touchLockedUntil = SystemClock.uptimeMillis() + duration;
            postDelayed(() -> {
                // A later lockScreen may have pushed the deadline further; then this older
                // callback finds uptime still before it and leaves the lock set.
                if (SystemClock.uptimeMillis() >= touchLockedUntil) {
                    mLockScreen = false;
                }
            }, duration);
        } else {
            // Zero durations land here as well as negative ones, so the lock holds until
            // lockScreen(false, ...).
            touchLockedUntil = Long.MAX_VALUE;
        }
    }

    /**
     * Same as lockScreen; reason is only logged.
     */
    public void setTouchLocked(boolean locked, int duration, String reason) {
        lockScreen(locked, duration, reason);
    }

    public void setTouchBlocked(boolean blocked, int duration, String reason) {
        lockScreen(blocked, duration, reason);
    }

    public boolean isScreenLocked() {
        // Both the flag and the deadline must hold, so once a timed lock expires this is false
        // even before the posted callback clears the flag.
        return mLockScreen && SystemClock.uptimeMillis() < touchLockedUntil;
    }

    public boolean isLockScreen() {
        return isScreenLocked();
    }

    public boolean isBlockingTouch() {
        return isScreenLocked();
    }

    /**
     * An animation of duration ms runs; drags wait for it.
     */
    public void notifyAnimationRunning(boolean running, int duration, String reason) {
        // Negative durations count as 0, so running with a duration of 0 or less sets the deadline
        // to now and isInAnimation is false at once unless mDropAnimUnused is running.
        animationRunningUntil = running ? SystemClock.uptimeMillis() + Math.max(0, duration) : 0;
    }

    public boolean isInAnimation() {
        // Either a timed window from notifyAnimationRunning or a running drop animator makes this
        // true.
        return SystemClock.uptimeMillis() < animationRunningUntil
                || (mDropAnimUnused != null && mDropAnimUnused.isRunning());
    }

    public boolean isAnimating() {
        return isInAnimation();
    }

    public boolean isAnimationRunning() {
        return isInAnimation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A lock swallows the whole gesture: returning true from intercept sends the rest of it to
        // this view's onTouchEvent, which also returns true without acting.
        if (isScreenLocked()) {
            return true;
        }
        // the drag controller notes every down point and takes the events of a drag in progress
        if (DragController.getInstance().onInterceptTouchEvent(ev)) {
            return true;
        }
        // Reached only when the drag controller declined the event; if the gesture detector claims
        // it, the gesture is also taken from the children.
        if (gestureDetector != null && gestureDetector.handleTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same order as intercept: lock, drag controller, gesture detector, then FrameLayout's own
        // handling.
        if (isScreenLocked()) {
            return true;
        }
        if (DragController.getInstance().onTouchEvent(ev)) {
            return true;
        }
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** The touch falls on the view (see isEventOverView). */
    public boolean isTouchInView(View view, MotionEvent ev) {
        return isEventOverView(view, ev);
    }

    public boolean isEventOverView(View view, MotionEvent ev) {
        getDescendantRectRelativeToSelf(view, tempRect);
        // The event's x and y are used as they are, so ev must be in this layer's coordinates, as
        // events delivered to this view are. The rectangle is the measured size at the drawn
        // scale.
        return tempRect.contains((int) ev.getX(), (int) ev.getY());
    }

    public boolean isEventInsideView(View view, MotionEvent ev) {
        return isEventOverView(view, ev);
    }

    // ------------------------------------------------------------ coordinates

    /**
     * Maps coord, given in descendant's own coordinates, to this view's, and returns the scale the
     * descendant is drawn at relative to this view.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        // Works on float copies so that matrix mapping keeps sub-pixel precision until the final
        // rounding.
        tempPoint[0] = coord[0];
        tempPoint[1] = coord[1];
        float scale = 1.0f;
        View view = descendant;
        // Walks up one parent at a time; if this layer is not an ancestor, the walk ends at the
        // root and the result is in the root view's coordinates.
        while (view != this && view != null) {
            // coord is taken to be in the descendant's own unscrolled frame, so only ancestors'
            // scroll is removed; a point in an ancestor's content shifts by minus its scroll to
            // land in that ancestor's frame.
            if (view != descendant) {
                tempPoint[0] -= view.getScrollX();
                tempPoint[1] -= view.getScrollY();
            }
            // getMatrix applies translation, scale and rotation about the pivot, so transformed
            // ancestors are honoured.
            view.getMatrix().mapPoints(tempPoint);
            // Only scaleX enters the returned scale; scaleY moves the point but is not reported.
            scale *= view.getScaleX();
            // Example: a child at left 100, top 50 with scale 0.5 and pivot 0 maps (20, 10) to
            // (10, 5), then to (110, 55), and the method returns 0.5.
            tempPoint[0] += view.getLeft();
            tempPoint[1] += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        coord[0] = Math.round(tempPoint[0]);
        coord[1] = Math.round(tempPoint[1]);
        return scale;
    }

    public float getDescendantCoord(View descendant, int[] coord) {
        return getDescendantCoordRelativeToSelf(descendant, coord);
    }

    public float getCoordRelativeToSelf(View descendant, int[] coord) {
        return getDescendantCoordRelativeToSelf(descendant, coord);
    }

    /**
     * The top left corner of view in this view's coordinates; returns view's drawn scale.
     */
    public float getLocationInDragLayer(View view, int[] loc) {
        // The corner starts at (0, 0) in the view's own frame.
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(view, loc);
    }

    /**
     * The bounds view is drawn at, in this view's coordinates; returns view's drawn scale.
     */
    public float getLocationInDragLayer(View view, Rect rect) {
        return getDescendantRectRelativeToSelf(view, rect);
    }

    public float getLocationInLayer(View view, int[] loc) {
        return getLocationInDragLayer(view, loc);
    }

    public float computeLocationInLayer(View view, int[] loc) {
        return getLocationInDragLayer(view, loc);
    }

    /**
     * Like getLocationInDragLayer, but the point is where the view's drawn centre minus half its
     * scaled size lies, so it is the corner of the scaled view.
     */
    public float computeLocationInLayerWithScale(View view, int[] loc) {
        // Mapping the centre gives the drawn centre under any pivot, and half the scaled size is
        // then taken off it. Example: width 100, height 80, scale 0.5 and a centre mapped to (200,
        // 300) give loc (175, 280).
        loc[0] = view.getWidth() / 2;
        loc[1] = view.getHeight() / 2;
        float scale = getDescendantCoordRelativeToSelf(view, loc);
        loc[0] -= Math.round(view.getWidth() * scale / 2f);
        loc[1] -= Math.round(view.getHeight() * scale / 2f);
        return scale;
    }

    /**
     * The distance from view's corner to its parent's corner, in this view's coordinates.
     */
    public float getLocationOffsetInLayer(View view, int[] offset) {
        // When the parent is not a View, as for the root, offset is left as the view's own
        // location.
        float scale = getLocationInDragLayer(view, offset);
        if (view.getParent() instanceof View) {
            int[] parent = new int[2];
            getLocationInDragLayer((View) view.getParent(), parent);
            offset[0] -= parent[0];
            offset[1] -= parent[1];
        }
        return scale;
    }

    public float getScaleForView(View view, int[] loc) {
        return getLocationInDragLayer(view, loc);
    }

    public float getScaleForRect(View view, Rect rect) {
        return getDescendantRectRelativeToSelf(view, rect);
    }

    /**
     * The rectangle view covers, in this view's coordinates; returns view's drawn scale.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect rect) {
        tempXY[0] = 0;
        tempXY[1] = 0;
        // Width and height are the measured size times scaleX, truncated. Example: measured 96 by
        // 96 at scale 0.5 from (10, 20) gives (10, 20, 58, 68).
        float scale = getDescendantCoordRelativeToSelf(descendant, tempXY);
        rect.set(tempXY[0], tempXY[1], (int) (tempXY[0] + scale * descendant.getMeasuredWidth()),
                (int) (tempXY[1] + scale * descendant.getMeasuredHeight()));
        return scale;
    }

    public float getDescendantRect(View descendant, Rect rect) {
        return getDescendantRectRelativeToSelf(descendant, rect);
    }

    public float getViewRectRelativeToSelf(View view, Rect rect) {
        return getDescendantRectRelativeToSelf(view, rect);
    }

    public float getRectInDragLayer(View view, Rect rect) {
        return getDescendantRectRelativeToSelf(view, rect);
    }

    public float getViewRectInLayer(View view, Rect rect) {
        return getDescendantRectRelativeToSelf(view, rect);
    }

    /**
     * The rectangle view covers on the screen.
     */
    public void getRectRelativeToRoot(View view, Rect rect) {
        // Uses screen coordinates and the unscaled width and height, unlike
        // getDescendantRectRelativeToSelf.
        view.getLocationOnScreen(tempXY);
        rect.set(tempXY[0], tempXY[1], tempXY[0] + view.getWidth(), tempXY[1] + view.getHeight());
    }

    /**
     * The point in view's own coordinates that lies under this view's centre, used as the pivot
     * to scale view around the screen's centre.
     */
    public void getPivotPoint(View view, int[] coords) {
        int[] origin = new int[2];
        float scale = getLocationInDragLayer(view, origin);
        // A drawn scale of 0 would divide by zero, so it is treated as 1.
        float safeScale = scale == 0f ? 1f : scale;
        // Example: a layer width of 1080 gives a centre of 540; with origin x 140 and scale 0.5,
        // (540 - 140) / 0.5 = 800 in the view's own frame.
        coords[0] = Math.round((getWidth() / 2f - origin[0]) / safeScale);
        coords[1] = Math.round((getHeight() / 2f - origin[1]) / safeScale);
    }

    // ------------------------------------------------------------ look

    /**
     * Dims the screen behind an open drawer or overlay, or clears the dimming.
     */
    public void updateBackgroundColor(boolean dim) {
        // 0x66 is 102 of 255, so dimming paints black at about 40% opacity, and clearing sets a
        // fully transparent background.
        backgroundAlpha = dim ? 0x66 : 0;
        setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));
    }

    /**
     * Draws the workspace into a hardware layer while an overlay moves over it.
     */
    public void updateWorkspaceLayer(boolean hardware) {
        // The flag is stored even when there is no launcher or workspace to change.
        workspaceLayerHardware = hardware;
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getWorkspace() != null) {
            launcher.getWorkspace().setLayerType(hardware ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
        }
    }

    /**
     * A widget just added fades and grows in.
     */
    public void animateWidgetAppear(View widget) {
        if (widget == null) {
            return;
        }
        // The start state is set before animate() so the first frame already shows the widget
        // transparent at 80% size.
        widget.setAlpha(0f);
        widget.setScaleX(0.8f);
        widget.setScaleY(0.8f);
        widget.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DEFAULT_DROP_DURATION)
                .setInterpolator(DECELERATE_2).start();
    }

    // ------------------------------------------------------------ drop animations

    /**
     * The next drag ends without its release animation.
     */
    public void skipDragReleaseAnim() {
        skipReleaseAnim = true;
    }

    public void clearAnimations() {
        if (mDropAnimUnused != null) {
            // cancel also runs the animator's end listeners, so a pending onComplete, view removal
            // or deferred drag end still happens here.
            mDropAnimUnused.cancel();
            mDropAnimUnused = null;
        }
        animationRunningUntil = 0;
    }

    /**
     * Ends a drop animation at once: the dragged view goes, the view it became is shown.
     */
    public void endDragAnimation(DragView dragView, ValueAnimator animator) {
        if (animator != null) {
            // end() jumps to the final frame and runs the end listeners, so the last position is
            // set and the completion callbacks fire before the drag view is removed.
            animator.end();
        }
        if (mDropAnimUnused != null) {
            mDropAnimUnused.end();
        }
        // The end listener may already have removed the view or handed it off, so it is removed
        // only if it is still a child here.
        if (dragView != null && dragView.getParent() == this) {
            removeView(dragView);
        }
    }

    /**
     * A drag that dropped nothing: the dragged view is removed and onFinish runs.
     */
    public void finishDragView(DragView dragView, Runnable onFinish) {
        endDragAnimation(dragView, null);
        // Shows any child still hidden as a drop target; if the ended animation already showed it,
        // dropView is null by now.
        if (dropView != null) {
            dropView.setVisibility(VISIBLE);
            dropView = null;
        }
        if (onFinish != null) {
            onFinish.run();
        }
    }

    /**
     * Moves view from one rectangle to another while its alpha and scale change. finalAlpha -1
     * keeps the alpha; endStyle says what happens to view at the end.
     */
    public void animateDropView(final View view, final Rect from, final Rect to, final float finalAlpha,
            final float initAlpha, final float initScaleX, final float initScaleY, final float finalScaleX,
            final float finalScaleY, int duration, final TimeInterpolator motionInterpolator,
            final TimeInterpolator alphaInterpolator, final Runnable onComplete, final int animationEndStyle,
            final View anchorView) {
        // A null view has nothing to move, but onComplete still runs so the caller's flow
        // continues.
        if (view == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        if (duration < 0) {
            duration = DEFAULT_DROP_DURATION;
        }
        // Captured before the animation starts, so that a finalAlpha of -1 means keep the current
        // alpha.
        final float startAlpha = view.getAlpha();
        final float endAlpha = finalAlpha < 0 ? startAlpha : finalAlpha;
        // The hidden drop target is captured now; a later drop that replaces dropView does not
        // change which view this animation reveals.
        final View targetView = dropView;
        // A top-left pivot makes scaling grow from the corner that the translation moves, so the
        // rectangle corners line up.
        view.setPivotX(0f);
        view.setPivotY(0f);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // skipReleaseAnim gives a zero-length run that still fires the update and end listeners.
        animator.setDuration(skipReleaseAnim ? 0 : duration);
        animator.setInterpolator(motionInterpolator != null ? motionInterpolator : DECELERATE_2);
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            // The alpha curve runs on the raw fraction, independent of the motion interpolator
            // that shapes t.
            float alphaT = alphaInterpolator != null ? alphaInterpolator.getInterpolation(animation.getAnimatedFraction()) : t;
            // Only the rectangles' left and top are used. Translation is set to them outright, so
            // the view lands on the corner of to when its layout position is this layer's origin.
            view.setTranslationX(from.left + (to.left - from.left) * t);
            view.setTranslationY(from.top + (to.top - from.top) * t);
            view.setScaleX(initScaleX + (finalScaleX - initScaleX) * t);
            view.setScaleY(initScaleY + (finalScaleY - initScaleY) * t);
            // An initAlpha of 0 or below means start from the current alpha. Example: current
            // alpha 1, finalAlpha 0.5 and alphaT 0.4 give 1 + (0.5 - 1) * 0.4 = 0.8.
            view.setAlpha(initAlpha > 0 ? initAlpha + (endAlpha - initAlpha) * alphaT
                    : startAlpha + (endAlpha - startAlpha) * alphaT);
            // The anchor is invalidated on every frame so it repaints while the view moves.
            if (anchorView != null) {
                anchorView.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                skipReleaseAnim = false;
                // Clears the shared reference only if it still points at this animator, so a newer
                // animation is not dropped.
                if (mDropAnimUnused == animation) {
                    mDropAnimUnused = null;
                }
                if (targetView != null) {
                    targetView.setVisibility(VISIBLE);
                    if (dropView == targetView) {
                        dropView = null;
                    }
                }
                // Unknown styles fall to the default branch and behave like
                // ANIMATION_END_DISAPPEAR.
                switch (animationEndStyle) {
                    case ANIMATION_END_REMAIN_VISIBLE:
                        break;
                    case ANIMATION_END_FADE_OUT:
                        // The fade removes the view after 150 ms without checking its parent.
                        view.animate().alpha(0f).setDuration(150).withEndAction(() -> removeView(view)).start();
                        break;
                    default:
                        if (view instanceof DragView) {
                            // a drag whose end was deferred for this drop animation ends with it
                            DragController.getInstance().onDeferredEndDrag((DragView) view);
                        } else if (view.getParent() == DragLayer.this) {
                            removeView(view);
                        }
                        break;
                }
                // Runs after the end handling, also when the animation was cancelled or ended
                // early.
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        // The previous animator is cancelled only after this one's duration is fixed. Its end
        // listener then clears skipReleaseAnim and the shared reference and runs its own
        // onComplete, and only after that is this animator stored and started.
        if (mDropAnimUnused != null) {
            mDropAnimUnused.cancel();
        }
        mDropAnimUnused = animator;
        animator.start();
    }

    public void animateViewWithIconScale(View view, Rect from, Rect to, float finalAlpha, float initAlpha,
            float initScaleX, float initScaleY, float finalScaleX, float finalScaleY, int duration,
            TimeInterpolator motionInterpolator, TimeInterpolator alphaInterpolator, Runnable onComplete,
            int animationEndStyle, View anchorView) {
        // Passes every argument unchanged to animateDropView.
        animateDropView(view, from, to, finalAlpha, initAlpha, initScaleX, initScaleY, finalScaleX, finalScaleY,
                duration, motionInterpolator, alphaInterpolator, onComplete, animationEndStyle, anchorView);
    }

    /**
     * Moves view from (fromX, fromY) to (toX, toY) in this view's coordinates.
     */
    public void animateView(View view, int fromX, int fromY, int toX, int toY, float finalAlpha,
            float initScaleX, float initScaleY, float finalScaleX, float finalScaleY, Runnable onComplete,
            int animationEndStyle, int duration, View anchorView) {
        // Both rectangles take the view's measured size, though animateDropView moves only their
        // corners; an initAlpha of -1 starts from the current alpha.
        Rect from = new Rect(fromX, fromY, fromX + view.getMeasuredWidth(), fromY + view.getMeasuredHeight());
        Rect to = new Rect(toX, toY, toX + view.getMeasuredWidth(), toY + view.getMeasuredHeight());
        animateDropView(view, from, to, finalAlpha, -1f, initScaleX, initScaleY, finalScaleX, finalScaleY,
                duration, null, null, onComplete, animationEndStyle, anchorView);
    }

    /**
     * Moves view from (fromX, fromY) to (toX, toY) in this view's coordinates, with its own
     * interpolators for the motion and the alpha.
     */
    public void animateView(View view, int fromX, int fromY, int toX, int toY, float finalAlpha,
            float initAlpha, float initScaleX, float initScaleY, float finalScaleX, float finalScaleY,
            TimeInterpolator motionInterpolator, TimeInterpolator alphaInterpolator, Runnable onComplete,
            int animationEndStyle, int duration, View anchorView) {
        // Same as the overload above, but initAlpha and both interpolators are passed through.
        Rect from = new Rect(fromX, fromY, fromX + view.getMeasuredWidth(), fromY + view.getMeasuredHeight());
        Rect to = new Rect(toX, toY, toX + view.getMeasuredWidth(), toY + view.getMeasuredHeight());
        animateDropView(view, from, to, finalAlpha, initAlpha, initScaleX, initScaleY, finalScaleX, finalScaleY,
                duration, motionInterpolator, alphaInterpolator, onComplete, animationEndStyle, anchorView);
    }

    /**
     * Scales view, where it is, from one scale to another; updateListener hears every frame.
     */
    public void animateView(final View view, float fromScale, float toScale,
            ValueAnimator.AnimatorUpdateListener updateListener, final Runnable onPreEnd, final Runnable onEnd,
            int animationEndStyle, View anchorView) {
        // The values run from fromScale to toScale directly, so the animated value is the scale
        // itself.
        ValueAnimator animator = ValueAnimator.ofFloat(fromScale, toScale);
        animator.setDuration(DEFAULT_DROP_DURATION);
        animator.setInterpolator(DECELERATE_2);
        animator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (anchorView != null) {
                anchorView.invalidate();
            }
        });
        // The caller's listener is added after the one that sets the scale, so it is notified
        // after it on each frame.
        if (updateListener != null) {
            animator.addUpdateListener(updateListener);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onPreEnd != null) {
                    onPreEnd.run();
                }
                // Only ANIMATION_END_DISAPPEAR removes the view here, and only while it is still a
                // child; the other styles leave it in place. onPreEnd runs before the removal,
                // onEnd after it.
                if (animationEndStyle == ANIMATION_END_DISAPPEAR && view.getParent() == DragLayer.this) {
                    removeView(view);
                }
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        // The previous mDropAnimUnused is not cancelled here, only replaced, so it runs on until
        // it ends by itself.
        mDropAnimUnused = animator;
        animator.start();
    }

    /**
     * Runs an animation of duration ms on the dragged view whose frames updateListener draws.
     */
    public void animateViewWithCallback(final View view, ValueAnimator.AnimatorUpdateListener updateListener,
            int duration, TimeInterpolator interpolator, final Runnable onComplete, final int animationEndStyle,
            View anchorView, View dropTarget) {
        // The value from 0 to 1 is there for updateListener to read; this method moves nothing
        // itself.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator != null ? interpolator : DECELERATE_2);
        animator.addUpdateListener(updateListener);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for the animation's end and only takes a view that is still a
                // child of this layer.
                if (animationEndStyle == ANIMATION_END_DISAPPEAR && view != null && view.getParent() == DragLayer.this) {
                    removeView(view);
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        // Replaces the shared reference without cancelling an earlier animation.
        mDropAnimUnused = animator;
        animator.start();
    }

    /**
     * Carries the dragged view to pos (its corner in this view's coordinates).
     */
    public void animateViewIntoPositionAt(View dragView, int[] pos, float finalAlpha, float finalScaleX,
            float finalScaleY, int animationEndStyle, Runnable onComplete, int duration) {
        Rect from = new Rect();
        // The start rectangle is where the view is drawn now, scale included.
        getViewRectRelativeToSelf(dragView, from);
        // The end rectangle keeps the start size; only its corner, pos, matters to
        // animateDropView.
        Rect to = new Rect(pos[0], pos[1], pos[0] + from.width(), pos[1] + from.height());
        // The run starts from the view's current scale, so the view does not jump on the first
        // frame.
        animateDropView(dragView, from, to, finalAlpha, -1f, dragView.getScaleX(), dragView.getScaleY(),
                finalScaleX, finalScaleY, duration, null, null, onComplete, animationEndStyle, null);
    }

    /**
     * Carries the dragged view onto child, which is hidden until the drag view arrives.
     */
    public void animateChildToDragLayer(View dragView, View child, int duration, Runnable onComplete,
            View anchorView) {
        // With either view missing nothing animates: a child given alone is shown, and onComplete
        // runs at once.
        if (dragView == null || child == null) {
            if (child != null) {
                child.setVisibility(VISIBLE);
            }
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        Rect from = new Rect();
        getViewRectRelativeToSelf(dragView, from);
        int[] target = new int[2];
        float scale = getLocationInDragLayer(child, target);
        // The target size is the child's measured size at its drawn scale.
        Rect to = new Rect(target[0], target[1], target[0] + Math.round(child.getMeasuredWidth() * scale),
                target[1] + Math.round(child.getMeasuredHeight() * scale));
        // Example: a child measured at 96 px and drawn at 0.5 gives a 48 px target, so a drag view
        // measured at 120 px ends at scale 48 / 120 = 0.4. A measured size of zero keeps scale 1.
        float finalScaleX = dragView.getMeasuredWidth() > 0 ? (float) to.width() / dragView.getMeasuredWidth() : 1f;
        float finalScaleY = dragView.getMeasuredHeight() > 0 ? (float) to.height() / dragView.getMeasuredHeight() : 1f;
        // The child stays invisible while the drag view covers its place; animateDropView's end
        // listener shows it and clears dropView.
        child.setVisibility(INVISIBLE);
        dropView = child;
        dropAnchorView = anchorView;
        // Full alpha and ANIMATION_END_DISAPPEAR: a DragView ends through the drag controller's
        // deferred end, and any other view is removed.
        animateDropView(dragView, from, to, 1f, -1f, dragView.getScaleX(), dragView.getScaleY(), finalScaleX,
                finalScaleY, duration, null, null, onComplete, ANIMATION_END_DISAPPEAR, anchorView);
    }

    public void animateDragViewToTarget(View dragView, View target, int duration, Runnable onComplete,
            View anchorView) {
        animateChildToDragLayer(dragView, target, duration, onComplete, anchorView);
    }

    /**
     * Carries the dragged view into the overflow area, onto view; scale -1 keeps the view's size.
     */
    public void animateViewIntoPositionForOverFlow(View dragView, View view, int duration, float scale,
            Runnable onStart, View anchorView, Runnable onComplete, OverFlowContainerIconView overFlowView,
            boolean isInExternal) {
        // onStart runs before any scale is set or any position is read.
        if (onStart != null) {
            onStart.run();
        }
        // The scale is set before animateChildToDragLayer reads the view's drawn scale, so the
        // target rectangle already reflects it.
        if (scale > 0 && view != null) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        // The overflow view is redrawn once the drop completes, before the caller's onComplete
        // runs; when no anchor is given, the overflow view also serves as the anchor redrawn on
        // every frame.
        animateChildToDragLayer(dragView, view, duration, () -> {
            if (overFlowView != null) {
                overFlowView.invalidate();
            }
            if (onComplete != null) {
                onComplete.run();
            }
        }, anchorView != null ? anchorView : overFlowView);
    }

    // ------------------------------------------------------------ layout

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Accepts this class's LayoutParams in addition to whatever FrameLayout accepts.
        return p instanceof LayoutParams || super.checkLayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layer takes the full size of the specs, whatever their mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // customPosition children are measured exactly at their params size; negative sizes
            // such as MATCH_PARENT clamp to 0.
            if (params instanceof LayoutParams && ((LayoutParams) params).customPosition) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, params.width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, params.height), MeasureSpec.EXACTLY));
            } else {
                // Other children are measured against this layer's specs less their margins, with
                // no space counted as used by their siblings.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int parentWidth = right - left;
        int parentHeight = bottom - top;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // The custom check comes first, so a child with customPosition never takes the gravity
            // path; it is placed at lp.x, lp.y with its params size rather than its measured size.
            if (params instanceof LayoutParams && ((LayoutParams) params).customPosition) {
                LayoutParams lp = (LayoutParams) params;
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            } else if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
                // -1 is FrameLayout's unspecified gravity, which becomes top-start here.
                int gravity = lp.gravity == -1 ? android.view.Gravity.TOP | android.view.Gravity.START : lp.gravity;
                // The child is placed within the padded area, shrunk by its own margins.
                Rect container = new Rect(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                        parentWidth - getPaddingRight() - lp.rightMargin,
                        parentHeight - getPaddingBottom() - lp.bottomMargin);
                Rect out = new Rect();
                // Gravity.apply resolves start and end against the layout direction.
                android.view.Gravity.apply(gravity, width, height, container, out, getLayoutDirection());
                child.layout(out.left, out.top, out.right, out.bottom);
            } else {
                // Params of other types put the child at the padded top-left corner, offset by
                // margins when the params carry them.
                int childLeft = getPaddingLeft();
                int childTop = getPaddingTop();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    childLeft += ((ViewGroup.MarginLayoutParams) params).leftMargin;
                    childTop += ((ViewGroup.MarginLayoutParams) params).topMargin;
                }
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    /**
     * Children with customPosition sit at x, y with the size given; the others are laid out like a
     * FrameLayout's. posX and posY keep the frame place of a widget being resized.
     */
    public static class LayoutParams extends DragViewLayoutParams {
        /**
         * When true, the layer measures and places the child from its params' size and its x and
         * y; when false, the child is laid out like a FrameLayout child.
         */
        public boolean customPosition = false;
        public int posX;
        public int posY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * A new size takes effect at the next measure and layout pass; nothing here requests one.
         */
        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
