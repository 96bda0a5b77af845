package com.evmerel.launcher2;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.bubblet.VirtualDisplayManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.WidgetInfo3;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.popup.UseSkillGuidePopup;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;
import com.evmerel.launcher2.settings.LauncherStylePreference;
import com.evmerel.launcher2.oblalin.thread.SuggestUpdateThread;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.LoadingDialogFragment;
import com.evmerel.launcher2.ui.MergeTipsView;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.blur.TranslateBlurView;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.ui.smallwindow.CancelOpenTargetBar;
import com.evmerel.launcher2.ui.widget.WidgetCommonDialog;

import launcher.transition.LauncherTransitionController;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dialog.AlertDialog2;
import dialog.DialogBuilder;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import app.remote.SolnoVexModel;

import app.launcher.LauncherModel;

import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.ViewOnDrawExecutor;

import app.widget.LauncherWidgetHost;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.launcher.debug.LazyLoadManager;
import app.launcher.util.HeavyWorker;
import app.launcher.util.DesktopIconUpdater;
import app.hide.HideAppWorker;
import app.launcher.style.PelsaLiaManager;
import app.launcher.contract.LauncherPanel;
import control.LauncherController;
import iconstyle.VivoAnimationUtils;
import launcher.upslide.UpSlideServiceManager;
import calendar.icon.DynamicIconBase;
import log2.Logger;
import log2.LoadTimer;
import app.upslide.GestureHelper;

/**
 * Home-screen activity that owns the workspace, hotseat, drawer and drag layer views, tracks the
 * current and previous LauncherState, and hosts the loading, guide and settings dialogs.
 */
