package com.evmerel.launcher2;

import app.gesture.GestureDetector2;
import app.launcher.contract.LauncherPanel;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Debug;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import livedata.LiveDataManager;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.evmerel.launcher2.bubblet.WidgetLocationManager;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;
import com.evmerel.launcher2.changed.shakechanged.ShakeChangedManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.keyguardstatechanged.animation.KeyguardStateChangedReceiver;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.LauncherBlurSurfaceView;
import com.evmerel.launcher2.ui.LauncherFrameLayout;
import com.evmerel.launcher2.ui.MergeTipsView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.blur.TranslateBlurView;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.layoutswitch.LayoutSwitchBottomView;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import app.launcher.base.ResponsibilityChainManager;
import app.drag.DragController;
import app.workspace.AllAppsContainerPresenter;
import app.workspace.AllWidgetDetailPresenter;
import app.workspace.AllWidgetsPresenter;
import app.workspace.BlurSurfacePresenter;
import app.workspace.CustomLayoutPresenter;
import app.workspace.DrawerPresenter;
import app.workspace.HotseatPresenter;
import app.workspace.LayoutSwitchPresenter;
import app.workspace.OverFlowPresenter;
import app.workspace.SliderIndicatorPresenter;
import app.workspace.ThumbnailPreviewPresenter;
import app.workspace.WorkspacePreviewPresenter;
import presenter.WorkspacePresenter;
import app.drawer.MoreWidgetDetailPresenter;
import app.widget.SceneManager;
import app.remote.SolnoVexModel;
import app.icon.download.IconServiceManager;
import explore.ExploreMoreDownloader;
import executor.ExecutorHolder;
import crash.CrashHandler;
import filter.AppFilterManager;
import app.layout2.LayoutObserver;
import app.launcher.debug.LazyLoadManager;
import app.launcher.layout.LayoutMetrics;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.style.PelsaLiaManager;
import upslide.GlobalDrawerProxy;
import allapps.controller.LauncherDrawerController;
import effect.EffectManager;
import guide.GuideHelper;
import iconstyle.VivoAnimationUtils;
import launcher.message.StateChangeMessage;
import overlay.LauncherOverlayManager;
import overlay.StatusBarTouchController;
import shortcut.ShortcutHandler;
import delegate.LauncherDelegate;
import holder.StateHolder;
import log2.LoadTimer;
import log2.Logger;
import app.util3.LauncherUtilities;
import app.util3.LauncherSpecialConstants;
import app.util3.TraceHelper;
import java.lang.reflect.Method;
import java.util.List;

public class Launcher extends BaseDraggingActivity {
    public static volatile Launcher instance;
    public View accessibilityOverlayView;
    public ImageView iconPreviewImage;
    public ImageView iconPreviewSecondImage;
    public FavoriteTotalLayout favoriteLayout;
    public ViewStub favoriteStub;
    public SolnoVexModel solnoVexModel;
    public List<ItemInfo2> itemInfos;
    public LauncherDelegate launcherDelegate;
    public boolean featureEnabled;
    public int stateCode;
    public FrameLayout decorView;
    public DragLayer mDragLayer;
    public Workspace workspace;
    public CustomLayoutContainer customLayoutContainer;
    public WorkspaceIndicatorContainer indicatorContainer;
    public TransitionBlurView transitionBlurView;
    public float blurProgress;
    public WorkspacePreview workspacePreview;
    public TextView titleView;
    public ImageView mirafenIndicator;
    public ImageView centerIconView;
    public ImageView indicatorSecond;
    public Hotseat hotseat;
    public OverFlowContainerIconView overFlowContainer;
    public LiveDataManager liveDataManager;
    public SliderIndicator sliderIndicator;
    public Configuration configuration;
    public DrawerContainerView drawerContainer;
    public AllWidgetContainerView allWidgetContainer;
    public LauncherPanel currentContainer;
    public LayoutSwitchBottomView layoutSwitchView;
    public MergeTipsView mergeTipsView;
    public ImageView blurBackgroundView;
    public FrameLayout overlayContainer;
    public LauncherFrameLayout launcherFrameLayout;
    public LauncherBlurSurfaceView blurSurfaceView;
    public RecentsView recentsView;
    public WorkspacePresenter recentsModel;
    public TextView summaryText;
    public TextView emptyText;
    public LinearLayout emptyLayout;
    public ImageView emptyIcon;
    public VivoDynamicBlurView dynamicBlurView;
    public TranslateBlurView translateBlurView;
    public LauncherState currentState;
    /**
     * The chained assignment starts both currentState and previousState at WORKSPACE, so the first
     * real transition always has a non-null previous state to compare against.
     */
    public LauncherState previousState = currentState = LauncherState.WORKSPACE;
    public boolean attachedFlag = false;
    public boolean closeAnimAllowed = false;
    public volatile boolean finishedFlag = false;
    public StatusBarTouchController environmentHelper;
    public GestureDetector2 gestureDetector;
    public GuideHelper guideHelper;
    public boolean closeFolderWithoutAnim;
    public KeyguardStateChangedReceiver keyguardStateChangedReceiver;
    public StateHolder stateHolder;
    public boolean shouldDelayReset;
    public GlobalDrawerProxy upSlideProxy;

