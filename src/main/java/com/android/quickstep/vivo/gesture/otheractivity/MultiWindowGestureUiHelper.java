/*
 * Builds one process-wide overlay holding two multi-window gesture buttons, split screen and small
 * window, inside the launcher root view, and routes gesture state to them. Callers pass a gesture
 * flag and a rotation through setMultiWindowGestureFlag. The flag then decides which controller
 * receives status codes and scale updates, and a rotation change re-lays out the shared container.
 * The container, its layout params and both controllers are shared state. When the launcher
 * activity is destroyed and then started again, onActivityStarted rebuilds all of them against the
 * current root view.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.SmallWindowBtnViewController;
import com.android.quickstep.vivo.SplitScreenBtnViewController;
import com.android.quickstep.vivo.views.IMultiWindowBtnViewController;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.util.DataSizeUtil;

public class MultiWindowGestureUiHelper implements Launcher.ActivityLifecycleListener {

    private static final String TAG = "MultiWindowGestureUiHelper";

    /**
     * Created lazily by getInstance from the application context of the first caller; contexts
     * passed on later calls are ignored.
     */
    private static MultiWindowGestureUiHelper sInstance = null;
    private Context mContext;
    private FrameLayout mMultiWindowBtnContainerView;
    private FrameLayout.LayoutParams mParams;
    private IMultiWindowBtnViewController mSplitScreenBtnViewController;
    private IMultiWindowBtnViewController mSmallWindowBtnViewController;
    private boolean mRotationChanged;
    /**
     * Starts at ROTATION_0 and is changed only by setMultiWindowGestureFlag. ROTATION_0 and
     * ROTATION_180 select the portrait layout, and any other value selects the landscape layout.
     */
    private int mRotation = Surface.ROTATION_0;
    /**
     * Set by onActivityDestroy and cleared only after onActivityStarted has rebuilt the views. If
     * a start finds no usable root view, the flag stays set and the rebuild is retried on the next
     * start.
     */
    private boolean mLauncherActivityDestroy;
    /**
     * Gesture mode: 3 enables both buttons, 1 only the small-window button and 2 only the
     * split-screen button. Any other value enables neither button.
     */
    private int mMultiWindowGestureFlag;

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
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * instance. The constructor attaches views to the launcher root view, so the first call
     * expects Launcher.getLauncher() to return a launcher.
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
     * Creates a new container and new params each time it runs, so a rebuild replaces the old
     * container and both controllers. If the root view is null, it returns after creating only the
     * container and params and leaves both controllers null. That is why every later use of a
     * controller is null-checked.
     */
    private void initMultiWindowBtnView() {
        mMultiWindowBtnContainerView = new FrameLayout(mContext);
        mParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        mParams.gravity = Gravity.TOP;
        FrameLayout launcherRootView = Launcher.getLauncher().getLauncherRootView();
        if (launcherRootView == null) {
            LogUtils.e(TAG, "launcherRootView is null,return");
            return;
        }
        int childCount = launcherRootView.getChildCount();
        LogUtils.d(TAG, "initMultiWindowBtnView Launcher childCount = " + childCount);
        // Inserting at childCount - 2 places the container beneath the root's last two children,
        // so those two stay drawn above the buttons.
        launcherRootView.addView(mMultiWindowBtnContainerView, childCount - 2, mParams);
        // The controllers are created after the container exists because each one adds its own
        // view to the container.
        createSplitScreenBtnView();
        createSmallWindowBtnView();
        // Applies the layout for the current rotation, which overwrites the TOP gravity set above.
        updateContainerViewLayout();
        mSplitScreenBtnViewController.setRotation(mRotation);
        mSmallWindowBtnViewController.setRotation(mRotation);
    }

    /**
     * In landscape the container fills the height and sits against one side. ROTATION_90 gives END
     * (START under RTL), and ROTATION_270 or any other non-portrait value gives START (END under
     * RTL).
     */
    private void updateContainerViewLandscapeLayout() {
        LogUtils.d(TAG, " mRotation = " + mRotation);
        int gravityType;
        if (mRotation == Surface.ROTATION_90) {
            gravityType = DataSizeUtil.isLayoutRtl() ? Gravity.START: Gravity.END;
        } else {
            gravityType = DataSizeUtil.isLayoutRtl() ? Gravity.END: Gravity.START;
        }
        mParams.gravity = gravityType;
        mParams.width = WRAP_CONTENT;
        mParams.height = MATCH_PARENT;
        mMultiWindowBtnContainerView.setLayoutParams(mParams);
    }

    private void updateContainerViewLayout() {
        // mParams is normally set by initMultiWindowBtnView; if it is null, this fallback reads
        // the container's current params instead.
        if (mParams == null) {
            mParams = (FrameLayout.LayoutParams) mMultiWindowBtnContainerView.getLayoutParams();
        }
        if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
            updateContainerViewPortraitLayout();
        } else {
            updateContainerViewLandscapeLayout();
        }
    }

    /**
     * Portrait layout: the container spans the full width along the top, and its height wraps the
     * buttons.
     */
    private void updateContainerViewPortraitLayout() {
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = MATCH_PARENT;
        mParams.height = WRAP_CONTENT;
        mMultiWindowBtnContainerView.setLayoutParams(mParams);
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

    /**
     * Rebuilds only when three things hold: the activity was destroyed since the last build, a
     * root view exists now, and the old container is no longer attached to a window. If the
     * container is still attached, the flag stays set and the check repeats on later starts.
     */
    @Override
    public void onActivityStarted() {
        LogUtils.i(TAG, "onActivityStarted mLauncherActivityDestroy = " + mLauncherActivityDestroy);
        if (mLauncherActivityDestroy) {
            if (Launcher.getLauncher().getLauncherRootView() != null && mMultiWindowBtnContainerView != null) {
                boolean isAttachedToWindow = mMultiWindowBtnContainerView.isAttachedToWindow();
                LogUtils.d(TAG, "onActivityStarted mMultiWindowBtnContainerView isAttachedToWindow = " + isAttachedToWindow);
                if (!isAttachedToWindow) {
                    initMultiWindowBtnView();
                    mLauncherActivityDestroy = false;
                }
            } else {
                LogUtils.d(TAG, "onActivityStarted --> return: mMultiWindowBtnContainerView = " + mMultiWindowBtnContainerView);
            }
        }
    }

    @Override
    public void onActivityStopped() {

    }

    /**
     * Like the other status setters below, this sends one fixed code to each controller through
     * setStatus, split-screen code first. The two "checked" setters send 3 and 4 in swapped order,
     * so the two buttons always receive different codes.
     */
    public void setFinishStatus() {
        setStatus(5, 5);
    }

    /**
     * The flag is stored on every call. Layout and controller rotation are updated only when the
     * rotation differs from the stored one, so repeat calls with the same rotation change nothing
     * else.
     */
    public void setMultiWindowGestureFlag(int multiWindowGestureFlag, int rotation) {
        mMultiWindowGestureFlag = multiWindowGestureFlag;
        LogUtils.d(TAG, "setMultiWindowGestureFlag multiWindowGestureFlag = " + multiWindowGestureFlag + ", mRotation = " + mRotation + ", rotation = " + rotation);
        if (mRotation != rotation) {
            mRotation = rotation;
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

    /**
     * Each controller gets its code only if it exists and the current flag enables its mode. For
     * example, with flag 1, setStatus(3, 4) reaches only the small-window controller, which
     * receives 4.
     */
    public void setStatus(int splitScreenStatus, int smallWindowStatus) {
        if (mSplitScreenBtnViewController != null && supportSplitScreen()) {
            mSplitScreenBtnViewController.setStatus(splitScreenStatus);
        }
        if (mSmallWindowBtnViewController != null && supportSmallWindow()) {
            mSmallWindowBtnViewController.setStatus(smallWindowStatus);
        }
    }

    public boolean supportSmallWindow() {
        return mMultiWindowGestureFlag == 3
                || (mMultiWindowGestureFlag == 1);
    }

    public boolean supportSplitScreen() {
        return mMultiWindowGestureFlag == 3
                || (mMultiWindowGestureFlag == 2);
    }

    /**
     * Flag 3 updates both buttons: split screen with the left x scale and small window with the
     * right x scale. Flag 1 updates only the small-window button, flag 2 only the split-screen
     * button, and any other flag does nothing. Every update uses the single shared y scale.
     */
    public void updateBtnScale(ButtonScaleInfo buttonScaleInfo) {
        if (buttonScaleInfo == null) {
            LogUtils.d(TAG, "updateBtn: buttonScaleInfo == null");
            return;
        }
        if (mMultiWindowGestureFlag == 3) {
            updateSplitScreenBtn(buttonScaleInfo.getLeftButtonXScale(), buttonScaleInfo.getButtonYScale(), buttonScaleInfo.getLeftButtonSize());
            updateSmallWindowBtn(buttonScaleInfo.getRightButtonXScale(), buttonScaleInfo.getButtonYScale(), buttonScaleInfo.getRightButtonSize());
        } else if (mMultiWindowGestureFlag == 1) {
            updateSmallWindowBtn(buttonScaleInfo.getRightButtonXScale(), buttonScaleInfo.getButtonYScale(), buttonScaleInfo.getLeftButtonSize());
        } else if (mMultiWindowGestureFlag == 2) {
            updateSplitScreenBtn(buttonScaleInfo.getLeftButtonXScale(), buttonScaleInfo.getButtonYScale(), buttonScaleInfo.getRightButtonSize());
        }

    }

    public void updateSmallWindowBtn(float btnXScale, float btnYScale, float btnSize) {
        if (mSmallWindowBtnViewController != null) {
            mSmallWindowBtnViewController.updateViewScale(btnXScale, btnYScale, btnSize);
        }
    }

    public void updateSplitScreenBtn(float btnXScale, float btnYScale, float btnSize) {
        if (mSplitScreenBtnViewController != null) {
            mSplitScreenBtnViewController.updateViewScale(btnXScale, btnYScale, btnSize);
        }
    }
}
