/*
 * Wraps another input consumer and tracks one pointer to drive the launcher's all-apps UI from a
 * swipe. After touch slop, the swipe angle decides whether this consumer calls setActive or leaves
 * the gesture to the delegate. While tracking, each move sends the pointer's y to the launcher
 * callbacks, and a qualifying fling sends triggerUp. ACTION_UP or ACTION_CANCEL sends
 * triggerFinish and resets the tracking state. Every event also goes to a GestureDetector and,
 * unless mState is 1, to the delegate.
 */
package com.android.quickstep.inputconsumers;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.evmerel.launcher2.Launcher;

/**
 * Wrapper input consumer which triggers All App
 */
public class QuadeTixConsumer extends DelegateInputConsumer {

    private static final String TAG = "QuadeTixConsumer";

    private final Context mContext;
    private final float mDragDistThreshold;
    private final float mFlingDistThreshold;
    private final long mTimeThreshold;
    private final int mAngleThreshold;
    private final float mSquaredSlop;

    private final GestureDetector mGestureDetector;
    private final PointF mDownPos = new PointF();
    private final PointF mLastPos = new PointF();
    private final PointF mStartDragPos = new PointF();
    private long mDragTime;
    private boolean mPassedSlop;
    private int mActivePointerId = -1;
    private float mDistance;
    private float mTimeFraction;
    private float mLastProgress;
    /**
     * Once true, progress updates and further flings are skipped.
     */
    private boolean mLaunchedAllApp;
    private int mDirection;

    public QuadeTixConsumer(Context context, InputConsumer delegate,
            InputMonitorCompat inputMonitor) {
        super(delegate, inputMonitor);
        Resources res = context.getResources();
        mContext = context;
        mDragDistThreshold = res.getDimension(R.dimen.gestures_assistant_drag_threshold);
        mFlingDistThreshold = res.getDimension(R.dimen.gestures_assistant_fling_threshold);
        mTimeThreshold = res.getInteger(R.integer.assistant_gesture_min_time_threshold);
        mAngleThreshold = res.getInteger(R.integer.assistant_gesture_corner_deg_threshold);
        float slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Squared so the slop test compares squared distances without a square root.
        mSquaredSlop = slop * slop;

        mGestureDetector = new GestureDetector(context, new SimpleOnGestureListener());
    }

    @Override
    public int getType() {
        return mDelegate.getType() | 0x2000;
    }

    /**
     * Callers pass vectors where upward motion has positive y. Angles above 90 degrees are
     * mirrored to 180 minus the angle, so left and right lean count alike. With a threshold of 30:
     * (10, 10) gives 45, and (-10, 10) gives 135, mirrored to 45, so both are valid. (10, -10)
     * gives -45 and is invalid. Straight up (0, 10) gives exactly 90, which the strict bound
     * rejects.
     */
    private boolean isValidGestureAngle(float xVector, float yVector) {
        float angleDeg = (float) Math.toDegrees(Math.atan2(yVector, xVector));
        if (angleDeg > 90) {
            angleDeg = 180 - angleDeg;
        }
        return angleDeg > mAngleThreshold && angleDeg < 90;
    }

    /**
     * Nothing is sent after a fling has fired, when the launcher or its callbacks are missing, or
     * when dragging is disabled. A RemoteException is logged and the gesture goes on.
     */
    private void updateProgress() {
        if (mLaunchedAllApp || Launcher.getInstance() == null
                || Launcher.getInstance().getSomeCallbacks() == null
                || !Launcher.getInstance().isDragEnabled()) {
            return;
        }
        LogUtils.d(TAG, "updateProgress:triggerY: " + mLastPos.y);
        try {
            Launcher.getInstance().getSomeCallbacks().triggerY(mLastPos.y);
        } catch (RemoteException e) {
            LogUtils.w(TAG, "Failed to send ALLAppUI  progress: " + mLastPos.y, e);
        }
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                mDownPos.set(ev.getX(), ev.getY());
                mLastPos.set(mDownPos);
                mTimeFraction = 0;
                break;
            }

