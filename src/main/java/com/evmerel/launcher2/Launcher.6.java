package com.evmerel.launcher2;

import app.gesture.GestureDetector2;

import app.launcher.contract.LauncherPanel;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import livedata.LiveDataManager;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.states.RotationHelper;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.popup.UseSkillGuidePopup;
import com.evmerel.launcher2.settings.LauncherFolderPreference;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;
import com.evmerel.launcher2.settings.LauncherStylePreference;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.layoutswitch.LayoutSwitchBottomView;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.ui.shakeanddeletebar.ShakeDropTargetBar;

import transition.BlurAnimController;
import launcher.transition.FrameDetector;
import launcher.transition.LauncherTransitionController;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dialog.AlertDialog2;

import overlay.StatusBarTouchController;

import cleanup.ResourceCleaner;
import controller.StateController;
import drag.DragObject;
import app.uninstall2.AppExecutors;
import feedback.FeedbackHelper;
import folder.FolderHelper;
import mirafen.IUpSlideProxy;
import app.launcher.util.DesktopIconUpdater;
import allapps.controller.AppLibraryViewController;
import app.launcher.debug.LoadTimeRecord;
import log2.Logger;
import multiwindow.MultiWindowServiceManager;
import app.workspace.ThumbnailPreviewPresenter;
import search.SearchHelper;
import state.DisplayStateManager;
import sysutil.SystemServices;
import app.toast.ToastUtil;
import util.GuidePreferences;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import app.util3.TraceHelper;
import widget.WidgetHelper;

public class Launcher extends BaseDraggingActivity {
    public static volatile Launcher instance;
    public ViewStub allAppsGuideStub;
    public AllAppGuideLottieAnimationView allAppGuideView;
    public StateController stateController;
    public int displayFlag;
    public FrameLayout decorView;
    public DragLayer dragLayer;
    public Workspace workspace;
    public CustomLayoutContainer customLayoutContainer;
    public RotationHelper rotationHelper;
    public TransitionBlurView transitionBlurView;
    public WorkspacePreview workspacePreview;
    public UseSkillGuidePopup skillGuidePopup;
    public BottomDropTargetBar bottomDropTargetBar;
    public ConfigChangeCallback2 configListener;
    public LiveDataManager deviceProfileHolder;
    public SliderIndicator sliderIndicator;
    public int cellCount;
    public AlertDialog2 globalSearchHolder;
    public WeakReference<Activity> activityRef;
    public DrawerContainerView drawerContainer;
    public WidgetHelper widgetHelper;
    public LauncherPanel currentContainer;
    public SearchHelper searchHelper;
    public LayoutSwitchBottomView layoutSwitchView;
    public ConfigChangeCallback finishCallback;
    public RecentsView recentsView;
    public ShakeDropTargetBar mShakeDropTargetBar;
    public TextView emptyText;
    public boolean workspaceReady = false;
    public boolean hasPendingSwitch = false;
    public LauncherState currentState;
    public LauncherState previousState = currentState = LauncherState.WORKSPACE;
    public boolean rebindPending = false;
    public boolean restoring = false;
    public int containerCount = 0;
    public CopyOnWriteArrayList<ActivityLifecycleListener> activityCallbacks;
    public StatusBarTouchController environmentHelper;
    public Intent pendingIntent;
    public GestureDetector2 gestureDetector;
    public FolderHelper folderHelper;
    public boolean isInMultiWindowMode;
    public boolean pendingLaunch;
    public boolean stateSaved;
    public int mNavMode;
    public boolean configChangeFlag;
    public boolean finishSettingsPending;
    public boolean windowFocused;
    public boolean firstFrameShown;
    public final Handler mainHandler;
    public IUpSlideProxy upSlideProxy;
    public LauncherBinderDeathListener deathRecipient;
    public boolean isBindingUpSlideProxy;
    public ServiceConnection launcherServiceConnection;
    public BroadcastReceiver broadcastReceiver;

    public interface ActivityLifecycleListener {
        void onActivityDetachedFromWindow();

        void onActivityAttachedToWindow();

        void onActivityDestroy();

        void onActivityStopped();

        void onActivityStarted();

        void onActivityResumed();

        void onActivityPaused();
    }

