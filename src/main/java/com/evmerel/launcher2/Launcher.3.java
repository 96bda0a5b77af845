package com.evmerel.launcher2;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.gesture.GestureDetector2;
import app.launcher.LauncherModel;
import app.launcher.ModelExecutor;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.contract.LauncherPanel;
import app.locate.AppLocateManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.crypto.SettingsProviderCall;
import app.deform.DoubleDesktopManager;
import app.suggest.util.OblaLinUtils;
import anim.UnLockAnimManager;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.QuickstepAppTransitionManagerImpl;
import com.android.launcher3.states.RotationHelper;
import com.android.quickstep.VivoLauncherTracker;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.WidgetInfo3;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.evmerel.launcher2.popup.UseSkillGuidePopup;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.LauncherFrameLayout;
import com.evmerel.launcher2.ui.LoadingDialogFragment;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.blur.TranslateBlurView;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.layoutswitch.LayoutSwitchBottomView;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import dialog.AlertDialog2;
import dialog.DialogBuilder;
import dispatch.ReportParam;
import app.uninstall2.AppExecutors;
import app.upslide.GestureHelper;
import guide.GuideHelper;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import launcher.message.LauncherMessage;
import launcher.transition.LauncherTransitionController;
import log2.LoadTimer;
import log2.Logger;
import overlay.StatusBarTouchController;
import pl.droidsonroids.gif.c_2;
import lorvovio.LorvoVioWindow;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Launcher main activity
 *
 */
public class Launcher extends BaseDraggingActivity{

    public interface ConfigChangeCallback {
        void onConfigApplied();
    }

    /**
     * The states that Launcher can be in indicating the current container
     */
    public enum LauncherState {
        /**
         * The user is interacting with the workspace
         */
        WORKSPACE,
        /**
         * The user is interacting with the menu
         */
        MENU,
        /**
         * Interacting with a dragged workspace item
         */
        DRAG,
        /**
         * Interacting with a folder item in the workspace
         */
        USER_FOLDER,
        /**
         * Interacting with a dragged folder item in the workspace
         */
        USER_FOLDER_DRAG,

        LAYOUT_SWITCH,
        /**
         * Interacting with all apps
         */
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
    public ImageView bgImageView;
    public FavoriteTotalLayout favoriteLayout;
    public AllAppGuideLottieAnimationView allAppGuideView;
    public List<ItemInfo2> pendingItems;
    public DragLayer dragLayer;
    public Workspace workspace;
    public CustomLayoutContainer customLayoutContainer;
    public QuickstepAppTransitionManagerImpl appTransitionManager;
    public WorkspaceIndicatorContainer indicatorContainer;
    public RotationHelper rotationHelper;
    public TransitionBlurView transitionBlurView;
    public float stateProgress;
    public WorkspacePreview workspacePreview;
    public UseSkillGuidePopup skillGuidePopup;
    public BottomDropTargetBar bottomDropTargetBar;
    public TextView titleView;
    public Hotseat hotseat;
    public OverFlowContainerIconView overflowIcon;
    public SliderIndicator sliderIndicator;
    public MenuRootContainer menuRootContainer;
    public MenuTabHost menuTabHost;
    public DrawerContainerView drawerContainer;
    public AllWidgetContainerView allWidgetContainer;
    public LauncherPanel currentContainer;
    public LayoutSwitchBottomView layoutSwitchView;
    public ConfigChangeCallback finishCallback;
    public LauncherFrameLayout launcherFrame;
    public boolean isInMultiWindowMode;
    public TranslateBlurView translateBlurView;
    public boolean attachedToWindow = false;
    public boolean pendingRestore = false;
    public LauncherState currentState;
    public boolean firstLoadDone = false;
    public boolean homePressed = false;
    public boolean lifecycleStarted = false;
    public volatile boolean finishedFlag = false;
    public volatile boolean isPausedState = true;
    public int containerCount = 0;
    public boolean dragging;
    public CopyOnWriteArrayList<ActivityLifecycleListener> lifecycleListeners;
    public ArrayList<DialogInterface> showingDialogs;
    public AppLocateManager appLocateManager;
    public c_2 gifView;
    public volatile boolean modelLoaded;
    public StatusBarTouchController statusBarTouchController;
    public Intent pendingIntent;
    public GestureDetector2 gestureDetector;
    public GuideHelper dragController;
    public boolean widgetPageShown;
    public boolean overlayShown;
    public boolean needRecreate;
    public float scrollProgress;
    public boolean pendingStateChange;
    public boolean nightModeChanged;
    public List<Runnable> pendingRunnables;
    public boolean inLayoutSwitch;
    public final Handler mainHandler;
    public GestureHelper upSlideProxy;
    public boolean blurEnabled;

