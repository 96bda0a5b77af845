/*
 * Decides whether an edge swipe must be repeated before it acts, and tracks the tip shown after
 * the first swipe. needDoubleSwipe combines the full-screen configuration, the edge and position
 * of the tip now shown, and a temporary one-swipe state. showDoubleSwipeTip commits the showing
 * flag and description 50 ms after it is called and posts a hide 3 s later. hideDoubleSwipeTip
 * clears that state and cancels both tasks. One process-wide instance holds the state, and every
 * delayed task runs on one main-looper handler.
 */
package com.android.quickstep.doubleswipe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;

import java.util.List;

import launcher.upslide.UpSlideServiceManager;

import app.util3.SystemPropertyUtils;

public class DoubleSwipeHelper {
    private static final String TAG = "DoubleSwipeHelper";

    /**
     * Extra debug output is on only when LogUtils.sDebug is set and the system property
     * test.double_swipe reads yes; an unset property defaults to no.
     */
    public static final boolean DEBUG = LogUtils.sDebug
            && "yes".equals(SystemPropertyUtils.get("test.double_swipe", "no"));

    /**
     * Values carried in DoubleSwipeDescription.position. UNKNOWN makes needDoubleSwipe(int, int)
     * return false without consulting the configuration.
     */
    public static final int ARROW_POSITION_UNKNOWN = -1;
    public static final int ARROW_POSITION_START = 0;
    public static final int ARROW_POSITION_CENTER = 1;
    public static final int ARROW_POSITION_END = 2;

    public static final String FLOW = "[double_swipe]";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile DoubleSwipeHelper sInstance;

    private Context mContext;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mDoubleSwipeTipShowing;
    /**
     * The tip currently shown, which needDoubleSwipe compares new swipes against. mTempDescription
     * holds the pending one until the show task commits it.
     */
    private DoubleSwipeDescription mDescription;
    private DoubleSwipeDescription mTempDescription;

    private FullScreenConfigManager mFullScreenConfigManager;
    private FullScreenFlagObserver mFullScreenFlagObserver;

    private boolean mIsGestureBarThickState;
    /**
     * While true, needDoubleSwipe returns false, so a single swipe is enough. It is set for
     * ONE_SWIPE_TIMEOUT ms after the gesture bar turns thick or after certain rotations.
     */
    private boolean mIsOneSwipeState;
    private int mDisplayRotation;

    private static final int ONE_SWIPE_TIMEOUT = 3000;
    public static final long ARROW_SHOWING_DURATION = 3000L;
    public static final long ARROW_SHOWING_STATE_UPDATE_DELAY = 50L;