            case ACTION_MOVE: {
                // State 2 stops all tracking until ACTION_UP or ACTION_CANCEL sets it back to 0.
                if (mState == 2) {
                    break;
                }

                if (!mDelegate.allowInterceptByParent()) {
                    // We cannot track the user positon anymore.
                    mState = 2;
                    break;
                }

                // Move
                int ptrIdx = ev.findPointerIndex(mActivePointerId);
                // The tracked pointer may be absent from this event, and then the move is ignored.
                if (ptrIdx == -1) {
                    break;
                }
                mLastPos.set(ev.getX(ptrIdx), ev.getY(ptrIdx));

                if (mPassedSlop) {
                    mDistance = (float) Math.hypot(mLastPos.x - mStartDragPos.x,
                            mLastPos.y - mStartDragPos.y);
                    // Example: with a time threshold of 200 ms, a move 50 ms after passing slop
                    // gives a fraction of 0.25; from 200 ms on it stays at 1.
                    if (mDistance >= 0) {
                        mTimeFraction = Math.min(
                                (SystemClock.uptimeMillis() - mDragTime) * 1.0f / mTimeThreshold, 1);
                        updateProgress();
                    }
                } else if (Utilities.squaredHypot(mLastPos.x - mDownPos.x, mLastPos.y - mDownPos.y)
                        > mSquaredSlop) {
                        // Drag start and time are recorded once, at the first move past slop, and
                        // later distances are measured from here, not from the down point.
                        mPassedSlop = true;
                        mStartDragPos.set(mLastPos.x, mLastPos.y);
                        mDragTime = SystemClock.uptimeMillis();
                        // Down point minus current point has positive y when the finger moved up.
                        if (isValidGestureAngle(mDownPos.x - mLastPos.x,
                                mDownPos.y - mLastPos.y)) {
                            setActive(ev);
                        } else {
                            // Fall back to the delegate.
                            mState = 2;
                        }
                    }
                break;
            }
            case ACTION_POINTER_DOWN: {
                // A second finger while this consumer is active falls through to the
                // pointer-switch code.
                if (mState != 1) {
                    // Disable user position tracking if there are any multi-touches
                    mState = 2;
                    break;
                }
            }
            // Fall through
            case ACTION_POINTER_UP: {
                // Move active pointer to a different point, if requested
                int ptrIdx = ev.getActionIndex();
                // Acts only when the lifting pointer is the tracked one. The other of the first
                // two pointers takes over, and mDownPos is shifted so the down-to-last offset is
                // kept. Example: down (100, 500), last (100, 400) and new pointer at (300, 420)
                // give down (300, 520) and last (300, 420), the same offset of (0, -100).
                if (ev.getPointerId(ptrIdx) == mActivePointerId) {
                    final int newPointerIdx = ptrIdx == 0 ? 1 : 0;
                    mDownPos.set(
                            ev.getX(newPointerIdx) - (mLastPos.x - mDownPos.x),
                            ev.getY(newPointerIdx) - (mLastPos.y - mDownPos.y));
                    mLastPos.set(ev.getX(newPointerIdx), ev.getY(newPointerIdx));
                    mActivePointerId = ev.getPointerId(newPointerIdx);
                }
                break;
            }
            case ACTION_CANCEL:
            case ACTION_UP:
                // triggerFinish is sent on every up or cancel, whether or not the gesture passed
                // slop or became active.
                if (Launcher.getInstance() != null
                        && Launcher.getInstance().getSomeCallbacks() != null) {
                    try {
                        LogUtils.d(TAG, "onMotionEvent: triggerFinish: ");
                        Launcher.getInstance().getSomeCallbacks().triggerFinish();
                    } catch (RemoteException e) {
                        LogUtils.w(TAG, "Failed to send AllAppUI triggerFinish: ", e);
                    }
                }
                mPassedSlop = false;
                mState = 0;
                break;
        }
        mGestureDetector.onTouchEvent(ev);
        // While mState is 1 the delegate gets no events; otherwise it sees each event.
        if (mState != 1) {
            mDelegate.onMotionEvent(ev);
        }
    }

    public class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private SimpleOnGestureListener() {}

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent,
                float xVelocity, float yVelocity) {
            // y velocity is negated because screen y grows downward, so an upward fling gets
            // positive y as isValidGestureAngle expects. mDistance is the distance from the drag
            // start at the last tracked move.
            if (isValidGestureAngle(xVelocity, -yVelocity)
                    && mDistance >= mFlingDistThreshold
                    && !mLaunchedAllApp
                    && mState != 2) {
                try {
                    LogUtils.d(TAG, "onFling: ");
                    if (Launcher.getInstance() != null
                            && Launcher.getInstance().getSomeCallbacks() != null
                            && Launcher.getInstance().isDragEnabled()) {
                        LogUtils.d(TAG, "onFling triggerUp: *****");
                        Launcher.getInstance().getSomeCallbacks().triggerUp();
                    }
                    // Set even when the launcher is missing, so no later fling here sends
                    // triggerUp; a RemoteException from triggerUp leaves it false.
                    mLaunchedAllApp = true;
                } catch (RemoteException e) {
                    LogUtils.w(TAG, "Failed to send AllAppUI triggerUp: ", e);
                }
            }
            return true;
        }
    }
}
