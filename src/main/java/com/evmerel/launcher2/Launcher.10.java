package com.evmerel.launcher2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.view.ViewCompat;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.views.RecentsView;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.popup.UseSkillGuidePopup;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.animation.LaunchExitappAnimSettings;
import com.evmerel.launcher2.settings.animation.UnlockAnimSettings;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.MergeTipsView;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import allapps.controller.AllAppSuggestionsManager;
import app.drag.DragController;
import app.drag.DragObject;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.DesktopIconUpdater;
import app.launcher.util.WidgetLoader;
import app.locate.AppLocateManager;
import app.perf.PerformanceManager;
import app.suggest.widget.SugWidgetRefreshControl;
import app.util3.AppConstants;
import app.util3.LauncherUtilities;
import app.util3.SpecialAiIconUtils;
import app.util3.TraceHelper;
import app.workspace.WorkspacePresenter;
import anim.UnLockAnimManager;
import component.LauncherComponent;
import container.LauncherContainer;
import controller.AnimController;
import app.uninstall2.AppExecutors;
import app.upslide.GestureHelper;
import helper.LauncherHelper;
import iconstyle.VivoAnimationUtils;
import launcher.transition.FrameDetector;
import launcher.transition.LauncherTransitionController;
import launcher.upslide.UpSlideServiceManager;
import layout.LayoutUtils;
import log2.Logger;
import multiwindow.LandscapeMultiWindowManager;
import outoftime.OutOfTimeAppManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main launcher activity. Lifecycle callbacks fan out to registered ActivityLifecycleListener
 * instances and to singleton managers, and they keep mPaused, mFinished and mDisplayFlag in step
 * with the activity state.
 */
public class Launcher extends BaseDraggingActivity {
    private static final String TAG = "Launcher.Activity";

    private static final int MESSAGE_DELAY_LAUNCHER_SHOW_DELAY = 600;
    private static final int MESSAGE_DELAY_ALL_APP_SHOW_DELAY = 50;
    private static final int CLEAR_TASK_DESCRIPTIONS_MSG = 2;

    private static final int CLEAR_CONFIGCHANGE_CALLBACK_RESUME_TIMEOUT_MSG = 8;

    private static final int SET_PENDING_ANIMATION_MSG = 7;

    private static final int SHOOT_BLOCK_CHECK_DELAY = 1000;

    public ImageView mImageView;
    public ViewStub mViewStub;
    public AllAppGuideLottieAnimationView mAllAppGuideAnimationView;
    public AnimController animController;
    public int mDisplayFlag;
    public DragLayer mDragLayer;
    public Workspace mWorkspace;
    public CustomLayoutContainer mCustomLayoutContainer;
    public float blurProgress;
    public UseSkillGuidePopup mUseSkillGuidePopup;
    public BottomDropTargetBar mDropTargetBar;
    public ConfigChangeCallback2 mDismissCallback;
    public ConfigChangeCallback2 mConfigListener;
    public ImageView mOverlayImageView;
    public Hotseat mHotseat;
    public OverFlowContainerIconView mOverflowIcon;
    public SliderIndicator mSliderIndicator;
    public Configuration mConfiguration;
    public int mLastOrientation;
    public MenuTabHost mMenuTabHost;
    public LauncherComponent mLauncherComponent;
    public LauncherContainer mCurrentContainer;
    public MergeTipsView mMergeTipsView;
    public RecentsView mRecentsView;
    public boolean mHasInitialized;
    public TextView mTextView;
    public LinearLayout mContainerLayout;
    public boolean mIsNewIntent = false;
    // 启动模式，默认workSpace界面
    public LauncherState mCurrentState;
    /**
     * Chained assignment: mCurrentState and mPreviousState both start as WORKSPACE, so the state
     * never reads null before the first transition.
     */
    public LauncherState mPreviousState = mCurrentState = LauncherState.WORKSPACE;
    public boolean mDragEnabled = false;
    public boolean mIsWindowConfigChange = false;
    public boolean mLaunchPending = false;
    public boolean mIsAttachedToWindow = false;
    public boolean mHasFocus = false;
    public volatile boolean mFinished = false;
    public volatile boolean mPaused = true;
    public boolean mPausedFromUseSkill = true;
    public boolean mIsRecreated = false;
    public int mContainerCount = 0;
    public final int mDefaultOrientation;
    public boolean mNeedRefresh;
    public CopyOnWriteArrayList<ActivityLifecycleListener> mActivityCallbacks;
    public ArrayList<DialogInterface> mShowingDialogs;
    public AppLocateManager mAppLocateManager;
    public volatile boolean mIsBinding;
    public LauncherHelper mLauncherHelper;
    public boolean mIsLandscape;
    public boolean mPendingLayoutSwitch;
    // 判断当前屏幕是否为多窗口模式
    public boolean mIsInMultiWindowMode;
    public boolean mIsScreenOn;
    public boolean mConfigChangeFlag;
    public boolean mIsRecreating;
    public final Handler mMainHandler;
    public GestureHelper upSlideProxy;
    public boolean isBindingUpSlideProxy;
    public ServiceConnection launcherServiceConnection;