    public void onDisplayChanged(int changeFlags) {}

    public void setPendingAnimationFlag(boolean flag) {}

    /**
     * Covers both all-apps variants and their drag states. isAllAppsState below excludes the drag
     * states.
     */
    public boolean isAllAppsOrDragState() {
        return (currentState == LauncherState.ALL_APPS || currentState == LauncherState.MENU_ALL_APPS ||
                currentState == LauncherState.ALL_APPS_DRAG || currentState == LauncherState.MENU_ALL_APPS_DRAG);
    }

    /**
     * Always dispatches with notify false. changeStateToFolder is the variant that passes true.
     */
    public void changeStateWithFlags(LauncherState targetState, LauncherPanel panel,
     boolean skipDuplicate, boolean immediateChange, int delay, boolean clearPreviousAnimation) {
        // change state with various control flags
        applyStateChange(targetState, panel,
         skipDuplicate, immediateChange, delay, clearPreviousAnimation, false);
    }

    /**
     * Folder transitions never skip, never delay and never clear the previous animation. Unlike
     * the other entry points, they request notification.
     */
    public void changeStateToFolder(LauncherState folderState, Folder folder) {
        applyStateChange(folderState, folder, false, false, 0, false, true);
    }

    /**
     * Shorthand for an undelayed, non-skipping, non-immediate change.
     */
    public void changeState(LauncherState targetState, LauncherPanel panel) {
        changeStateWithTiming(targetState, panel, false, 0, false);
    }

    public void changeStateWithTiming(LauncherState targetState, LauncherPanel panel,
     boolean skipDuplicate, int delay, boolean clearPreviousAnimation) {
        changeStateWithFlags(targetState, panel, skipDuplicate, false, delay, clearPreviousAnimation);
    }

