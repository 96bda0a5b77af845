package com.evmerel.launcher2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.view.ViewCompat;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.QuickstepAppTransitionManagerImpl;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.utils.ScreenMirroringUtils;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.LauncherJobService;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.screen.UserLockedBroadcast;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.theme.LauncherThemeServiceV2;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.LauncherFrameLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.ui.shakeanddeletebar.UninstallDropTarget;
import com.evmerel.launcher2.ui.smallwindow.CancelOpenTargetBar;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import simplemode.ClientHolder;
import app.cloud.LauncherCloudManager;
import app.uninstall2.AppExecutors;
import app.uninstall2.AppRemoveManager;
import app.launcher.config.NavBarManager;
import contract.FolderInterface;
import app.copilot.SuggestWidgetsModel;
import decor.DecorViewHelper;
import event.LauncherEvent;
import eventbus.EventDispatcher;
import app.gesture.GestureDetector2;
import helper.LauncherHelper;
import keyguard.KeyguardStateManager;
import launcherstate.LauncherStateManager;
import layout.LayoutSwitchManager;
import layoutstate.WorkspaceLayoutManager;
import app.loading.FirstLoadingPopWindow;
import app.locate.AppLocateManager;
import log2.LoadTimer;
import log2.Logger;
import monitor.LoadMonitor;
import multiwindow.LandscapeMultiWindowManager;
import multiwindow.MultiWindowManager;
import multiwindow.MultiWindowServiceManager;
import app.nightmode.NightModeHelper;
import overlay.LauncherOverlayManager;
import profile.UserProfileRepository;
import recommend.RecommendManager;
import app.grid.FailureReporter;
import restore.RestoreDataManager;
import restoreinfo.RestoreItemInfo;
import result.ActivityResultHelper;
import scheduler.TaskScheduler;
import shortcut.ShortcutHelper;
import stat.StatisticsManager;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import sync.DataSyncManager;
import app.upslide.GestureHelper;
import tracker.AppUpdateTracker;
import app.util3.LauncherUtilities;
import app.util3.SpecialAiIconUtils;
import app.util3.TraceHelper;
import app.widget.LauncherWidgetHost;
import widget.WidgetRestoreHelper;
import widget.WidgetStateNotifier;
import widgetmodel.WidgetModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Launcher extends BaseDraggingActivity {
    public View coverView;
    public ImageView bgImageView;
    public ImageView fgImageView;
    public List<ItemInfo2> pendingItems;
    public FirstLoadingPopWindow animController;
    public boolean pendingUninstallBatch;
    public int restorePage;
    public DragLayer dragLayer;
    public Workspace workspace;
    public CustomLayoutContainer customLayoutContainer;
    public QuickstepAppTransitionManagerImpl appTransitionManager;
    public TransitionBlurView transitionBlurView;
    public WorkspacePreview workspacePreview;
    public BottomDropTargetBar bottomDropTargetBar;
    public CancelOpenTargetBar cancelOpenTargetBar;
    public TextView titleView;
    public Hotseat hotseat;
    public OverFlowContainerIconView overflowIcon;
    public SliderIndicator sliderIndicator;
    public Configuration configuration;
    public int defaultOrientation;
    public MenuRootContainer menuRootContainer;
    public MenuTabHost menuTabHost;
    public DrawerContainerView drawerContainer;
    public AllWidgetContainerView allWidgetContainer;
    public LauncherHelper launcherHelper;
    public FolderInterface currentContainer;
    public LoadingCallback loadingCallback;
    public LauncherFrameLayout launcherFrame;
    public RecentsView recentsView;
    public LauncherStateManager stateManager;
    public boolean hasStarted;
    public boolean hasCreated = false;
    public boolean isRestoring = false;
    public LauncherState currentState = LauncherState.WORKSPACE;
    public LauncherState previousState = currentState;
    public boolean attachedFlag = false;
    public boolean dragEnabled = false;
    public boolean isUserLeaving = false;
    public boolean pendingConfigChange = false;
    public boolean waitForResume = false;
    public volatile boolean finishedFlag = false;
    public boolean firstLaunch = true;
    public int resumeCount = 0;
    public final int creationMode;
    public boolean exceptionFirstLoad;
    public CopyOnWriteArrayList<ActivityLifecycleListener> activityCallbacks;
    public ArrayList<DialogInterface> showingDialogs;
    public AppLocateManager appLocateManager;
    public volatile boolean workspaceReady;
    public GestureDetector2 gestureDetector;
    public boolean pendingWidgetUpdate;
    public AppRemoveManager dragHelper;
    public boolean needRestoreMultiWindow;
    public boolean isInitialized;
    public boolean isStopped;
    public List<Runnable> pendingRunnables;
    public boolean finishSettingsPending;
    public final Handler mainHandler;
    public GestureHelper gestureHelper;
    public BroadcastReceiver broadcastReceiver;

    public interface ActivityLifecycleListener {
        void onActivityAttachedToWindow();

        void onActivityDetachedFromWindow();

        void onActivityResumed();

        void onActivityPaused();

        void onActivityDestroy();

        void onActivityStarted();

        void onActivityStopped();
    }

    /**
     * Reapplies the scaled layout to items and workspace on the UI thread, so it may be called
     * from any thread.
     */
    public final void refreshAccessibilityState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LandscapeMultiWindowManager.getInstance().applyScaleToItems(Launcher.getInstance(), Launcher.this.isScaledLayout());
                LandscapeMultiWindowManager.getInstance().applyScaleToWorkspace(Launcher.getInstance(), Launcher.this.isScaledLayout());
            }
        });
    }

    /**
     * Unlock state is updated and applied only during first loading; the theme refresh is posted
     * only outside first loading and only when a handler exists.
     */
    public void finishFirstLoading() {
        if (LauncherEnvironmentManager.getInstance().isFirstLoading()) {
            Logger.debug("Launcher.Activity", "finishFirstLoading");
            KeyguardStateManager.getInstance().updateUnlockState(3);
            KeyguardStateManager.getInstance().applyUnlockState();
        }
        LoadTimer.mark("Launcher finishFirstLoading");
        if (getHandler() != null && !LauncherEnvironmentManager.getInstance().isFirstLoading()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    LauncherThemeServiceV2.refreshTheme();
                }
            });
        }
        AppUpdateTracker.getInstance().onFirstLoadingFinished();
    }

    /**
     * Inflates the widget container on first use and caches it, so repeated calls return the same
     * view; the result is never null after this call.
     */
    public AllWidgetContainerView getAllWidgetContainerView() {
        if (allWidgetContainer == null) {
            allWidgetContainer = (AllWidgetContainerView) LayoutInflater.from(this).inflate(2131558468, null);
        }
        return allWidgetContainer;
    }

    public boolean isRecentsViewVisible() {
        View recents = this.recentsView;
        return recents != null && recents.getVisibility() == View.VISIBLE;
    }

    /**
     * With openMenu true, a container state keeps the current container readable, while other
     * states hide workspace, hotseat, indicator, preview and drop bar with their descendants from
     * accessibility. With openMenu false those views return to auto.
     */
    public final void updateAccessibilityImportance(boolean openMenu) {
        final Launcher launcher = getInstance();
        if (launcher == null) {
            return;
        }

        if (openMenu) {
            if (launcher.isContainerState(getState())) {
                if (this.currentContainer != null) {
                    ViewCompat.setImportantForAccessibility((View) this.currentContainer, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            } else {
                if (this.workspace != null) {
                    ViewCompat.setImportantForAccessibility(this.workspace, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                if (this.hotseat != null) {
                    ViewCompat.setImportantForAccessibility(this.hotseat, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                if (this.sliderIndicator != null) {
                    ViewCompat.setImportantForAccessibility(this.sliderIndicator, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                if (this.workspacePreview != null) {
                    ViewCompat.setImportantForAccessibility(this.workspacePreview, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                if (this.bottomDropTargetBar != null) {
                    ViewCompat.setImportantForAccessibility(this.bottomDropTargetBar, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
        } else if (launcher.isContainerState(getState())) {
            // Unlike the open branch, this call has no null check on currentContainer, so the
            // container state must imply a container is set.
            ViewCompat.setImportantForAccessibility((View) this.currentContainer, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {

            if (this.workspace != null) {
                ViewCompat.setImportantForAccessibility(this.workspace, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (this.hotseat != null) {
                ViewCompat.setImportantForAccessibility(this.hotseat, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (this.sliderIndicator != null) {
                ViewCompat.setImportantForAccessibility(this.sliderIndicator, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (this.workspacePreview != null) {
                ViewCompat.setImportantForAccessibility(this.workspacePreview, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (this.bottomDropTargetBar != null) {
                ViewCompat.setImportantForAccessibility(this.bottomDropTargetBar, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
    }

    /**
     * Update status bar
     *
     * @param window
     * @param visible whether the status bar should be shown
     */
    public void updateStatusBar(Window window, boolean visible) {
        Logger.info2("Launcher.Activity", "updateStatusBar: show=" + visible);
        // The caller's request is only a starting point: the first-loading pop window, the
        // menu-hand state and a recents view that asks to hide the status bar each force it
        // hidden, in that order.
        if (animController != null && animController.isShowing()) {
            visible = false;
        }
        if (isMenuHandState()) {
            visible = false;
        }
        // Recents hiding the status bar also dismisses the special AI icon tip popup, so the tip
        // is never left floating over recents.
        if (this.recentsView != null && this.recentsView.shouldHideStatusBar()) {
            Logger.info2("Launcher.Activity", "updateStatusBar: Recents is showing.");
            SpecialAiIconUtils.dismissTipPopup();
            visible = false;
        }
        Logger.info2("Launcher.Activity", "after updateStatusBar: show=" + visible + "; state " + currentState.name());
        final View decorView = window.getDecorView();
        // When shown, the status bar is reset by clearing FLAG_FULLSCREEN and zeroing the system
        // UI flags before any style flags are applied, so a prior hidden state cannot leak
        // through.
        if (visible) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(0);
            // The layout flags and light-bar styling below are applied only when this feature flag
            // is set; otherwise a visible status bar keeps the plain zeroed system UI flags.
            if (LauncherUtilities.isFeatureFlagJ()) {
                int lastStatusBarStyle = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                // The light navigation bar flag is added only when the wallpaper asks for a white
                // nav bar style and the navigation keys are on; with either false the nav bar
                // keeps its default icons.
                if (LauncherWallpaperManager.getInstance().isNavBarWhiteStyle() && NavBarManager.getInstance().isNavKeyOn()) {
                    lastStatusBarStyle |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                boolean z = false;
                boolean isStatusBarWhiteStyle = LauncherWallpaperManager.getInstance().isStatusBarWhiteStyle();
                // In all apps the light style depends on night mode instead of the wallpaper: a
                // custom night mode leaves it false, otherwise it is the inverse of night mode.
                if (isAllAppsState()) {
                    // In all apps the status bar follows the night mode unless a custom night mode is set
                    if (!LauncherEnvironmentManager.getInstance().isCustomNightMode()) {
                        z = !NightModeHelper.isNightMode();
                    }
                } else {
                    z = isStatusBarWhiteStyle;
                }
                LauncherWallpaperManager.getInstance().setStatusBarStyleBySystemUi(window, lastStatusBarStyle, z, "updateStatusBar");
                LauncherWallpaperManager.getInstance().applyWindowDecorFit(window);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // When hiding, only the light status bar bit is carried over from the current decor
            // flags, so the icon colour survives going fullscreen while every other earlier flag
            // is replaced.
            uiOptions |= ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Runs after a load completes. Several steps depend on order: workspace state is restored
     * before screens refresh, loading flags are cleared before the loading dialog is dismissed,
     * and drag is re-enabled only after the widgets and pending updates are applied.
     */
    public void finishLoading(boolean isLayoutSwitch, boolean isDesktopSwitch, boolean skipWallpaperUpdate,
            boolean isStyleSwitch) {
        long startTime = LoadTimer.start("Launcher finishLoading");
        Logger.debug("Launcher.Activity", "finish Loading. isDesktopSwitch=" + isDesktopSwitch
                + ", isLayoutSwitch = " + isLayoutSwitch + ", isStyleSwitch = " + isStyleSwitch);
        // A pending auto-align is sent only when the device supports it; the pending flag is
        // cleared after dispatch so the align event is sent once per request.
        boolean pendingAutoAlign = LauncherEnvironmentManager.getInstance().isSupportAutoAlign()
                && LauncherEnvironmentManager.getInstance().isPendingAutoAlign();
        if (LauncherEnvironmentManager.getInstance().isAutoAlignSwitchOn() || pendingAutoAlign) {
            Logger.debug("Launcher.Activity", "send AUTO_ALIGN to workspace and folder");
            LauncherEvent event = new LauncherEvent(49, LauncherEvent.Target.ALL);
            EventDispatcher.getInstance().dispatch(event);
            if (pendingAutoAlign) {
                LauncherEnvironmentManager.getInstance().setPendingAutoAlign(false);
            }
        }
        RestoreDataManager.getInstance().onLoadingFinished();
        refreshAfterLoad();
        Logger.debug("Launcher.Activity", "reset exploreIcon IconSwitchStatus.");
        IconManager.getInstance().setExploreIconSwitchStatus(false, false, false);
        View indicator = sliderIndicator;
        if (indicator != null && indicator.getVisibility() == View.GONE) {
            sliderIndicator.setVisibility(View.VISIBLE);
        }
        // A layout switch skips restoring the saved workspace state and refreshing screens,
        // because the switch builds its own layout.
        if (!isLayoutSwitch) {
            restoreWorkspaceState();
        }
        if (hotseat != null) {
            hotseat.setVisibility(View.VISIBLE);
        }
        if (getAllWidgetContainerView() != null) {
            // A container type of -1 means none has been set yet, so it falls back to type 0
            // before the data refresh.
            if (getAllWidgetContainerView().getContainerType() == -1) {
                getAllWidgetContainerView().setContainerType(0);
            }
            Logger.debug("Launcher.Activity", "finish Loading notifyDataSetChanged.");
            getAllWidgetContainerView().notifyDataSetChanged(1, 0, null);
        }
        LauncherEnvironmentManager.getInstance().clearLoadingFlags();
        LauncherEnvironmentManager.getInstance().saveLoadedState();
        // First loading closes the first-boot loading view; any other load closes the normal
        // loading dialog.
        if (LauncherEnvironmentManager.getInstance().isFirstLoading()) {
            dismissFirstBootLoading();
        } else {
            reallyDismissLoadingDialog(isLayoutSwitch, "finishLoading");
        }
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // These settings are read off the main thread. A missing network setting defaults
                // to -1 and so counts as allowed; provisioning counts only when the value is
                // exactly 1.
                LauncherEnvironmentManager.getInstance()
                        .setSensitiveNetworkAllowed(Settings.Global.getInt(LauncherApplication.getInstance().getContentResolver(),
                        "launcher_sensitive_behavior_network", -1) != 0);
                LauncherEnvironmentManager.getInstance()
                        .setDeviceProvisioned(Settings.Global.getInt(LauncherApplication.getInstance().getContentResolver(),
                        "device_provisioned", 0) == 1);
                Launcher.this.checkNetworkPermission();
            }
        });
        LauncherEnvironmentManager.getInstance().setLoading(false);
        LoadMonitor.getInstance(this).report("finishLoading");
        if (LauncherApplication.getInstance().getExtensionManager() != null) {
            LauncherApplication.getInstance().getExtensionManager().onLoadingFinished();
        }
        applyPendingUpdates();
        if (!skipWallpaperUpdate) {
            LauncherWallpaperManager.getInstance().updateWallpaper();
        }
        updateWidgetsAfterLoad();
        HideAppsManager.getInstance().refresh();
        StatisticsManager.getInstance().report(3);
        ShortcutHelper.getInstance().onLoadingFinished();
        if (workspace != null && !isLayoutSwitch) {
            workspace.refreshScreens(false);
        }
        if (needRestoreMultiWindow) {
            MultiWindowManager.getInstance().restoreLayout();
        }
        if (!isLayoutSwitch && !isStyleSwitch) {
            WorkspaceLayoutManager.getInstance().checkLayout("finishLoading");
        }
        setDragEnabled(true);
        // Removing any queued message 10 before re-sending keeps a single delayed message, so
        // repeated loads within one second do not stack it.
        mainHandler.removeMessages(10);
        mainHandler.sendEmptyMessageDelayed(10, 1000L);
        LoadTimer.end("Launcher finishLoading", startTime);
        // A configuration change deferred during loading is replayed only when the device is now
        // in landscape; the pending flag is cleared either way.
        if (pendingConfigChange && getResources() != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onConfigurationChanged(getResources().getConfiguration());
        }
        pendingConfigChange = false;
        updateStatusBar(getWindow(), true);
        VivoLauncherHelper.INSTANCE.get(this).scaleLauncher(1.0F);
        // A first load that hit an exception sends the user-unlocked notice once here and then
        // clears the flag.
        if (exceptionFirstLoad) {
            Logger.debug("Launcher.Activity", "mIsExceptionFirstLoad=" + exceptionFirstLoad);
            UserLockedBroadcast.getInstance().notifyUserUnlocked(LauncherApplication.getInstance());
            exceptionFirstLoad = false;
        }
        startDeferredTasks();
        WidgetPackageManager.getInstance().onLoadingFinished(isLayoutSwitch, isDesktopSwitch,
                LauncherLoadManager.getInstance(this).isReloading());
        onWidgetsLoaded();
        MultiWindowServiceManager.getInstance(LauncherApplication.getInstance()).init();
        DataSyncManager.getInstance(LauncherApplication.getInstance()).sync();
        if (LauncherSettingsObserver.getInstance().getSettingsCache() == null) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    LauncherSettingsObserver.getInstance().loadSettings();
                }
            });
        }
        LayoutSwitchManager.getInstance().setSwitching(false);
        initAfterLoad();
        long currentTimeMillis = System.currentTimeMillis();
        Logger.debug("Launcher.Activity",
                "finishLoading mNeedFinishSettingActivity =" + finishSettingsPending + ", time =" + currentTimeMillis);
        dismissSettingLoadingDialog();
        checkPendingActions();
        // A desktop switch, reload or relayout request needs the screen layout updated; if the
        // activity has not resumed yet, the refresh is deferred until it resumes.
        if (isDesktopSwitch || LauncherLoadManager.getInstance(this).isReloading()
                || LauncherEnvironmentManager.getInstance().isNeedRelayout()) {
            if (!hasBeenResumed()) {
                Logger.info2("Launcher.Activity", "finishLoading launcher has not been resumed");
                Launcher launcher = this;
                runOnResume(() -> launcher.refreshAfterResume());
            } else {
                updateScreenLayout("finishLoading");
            }
        }
        TraceHelper.INSTANCE.beginSection("AppLocateManager");
        appLocateManager = new AppLocateManager();
        TraceHelper.INSTANCE.endSection();
        LauncherEnvironmentManager.getInstance().markLoadFinished();
        SpecialAiIconUtils.markStartupStage(141000240L);
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                UserProfileRepository.getInstance(LauncherApplication.getInstance()).load();
                RecommendManager.getInstance().init();
            }
        });
        boolean systemKeyguardLocked = LauncherUtilities.isSystemKeyguardLocked();
        Logger.debug("Launcher.Activity", "finishLoading system keyguard locked is " + systemKeyguardLocked
                + ", keyguardlocked is " + KeyguardStateManager.getInstance().isKeyguardLocked());
        // A pending unlock seen while the system keyguard is still locked is dropped. Otherwise
        // the local keyguard flag is set to match a locked system keyguard unless an unlock is in
        // progress.
        if (systemKeyguardLocked && KeyguardStateManager.getInstance().isPendingUnlock()) {
            KeyguardStateManager.getInstance().setPendingUnlock(false);
        } else if (!KeyguardStateManager.getInstance().isUnlocking() && systemKeyguardLocked
                && !KeyguardStateManager.getInstance().isKeyguardLocked()) {
            KeyguardStateManager.getInstance().setKeyguardLocked(true);
        }
        updateKeyguardViews();
        ViewGroup group = workspace;
        // A workspace with no child screens after loading is reported as a failure; loading still
        // finishes.
        if (group != null && group.getChildCount() == 0) {
            FailureReporter.report("empty_screen", "finishLoading");
        }
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                if (ClientHolder.getInstance().isPending()) {
                    ClientHolder.getInstance().setPending(false);
                }
                if (WidgetMenuModel.getInstance().getMode() != 1) {
                    WidgetMenuModel.getInstance().resetMode();
                }
                HashMap map = RestoreDataManager.getInstance().getWidgetIdMap();
                if (map != null && map.size() != 0) {
                    Logger.debug("Launcher.Activity", "EasyTransferWidgetId widget size " + map.size());
                    String restoreKey;
                    // The restore key tells the widget which restore source the ids came from,
                    // easy transfer or cloud backup, and is placed in the bundle as true.
                    if (RestoreDataManager.getInstance().isEasyTransferRestoring()) {
                        restoreKey = "easy_transfer_widget_id";
                    } else {
                        restoreKey = "widget_cloud_back_up";
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        ComponentName key = (ComponentName) entry.getKey();
                        HashMap<?, Integer> value = (HashMap<?, Integer>) entry.getValue();
                        if (value != null && value.values() != null) {
                            // Null ids are dropped before unboxing; for example values {a=3,
                            // b=null, c=7} give widgetIds [3, 7].
                            int[] widgetIds = value.values().stream().filter(Objects::nonNull)
                                    .mapToInt(Integer::intValue).toArray();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(restoreKey, true);
                            bundle.putSerializable("widget_id", value);
                            WidgetRestoreHelper.getInstance().notifyRestore(bundle, widgetIds, key);
                            LauncherAppWidgetView view = WidgetModel.getInstance(LauncherApplication.getInstance())
                                    .findWidgetView(key);
                            if (view != null) {
                                for (View animView : view.getNewAnimViews()) {
                                    Logger.debug("Launcher.Activity",
                                            "onWidgetStateChange componentName " + key + ",type " + restoreKey
                                            + ",bundle " + bundle);
                                    WidgetStateNotifier.getInstance().notifyStateChange(key.getPackageName(),
                                            animView, 4, bundle);
                                }
                            }
                        }
                    }
                }
                // After notifying, the widget id map is cleared; the restoring flag is reset only
                // when the pending list exists and is empty, so a null list keeps the restore
                // active.
                if (RestoreDataManager.getInstance().isEasyTransferRestoring()) {
                    Logger.debug("Launcher.Activity", "EasyTransfer finish");
                    RestoreDataManager.getInstance().getWidgetIdMap().clear();
                    List<RestoreItemInfo> list = RestoreDataManager.getInstance().getPendingItems();
                    if (list != null && list.size() == 0) {
                        RestoreDataManager.getInstance().setEasyTransferRestoring(false);
                    }
                }
                if (LauncherCloudManager.getInstance().isRestoring()) {
                    Logger.debug("Launcher.Activity", "Cloud back finish");
                    RestoreDataManager.getInstance().getWidgetIdMap().clear();
                    List<RestoreItemInfo> list = LauncherCloudManager.getInstance().getPendingItems();
                    if (list != null && list.size() == 0) {
                        LauncherCloudManager.getInstance().setRestoring(false);
                    }
                }
                // The instance is checked again because this runs on a background executor and the
                // activity may be gone by then.
                if (Launcher.getInstance() != null && Launcher.getInstance().getAppWidgetHost() != null) {
                    ((LauncherWidgetHost) Launcher.getInstance().getAppWidgetHost())
                            .updateWidgets(WidgetModel.getInstance(Launcher.getInstance()).getWidgetInfos());
                }
            }
        });
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // VIPC starts only when a suggest widget exists and the system user is supported.
                // With a copilot mode set, refresh control starts only once a copilot widget view
                // exists and can communicate.
                if (!OblaLinUtils.isOblaLinExist()) {
                    Logger.debug("Launcher.Activity", "suggest widget not exist, skip init VIPC");
                    return;
                }
                if (!LauncherEnvironmentManager.getInstance().isSystemUserSupported(true)) {
                    Logger.debug("Launcher.Activity", "not in system user or coupling app not supported, skip init VIPC");
                    return;
                }
                Logger.debug("Launcher.Activity", "init VIPC");
                OblaLinUtils.initVipc();
                if (LauncherEnvironmentManager.getInstance().getCopilotMode() != 0) {
                    OblaLinUtils.initCopilot();
                    LauncherAppWidgetView view = SuggestWidgetsModel.getInstance().getCopilotWidgetView();
                    Logger.debug("Launcher.Activity",
                            new StringBuilder().append("run: copilotWidgetView is null = ").append(view == null)
                            .append(" , isCopilotAieCommunicate = ")
                            .append(OblaLinUtils.isCopilotAieCommunicate()).toString());
                    if (view == null || !OblaLinUtils.isCopilotAieCommunicate()) {
                        return;
                    }
                }
                SugWidgetRefreshControl.getInstance().setEnabled(true);
                SugWidgetRefreshControl.getInstance().register();
                SugWidgetRefreshControl.getInstance().refresh();
                SuggestWidgetsModel.getInstance().startListening();
            }
        });
        startWidgetRefresh();
        scheduleIdleTasks();
        SpecialAiIconUtils.onStartupFinished();
        // The job service is scheduled one minute after loading so it does not compete with
        // startup work.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                LauncherJobService.schedule();
            }
        }, 60000L);
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Set drag enabled.
     *
     * @param dragEnabled true/false
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        Logger.debug("Launcher.Activity", "set drag enable : " + this.dragEnabled);
    }

    public LauncherStateManager getStateManager() {
        return stateManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug("Launcher.Activity",
                "requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + intent);
        // Request 0 is handled only for hiding-apps verification and returns early; resultCode -1
        // is RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == -1) {
                HideAppsManager.getInstance().onVerifySuccess();
            }
            return;
        }
        if (requestCode == 2 && resultCode == -1) {
            ActivityResultHelper.handle(getInstance(), 0);
        }
        if (requestCode == 888) {
            FenvaTecHelper.getInstance(getApplicationContext()).startVirtualInRecentsView(resultCode == -1);
        }
        // For the uninstall request, OK runs the pending batch uninstall, result 10 goes to the
        // uninstall result handler, and any other result just clears the confirmation.
        // bottomDropTargetBar must be non-null here.
        if (requestCode == 555) {
            UninstallDropTarget uninstallBar = bottomDropTargetBar.getUninstallBar();
            if (uninstallBar != null) {
                AppRemoveManager removeAppManager = uninstallBar.getRemoveAppManager();
                dragHelper = removeAppManager;
                if (removeAppManager != null) {
                    if (resultCode == -1) {
                        removeAppManager.setUninstallConfirmed(true);
                        dragHelper.uninstallItems(null, pendingItems, pendingUninstallBatch);
                    } else if (resultCode == 10) {
                        removeAppManager.setUninstallConfirmed(false);
                        dragHelper.handleUninstallResult();
                    } else {
                        removeAppManager.setUninstallConfirmed(false);
                    }
                }
            }
            return;
        }
        if (requestCode == 1011) {
            ScreenMirroringUtils.launchTask(resultCode == -1);
            return;
        }
        // Requests not handled above, including 2 and 888, also reach the extension manager when
        // it exists.
        if (LauncherApplication.getInstance().getExtensionManager() != null) {
            LauncherApplication.getInstance().getExtensionManager().onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Trace sections split the time of the superclass call from this class's own work.
        Trace.traceBegin(8L, "LACT_attachedToWindow_super");
        super.onAttachedToWindow();
        Trace.traceEnd(8L);
        Trace.traceBegin(8L, "LACT_attachedToWindow_self");
        Logger.info("Launcher.Activity", ":onAttachedToWindow");
        attachedFlag = true;
        // A copy-on-write list lets listeners unregister during this loop without a concurrent
        // modification error.
        CopyOnWriteArrayList<ActivityLifecycleListener> callbacks = activityCallbacks;
        if (callbacks != null) {
            for (ActivityLifecycleListener listener : callbacks) {
                if (listener != null) {
                    listener.onActivityAttachedToWindow();
                }
            }
        }
        LauncherOverlayManager.getInstance().onActivityAttachedToWindow();
        DecorViewHelper.setup(getWindow().getDecorView());
        onWindowAttached();
        Trace.traceEnd(8L);
    }
}
