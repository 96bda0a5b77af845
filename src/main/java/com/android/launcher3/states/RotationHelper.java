package com.android.launcher3.states;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.view.WindowManager;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.util.LogUtils;

/**
 * Decides the home screen's requested orientation: phones keep it upright, tablets follow the
 * sensor, and while a transition asks for it the current orientation is locked.
 */
public class RotationHelper {

    private static final String TAG = "RotationHelper";

    public static final int REQUEST_NONE = 0;
    public static final int REQUEST_ROTATE = 1;
    public static final int REQUEST_LOCK = 2;

    private final BaseActivity mActivity;

    /** Tablets may rotate the home screen freely. */
    private final boolean mIgnoreAutoRotateSettings;

    /** Request from the running state transition. */
    private int mCurrentTransitionRequest = REQUEST_NONE;

    private boolean mInitialized;
    private boolean mDestroyed;

    private int mLastActivityFlags = -1;

    public RotationHelper(BaseActivity activity) {
        mActivity = activity;
        // A smallest width of 600dp or more counts as a tablet here, and the auto-rotate setting
        // is then ignored.
        mIgnoreAutoRotateSettings =
                activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Sets the window's rotation animation: a seamless one where the home screen rotates with
     * the device, the plain rotation otherwise.
     */
    public void updateRotationAnimation() {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        int oldAnim = lp.rotationAnimation;
        lp.rotationAnimation = mIgnoreAutoRotateSettings
                ? WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE
                : WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS;
        // Attributes are only written back when the animation actually changed, so repeat calls do
        // not push the same values to the window.
        if (oldAnim != lp.rotationAnimation) {
            mActivity.getWindow().setAttributes(lp);
        }
    }

    public void setCurrentTransitionRequest(int request) {
        mCurrentTransitionRequest = request;
        // Takes effect at once only after initialize and before destroy; otherwise it is stored
        // for later.
        notifyChange();
    }

    public void initialize() {
        if (!mInitialized) {
            mInitialized = true;
            notifyChange();
        }
    }

    public void destroy() {
        // Leaves the current requested orientation as it is and only stops further updates.
        mDestroyed = true;
    }

    private void notifyChange() {
        // Before initialize nothing is requested; initialize applies the last stored request.
        // After destroy, every change is ignored.
        if (!mInitialized || mDestroyed) {
            return;
        }

        final int activityFlags;
        // A lock request wins over both the tablet rule and a rotate request.
        if (mCurrentTransitionRequest == REQUEST_LOCK) {
            activityFlags = SCREEN_ORIENTATION_LOCKED;
        } else if (mIgnoreAutoRotateSettings || mCurrentTransitionRequest == REQUEST_ROTATE) {
            activityFlags = SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            // Phones: the home screen stays upright whatever the sensor says.
            activityFlags = SCREEN_ORIENTATION_NOSENSOR;
        }
        // setRequestedOrientation is only called when the result differs from the last one
        // applied.
        if (activityFlags != mLastActivityFlags) {
            mLastActivityFlags = activityFlags;
            LogUtils.d(TAG, "notifyChange, requested orientation = " + activityFlags);
            mActivity.setRequestedOrientation(activityFlags);
        }
    }

    @Override
    public String toString() {
        return String.format("[mIgnoreAutoRotateSettings=%b, mCurrentTransitionRequest=%d]",
                mIgnoreAutoRotateSettings, mCurrentTransitionRequest);
    }
}