    /**
     * Applies a state transition. The guards run in order and each one returns without touching
     * any state: same state, the guide blocking ALL_APPS to MENU, any non-WORKSPACE target while
     * loading, and MENU to MENU_FOLDER during a workspace transition. After the guards,
     * previousState, currentState and currentContainer are updated and a StateChangeMessage is
     * dispatched.
     */
    public void applyStateChange(LauncherState targetState, LauncherPanel panel,
     boolean skipDuplicate, boolean immediateChange, int delay,
      boolean clearPreviousAnimation, boolean notify) {
        // check if already in target state
        if (currentState == targetState) {
            return;
        }

        if (guideHelper != null && guideHelper.isGuideShowing() && currentState == LauncherState.ALL_APPS
                && targetState == LauncherState.MENU) {
            Logger.d("Launcher.Activity", "illegal state changed: allapps to menu");
            return;
        }

        // While the environment is loading, WORKSPACE is the only target that is accepted. Every
        // other request is logged and discarded, not queued.
        if (LauncherEnvironmentManager.getInstance().isLoading()
                && targetState != LauncherState.WORKSPACE) {
            Logger.warn("Launcher.Activity", "launcher is loading, so can not change to other state ");
            return;
        }

        // Entering MENU_FOLDER from MENU is refused while the workspace is mid-transition. It is
        // still allowed if the widget location animation is running.
        if (currentState == LauncherState.MENU && targetState == LauncherState.MENU_FOLDER
                && workspace != null
                && workspace.isInTransition()
                && !WidgetLocationManager.getInstance().isAnimating()) {
            return;
        }

        // The scene is chosen from the requested target. This happens before the MENU_FOLDER to
        // WORKSPACE rewrite further down, so that case reports the WORKSPACE scene even though the
        // state becomes MENU.
        updateSliderIndicatorForState(targetState);

        // This must run before currentContainer is replaced by the panel argument. That way the
        // folder being left still receives onFolderStateExit.
        if (!isFolderStateOf(targetState)) {
            if (currentContainer instanceof Folder) {
                Folder openFolder = (Folder) currentContainer;
                openFolder.onFolderStateExit();
            }
        }

        // update active container if panel provided
        if (panel != null) {
            currentContainer = panel;
        }

        if (LauncherEnvironmentManager.getInstance().isAnimationRefreshEnabled()) {
            VivoAnimationUtils.getInstance().refreshCurrentScreen();
        }

        Logger.important("Launcher.Activity", "Launcher-state-changed, old state: " + currentState
                + ", new state: " + targetState);
        // resolve conflict: folder within menu state
        if (currentState == LauncherState.MENU_FOLDER && targetState == LauncherState.WORKSPACE) {
            Logger.error("Launcher.Activity", "setState error!!!");
            targetState = LauncherState.MENU;
        }
        // Shortcuts receive the enum ordinal. Reordering or inserting LauncherState constants
        // changes the values they see.
        ShortcutHandler.getInstance().onLauncherStateChanged(targetState.ordinal());

        StateChangeMessage stateChangeMsg = new StateChangeMessage(currentState,
                targetState, currentContainer);
        // skipDuplicate is carried as the message's notified flag, and immediateChange as its
        // enabled flag. This method itself only uses them here.
        stateChangeMsg.setNotified(skipDuplicate);
        stateChangeMsg.setEnabledFlag(immediateChange);

        // previousState must be captured before currentState is overwritten. The folder-close and
        // drag-exit checks below compare against this captured value.
        LauncherState preState = currentState;
        previousState = preState;
        currentState = targetState;

        Logger.d("Launcher.Activity", "Launcher state changed, setSuccess: old state: "
                + preState + ", new state: " + currentState);

        // A folder closing back to WORKSPACE or MENU is closed at once, without animation, when
        // the activity is finishing, when the caller asked to clear the previous animation, when a
        // no-anim close was requested, or when close animation is not allowed.
        // closeFolderWithoutAnim is reset only when a container exists to close.
        if (((preState == LauncherState.USER_FOLDER && targetState == LauncherState.WORKSPACE)
                || (preState == LauncherState.MENU_FOLDER && targetState == LauncherState.MENU))
                && (finishedFlag || clearPreviousAnimation || closeFolderWithoutAnim ||
                 !closeAnimAllowed)) {
            if (currentContainer != null) {
                Logger.d("Launcher.Activity", "set close folder anim is false");
                currentContainer.close(false);
                closeFolderWithoutAnim = false;
            }
        }

        // Shake listening is active only in MENU and MENU_FOLDER. It is stopped for WORKSPACE and
        // USER_FOLDER, and left as it was for every other state.
        if (currentState == LauncherState.WORKSPACE || currentState == LauncherState.USER_FOLDER) {
            ShakeChangedManager.getInstance().stopListening();
            if (currentState == LauncherState.WORKSPACE && preState == LauncherState.MENU) {
                Logger.info("Launcher.Activity", "mIconSizeValue :" + PelsaLiaManager.getInstance().getIconSize());
            }
        } else if (currentState == LauncherState.MENU || currentState == LauncherState.MENU_FOLDER) {
            ShakeChangedManager.getInstance().startListening();
            if (guideHelper != null && LazyLoadManager.getInstance().isGuideEnabled()) {
                guideHelper.showGuideWithAnimation(decorView, 1, 500L);
            }
            // The executor is prepared only when entering the menu from WORKSPACE, MENU_HAND or
            // USER_FOLDER. Entering from drag or all-apps states skips it.
            if (preState == LauncherState.WORKSPACE || preState == LauncherState.MENU_HAND ||
                    preState == LauncherState.USER_FOLDER) {
                ExecutorHolder.getInstance().prepare();
            }
        }

        // The layout observer is notified once, on the edge from any drag state to a non-drag
        // state. Moves between two drag states do not trigger it.
        if (isDragState(preState) && !isDragState(currentState)) {
            LayoutObserver.getInstance().notifyIfChanged();
        }

        TraceHelper.instance.beginTraceWithResult("setState send changeStateRequest");
        // A zero or negative delay dispatches at once and passes notify along. A positive delay
        // goes through the delayed path, which receives no notify flag.
        if (delay <= 0) {
            ResponsibilityChainManager.getInstance().sendRequestOrRun(stateChangeMsg, notify);
        } else {
            // delay state change processing instead
            ResponsibilityChainManager.getInstance().sendRequestDelayed(stateChangeMsg, delay);
        }
        TraceHelper.instance.endTraceInstance();
        LauncherUtilities.addForbidDynamicWallpaper();
    }