    public interface ConfigChangeCallback2 {
        void dispose();
    }

    public enum LauncherState {
        WORKSPACE,
        MENU,
        DRAG,
        USER_FOLDER,
        USER_FOLDER_DRAG,
        LAYOUT_SWITCH,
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN, UP and CANCEL are logged; MOVE events are left out because they arrive far
        // too often to log each one.
        boolean event = ev.getAction() == MotionEvent.ACTION_DOWN
                || ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL;
        // When the launcher is locked to portrait but the display is rotated, the event is
        // rewritten in place before any child view sees it, so everything below this point works
        // in portrait coordinates.
        if (!LauncherUtilities.isLandscapeSupported()) {
            final int rotation = VivoDisplayHelper.get(this).getDisplayRotaion();
            final boolean match = isOrientationMatch(rotation);
            if (event && match) {
                LogUtils.d("Launcher.Activity", "before dispatchTouchEvent - ev: " + ev + ", rotation:" + rotation + ", multiWindow: " + isInMultiWindowMode());
            }
            if (match) {
                // Map landscape touch coordinates onto the portrait layout
                OrientationHandler.transformMotionEventFromL2P(ev, rotation, decorView.getWidth(), decorView.getHeight());
            }
        }
        if (event) {
            LogUtils.d("Launcher.Activity", "after dispatchTouchEvent - ev: " + ev + ", multiWindow: " + isInMultiWindowMode());
        }

        // Re-checks the same condition after the coordinate rewrite, so the widget hit test below
        // uses the mapped portrait position.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getCurrentPagedView() != null) {
            final PagedView pagedView = getCurrentPagedView();
            // Uses the page being scrolled to, not the page that is visible now, so a touch during
            // a page snap is tested against the page that is about to settle.
            CellLayout cellLayout = (CellLayout) pagedView.getChildAt(pagedView.getNextPage());
            // Applies only when the point lies in a widget's cell area but outside the widget's
            // own bounds; a touch there ends any app-close animation still running instead of
            // leaving it stuck.
            if (cellLayout != null && cellLayout.hasWidgetAt(ev.getX(), ev.getY()) && !cellLayout.isPointInWidget(ev.getX(),ev.getY())) {
                Logger.debug("Launcher.Activity", "end app close animation");
                final VivoOtherActivityGestureProcessor gestureProcessor = VivoOtherActivityGestureProcessor.get(this);
                gestureProcessor.endAppToHomeAnim(false);
                VivoRecentsManager.INSTANCE.get(this).clearNotAbleFinishControllers();

                final BlurAnimController blurAnimController = LauncherTransitionController.getInstance().getActiveTarget();
                // The open-window animation is left alone; only a reverse (closing) blur animation
                // that has not finished is forced to its end state.
                if (blurAnimController != null && !blurAnimController.isAllAnimFinished() && !blurAnimController.isOpenWindow()) {
                    Logger.debug("Launcher.Activity", "end app open reverse animation");
                    blurAnimController.endAllAnimDefault();
                }
            }
        }

