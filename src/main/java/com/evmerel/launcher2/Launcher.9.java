package com.evmerel.launcher2;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Trace;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.states.RotationHelper;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoLauncherTracker;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.settings.SettingsManager;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.LoadingDialogFragment;
import com.evmerel.launcher2.ui.MergeTipsView;
import com.evmerel.launcher2.ui.PopupManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.blur.TranslateBlurView;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.shakeanddeletebar.UninstallDropTarget;
import com.evmerel.launcher2.ui.widget.WidgetCommonDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import animation.AnimationCache;
import animation.AnimationPool;
import appwidget.AppWidgetHelper;
import appwidget.WidgetPreviewCache;
import blur.BlurBitmapCache;
import blur.BlurCache;
import cache.ViewCache;
import callbacks.CallbackRegistry;
import app.drag.DragController;
import drag.DragState;
import allapps.controller.AppLibraryViewController;
import drawer.DrawerManager;
import drawerview.DrawerViewUtils;
import feedback.FeedbackController;
import folder.AbsLive;
import folder.FolderContainer;
import app.upslide.GestureHelper;
import guide.GuideHelper;
import hand.HandModeManager;
import app.launcher.layout.LayoutSwitchManager;
import loading.LoadStatus;
import app.locate.AppLocateManager;
import locate.LocateTipsManager;
import log2.Logger;
import app.workspace.MenuPresenter;
import model.AppInfoCache;
import model.BindController;
import model.ItemInfoCache;
import app.launcher.LauncherModel;
import app.launcher.style.PelsaLiaManager;
import multiwindow.MultiWindowManager;
import preview.PreviewManager;
import app.launcher.debug.LoadTimeRecord;
import screenshot.SnapshotManager;
import search.GlobalSearchManager;
import shortcut.ShortcutManager;
import app.suggest.SuggestAnimManager;
import theme.ThemeHelper;
import launcher.transition.LauncherTransitionController;
import anim.UnLockAnimManager;
import util.Constants;
import util.PlatformUtils;
import util.ServiceBinder;
import app.util3.TraceHelper;
import app.util3.DraverioHelper;
import widget.WidgetHostManager;

/**
 * Launcher类， 一个桌面的Activity
 */

public class Launcher extends BaseDraggingActivity {
    public static volatile Launcher sInstance;
    public View accessibilityOverlayView;
    public FavoriteTotalLayout favoriteLayout;
    public FeedbackController feedbackController;
    public AllAppGuideLottieAnimationView allAppGuideView;
    public int displayFlag;
    public DragLayer dragLayer;
    public Workspace workspace;
    public RotationHelper mRotationHelper;
    public StateCallback stateCallback;
    public TextView titleView;
    public ImageView centerIconView;
    public ImageView mirafenIndicator;
    public ImageView indicatorSecond;
    public OverFlowContainerIconView overFlowContainerIconView;
    public MenuTabHost menuTabHost;
    /**
     * drawerContainer 包含两种状态，分别是概览和抽屉
     */
    public DrawerContainerView drawerContainer;
    public FolderContainer currentContainer;
    public MergeTipsView mergeTipsView;
    /**
     * 最近任务view
     */
    public RecentsView recentsView;
    public VivoDynamicBlurView dynamicBlurView;
    public TranslateBlurView translateBlurView;
    public boolean hasPendingSwitch = false;
    public LauncherState currentState;
    public boolean attachedFlag = false;
    public boolean canEnterLayoutSwitch = false;
    public boolean finishedFlag = false;
    public volatile boolean isBinding = false;
    public boolean isFirstResume = true;
    public CopyOnWriteArrayList<ActivityLifecycleListener> activityCallbacks;
    public AppLocateManager appLocateManager;
    public Intent pendingIntent;
    public GuideHelper mGuideHelper;
    /**
     * 弹窗类，加载，正在迁移等
     */
    public WeakReference<LoadingDialogFragment> loadingDialogRef;
    public WeakReference<WidgetCommonDialog> widgetDialogRef;
    public boolean isHomeKeyOper;

    /**
     * 设置界面返回时是否需要进入滚动特效设置
     */
    public boolean isFromSettingToScrollEffect;