    /**
     * Inflates the favourites stub lazily, only when forceCreate is true and no layout exists yet.
     * A ViewStub can be inflated only once, and the null check keeps this to a single call. With
     * forceCreate false, this returns null until some earlier call has created the layout. Any
     * exception is only logged, so a failure midway can leave favoriteLayout set while the model
     * or listeners are not registered.
     */
    public FavoriteTotalLayout getFavoriteLayout(boolean forceCreate) {
        try {
            if (forceCreate) {
                if (favoriteLayout == null) {
                    favoriteLayout = (FavoriteTotalLayout) favoriteStub.inflate();
                    solnoVexModel = new SolnoVexModel(favoriteLayout);
                    favoriteLayout.setModel(solnoVexModel);
                    AppFilterManager.getInstance(this).getModelRegistry().register(solnoVexModel);
                    NetworkStateListener.getInstance().addListener(favoriteLayout);
                }
            }
        } catch (Exception e) {
            Logger.warn("Launcher.Activity", "getFavouriteLayout error: " + e.getMessage());
        }
        return favoriteLayout;
    }

    public boolean isAllAppsState() {
        return currentState == LauncherState.ALL_APPS || currentState == LauncherState.MENU_ALL_APPS;
    }

    /**
     * Initialize all view components and their presenters.
     */
    public final void initViews() {
        // The chain is cleared first so that running initViews again does not leave presenters
        // from the previous views in it. The addItem calls below then define the chain's order.
        ResponsibilityChainManager.getInstance().clear();
        long t = LoadTimer.logStart("initViewAndPresenters");

        decorView = (FrameLayout) getWindow().getDecorView();
        DragController dragCtrl = DragController.getInstance();

        mDragLayer = (DragLayer) findViewById(com.android.launcher3.R.id.drag_layer);
        if (mDragLayer != null) {
            // The drag layer starts hidden and must be made visible elsewhere once loading allows
            // it.
            mDragLayer.setVisibility(View.INVISIBLE);
        }
        // Unless the locale is right-to-left, the drag layer is pinned to LTR regardless of what
        // the layout would inherit.
        if (!LauncherUtilities.isRtl() && mDragLayer != null) {
            mDragLayer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        AllAppsContainerPresenter allAppsPresenter = new AllAppsContainerPresenter(
             Launcher.this, mDragLayer);
        ResponsibilityChainManager.getInstance().addItem(allAppsPresenter);
        if (mDragLayer != null) {
            mDragLayer.setPresenter(allAppsPresenter);
        }

        workspace = (Workspace) findViewById(com.android.launcher3.R.id.workspace);
        if (workspace != null) {
            WorkspacePresenter workspacePresenter = new WorkspacePresenter(this, workspace);
            workspace.setPresenter(workspacePresenter);
            // recentsModel holds the same WorkspacePresenter instance that is set on the workspace
            // and added to the chain.
            recentsModel = workspacePresenter;
            dragCtrl.addDropTarget(workspace);
            dragCtrl.addDragListener(workspace);
            dragCtrl.addScroller(workspace);
            registerDragTarget(workspace);
            // add to responsibility chain
            ResponsibilityChainManager.getInstance().addItem(workspacePresenter);
        }

        launcherFrameLayout = (LauncherFrameLayout) findViewById(2131362466);
        iconPreviewImage = (ImageView) findViewById(R.id.indicator_pre);
        iconPreviewSecondImage = (ImageView) findViewById(2131362549);

        // add custom layout container
        customLayoutContainer = (CustomLayoutContainer) findViewById(R.id.custom_layout);
        CustomLayoutPresenter customLayoutPresenter = new CustomLayoutPresenter(customLayoutContainer);
        if (customLayoutContainer != null) {
            customLayoutContainer.setPresenter(customLayoutPresenter);
            ResponsibilityChainManager.getInstance().addItem(customLayoutPresenter);
        }

        // indicator init
        sliderIndicator = (SliderIndicator) findViewById(R.id.indicator);
        // The slider indicator is wired to the workspace in both directions after its presenter is
        // set and init has run.
        sliderIndicator.setIndicatorType(0);
        SliderIndicatorPresenter indicatorPresenter = new SliderIndicatorPresenter(sliderIndicator);
        ResponsibilityChainManager.getInstance().addItem(indicatorPresenter);
        sliderIndicator.setPresenter(indicatorPresenter);
        sliderIndicator.init();
        workspace.setIndicator(sliderIndicator);
        sliderIndicator.setWorkspace(workspace);

        hotseat = (Hotseat) findViewById(com.android.launcher3.R.id.hotseat);
        HotseatPresenter hotseatPresenter = new HotseatPresenter(this, hotseat);
        hotseat.setPresenter(hotseatPresenter);
        hotseat.init();
        hotseat.refreshLayout();
        dragCtrl.addDropTarget(hotseat);
        dragCtrl.addDragListener(hotseat);
        registerDragTarget(hotseat);
        // add to responsibility chain
        ResponsibilityChainManager.getInstance().addItem(hotseatPresenter);

        overFlowContainer = (OverFlowContainerIconView) findViewById(R.id.over_flow_opener);
        OverFlowPresenter overFlowPresenter = new OverFlowPresenter(this, overFlowContainer);
        overFlowContainer.setPresenter(overFlowPresenter);
        overFlowContainer.init();
        dragCtrl.addDropTarget(overFlowContainer);
        dragCtrl.addDragListener(overFlowContainer);
        registerDragTarget(overFlowContainer);
        // add to responsibility chain
        ResponsibilityChainManager.getInstance().addItem(overFlowPresenter);
        // The overflow container is linked to both the workspace and the hotseat. All three must
        // already exist at this point.
        overFlowContainer.setWorkspace(workspace);
        workspace.setOverFlowContainerIconView(overFlowContainer);
        hotseat.setOverFlowContainerIconView(overFlowContainer);

        gestureDetector = new GestureDetector2();
        if (mDragLayer != null) {
            mDragLayer.setGestureDetector(gestureDetector);
        }
        gestureDetector.attachWorkspace(workspace);

        EffectManager.getInstance().bindPagedView(workspace);
        workspace.setScrollEffect(EffectManager.getInstance().getCurrentEffect());

        blurBackgroundView = findViewById(R.id.menu_blur_bg);
        blurBackgroundView.setVisibility(View.GONE);

        overlayContainer = findViewById(R.id.overlay_container);
        transitionBlurView = findViewById(R.id.transition_blur_view);
        // initFolderBlurView may set dynamicBlurView. It is hidden only if it was created.
        initFolderBlurView();
        if (dynamicBlurView != null) {
            dynamicBlurView.setVisibility(View.GONE);
        }
        accessibilityOverlayView = findViewById(R.id.translate_blur_view);

        translateBlurView = (TranslateBlurView) findViewById(R.id.activity_root_view);
        translateBlurView.setRadius(LauncherUtilities.getRoundRadius(this));
        translateBlurView.setNeedStopLiveWallPaper(true);

        boolean enableBlurSurface =
                LauncherEnvironmentManager.getInstance().getFeatureConfig().isBlurSurfaceEnabled();
        // The blur surface view and its presenter exist only when the feature config enables it.
        // Otherwise blurSurfaceView stays null.
        if (enableBlurSurface) {
            blurSurfaceView = findViewById(R.id.foreground_texture_view);
            BlurSurfacePresenter blurSurfacePresenter = new BlurSurfacePresenter(this, blurSurfaceView);
            ResponsibilityChainManager.getInstance().addItem(blurSurfacePresenter);
            blurSurfaceView.setPresenter(blurSurfacePresenter);
        }

        // The menu blur background gets the wallpaper only if a drawable is available now.
        // Otherwise it stays unset at this point.
        if (LauncherWallpaperManager.getInstance().getWallpaperDrawable() != null) {
            Logger.d("Launcher.Activity", "blur setbackground.");
            LauncherWallpaperManager.getInstance().applyWallpaperToView(
                    blurBackgroundView,
                    LauncherWallpaperManager.getInstance().getWallpaperDrawable(), false);
        }

        maybeShowAllAppGuide();

        indicatorContainer = (WorkspaceIndicatorContainer) findViewById(R.id.workspace_indicator);
        indicatorContainer.setIndicatorType(0);
        WorkspacePreviewPresenter indicatorViewPresenter = new WorkspacePreviewPresenter(
                this, indicatorContainer, new Handler());
        indicatorContainer.setPresenter(indicatorViewPresenter);
        // setPageSwitchListener is called again with workspacePreview below. Whether both
        // listeners are kept depends on Workspace.
        workspace.setPageSwitchListener(indicatorContainer);
        dragCtrl.addDropTarget(indicatorContainer);
        dragCtrl.addDragListener(indicatorContainer);
        registerDragTarget(indicatorContainer);
        // add to responsibility chain
        ResponsibilityChainManager.getInstance().addItem(indicatorViewPresenter);
        workspace.setWorkspaceIndicatorContainer(indicatorContainer);
        indicatorContainer.setWorkspace(workspace);
        hotseat.setWorkspaceIndicatorContainer(indicatorContainer);

        workspacePreview = (WorkspacePreview) findViewById(R.id.thumbnail_workspace_container);
        ThumbnailPreviewPresenter thumbnailWorkspacePresenter = new ThumbnailPreviewPresenter(
                this, workspacePreview, new Handler());
        workspacePreview.setPresenter(thumbnailWorkspacePresenter);
        workspace.setPageSwitchListener(workspacePreview);
        dragCtrl.addDropTarget(workspacePreview);
        dragCtrl.addDragListener(workspacePreview);
        dragCtrl.addScroller(workspacePreview);
        registerDragTarget(workspacePreview);
        // add to responsibility chain
        ResponsibilityChainManager.getInstance().addItem(thumbnailWorkspacePresenter);

        titleView = findViewById(R.id.indicator_title);
        titleView.setTextColor(Color.WHITE);
        titleView.setShadowLayer(1.5f, 0f, 1.5f, Color.BLACK);
        titleView.setGravity(Gravity.CENTER);

        mirafenIndicator = findViewById(R.id.mirafen_indicator);
        centerIconView = findViewById(R.id.indicator_center_icon);
        indicatorSecond = findViewById(2131361920);
        // Layout type 6 selects the "_land" indicator drawables, and every other type the
        // "_horizontal" ones. All three indicator images switch together.
        if (LayoutMetrics.currentLayoutType() == 6) {
            mirafenIndicator.setBackground(LauncherApplication.getInstance().getDrawable(
                    R.drawable.workspace_indicator_mirafen_land));
            centerIconView.setBackground(LauncherApplication.getInstance().getDrawable(
                    R.drawable.workspace_indicator_pre_land));
            indicatorSecond.setBackground(LauncherApplication.getInstance().getDrawable(
                    R.drawable.workspace_indicator_pre_land));
        } else {
            mirafenIndicator.setBackground(LauncherApplication.getInstance().getDrawable(
                    R.drawable.workspace_indicator_mirafen_horizontal));
            centerIconView.setBackground(LauncherApplication.getInstance().getDrawable(
                    R.drawable.workspace_indicator_pre_horizontal));
            indicatorSecond.setBackground(LauncherApplication.getInstance().getDrawable(
                    R.drawable.workspace_indicator_pre_horizontal));
        }
        indicatorContainer.setIndicatorText(titleView);
        indicatorContainer.setAnimMirafenIndicator(mirafenIndicator);
        indicatorContainer.setAnimIndicatorFst(centerIconView);
        indicatorContainer.setAnimIndicatorSec(indicatorSecond);

        // layout type switch
        layoutSwitchView = (LayoutSwitchBottomView) findViewById(R.id.lay_out_switch_view);
        LayoutSwitchPresenter choosePresenter = new LayoutSwitchPresenter(this, layoutSwitchView);
        layoutSwitchView.setPresenter(choosePresenter);
        // add to responsibility chain
        ResponsibilityChainManager.getInstance().addItem(choosePresenter);

        mergeTipsView = (MergeTipsView) findViewById(R.id.icon_conversion_tip);
        favoriteStub = (ViewStub) findViewById(R.id.vigour_stub);
        // These downloaders are registered as network listeners each time initViews runs.
        NetworkStateListener.getInstance().addListener(IconServiceManager.getInstance(this));

        NetworkStateListener.getInstance().addListener(WidgetPackageManager.getInstance());

        NetworkStateListener.getInstance().addListener(ExploreMoreDownloader.getInstance());

        workspace.onViewsCreated();

        LauncherOverlayManager.getInstance().onWorkspaceReady();
        LoadTimer.logEnd("initViewAndPresenters", t);
        Logger.d("Launcher.Activity", "current desktop is drawer style: " + LauncherEnvironmentManager.getInstance().isLoadDefaultEnvironment());

        summaryText = findViewById(R.id.load_hint_summary);
        summaryText.setZ(1.0f);

        drawerContainer = (DrawerContainerView) findViewById(2131362197);
        final LayoutInflater inflater = LayoutInflater.from(drawerContainer.getContext());
        allWidgetContainer = (AllWidgetContainerView) inflater.inflate(R.layout.all_widget_container, null);
        drawerContainer.setWidgetContainerView(allWidgetContainer);
        // The drawer type is 1 in the default environment and 2 otherwise.
        drawerContainer.setDrawerType(!LauncherEnvironmentManager.getInstance().isLoadDefaultEnvironment() ? 2 : 1);
        AllWidgetsPresenter widgetContainerPresenter = new AllWidgetsPresenter(
                this, drawerContainer.getWidgetContainerView());

        AllWidgetDetailPresenter widgetDetailPresenter = new AllWidgetDetailPresenter(
                this, drawerContainer.getDetailContainerView());

        MoreWidgetDetailPresenter moreWidgetDetailPresenter = new MoreWidgetDetailPresenter(this,
                drawerContainer.getMoreWidgetDetailContainerView());

        DrawerPresenter drawerPresenter = new DrawerPresenter(drawerContainer,
                null, widgetContainerPresenter, widgetDetailPresenter,
                moreWidgetDetailPresenter);
        drawerContainer.setPresenter(drawerPresenter);
        drawerContainer.initViews();
        // Only the widget container presenter joins the responsibility chain. The detail
        // presenters receive drag events only through the DragController.
        drawerContainer.setDrawerController(new LauncherDrawerController(drawerContainer), false);
        dragCtrl.addDropTarget(drawerContainer);
        dragCtrl.addDragListener(widgetContainerPresenter);
        dragCtrl.addDragListener(widgetDetailPresenter);
        dragCtrl.addDragListener(moreWidgetDetailPresenter);
        // add to responsibility chain
        ResponsibilityChainManager.getInstance().addItem(widgetContainerPresenter);

        recentsView = (RecentsView) findViewById(com.android.launcher3.R.id.overview_panel);
        // This passes the static instance rather than this activity, so instance must already
        // point at this Launcher before initViews runs.
        environmentHelper = new StatusBarTouchController(instance);

        emptyText = (TextView) findViewById(R.id.vigour_empty_text);
        emptyLayout = (LinearLayout) findViewById(R.id.vigour_empty);
        emptyIcon = (ImageView) findViewById(R.id.vigour_empty_icon);
        TalkBackManager.setRoleDescription(emptyText, getString(R.string.empty_text_tips));
    }

    // Returns true when the current orientation differs from the one the given rotation implies.
    public boolean isOrientationMatch(int rotation) {
        // Before the decor view exists, this reports that the orientation matches.
        if (decorView == null) {
            return false;
        }

        boolean isPortrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? true : false);
        // A decor view narrower than it is tall is treated as portrait, even when the
        // configuration says otherwise. Configuration must be non-null here.
        if(decorView.getWidth() < decorView.getHeight() && !isPortrait) {
            LogUtils.w("Launcher.Activity","launcher orientation is wrong");
            isPortrait = true;
        }
        // Rotations 0 and 180 imply portrait and 90 and 270 imply landscape. For example, a
        // portrait screen with ROTATION_90 returns true.
        boolean isTargetPortrait = (rotation == Surface.ROTATION_0 ||
                rotation == Surface.ROTATION_180);
        return isPortrait != isTargetPortrait;
    }