    public boolean hasPendingStateChange() {
        return pendingStateChange;
    }

    /**
     * Walks every widget in the model; a null list gives size -1 and an empty list gives 0, and
     * both skip the loop. Null entries and widgets without a host view are skipped.
     */
    public void notifyWidgetsLoadingAndDrawingComplete(boolean loadingAndDrawing) {
        int widgetSize = -1;
        final VersionedList<WidgetInfo3> widgets = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        if (null != widgets) {
            widgetSize = widgets.size();
        }
        Logger.debug("Launcher.Activity", "DEBUG-Widget notifyWidgetsLauncherLoadingAndDrawingComplete widgetSize:" + widgetSize
                + ",loadingAndDrawing:" + loadingAndDrawing);
        if (widgetSize > 0) {
            for (int i = 0; i < widgetSize; i++) {
                WidgetInfo3 widget = widgets.get(i);
                if (null == widget) {
                    continue;
                }
                LauncherAppWidgetHostView widgetView = widget.getHostView();
                if (null != widgetView) {
                    widgetView.setLoadingAndDrawing(loadingAndDrawing);
                }
            }
        }
    }

    public void setPendingIntent(final Intent intent) {
        this.pendingIntent = intent;
    }

    public GuideHelper getDragController() {
        return this.dragController;
    }

    public boolean isInLayoutSwitch() {
        return inLayoutSwitch;
    }

    public void notifyWidgetsLauncherVisible(boolean isVisible) {
        int widgetSize = -1;
        final VersionedList<WidgetInfo3> widgets = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        if (null != widgets) {
            widgetSize = widgets.size();
        }
        Logger.debug("Launcher.Activity", "DEBUG-Widget notifyWidgetsLauncherVisible widgetSize:" + widgetSize + ",hostVisible:" + isVisible);
        if (widgetSize > 0) {
            for (int i = 0; i < widgetSize; i++) {
                WidgetInfo3 widget = widgets.get(i);
                if (null == widget) {
                    continue;
                }
                LauncherAppWidgetHostView widgetView = widget.getHostView();
                boolean isAttached = widgetView != null && widgetView.isAttachedToWindow();
                Logger.debug("Launcher.Activity", "DEBUG-Widget notifyWidgetsLauncherVisible container:" + widget.getOrderIndex()
                        + ",title:" + widget.getTitle() + ",isAttached:" + isAttached);
                if (null != widgetView) {
                    // A widget counts as visible only when its host view is attached to a window
                    // and the launcher is visible, so detached views are always told they are
                    // hidden.
                    widgetView.setHostVisible(isAttached && isVisible);
                }
            }
        }
    }

    public void setPendingItems(List<ItemInfo2> Items) {
        // Stores a copy, so later changes to the caller's list do not reach pendingItems.
        this.pendingItems = new ArrayList<>(Items);
    }

