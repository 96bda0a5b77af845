/*
 * Handles a navigation swipe directly through system actions. The first move beyond the touch slop
 * plays the home bar animation. The first move whose dominant axis matches the orientation locks
 * the direction and installs a pause listener that opens recents once if the finger stops. Each
 * move that finds no axis locked asks the input producer to claim the gesture, unless quick switch
 * is disabled and the axis just locked horizontal. On up or cancel, a locked swipe longer than
 * 40dp that did not open recents injects a home action, unless home is forbidden.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.utils.MotionPauseDetector;
import com.android.quickstep.vivo.NavigationEventInjectHelper;

import launcher.upslide.UpSlideServiceManager;

public class NormalInputConsumer implements InputConsumer {

    private static final String TAG = "NormalInputConsumer";

    private Context mContext;
    private TouchInteractionService mService;

    /**
     * Set through setInputProducer; while null, moves are never offered for interception.
     */
    private IInputProducer mInputProducer;

    private float mTouchSlop;
    private float mDownY;
    private float mDensity;
    private float mDownX;
    private long mHomeDownTime;
    private boolean mHasStartedRecents;
    private boolean mToggledHomeOrRecent;
    /**
     * Only suppresses the interception call for horizontal swipes; home and recents actions still
     * run.
     */
    private boolean mDisableQuickSwitch;
    private MotionPauseDetector mMotionPauseDetector;
    /**
     * Set to SWIPE_DIRECTION_V or SWIPE_DIRECTION_H once the swipe axis is known.
     */
    private int mSwipeDirection = SWIPE_DIRECTION_INVALID;
    private static final int SWIPE_DIRECTION_INVALID = -1;
    private static final int SWIPE_DIRECTION_H = 0;
    private static final int SWIPE_DIRECTION_V = 1;

    private static final int MIN_DISTANCE_DP = 40;

    private static final int HOME_KEY_INDEX = 1;

    private CustomManager mCustomManager;

    private SysUINavigationMode mSysUINavigationMode;
    private int mRotation;

    public NormalInputConsumer(TouchInteractionService service) {
        mContext = service.getApplicationContext();
        mService = service;

        mMotionPauseDetector = new MotionPauseDetector(mContext, true);
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mCustomManager = CustomManager.getInstance(mContext);

        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(mContext);
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
    }

    @Override
    public int getType() {
        return 1024;
    }

    @Override
    public int getKeyIndex() {
        return HOME_KEY_INDEX;
    }

    private boolean isVerticalGesture() {
        return (mRotation == Surface.ROTATION_0
                || mRotation == Surface.ROTATION_180
                || mSysUINavigationMode.isLandscapeVerticalGesture());
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Reset on each down so recents and home decisions never carry over between
                // gestures.
                mSwipeDirection = SWIPE_DIRECTION_INVALID;
                mHasStartedRecents = false;
                mToggledHomeOrRecent = false;
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mMotionPauseDetector.clear();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                float xDiff = x - mDownX;
                float yDiff = y - mDownY;
                // Jitter inside the slop returns early, before the bar animation or axis locking.
                if (Math.abs(xDiff) < mTouchSlop && Math.abs(yDiff) < mTouchSlop) {
                    return;
                }
                // Fires once per gesture on the first move outside the slop, whatever its
                // direction.
                if (!mToggledHomeOrRecent) {
                    mToggledHomeOrRecent = true;
                    // first time.
                    performFunction();
                }
                if (mSwipeDirection == SWIPE_DIRECTION_INVALID) {
                    // Only the axis matching the orientation can lock, and only when strictly
                    // dominant: in portrait, deltaX 50 with deltaY 30 leaves the direction
                    // invalid, so no pause listener is set and release does nothing.
                    if (isVerticalGesture()) {
                        if (Math.abs(yDiff) > Math.abs(xDiff)) {
                            mSwipeDirection = SWIPE_DIRECTION_V;
                            setOnMotionPauseListener();
                        }
                    } else {
                        if (Math.abs(xDiff) > Math.abs(yDiff)) {
                            mSwipeDirection = SWIPE_DIRECTION_H;
                            setOnMotionPauseListener();
                        }
                    }

                    // Runs on each move while the direction was unresolved on entry, so the
                    // producer can be asked more than once before an axis locks.
                    if (mDisableQuickSwitch && mSwipeDirection == SWIPE_DIRECTION_H) {
                        LogUtils.i(TAG, "ACTION_MOVE: disable quick switch, so dont pilfer points");
                    } else {
                        if (mInputProducer != null) {
                            mInputProducer.onInterceptTouch();
                        }
                    }
                }
                // Feeds the detector the signed offset along the locked axis with the event time;
                // unlocked moves feed it nothing.
                if (mSwipeDirection == SWIPE_DIRECTION_V) {
                    mMotionPauseDetector.addPosition(ev.getY() - mDownY, ev.getEventTime());
                } else if (mSwipeDirection == SWIPE_DIRECTION_H) {
                    mMotionPauseDetector.addPosition(ev.getX() - mDownX, ev.getEventTime());
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mMotionPauseDetector.clear();

                // Stays 0 without a locked axis, which rules out the home action.
                float dragDistance = 0;
                if (mSwipeDirection != SWIPE_DIRECTION_INVALID) {
                    dragDistance = isVerticalGesture() ? Math.abs(ev.getRawY() - mDownY) : Math.abs(ev.getRawX() - mDownX);
                }

                // A pause that opened recents blocks home. At density 3 the threshold is 120
                // pixels, so a 100-pixel release does nothing.
                if (!mHasStartedRecents && dragDistance > MIN_DISTANCE_DP * mDensity && !mCustomManager.isHomeForbid()) {
                    NavigationEventInjectHelper.getInstance(mContext).goHome();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                break;
            }
            default: {
                break;
            }
        }
    }

    private void setOnMotionPauseListener() {
        // Opens recents at most once per gesture; a pause while recents are forbidden for custom
        // is ignored, and a later pause can still open them.
        mMotionPauseDetector.setOnMotionPauseListener(pause -> {
            if (!mHasStartedRecents) {
                if (pause && !mCustomManager.isRecentForbidForCustom()) {
                    mHasStartedRecents = true;
                    mService.toggleOverview();
                }
            }
        });
    }

    @Override
    public void setInputProducer(IInputProducer inputProducer) {
        mInputProducer = inputProducer;
    }

    @Override
    public void setDisableHorizontalSwipe(boolean disableQuickSwitch) {
        mDisableQuickSwitch = disableQuickSwitch;
    }

    @Override
    public void performFunction() {
        UpSlideServiceManager.getInstance().triggerGestureBarAnimation("home",
                HOME_KEY_INDEX);
    }

}