    public void setShouldDelayReset(boolean shouldDelayReset) {
        // Logs the two nearest callers, which shows who toggled the flag.
        Logger.d("Launcher.Activity", "setmShouldDelayReset shouldDelayReset:" + shouldDelayReset + " " + Debug.getCallers(2));
        this.shouldDelayReset = shouldDelayReset;
    }

    public View getBackgroundView() {
        return accessibilityOverlayView;
    }

    public final void initOverlayManager() {
        liveDataManager = new LiveDataManager(
               getApplicationContext(), (ViewGroup) getWindow().getDecorView());
    }

    public DrawerContainerView getDrawerContainer() {
        return drawerContainer;
    }

    public LauncherDelegate getLauncherDelegate() {
        return launcherDelegate;
    }


    /**
     * Each upSlideProxy notifier below does nothing when no proxy is bound. Remote failures are
     * logged and swallowed, so callers never see them.
     */
    public void notifyQuadeTixDismiss(boolean withAnim) {
        if (upSlideProxy != null) {
            Logger.d("Launcher.Activity", "notifyQuadeTixDismiss anim " + withAnim);
            try {
                upSlideProxy.notifyDismiss(withAnim);
            } catch (RemoteException e) {
                Logger.e("Launcher.Activity", "notifyQuadeTixDismiss error ", e);
            }
        }
    }