public class Launcher extends BaseDraggingActivity {
    public AnimationListener mLoadingGif;
    public ViewStub viewStub;
    public SolnoVexModel favoriteModel;
    public AllAppGuideLottieAnimationView allAppGuideView;
    public DragLayer dragLayer;
    public Workspace workspace;
    public WorkspacePreview workspacePreview;
    public UseSkillGuidePopup useSkillGuidePopup;
    public BottomDropTargetBar bottomDropTargetBar;
    public ConfigChangeCallback2 configChangeCallback;
    public CancelOpenTargetBar cancelOpenTargetBar;
    public ConfigChangeCallback2 pendingConfigChangeCallback;
    public TextView textView;
    public ImageView imageView;
    public ImageView secondImageView;
    public Hotseat hotseat;
    public OverFlowContainerIconView overflowIcon;
    public SliderIndicator sliderIndicator;
    public int cellCount;
    public MenuRootContainer menuRootContainer;
    public AlertDialog2 globalSearchHolder;
    public WeakReference<Activity> activityRef;
    public DrawerContainerView drawerContainer;
    public MergeTipsView mergeTipsView;
    public TextView summaryText;
    public boolean isTransitioning;
    public VivoDynamicBlurView dynamicBlurView;
    public TranslateBlurView translateBlurView;
    public boolean initFlag = false;
    public boolean resumeFlag = false;
    public LauncherState currentState;
    /**
     * Both states start as WORKSPACE; the chained assignment sets currentState first, then
     * previousState.
     */
    public LauncherState previousState = currentState = LauncherState.WORKSPACE;
    public boolean switchFlag = false;
    /**
     * Volatile because it may be read from threads other than the one that writes it.
     */
    public volatile boolean loadFlag = true;
    public boolean enableFlag = true;
    public boolean changeFlag = false;
    public int count = 0;
    public final int configValue;
    /**
     * Copy-on-write list, so listeners can be added while callbacks are being iterated without a
     * ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<ActivityLifecycleListener> activityCallbacks;
    public LauncherController launcherController;
    public GifDrawable gifView;
    public Intent intent;
    public WeakReference<LoadingDialogFragment> loadingDialogRef;
    public WeakReference<WidgetCommonDialog> widgetDialogRef;
    public boolean runFlag;
    public boolean showFlag;
    public int mOrientation;
    public boolean isInMultiWindowMode;
    public boolean restoreFlag;
    public List<Runnable> pendingRunnables;
    public int savedValue;
    public final int fixedValue;
    public boolean finishSettingsPending;
    public GestureHelper gestureHelper;

    /**
     * Callbacks that mirror the activity's lifecycle and window attach and detach events, for
     * components that cannot override Activity methods.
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

    /**
     * The ordinal order is part of the type; add new states at the end if any caller stores or
     * compares ordinals.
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

    public TextView getSummaryText() {
        return summaryText;
    }

    public LauncherState getPreviousState() {
        return previousState;
    }

    public boolean isTransitioning() {
        return isTransitioning;
    }

    public MergeTipsView getMergeTipsView() {
        return mergeTipsView;
    }

    public MenuRootContainer getMenuRootContainer() {
        return menuRootContainer;
    }

    public SolnoVexModel getFavoriteModel() {
        return favoriteModel;
    }

    /**
     * The scale is reset even when no gesture animation is running, so a half-finished app-to-home
     * shrink never leaves the drag layer or blur view scaled.
     */
    public void cancelQuickCloseAnimAndResetDraglayerAndBlurView() {
        MainThreadInitializedObject<VivoLauncherHelper> mainThreadInitializedObject = VivoLauncherHelper.INSTANCE;
        boolean isGestureExitAppRunning = mainThreadInitializedObject.get(this).isGestureExitAppRunning();
        boolean isGestureExitWallpaperAnimRunning = mainThreadInitializedObject.get(this).isGestureExitWallpaperAnimRunning();
        Logger.debug("Launcher.Activity", "cancelQuickCloseAnimAndResetDraglayerAndBlurView - isGestureExitAppRunning: " +
                isGestureExitAppRunning + ", isGestureExitWallpaperAnimRunning: " + isGestureExitWallpaperAnimRunning);
        // Ends the exit animation with false before the scale is forced back to 1, so the
        // animation cannot overwrite the reset on a later frame.
        if (isGestureExitAppRunning || isGestureExitWallpaperAnimRunning) {
            VivoOtherActivityGestureProcessor.get(this).endAppToHomeAnim(false);
            Logger.debug("Launcher.Activity", "cancelQuickCloseAnimAndResetDraglayerAndBlurView");
        }
        DragLayer dragLayer = this.dragLayer;
        if (dragLayer != null) {
            dragLayer.setScaleX(1.0f);
            this.dragLayer.setScaleY(1.0f);
        }
        VivoDynamicBlurView vivoDynamicBlurView = this.dynamicBlurView;
        if (vivoDynamicBlurView != null) {
            vivoDynamicBlurView.setScaleX(1.0f);
            this.dynamicBlurView.setScaleY(1.0f);
        }
    }

    /**
     * Lets every widget release its resources, then drops the host's views. It stops early, after
     * the per-widget pass, when the widget manager or host is null.
     */
    public final void recycleWidgets() {
        VersionedList<WidgetInfo3> widgetsList = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        if (widgetsList != null && widgetsList.size() > 0) {
            // size() is read on each pass, so the loop follows the list's current length; null
            // entries are skipped.
            for (int i = 0; i < widgetsList.size(); i++) {
                WidgetInfo3 widgetInfo3 = widgetsList.get(i);
                if (widgetInfo3 != null) {
                    widgetInfo3.onRecycle();
                }
            }
        }
        if (LauncherApplication.getInstance().getAppWidgetManager() == null || LauncherApplication.getInstance().getAppWidgetManager().getWidgetHost() == null) {
            return;
        }
        ((LauncherWidgetHost) LauncherApplication.getInstance().getAppWidgetManager().getWidgetHost()).clearHostViews();
        ((LauncherWidgetHost) LauncherApplication.getInstance().getAppWidgetManager().getWidgetHost()).releaseHostView();
    }

    /**
     * Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
     */
    public boolean isInLandscapeMultiWindowMode() {
        return this.isInMultiWindowMode && this.mOrientation == 2;
    }