    /**
     * 设置界面返回时是否需要打开moodCube
     */
    public boolean isFromSettingToPelsalia;
    public boolean homePressedDuringAnim;
    public boolean resetOnNewIntent;
    public boolean isInMultiWindowMode;
    public boolean dynamicBlurEnabled;
    public boolean dynamicBlurSwitching;
    public final Handler mainHandler;
    /**
     * 手势专用类
     */
    public GestureHelper gestureHelper;
    public ServiceConnection serviceConnection;
    public SysUINavigationMode.NavigationModeChangeListener mNavModeListener;

    /**
     * 桌面生命周期回调接口。
     */
    public interface ActivityLifecycleListener {
        void onActivityAttachedToWindow();

        void onActivityDestroy();

        void onActivityDetachedFromWindow();

        void onActivityPaused();

        void onActivityResumed();

        void onActivityStarted();

        void onActivityStopped();
    }

    public enum LauncherState {
        /**桌面*/
        WORKSPACE,
        /**概览*/
        MENU,
        /**拖动*/
        DRAG,
        /**文件夹*/
        USER_FOLDER,
        /**文件夹拖动*/
        USER_FOLDER_DRAG,
        LAYOUT_SWITCH,
        /**全部应用*/
        ALL_APPS,
        /**概览文件夹*/
        MENU_FOLDER,
        /**概览拖动*/
        MENU_DRAG,
        /**概览文件夹内部拖动*/
        MENU_FOLDER_DRAG,
        ALL_APPS_DRAG, // 全部应用拖动
        GLOBAL_SEARCH,
        /**概览手势*/
        MENU_HAND,
        /**概览右边全部应用*/
        MENU_ALL_APPS,
        /**概览右边全部应用拖动*/
        MENU_ALL_APPS_DRAG,
        /**概览右边去设置*/
        MENU_SETTING
    }

