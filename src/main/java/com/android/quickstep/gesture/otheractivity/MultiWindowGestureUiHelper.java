/*
 * Keeps one process-wide pair of multi-window gesture buttons, split screen and small window,
 * inside a container view placed in the launcher's root layout. It forwards gesture events, status
 * codes, scale updates and rotation changes to the two controllers. The flag passed to
 * setMultiWindowGestureFlag decides which controllers get events: 1 enables only small window, 2
 * only split screen, and 3 both. Rotation sets the container's layout: a full-width top strip for
 * rotations 0 and 180, and a full-height side strip otherwise. Launcher destroy drops the views
 * and controllers, and the next start rebuilds them; the forwarding methods skip null controllers
 * in between.
 */
package com.android.quickstep.gesture.otheractivity;

import android.content.Context;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.multiwindow.IMultiWindowBtnViewController;
import com.android.quickstep.multiwindow.SmallWindowBtnViewController;
import com.android.quickstep.multiwindow.SplitScreenBtnViewController;
import com.evmerel.launcher2.Launcher;

import app.util3.LauncherUtilities;

/**
 * Registered elsewhere as an activity lifecycle listener; only destroy and start do any work here.
 */
public class MultiWindowGestureUiHelper implements Launcher.ActivityLifecycleListener {

    private static final String TAG = "MultiWindowGestureUiHelper";
    /**
     * Recreated by each initMultiWindowBtnView call and set to null on activity destroy, so
     * callers of getMultiWindowBtnContainerView must handle null.
     */
    private FrameLayout mMultiWindowBtnContainerView;
    private IMultiWindowBtnViewController mSplitScreenBtnViewController;
    private IMultiWindowBtnViewController mSmallWindowBtnViewController;
    /**
     * One shared params object, changed in place by the portrait and landscape layout methods and
     * then reapplied to the container.
     */
    private FrameLayout.LayoutParams mParams;
    /**
     * Starts at ROTATION_0, so the first build uses the portrait layout until
     * setMultiWindowGestureFlag reports another rotation.
     */
    private int mRotation = Surface.ROTATION_0;
    private boolean mRotationChanged;
    /**
     * Read by supportSplitScreen, supportSmallWindow and updateBtnScale; 0 or any value other than
     * 1, 2 or 3 blocks all forwarding to the controllers.
     */
    private int mMultiWindowGestureFlag;
    private Context mContext;
    /**
     * Set on destroy and cleared only after onActivityStarted has rebuilt the views.
     */
    private boolean mLauncherActivityDestroy;
    private static volatile MultiWindowGestureUiHelper sInstance;

    /**
     * Builds the views right away, so the first getInstance call must happen while the launcher
     * root layout exists, or the controllers stay null until a later rebuild.
     */
    private MultiWindowGestureUiHelper(Context context) {
        mContext = context;
        initMultiWindowBtnView();
    }

    private void createSmallWindowBtnView() {
        mSmallWindowBtnViewController = new SmallWindowBtnViewController();
        mSmallWindowBtnViewController.initialize(mContext);
        mSmallWindowBtnViewController.add(mMultiWindowBtnContainerView);
    }

    private void createSplitScreenBtnView() {
        mSplitScreenBtnViewController = new SplitScreenBtnViewController();
        mSplitScreenBtnViewController.initialize(mContext);
        mSplitScreenBtnViewController.add(mMultiWindowBtnContainerView);
    }

