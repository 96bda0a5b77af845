package com.evmerel.launcher2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import anim.UnLockAnimManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import app.launcher.contract.LauncherPanel;
import app.launcher.debug.LoadTimeRecord;
import dialog.DialogBuilder;
import dialog.DialogHelper;
import app.drag.DragController;
import app.uninstall2.AppExecutors;
import guide.GuideHelper;
import app.iconcache.IconCache;
import iconstyle.VivoAnimationUtils;
import app.launcher.layout.LayoutSwitchManager;
import app.locate.AppLocateManager;
import log2.LoadTimer;
import log2.Logger;
import launcher.message.LauncherMessage;
import launcher.message.RequestMessage;
import app.morph.MorphController;
import multiwindow.LandscapeMultiWindowManager;
import multiwindow.MultiWindowServiceManager;
import overlay.OverlayHandle;
import app.launcher.MultiPickManager;
import app.workspace.MenuPresenter;
import app.workspace.ThumbnailPreviewPresenter;
import compat.reflection.DebugTraversal;
import app.launcher.style.PelsaLiaManager;
import launcher.transition.LauncherTransitionController;
import app.uninstall2.AppRemoveManager;
import app.util3.ConfigDiffUtils;
import app.util3.FolderIconUtilities;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.util3.TypefaceHelper;
import app.launcher.util.HeavyWorker;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.LauncherAppTransitionManagerImpl;
import com.android.launcher3.QuickstepAppTransitionManagerImpl;
import com.android.launcher3.states.RotationHelper;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoSfAnimaHelper;
import com.android.quickstep.views.RecentsView;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.bubblet.VirtualDisplayManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.screen.UserLockedBroadcast;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.LetterSlideBar;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.ui.shakeanddeletebar.ShakeDropTargetBar;
import com.evmerel.launcher2.ui.smallwindow.CancelOpenTargetBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Launcher extends BaseDraggingActivity {
    public RotationHelper mRotationHelper;
    public boolean mHandleBackPress;


    public Configuration mConfiguration;
    // set when the user-locked broadcast receiver is registered on first load
    public boolean exceptionFirstLoad;


    public boolean mIsInMultiWindowMode;



    public final int cellCount;

    public boolean mSkipPauseState = false;

    /**
     * States the launcher can be in. Back handling and configuration changes switch between these.
     */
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

    public ShakeDropTargetBar mShakeDropTargetBar;

    public boolean mStarted = false;
    public boolean mCreated = false;

    public interface ConfigChangeCallback {
        void onConfigApplied();
    }

    public int mOrientation;


    /**
     * Starts true because the activity counts as paused until it first resumes. Declared volatile
     * so reads from other threads see the latest value.
     */
    public volatile boolean isPausedState = true;

    public boolean mFirstStart = true;

    public int containerCount = 0;
    public final Handler mainHandler;


    @Override
    public void onBackPressed() {
        if (mRecentsView != null && mRecentsView.getVisibility() == View.VISIBLE) {
            mRecentsView.onBackPress();
            if (getCustomLayoutContainer2() != null && getCustomLayoutContainer2().isOpen()) {
                getCustomLayoutContainer2().setTitleAndState(true, "onBackPressed mRecentsView");
            }
            return;
        }
        if (getInstance() != null && getInstance().getSkillGuidePopup() != null && getInstance().getSkillGuidePopup().isShowing()) {
            getInstance().getSkillGuidePopup().dismiss();
        }
        boolean isActivityViewOpen = BubbleManager.getInstance().isActivityViewOpen();
        if (isActivityViewOpen) {
            BubbleManager.getInstance().dismissActivityView(true);
        }
        Logger.d("Launcher.Activity", "onBackPressed, isActivityViewOpen " + isActivityViewOpen);
        try {
            if (mHotseat != null) {
                mHotseat.onBackPressed();
            }
        } catch (Exception e2) {
            Logger.e("Launcher.Activity", "onBackPressed e:", e2);
        }
        dismissPopup();
        // In the menu hand, setting and all-apps states, back is dropped while the workspace page
        // is still moving.
        if (mWorkspace != null && mWorkspace.isPageMoving() && (isMenuHandState() || isMenuSettingState() || isMenuAllApps())) {
            // back is ignored while the page is moving
            mHandleBackPress = false;
            Logger.w("Launcher.Activity", "onBackPressed, page moving, return");
            return;
        }
        Logger.it("Launcher.Activity", ":Launcher(back) onBackPressed, mState: " + currentState);
        if (mWorkspace != null && mWorkspace.getCurrentScreen() != null) {
            mWorkspace.getCurrentScreen().onBackPress();
        }
        if (PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
            PelsaLiaManager.getInstance().closePelsaLia("Launcher.Activity-onBackPressed");
        }
        // In multi-window on an untranslated workspace, back dismisses the split screen instead of
        // changing launcher state.
        if (isInMultiWindowMode() && currentState == LauncherState.WORKSPACE && !isWorkspaceTranslated()) {
            MultiWindowServiceManager.getInstance(LauncherApplication.getInstance()).bindServices();
            MultiWindowServiceManager.getInstance(LauncherApplication.getInstance()).dismissSplitScreen();
            return;
        }
        if (PopupContainerWithArrow.getOpenPopup(this) != null) {
            AbstractFloatingView topOpenView = PopupContainerWithArrow.getOpenPopup(this);
            if (topOpenView != null && topOpenView.isOpen()) {
                if (getState() == LauncherState.USER_FOLDER) {
                    topOpenView.close(false);
                } else {
                    topOpenView.close(true);
                }
            }
        }
        if (MorphController.getInstance().isMorphing()) {
            MorphController.getInstance().endMorph();
        }
        // Each of the following guards swallows back while an animation, screen lock, locate
        // animation, drag, layout switch or guide is active. The order decides which one wins.
        if (LauncherTransitionController.getInstance().hasPendingAnimation()) {
            if (Logger.isLoggable) {
                Logger.d("Launcher.Activity", "onBackPressed, App transition anim is running!");
            }
            return;
        }
        if (mDragLayer != null && mDragLayer.isScreenLocked()) {
            return;
        }
        if (appLocateManager != null && appLocateManager.isAnimRunning()) {
            Logger.d("Launcher.Activity", "is locate animing, return.");
            return;
        }
        if (isDragInProgress() && DragController.getInstance().isDragging()) {
            Logger.d("Launcher.Activity", "is dragging, return");
            return;
        }
        if (isLayoutSwitching()) {
            LayoutSwitchManager.getInstance().cancelAndOpenSettings();
            return;
        }
        if (mDragController != null && mDragController.isShown()) {
            mDragController.dismissGuide();
            return;
        }
        // The drawer only counts as open if it is visible with non-zero alpha. This branch is
        // skipped when an activity view was just dismissed by this same press.
        if (!isActivityViewOpen && mDrawerContainer != null && mDrawerContainer.getVisibility() == View.VISIBLE
                && mDrawerContainer.getAlpha() > 0.0f) {
            mDrawerContainer.toggleDrawer(true);
            return;
        }
        switch (getState()) {
            case WORKSPACE:
                if (getInstance() == null || getInstance().getDragLayer() == null) {
                    break;
                }
                ViewGroup viewGroup = getInstance().getDragLayer();
                // Closes every panel on the drag layer that is currently processing touch. A panel
                // already detached from its parent is only logged.
                for (int i2 = 0; i2 < viewGroup.getChildCount(); i2++) {
                    View view = viewGroup.getChildAt(i2);
                    if (view instanceof LauncherPanel && ((LauncherPanel) view).getProcessTouchAction()) {
                        ((LauncherPanel) view).setTitleAndState(false, "onBackPressed");
                        if (getCustomLayoutContainer2() != null) {
                            getCustomLayoutContainer2().setTitleAndState(false, "onBackPressed getLastOpenedFolder");
                        }
                        if (view.getParent() == null) {
                            Logger.d("Launcher.Activity", "childAt.getParent() == null");
                        } else {
                            ((LauncherPanel) view).close(false);
                        }
                    }
                }
                break;
            case ALL_APPS:
                break;
            case USER_FOLDER:
                LauncherPanel openPopup = getCustomLayoutContainer2();
                if (openPopup == null) {
                    break;
                }
                if (openPopup.isOpen()) {
                    switchState(LauncherState.WORKSPACE, openPopup);
                }
                break;
            case MENU_FOLDER:
                if (isMenuMode() && getState() == LauncherState.MENU) {
                    switchState(LauncherState.WORKSPACE, null);
                }
                // A menu folder returns to the state it was opened from: MENU, or otherwise the
                // user folder held in currentContainer.
                if (getLastState() == LauncherState.MENU) {
                    switchState(LauncherState.MENU, null);
                } else {
                    switchState(LauncherState.USER_FOLDER, currentContainer);
                }
                break;
            case DRAG:
                switchState(LauncherState.WORKSPACE, null);
                break;
            case LAYOUT_SWITCH:
                switchState(LauncherState.WORKSPACE, null);
                break;
            case MENU:
                if (mMenuTabHost == null || mMenuRootContainer == null) {
                    switchState(LauncherState.WORKSPACE, null);
                    break;
                } else {
                    Logger.i("Launcher.Activity", "onBackPressed MenuHost.Visibility=" + mMenuTabHost.getVisibility() + "; MenuRootContainer.Visibility=" + mMenuRootContainer.getVisibility());
                    // When a unit was cancelled, back restores the multi-pick menu view instead of
                    // leaving the menu. Both unit flags are then reset so the next back press
                    // exits normally.
                    if (!mMenuRootContainer.isUnitCanceled) {
                        switchState(LauncherState.WORKSPACE, null);
                        break;
                    } else {
                        MultiPickManager.getInstance().clearPickedItems(true);
                        mBottomDropTargetBar.hide(true);
                        ArrayList<ItemInfo2> itemsInfo = MultiPickManager.getInstance().copyItems();
                        mShakeDropTargetBar.onPickedItemsChanged(itemsInfo);
                        mMenuRootContainer.openMenuContainerAnimated(true, true);
                        mWorkspacePreview.showWorkspacePreview(true, "backPress");
                        ((ThumbnailPreviewPresenter) mWorkspacePreview.getPresenter()).setMenuDragActive(true);
                        MenuRootContainer menuRootContainerVar = mMenuRootContainer;
                        menuRootContainerVar.isUnitClicked = false;
                        menuRootContainerVar.isUnitCanceled = false;
                        return;
                    }
                }
            case MENU_DRAG:
                break;
            case MENU_FOLDER_DRAG:
                break;
            case MENU_SETTING:
                switchState(LauncherState.WORKSPACE, null);
                if (mMenuRootContainer != null) {
                    ((MenuPresenter) mMenuRootContainer.getPresenter()).clearTabs();
                }
                break;
            case USER_FOLDER_DRAG:
                break;
            default:
                switchState(LauncherState.WORKSPACE, null);
                break;
        }
        // Runs after the state switch. If the workspace is translated toward the overlay, it is
        // brought back and the bar colours are refreshed.
        if (mCustomLayoutContainer != null && isWorkspaceTranslated()) {
            if (LauncherUtilities.isNewLayoutAvailable()) {
                mCustomLayoutContainer.hideMirafen();
                if (!OverlayHandle.isOverlayFlagSet()) {
                    mCustomLayoutContainer.snapToLauncherPage();
                }
            }
            LauncherWallpaperManager.getInstance().updateStatusBarColor(this, "onBackPressed");
            // In multi-window the navigation bar colour is set directly, otherwise it is
            // recalculated from the wallpaper.
            if (isInMultiWindowMode()) {
                if (LauncherUtilities.isFeatureFlagJ()) {
                    LauncherWallpaperManager.getInstance().setNavigationBarColorIfChanged(getWindow(), LauncherWallpaperManager.sDefaultNavBarColor);
                } else {
                    LauncherWallpaperManager.getInstance().setNavigationBarColorIfChanged(getWindow(), 0);
                }
            } else {
                LauncherWallpaperManager.getInstance().updateNavigationBar(this, "onBackPressed");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each traceBegin is matched by a traceEnd on every path, including the early return.
        Trace.traceBegin(8L, "cnfgChngd_super");
        super.onConfigurationChanged(newConfig);
        Trace.traceEnd(8L);

        // The cached typefaces are cleared so the next use reloads them under the new
        // configuration.
        TypefaceHelper.sTypeface = null;
        TypefaceHelper.sTypefaceScaled = null;
        Trace.traceBegin(8L, "cnfgChngd_P1");

        Logger.swi("Launcher.Activity" + LauncherSpecialConstants.SPECIAL_BUSINESS_ACTIVITY, "onConfigurationChanged---newConfig:" + newConfig);

        if (newConfig.windowConfiguration.getBounds() != null) {

            int newScreenWidth = newConfig.windowConfiguration.getBounds().width();
            int newScreenHeight = newConfig.windowConfiguration.getBounds().height();

            // Restarts the process only when every one of these holds: the density is known and
            // unchanged, the stored screen width is known but differs from the new bounds, the new
            // bounds are portrait, and the window is not in multi-window. For example, a stored
            // width of 1080 and new portrait bounds of 1440x3200 at the same densityDpi kill the
            // process. A zero stored width or density means nothing has been recorded yet, so no
            // restart happens.
            if (LauncherEnvironmentManager.getInstance().getDensityDpi() != 0 && LauncherEnvironmentManager.getInstance().getDensityDpi() == newConfig.densityDpi
                    && LauncherEnvironmentManager.getInstance().getScreenWidth() != 0 && LauncherEnvironmentManager.getInstance().getScreenWidth() != newScreenWidth
                    && newScreenWidth < newScreenHeight && !this.mIsInMultiWindowMode) {
                //resolution changed
                Logger.d("Launcher.Activity", "densityDpi has changed, restart process. densityDpi: " + newConfig.densityDpi +
                        ", mScreenWidth: " + LauncherEnvironmentManager.getInstance().getScreenWidth() +
                        ", screenWidth: " + newScreenWidth +
                        ", screenHeight: " + newScreenHeight +
                        ", mIsInMultiWindowMode: " + this.mIsInMultiWindowMode);
                LauncherUtilities.killProcess(android.os.Process.myPid(), "display size changed");
            }
        }
        BubbleManager.getInstance().dismissActivityView(false);
        initDeviceProfile();

        Logger.d("Launcher.Activity" + LauncherSpecialConstants.SPECIAL_BUSINESS_ACTIVITY, "onConfigurationChanged---oldConfig:" + mConfiguration);
        // The diff must be taken against the old configuration, so it has to run before
        // mConfiguration is overwritten by setTo below.
        int diff = ConfigDiffUtils.diffConfig(newConfig, mConfiguration);
        String deltString = ConfigDiffUtils.describeConfigChanges(diff);

        boolean isScreenSizeChange = ConfigDiffUtils.hasScreenSizeChange(diff);


        boolean isOrientationChange = ConfigDiffUtils.hasOrientationChange(diff);

        boolean isUIModeChange = ConfigDiffUtils.hasUiModeChange(diff);

        Logger.d("Launcher.Activity" + LauncherSpecialConstants.SPECIAL_BUSINESS_ACTIVITY, "onConfigurationChanged---configDiff:" + diff +
                ",configChanges:" + deltString + ",screenSizeChanged:" + isScreenSizeChange +
                ",orientationChanged:" + isOrientationChange + ",uiModeChanged:" + isUIModeChange);
        // From this point on, mConfiguration holds the new values and is the baseline for the next
        // change.
        mConfiguration.setTo(newConfig);
        if (mRecentsView != null) {
            mRecentsView.onActivityConfigurationChanged(newConfig);
        }
        if (isUIModeChange) {
            if (mFavoriteLayout != null) {
                mFavoriteLayout.refreshDetailsDialog();
            }
        }
        // The process is restarted when the layout direction in the new configuration disagrees
        // with the cached RTL flag. That flag is set once by initRtl in onCreate and is not
        // refreshed here, so the restart is the only path that picks up a new direction.
        if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK) == Configuration.SCREENLAYOUT_LAYOUTDIR_LTR && LauncherUtilities.isRtl()
                || (newConfig.screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK) == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL && !LauncherUtilities.isRtl()) {
            LauncherUtilities.killProcess(android.os.Process.myPid(), "onConfigurationChanged");
        }

        // A near-square small screen makes this method hide the drag layer and return early,
        // skipping all later work. For example, 320dp by 300dp gives a difference of 20, which is
        // under 60, so with SIZE_SMALL the method stops here. The open trace section is ended
        // before returning so begin and end calls stay paired.
        if (Math.abs(newConfig.screenHeightDp - newConfig.screenWidthDp) < 60 && (newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            if (mDragLayer != null) {
                mDragLayer.setVisibility(View.INVISIBLE);
            }
            Trace.traceEnd(8L);
            return;
        }
        Trace.traceEnd(8L);
        Trace.traceBegin(8L, "cnfgChngd_P2");
        AbstractFloatingView topOpenView = PopupContainerWithArrow.getOpenPopup(this);
        if (topOpenView != null && topOpenView.isOpen()) {
            topOpenView.close(false);
        }
        mOrientation = newConfig.orientation;
        if (UnLockAnimManager.getInstance().isFirstUnlockAnim() || !LauncherUtilities.isKeyguardLocked()) {
            if (!LauncherEnvironmentManager.getInstance().isLoading()) {
                LauncherUtilities.setViewsVisible("onConfigurationChanged", mDragLayer);
            }
        }
        // Re-read after the system applied the new configuration, so later checks see the current
        // multi-window state.
        mIsInMultiWindowMode = super.isInMultiWindowMode();
        updateNavMode();
        if (isMenuMode()) {
            switch (currentState) {
                case DRAG:
                case USER_FOLDER:
                case MENU:
                    switchState(LauncherState.WORKSPACE, null);
                    // After leaving menu mode for the workspace, snapping waits 200 ms, presumably
                    // so the state switch can settle first.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Launcher.getWorkspace(Launcher.this).snapToNearestPage();
                        }
                    }, 200L);
                    break;
                // A menu folder is left in two steps, first back to MENU and then to WORKSPACE, so
                // each transition runs in order.
                case MENU_FOLDER:
                    switchState(LauncherState.MENU, null);
                    switchState(LauncherState.WORKSPACE, null);
                    break;
            }
            if (mDragController != null && mDragController.isShown()) {
                mDragController.dismissGuide();
            }
        } else if (currentState == LauncherState.USER_FOLDER && isInMultiWindow()) {
            switchState(LauncherState.WORKSPACE, null);
        }
        Trace.traceEnd(8L);

        // Posted rather than run inline, so views are released and rebuilt after the current
        // configuration pass has finished. The drawer is pushed below the screen unless all-apps
        // is showing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseViews();
                reloadAfterBind(Launcher.this);
                if (getDrawerContainerView(Launcher.this) != null) {
                    getDrawerContainerView(Launcher.this).refreshCellPreviewBackgrounds();
                }
                if (!Launcher.this.isAllAppsState() && getDrawerContainer() != null) {
                    Launcher.this.getDrawerContainer().setTranslationY(LauncherEnvironmentManager.getInstance().getScreenHeight());
                }
            }
        });

        // Runs off the main thread. The request is flagged as a configuration change if
        // orientation, screen size or UI mode changed, so any one of the three is enough.
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Trace.traceBegin(8L, "cnfgChngd_update");
                LauncherEnvironmentManager.getInstance().initIconCellParams();
                Logger.d("Launcher.Activity", "onConfiguration send NAV_BAR_CHANGED request");
                RequestMessage message = new RequestMessage(41, LauncherMessage.Target2.ALL);
                message.setConfigChanged(isOrientationChange || isScreenSizeChange || isUIModeChange);
                message.setCaller("cnfgChngd_update");
                ResponsibilityChainManager.getInstance().sendRequest(message);
                reloadAfterBind(Launcher.this);
                Trace.traceEnd(8L);
            }
        });
        Trace.traceBegin(8L, "cnfgChngd_P3");
        if (finishCallback != null) {
            finishCallback.onConfigApplied();
        }

        LandscapeMultiWindowManager.getInstance().applyScaleToWorkspace(this, isMenuMode());
        LandscapeMultiWindowManager.getInstance().applyScaleToItems(this, isMenuMode());

        if (LauncherEnvironmentManager.getInstance().getLauncherConfig().isEnabled()) {
            if (isMenuMode()) {
                LauncherTransitionController.getInstance().unregisterRemoteAnimations("onConfigurationChanged");
            } else if (!VivoLauncherHelper.INSTANCE.get(this).isInRecents()) {
                LauncherTransitionController.getInstance().registerRemoteAnims("onConfigurationChanged");
            }
        }
        if (isMenuMode() && isWorkspaceTranslated() && LauncherUtilities.isNewLayoutAvailable()) {
            mCustomLayoutContainer.onOverlayScrollChanged(0.0f, true);
            mCustomLayoutContainer.hideMirafen();
        }

        Trace.traceEnd(8L);
        if (mSliderIndicator != null) {
            if (isMenuMode()) {
                mSliderIndicator.setIndicatorMenuMode(false);
            } else {
                mSliderIndicator.setIndicatorMenuMode(LauncherEnvironmentManager.getInstance().isHotseatVisible());
            }
        }

        if (LauncherEnvironmentManager.getInstance().getLauncherConfig().isEnabled()) {
            VivoAnimationUtils.getInstance().setClickedAppView(null);
            VivoAnimationUtils.getInstance().setClickWidgetView(null);
        }
        if (isAllAppsState() && getDrawerContainer() != null) {
            DrawerContainerView drawerContainer = getDrawerContainer();
            if (drawerContainer.getLetterSlideBar() instanceof LetterSlideBar) {
                LetterSlideBar letterSlideBar = (LetterSlideBar) drawerContainer.getLetterSlideBar();
                letterSlideBar.resetView();
            }
        }

    }

    public int mNavMode;
    public SysUINavigationMode.NavigationModeChangeListener mNavModeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Load time is recorded only for a fresh start, not after a process restart.
        if (!LoadTimeRecord.isProcessRestart()) {
            LoadTimeRecord.start(System.currentTimeMillis(), 3);
        }
        TraceHelper.INSTANCE.beginSection("LACT_OnCreate");
        long initT0 = LoadTimer.logStart("Launcher onCreate");
        Logger.logSpecial("Launcher.Activity", LauncherSpecialConstants.SPECIAL_BUSINESS_ACTIVITY, "onCreate");
        TraceHelper.INSTANCE.beginSection("BaseActivity onCreate");
        super.onCreate(savedInstanceState);
        TraceHelper.INSTANCE.endSection();
        if (LauncherEnvironmentManager.getInstance().isWideColorGamutSupported() && getWindow() != null) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
        initFirstLoading();
        // This takes a copy of the resources configuration so the later setTo calls change only
        // this baseline, not the resources' own object.
        mConfiguration = new Configuration(getResources().getConfiguration());
        LauncherTransitionController.onDestroy();

        VivoAnimationUtils.getInstance().setClickedItemInfo2(null);
        VivoAnimationUtils.getInstance().setClickedAppView(null);
        VivoAnimationUtils.getInstance().setClickWidgetView(null);
        UnLockAnimManager.getInstance().setTransparentDragLayer(false);
        BubbleManager.getInstance().dismissActivityView(true);
        initCoreComponents();
        mIsInMultiWindowMode = super.isInMultiWindowMode();
        updateNavMode();
        TraceHelper.INSTANCE.beginSection("VivoLauncherHelper_onCreate");
        VivoLauncherHelper.INSTANCE.get(this).onLauncherCreate(this);
        VivoSfAnimaHelper.INSTANCE.get(this).onLauncherCreate(this);
        TraceHelper.INSTANCE.endSection();
        TraceHelper.INSTANCE.beginSection("SysUINavigationMode_instance");
        SysUINavigationMode.INSTANCE.get(this).addModeChangeListener(mNavModeListener);
        TraceHelper.INSTANCE.endSection();
        TraceHelper.INSTANCE.beginSection("RotationHelper_new");
        mRotationHelper = new RotationHelper(this);
        TraceHelper.INSTANCE.endSection();
        TraceHelper.INSTANCE.beginSection("initDeviceProfile");
        initDeviceProfile();
        TraceHelper.INSTANCE.endSection();
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(layoutParams);
        destroyFunctionModule("onCreate");
        IconCache.getInstance().updateIconCache(false, "LauncherCreate");
        ChangedManager.getInstance(LauncherApplication.getInstance()).disableChangedHandler(0L, "Launcher.OnCreate");
        IconManager.getInstance();

        // Reset so the start sequence runs again for this new activity.
        mStarted = false;
        AppExecutors.execute(() -> {
            checkQuadeTixExist();
        });
        // Only one Launcher may exist per process. If an earlier instance is still recorded, the
        // process is killed before the static reference is replaced.
        if (instance != null) {
            LauncherUtilities.killProcess(android.os.Process.myPid(), "sLauncher exist");
        }
        mCreated = true;
        hasPendingSwitch = false;
        // This is set only after the duplicate check above, so the check still sees the previous
        // instance.
        instance = this;
        appTransitionManager = LauncherAppTransitionManagerImpl.getInstance(getApplicationContext());

        blurProgress = getResources().getConfiguration().fontScale;
        LauncherEnvironmentManager.getInstance().initLauncherCellXY();
        TraceHelper.INSTANCE.beginSection("initIconCellParams");
        LauncherEnvironmentManager.getInstance().initIconCellParams();
        TraceHelper.INSTANCE.endSection();
        // With checking disabled, the environment is marked initialized at once. With checking
        // enabled and a version name containing ".test", it is not marked here; a dialog is shown
        // whose button forwards a finish message.
        if (!LauncherEnvironmentManager.getInstance().getLauncherConfig().isCheckEnabled()) {
            LauncherEnvironmentManager.getInstance().setInitialized(true);
        } else {
            String versionName = getVersionName();
            if (versionName.contains(".test")) {
                DialogBuilder dialogBuilder = new DialogBuilder(this, -1);
                dialogBuilder.setTitle(2131886381);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setButton(2131886380,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String myPackageName = getPackageName();
                                forwardFinishMessage(Launcher.this, myPackageName);
                            }
                        }).show();
            } else {
                LauncherEnvironmentManager.getInstance().setInitialized(true);
            }
        }
        LauncherWallpaperManager.getInstance().initWallpaperAsync();
        LoadTimer.logEnd("Launcher onCreate", initT0);
        // Only on the first load is the user-locked receiver registered, and that is recorded in
        // exceptionFirstLoad.
        if (LauncherEnvironmentManager.getInstance().isFirstLoad()) {
            Logger.d("Launcher.Activity", "first load registerBroadcastReceiver:UserLockedBroadcast");
            UserLockedBroadcast.getInstance().register(LauncherApplication.getInstance());
            exceptionFirstLoad = true;
        }

        TraceHelper.INSTANCE.beginSection("mRotationHelper.initialize");
        mRotationHelper.initialize();
        TraceHelper.INSTANCE.endSection();
        TraceHelper.INSTANCE.beginSection("invokeForUpgrade");
        convertFromTranslucentActivity();
        TraceHelper.INSTANCE.endSection();
        TraceHelper.INSTANCE.beginSection("openDebugTraversal");
        DebugTraversal.open();
        TraceHelper.INSTANCE.endSection();

        TraceHelper.INSTANCE.beginSection("LauncherVirtualDisplayManager.getInstance().onCreate");
        VirtualDisplayManager.getInstance().attach(this);
        TraceHelper.INSTANCE.endSection();

        FolderIconUtilities.applyTypeface();

        TraceHelper.INSTANCE.endSection();
        LauncherUtilities.initRtl(LauncherApplication.getInstance().getResources());

        DialogHelper.setDialogEnabled(true);

        initLauncher();

        setExcludeFromRecents();
    }

    public DrawerContainerView mDrawerContainer;
    public ConfigChangeCallback finishCallback;
    public Workspace mWorkspace;
    public RecentsView mRecentsView;
    public DragLayer mDragLayer;
    public boolean isTransitioning;
    public Hotseat mHotseat;


    public float blurProgress;

    public FavoriteTotalLayout mFavoriteLayout;
    public CopyOnWriteArrayList<ActivityLifecycleListener> activityCallbacks;

    public boolean hasPendingSwitch = false;
    public boolean hasPendingSync;
    public List<ItemInfo2> pendingItems;
    public ViewStub allAppsGuideStub;

    public SliderIndicator mSliderIndicator;

    public CustomLayoutContainer mCustomLayoutContainer;
    public WorkspaceIndicatorContainer mIndicatorContainer;
    public OverFlowContainerIconView overflowIcon;
    public MenuTabHost mMenuTabHost;
    public MenuRootContainer mMenuRootContainer;
    public BottomDropTargetBar mBottomDropTargetBar;
    public WorkspacePreview mWorkspacePreview;
    public LinearLayout bottomBar;
    public Intent pendingIntent;
    public CancelOpenTargetBar mCancelOpenTargetBar;
    public LauncherState currentState;
    /**
     * Both the current and the previous state begin as WORKSPACE.
     */
    public LauncherState previousState = currentState = LauncherState.WORKSPACE;
    public LauncherPanel currentContainer;
    public AppRemoveManager appRemoveManager;
    public static volatile Launcher instance;
    public GuideHelper mDragController;
    public boolean attachedFlag = false;
    public boolean mWaitingForResume = false;

    public ArrayList<DialogInterface> mShowingDialogs;

    public AppLocateManager appLocateManager;
    public QuickstepAppTransitionManagerImpl appTransitionManager;
    public ImageView mLoadingGif;
    public pl.droidsonroids.gif.a_2 gifDrawable;
    public ImageView bgImageView;
    public View accessibilityOverlayView;
    public ImageView centerIconView;
    public int containSolnoVex;

    public boolean mDeferredBind;
    public boolean mDeferredResume;
    public boolean mRecreating;

}