        boolean ret = false;
        // An IllegalArgumentException thrown during dispatch is logged and the event counts as
        // unhandled (false), so it never reaches the caller.
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            Logger.errorWithThrowable("Launcher.Activity", "dispatchTouchEvent,IllegalArgumentException:", ex);
        }

        return ret;
    }

    /**
     * Does nothing unless finishSettingsPending is set, and clears that flag once the dismiss
     * listener is registered, so this only acts once per pending request.
     */
    public void dismissSettingLoadingDialog() {
        TraceHelper.defaultTrace.beginTraceWithResult("dissmissSettingLoadingDlg");
        if (this.finishSettingsPending) {
            // The settings screens are finished only after the dialog is actually gone, with home
            // brought to the front first so that closing them does not reveal a stale screen.
            dismissDialog(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Logger.debug("Launcher.Activity", "first screen finishLoading mNeedFinishSettingActivity = " + Launcher.isWallpaperBusy(Launcher.this));
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);

                    final LauncherStylePreference stylePreference = LauncherStylePreference.getInstance();
                    if (stylePreference != null) {
                        stylePreference.finish();
                    }
                    final LauncherSettingsPreference settingsPreference = LauncherSettingsPreference.getInstance();
                    if (settingsPreference != null) {
                        settingsPreference.finish();
                    }
                    final LauncherFolderPreference folderPreference = LauncherFolderPreference.getInstance();
                    if (folderPreference != null) {
                        folderPreference.finish();
                        // The toast is shown only when the folder preference screen was open.
                        ToastUtil.showToast(Launcher.getInstance(), R.string.open_speech_wakeup_toast);
                    }
                }
            });
            // Cleared right after dismissDialog returns, while the listener itself may run later.
            this.finishSettingsPending = false;
        }
        TraceHelper.defaultTrace.endTraceInstance();
    }

    public LauncherState getState() {
        return currentState;
    }

    public boolean isMenuState2() {
        return currentState == LauncherState.MENU || currentState == LauncherState.MENU_FOLDER
                || currentState == LauncherState.MENU_DRAG || currentState == LauncherState.MENU_FOLDER_DRAG;
    }

    /**
     * Same as sendConfigChangeCallbackTimeout, except the delay is mNavMode, read as milliseconds.
     */
    public void sendConfigChangeCallbackTimeoutAfterResume() {
        Logger.info("Launcher.Activity", "sendConfigChangeCallbackTimeoutAfterResume mHandler:" + this.mainHandler);
        if (this.mainHandler != null) {
            this.configChangeFlag = false;
            // Removing any queued message 8 first means repeated calls restart the timeout and
            // never stack it, so only the last call takes effect.
            this.mainHandler.removeMessages(8);
            this.mainHandler.sendEmptyMessageDelayed(8, (long) this.mNavMode);
        }
    }

    /**
     * True when either the debug flag and the feature switch are both on, or the locale index
     * reports a change.
     */
    public final boolean isLocaleRefreshNeeded() {
        if (LauncherApplication.debugFlag && SystemServices.isFeatureEnabled()) {
            return true;
        }

        final LocaleIndexer localeIndexer = LocaleIndexer.getInstance();
        if (localeIndexer.isLocaleChanged()) {
            return true;
        }

        return false;
    }

    /**
     * The listener is only attached when a dialog exists; with no dialog it is never called, and
     * the load-time record below is still updated.
     */
    public void dismissDialog(DialogInterface.OnDismissListener onDismissListener) {
        TraceHelper.defaultTrace.beginTraceWithResult("dismissDialog_changeStyle");
        if (globalSearchHolder != null) {
            // The listener is set before dismiss() so that it fires for this dismissal too.
            globalSearchHolder.setOnDismissListener(onDismissListener);
            if (globalSearchHolder.isShowing()) {
                try {
                    globalSearchHolder.dismiss();
                } catch (IllegalArgumentException e) {
                    Logger.errorWithThrowable("Launcher.Activity", "mSettingProgressDialog dismiss exception", e);
                }
                // Turns the status bar back on only when a dialog was actually on screen.
                LauncherUtilities.setStatusBarEnabled(true, "style dialog dismiss");
            }
            // The reference is dropped even if dismiss() threw, so a failed dismissal is never
            // retried here.
            globalSearchHolder = null;
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
        }
        TraceHelper.defaultTrace.endTraceInstance();
        // Loading type 1 marks the other screens as ready at this point; other loading types are
        // not recorded here.
        if (LoadTimeRecord.loadingType == 1) {
            LoadTimeRecord.setOtherScreenReady(true, "dissmissSettingLoadingDlg");
            LoadTimeRecord.finishOtherScreen(System.currentTimeMillis(), "dissmissSettingLoadingDlg");
        }
    }

    public StatusBarTouchController getSomeHelper() {
        return this.environmentHelper;
    }

    public boolean isMenuDragState() {
        return (currentState == LauncherState.MENU_DRAG);
    }

    public void sendConfigChangeCallbackTimeout() {
        // Default timeout is 250 ms.
        sendConfigChangeCallbackTimeout(250);
    }

    /**
     * In debug mode the result is the reverse of the feature switch; otherwise it skips only when
     * the locale changed and landscape is not supported.
     */
    public final boolean shouldSkipLocaleRefresh() {
        if (LauncherApplication.debugFlag && !SystemServices.isFeatureEnabled()) {
            return true;
        }

        return LocaleIndexer.getInstance().isLocaleChanged() && !LauncherUtilities.isLandscapeSupported();
    }

    /**
     * Returns false when the drag layer is not yet inflated, or when post() itself fails, so the
     * runnable may never run.
     */
    public boolean postOnDragLayer(Runnable runnable) {
        View view = dragLayer;
        if (view != null) {
            return view.post(runnable);
        }
        return false;
    }

    public TextView getTextView() {
        // Drawer style has no empty-text view in use, so callers must handle null.
        return LauncherEnvironmentManager.getInstance().isDrawerStyle() ? null : emptyText;
    }

    public boolean isMenuFolderDragState() {
        return currentState == LauncherState.MENU_FOLDER_DRAG;
    }

    /**
     * Clears configChangeFlag before rescheduling; it stays false until message 8 is handled.
     * Nothing is sent if there is no handler.
     */
    public void sendConfigChangeCallbackTimeout(int i) {
        Logger.info("Launcher.Activity", "sendConfigChangeCallbackTimeout mHandler:" + this.mainHandler);
        if (this.mainHandler != null) {
            this.configChangeFlag = false;
            this.mainHandler.removeMessages(8);
            this.mainHandler.sendEmptyMessageDelayed(8, (long) i);
        }
    }

    public final void cleanResources() {
        ResourceCleaner.clean();
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View view) {
        return getActivityLaunchOptions(view, true, false);
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    @Override
    public <T extends View> T getOverviewPanel() {
        return (T) recentsView;
    }

    @Override
    public TransitionBlurView getTransitionBlurView() {
        return this.transitionBlurView;
    }

    /**
     * Frame detector setup runs off the main thread to keep it off the startup path.
     */
    public final void initSomeRunnable() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                FrameDetector.getInstance().init();
            }
        });
    }

    public WorkspacePreview getWorkspacePreview() {
        return this.workspacePreview;
    }

    public boolean isMenuFolderState() {
        return currentState == LauncherState.MENU_FOLDER || currentState == LauncherState.MENU_FOLDER_DRAG;
    }

    public void sendDelayedMessage() {
        Handler handler = this.mainHandler;
        if (handler != null) {
            // Posts message 2 after 500 ms without removing earlier copies, so repeated calls
            // queue duplicates.
            handler.sendEmptyMessageDelayed(2, 500L);
        }
    }

    /**
     * Uninstall result comes back through an immutable PendingIntent that restarts this activity
     * in a new task.
     */
    public final void uninstallPackage(String pkgName) {
        Intent intent = new Intent(LauncherApplication.getInstance(), Launcher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(LauncherApplication.getInstance(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        LauncherApplication.getInstance().getPackageManager().getPackageInstaller().uninstall(pkgName,
                pendingIntent.getIntentSender());
    }

    @Override
    public boolean hasBeenResumed() {
        // Bit 2 of displayFlag marks that the activity has been resumed at least once.
        return (displayFlag & 2) != 0;
    }

    /**
     * Checks only the first app task, and only when its base activity is this exact class, so
     * tasks that belong to other activities are never changed.
     */
    public final void setExcludeFromRecents() {
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = SystemServices.getActivityManager();
                // Trace tag 8 brackets the work; the end call is outside the try so the section is
                // always closed.
                Trace.traceBegin(8L, "setExcludeFromRecents");

                List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                if (appTasks.size() > 0) {
                    try {
                        ActivityManager.AppTask task = appTasks.get(0);
                        ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                        String str = null;
                        ComponentName componentName = taskInfo == null ? null : taskInfo.baseActivity;
                        if (componentName != null) {
                            str = componentName.getClassName();
                        }
                        if (Launcher.getInstance() != null && Launcher.getInstance().getClass().getName().equals(str)) {
                            // Hidden from recents before Android 14, shown in recents from Android
                            // 14 on.
                            task.setExcludeFromRecents(!LauncherUtilities.FeatureSupport.isAndroid14OrLater());
                            Logger.debug("Launcher.Activity", "onCreate hasSetExcludeFromRecents");
                        }
                    } catch (Exception e) {
                        Logger.errorWithThrowable("Launcher.Activity", "onCreate exception : ", e);
                    }
                }
                Trace.traceEnd(8L);
            }
        });
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public boolean isMenuSettingState() {
        return (currentState == LauncherState.MENU_SETTING);
    }

    public void sendMessageOne() {
        Message message = Message.obtain();
        message.what = 1;
        mainHandler.sendMessage(message);
    }

    /**
     * Needs both the guide view and the indicator to exist, and the launcher must be on the plain
     * workspace; otherwise nothing changes.
     */
    public void unlockStartAllAppGuideAnimation(boolean pauseAnimation) {
        if (allAppGuideView != null && sliderIndicator != null) {
            if (getState() != LauncherState.WORKSPACE) {
                return;
            }
            if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                setAllAppGuideVisible(false);
                return;
            }
            if (!LauncherEnvironmentManager.getInstance().isSlideWidgetSwitchOn()) {
                Logger.warn("Launcher.Activity", "unLockStartAllAppGuideAnimation isSlideWidgetSwitchOn false");
                setAllAppGuideVisible(false);
                return;
            }
            setAllAppGuideVisible(true);
            long firstShowTime = GuidePreferences.getAllAppGuideShowTime();
            int showCount = GuidePreferences.getAllAppGuideCount();
            Logger.debug("Launcher.Activity",
                    "AllAppGuideAnimation unLockStartAllAppGuideAnimation pauseAnimation:" + pauseAnimation
                    + ",allAppGuideViewAlpha:" + allAppGuideView.getAlpha());
            // A stored time of 0 means the guide has never been shown: it plays with a repeat
            // count of 2 and records now as its first show time.
            if (firstShowTime == 0L) {
                allAppGuideView.setRepeatCount(2);
                // When paused, the guide is parked on frame 0 instead of playing.
                if (pauseAnimation) {
                    allAppGuideView.setFrame(0);
                } else {
                    allAppGuideView.startGuideAnimation();
                }
                GuidePreferences.setAllAppGuideShowTime(System.currentTimeMillis());
            } else {
                long elapsed = System.currentTimeMillis() - firstShowTime;
                // Keep the guide for one day after its first appearance
                if (showCount <= 0 && elapsed <= 86400000L) {
                    allAppGuideView.setRepeatCount(0);
                    if (pauseAnimation) {
                        allAppGuideView.setFrame(0);
                    } else {
                        allAppGuideView.startGuideAnimation();
                    }
                    // Alpha is only restored when the screen is on, so the guide does not fade in
                    // while the display is off.
                    if (DisplayStateManager.getInstance().isScreenOn() && allAppGuideView.getAlpha() == 0.0F) {
                        allAppGuideView.setAlpha(1.0F);
                    }
                } else {
                    setAllAppGuideVisible(false);
                }
            }
        }
    }

    /**
     * The device profile must be set before the rotation animation update and the initiated
     * callback, since both read it.
     */
    public final void initDeviceProfile() {
        Logger.info("Launcher.Activity", "initDeviceProfile");
        mDeviceProfile = createDeviceProfile();
        rotationHelper.updateRotationAnimation();
        onDeviceProfileInitiated();
    }

    @Override
    public boolean isInMultiWindowMode() {
        // In docked-stack mode the answer comes from the multi-window service; otherwise from the
        // cached isInMultiWindowMode field.
        return LauncherUtilities.isDockedStackMode() ?
                MultiWindowServiceManager.getInstance(instance).isDockedStackExists() : isInMultiWindow();
    }

    /**
     * Moves each non-drag state into its drag counterpart. Any other state is left as it is, but
     * the steps after the switch still run.
     */
    public void enterDragMode(DragObject d) {
        Logger.info("Launcher.Activity", "Launcher enterDragMode, mState: " + getState());
        if (isWorkspaceLocked()) {
            return;
        }

        if (getState() == LauncherState.USER_FOLDER) {
            setState(LauncherState.USER_FOLDER_DRAG, null);
            FeedbackHelper.getInstance().performDragFeedback();
        } else if (getState() == LauncherState.WORKSPACE) {
            setState(LauncherState.DRAG, null);
            FeedbackHelper.getInstance().performDragFeedback();
        } else if (getState() == LauncherState.MENU) {
            setState(LauncherState.MENU_DRAG, null);
            FeedbackHelper.getInstance().performDragFeedback();
        } else if (getState() == LauncherState.MENU_FOLDER) {
            // This is the only transition that gives no drag feedback.
            setState(LauncherState.MENU_FOLDER_DRAG, null);
        } else if (getState() == LauncherState.ALL_APPS) {
            setState(LauncherState.ALL_APPS_DRAG, null);
            FeedbackHelper.getInstance().performDragFeedback();
        } else if (getState() == LauncherState.MENU_ALL_APPS) {
            setState(LauncherState.MENU_ALL_APPS_DRAG, null);
            FeedbackHelper.getInstance().performDragFeedback();
        }
        // A drag started while the workspace is shifted or being moved by the overlay container
        // restores the pending icon click.
        if(customLayoutContainer != null &&
                (isWorkspaceTranslated() || customLayoutContainer.isMoving() || customLayoutContainer.getIntercept())){
            customLayoutContainer.postRestoreIconClick();
        }
        updateAccessibilityImportance(true);
    }

    public IUpSlideProxy getSomeCallbacks() {
        // Starts the bind on every call; the returned proxy may still be null until the connection
        // completes.
        bindUpSlideProxyService();
        return upSlideProxy;
    }

    public boolean isMenuHandState() {
        return currentState == LauncherState.MENU || currentState == LauncherState.MENU_FOLDER
                || currentState == LauncherState.MENU_HAND;
    }

    public void sendMessageThree() {
        Message message = Message.obtain();
        message.what = 3;
        mainHandler.sendMessage(message);
    }

    public void clearSomePresenter() {
        finishCallback = null;
    }

    public void enterMenuMode() {
        Logger.debug("Launcher.Activity", "enterMenuMode mState:" + this.currentState);
        // Menu mode cannot be entered in the middle of a folder drag, during icon animations, or
        // in multi-window.
        if (currentState == LauncherState.USER_FOLDER_DRAG) {
            return;
        }

        if (DesktopIconUpdater.hasPendingTask()) {
            Logger.debug("Launcher.Activity", "enterMenuMode isIconAniming is true, so return.");
            return;
        }

        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
            Logger.debug("Launcher.Activity", "isMultiWindowMode return");
            return;
        }

        // In the app-library drawer, menu mode is handled by the drawer itself and the launcher
        // state is not changed.
        if (isMenuAllApps() && getDrawerContainer() != null
                && getDrawerContainer().getViewController() instanceof AppLibraryViewController) {
            getDrawerContainer().enterMenuMode();
            return;
        }

        LauncherTransitionController controller = LauncherTransitionController.getInstance();
        // A running close-app animation is ended first so the menu does not start over it.
        if (controller.isCloseAnimRunning() && controller.getCurrentTarget() != null) {
            Logger.debug("Launcher.Activity", "close app transition anim is running!");
            controller.getCurrentTarget().endAllAnimDefault();
        }

        if (currentState != LauncherState.MENU) {
            VivoOtherActivityGestureProcessor.get(this).endAppToHomeAnim(false);

            // Resets any scale left behind by the app-to-home animation before the workspace shows
            // as the menu.
            workspace.setScaleX(1.0F);
            workspace.setScaleY(1.0F);
            // From an open folder, the state becomes the folder variant of menu and keeps the
            // current container.
            if (currentState == LauncherState.USER_FOLDER) {
                setState(LauncherState.MENU_FOLDER, currentContainer);
            } else {
                setState(LauncherState.MENU, null);
            }
            if(customLayoutContainer != null &&
                    (isWorkspaceTranslated() || customLayoutContainer.isMoving() || customLayoutContainer.getIntercept())){
                customLayoutContainer.postRestoreIconClick();
            }
        }
    }

    public UseSkillGuidePopup getSkillGuidePopup() {
        return skillGuidePopup;
    }

    public boolean isInMultiWindow() {
        return isInMultiWindowMode;
    }

    public final void sendWallpaperAfterBoot() {
        if (LauncherEnvironmentManager.getInstance().isGalaxyWallpaperSupported()) {
            final Bundle extras = new Bundle();
            extras.putBoolean("isFirstLoading", true);
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    LauncherWallpaperManager.getInstance().sendWallpaperCommandAsync(getWorkspace().getWindowToken(), "galaxy_action_ACTION_GALAXY_AFTER_BOOT", 0, 0, 0, extras);
                }
            });
        }
    }

    public void removeActivityListener(ActivityLifecycleListener listener) {
        if (this.activityCallbacks.contains(listener)) {
            this.activityCallbacks.remove(listener);
        }
    }

    /**
     * States that are not drag states leave the state unchanged, but accessibility is still
     * updated below.
     */
    public void exitDragMode() {
        switch (getState()) {
            case MENU_DRAG: {
                ThumbnailPreviewPresenter presenter = workspacePreview == null ? null : (ThumbnailPreviewPresenter) workspacePreview.getPresenter();
                // Menu drag returns to menu only when a preview presenter exists and either no
                // page drop is pending (-1) or no drop animation is running; otherwise the state
                // stays MENU_DRAG.
                if (presenter != null && (presenter.getPendingPageIndex() == -1 || !presenter.isDropAnimating())) {
                    setState(LauncherState.MENU, null);
                }
                break;
            }
            case DRAG:
                setState(LauncherState.WORKSPACE, null);
                break;
            case MENU_FOLDER_DRAG:
                setState(LauncherState.MENU_FOLDER, null);
                break;
            case USER_FOLDER_DRAG:
                setState(LauncherState.USER_FOLDER, null);
                break;
            case ALL_APPS_DRAG:
                setState(LauncherState.ALL_APPS, null);
                break;
            case MENU_ALL_APPS_DRAG:
                setState(LauncherState.MENU_ALL_APPS, null);
                break;
            default:
                break;
        }
        AbstractFloatingView viewWithTag = PopupContainerWithArrow.getOpenPopup(Launcher.getInstance());
        // Views are made important to accessibility again only when no popup remains open.
        if (viewWithTag == null || !viewWithTag.isOpen()) {
            updateAccessibilityImportance(false);
        }
    }

    public String getVersionName() {
        if (getInstance() != null) {
            try {
                return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.errorWithThrowable("Launcher.Activity", "getVersionName ", e);
            }
        }
        // Returns an empty string when there is no instance or the package lookup fails.
        return "";
    }

    /**
     * What counts as an offset depends on the overlay mode: translation X, scroll X from the
     * overlay, or the workspace's own translation X. It is false when there is no workspace.
     */
    public boolean isWorkspaceTranslated(){
        if (customLayoutContainer != null && LauncherEnvironmentManager.getInstance().isMirafenTranslationMode()){
            return customLayoutContainer.getMirafenTranslationX() != 0;
        } else if (customLayoutContainer != null && LauncherEnvironmentManager.getInstance().isMirafenScrollMode()){
            return customLayoutContainer.getScrollXFromMirafen() != 0;
        } else if (workspace == null ){
            return false ;
        }else {
            return workspace.getTranslationX() != 0;
        }
    }

    public void setPendingLaunch(boolean pendingLaunch) {
        this.pendingLaunch = pendingLaunch;
    }

    public final void updateSliderIndicator() {
        final SliderIndicator sliderIndicator = this.sliderIndicator;
        if (sliderIndicator != null) {
            sliderIndicator.setIndicatorMenuMode(LauncherEnvironmentManager.getInstance().getIndicatorMenuMode());
        }
    }

    public void refreshMultiWindowState() {
        // Resets and refreshes the multi-window state only when recents is not visible, so a
        // visible recents screen is never disturbed.
        if (isInMultiWindow() || MultiWindowServiceManager.getInstance(instance).isDockedStackExists()) {
            View recentsView = this.recentsView;
            if (recentsView != null && recentsView.getVisibility() != View.VISIBLE) {
                MultiWindowServiceManager.getInstance(getApplicationContext()).resetState();
                MultiWindowServiceManager.getInstance(getApplicationContext()).updateState();
            }
        }
    }

    public LiveDataManager getDrawerPresenter() {
        return this.deviceProfileHolder;
    }

    public boolean isAllAppsState2() {
        return currentState == LauncherState.ALL_APPS
                || currentState == LauncherState.ALL_APPS_DRAG;
    }

    public void setSettingCallback(ConfigChangeCallback2 finishSettingsPreference) {
        this.configListener = finishSettingsPreference;
    }
}
