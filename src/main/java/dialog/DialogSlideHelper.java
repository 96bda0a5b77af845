/*
 * Moves a bottom-gravity dialog window by rewriting LayoutParams.y, and on release either springs
 * it back to its resting y or slides it off below the screen and cancels the dialog. attach must
 * run first: it snapshots the resting y and dim and creates the Handler that setWindowYSafe relies
 * on, while enable and disable decide whether spring frames may move the window. onTouch admits a
 * gesture only on a DOWN inside the window while canSlide holds; handleTouchAction sends MOVE to
 * dragWindow and UP or CANCEL to animateBackDown. Spring-back steps on Choreographer frames; the
 * dismiss runs on a SpringAnimationBuilder that fades the dim.
 */
package dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;

import java.lang.ref.WeakReference;

import animation.DynamicAnimation;
import animation.SpringAnimationBuilder;
import androidx.dynamicanimation.animation.SpringForce;
import motion.SpringAnimator;
import motion.SpringConfig;
import property.FloatHolder;

/**
 * 对话框滑动辅助类，为底部弹窗提供阻尼拖动、松手回弹以及越过阈值后上滑关闭的动画。
 */
@TargetApi(Build.VERSION_CODES.R)
public class DialogSlideHelper {

    protected static final String TAG = "VDialog/VDialogSlideHelper";

    /**
     * Taken from the dialog once at construction and never refreshed; every drag step, spring
     * frame and dismiss frame writes through this same window.
     */
    public Window window = null;
    /**
     * Set by enable and cleared by disable; while false, setWindowY and setWindowYSafe drop
     * position updates, though dragWindow and the dismiss listeners still write the window
     * directly.
     */
    public boolean isAttachToWindow = false;
    /**
     * Checked only when choosing the dismiss on release; dragging itself still works when it is
     * false.
     */
    public boolean isSlideable = true;
    /**
     * True from an admitted DOWN until UP or CANCEL, or until canSlide fails on a later event of
     * the gesture.
     */
    public boolean mDragging = false;
    /**
     * Screen coordinates of the DOWN; mDownRawY is the origin for the total drag distance in
     * dragWindow and is reset to 0 on release.
     */
    public float mDownRawX = 0;
    public float mDownRawY = 0;
    /**
     * dragWindow measures each step from mLastMoveRawY; outside the moveAllowed branch it advances
     * only when the damped step is non-zero, so finger moves too small to shift the window add up
     * until they do.
     */
    public float mLastMoveRawX = 0;
    public float mLastMoveRawY = 0;
    /**
     * Window offset at the DOWN; computeDamping measures its ratio from mInitialY and dragWindow
     * uses it as the boundary between the damped side and the follow-the-finger side.
     */
    public int mInitialX = 0;
    public int mInitialY = 0;
    public Dialog dialog;
    /**
     * The window's attribute object snapshotted by attach or recordState; setWindowY and both
     * dismiss listeners write into it and do nothing while it is null.
     */
    public LayoutParams layoutParams = null;
    /**
     * Resting y from attach or recordState; spring-back aims for it, a release exactly at it
     * starts no animation, and the dismiss threshold is measured from it.
     */
    public int targetY = 0;
    /**
     * Dim amount at the last snapshot; written back when the dismiss ends so the window's
     * attributes do not keep the faded dim.
     */
    public float originalDimAmount = 0;
    public boolean enabled = true;
    /**
     * Wall-clock millis of the previous spring frame; springBack resets it so the first step
     * covers only the time since the spring started.
     */
    public long lastFrameTime = 0;
    public Choreographer choreographer = null;
    public Context context;
    /**
     * Set once the finger is more than 10 px above the DOWN point; cleared only by consumeDragged
     * on UP or CANCEL.
     */
    public boolean dragged = false;
    /**
     * Created in attach; setWindowYSafe reads its Looper, so attach must come before any
     * spring-back frame.
     */
    public Handler mHandler = null;
    /**
     * Stamped by recordState; a DOWN within 600 ms of it does not turn moveAllowed on.
     */
    public long lastRecordTime = 0;
    /**
     * Lets dragWindow move the window below mInitialY; while false the window is pinned at
     * mInitialY on that side.
     */
    public boolean moveAllowed = false;
    /**
     * Required for the dismiss on release; when false on merged ROM version 14 or later, downward
     * drags use the damped step instead of following the finger.
     */
    public boolean dismissable = true;
    /**
     * Off by default, so release-to-dismiss stays off until setFlingEnabled(true).
     */
    public boolean flingEnabled = false;
    /**
     * -1 until the first DOWN; canSlide compares the decor height with it only when it is
     * positive.
     */
    public int maxHeight = -1;
    /**
     * Reset on every DOWN; once true, downward drags shift by the step since the last event
     * instead of by the total distance from the DOWN.
     */
    public boolean moved = false; // 判定是否移动了弹窗