    private Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            hideDoubleSwipeTip();
        }
    };

    /**
     * Runs ARROW_SHOWING_STATE_UPDATE_DELAY ms after show. Only then does isDoubleSwipeTipShowing
     * report true and the description take part in comparisons.
     */
    private Runnable mDoubleSwipeShowingTask = new Runnable() {
        @Override
        public void run() {
            mDoubleSwipeTipShowing = true;
            mDescription = mTempDescription;
        }
    };

    private Runnable mResetOneSwipeStateTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "reset gesture-bar one swipe state");
            setOneSwipeState(false);
        }
    };

    public static class DoubleSwipeDescription {
        public int screenEdge;
        public int position;
        public float x;
        public float y;

        public DoubleSwipeDescription(int screenEdge, int position, float x, float y) {
            this.screenEdge = screenEdge;
            this.position = position;
            this.x = x;
            this.y = y;
        }
    }

    private DoubleSwipeHelper(Context context) {
        mContext = context;
        mFullScreenFlagObserver = new FullScreenFlagObserver(mMainHandler, mContext);
        mFullScreenFlagObserver.startObserving();
        // Runs the observer's change handler once right after registering, so it acts on the
        // current flag and not only on later changes.
        mFullScreenFlagObserver.onChange(false);
        mFullScreenConfigManager = new FullScreenConfigManager(mContext);
    }

    public static DoubleSwipeHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DoubleSwipeHelper.class) {
                if (sInstance == null) {
                    // Keeps the application context, so the long-lived singleton does not hold on
                    // to whatever context the first caller passed.
                    sInstance = new DoubleSwipeHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private void setOneSwipeState(boolean isOneSwipeState) {
        LogUtils.d(TAG, "setOneSwipeState - isOneSwipeState: " + isOneSwipeState);
        this.mIsOneSwipeState = isOneSwipeState;
    }

    public void hideDoubleSwipeTip() {
        LogUtils.i(TAG, String.format("%shideDoubleSwipeTip, mDoubleSwipeTipShowing=%s", FLOW, mDoubleSwipeTipShowing));
        // Returns early when no tip is committed. Otherwise it clears both descriptions, notifies
        // the config manager and the gesture bar, and drops the pending show and hide tasks so
        // neither fires after the reset.
        if (!mDoubleSwipeTipShowing) {
            return;
        }
        mDoubleSwipeTipShowing = false;
        mDescription = null;
        mTempDescription = null;
        mFullScreenConfigManager.onDoubleSwipeTipShowingChanged(false);
        UpSlideServiceManager.getInstance().inactivateGestureBar();
        mMainHandler.removeCallbacks(mDoubleSwipeShowingTask);
        mMainHandler.removeCallbacks(mHideTask);
    }

    public boolean isCurrentInGame() {
        return mFullScreenConfigManager != null && mFullScreenConfigManager.isCurrentInGame();
    }

    public boolean isDoubleSwipeTipShowing() {
        return mDoubleSwipeTipShowing;
    }

    public boolean isPowerSaverAutoNight() {
        return mFullScreenConfigManager != null && mFullScreenConfigManager.isPowerSaverAutoNight();
    }

    public boolean isUsingOneSliceGestureNav() {
        return mFullScreenConfigManager.isUsingOneSliceGestureNav();
    }

    public boolean needDoubleSwipe(DoubleSwipeDescription description) {
        boolean needDoubleSwipe = mFullScreenConfigManager.shouldDoubleSwipe();
        boolean isSameDescription = false;
        // With one-slice gesture navigation the edge alone identifies the tip; otherwise edge and
        // position must both match. Example: a tip shown on edge 1 at START and a new swipe on
        // edge 1 at END count as the same under one-slice, and as different otherwise.
        if (mDescription != null && isUsingOneSliceGestureNav()) {
            isSameDescription = mDescription.screenEdge == description.screenEdge;
        } else if (mDescription != null) {
            isSameDescription = mDescription.screenEdge == description.screenEdge
                    && mDescription.position == description.position;
        }
        // A double swipe is needed only when the configuration asks for it, the swipe does not
        // match the tip already showing, and neither the local one-swipe state nor the
        // double-gesture manager allows a single swipe.
        boolean newNeedDoubleSwipe = needDoubleSwipe && !isSameDescription && !(mIsOneSwipeState ||
                (DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().shouldOneSwipe()));
        LogUtils.i(TAG, String.format(FLOW + "needDoubleSwipe=%s"
                        + ", isSameDescription=%s, isOneSwipe: %s, newNeedDoubleSwipe: %s",
                needDoubleSwipe, isSameDescription, mIsOneSwipeState, newNeedDoubleSwipe));
        return newNeedDoubleSwipe;
    }

    public void notifyGestureBarThickState(boolean showing) {
        LogUtils.d(TAG, "notifyGestureBarThickState - showing: " + showing);
        mIsGestureBarThickState = showing;
        if (showing) {
            setOneSwipeState(true);
            // Removing before posting restarts the 3 s window instead of stacking resets. Hiding
            // the thick bar cancels the pending reset and ends one-swipe state at once.
            mMainHandler.removeCallbacks(mResetOneSwipeStateTask);
            mMainHandler.postDelayed(mResetOneSwipeStateTask, ONE_SWIPE_TIMEOUT);
        } else {
            mMainHandler.removeCallbacks(mResetOneSwipeStateTask);
            setOneSwipeState(false);
        }
    }

    public void onDisplayChanged(int rotation) {
        if (mDisplayRotation != rotation) {
            LogUtils.d(TAG, "onDisplay rotation changed to " + rotation);
            int preRotation = mDisplayRotation;
            mDisplayRotation = rotation;
            // One-swipe starts only on a rotation from 0 or 90 to 90 or 270 while the bar is
            // thick, for example 0 to 90 or 90 to 270. A change from 180 to 90 does not qualify,
            // and an unchanged rotation is skipped by the check above.
            if ((preRotation == Surface.ROTATION_0 || preRotation == Surface.ROTATION_90)
                    && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                    && mIsGestureBarThickState) {
                setOneSwipeState(true);
                mMainHandler.removeCallbacks(mResetOneSwipeStateTask);
                mMainHandler.postDelayed(mResetOneSwipeStateTask, ONE_SWIPE_TIMEOUT);
            }
        }
    }

    public void onDockedStackExistsChanged(boolean connected) {
        mFullScreenConfigManager.onDockedStackExistsChanged(connected);
    }

    public void onDoubleSwipeAppListChanged(List<String> list) {
        mFullScreenConfigManager.onDoubleSwipeAppListChanged(list);
    }

    public boolean shouldDoubleSwipe() {
        return mFullScreenConfigManager != null && mFullScreenConfigManager.shouldDoubleSwipe();
    }

    public void showDoubleSwipeTip(DoubleSwipeDescription description) {
        LogUtils.i(TAG, String.format("%sshowDoubleSwipeTip, mDoubleSwipeTipShowing=%s", FLOW, mDoubleSwipeTipShowing));
        if (mDoubleSwipeTipShowing) {
            return;
        }
        mTempDescription = description;
        // The showing flag is set by the delayed task, not here, so isDoubleSwipeTipShowing still
        // reads false for those 50 ms.
        mMainHandler.postDelayed(mDoubleSwipeShowingTask, ARROW_SHOWING_STATE_UPDATE_DELAY);
        mFullScreenConfigManager.onDoubleSwipeTipShowingChanged(true);
        UpSlideServiceManager.getInstance().activeGestureBar();
        mMainHandler.postDelayed(mHideTask, ARROW_SHOWING_DURATION);
    }

    public boolean needDoubleSwipe(int screenEdge, int position) {
        // The coordinates are zero because the comparison uses only edge and position.
        return position != ARROW_POSITION_UNKNOWN
                && getInstance(mContext).needDoubleSwipe(new DoubleSwipeDescription(screenEdge, position, 0.0f, 0.0f));
    }
}