    public void notifyAppIconUpdate(String packageName, UserHandle userHandle) {
        if (upSlideProxy != null) {
            try {
                Logger.d("Launcher.Activity",
                        "notifyQuadeTixUpdateAppIcon packageNames " + packageName);
                upSlideProxy.updateAppIcon(packageName, userHandle);
            } catch (RemoteException e) {
                Logger.e("Launcher.Activity", "notifyQuadeTixUpdateUI error ", e);
            }
        }
    }

    /**
     * This catches every Exception, not only RemoteException, so a failure while reading the
     * environment is also swallowed.
     */
    public void notifyEnvironmentChanged() {
        if (upSlideProxy != null) {
            Logger.d("Launcher.Activity",
                    "notifyQuadeTixUpdateLauncherEnvironment");
            try {
                upSlideProxy.updateLauncherEnvironment(LauncherEnvironmentManager.getInstance());
            } catch (Exception e) {
                Logger.e("Launcher.Activity",
                        "notifyQuadeTixUpdateLauncherEnvironment error ", e);
            }
        }
    }

    public void notifyDrawerUiUpdate(int flag) {
        if (upSlideProxy != null) {
            try {
                Logger.d("Launcher.Activity", "notifyQuadeTixUpdateUI flag " + flag);
                upSlideProxy.updateUi(flag);
            } catch (RemoteException e) {
                Logger.e("Launcher.Activity", "notifyQuadeTixUpdateUI error ", e);
            }
        }
    }