    /**
     * Double-checked locking on the volatile field creates the instance only once, even with
     * concurrent callers. The application context is stored, so the long-lived instance holds no
     * short-lived context. Later calls ignore their argument.
     */
    public static MultiWindowGestureUiHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MultiWindowGestureUiHelper.class) {
                if (sInstance == null) {
                    sInstance = new MultiWindowGestureUiHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * The container and params are created before the launcher checks, so if either check fails
     * the container exists but is detached and both controllers stay null.
     */
    private void initMultiWindowBtnView() {
        mMultiWindowBtnContainerView = new FrameLayout(mContext);
        mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.gravity = Gravity.TOP;
        if (Launcher.getInstance() == null) {
            LogUtils.e(TAG, "launcher is null,return");
            return;
        }
        ViewGroup launcherRootView = Launcher.getInstance().getFrameLayout();
        if (launcherRootView == null) {
            LogUtils.e(TAG, "launcherRootView is null,return");
            return;
        }
        int childCount = launcherRootView.getChildCount();
        LogUtils.d(TAG, "initMultiWindowBtnView Launcher childCount = " + childCount);
        // Inserting at childCount - 2 keeps the last two existing children after the container,
        // and a FrameLayout draws them on top of it. For example, with 5 children the container
        // goes to index 3.
        launcherRootView.addView(mMultiWindowBtnContainerView, childCount - 2, mParams);

        // The controllers must be created after the container is added, because each one adds its
        // button views to that container.
        createSplitScreenBtnView();
        createSmallWindowBtnView();
        // Applies the layout for the current rotation before telling the controllers the same
        // rotation, so the container and buttons agree.
        updateContainerViewLayout();
        mSplitScreenBtnViewController.setRotation(mRotation);
        mSmallWindowBtnViewController.setRotation(mRotation);
    }


    /**
     * Traced: ROTATION_90 puts the strip at END in left-to-right layouts and START in
     * right-to-left; any other landscape value, such as ROTATION_270, does the reverse.
     */
    private void updateContainerViewLandscapeLayout() {
        LogUtils.d(TAG, " mRotation = " + mRotation);
        if (mRotation == Surface.ROTATION_90) {
            mParams.gravity = LauncherUtilities.isRtl() ? Gravity.START : Gravity.END;
        } else {
            mParams.gravity = !LauncherUtilities.isRtl() ? Gravity.START : Gravity.END;
        }
        mParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMultiWindowBtnContainerView.setLayoutParams(mParams);
    }


    /**
     * Portrait covers ROTATION_0 and ROTATION_180; every other value goes to the landscape branch.
     */
    private void updateContainerViewLayout() {
        if (mMultiWindowBtnContainerView == null) {
            LogUtils.d(TAG, "updateContainerViewLayout --> return: mMultiWindowBtnContainerView = " + mMultiWindowBtnContainerView);
            return;
        }
        // Fallback for when params were never created; it reads the container's current params
        // instead.
        if (mParams == null) {
            mParams = (FrameLayout.LayoutParams) mMultiWindowBtnContainerView.getLayoutParams();
        }
        if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
            updateContainerViewPortraitLayout();
        } else {
            updateContainerViewLandscapeLayout();
        }
    }

    private void updateContainerViewPortraitLayout() {
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMultiWindowBtnContainerView.setLayoutParams(mParams);
    }

    /**
     * Delegates clearing to whichever controllers exist; the container itself stays attached.
     */
    public void clearMultiWindowBtnView() {
        if (mSplitScreenBtnViewController != null) {
            mSplitScreenBtnViewController.clearMultiWindowBtnView();
        }
        if (mSmallWindowBtnViewController != null) {
            mSmallWindowBtnViewController.clearMultiWindowBtnView();
        }
    }

    public FrameLayout getMultiWindowBtnContainerView() {
        return mMultiWindowBtnContainerView;
    }

    @Override
    public void onActivityAttachedToWindow() {

    }

    @Override
    public void onActivityDestroy() {
        LogUtils.i(TAG, "onActivityDestroy");
        mLauncherActivityDestroy = true;
        // The container is not removed from the root layout here, only dereferenced;
        // onActivityStarted later checks the old container's attachment.
        mMultiWindowBtnContainerView = null;
        mSmallWindowBtnViewController = null;
        mSplitScreenBtnViewController = null;
    }

    @Override
    public void onActivityDetachedFromWindow() {

    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityStarted() {
        LogUtils.i(TAG, "onActivityStarted mLauncherActivityDestroy = " + mLauncherActivityDestroy);
        // Runs only after a destroy, so a normal start does not rebuild anything.
        if (mLauncherActivityDestroy) {
            if (Launcher.getInstance().getFrameLayout() == null) {
                LogUtils.d(TAG, "onActivityStarted: launcherRootView == null return");
                return;
            }

            if (mMultiWindowBtnContainerView == null) {
                LogUtils.d(TAG, "onActivityStarted: initMultiWindowBtnView");
                initMultiWindowBtnView();
                mLauncherActivityDestroy = false;
            } else {
                boolean attachedToWindow = mMultiWindowBtnContainerView.isAttachedToWindow();
                LogUtils.d(TAG, "onActivityStarted mMultiWindowBtnContainerView isAttachedToWindow = " + attachedToWindow);
                // A container still attached to a window is kept, and the destroy flag stays set,
                // so the next start checks again.
                if (!attachedToWindow) {
                    initMultiWindowBtnView();
                    mLauncherActivityDestroy = false;
                }
            }
        }
    }

    @Override
    public void onActivityStopped() {

    }

    /**
     * Each forwarder needs both a live controller and the matching support flag, so with flag 1
     * only the small-window controller is called.
     */
    public void onAnimationEnd() {
        if (mSplitScreenBtnViewController != null && supportSplitScreen()) {
            mSplitScreenBtnViewController.onAnimationEnd();
        }
        if (mSmallWindowBtnViewController != null && supportSmallWindow()) {
            mSmallWindowBtnViewController.onAnimationEnd();
        }
    }

    public void onAppToHomeStart() {
        if (mSplitScreenBtnViewController != null && supportSplitScreen()) {
            mSplitScreenBtnViewController.onAppToHomeStart();
        }
        if (mSmallWindowBtnViewController != null && supportSmallWindow()) {
            mSmallWindowBtnViewController.onAppToHomeStart();
        }
    }

    public void onGestureStarted() {
        if (mSplitScreenBtnViewController != null && supportSplitScreen()) {
            mSplitScreenBtnViewController.onGestureStarted();
        }
        if (mSmallWindowBtnViewController != null && supportSmallWindow()) {
            mSmallWindowBtnViewController.onGestureStarted();
        }
    }

    /**
     * The status wrappers pass fixed code pairs to setStatus; the two checked states mirror each
     * other, with split screen getting 3 and small window 4 in one, and the reverse in the other.
     */
    public void setFinishStatus() {
        setStatus(5, 5);
    }

    /**
     * The flag is always stored, but layout and controller rotation change only when the rotation
     * differs. For example, going from 0 to ROTATION_90 switches the container to the landscape
     * side strip.
     */
    public void setMultiWindowGestureFlag(int multiWindowGestureFlag, int rotation) {
        mMultiWindowGestureFlag = multiWindowGestureFlag;
        LogUtils.d(TAG, "setMultiWindowGestureFlag multiWindowGestureFlag = " + multiWindowGestureFlag + ", mRotation = " + mRotation + ", rotation = " + rotation);
        if (mRotation != rotation) {
            mRotation = rotation;
            // Only ever set to true here; nothing in this class reads it back.
            mRotationChanged = true;
            updateContainerViewLayout();
            if (mSplitScreenBtnViewController != null) {
                mSplitScreenBtnViewController.setRotation(rotation);
            }
            if (mSmallWindowBtnViewController != null) {
                mSmallWindowBtnViewController.setRotation(rotation);
            }
        }
    }

    public void setNoShowButtonStatus() {
        setStatus(0, 0);
    }

    public void setShowBackgroundAndIconStatus() {
        setStatus(2, 2);
    }

    public void setShowBackgroundStatus() {
        setStatus(1, 1);
    }

    public void setSmallWindowCheckedStatus() {
        setStatus(4, 3);
    }

    public void setSplitScreenCheckedStatus() {
        setStatus(3, 4);
    }

    public void setStatus(int splitScreenStatus, int smallWindowStatus) {
        if (mSplitScreenBtnViewController != null && supportSplitScreen()) {
            mSplitScreenBtnViewController.setStatus(splitScreenStatus);
        }
        if (mSmallWindowBtnViewController != null && supportSmallWindow()) {
            mSmallWindowBtnViewController.setStatus(smallWindowStatus);
        }
    }


    public boolean supportSmallWindow() {
        // Flag 3 counts for both buttons, so 3 makes supportSmallWindow and supportSplitScreen
        // both true.
        return mMultiWindowGestureFlag == 3 || mMultiWindowGestureFlag == 1;
    }

    public boolean supportSplitScreen() {
        return mMultiWindowGestureFlag == 3 || mMultiWindowGestureFlag == 2;
    }

    public void updateBtnScale(ButtonScaleInfo buttonScaleInfo) {
        if (buttonScaleInfo == null) {
            LogUtils.d(TAG, "updateBtn: buttonScaleInfo == null");
            return;
        }
        // Left-button values go to split screen and right-button values to small window. Both
        // buttons share the Y scale, and flags other than 1, 2 or 3 update nothing.
        if (mMultiWindowGestureFlag == 3) {
            updateSplitScreenBtn(buttonScaleInfo.getLeftButtonXScale(), buttonScaleInfo.getButtonYScale(), buttonScaleInfo.getLeftButtonSize());
            updateSmallWindowBtn(buttonScaleInfo.getRightButtonXScale(), buttonScaleInfo.getButtonYScale(), buttonScaleInfo.getRightButtonSize());
        } else if (mMultiWindowGestureFlag == 1) {
            updateSmallWindowBtn(buttonScaleInfo.getRightButtonXScale(), buttonScaleInfo.getButtonYScale(), buttonScaleInfo.getRightButtonSize());
        } else if (mMultiWindowGestureFlag == 2) {
            updateSplitScreenBtn(buttonScaleInfo.getLeftButtonXScale(), buttonScaleInfo.getButtonYScale(), buttonScaleInfo.getLeftButtonSize());
        }

    }

    /**
     * Skips the support check that setStatus uses, so a direct call updates the button whenever
     * its controller exists.
     */
    public void updateSmallWindowBtn(float scaleX, float scaleY, float btnSize) {
        if (mSmallWindowBtnViewController != null) {
            mSmallWindowBtnViewController.updateViewScale(scaleX, scaleY, btnSize);
        }
    }

    public void updateSplitScreenBtn(float scaleX, float scaleY, float btnSize) {
        if (mSplitScreenBtnViewController != null) {
            mSplitScreenBtnViewController.updateViewScale(scaleX, scaleY, btnSize);
        }
    }

}