    /**
     * Tears down every view-bound item so the desktop can be rebuilt in a new layout style, then
     * returns the state to WORKSPACE. A scene value of 1 leaves the style and settings screens
     * open; any other value closes them.
     */
    public final void desktopLayoutStyleChanged(int i10) {
        Logger.debug("Launcher.Activity", "desktopLayoutStyleChanged");
        Hotseat hotseat = this.hotseat;
        if (hotseat != null) {
            hotseat.resetState();
        }
        DrawerContainerView drawerContainerView = this.drawerContainer;
        if (drawerContainerView != null) {
            if (drawerContainerView.needsReset()) {
                this.drawerContainer.reset();
            }
            // Visibility 0 is View.VISIBLE. The drawer is only hidden when it can actually be
            // seen, meaning visible with non-zero alpha.
            if (this.drawerContainer.getVisibility() == 0 && this.drawerContainer.getAlpha() > 0.0f) {
                this.drawerContainer.hide(false, true, false);
            }
            this.drawerContainer.setSelected(0);
            this.drawerContainer.updateState(false);
        }
        LottieAnimationView allAppGuideView = this.allAppGuideView;
        if (allAppGuideView != null) {
            allAppGuideView.v();
            this.allAppGuideView.i();
        }
        // Inner containers are emptied before their parents so no child view is left attached to a
        // detached container.
        Hotseat hotseat2 = this.hotseat;
        if (hotseat2 != null) {
            hotseat2.removeAllItems();
            HotseatCellLayout content = this.hotseat.getContent();
            if (content != null) {
                ShortcutAndWidgetContainer shortcutAndWidgetContainer = content.getShortcutAndWidgetContainer();
                if (shortcutAndWidgetContainer != null) {
                    shortcutAndWidgetContainer.removeAllViews();
                }
                content.removeAllViews();
                content.release();
            }
        }
        clearOriginFolderViews();
        OverFlowContainerIconView overFlowContainerIconView = this.overflowIcon;
        if (overFlowContainerIconView != null) {
            overFlowContainerIconView.clearIcons();
            this.overflowIcon.release();
        }
        // Widgets are removed before the workspace pages are emptied and reset.
        removeAllWidgets();
        Workspace workspace = this.workspace;
        if (workspace != null) {
            int childCount = workspace.getChildCount();
            // childCount is read once before the loop. That is valid because the loop removes only
            // the children inside each page, not the pages themselves.
            for (int i11 = 0; i11 < childCount; i11++) {
                // The cast assumes every workspace child is a CellLayout; any other child type
                // throws ClassCastException.
                CellLayout cellLayout = (CellLayout) this.workspace.getChildAt(i11);
                if (cellLayout != null) {
                    ShortcutAndWidgetContainer shortcutAndWidgetContainer2 = cellLayout.getShortcutAndWidgetContainer();
                    if (shortcutAndWidgetContainer2 != null) {
                        shortcutAndWidgetContainer2.removeAllViews();
                    }
                    cellLayout.removeAllViews();
                }
            }
            this.workspace.removeAllViews();
        }
        DynamicIconBase.reset();
        DragLayer dragLayer = this.dragLayer;
        if (dragLayer != null) {
            dragLayer.clearAnimations();
        }
        Workspace workspace2 = this.workspace;
        if (workspace2 != null) {
            workspace2.resetPages();
        }
        // Runs after the views are cleared, so state listeners see an empty workspace.
        setLauncherState(LauncherState.WORKSPACE, null);
        UpSlideServiceManager.getInstance().onDrawerLayoutStyleChanged(LauncherEnvironmentManager.getInstance().getDrawerLayoutStyle());
        VivoAnimationUtils.getInstance().setClickedItemInfo2(null);
        VivoAnimationUtils.getInstance().setClickedAppView(null);
        VivoAnimationUtils.getInstance().setClickWidgetView(null);
        LauncherTransitionController.release();
        VirtualDisplayManager.getInstance().release();
        Logger.debug("Launcher.Activity", "desktopLayoutStyleChanged scene =" + i10);
        // Scene 1 keeps the style and settings screens open
        if (i10 != 1) {
            if (LauncherStylePreference.getInstance() != null) {
                LauncherStylePreference.getInstance().finish();
            }
            if (LauncherSettingsPreference.getInstance() != null) {
                LauncherSettingsPreference.getInstance().finish();
            }
        }
    }