    public DialogSlideHelper(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
        window = dialog.getWindow();
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    /**
     * Obtained fresh on each admitted DOWN, fed on every MOVE and recycled on UP or CANCEL;
     * animateDismiss reads its last computed velocity before that recycle.
     */
    public VelocityTracker velocityTracker;

    public void setSlideable(boolean slideable) {
        this.isSlideable = slideable;
    }

    public void onTouch(MotionEvent ev) {
        // Recomputed on each DOWN so canSlide checks against the current display metrics.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            updateMaxHeight();
        }
        // Obtained here as well as in attach because spring-back posts its frames to it.
        if (choreographer == null) {
            choreographer = Choreographer.getInstance();
        }

        // Only a DOWN inside the window can start a drag; the later events of the gesture ride on
        // mDragging.
        if (shouldStartDrag(ev)) {
            mDragging = true;
        }

        // canSlide is checked on every event, so if it turns false mid-gesture the drag simply
        // stops and the remaining events, UP included, get no spring-back.
        if (mDragging && canSlide()) {
            handleTouchAction(ev);
        } else {
            mDragging = false;
        }
    }

    public final void handleTouchAction(MotionEvent event) {

        switch (event.getAction()) {
            // Records the start point in screen coordinates and the window's current offset, which
            // dragWindow and computeDamping measure from.
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mInitialX = window.getAttributes().x;
                mInitialY = window.getAttributes().y;

                mLastMoveRawX = event.getRawX();
                mLastMoveRawY = event.getRawY();
                moved = false;
                // A running spring-back is stopped so its frames do not fight the new drag.
                if (springAnimator != null && !springAnimator.isFinished()) {
                    springAnimator.cancel();
                }
                velocityTracker = VelocityTracker.obtain();
                // moveAllowed turns true only on a DOWN more than 600 ms after the last
                // recordState; a DOWN 400 ms after it leaves the flag as it was.
                if (System.currentTimeMillis() - lastRecordTime > 600) {
                    moveAllowed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Velocity is in pixels per second (units of 1000 ms) and its magnitude is capped
                // at flingThresholdVelocity, 1500.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, flingThresholdVelocity);
                }
                dragWindow(event);
                break;
            // CANCEL is treated exactly like UP, so an interrupted gesture also springs back or
            // dismisses.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDownRawX = 0;
                mDownRawY = 0;
                // Runs before the tracker is recycled because animateDismiss reads the tracker's
                // velocity.
                animateBackDown(event);
                mDragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                break;
        }
    }

    // 偏移越大阻尼越大，偏移达到350后不再移动
    public final int computeDamping(float dy, float totalDy) {
        float resistance = 0.3f;
        // ratio is the window's distance from mInitialY over 350; e.g. 175 px away gives 0.5, so a
        // step of -20 becomes -20 * 0.5 * 0.3 = -3.
        float ratio = (window.getAttributes().y - mInitialY) == 0 ? 0 : Math.abs(window.getAttributes().y - mInitialY) / (float) 350; // 阻尼
        float dampedDy = ratio < 1 ? dy * (1 - ratio) * resistance
                : 0;

        // The cast truncates toward zero, so at the start any step under about 3.3 px yields 0.
        return (int) dampedDy;
    }

    /**
     * Shared by springBack, the frame callback and the DOWN handler, which cancels it.
     */
    public SpringAnimator springAnimator;