    /**
     * Launcher UI states. onResume passes ordinal() to UpSlideServiceManager, so reordering or
     * inserting constants changes the numbers that receiver sees.
     */
    public enum LauncherState {
        WORKSPACE,
        MENU,
        DRAG,
        USER_FOLDER,//用户文件夹打开时的Launcher状态
        USER_FOLDER_DRAG,//用户文件夹Dragging状态
        LAYOUT_SWITCH,//布局切换状态
        ALL_APPS,
        MENU_FOLDER,
        MENU_DRAG,
        MENU_FOLDER_DRAG,
        ALL_APPS_DRAG,
        GLOBAL_SEARCH,
        MENU_HAND,
        MENU_ALL_APPS,
        MENU_ALL_APPS_DRAG,
        MENU_SETTING
    }

    public interface ActivityLifecycleListener {
        void onActivityResumed();

        void onActivityStarted();

        void onActivityStopped();

        void onActivityPaused();

        void onActivityDestroy();

        void onActivityAttachedToWindow();

        void onActivityDetachedFromWindow();
    }

    /**
     * 在onResume中执行一次的回调
     */
    public interface ConfigChangeCallback2 {
        void dispose();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A failure while restoring saved state is logged and swallowed, so the activity still
        // comes up, possibly without the restored view state.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception exception) {
            LogUtils.e(TAG, "onRestoreInstanceState exception 1, ", exception);
        }
    }

    /**
     * 界面resume
     */
    @Override
    public void onResume() {
        // Read once at the start and reused later in this method, so all the loading-gated steps
        // below see the same value even if loading finishes while onResume runs.
        boolean isLauncherLoading = LauncherEnvironmentManager.getInstance().isLoading();
        Trace.traceBegin(8L, "LauResume_P0_" + isLauncherLoading);
        setWindowAnimationsIfNeeded();
        // Sets bits 2 and 4 of mDisplayFlag. onStop clears bits 1 and 4, and onUserLeaveHint
        // clears bit 4, so bit 2 survives a stop and is only ever set here.
        mDisplayFlag |= 6;
        Logger.refreshLogFlag();
        Logger.logWithPrefix(TAG, AppConstants.TAG, ":onResume");
        Logger.d(TAG, ":onResume START , mIsInMultiWindowMode = " + mIsInMultiWindowMode
                + ", config :" + getResources().getConfiguration());
        // blurProgress holds the configuration's current fontScale, taken fresh on every resume.
        blurProgress = getResources().getConfiguration().fontScale;
        if (!isInMultiWindow() && !LauncherEnvironmentManager.getInstance().isThemeSwitching()) {
            UnLockAnimManager.getInstance().resetUnLockAnim(false);
        }
        if (LauncherEnvironmentManager.getInstance().isRefreshNeeded()) {
            VivoAnimationUtils.getInstance().postHomeRefreshEvents();
        }
        if (!UnLockAnimManager.getInstance().isKeyguardLocked()
                && LauncherEnvironmentManager.getInstance().isSystemLockEnabled()
                && !UnLockAnimManager.getInstance().isUnlockEnabled()) {
            LauncherEnvironmentManager.getInstance().setLockScreenEnabled(false);
            VivoAnimationUtils.getInstance().applyPendingIconStates(false);
        }
        LauncherTransitionController.getInstance().restoreIconAlpha();
        if (!LauncherEnvironmentManager.getInstance().getAnimationConfig().isSkipAnimation()) {
            VivoAnimationUtils.getInstance().onLauncherResume(this, true);
        }
        Trace.traceEnd(8L);


        Trace.traceBegin(8L, "LauResume_super");
        super.onResume();
        Trace.traceEnd(8L);

        LayoutUtils.reset(null);

        Trace.traceBegin(8L, "LauResume_P1");
        Trace.traceEnd(8L);

        Trace.traceBegin(8L, "LauResume_P2");
        Logger.i(TAG, "Launcher rotation:" + getResources().getConfiguration().orientation
                + ", device rotation:" + DefaultDisplay.INSTANCE.get(LauncherApplication.getInstance()).getDisplayRotaion()
                + " VivoDisplayHelper isPortarit:" + VivoDisplayHelper.get(LauncherApplication.getInstance()).isPortarit());
        // When the resource configuration says portrait but the display helper does not, the two
        // disagree. A single timeout message is queued; the hasMessages check keeps repeated
        // resumes from stacking duplicate timeouts or resetting mConfigChangeFlag again.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT
                && !VivoDisplayHelper.get(LauncherApplication.getInstance()).isPortarit()) {
            int type = CLEAR_CONFIGCHANGE_CALLBACK_RESUME_TIMEOUT_MSG;
            if (!mMainHandler.hasMessages(type)) {
                Logger.i(TAG, "onResume no message CLEAR_CONFIGCHANGE_CALLBACK_RESUME_TIMEOUT_MSG");
                mConfigChangeFlag = false;
                sendConfigChangeCallbackTimeoutAfterResume();
            }
        }

        // Only for a stable density of 440 with a height of at most 2256 px, and only while adb is
        // off, is the multi-window state refreshed on resume.
        if ((440 == DisplayMetrics.DENSITY_DEVICE_STABLE)
                && (LauncherApplication.getInstance().getResources().getDisplayMetrics().heightPixels <= 2256)
                && !CtsUserManager.getInstance().isAdbEnabled()) {
            Logger.d(TAG, "screen is too short ,exit MultiWindow mode");
            refreshMultiWindowState();
        }
        Trace.traceEnd(8L);

        Trace.traceBegin(8L, "LauResume_P3");

        VivoLauncherHelper.INSTANCE.get(Launcher.this).onLauncherResume(Launcher.this);

        // Clears the flag only after the transition call, so a pending layout switch is applied
        // exactly once per request.
        if (mPendingLayoutSwitch) {
            transitionTo(LauncherState.LAYOUT_SWITCH, null);
            mPendingLayoutSwitch = false;
        }

        if (mWorkspace != null && mWorkspace.getState() == WorkspacePresenter.WorkspaceState.MENU_WORKSPACE) {
            updateStatusBar(getWindow(), false);
        } else {
            updateStatusBar(getWindow(), true);
        }
        if (getLauncherAppWidgetManager() != null && getLauncherAppWidgetManager().isPending()) {
            getLauncherAppWidgetManager().setPending(false);
        }
        NetworkStateListener.getInstance().flushPendingChange(this);
        // All-apps, all-apps drag, or an open user folder use the short delay, 50 ms; any other
        // state waits 600 ms before SET_PENDING_ANIMATION_MSG fires.
        boolean hasAnimation = (isAllAppsState()
                || mCurrentState == LauncherState.ALL_APPS_DRAG
                || isUserFolderOpen());
        // Removing first keeps only one pending message, so rapid resumes restart the delay rather
        // than queuing several.
        mMainHandler.removeMessages(SET_PENDING_ANIMATION_MSG);
        mMainHandler.sendEmptyMessageDelayed(SET_PENDING_ANIMATION_MSG,
                hasAnimation ? MESSAGE_DELAY_ALL_APP_SHOW_DELAY : MESSAGE_DELAY_LAUNCHER_SHOW_DELAY);
        setPendingAnimationFlag(hasAnimation);
        mMainHandler.removeMessages(CLEAR_TASK_DESCRIPTIONS_MSG);
        // These flags are volatile and are set only after the work above, so another thread
        // reading mPaused == false sees the launcher as resumed only once that setup has been
        // done.
        mFinished = false;
        mPausedFromUseSkill = false;
        mPaused = false;
        Trace.traceEnd(8L);

        Trace.traceBegin(8L, "LauResume_P4");
        VivoAnimationUtils.getInstance().setRecentsTopAllowed(false);
        setIsLeavingLauncher(false);
        if (mActivityCallbacks != null) {
            // mActivityCallbacks is a CopyOnWriteArrayList, so listeners may add or remove
            // themselves inside a callback without breaking this iteration. Null entries are
            // skipped.
            for (ActivityLifecycleListener callback : mActivityCallbacks) {
                if (callback != null) {
                    callback.onActivityResumed();
                }
            }
        }
        if (mCurrentContainer != null) {
            mCurrentContainer.hideFolder();
        }
        notifyWidgetsLauncherVisible(true);
        Logger.d(TAG, ":onResume END isLauncherLoading:" + isLauncherLoading);
        Trace.traceEnd(8L);

        Trace.traceBegin(8L, "LauResume_P5");
        NotificationBadgeManager.refreshBadgeState();
        LauncherEnvironmentManager.getInstance().setPendingReport(false);
        DynamicIconUpdateManager.getInstance().refresh();
        OutOfTimeAppManager.getInstance().onResumeRefresh();
        Trace.traceEnd(8L);

        Trace.traceBegin(8L, "LauResume_P6");
        // Both one-shot callbacks are disposed and set to null here, so each one runs only on the
        // first resume after it was set.
        if (mDismissCallback != null) {
            mDismissCallback.dispose();
            mDismissCallback = null;
        }
        if (mConfigListener != null) {
            mConfigListener.dispose();
            mConfigListener = null;
        }
        if (!isLauncherLoading) {
            WidgetLoader.getInstance().onLauncherResume();
        }
        WidgetPackageManager.getInstance().onLauncherResume();
        if (mOverflowIcon != null) {
            mOverflowIcon.showWidgetRemoveToast();
        }
        PelsaLiaManager.getInstance().onLauncherResumed();
        LauncherState state = getState();
        if (state != null) {
            UpSlideServiceManager.getInstance().onLauncherStateChanged(state.ordinal());
        }
        // Reopens the drawer when the saved state is ALL_APPS, unless the drawer type is 4 or a
        // drawer restore or style switch is under way.
        if (!LauncherEnvironmentManager.getInstance().shouldSkipDrawerRestore()
                && !LauncherEnvironmentManager.getInstance().isDrawerStyleSwitching()) {
            Launcher launcherRefresh = getInstance();
            if (launcherRefresh != null && state == LauncherState.ALL_APPS
                    && launcherRefresh.getDrawerContainer() != null
                    && launcherRefresh.getDrawerContainer().getDrawerType() != 4) {
                launcherRefresh.getDrawerContainer().openDrawer(false, true, false);
            }
        }

        if (!LauncherTransitionController.getInstance().isIdle() &&
                !VivoLauncherHelper.INSTANCE.get(this).isGestureExitAppRunning()) {
            AllAppSuggestionsManager.getInstance().actualRefreshSuggestionsView("onResume");
        }

        //释放FPSgo
        PerformanceManager.getInstance().releaseFpsGo("onResume");

        if (!isLauncherLoading) {
            LauncherUtilities.setStatusBarEnabled(true, "launcher_onResume");
        }
        // While shooting is blocked, message 10 is rescheduled for 1000 ms later. Removing it
        // first leaves a single check pending.
        if (LauncherWallpaperManager.getInstance().isShootBlockedState()) {
            mMainHandler.removeMessages(10);
            mMainHandler.sendEmptyMessageDelayed(10, SHOOT_BLOCK_CHECK_DELAY);
        }
        final CustomLayoutContainer customLayoutContainer = getCustomLayoutContainer();
        if (customLayoutContainer != null) {
            customLayoutContainer.setOpeningApp(false, "onResume");
        }
        Trace.traceEnd(8L);
        SugWidgetRefreshControl.getInstance().checkIfNeedForceRefresh();
        SpecialAiIconUtils.showPointToSettingsIcon(true);
    }

    /**
     * 生命周期onStart
     */
    @Override
    public void onStart() {
        // Sets bit 1 of mDisplayFlag before super.onStart, so the flag already reads started while
        // the base class runs its start logic. onStop clears this bit again.
        mDisplayFlag |= 1;
        super.onStart();
        Logger.logWithPrefix(TAG, AppConstants.TAG, " onStart");
        if (LaunchExitappAnimSettings.getInstance() != null
                && LaunchExitappAnimSettings.getInstance().isPreviewPlaying()) {
            LaunchExitappAnimSettings.getInstance().stopPreview();
        }
        if (UnlockAnimSettings.getInstance() != null
                && UnlockAnimSettings.getInstance().isPreviewPlaying()) {
            UnlockAnimSettings.getInstance().stopPreviewAnimation();
        }

        VivoLauncherHelper.INSTANCE.get(this).onLauncherStart(this);
        if (mActivityCallbacks != null) {
            for (ActivityLifecycleListener callback : mActivityCallbacks) {
                if (callback != null) {
                    callback.onActivityStarted();
                }
            }
        }
        if (Logger.isLoggable) {
            Logger.d(TAG, "mIsNewIntent=" + mIsNewIntent);
        }
        // Multi-window scaling is applied to items and the workspace each time the activity starts
        // in the multi-window state.
        if (isInMultiWindowState()) {
            LandscapeMultiWindowManager.getInstance().applyScaleToItems(getInstance(), isInMultiWindowState());
            LandscapeMultiWindowManager.getInstance().applyScaleToWorkspace(getInstance(), isInMultiWindowState());
        }
        // Reset after the log above, so mIsNewIntent covers only the interval up to the next
        // start.
        mIsNewIntent = false;
        if (LauncherEnvironmentManager.getInstance().getWhiteListManager() != null
                && LauncherEnvironmentManager.getInstance().getWhiteListManager().isSupported()) {
            // The whitelist refresh runs off the main thread. The manager is fetched again inside
            // run() because it may be null by the time the task executes.
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    if (LauncherEnvironmentManager.getInstance().getWhiteListManager() != null) {
                        Logger.d(TAG, "onStart: refreshSmartMultiWindowWhiteList in onStart");
                        LauncherEnvironmentManager.getInstance().getWhiteListManager().refresh();
                    }
                }
            });
        }

        // On Android 14 and later, the resume animation hook also runs here with false, in
        // addition to the call with true in onResume.
        if (LauncherUtilities.FeatureSupport.isAndroid14OrLater() && !LauncherEnvironmentManager.getInstance().getAnimationConfig().isSkipAnimation()) {
            VivoAnimationUtils.getInstance().onLauncherResume(this, false);
        }
    }

    @Override
    public void onStop() {
        TraceHelper.instance.beginTraceWithResult("onStop");

        Trace.traceBegin(8L, "LauStop_super");
        TipsManager.getInstance().setPaused(true);
        // ~5 clears bits 1 and 4 (1 | 4 = 5). It undoes the bit set in onStart and one of the bits
        // set in onResume, and leaves bit 2 set.
        mDisplayFlag &= ~5;

        Logger.logWithPrefix(TAG, AppConstants.TAG, "onStop");
        UnLockAnimManager.getInstance().endUnLockAnim();
        // The drag layer alpha is set to 0 before super.onStop when a transparent drag is
        // requested. The same query is passed to the helper below, before
        // setTransparentDragLayer(false) runs.
        if (UnLockAnimManager.getInstance().shouldShowTransparentDrag()) {
            if (mDragLayer != null) {
                Logger.d(TAG, "onStop: transparent dragLayer");
                mDragLayer.setAlpha(0);
            }
        }
        UnLockAnimManager.getInstance().setUnlockEnabled(false);
        super.onStop();
        Trace.traceEnd(8L);

        setPendingAnimationFlag(true);

        Trace.traceBegin(8L, "helperStop");
        VivoLauncherHelper.INSTANCE.get(this).onLauncherStop(this, UnLockAnimManager.getInstance().shouldShowTransparentDrag());
        Trace.traceEnd(8L);
        UnLockAnimManager.getInstance().setTransparentDragLayer(false);

        Trace.traceBegin(8L, "LauStop_P2");

        // Mirrors onResume: the volatile flags mark the launcher as stopped before listeners are
        // told, so a listener sees a consistent paused state.
        mFinished = true;
        mPaused = true;

        if (mActivityCallbacks != null) {
            for (ActivityLifecycleListener callback : mActivityCallbacks) {
                if (callback != null) {
                    callback.onActivityStopped();
                }
            }
        }
        if (mCurrentContainer != null) {
            mCurrentContainer.onFolderOpened();
        }
        notifyWidgetsLauncherVisible(false);
        if (null != mAppLocateManager) {
            mAppLocateManager.stopLocateAnim();
        }
        dismissShowingDialogs();
        dismissDialog(null);

        dismissPopup();
        SpecialAiIconUtils.dismissTipPopup();
        Trace.traceEnd(8L);

        Trace.traceBegin(8L, "LauStop_P3");

        if ((mMergeTipsView != null) && (mMergeTipsView.getVisibility() == View.VISIBLE)) {
            mMergeTipsView.hideTips();
            mMergeTipsView.setVisibility(View.GONE);
        }

        // Looked up twice; the second result is null-checked, and the popup is closed without
        // animation only when it is still open.
        if (PopupContainerWithArrow.getOpenPopup(Launcher.this) != null) {
            AbstractFloatingView popup =
                    PopupContainerWithArrow.getOpenPopup(Launcher.this);
            if (popup != null && popup.isOpen()) {
                popup.close(false);
            }
        }
        Trace.traceEnd(8L);

        Trace.traceBegin(8L, "LauStop_P4");
        HideAppsManager.getInstance().dismissHideAppsTips();

        DragController dragController = DragController.getInstance();
        DragObject dragObject = dragController.getDragObject();
        // The current drag view is reset only when both the drag views and the current drag view
        // are present, so a stop does not leave a drag view behind.
        if (dragObject != null) {
            if (null != dragObject.getDragViews() && null != dragObject.getCurrentDragView()) {
                dragObject.getCurrentDragView().reset();
            }
        }
        if (mSliderIndicator != null) {
            mSliderIndicator.dismissPopup();
        }
        UseSkillGuidePopup useSkillGuidePopup = mUseSkillGuidePopup;
        if (useSkillGuidePopup != null) {
            useSkillGuidePopup.dismiss();
        }
        // Focus is cleared on stop in case no focus-lost event arrived before stopping.
        if (mHasFocus) {
            Logger.d(TAG, " mHasFocus is not false, change it");
            mHasFocus = false;
        }
        ScreenSplitHelper.get(getApplicationContext()).checkDismissSplitBlur();
        Trace.traceEnd(8L);

        if (DesktopIconUpdater.hasRunningTask()) {
            DesktopIconUpdater.clearTasks();
        }
        //释放FPSgo
        PerformanceManager.getInstance().releaseFpsGo("onStop");
        final CustomLayoutContainer customLayoutContainer = getCustomLayoutContainer();
        if (customLayoutContainer != null) {
            customLayoutContainer.setOpeningApp(false, "onStop");
        }
        TraceHelper.instance.endTraceInstance();
        FrameDetector.getInstance().resetState("onStop");
    }

    public boolean onTransparentWindowException(Bundle extras) {
        return VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportTransparentWindowException(extras, getInstance(), this.getClass().getSimpleName());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        RecentsModel.INSTANCE.get(this).onTrimMemory(level);
    }

    @Override
    public void onUserLeaveHint() {
        // Clears only bit 4, the bit that onResume sets and onStop also clears. Bits 1 and 2 are
        // left untouched.
        mDisplayFlag &= ~4;
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Trace.traceBegin(8L, "LWinFocus_" + hasFocus);
        Logger.logWithPrefix(TAG, AppConstants.TAG, "onWindowFocusChanged(back) hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (mCurrentState == LauncherState.MENU_SETTING) {
            if (mDragLayer != null) {
                Logger.d(TAG, "onWindowFocusChanged mDragLayer.getVisibility() ="
                        + mDragLayer.getVisibility() + ", mWorkspace.getVisibility() =" + mWorkspace.getVisibility()
                        + ",mDragLayer.getAlpha() =" + mDragLayer.getAlpha() + ", mWorkspace.getAlpha() ="
                        + mWorkspace.getAlpha());
            } else {
                Logger.d(TAG, "onWindowFocusChanged mDragLayer is null");
            }
        }
        // The focus-gain work below runs only when focus is gained. On focus loss only the title
        // update runs and mHasFocus is stored.
        if (hasFocus) {
            VivoLauncherHelper.INSTANCE.get(this).onLauncherWindowFocus();
            if (!VivoLauncherHelper.INSTANCE.get(this).isInRecents()
                    && !isInMultiWindowState()
                    && !isLayoutSwitching()) {
                LauncherTransitionController.getInstance().registerRemoteAnims("onWindowFocusChanged");
            }
            Logger.d(TAG, "onWindowFocusChanged hasUnlock() = "
                    + UnLockAnimManager.getInstance().hasUnlocked()
                    + ",isIsKeyguardLocked() = " + UnLockAnimManager.getInstance().isKeyguardLocked()
                    + ", state : " + mCurrentState
                    + ", isNoAnim : " + UnLockAnimManager.getInstance().isFirstUnlockAnim()
                    + ", isOnMirafen: " + isWorkspaceTranslated()
                    + " , isDoUnlockAnim: " + UnLockAnimManager.getInstance().isUnlockEnabled()
                    + " isFirstUnlockAnimRunning:" + UnLockAnimManager.getInstance().isFirstUnlockAnimRunning());
            // A theme switch takes priority. While it runs, neither the unlock animation nor
            // visibility recovery happens on focus.
            if (LauncherEnvironmentManager.getInstance().isThemeSwitching()) {
                Logger.d(TAG, "onWindowFocusChanged: theme switching ,not recover draglayer's alpha");
            } else if (!UnLockAnimManager.getInstance().hasUnlocked()
                    && !isWorkspaceLoading()
                    && mCurrentState == LauncherState.WORKSPACE
                    && !UnLockAnimManager.getInstance().isFirstUnlockAnim()
                    && !isWorkspaceTranslated()
                    && !isInMultiWindow()
                    && !UnLockAnimManager.getInstance().isGuideShown()) {
                Logger.d(TAG, "onWindowFocusChanged: doing unlock anim in WindowFocusChanged");
                UnLockAnimManager.getInstance().setHasUnlocked(true);
                UnLockAnimManager.getInstance().setWorkspaceReady(false);
                UnLockAnimManager.getInstance().setUnlockEnabled(true);
                // The animation is skipped while animController is showing, but the unlock flags
                // above are still set.
                if (animController == null || !animController.isShowing()) {
                    UnLockAnimManager.getInstance().doUnLockAnim();
                }
            } else {
                boolean isOverviewState = isRecentsVisible();
                boolean isLauncherLoading = LauncherEnvironmentManager.getInstance().isLoading();
                boolean isAppOpenOrCloseAnimationRunning = (LauncherTransitionController.getInstance().isAnyAnimRunning());
                final boolean isFirstUnlockAnimRunning = UnLockAnimManager.getInstance().isFirstUnlockAnimRunning();
                Logger.d(TAG, "onWindowFocusChanged - isOverviewState: " + isOverviewState
                        + " isLauncherLoading:" + isLauncherLoading + " isAppOpenOrCloseAnimationRunning:" + isAppOpenOrCloseAnimationRunning);
                // Views are made visible again only when no unlock animation is enabled. In
                // overview, visibility is left alone but icons are still reset on the workspace.
                if (!UnLockAnimManager.getInstance().isUnlockEnabled()) {
                    if ((mCurrentState == LauncherState.WORKSPACE)
                            && !isLauncherLoading
                            && !isAppOpenOrCloseAnimationRunning
                            && !isFirstUnlockAnimRunning) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", mDragLayer, mWorkspace, mHotseat, mSliderIndicator);
                        }
                        UnLockAnimManager.getInstance().resetAllIcons();
                    } else if ((mCurrentState == LauncherState.LAYOUT_SWITCH)
                            || (mCurrentState == LauncherState.MENU_SETTING)) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", mDragLayer);
                        }
                    } else if (mCurrentState == LauncherState.USER_FOLDER) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", mDragLayer);
                        }
                    } else if (mCurrentState == LauncherState.MENU) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", mDragLayer);
                        }
                    } else if ((mCurrentState == LauncherState.ALL_APPS)
                            || (mCurrentState == LauncherState.ALL_APPS_DRAG)) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", mDragLayer);
                        }
                    }
                }
            }
            if (mCurrentState == LauncherState.MENU) {
                if (getInstance() != null) {
                    if (getInstance().getWorkspacePreview() != null) {
                        getInstance().getWorkspacePreview().refreshWorkspacePreview("onWindowFocusChanged");
                    }
                }
            }
            if (mWorkspace != null) {
                ViewCompat.setImportantForAccessibility(mWorkspace,
                        ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (mSliderIndicator != null) {
                mSliderIndicator.hideTipOnResume();
            }
            if (mCustomLayoutContainer != null && LauncherEnvironmentManager.getInstance().isCustomLayoutEnabled()
                    && !LauncherEnvironmentManager.getInstance().isSliderAnimating()) {
                mCustomLayoutContainer.setScrollXFromMirafen(0.0f);
            }
            LayoutUtils.reset(null);
            if (hasBeenResumed()) {
                OutOfTimeAppManager.getInstance().setStopped(false);
            }
        }
        if (getInstance() != null) {
            if (getInstance().getWorkspace() != null
                    && getInstance().getWorkspace().getPresenter() != null) {
                getInstance().getWorkspace().getPresenter().showTitle("onWindowFocusChanged", false);
            }
        }
        // Stored last, so the checks above still see the previous focus value while they run.
        mHasFocus = hasFocus;
        Trace.traceEnd(8L);
    }

    public Configuration getConfiguration2() {
        return mConfiguration;
    }

    private static final String LAUNCHER_PACKAGE_NAME = "com.evmerel.launcher2";
    private static final String UPSLIDE_SERVICE_NAME = "com.evmerel.launcher2.quadetix.QuadeTixService";

    /**
     * Does nothing on first-ROM-13 projects or when a proxy already exists. isBindingUpSlideProxy
     * is raised before bindService and lowered again if the bind returns false or throws.
     */
    public void bindUpSlideProxyService() {
        Logger.i("Launcher.Activity", "handleBindUpSlideProxyService, proxy:" + (upSlideProxy == null));
        if (LauncherUtilities.isFirstRom13Project()) {
            return;
        }
        if (upSlideProxy == null) {
            final Intent intent = new Intent();
            intent.setPackage(LAUNCHER_PACKAGE_NAME);
            intent.setAction(UPSLIDE_SERVICE_NAME);
            try {
                isBindingUpSlideProxy = true;
                boolean isBindServiceSuccess = bindService(intent, launcherServiceConnection,
                        Context.BIND_AUTO_CREATE);
                Logger.d(TAG, "isBindServiceSuccess :" + isBindServiceSuccess);
                if (!isBindServiceSuccess) {
                    isBindingUpSlideProxy = false;
                }
            } catch (Exception e) {
                Logger.w(TAG, "bindService error", e);
                isBindingUpSlideProxy = false;
            }
        }
    }

    public boolean isLaunchPending() {
        return mLaunchPending;
    }
}