    public void notifyNotificationUpdate(List<NotificationBadgeItem> list, boolean updateIcon, boolean clearAll) {
        if (upSlideProxy != null) {
            // A null list is logged as "null" and still forwarded to the proxy unchanged.
            Logger.debugTagged("Launcher.Activity", LauncherSpecialConstants.badgeNumBusiness, "notifyQuadeTixUpdateNotification " + (list == null ? "null" : list.size()) + ";clearAll " + clearAll);
            try {
                upSlideProxy.updateNotification(list, updateIcon, clearAll);
            } catch (RemoteException e) {
                Logger.e("Launcher.Activity", "notifyQuadeTixUpdateNotification error ", e);
            }
        }
    }

    /**
     * Like notifyEnvironmentChanged, this catches any Exception.
     */
    public void notifyNightModeChanged() {
        if (upSlideProxy != null) {
            Logger.d("Launcher.Activity", "notifyNightMode");
            try {
                upSlideProxy.setNightMode(LauncherEnvironmentManager.getInstance().isNightModeUsed());
            } catch (Exception e) {
                Logger.e("Launcher.Activity", "notifyNightMode error ", e);
            }
        }
    }

    public VivoDynamicBlurView getDynamicBlurView() {
        return dynamicBlurView;
    }

    public TranslateBlurView getTranslateBlurView() {
        return translateBlurView;
    }