    public final void springBack(final float windowYFrom, final float windowYTo) {
        // A spring that is still running is left alone; a new animator is made only when none
        // exists or the last one finished.
        if (springAnimator == null || springAnimator != null && springAnimator.isFinished()) {
            springAnimator = new SpringAnimator();
            SpringConfig config = new SpringConfig(300, 120);
            springAnimator.setConfig(config);
            springAnimator.setStartValue(windowYFrom);
            springAnimator.setStartVelocity(0);
            springAnimator.setEndPosition(windowYTo);
            // The frame clock starts now so the first step is just the time until the first
            // callback.
            lastFrameTime = System.currentTimeMillis();
            choreographer.postFrameCallback(frameCallback);
        }
    }

    public Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long l) {
            if (springAnimator != null) {
                long curFrameTimeMs = System.currentTimeMillis();
                // advance takes the seconds since the last frame.
                float time = (curFrameTimeMs - lastFrameTime) / 1000f;
                lastFrameTime = curFrameTimeMs;
                springAnimator.advance(time);
                // Positions go through setWindowYSafe, so frames do not move the window while
                // disabled or before layoutParams is set.
                int nowY = (int) springAnimator.getPosition();
                VLogUtils.d(TAG, "doFrame curY:" + nowY + "");
                setWindowYSafe(nowY);
                // springBack is only called with targetY as its end, so reaching it as an int
                // stops the loop even while the animator is still settling.
                if (!springAnimator.isFinished() && nowY != targetY) {
                    choreographer.postFrameCallback(this);
                }
            }
        }
    };

    public final void animateDismiss(final int windowYFrom) {
        // Speed is the absolute y velocity, already capped at 1500 by the MOVE handling; 150 or
        // less counts as no fling.
        curVelocity = 0;
        if (velocityTracker != null) {
            curVelocity = (int) Math.abs(velocityTracker.getYVelocity());
        }
        if (curVelocity <= 150) {
            curVelocity = 0;
        }
        // Both values fall linearly with speed over a 15000 scale: at 1500, stiffness is 300 - 0.1
        // * 50 = 295 and damping ratio 0.95 - 0.1 * 0.15 = 0.935; at 0 they stay 300 and 0.95.
        float stiffness = flingThresholdStiffness - (Math.abs(curVelocity) * 1.0f / 15000f) * flingStiffnessGradient;
        float dampingRatio = flingThresholdDamping - (Math.abs(curVelocity) * flingDampingGradient / 15000f) * 0.15f;
        // Only when both would drop below 160 and 0.5 are they replaced, together, by 163 and
        // 0.54.
        if (stiffness < 160 && dampingRatio < 0.50) {
            stiffness = 163;
            dampingRatio = 0.54f;
        }
        // This local is the dim at the start of the dismiss and drives the fade; the field of the
        // same name is what the end listener restores.
        final float originalDimAmount = window.getAttributes().dimAmount;

        // The target is the decor height plus 400 px on the negative side, e.g. -1400 for a 1000
        // px decor, which with bottom gravity lies below the screen.
        int windowYTo = -(window.getDecorView().getHeight() + 400);
        final float finalWindowYTo = windowYTo;
        SpringAnimationBuilder builder = new SpringAnimationBuilder(new FloatHolder(windowYTo));
        builder.setStartValue(windowYFrom);
        SpringForce force = new SpringForce(finalWindowYTo);
        force.setDampingRatio(dampingRatio);
        force.setStiffness(stiffness);
        builder.setSpring(force);
        builder.setStartVelocity(curVelocity);
        builder.addUpdateListener(new DynamicAnimation.UpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // Dim falls linearly with progress toward the target: going from -250 to -1400, at
                // -825 it is half the starting dim and at the target it is 0.
                float nowDimAmount = originalDimAmount - (originalDimAmount - 0) * (windowYFrom - value) / (windowYFrom - finalWindowYTo);
                // With no snapshot in layoutParams the window does not move, but the dialog is
                // still cancelled at the end.
                if (layoutParams != null) {
                    layoutParams.y = (int) value;
                    layoutParams.dimAmount = nowDimAmount;
                    window.setAttributes(layoutParams);
                }
            }
        });
        builder.addEndListener(new DynamicAnimation.EndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // The dialog is cancelled first, then y and dim go back to the snapshot so the
                // window's attributes are at rest for any later show.
                dialog.cancel();
                if (layoutParams != null) {
                    layoutParams.y = targetY;
                    layoutParams.dimAmount = DialogSlideHelper.this.originalDimAmount;
                    window.setAttributes(layoutParams);
                }
            }
        });
        builder.start();

        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Holds the helper weakly so queued messages do not keep it reachable; a message arriving
     * after it was collected is dropped.
     */
    public static class SlideHandler extends Handler {
        public WeakReference dialogSlideRef = null;

        public SlideHandler(DialogSlideHelper helper) {
            dialogSlideRef = new WeakReference(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            DialogSlideHelper d = (DialogSlideHelper) dialogSlideRef.get();
            if (d == null) {
                return;
            }
            // arg1 carries the y that setWindowYSafe sent from another thread.
            d.setWindowY(msg.arg1);
            super.handleMessage(msg);
        }
    }

    /**
     * Must run after attach, which creates mHandler; both paths end in the same enable and
     * layoutParams checks as setWindowY.
     */
    public final void setWindowYSafe(int nowY) {
        // 窗口位置只在Handler所在线程更新，其他线程通过消息转发
        if (Looper.myLooper() == mHandler.getLooper()) {
            if (layoutParams != null && isAttachToWindow) {
                layoutParams.y = nowY;
                window.setAttributes(layoutParams);
            }
        } else {
            VLogUtils.d(TAG, "post doFrameCallback to UI thread");
            Message msg = Message.obtain();
            msg.arg1 = nowY;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The path SlideHandler uses; it writes only while enabled and after a snapshot exists.
     */
    public void setWindowY(int nowY) {
        if (layoutParams != null && isAttachToWindow) {
            layoutParams.y = nowY;
            window.setAttributes(layoutParams);
        }
    }

    public void updateMaxHeight() {
        if (context == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // 95% of the display height less 60 dp; if 60 dp is 180 px, a 2400 px display gives 2280 -
        // 180 = 2100.
        maxHeight = (int) (dm.heightPixels * 0.95f) - VPixelUtils.dp2Px(60);
    }

    public void attach() {
        LayoutParams layoutParams = window.getAttributes();
        this.layoutParams = layoutParams;
        // The current y and dim become the resting state used by spring-back, the dismiss
        // threshold and the dismiss restore.
        this.targetY = layoutParams.y;
        this.originalDimAmount = layoutParams.dimAmount;
        if (choreographer == null) {
            choreographer = Choreographer.getInstance();
        }
        // Built with the calling thread's Looper, so setWindowYSafe treats the thread that calls
        // attach as the one allowed to move the window directly.
        mHandler = new SlideHandler(this);
    }

    public final boolean shouldStartDrag(MotionEvent event) {
        // Needs context and window, a DOWN, and a point inside the window after allowing for touch
        // slop.
        return context != null && window != null && event.getAction() == MotionEvent.ACTION_DOWN && !isOutsideWindow(context, event);
    }

    public final boolean isOutsideWindow(Context context, MotionEvent event) {
        // Compares the event's local coordinates with the decor size widened by the window touch
        // slop; with slop 16 and width 1080, x = -10 is inside and x = 1100 is outside.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = window.getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    public final boolean isSlideDisabled() {
        Configuration configuration = context.getResources().getConfiguration();
        // Multi-window is detected by searching the configuration's string form; landscape, smart
        // freeform and the flip device's secondary screen also disable sliding.
        if (configuration.toString().contains("multi-window") || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                || DialogUtils.isSmartFreeform(context) || DialogUtils.isSecondaryFlipScreen(context)) {
            return true;
        }
        try {
            Settings.Secure.getInt(
                    context.getContentResolver(),
                    "navigation_gesture_on",
                    1
            );
        } catch (Exception e) {
            VLogUtils.e(TAG, "error = " + e.toString());
        }
        return false;
    }

    public final boolean canSlide() {
        if (window == null || context == null) {
            return false;
        }
        if (!enabled) {
            return false;
        }
        // Gravity must equal Gravity.BOTTOM exactly, so a combined value such as BOTTOM with
        // CENTER_HORIZONTAL fails this test.
        if (window.getAttributes().gravity != Gravity.BOTTOM) {
            return false;
        }
        // No sliding while the soft keyboard is visible.
        if (window.getDecorView().getRootWindowInsets() != null
                && window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.ime())) {
            return false;
        }
        // A window taller than maxHeight cannot slide; the check is skipped while maxHeight is not
        // positive, as before the first DOWN.
        if (maxHeight > 0 && window.getDecorView().getHeight() > maxHeight) {
            return false;
        }
        return !isSlideDisabled();
    }


    public boolean consumeDragged(MotionEvent ev) {
        // Reports whether this gesture went more than 10 px above its DOWN point; passing the UP
        // or CANCEL returns the flag one last time and clears it.
        boolean result = dragged;
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragged = false;
        }
        return result;
    }

    public void enable() {
        this.isAttachToWindow = true;
    }

    public final void animateBackDown(MotionEvent event) {
        final int windowYFrom = this.window.getAttributes().y;
        VLogUtils.d(TAG, "onBackDownAnimator windowFrom: " + windowYFrom + " " + "windowTo:" + targetY);
        // Already at rest, so neither animation starts.
        if (windowYFrom == targetY) {
            return;
        }
        // Dismiss needs y more than 200 below targetY, the release point inside the window, and
        // all three flags on; with targetY 0, -250 dismisses while -150 or any upward offset
        // springs back.
        if ((windowYFrom - targetY < -200 && !isOutsideWindow(context, event)) && dismissable
                && flingEnabled && isSlideable) { // 超过阈值的上划关闭
            animateDismiss(windowYFrom);
        } else {
            springBack(windowYFrom, targetY);
        }
    }

    public void disable() {
        this.isAttachToWindow = false;
    }

    public final void dragWindow(MotionEvent event) {
        // yMove is the total distance since the DOWN and yMove2 the step since the last consumed
        // position; both are negative when the finger moves up.
        final float yMove = event.getRawY() - mDownRawY;
        final float yMove2 = event.getRawY() - mLastMoveRawY;
        // More than 10 px up marks the gesture as dragged for consumeDragged and switches later
        // downward motion to step mode.
        if (yMove < -10) {
            dragged = true;
            moved = true;
        }
        final LayoutParams attrs = window.getAttributes();
        int dampingY = computeDamping(yMove2, yMove);
        // Negated because the window's y grows as raw y shrinks with the finger moving up; a -20
        // px step at rest gives +6.
        dampingY = -dampingY;
        final int nextY = attrs.y + dampingY;
        // Above the start the window moves by the damped amount.
        if (nextY > mInitialY) {
            attrs.y = nextY;
        } else if (moveAllowed) {
            if (!dismissable && VRomVersionUtils.getMergedRomVersion(context) >= 14) {
                attrs.y = nextY;
            } else if (moved) {
                attrs.y -= yMove2;
            } else {
                attrs.y = (int) (mInitialY - yMove);
            }
            mLastMoveRawY = event.getRawY();
            // 允许窗口超出屏幕边界
            window.setFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS, LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            // Without moveAllowed the window cannot go below its start.
            attrs.y = mInitialY;
        }
        window.setAttributes(attrs);

        // The reference point advances only when the damped step was non-zero and the finger moved
        // more than 3.5 px up or any amount down, so tiny upward moves add up.
        if (dampingY != 0 && (yMove2 < -3.5f || yMove2 > 0)) {
            mLastMoveRawY = event.getRawY();
        }
    }

    /**
     * Refreshes the resting snapshot like attach without creating the Handler, and starts the 600
     * ms span in which a DOWN does not turn moveAllowed on.
     */
    public void recordState() {
        if (window != null) {
            final LayoutParams layoutParams = window.getAttributes();
            this.layoutParams = layoutParams;
            this.targetY = layoutParams.y;
            this.originalDimAmount = layoutParams.dimAmount;
        }
        lastRecordTime = System.currentTimeMillis();
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    /**
     * Last speed used by animateDismiss, in pixels per second.
     */
    public int curVelocity = 0;
    /**
     * Also the cap passed to computeCurrentVelocity, so speeds above 1500 px/s count as 1500.
     */
    private static final float flingThresholdVelocity = 1500;
    /**
     * Damping ratio at zero speed; animateDismiss subtracts speed / 15000 * flingDampingGradient *
     * 0.15 from it.
     */
    private static final float flingThresholdDamping = 0.95f;
    private static final float flingDampingGradient = 1.00f;

    /**
     * Stiffness at zero speed; animateDismiss subtracts speed / 15000 * flingStiffnessGradient
     * from it.
     */
    private static final float flingThresholdStiffness = 300f;
    private static final float flingStiffnessGradient = 50f;

}