    /**
     * Empties the paged view of every open OriginFolder. Returns early when the model has no
     * folder map.
     */
    public final void clearOriginFolderViews() {
        VersionedSparseArray<FolderInfo> folderMap = LauncherModel.getInstance(this).getFolderMap();
        if (folderMap == null) {
            return;
        }
        for (int i10 = 0; i10 < folderMap.size(); i10++) {
            FolderInfo valueAt = folderMap.valueAt(i10);
            // Assumes the folder map has no null values; only folders with an active OriginFolder
            // panel are touched.
            if (valueAt.getActiveFolder() != null) {
                LauncherPanel activeFolder = valueAt.getActiveFolder();
                if (activeFolder instanceof OriginFolder) {
                    OriginFolder originFolder = (OriginFolder) activeFolder;
                    if (originFolder.getFolderPagedView() != null) {
                        originFolder.getFolderPagedView().removeAllViews();
                    }
                }
            }
        }
    }

    /**
     * Resets the static background workers so no queued job runs against views from an old layout.
     */
    public final void clearBackgroundWorkers() {
        HideAppWorker.reset();
        HeavyWorker.clearAll();
        DesktopIconUpdater.reset();
        SuggestUpdateThread.clearAll();
    }

    /**
     * True only for Configuration.ORIENTATION_LANDSCAPE (value 2).
     */
    public boolean isLandscape() {
        return this.mOrientation == 2;
    }