    /**
     * Reports attachedFlag, not currentState, so it can disagree with isDragState(currentState).
     */
    public boolean isDraggingState() {
        return attachedFlag;
    }

    public boolean isInFolderState() {
        return isFolderStateOf(currentState);
    }

    // Reports the scene that matches the new launcher state.
    public final void updateSliderIndicatorForState(LauncherState state) {
        // Only WORKSPACE, MENU and ALL_APPS change the scene. Every other state, including the
        // drag and folder states, leaves the current scene in place.
        switch (state) {
            case WORKSPACE:
                SceneManager.getInstance().reset();
                break;
            case MENU:
                SceneManager.getInstance().setScene(7);
                break;
            case ALL_APPS:
                SceneManager.getInstance().setScene(4);
                break;
            default:
                break;
        }
    }

    public FrameLayout getOverlayContainer() {
        return overlayContainer;
    }


    /**
     * Calls the hidden Activity method by reflection. If the lookup or the call fails, the window
     * simply stays as it was and the error is only logged.
     */
    public final void convertFromTranslucentActivity() {
        try {
            Method convertFromTranslucentMethod =
                    Activity.class.getDeclaredMethod("convertFromTranslucent");
            convertFromTranslucentMethod.invoke(this);
        } catch (Exception e) {
            Logger.d("Launcher.Activity", e.toString());
        }
    }

    /**
     * Returns blurProgress, which this class never writes itself.
     */
    public float getCurrentScale() {
        return blurProgress;
    }

    public final void initDisplayHelper() {
        CrashHandler.init(LauncherApplication.getInstance());
    }

    /**
     * Order matters, because ordinals are sent to ShortcutHandler on every state change. Add new
     * constants only at the end.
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
}