    /**
     * @param isLayoutSwitch whether the loading dialog is dismissed after a layout switch
     */
    public void dismissLoadingDialog(boolean isLayoutSwitch) {
        if (isLayoutSwitch) {
            // Layout-switch dismissal defers the refresh by 100 ms on the main handler and does
            // not call adaptLayoutAfterLoading; the boolean logged below is only whether the post
            // was queued.
            boolean post = mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Launcher.refreshLayoutSwitch(Launcher.this);
                }
            }, 100L);
            Logger.debug("Launcher.Activity", "post setViewVisibleIfNot runnable result = " + post);
        } else {
            // Without a layout switch the layout is adapted at once, on the calling thread.
            adaptLayoutAfterLoading();
        }
        // The slider indicator is adapted on both paths, before any deferred layout-switch refresh
        // has run.
        if (null != sliderIndicator) {
            sliderIndicator.adaptLayout();
        }
        LoadTimer.logElapsed("dismissLoadingDialog");
    }

    /**
     * Get the hotseat
     * @return hotseat
     */
    public Hotseat getHotseat() {
        return hotseat;
    }

    public boolean hasShowingDialogs() {
        // Counts dialogs recorded by addShowingDialog, which the AI engine dialog calls from its
        // show listener and undoes from its dismiss listener.
        Logger.debug("Launcher.Activity", "Showing Dialogs size: " + showingDialogs.size());
        return showingDialogs.size() > 0;
    }

    /**
     * Launcher post initialization steps.
     */
    public final void onPostInit() {
        Logger.debug("Launcher.Activity", "onPostInit");
        VivoLauncherTracker.onLauncherCreate(this);
    }
    
    public void setSkillGuidePopup(UseSkillGuidePopup popup) {
        skillGuidePopup = popup;
    }

    /**
     * Releases the hotseat and every folder view, and adapts the other panels' margins and layout
     * around them.
     */
    public void releaseViews() {

        if (hotseat != null) {
            hotseat.release();
        }

        if (workspace != null) {
            workspace.onWorkspaceChanged();
        }


        if (overflowIcon != null) {
            overflowIcon.adaptLayout();
            overflowIcon.updateItemIconOnLayoutSwitched();
        }

        if (menuRootContainer != null) {
            menuRootContainer.onNavigationChanged();
        }

        if (sliderIndicator != null) {
            sliderIndicator.adaptLayout();
        }

        if (favoriteLayout != null) {
            favoriteLayout.updateBottomMargin();
        }

        if (workspacePreview != null) {
            workspacePreview.updateBottomMargin();
        }

        if (bottomDropTargetBar != null) {
            bottomDropTargetBar.updateBottomMargin();
        }

        if (menuRootContainer != null) {
            // Runs after onNavigationChanged on the same container, so the views are initialised
            // with the updated navigation state.
            menuRootContainer.initViews();
        }

        // 修改下拉栏应用引导位置
        if (allAppGuideView != null) {
            allAppGuideView.applyBottomMargin();
        }

        // Icon cell parameters are reset before the folders are released.
        LauncherEnvironmentManager.getInstance().initIconCellParams();
        VersionedSparseArray<FolderInfo> folderInfos =
                LauncherModel.getInstance(LauncherApplication.getInstance()).getFolderMap();
        // Every folder in the model is visited; entries whose folder view was never created are
        // skipped.
        for (int i = 0; i < folderInfos.size(); i++) {
            FolderInfo folderInfo = folderInfos.valueAt(i);
            if (folderInfo.getFolder() != null ) {
                folderInfo.getFolder().release();
            }
        }
    }

    public LauncherPanel getCustomLayoutContainer2() {
            return currentContainer;
    }

    public boolean isFirstLoadDone() {
        return firstLoadDone;
    }

    public void notifyAllWidgetContainerChanged() {
        if (mainHandler != null) {
            // Posted to the main handler so the drawer update runs on the UI thread; a null drawer
            // container at run time makes it a no-op.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Launcher.accessDrawerContainer(Launcher.this) != null) {
                        Launcher.accessDrawerContainer(Launcher.this).onAllWidgetContainerChanged();
                    }
                }
            });
        }
    }

    public void setAllWidgetContainer(AllWidgetContainerView allWidgetContainer) {
        this.allWidgetContainer = allWidgetContainer;
    }

    /**
     * Holds at most one runnable: each call drops whatever was queued before.
     */
    public void setPendingRunnable(Runnable runnable) {
        pendingRunnables.clear();
        pendingRunnables.add(runnable);
    }

    public boolean isDragging() {
        return dragging;
    }

    /** 
     * 用户解锁，才开始加载hiboard的数据
     */
    public void onUserUnlocked() {

        Logger.debug("Launcher.Activity", "onUserUnlocked");
        TraceHelper.INSTANCE.beginTraceWithResult("onUserUnlocked");

        // Widget manager init and table creation run on the model executor, so they may still be
        // in progress when initMirafenGlobalSearch below returns.
        ModelExecutor.getInstance()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        TraceHelper.INSTANCE.beginTraceWithResult("onUserUnlocked Runnable");
                        LauncherAppWidgetManager widgetManager = LauncherApplication.getInstance()
                                .getAppWidgetManager();
                        TraceHelper.INSTANCE.beginTraceWithResult("appWidgetManager-init");
                        if (widgetManager != null) {
                            widgetManager.init();
                        }
                        TraceHelper.INSTANCE.endTraceInstance();

                        Logger.debug("Launcher.Activity", "onUserUnlocked  create Table not create");
                        TraceHelper.INSTANCE.beginTraceWithResult("onUserUnlocked-getProvider|Resolver");
                        LauncherProvider launcherProvider =
                                LauncherEnvironmentManager.getInstance().getLauncherProvider();
                        ContentResolver contentResolver =
                                LauncherApplication.getInstance().getContentResolver();
                        if (null != launcherProvider && null != contentResolver) {
                            Logger.debug("Launcher.Activity", "onUserUnlocked  table B: "
                                    + launcherProvider.isTableBCreated()
                                    + ", table simple: "
                                    + launcherProvider.isSimpleTableCreated());
                            // The desktop tables and the two-desktop setup run only while table B
                            // has not been created; later unlocks skip this block.
                            if (!launcherProvider.isTableBCreated()) {
                                TraceHelper.INSTANCE.beginTraceWithResult("getLauncherProvider");
                                LauncherEnvironmentManager.getInstance().getFolderModel().initTables();
                                // Creating the tables must come before loading them, and both come
                                // after the folder model tables are initialised.
                                SettingsProviderCall.callSettings(contentResolver, "create_new_desktop_tables");
                                SettingsProviderCall.callSettings(contentResolver, "load_new_desktop_tables");
                                // The desktop count is set to 2 only on this first-creation path.
                                DoubleDesktopManager.getInstance().setDesktopCount(2);
                                SpProxy.setNameDesktopStyle2(1);
                                TraceHelper.INSTANCE.endTraceInstance();
                            }
                        }
                        TraceHelper.INSTANCE.endTraceInstance();
                    }
                });

        TraceHelper.INSTANCE.beginTraceWithResult("initMirafenGlobalSearch");
        initMirafenGlobalSearch();
        TraceHelper.INSTANCE.endTraceInstance();

        // Closes the outer "onUserUnlocked" trace; the executor's traces are opened and closed
        // inside its own runnable.
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public void showAiEngineGuideDialog(int state) {
        // The dialog is skipped entirely while an app-open animation is running.
        if (LauncherTransitionController.getInstance().isOpenAnimRunning()) {
            Logger.info2("Launcher.Activity", "AIEngineer Guide not need show ,AppOpenAnimationRunning");
            return;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getInstance(),
                DialogInterface.BUTTON_NEGATIVE);
        // State 2 shows the settings description; any other state shows the general one.
        dialogBuilder.setMessage(
                state == 2 ? R.string.aiengine_recommendation_prompt_dialog_setting_descrip : R.string.aiengine_recommendation_prompt_dialog_descrip);
        dialogBuilder.setPositiveButton(getInstance().getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setPackage("com.vivo.aiengine");
                intent.setAction("com.vivo.aiengine.action.AIE_SETTINGS_ACTIVITY");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OblaLinUtils.startActivitySafely(intent);
                // Both buttons report the same event id, told apart by the "click" value 1 or 0.
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|65|1|10", ReportParam.of("click", "1"));
            }
        });
        dialogBuilder.setNegativeButton(getInstance().getResources().getString(R.string.not_allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Focus moves to the first drawer tab only when the container, its tab layout and
                // tab 0 all exist; the dialog is dismissed either way.
                if (Launcher.accessDrawerContainer(Launcher.this) != null
                        && Launcher.accessDrawerContainer(Launcher.this).getTabLayout() != null
                        && Launcher.accessDrawerContainer(Launcher.this).getTabLayout().getTabAt(0) != null) {
                    TalkBackManager.postFocusAndRun(Launcher.accessDrawerContainer(Launcher.this).getTabLayout().getTabAt(0).view,
                            TalkBackManager.DELAY_SHORT_MS, null);
                }
                dialog.dismiss();
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|65|1|10", ReportParam.of("click", "0"));
            }
        });
        AlertDialog2 dialog = dialogBuilder.create();
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Launcher.this.removeShowingDialog(dialog);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Launcher.this.addShowingDialog(dialog);
            }
        });
        dialog.show();
    }

    public void addShowingDialog(DialogInterface dialog) {
        if (dialog != null && Logger.DEBUG) {
            Logger.debug("Launcher.Activity", "addShowingDlg: " + dialog);
        }
        // Null dialogs and duplicates are still added; the null check only guards the debug log.
        showingDialogs.add(dialog);
    }

    public LauncherFrameLayout getFrameLayout() {
        return launcherFrame;
    }
    
    /**
     * True for a user folder on the workspace and a folder in the menu, but not for their drag
     * states.
     */
    public boolean isFolderOpen() {
        final LauncherState state = currentState;
        return state == LauncherState.USER_FOLDER
                || state == LauncherState.MENU_FOLDER;
    }

    /**
     * 如果 应用下载引导 动画在运行，暂停它的动画
     */
    public void pauseAllAppGuideAnimation() {
        if (null == allAppGuideView) {
            return;
        }
        boolean isAllAppGuideVisible = allAppGuideView.getVisibility() == View.VISIBLE;

        // Only a visible guide is hidden and paused, and the paused state is recorded in the
        // environment manager.
        if (isAllAppGuideVisible) {
            allAppGuideView.setVisibility(View.INVISIBLE);
            Logger.debug("Launcher.Activity", "AllAppGuideAnimation pauseAllAppGuideAnimation");
            LauncherEnvironmentManager.getInstance().setAllAppGuidePaused(true);
            allAppGuideView.pauseAnimation();
        }
    }

    public final void scheduleSettingsIconAnimation() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                LauncherEnvironmentManager.getInstance().readFirstLoadFromSP();
                boolean isEnableSettingsIcon = LauncherEnvironmentManager.getInstance().isSettingsIconEnabled();
                boolean isFirstLoadForDbEmpty =
                        LauncherEnvironmentManager.getInstance().isSimpleFirstLoad();
                // The tip shows only when the settings icon is enabled and this is the first load
                // with an empty database.
                if (!isEnableSettingsIcon || !isFirstLoadForDbEmpty) {
                    return;
                }
                VersionedSparseArray<ItemInfo2> allItems = LauncherModel.getInstance(
                        LauncherApplication.getInstance()).getItemCache();
                ItemIcon anchor = null;
                for (int i = 0; i < allItems.size(); ++i) {
                    ItemInfo2 info = allItems.valueAt(i);
                    if (!(info instanceof AppInfo)) {
                        continue;
                    }
                    AppInfo app = (AppInfo) info;
                    // Only the first cached settings app whose type is 30 serves as the anchor;
                    // with none the tip is never shown.
                    if (!"com.android.settings".equals(app.getPackageName3()) || app.getType() != 30) {
                        continue;
                    }
                    anchor = app.getItemIcon();
                    break;
                }
                if (anchor != null) {
                    long delay = 0L;
                    // While the unlock animation runs, the tip waits for its full duration so it
                    // does not appear mid-animation; otherwise it posts with no delay.
                    if (UnLockAnimManager.getInstance().isUnlockAnimRunning()) {
                        delay = UnLockAnimManager.getInstance().getAnimDuration();
                    }

                    final ItemIcon finalAnchor = anchor;
                    Launcher.accessHandler(Launcher.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Launcher.accessSetLorvoVio(Launcher.this, new LorvoVioWindow(Launcher.this));
                            Launcher.accessLorvoVio(Launcher.this).createTipView(getResources().getString(R.string.app_settings));
                            // The column picks the tip's side: column 0 anchors bottom-left,
                            // column 2 bottom-right, every other column bottom-centre.
                            switch (finalAnchor.getCellX()) {
                                case 0:
                                    Launcher.accessLorvoVio(Launcher.this).setGravity(Gravity.BOTTOM | Gravity.LEFT);
                                    break;
                                case 2:
                                    Launcher.accessLorvoVio(Launcher.this).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                                    break;
                                default:
                                    Launcher.accessLorvoVio(Launcher.this).setGravity(Gravity.BOTTOM);
                                    break;
                            }
                            // The first-load flag is cleared only when the tip is actually shown,
                            // so a tip already showing leaves it set for a later try.
                            if (Launcher.accessLorvoVio(Launcher.this) != null
                                    && !Launcher.accessLorvoVio(Launcher.this).isShowing()) {
                                Launcher.accessLorvoVio(Launcher.this).showAnchored(finalAnchor);
                                LauncherEnvironmentManager.getInstance().setSimpleFirstLoad(false);
                            }
                        }
                    }, delay);
                }
            }
        });
    }

    public void notifyPresenterVisible(boolean isVisible) {
        // Only a visible call under lock-drag reaches the presenter; hidden calls do nothing.
        if (isVisible && LauncherEnvironmentManager.getInstance().isLockDrag()) {
            if (drawerContainer == null || drawerContainer.getAppContainerView() == null) {
                return;
            }
            // Assumes the app container's presenter is an AllAppsPresenter; any other type throws
            // here.
            AllAppsPresenter allAppsPresenter = (AllAppsPresenter) drawerContainer.getAppContainerView().getPresenter();
            if (allAppsPresenter != null) {
                allAppsPresenter.onVisibleChanged();
            }
        }
    }

    public LayoutSwitchBottomView getLayoutSwitchView() {
        return layoutSwitchView;
    }

    public boolean isUserFolderOpen() {
        return currentState == LauncherState.USER_FOLDER;
    }

    /**
     * 关闭loading dialog
     */
    public void reallyDismissLoadingDialog(boolean isLayoutSwitch, String reason) {

        TraceHelper.INSTANCE.beginTraceWithResult("supportHideLoadingDialog");
        boolean needHideDialog = shouldHideLoadingDialog();
        TraceHelper.INSTANCE.endTraceInstance();
        Logger.debug("Launcher.Activity", "reallyDismissLoadingDialog isLayoutSwitch:" + isLayoutSwitch
                + ",needHideDialog:" + needHideDialog
                + ",caller:" + reason);

        LoadingDialogFragment dialog = getLoadingDialogFragment();
        Logger.debug("Launcher.Activity", "reallyDismissLoadingDialog isDestroyed:" + isDestroyed()
                + ",isShowing:" + (null == dialog ? "null" : dialog.isShowing()));
        try { 
            // A destroyed activity must not dismiss its fragment directly; that case and a missing
            // fragment both fall back to dismissal by the "progress_dialog" tag.
            if (null != dialog && !isDestroyed()) {
                TraceHelper.INSTANCE.beginTraceWithResult("progressDialog.dismiss");
                dialog.dismiss();
                TraceHelper.INSTANCE.endTraceInstance();
            } else {
                LoadingDialogFragment.dismissByTag(Launcher.this, "progress_dialog");
            }
        } catch (Exception e) {
            Logger.error("Launcher.Activity", e.toString());
            LoadingDialogFragment.dismissByTag(Launcher.this, "progress_dialog");
        }

        TraceHelper.INSTANCE.beginTraceWithResult("adaptLayout");
        // Layout adaptation always follows, whether or not a dialog was found or dismissed.
        dismissLoadingDialog(isLayoutSwitch);
        TraceHelper.INSTANCE.endTraceInstance();
    }



    public final void checkOfficialTheme(final String attachCaller) {
        // The easy-or-cloud flag is cleared on every call, even when no theme switch follows.
        LauncherLoadManager.getInstance(this).setEasyOrCloud(false);
        int desktopIndex = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
        boolean isShowTitle = LauncherEnvironmentManager.getInstance().isShowTitle();
        Logger.debug("Launcher.Activity", "isSupportOfficialTheme: "
                + LauncherEnvironmentManager.getInstance().isOfficialThemeSupported()
                + ", desktopIndex: "
                + desktopIndex
                + ", isShowTitle: "
                + isShowTitle
                + ", caller: "
                + attachCaller);
        if (LauncherEnvironmentManager.getInstance().isOfficialThemeSupported()) {
            // Switches only when the desktop index and title setting match: desktop 0 without
            // titles, or desktop 1 with titles.
            if (desktopIndex == 0 && !isShowTitle || desktopIndex == 1 && isShowTitle) {
                switchToOfficialTheme();
            }
        }
    }

    /**
     * 如果首次加载，则发消息给 文件夹 让它们自动对齐item
     */
    public void sendAutoAlignIfFirstLoading() {
        final boolean isFirstLoading = LauncherEnvironmentManager.getInstance().isFirstLoad();
        Logger.debug("Launcher.Activity", "isFirstLoading: " + isFirstLoading);
        if (isFirstLoading) {
            Logger.debug("Launcher.Activity", "send AUTO_ALIGN to folder");
            // Message 61 goes to every target, and only on the first load.
            LauncherMessage launcherMessage = new LauncherMessage(61, LauncherMessage.Target2.ALL);
            ResponsibilityChainManager.getInstance().sendRequest(launcherMessage);
        }
    }

    public ImageView getBgImageView() {
        return bgImageView;
    }

    public boolean isWidgetPageShown() {
        return widgetPageShown;
    }
    
    public void setLoadingCallback(ConfigChangeCallback callback) {
        this.finishCallback = callback;
    }
}