    /**
     * Shows the item-title guide dialog with an animated GIF. It is skipped while loading, when
     * the guide is not due, or while an app-open animation runs.
     */
    public void showItemIconTitleGuide() {
        if (getInstance() == null) {
            Logger.error("Launcher.Activity", "ItemIcon title not need show ,because mContext is null");
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.debug("Launcher.Activity", "isLauncherLoading");
        } else if (!LazyLoadManager.getInstance().needShowItemTitleGuide()) {
            Logger.debug("Launcher.Activity", "no NeedShowItemTitleGuide ");
        } else if (LauncherTransitionController.getInstance().isOpenAnimRunning()) {
            Logger.debug("Launcher.Activity", "ItemIcon title not need show ,AppOpenAnimationRunning");
        } else {
            // Returns early when the GIF resource cannot be decoded; no dialog is shown in that
            // case.
            this.gifView = GifDrawable.createFromResource(getInstance().getResources(), 2131232173);
            if (this.gifView == null) {
                Logger.error("Launcher.Activity", "ItemIcon title not need show ,because gifFromRes is null");
                return;
            }
            // The listener is created once and reused, so show and dismiss can remove the same
            // instance they added.
            if (this.mLoadingGif == null) {
                this.mLoadingGif = new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i10) {
                        Logger.debug("Launcher.Activity", "gif animationCompleted");
                    }
                };
            }
            View inflate = LayoutInflater.from(getInstance()).inflate(2131558575, (ViewGroup) null);
            GifImageView gifImageView = (GifImageView) inflate.findViewById(2131363074);
            if (gifImageView != null) {
                gifImageView.setOutlineProvider(new ViewOutlineProvider() {
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), getInstance().getResources().getDimensionPixelSize(2131166525));
                    }
                });
            }
            // The view is dereferenced here outside the null check above, so a layout without that
            // id throws NullPointerException.
            gifImageView.setClipToOutline(true);
            gifImageView.setImageDrawable(this.gifView);
            DialogBuilder dialogBuilder = new DialogBuilder(getInstance(), -2);
            dialogBuilder.setTitle(2131887207);
            dialogBuilder.setView(inflate);
            dialogBuilder.setPositiveButton(getInstance().getResources().getString(2131886781), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i10) {
                    Logger.debug("Launcher.Activity", "jump to pelsalia setting");
                    // The mood-cube entrance opens 350 ms after the click, once the dialog has
                    // started to dismiss.
                    Launcher.getMainHandler(Launcher.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PelsaLiaManager.getInstance().openPelsaLiaEntrance(5);
                        }
                    }, 350L);
                    // Both buttons record the guide as shown, so it does not appear again
                    // whichever button is chosen.
                    SpProxy.setItemTitleGuideShown();
                    LazyLoadManager.getInstance().setItemTitleGuideState(1);
                }
            });
            dialogBuilder.setNegativeButton(2131886436, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i10) {
                    Logger.debug("Launcher.Activity", "showItemIconTitleGuide cancel");
                    SpProxy.setItemTitleGuideShown();
                    LazyLoadManager.getInstance().setItemTitleGuideState(1);
                }
            });
            AlertDialog2 alertDialog2 = dialogBuilder.create();
            alertDialog2.setCancelable(true);
            alertDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (getInstance() != null) {
                        getInstance().removeShowingDialog(dialogInterface);
                    }
                    replaceDisposable(null);
                    Launcher.this.gifView.stop();
                    Launcher launcher = Launcher.this;
                    launcher.gifView.removeAnimationListener(getGifDrawable(launcher));
                }
            });
            // The listener is removed before it is added, so the same listener is not registered
            // twice if the dialog is shown again.
            alertDialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (getInstance() != null) {
                        getInstance().addShowingDialog(dialogInterface);
                    }
                    Launcher.this.gifView.l(0);
                    Launcher launcher = Launcher.this;
                    launcher.gifView.removeAnimationListener(getGifDrawable(launcher));
                    Launcher launcher2 = Launcher.this;
                    launcher2.gifView.addAnimationListener(getGifDrawable(launcher2));
                    Launcher.this.gifView.start();
                }
            });
            alertDialog2.show();
        }
    }

    public boolean isDragState() {
        LauncherState launcherState = this.currentState;
        return launcherState == LauncherState.DRAG || launcherState == LauncherState.USER_FOLDER_DRAG || launcherState == LauncherState.MENU_DRAG || launcherState == LauncherState.MENU_FOLDER_DRAG || launcherState == LauncherState.ALL_APPS_DRAG;
    }

    /**
     * Adding a listener that is already registered does nothing, so each listener gets one
     * callback per event.
     */
    public void addActivityLifecycleListener(ActivityLifecycleListener activityLifecycleListener) {
        if (this.activityCallbacks.contains(activityLifecycleListener)) {
            return;
        }
        this.activityCallbacks.add(activityLifecycleListener);
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    /**
     * Restores the static application instance from getApplication(). If that is not a
     * LauncherApplication, the process is killed, because later code depends on the instance.
     */
    public final void checkApplication() {
        if (LauncherApplication.getInstance() == null) {
            Logger.info2("Launcher.Activity", "get appliation is null, check it.");
            Application application = getApplication();
            if (application != null && application instanceof LauncherApplication) {
                LauncherApplication.setInstance((LauncherApplication) application);
            } else {
                LauncherUtilities.killProcess(android.os.Process.myPid(), "getApplication-null");
            }
        }
    }

    public boolean isFolderState() {
        return isFolderState(getState());
    }

    /**
     * The receiver is registered on HeavyWorker, so registration happens off the caller's thread
     * and after this method returns.
     */
    public final void registerEmmReceiver() {
        HeavyWorker.post(new Runnable() {
            @Override
            public void run() {
                IntentFilter intentFilter = new IntentFilter("vivo.app.action.VIVO_EMM_CUSTOM_TYPE_CHANGED");
                Launcher launcher = Launcher.this;
                launcher.registerReceiver(getVivoReceiver(launcher), intentFilter, 2);
            }
        });
    }

    /**
     * Any existing loading dialog is dismissed first. The dialog itself is skipped during a theme
     * switch or while finishing, but when z10 is true the drag layer is still hidden, and in that
     * case the theme-switch path returns before it.
     */
    public void showLoadingDialog(boolean z10) {
        dismissLoadingDialog();
        if (LauncherEnvironmentManager.getInstance().isThemeSwitching()) {
            Logger.debug("Launcher.Activity", "showLoadingDialog theme switching, not showing loading dialog");
            return;
        }
        boolean z11 = needShowLoadingDialog();
        Logger.debug("Launcher.Activity", "showLoadingDialog needShowDialog:" + z11);
        if (!isFinishing() && z11) {
            boolean i42 = LauncherEnvironmentManager.getInstance().isLauncherFinishing();
            Logger.debug("Launcher.Activity", "showLoadingDialog isFinishing:" + i42);
            if (!i42) {
                LoadingDialogFragment loadingDialogFragment2 = getLoadingDialogFragment();
                if (loadingDialogFragment2 == null) {
                    loadingDialogFragment2 = new LoadingDialogFragment();
                    // Only a weak reference is held, so a dismissed fragment can be
                    // garbage-collected and a new one made on the next call.
                    this.loadingDialogRef = new WeakReference<>(loadingDialogFragment2);
                    Logger.info2("Launcher.Activity", "showLoadingDialog new LoadingDialogFragment");
                }
                loadingDialogFragment2.show(getFragmentManager(), "progress_dialog");
            }
        }
        View view = this.dragLayer;
        if (view != null && z10) {
            // Visibility 8 is View.GONE.
            view.setVisibility(8);
        }
        if (LauncherApplication.debugFlag) {
            Workspace workspace = this.workspace;
            if (workspace != null) {
                workspace.setVisibility(8);
            }
            Hotseat hotseat = this.hotseat;
            if (hotseat != null) {
                hotseat.setVisibility(8);
            }
            SliderIndicator sliderIndicator = this.sliderIndicator;
            if (sliderIndicator != null) {
                sliderIndicator.setVisibility(8);
            }
        }
        LoadTimer.logElapsed("showLoadingDialog");
    }

    public void onDrawExecutorChanged(ViewOnDrawExecutor viewOnDrawExecutor) {
    }

    /**
     * A null argument means the current state is checked.
     */
    public boolean isFolderState(LauncherState launcherState) {
        if (launcherState == null) {
            launcherState = this.currentState;
        }
        return launcherState == LauncherState.USER_FOLDER || launcherState == LauncherState.USER_FOLDER_DRAG || launcherState == LauncherState.MENU_FOLDER || launcherState == LauncherState.MENU_FOLDER_DRAG;
    }

    /**
     * Each drawer widget view is refreshed only if its whole chain of getters is non-null. The
     * adapter refresh is also skipped while restoring.
     */
    public void refreshWidgetContainer() {
        if (!isRestoring() && getDrawerContainer() != null && getDrawerContainer().getWidgetContainerView() != null && getDrawerContainer().getWidgetContainerView().getAdapterOs2() != null) {
            getDrawerContainer().getWidgetContainerView().getAdapterOs2().notifyDataSetChanged();
        }
        if (getDrawerContainer() != null && getDrawerContainer().getWidgetContainerView() != null && getDrawerContainer().getWidgetContainerView().getWidgetDetail() != null) {
            getDrawerContainer().getWidgetContainerView().getWidgetDetail().refresh();
        }
        if (getDrawerContainer() == null || getDrawerContainer().getWidgetContainerView() == null || getDrawerContainer().getWidgetContainerView().getMoreWidgetDetail() == null) {
            return;
        }
        getDrawerContainer().getWidgetContainerView().getMoreWidgetDetail().refresh();
    }

    /**
     * Shows a blocking dialog for the style change. The first activity passed in is kept, and the
     * dialog is built only once and then reused.
     */
    public void showSettingLoadingDlg(Activity activity) {
        if (activity == null) {
            Logger.error("Launcher.Activity", "showSettingLoadingDlg activity == null");
            return;
        }
        // Later calls with another activity do not replace the stored reference.
        if (this.activityRef == null) {
            this.activityRef = new WeakReference<>(activity);
        }
        if (this.globalSearchHolder == null && this.activityRef != null && this.activityRef.get() != null) {
            DialogBuilder dialogBuilder = new DialogBuilder(this.activityRef.get(), -2);
            dialogBuilder.setMessage(getString(2131886854));
            this.globalSearchHolder = dialogBuilder.create();
        }
        // If the stored activity has been collected before the first build, globalSearchHolder is
        // still null here and the call throws.
        this.globalSearchHolder.setCancelable(false);
        this.globalSearchHolder.setCanceledOnTouchOutside(false);
        this.globalSearchHolder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Logger.debug("Launcher.Activity", "style changing dialog show");
                // The status bar stays disabled while the dialog is up; the delayed check below
                // re-enables it after 7000 ms if the dialog is still showing.
                LauncherUtilities.setStatusBarEnabled(false, "style dialog show");
                // Re-enable the status bar if the dialog is still up after 7 seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Launcher.getIconCacheHolder(Launcher.this) != null && Launcher.getIconCacheHolder(Launcher.this).isShowing()) {
                            LauncherUtilities.setStatusBarEnabled(true, "dialog has shown over 7s, set StatusBar enable");
                        }
                    }
                }, 7000L);
            }
        });
        this.globalSearchHolder.show();
        this.finishSettingsPending = true;
        Logger.debug("Launcher.Activity", "showSettingLoadingDlg =" + this.finishSettingsPending);
    }

    public void closeSystemWindows() {
        ActivityManagerWrapper.getInstance().closeSystemWindows("homekey");
    }

    /**
     * Shows one toast per stored widget name, skipping empty names, then clears the stored list
     * even when resources are null.
     */
    public void showWidgetRemoveToast() {
        Resources resources = LauncherApplication.getInstance().getResources();
        if (resources != null) {
            List<String> removeWidgetToast = SpProxy.getRemoveWidgetToast(LauncherEnvironmentManager.getInstance().getPreferenceContext());
            Logger.debug("Launcher.Activity", "showWidgetRemoveToast: size" + removeWidgetToast.size());
            for (String str : removeWidgetToast) {
                if (!TextUtils.isEmpty(str)) {
                    Toast.makeText(LauncherApplication.getInstance(), resources.getString(2131887180, str), 0).show();
                }
            }
        }
        SpProxy.clearRemoveWidgetToast(LauncherEnvironmentManager.getInstance().getPreferenceContext());
    }

    /**
     * Stores screen height minus the status bar and two dimension resources in cellCount; for
     * example 2400 - 80 - 100 - 120 = 2100 px.
     */
    public void updateMultiWindowHeight() {
        int dimensionPixelSize = getResources().getDimensionPixelSize(2131167220);
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(2131167218);
        this.cellCount = LauncherEnvironmentManager.getInstance().getScreenHeight() - LauncherEnvironmentManager.getInstance().getStatusBarHeight() - dimensionPixelSize - dimensionPixelSize2;
        Logger.info2("Launcher.Activity", "getMultiWindowHeight mMultiWindowHeight:" + this.cellCount + " LauncherEnvironmentManager.getInstance().getStatusBarHeight():" + LauncherEnvironmentManager.getInstance().getStatusBarHeight());
    }

    /**
     * Reuses the dialog while its weak reference is still alive; otherwise it creates a new one
     * and keeps a weak reference to it.
     */
    public void showWidgetTipDialog() {
        WidgetCommonDialog dialog;
        if (this.widgetDialogRef != null && this.widgetDialogRef.get() != null) {
            dialog = this.widgetDialogRef.get();
        } else {
            dialog = new WidgetCommonDialog();
            this.widgetDialogRef = new WeakReference<>(dialog);
        }
        if (dialog != null) {
            dialog.show(getFragmentManager(), "widget_tip_dialog");
        }
    }
}