    @Override
    public void onDestroy() {
        TraceHelper.instance.beginTraceWithResult("onDestroy");
        Logger.logWithPrefix("Launcher.Activity", Constants.LOG_PREFIX, ":onDestroy");
        super.onDestroy();
        // Both unbind calls share one try block, so if ServiceBinder.unbind throws, unbindService
        // is skipped; the exception is only logged and teardown goes on.
        try {
            ServiceBinder.unbind();
            unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.printException("Launcher.Activity", "onDestroy exception =", e);
        }
        DrawerManager.getInstance().release();
        LauncherLoadManager.getInstance(LauncherApplication.getContext()).setLauncherRunning(false);
        VivoLauncherTracker.onLauncherDestroy(this);
        VivoLauncherHelper.INSTANCE.get(this).onLauncherDestroy(this);
        SysUINavigationMode.INSTANCE.get(this).removeModeChangeListener(mNavModeListener);
        LauncherEnvironmentManager.getInstance().setLauncherAlive(false);
        LauncherModel.getInstance(this).unregisterCallbacks();
        DrawerViewUtils.release();
        ItemInfoCache.getInstance().clear();
        AppInfoCache.getInstance().clear();
        AnimationCache.getInstance().clear();
        IconManager.getInstance().releaseIconRedrawObject();
        BlurCache.getInstance().clear();
        // Dropping all pending messages here keeps queued work from running against views that are
        // released further down.
        mainHandler.removeCallbacksAndMessages(null);
        if (workspace != null) {
            workspace.release();
        }
        if (activityCallbacks != null) {
            for (ActivityLifecycleListener callback : activityCallbacks) {
                if (callback != null) {
                    callback.onActivityDestroy();
                }
            }
        }
        // drawerContainer is dereferenced without a null check, unlike workspace and recentsView;
        // onDestroy relies on it having been created before the activity is destroyed.
        drawerContainer.destroy();
        BlurCache.getInstance().clear();
        BlurBitmapCache.getInstance().clear();
        clearCallbacks(1);
        clearPendingTasks();
        LauncherModel.getInstance(LauncherApplication.getContext()).stopLoader();
        // cancelDrag sits between two clearPendingTasks calls, so tasks queued while the loader
        // stops or the drag is cancelled are also dropped before the drag controller is ended.
        cancelDrag("onDestroy");
        clearPendingTasks();
        DragController.getInstance().endDrag("onDestroy");
        cancelAnimations();
        if (allAppGuideView != null) {
            allAppGuideView.release();
            allAppGuideView = null;
        }
        try {
            DialogFragment dialog = getLoadingDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.printException("Launcher.Activity", "onDestroy dialog exception =", e);
        }
        loadingDialogRef = null;
        WidgetHostManager.getInstance().release();
        closeFloatingViews();
        setOnDialogDismissListener(null);
        dismissTipsDialog();
        unregisterReceivers();
        CallbackRegistry.getInstance().setLauncherCallback(null);
        CallbackRegistry.getInstance().setStateCallback(null);
        CallbackRegistry.getInstance().setDragCallback(null);
        ThemeHelper.setLauncher(null);
        BindController.getInstance().setCallback(null);
        BindController.getInstance().clear();
        PreviewManager.getInstance().setLauncher(null);
        ShortcutManager.getInstance().setCallback(null);
        SnapshotManager.getInstance().release();
        ViewCache.getInstance().clear();
        mRotationHelper.destroy();
        LauncherTransitionController.release();
        PelsaLiaManager.getInstance().release();
        // sInstance is nulled only after the singletons holding callbacks into this activity have
        // been detached, so those releases can still reach the instance during teardown.
        sInstance = null;
        AnimationPool.release();
        BubbleManager.getInstance().release();
        UnLockAnimManager.getInstance().release();
        PopupManager.getInstance().release();
        AppWidgetHelper.getInstance(this).getHost().setCallback(null);
        releaseViews();
        if (recentsView != null) {
            recentsView.onActivityDestroy();
        }
        widgetDialogRef = null;
        WidgetPreviewCache.getInstance().clear();
        UninstallDropTarget.release();
        HideAppsManager.getInstance().release();
        unregisterObservers();
        IconController.getInstance(this).clear();
        ShortcutManager.getInstance().clear();
        LocateTipsManager.getInstance().dismiss();
        if (feedbackController != null) {
            feedbackController.release();
        }
        TraceHelper.instance.endTraceInstance();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.verbose("Launcher.Activity", ":onDetachedFromWindow");
        if (attachedFlag) {
            attachedFlag = false;
        }
        if (activityCallbacks != null) {
            for (ActivityLifecycleListener callback : activityCallbacks) {
                if (callback != null) {
                    callback.onActivityDetachedFromWindow();
                }
            }
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        mRotationHelper.setCurrentTransitionRequest(0);
    }


    /**
     * 按键请求处理
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While a drag is in progress, key-ups skip all launcher handling, including the HOME
        // cleanup below.
        if (DragState.getInstance().isDragging()) {
            return super.onKeyUp(keyCode, event);
        }

        if (null == workspace) {
            return super.onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            boolean isActivityViewOperating = BubbleManager.getInstance().isActivityViewOpen();
            if (isActivityViewOperating) {
                BubbleManager.getInstance().closeActivityView(true);
            }
            Logger.d("Launcher.Activity", "onHomeKey, isActivityViewOpen " + isActivityViewOperating);
            if (recentsView != null && recentsView.isShown()) {
                recentsView.startHome(hasWindowFocus());
            }
        }
        switch (currentState) {
            // OTG paging keys are handled only on the workspace with window focus; every other
            // state falls through to the default key handling.
            case WORKSPACE:
                if (hasWindowFocus()) {
                    int defaultPage = workspace.getDefaultPage();
                    int currentPage = workspace.getCurrentPage();
                    int pageCount = workspace.getChildCount();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_PAGE_UP:
                            if (currentPage != 0) {
                                workspace.snapToPage((currentPage - 1));
                            }
                            if (Logger.isDebug) {
                                Logger.d("OTG", "KEYCODE_PAGE_UP");
                            }
                            return true;
                        case KeyEvent.KEYCODE_PAGE_DOWN:
                            // With pageCount 5 and currentPage 4, the last page, PAGE_DOWN does
                            // nothing; otherwise it moves one page right. An empty workspace gives
                            // pageCount - 1 = -1, which never matches a real page.
                            if (currentPage != (pageCount - 1)) {
                                workspace.snapToPage((currentPage + 1));
                            }
                            if (Logger.isDebug) {
                                Logger.d("OTG", "KEYCODE_PAGE_DOWN");
                            }
                            return true;
                        case KeyEvent.KEYCODE_MOVE_HOME:
                            if (currentPage != defaultPage) {
                                workspace.snapToPage(defaultPage);
                            }
                            if (Logger.isDebug) {
                                Logger.d("OTG", "KEYCODE_MOVE_HOME");
                            }
                            return true;
                        case KeyEvent.KEYCODE_MOVE_END:
                            // MOVE_END targets the last page index; for 5 pages that is index 4.
                            pageCount = (pageCount - 1);
                            if (currentPage != pageCount) {
                                workspace.snapToPage(pageCount);
                            }
                            if (Logger.isDebug) {
                                Logger.d("OTG", "KEYCODE_MOVE_END");
                            }
                            return true;
                    }

                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiMode, Configuration newConfig) {
        Logger.logWithPrefix("Launcher.Activity", Constants.LOG_PREFIX,
                "onMultiWindowModeChanged isMultiMode = " + isInMultiMode);
        isInMultiWindowMode = isInMultiMode;
        if (translateBlurView != null && accessibilityOverlayView != null && isInMultiMode) {
            translateBlurView.hideBlur();
            accessibilityOverlayView.setVisibility(View.GONE);
        }
        // Leaving multi-window mode in an all-apps state restores the blur overlay at clarity 0
        // and shows the accessibility overlay again; entering multi-window hides both.
        if (translateBlurView != null && accessibilityOverlayView != null && !isInMultiMode
                && (getState() == LauncherState.ALL_APPS || getState() == LauncherState.ALL_APPS_DRAG)) {
            Logger.d("Launcher.Activity", "onMultiWindowModeChanged show blur view.");
            translateBlurView.showBlur();
            translateBlurView.setClarity(0);
            accessibilityOverlayView.setVisibility(View.VISIBLE);
        }

        if (isInMultiWindowMode) {
            LauncherTransitionController transitionControler = LauncherTransitionController.getInstance();
            // A running app-open animation is ended at once when entering multi-window, so it does
            // not finish against the changed window size.
            if (transitionControler.isOpenAnimRunning() && transitionControler.getActiveTarget() != null) {
                Logger.info("Launcher.Activity", "enter into multiWindowMode, end the open app anim");
                transitionControler.getActiveTarget().end();
            }
            MultiWindowManager.getInstance().refreshAllIcons();
            LauncherWallpaperManager.getInstance().resetWallpaper(getInstance(), "onMultiWindowModeChanged");
        } else {
            onExitMultiWindow();
            if (null != workspace) {
                workspace.refreshLayout();
            }
            MultiWindowManager.getInstance().refreshIconsVisibility();
            // Wallpaper dim and blur are restored only when no user folder is open and the
            // workspace is not translated; those states manage the wallpaper themselves.
            if (!isUserFolderOpen() && !isWorkspaceTranslated()) {
                if (getInstance() != null && getInstance().getDrawerContainer() != null
                        && (isAllAppsState() || currentState == LauncherState.ALL_APPS_DRAG)) {
                    LauncherWallpaperManager.getInstance().setWallpaperDim(getInstance(), true, "onMultiWindowModeChanged");
                    LauncherWallpaperManager.getInstance().setWallpaperBlur(getInstance(), true, "onMultiWindowModeChanged");
                    getInstance().getDrawerContainer().updateContentDeltaY(
                            getInstance().getDrawerContainer().getContentDeltaY());
                }
                else {
                    LauncherWallpaperManager.getInstance().resetWallpaper(getInstance(), "onMultiWindowModeChanged");
                }
            }
            //分屏或退出分屏后刷新界面信息处理
            if (LauncherEnvironmentManager.getInstance().getConfig().isFoldScreen()
                    && (isUserFolderOpen() || isMenuFolderState())) {
                resetWorkspaceScale();
            }
        }

        if (favoriteLayout != null) {
            favoriteLayout.updateBottomMargin();
        }
        if (recentsView != null) {
            recentsView.onMultiWindowModeChanged();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Loading type 2 restarts the load timer at each new intent, so load-time records measure
        // from this intent.
        if (LoadTimeRecord.loadingType == 2) {
            LoadTimeRecord.startTime = System.currentTimeMillis();
        }
        super.onNewIntent(intent);
        Logger.logWithPrefix("Launcher.Activity", Constants.LOG_PREFIX, ":onNewIntent");

        BubbleManager.getInstance().closeActivityView(true);
        if (getInstance().getFloatingDialog() != null && getInstance().getFloatingDialog().isShowing()) {
            getInstance().getFloatingDialog().dismiss();
        }

        homePressedDuringAnim = false;

        // Extras are read inside a try block; if reading fails, the flags keep their earlier
        // values, and isHomeKeyOper is reset to false in onPause.
        try {
            isHomeKeyOper = intent.getBooleanExtra("android.intent.extra.FROM_HOME_KEY", false);
            isFromSettingToScrollEffect = intent.getBooleanExtra("extra_scrolling_setting", false);
            isFromSettingToPelsalia = intent.getBooleanExtra("extra_open_pelsalia_guide", false);
        } catch (Exception e) {
            Logger.error("Launcher.Activity", e.toString());
        }

        Logger.d("Launcher.Activity", "isHomeKeyOper =" + isHomeKeyOper
                        + ",isFromSettingToScrollEffect =" + isFromSettingToScrollEffect
                        + ",isFromSettingToPelsalia =" + isFromSettingToPelsalia);
        if (isHomeKeyOper && LauncherEnvironmentManager.getInstance().getConfig().getSlideMode() == 1) {
            GlobalSearchManager.getInstance().getFolderSearch().setFromHomeKey(true);
        }

        try {
            if (PlatformUtils.WorkProfile.isSupported()
                    && "android.intent.action.SHOW_WORK_APPS".equals(intent.getAction())) {
                Logger.info("Launcher.Activity", "Action:ACTION_SHOW_WORK_APPS");
                if (LauncherEnvironmentManager.getInstance().isDrawerStyle() && drawerContainer != null) {
                    drawerContainer.setSelected(0);
                    drawerContainer.openDrawer(true, null);
                } else if (workspace != null) {
                    workspace.snapToPage(workspace.getDefaultPage());
                }
                // The work-apps action counts as a home-key press, so the home-key handling below
                // also runs for it.
                isHomeKeyOper = true;
            }
        } catch (Exception e) {
            Logger.printException("Launcher.Activity", "show all apps exception : ", e);
        }

        // For a home press, an open recents view or mood cube is closed and the intent ends there;
        // a press during the close animation is only recorded in homePressedDuringAnim.
        if (isHomeKeyOper) {
            if (recentsView != null && recentsView.isShown()) {
                recentsView.startHome(hasWindowFocus());
                return;
            }
            if (PelsaLiaManager.getInstance().isShowing()) {
                PelsaLiaManager.getInstance().close("Launcher.Activity-onNewIntent");
                return;
            }
            if (LauncherTransitionController.getInstance().isCloseAnimRunning()) {
                homePressedDuringAnim = true;
            }
            // A home press while workspace pages are still moving is ignored, so the page snap is
            // not interrupted.
            if (workspace != null && workspace.isPageMoving() && isWorkspaceVisible()) {
                Logger.warn("Launcher.Activity", "onNewIntent, page moving, return");
                return;
            }
        }

        VivoLauncherTracker.onLauncherNewIntent(this);
        VivoLauncherHelper vivoLauncher = VivoLauncherHelper.INSTANCE.get(this);
        vivoLauncher.onLauncherNewIntent(this);
        resetOnNewIntent = false;
        if (null != mGuideHelper) {
            if (mGuideHelper.isShowing()) {
                mGuideHelper.dismiss();
            }
        }

        if (PopupContainerWithArrow.getOpen(this) != null) {
            AbstractFloatingView popup = PopupContainerWithArrow.getOpen(this);
            if (popup != null && popup.isOpen()) {
                popup.close(true);
            }
        }

        // Each early return below consumes the intent before pendingIntent is set, so these
        // intents are never stored as pending.
        if (canEnterLayoutSwitch && LayoutSwitchManager.getInstance().shouldEnterLayoutSwitch(intent)) {
            Logger.d("Launcher.Activity", "intent is null or should enter layout switch mode");
            LocateTipsManager.getInstance().dismiss();
            return;
        } else if (isFromSettingToPelsalia) {
            // Each settings return flag is cleared before it is acted on, so a later intent
            // without the extra does not repeat the action.
            isFromSettingToPelsalia = false;
            switchState(LauncherState.WORKSPACE, null);
            PelsaLiaManager.getInstance().open(3);
            Logger.d("Launcher.Activity", "should open pelsalia");
            return;
        } else if (isFromSettingToScrollEffect) {
            isFromSettingToScrollEffect = false;
            LocateTipsManager.getInstance().dismiss();
            enterScrollingSetting();
            Logger.d("Launcher.Activity", "intent is null or should enter scrolling setting mode");
            return;
        }

        if (getMenuRootContainer() != null && getMenuRootContainer().getPresenter() instanceof MenuPresenter) {
            ((MenuPresenter) getMenuRootContainer().getPresenter()).clearTabs();
        }

        if (hasPendingSwitch) {
            hasPendingSwitch = false;
        }

        // With the lock screen showing, or an app-locate animation running, the intent is dropped
        // after only the common cleanup above.
        if (dragLayer != null && dragLayer.isLockScreen()) {
            Logger.d("Launcher.Activity", "AppLocateManager isLockScreen.....return ");
            return;
        }

        if (appLocateManager != null && appLocateManager.isAnimRunning()) {
            Logger.d("Launcher.Activity", "AppLocateManager is locate animing.....return ");
            return;
        }

        // When an app-locate intent is handled, an open user folder is closed and scaling is reset
        // to 1 so the located icon shows at normal size.
        if (appLocateManager != null && appLocateManager.handleAppLocateIntent(intent)) {
            if (isUserFolderOpen()) {
                AbsLive solnoVex = currentContainer;
                if (solnoVex != null && solnoVex.isOpen()) {
                    currentContainer.close(false);
                }
                switchState(LauncherState.WORKSPACE, currentContainer);
            }
            if (isAllAppsState() && !LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                switchState(LauncherState.WORKSPACE, null);
            }
            if (null != dragLayer) {
                dragLayer.setScaleY(1.0f);
                dragLayer.setScaleX(1.0f);
            }
            Logger.d("Launcher.Activity", "AppLocateManager will locate app.");
            return;
        }

        pendingIntent = intent;

        if (appLocateManager != null && appLocateManager.handleTipsIntent(intent, currentContainer)) {
            Logger.d("Launcher.Activity", "AppLocateManager isLocationTypeFromTips.....");
        }

        if ("android.intent.action.MAIN".equals(intent.getAction())) {
            HideAppsManager.getInstance().refresh();

            if (CtsUserManager.getInstance().isCtsUser()) {
                handleCtsUser();
            }

            // Only reset the current screen's scroll when the activity had finished earlier and
            // this intent did not merely bring an existing task to the front; a brought-to-front
            // intent keeps the user's scroll position.
            if (finishedFlag && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
                if (workspace != null && workspace.getCurrentScreen() != null) {
                    workspace.getCurrentScreen().resetScroll();
                }
            }
        }

        if (null != mergeTipsView) {
            mergeTipsView.setVisibility(View.GONE);
        }
        closeFloatingViews();
        if (recentsView != null && recentsView.isShown()) {
            recentsView.startHome(hasWindowFocus());
        } else if (isInUserFolder()) {
            // A home press inside a folder during an active drag leaves the state unchanged; a
            // folder drag without an active drag falls back to a workspace drag.
            if (DragState.getInstance().isDragging()) {
                return;
            }
            if (getState() == LauncherState.USER_FOLDER_DRAG) {
                switchState(LauncherState.DRAG, null);
            } else {
                switchState(LauncherState.WORKSPACE, null);
            }
        } else if (isWorkspaceState()) {
            if (HandModeManager.getInstance().isPending()) {
                LocateTipsManager.getInstance().show();
            }

            if (!isBinding && null != workspace) {
                boolean hasFocus = hasWindowFocus();
                Logger.d("Launcher.Activity", "onNewIntent hasFocus :" + hasFocus);
                if (hasFocus && !LauncherTransitionController.getInstance().isHomeAnimRunning()) {
                    if (getOpenFolder() != null && getOpenFolder().isAnimRunning()) {
                        Logger.d("Launcher.Activity", "onNewIntent folder anim is running");
                    } else if (isHomeKeyOper) {
                        // Pages are reset and the workspace returns to the default screen only
                        // with focus, with no home animation running, and with no folder animation
                        // running.
                        workspace.resetPages(0, workspace.getPageCount(), 0);
                        workspace.moveToDefaultScreen(true);
                    }
                }
            }
        } else if (isAllAppsState()) {
            Logger.d("Launcher.Activity", "isAllAppState: isHomeKeyOper " + isHomeKeyOper);
            if (isHomeKeyOper) {
                // Home key mode 0 means going to the default page; in any other mode, when the
                // activity has not finished, the reset after the drawer closes is delayed.
                boolean isGoDefaultPage = SettingsManager.getInstance().getHomeKeyMode() == 0;
                setShouldDelayReset(!finishedFlag && !isGoDefaultPage);
                drawerContainer.closeDrawer(finishedFlag, true);
            } else {
                Logger.d("Launcher.Activity", "other application back key caused newIntent");
            }
        } else if (!isWorkspaceState()) {
            Logger.d("Launcher.Activity", "!isWorkspaceState()");
            if (getState() == LauncherState.USER_FOLDER_DRAG) {
                switchState(LauncherState.DRAG, null);
            } else if (getState() == LauncherState.MENU_FOLDER) {
                switchState(LauncherState.MENU, null);
            } else {
                Logger.d("Launcher.Activity", "LAYOUT_SWITCH");
                if (getState() != LauncherState.LAYOUT_SWITCH && isHomeKeyOper) {
                    // While the app library's open animation runs from MENU, the home press is
                    // ignored, so the animation is not cut short by a state switch.
                    boolean wasAppLibraryAnimating = getState() == LauncherState.MENU && drawerContainer != null
                            && (drawerContainer.getViewController() instanceof AppLibraryViewController)
                            && drawerContainer.getViewController().isOpenAnimRunning();
                    if (wasAppLibraryAnimating) {
                        Logger.d("Launcher.Activity", "AppLibrary open anim is running, so return!");
                        return;
                    }
                    Logger.d("Launcher.Activity", "homeNotNormal: home menu to workspace");
                    switchStateAnimated(LauncherState.WORKSPACE, null);
                }
            }
        }
    }

    @Override
    public void onPause() {
        Trace.traceBegin(8L, "LauPause_super");
        // Bit 2 of displayFlag is cleared on pause.
        displayFlag &= ~2;
        Logger.logWithPrefix("Launcher.Activity", Constants.LOG_PREFIX, "onPause");
        super.onPause();
        Trace.traceEnd(8L);
        Trace.traceBegin(8L, "LauPause_self");

        isHomeKeyOper = false;
        VivoLauncherHelper vivoLL = VivoLauncherHelper.INSTANCE.get(this);
        vivoLL.onLauncherPause(this);
        // isFirstResume is set back to true on every pause, so the next resume is handled as a
        // first resume.
        isFirstResume = true;
        hasPendingSwitch = false;

        if (UnLockAnimManager.getInstance().isRunning()) {
            UnLockAnimManager.getInstance().cancel();
        }

        setPaused(true);
        if (activityCallbacks != null) {
            for (ActivityLifecycleListener callback : activityCallbacks) {
                if (callback != null) {
                    callback.onActivityPaused();
                }
            }
        }

        if (workspace != null) {
            workspace.setSearchDetectable(false);
        }

        if (mainHandler != null) {
            // Message 7 is removed on pause so it does not fire while the launcher is in the
            // background.
            mainHandler.removeMessages(7);
        }
        SuggestAnimManager.getInstance().cancel();
        Trace.traceEnd(8L);
    }

    @Override
    public void onRestart() {
        Logger.logWithPrefix("Launcher.Activity", Constants.LOG_PREFIX, ":onRestart");
        super.onRestart();
        final LoadingDialogFragment dialog = getLoadingDialog();
        // The loading dialog is dismissed on restart only when no data migration is running and a
        // layout restore is either not running or already finished loading.
        if (dialog != null
                && dialog.getFragmentManager() != null
                && !LauncherEnvironmentManager.getInstance().isDataMigrating()
                && (!LauncherEnvironmentManager.getInstance().isLayoutRestoring() || LoadStatus.isFinished())) {
            dialog.dismiss();
        }

        if (dynamicBlurView != null && isWorkspaceState()) {
            dynamicBlurView.dismiss(false, null);
        }

        // When the launcher comes back with the workspace translated and mirafen enabled, the
        // return to mirafen is reported.
        if (isWorkspaceTranslated() && LauncherEnvironmentManager.getInstance().getConfig().isMirafenEnabled()) {
            DraverioHelper.reportBackToMirafen(true);
        }
    }
}
