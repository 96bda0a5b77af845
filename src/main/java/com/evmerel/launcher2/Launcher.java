package com.evmerel.launcher2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import accessibility.AccessibilityHelper;
import badge.BadgeHelper;
import callback.CallbackHelper;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.QuickstepAppTransitionManagerImpl;
import com.android.launcher3.states.RotationHelper;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.keyguardstatechanged.animation.KeyguardStateChangedReceiver;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.evmerel.launcher2.popup.UseSkillGuidePopup;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.LauncherBlurSurfaceView;
import com.evmerel.launcher2.ui.LauncherFrameLayout;
import com.evmerel.launcher2.ui.LoadingDialogFragment;
import com.evmerel.launcher2.ui.MergeTipsView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.blur.TranslateBlurView;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.AnimIndicator;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.layoutswitch.LayoutSwitchBottomView;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.ui.shakeanddeletebar.ShakeDropTargetBar;
import com.evmerel.launcher2.ui.smallwindow.CancelOpenTargetBar;
import com.evmerel.launcher2.ui.widget.WidgetCommonDialog;
import data.DataHelper;
import launcher.droptarget.CancelTargetController;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import launch.LaunchHelper;
import app.launcher.screen.LayoutMetrics;
import com.evmerel.launcher2.loadglobalsearch.GlobalSearchManager;
import log2.Logger;
import app.launcher.DataWorkerThread;
import app.launcher.MultiPickManager;
import app.nightmode.NightModeHelper;
import observer.StateObserver;
import overlay.OverlayClient;
import app.launcher.contract.LauncherPanel;
import app.workspace.MenuPresenter;
import app.workspace.DropTargetPresenter;
import com.evmerel.launcher2.settings.officialtheme.OfficialThemeDataManager;
import com.evmerel.launcher2.settings.officialtheme.ResultCallback;
import com.evmerel.launcher2.settings.officialtheme.bean.ResItem;
import app.util3.GsonUtils;
import search.SearchController;
import service.IUpSlideProxy;
import state.LauncherStateManager;
import theme.ThemeHelper;
import tips.TipsHelper;
import app.uninstall2.AppRemoveManager;
import anim.UnLockAnimManager;
import app.util3.AuxiliaryActivityManager;
import app.util3.LauncherUtilities;
import app.gesture.LauncherGestureDetector;
import android.graphics.Color;
import android.os.Debug;
import android.os.UserHandle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.bubblet.WidgetLocationManager;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;
import com.evmerel.launcher2.changed.shakechanged.ShakeChangedManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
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
import app.drawer.MoreWidgetDetailPresenter;
import app.widget.SceneManager;
import app.remote.SolnoVexModel;
import app.badge.NotificationBadgeSwitchManager;
import app.icon.download.IconServiceManager;
import explore.ExploreMoreDownloader;
import executor.ExecutorHolder;
import crash.CrashHandler;
import filter.AppFilterManager;
import app.layout2.LayoutObserver;
import app.launcher.debug.LazyLoadManager;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.style.PelsaLiaManager;
import allapps.controller.LauncherDrawerController;
import effect.EffectManager;
import guide.GuideHelper;
import iconstyle.VivoAnimationUtils;
import launcher.message.StateChangeMessage;
import overlay.LauncherOverlayManager;
import overlay.StatusBarTouchController;
import delegate.LauncherDelegate;
import holder.StateHolder;
import log2.LoadTimer;
import app.util3.LauncherSpecialConstants;
import app.util3.TraceHelper;
import java.lang.reflect.Method;
import android.content.ContentResolver;
import app.launcher.LauncherModel;
import app.launcher.ModelExecutor;
import app.locate.AppLocateManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.crypto.SettingsProviderCall;
import app.deform.DeformIconStyleManager;
import app.deform.DoubleDesktopManager;
import app.suggest.util.OblaLinUtils;
import com.android.quickstep.VivoLauncherTracker;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import dialog.VDialog;
import dialog.DialogBuilder;
import dispatch.ReportParam;
import app.uninstall2.AppExecutors;
import app.upslide.GestureHelper;
import app.util3.SpProxy;
import launcher.message.LauncherMessage;
import launcher.transition.LauncherTransitionController;
import lorvovio.LorvoVioWindow;
import android.app.Application;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.ViewOutlineProvider;
import android.widget.Toast;
import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.bubblet.VirtualDisplayManager;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;
import com.evmerel.launcher2.settings.LauncherStylePreference;
import com.evmerel.launcher2.oblalin.thread.SuggestUpdateThread;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import app.util3.ViewOnDrawExecutor;
import app.widget.LauncherWidgetHost;
import app.launcher.util.HeavyWorker;
import app.launcher.util.DesktopIconUpdater;
import app.hide.HideAppWorker;
import control.LauncherController;
import launcher.upslide.UpSlideServiceManager;
import calendar.icon.DynamicIconBase;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.ViewParent;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import anim.AnimationHelper;
import anim2.AnimatorCallbackAdapter;
import app.iconcache.IconCache;
import feature.FeatureController;
import iconstyle.IconStyleChangeTask;
import app.loading.FirstLoadingPopWindow;
import workspace.WorkspacePresenter;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Trace;
import android.view.MotionEvent;
import com.android.launcher3.util.Executors;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.settings.LauncherFolderPreference;
import com.evmerel.launcher2.ui.PagedView;
import launcher.transition.BlurAnimController;
import launcher.transition.FrameDetector;
import cleanup.ResourceCleaner;
import controller.StateController;
import feedback.FeedbackHelper;
import folder.FolderHelper;
import allapps.controller.AppLibraryViewController;
import app.launcher.debug.LoadTimeRecord;
import multiwindow.MultiWindowServiceManager;
import search.SearchHelper;
import launcher.upgrade.CommonUtils;
import sysutil.SystemServices;
import app.toast.ToastUtil;
import app.util3.LocaleIndexer;
import widget.WidgetHelper;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import androidx.core.view.ViewCompat;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.utils.ScreenMirroringUtils;
import com.evmerel.launcher2.data.LauncherJobService;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.screen.UserLockedBroadcast;
import com.evmerel.launcher2.theme.LauncherThemeServiceV2;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.evmerel.launcher2.ui.shakeanddeletebar.UninstallDropTarget;
import simplemode.SimpleControllerManager;
import app.cloud.LauncherCloudManager;
import app.launcher.config.NavBarManager;
import app.copilot.SuggestWidgetsModel;
import decor.DecorViewHelper;
import event.LauncherEvent;
import eventbus.EventDispatcher;
import helper.LauncherHelper;
import layoutstate.WorkspaceLayoutManager;
import monitor.LoadMonitor;
import multiwindow.LandscapeMultiWindowManager;
import multiwindow.MultiWindowManager;
import profile.UserProfileRepository;
import recommend.RecommendManager;
import app.grid.FailureReporter;
import result.ActivityResultHelper;
import scheduler.TaskScheduler;
import shortcut.ShortcutHelper;
import stat.StatisticsManager;
import app.suggest.widget.SugWidgetRefreshControl;
import sync.DataSyncManager;
import appupdate.AppUpdateTracker;
import app.util3.SpecialAiIconUtils;
import widget.WidgetRestoreHelper;
import app.widget.WidgetBaseReflector;
import app.wallpaper.behavior.WallpaperStateProvider;
import java.util.Objects;
import java.util.Set;
import android.content.pm.ActivityInfo;
import dialog.DialogHelper;
import app.launcher.layout.LayoutSwitchManager;
import launcher.message.RequestMessage;
import app.morph.MorphController;
import overlay.OverlayHandle;
import compat.reflection.ViewRootImplReflection;
import app.util3.ConfigDiffUtils;
import app.util3.FolderIconUtilities;
import app.util3.TypefaceHelper;
import com.android.launcher3.LauncherAppTransitionManagerImpl;
import com.android.quickstep.VivoSfAnimaHelper;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.ui.allapps.LetterSlideBar;
import android.app.DialogFragment;
import android.view.KeyEvent;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.settings.SettingsManager;
import com.evmerel.launcher2.ui.PopupManager;
import animation.AnimationCache;
import animation.AnimationPool;
import appwidget.AppWidgetHelper;
import appwidget.WidgetPreviewCache;
import blur.BlurBitmapCache;
import blur.BlurCache;
import cache.ViewCache;
import callbacks.CallbackRegistry;
import drawer.DrawerManager;
import drawerview.DrawerViewUtils;
import feedback.FeedbackHelper;
import hand.HandModeManager;
import locate.LocateTipsManager;
import model.AppInfoCache;
import model.BindController;
import model.ItemInfoCache;
import preview.PreviewManager;
import screenshot.SnapshotManager;
import shortcut.ShortcutManager;
import app.suggest.SuggestAnimManager;
import util.PlatformUtils;
import app.util3.DraverioHelper;
import widget.WidgetHostManager;
import com.android.launcher3.util.DefaultDisplay;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.android.quickstep.recents.model.RecentsModel;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeManager;
import com.evmerel.launcher2.settings.animation.LaunchExitappAnimSettings;
import com.evmerel.launcher2.settings.animation.UnlockAnimSettings;
import com.evmerel.launcher2.ui.TipsManager;
import allapps.controller.AllAppSuggestionsManager;
import app.drag.DragObject;
import app.launcher.util.WidgetLoader;
import app.perf.PerformanceManager;
import app.util3.AppConstants;
import component.LauncherComponent;
import layout.LayoutUtils;
import outoftime.OutOfTimeAppManager;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.content.ActivityNotFoundException;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.PersistableBundle;
import android.os.UserManager;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.Nullable;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.gesture.otheractivity.MultiWindowGestureUiHelper;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import launcher.appflag.AppActivateFlagManager;
import launcher.doubleclick.DoubleClickScreenOffHelper;
import executor.LauncherExecutors;
import monitor.ActivityStateMonitor;


public class Launcher extends BaseDraggingActivity {

    public static final String TAG = "Launcher.Activity";

    private static final int ON_BIND_VIEWS = 1;
    // if screen off happened while a folder is open, close it now
    private static final int IGNORE_WORKSPACE_CLOSE_FOLDER = 2;
    private static final int ON_RESET_PRESENTERS = 3;
    private static final int ON_DISMISS_LOADING_DIALOG_WITH_DELAY = 4;
    private static final int ON_SET_WORKSPACE_CURRENT_SCREEN = 5;
    private static final int ON_RECEIVE_ENABLE_CHANGE_HANDLER = 6;
    private static final int ON_CHANGE_NAV_STATUS_COLOR = 7;
    private static final int CLEAR_CONFIGCHANGE_CALLBACK_RESUME_TIMEOUT_MSG = 8;
    private static final int UPDATE_WALLPAPER_PREVIEW_MSG = 10;
    private static final int POST_RUNNING_INSTANCE_MSG = 11;

    public interface OnReadyListener {
        void onReady();
    }

    /** Follows the home activity's life cycle: start, resume, pause, stop, destroy and the rest. */
    public interface LauncherStateListener {
        void onLauncherResume();

        void onLauncherPause();

        void onLauncherStop();

        void onLauncherStart();

        void onLauncherDestroy();

        void onLauncherNewIntent();

        void onLauncherWindowFocusChanged();
    }

    public interface ActivityLifecycleListener {
        void onActivityAttachedToWindow();

        void onActivityDestroy();

        void onActivityDetachedFromWindow();

        void onActivityPaused();

        void onActivityResumed();

        void onActivityStarted();

        void onActivityStopped();
    }

    public interface WorkspaceCallback {
        void onWorkspaceUpdated();
    }

    /**
     * Drops the up-slide proxy when its remote process dies and binds it again.
     */
    public static class LauncherBinderDeathListener implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            if (Logger.isLoggable) {
                Logger.debug(TAG, "binderDied");
            }
            // If no Launcher instance or handler exists yet, the death is only logged and no
            // rebind is attempted.
            if (Launcher.getInstance() != null && Launcher.accessHandler(Launcher.getInstance()) != null) {
                Launcher.accessHandler(Launcher.getInstance()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because the instance can be cleared
                        // between posting and running.
                        if (Launcher.getInstance() != null) {
                            // The stale proxy is cleared before binding so callers see null rather
                            // than a dead binder while the new connection is pending.
                            Launcher.accessSetUpSlideProxy(Launcher.getInstance(), null);
                            Launcher.getInstance().bindUpSlideProxyService();
                        }
                    }
                });
            }
        }
    }

    /**
     * switch state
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
    /**
     * Volatile so that a binder-thread read through getInstance() sees the latest value written on
     * the main thread.
     */
    public static volatile Launcher instance;
    public View accessibilityOverlayView;
    public ImageView guideImage;
    public ImageView blurBackgroundView;
    public FavoriteTotalLayout favoriteLayout;
    public GifDrawable gifView;
    public ViewStub allAppsGuideStub;
    public StateObserver stateObserver;
    public AllAppGuideLottieAnimationView allAppGuideView;
    public List<ItemInfo2> pendingItems;
    public GuideHelper guideController;
    public boolean favoritesLoaded;
    public int favoriteCount;
    public FrameLayout hintFrame;
    public DragLayer dragLayer;
    public Workspace workspace;
    public CustomLayoutContainer customLayoutContainer;
    public QuickstepAppTransitionManagerImpl appTransitionManager;
    public WorkspaceIndicatorContainer indicatorContainer;
    public TransitionBlurView transitionBlurView;
    public float blurProgress;
    public WorkspacePreview workspacePreview;
    public UseSkillGuidePopup useSkillGuidePopup;
    public BottomDropTargetBar bottomDropTargetBar;
    public WorkspaceCallback workspaceCallback;
    public CancelOpenTargetBar cancelOpenTargetBar;
    public WorkspaceCallback pendingWorkspaceCallback;
    public TextView titleView;
    public ImageView mirafenIndicator;
    public ImageView indicatorSecond;
    public ImageView centerIconView;
    public Hotseat hotseat;
    public ThemeHelper themeHelper;
    public SliderIndicator sliderIndicator;
    public Configuration configuration;
    public int columnCount;
    public MenuRootContainer menuRootContainer;
    public OverlayClient overlayClient;
    public MenuTabHost mMenuBarView;
    public WeakReference<Activity> activityRef;
    public DrawerContainerView drawerContainer;
    public AllWidgetContainerView allWhichAddView;
    public AccessibilityHelper accessibilityHelper;
    public LauncherPanel currentContainer;
    public SearchController searchController;
    public LayoutSwitchBottomView layoutSwitchView;
    public MergeTipsView mergeTipsView;
    public ImageView iconPreviewImage;
    public FrameLayout decorView;
    public OnReadyListener readyListener;
    public LauncherFrameLayout launcherFrame;
    public LauncherBlurSurfaceView blurSurfaceView;
    public RecentsView recentsView;
    public ShakeDropTargetBar mShakeDropTargetBar;
    public WorkspacePresenter workspacePresenter;
    public TextView summaryText;
    public boolean recreating;
    public TextView emptyText;
    public LinearLayout bottomBar;
    public ImageView emptyIcon;
    public VivoDynamicBlurView dynamicBlurView;
    public TranslateBlurView translateBlurView;
    public boolean attached = false;
    public boolean skipResumeAnimation = false;
    public LauncherState currentState;
    /**
     * Both fields start as WORKSPACE; the chained assignment sets currentState first and then
     * copies it into previousState.
     */
    public LauncherState previousState = currentState = LauncherState.WORKSPACE;
    public boolean inMultiWindow = false;
    public boolean pendingLayoutSwitch = false;
    public boolean menuOpened = false;
    public boolean folderOpened = false;
    public boolean mDragEnabled = false;
    /**
     * Volatile because these flags can be read off the main thread.
     */
    public volatile boolean finishedFlag = false;
    public volatile boolean isPausedState = true;
    public boolean pullDownSearchEnabled = true;
    public boolean settingsContainerOpen = false;
    public int containerCount = 0;
    public final int sdkVersionS;
    public boolean hasBoundViews;
    public boolean hasWindowFocus;
    public boolean resumeAnimRunning;
    public CopyOnWriteArrayList<ActivityLifecycleListener> activityCallbacks;
    public ArrayList<DialogInterface> showingDialogs;
    public TipsHelper tipsHelper;

    /// 首次开机加载弹窗
    public FirstLoadingPopWindow animController;
    public volatile boolean pendingUpdate;
    public BadgeHelper badgeHelper;
    public Intent pendingIntent;
    public LaunchHelper launchHelper;
    public DataHelper dataHelper;
    public WeakReference<LoadingDialogFragment> loadingDialogRef;
    public WeakReference<WidgetCommonDialog> widgetDialogRef;
    public boolean workspaceReady;
    public boolean menuReady;
    public boolean drawerReady;
    public boolean hotseatReady;
    public boolean indicatorReady;
    public boolean previewReady;
    public int resumeFlag;
    public KeyguardStateChangedReceiver mKeyGuardReceiver;
    public CallbackHelper callbackHelper;
    public boolean scaleApplied;
    public float baseDragScale;
    public boolean layoutChanged;
    public boolean themeChanged;
    public List<Runnable> pendingRunnables;
    public int enterAnimDuration;
    public final int exitAnimDuration;
    public boolean configChangeFlag;
    public int pendingCount;
    public boolean firstLoadDone;
    public boolean pendingRecreate;
    public boolean navigationChanged;
    /**
     * Bound to the main looper, so every message below runs on the UI thread no matter which
     * thread sent it.
     */
    public final Handler motionHandler;
    public IUpSlideProxy upSlideProxy;
    public LauncherBinderDeathListener deathRecipient;
    public boolean isBindingUpSlideProxy;
    public ServiceConnection upSlideProxyConnection;
    public BroadcastReceiver policyStateReceiver;
    public SysUINavigationMode.NavigationModeChangeListener mNavModeListener;

    public Launcher() {
        // 31 is the API level of Android 12 (S).
        sdkVersionS = 31;
        hasBoundViews = false;
        hasWindowFocus = false;
        resumeAnimRunning = false;
        activityCallbacks = new CopyOnWriteArrayList<>();
        showingDialogs = new ArrayList<>();
        tipsHelper = null;
        animController = null;
        pendingUpdate = false;
        badgeHelper = null;
        pendingIntent = null;
        launchHelper = null;
        dataHelper = null;
        loadingDialogRef = null;
        widgetDialogRef = null;
        workspaceReady = false;
        menuReady = false;
        drawerReady = false;
        hotseatReady = false;
        indicatorReady = false;
        previewReady = false;
        resumeFlag = 0;
        mKeyGuardReceiver = null;
        callbackHelper = null;
        scaleApplied = false;
        baseDragScale = 1.0F;
        layoutChanged = false;
        themeChanged = false;
        pendingRunnables = new CopyOnWriteArrayList<>();
        // Animation durations in milliseconds: 1150 to enter and 250 to exit.
        enterAnimDuration = 1150;
        exitAnimDuration = 250;
        configChangeFlag = false;
        pendingCount = 0;
        firstLoadDone = false;
        pendingRecreate = false;
        navigationChanged = false;
        motionHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ON_BIND_VIEWS:
                        // Views and presenters are bound before finishBinding runs, so finishing
                        // code can rely on the bound views.
                        Launcher.accessBindViewsAndPresenters(Launcher.this);
                        Launcher.accessFinishBinding(Launcher.this);
                        break;
                    case IGNORE_WORKSPACE_CLOSE_FOLDER:
                        {
                            // Folders are closed only when the keyguard is locked; an unlocked
                            // screen-off leaves the current state untouched.
                            boolean needCloseFolder = LauncherUtilities.isKeyguardLocked();
                            Logger.debug(TAG, "screen off, need close folder : " + needCloseFolder);
                            if (needCloseFolder) {
                                LauncherState state = Launcher.this.getState();
                                LauncherState menuFolder = LauncherState.MENU_FOLDER;
                                if (state == menuFolder) {
                                    Launcher.this.switchState(LauncherState.MENU, null);
                                } else if (Launcher.this.getState() == LauncherState.MENU_FOLDER_DRAG) {
                                    Launcher.this.switchState(menuFolder, null);
                                    Launcher.this.switchState(LauncherState.MENU, null);
                                } else if (Launcher.this.getState() == LauncherState.WORKSPACE
                                        && Launcher.getInstance() != null) {
                                    // In WORKSPACE the state says no folder is open; any folder
                                    // still found here is out of sync with the state and is closed
                                    // without animation.
                                    Folder folder = Folder.findOpenFolder(Launcher.getInstance());
                                    if (folder != null) {
                                        folder.close(false);
                                        Logger.error(TAG,
                                                "launcher state error, folder has not closed, close it!");
                                    }
                                }
                                // The dynamic blur is dismissed before the final switch to
                                // WORKSPACE so that no blur stays over the workspace.
                                if (Launcher.accessDynamicBlurView(Launcher.this) != null) {
                                    Launcher.accessDynamicBlurView(Launcher.this).dismiss(false, null);
                                }
                                // Whatever state the checks above left, the launcher always ends
                                // in WORKSPACE once the keyguard is locked.
                                Launcher.this.switchState(LauncherState.WORKSPACE, null);
                            }
                            break;
                        }
                    case ON_RESET_PRESENTERS:
                        Launcher.this.resetShowingState();
                        break;
                    case ON_DISMISS_LOADING_DIALOG_WITH_DELAY:
                        if (Logger.isLoggable) {
                            Logger.debug(TAG, "DataWorkerThread isThreadAlive: " + DataWorkerThread.isThreadAlive());
                        }
                        Launcher.this.dismissLoadingDialog();
                        break;
                    case ON_SET_WORKSPACE_CURRENT_SCREEN:
                        // arg1 carries the page index to select on the workspace.
                        Launcher.accessSetCurrentPageIndex(Launcher.this, msg.arg1);
                        break;
                    case ON_RECEIVE_ENABLE_CHANGE_HANDLER:
                        Logger.debug(TAG, "receiver message enable change handler.");
                        ChangedManager.getInstance(LauncherApplication.getInstance())
                                .enableChangedHandler("Message-ENABLE_CHANGE_HANDLER");
                        break;
                    case ON_CHANGE_NAV_STATUS_COLOR:
                        Logger.debug(TAG, "CHANGE_NAV_STATUS_COLOR_MSG" + Launcher.accessCurrentState(Launcher.this).name());
                        // If the recents view reports that it handled the bar colors, the launcher
                        // leaves them alone.
                        if (Launcher.accessRecentsView(Launcher.this) != null
                                && Launcher.accessRecentsView(Launcher.this).handleChangeNavigationBarColor()) {
                            break;
                        }
                        // On the plain workspace, meaning not translated and not in all-apps or an
                        // all-apps drag, the bars follow the wallpaper.
                        if (Launcher.getInstance() != null && !Launcher.this.isWorkspaceTranslated()
                                && !Launcher.this.isAllAppsState()
                                && Launcher.accessCurrentState(Launcher.this) != LauncherState.ALL_APPS_DRAG) {
                            LauncherWallpaperManager.getInstance().updateStatusBarColor(Launcher.getInstance(), "onResume");
                            LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(Launcher.getInstance(), "onResume");
                            break;
                        }
                        // In all-apps or an all-apps drag, night mode forces the dark style first.
                        // Next comes a reset when the environment asks for it. Only after that is
                        // the light style applied.
                        if (Launcher.getInstance() != null && (Launcher.this.isAllAppsState()
                                || Launcher.accessCurrentState(Launcher.this) == LauncherState.ALL_APPS_DRAG)) {
                            if (NightModeHelper.isNightMode()) {
                                LauncherWallpaperManager.getInstance().changeNavigationBarStyle(Launcher.getInstance(), false, "onResume");
                                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), false, "onResume");
                                break;
                            }
                            if (LauncherEnvironmentManager.getInstance().shouldResetNavigationBar()) {
                                LauncherWallpaperManager.getInstance().resetNavigationBarColor(Launcher.getInstance(), "onResume");
                                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), false, "onResume");
                                break;
                            }
                            LauncherWallpaperManager.getInstance().changeNavigationBarStyle(Launcher.getInstance(), true, "onResume");
                            LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), true, "onResume");
                        }
                        break;
                    case CLEAR_CONFIGCHANGE_CALLBACK_RESUME_TIMEOUT_MSG:
                        Logger.debug(TAG, "CLEAR_CONFIGCHANGE_CALLBACK_RESUME_TIMEOUT_MSG");
                        // The flag is set before the callbacks run, so the callbacks see that the
                        // timeout path has fired.
                        Launcher.accessSetConfigChangeFlag(Launcher.this, true);
                        Launcher.this.runConfigChangeCallbacks();
                        break;
                    case UPDATE_WALLPAPER_PREVIEW_MSG:
                        // retry up to 5 times while an app or unlock animation is still running
                        if (Launcher.accessPendingCount(Launcher.this) < 5
                                && (LauncherTransitionController.getInstance().hasPendingAnimation()
                                || UnLockAnimManager.getInstance().isUnlockAnimRunning())) {
                            // The count is raised before the check on the next delivery, so at
                            // most five delayed retries happen before the preview is updated
                            // anyway.
                            Launcher.accessIncrementPendingCount(Launcher.this);
                            // Any queued retry is removed first, so only one delayed message is
                            // ever pending.
                            Launcher.accessHandler(Launcher.this).removeMessages(UPDATE_WALLPAPER_PREVIEW_MSG);
                            Launcher.accessHandler(Launcher.this).sendEmptyMessageDelayed(UPDATE_WALLPAPER_PREVIEW_MSG, 1000L);
                            Logger.debug(TAG, "update wallpaper preview is failed\uff1a AppAnimationRunning\uff1a"
                                    + LauncherTransitionController.getInstance().hasPendingAnimation()
                                    + " UnlockAnimRunning:" + UnLockAnimManager.getInstance().isUnlockAnimRunning());
                            break;
                        }
                        // The retry count is reset on every real update, so a later request gets a
                        // fresh budget of five retries.
                        Launcher.accessSetPendingCount(Launcher.this, 0);
                        LauncherWallpaperManager.getInstance().updateWallpaperPreview();
                        break;
                    case POST_RUNNING_INSTANCE_MSG:
                        {
                            Object object = msg.obj;
                            // Objects that are not a Runnable are dropped without any effect.
                            if (object instanceof Runnable) {
                                ((Runnable) object).run();
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        upSlideProxy = null;
        deathRecipient = new LauncherBinderDeathListener();
        isBindingUpSlideProxy = false;
        upSlideProxyConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Logger.debug(TAG, "onServiceConnected");
                try {
                    // linkToDeath runs before the proxy is stored. If it fails, the proxy is still
                    // stored and used, but no death callback will trigger a rebind.
                    binder.linkToDeath(Launcher.accessDeathRecipient(Launcher.this), 0);
                } catch (RemoteException e) {
                    Logger.exception(TAG, "", e);
                }
                // The order matters: the proxy is stored, then onUpSlideProxyBound runs, then
                // callbacks are registered, and only then is the binding flag cleared. Callers
                // that check the flag never see it cleared while the proxy is still null.
                Launcher.accessSetUpSlideProxy(Launcher.this, IUpSlideProxy.Stub.asInterface(binder));
                Launcher.this.onUpSlideProxyBound();
                Launcher.this.registerUpSlideCallback();
                Launcher.accessSetBindingUpSlideProxy(Launcher.this, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.debug(TAG, "onServiceDisconnected");
                // A disconnect clears both the binding flag and the proxy, so a later bind request
                // can start again.
                Launcher.accessSetBindingUpSlideProxy(Launcher.this, false);
                Launcher.accessSetUpSlideProxy(Launcher.this, null);
            }
        };
        policyStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cached custom type is refreshed before it is read, so the check below uses
                // the value after the broadcast.
                PolicyStateChangeReceiver.initCustomType();
                Logger.debug(TAG,
                        "receiver VIVO_EMM_CUSTOM_TYPE_CHANGED. isCustomType=" + PolicyStateChangeReceiver.hasCustomType());
                // The receiver is given the application context rather than this activity, so it
                // does not hold on to the activity.
                if (PolicyStateChangeReceiver.hasCustomType()) {
                    PolicyStateChangeReceiver receiver = PolicyStateChangeReceiver.getInstance();
                    receiver.register(Launcher.this.getApplicationContext());
                    receiver.refreshPolicyState();
                }
            }
        };
        // The message handler, the lifecycle callback list and the dialog list are each read
        // under a second name too; both names hold the same object.
        mainHandler = motionHandler;
        mMainHandler = motionHandler;
        mActivityCallbacks = activityCallbacks;
        mShowingDialogs = showingDialogs;
        mNavModeListener = new SysUINavigationMode.NavigationModeChangeListener() {
            @Override
            public void onNavigationBottomGestureChanged() {}

            @Override
            public void onNavigationModeChanged(SysUINavigationMode.Mode mode) {
                Logger.info2(TAG, "onNavigationModeChanged");
                // A navigation mode change alters the space at the screen edges, so the device
                // profile is rebuilt.
                Launcher.accessInitDeviceProfile(Launcher.this);
            }
        };
    }

    public static Workspace accessWorkspace(Launcher launcher) {
        return launcher.workspace;
    }

    /**
     * The unlock animation is written only when the stored setting differs from the current one,
     * so a repeated call has no effect.
     */
    public static void startFirstFlyInLayerByLayerAnim() {
        int value = LauncherSettingsObserver.getUnlockEnterLauncherAnim(LauncherApplication.getInstance().getContentResolver());
        if (value != UnLockAnimManager.getInstance().getCurrentUnLockAnim()) {
            UnLockAnimManager.getInstance().setCurrentUnLockAnim(value, "startFirstFlyInLayerByLayerAnim");
        }
    }

    public static void accessUpdateNavigationState(Launcher launcher) {
        launcher.updateNavMode();
    }

    public static void accessInitDeviceProfile(Launcher launcher) {
        launcher.initDeviceProfile();
    }

    public static void accessSetCurrentPageIndex(Launcher launcher, int index) {
        launcher.setCurrentPageIndex(index);
    }

    public static LauncherState accessCurrentState(Launcher launcher) {
        return launcher.currentState;
    }

    public static RecentsView accessRecentsView(Launcher launcher) {
        return launcher.recentsView;
    }

    public static boolean accessSetConfigChangeFlag(Launcher launcher, boolean flag) {
        launcher.configChangeFlag = flag;
        return flag;
    }

    public static int accessPendingCount(Launcher launcher) {
        return launcher.pendingCount;
    }

    public static int accessSetPendingCount(Launcher launcher, int count) {
        launcher.pendingCount = count;
        return count;
    }

    /**
     * This is a post-increment: the value returned is the count from before the increment. For
     * example, a count of 2 returns 2 and leaves 3.
     */
    public static int accessIncrementPendingCount(Launcher launcher) {
        return launcher.pendingCount++;
    }

    public static Handler accessHandler(Launcher launcher) {
        return launcher.motionHandler;
    }

    public static LauncherBinderDeathListener accessDeathRecipient(Launcher launcher) {
        return launcher.deathRecipient;
    }

    /**
     * Use the unified entry to obtain the Launcher Activity instance
     */
    public static Launcher getInstance() {
        return instance;
    }

    /** The running launcher activity, as most of the code reaches it. */
    public static Launcher getLauncher() {
        return instance;
    }

    public static void accessBindViewsAndPresenters(Launcher launcher) {
        launcher.bindViewsAndPresenters();
    }

    public static void accessFinishBinding(Launcher launcher) {
        launcher.finishBinding();
    }

    public static IUpSlideProxy accessSetUpSlideProxy(Launcher launcher, IUpSlideProxy proxy) {
        launcher.upSlideProxy = proxy;
        return proxy;
    }

    public static boolean accessSetBindingUpSlideProxy(Launcher launcher, boolean binding) {
        launcher.isBindingUpSlideProxy = binding;
        return binding;
    }

    public static void accessDispatchAction(Launcher launcher, String reason) {
        launcher.dispatchAction(reason);
    }

    public static BroadcastReceiver accessPolicyStateReceiver(Launcher launcher) {
        return launcher.policyStateReceiver;
    }

    public static void accessReportState(Launcher launcher, String reason) {
        launcher.reportState(reason);
    }

    public static void accessSetIndicatorVisibilityAndAlpha(Launcher launcher, boolean visible) {
        launcher.setIndicatorVisibilityAndAlpha(visible);
    }

    public static OverlayClient accessOverlayClient(Launcher launcher) {
        return launcher.overlayClient;
    }

    public static boolean accessFirstLoadDone(Launcher launcher) {
        return launcher.firstLoadDone;
    }

    public static SliderIndicator accessSliderIndicator(Launcher launcher) {
        return launcher.sliderIndicator;
    }

    public static Hotseat accessHotseat(Launcher launcher) {
        return launcher.hotseat;
    }

    public static VivoDynamicBlurView accessDynamicBlurView(Launcher launcher) {
        return launcher.dynamicBlurView;
    }

    public static GuideHelper accessGuideController(Launcher launcher) {
        return launcher.guideController;
    }

    public static void accessUpdateAllAppsState(Launcher launcher) {
        launcher.updateAllAppsState();
    }

    public static DrawerContainerView accessDrawerContainer(Launcher launcher) {
        return launcher.drawerContainer;
    }

    private void finishLoadingOnResume() {
        finishLoading(false, false, false, false);
    }

    public static SearchController accessSearchController(Launcher launcher) {
        return launcher.searchController;
    }

    /**
     * The call goes through the main handler, so loading finishes after the current message and
     * never inside it.
     */
    private void postFinishLoading() {
        Launcher launcher = this;
        com.android.launcher3.Utilities.postAsyncCallbackNormal(motionHandler, () -> launcher.finishLoadingOnResume());
    }

    public static SearchController accessSetSearchController(Launcher launcher, SearchController controller) {
        launcher.searchController = controller;
        return controller;
    }

    /**
     * Only a positive pid counts as a running process; zero or a negative result means none was
     * found, and nothing is killed.
     */
    public static void checkQuadeTixExist() {
        int oldPid = AuxiliaryActivityManager.getInstance().getPidByPkgName("com.evmerel.launcher2:quadeTix");
        if (oldPid > 0) {
            LauncherUtilities.killProcess(oldPid, "quadeTix exist");
        }
    }

    /** The tip window shown over an item icon (mLorvoVioWindow). */
    public static LorvoVioWindow accessLorvoVio(Launcher launcher) {
        return launcher.mLorvoVioWindow;
    }

    public static LorvoVioWindow accessSetLorvoVio(Launcher launcher, LorvoVioWindow window) {
        launcher.mLorvoVioWindow = window;
        return window;
    }

    /** The user folder open on the launcher's drag layer, or null. */
    public Folder getOpenFolder() {
        return Folder.findOpenFolder(this);
    }

    /** The listener that restarts the loading gif (mLoadingGif). */
    public static AnimationListener getGifDrawable(Launcher launcher) {
        return launcher.mLoadingGif;
    }

    public static GifDrawable accessGifView(Launcher launcher) {
        return launcher.gifView;
    }

    public static void markLeavingLauncher() {
        PelsaLiaManager.getInstance().setLeavingLauncher(true);
    }

    public CustomLayoutContainer getCustomLayoutContainer() {
        return customLayoutContainer;
    }

    /**
     * The stub can be inflated only once, so a second call would fail when it finds no stub to
     * inflate.
     */
    public final void initLottieAnimation() {
        ViewStub viewStub = findViewById(R.id.vs_guide_animation);
        allAppGuideView = (AllAppGuideLottieAnimationView) viewStub.inflate();
        Logger.debug(TAG, "AllAppGuideAnimation initLottieStub");
        // The indicator is shown only when the all-apps guide is unfinished and enabled; in every
        // other case it is hidden.
        if (!LauncherEnvironmentManager.getInstance().isAllAppGuideFinished()) {
            if (LauncherEnvironmentManager.getInstance().isAllAppGuideEnabled()) {
                setIndicatorVisibilityAndAlpha(true);
            } else {
                setIndicatorVisibilityAndAlpha(false);
            }
        } else {
            setIndicatorVisibilityAndAlpha(false);
        }
    }

    public void setPendingUpdate(boolean pending) {
        pendingUpdate = pending;
    }

    public AccessibilityHelper getAccessibilityHelper() {
        return accessibilityHelper;
    }

    public final void bindViewsAndPresenters() {
        // stop the first indicator animation
        if (LauncherEnvironmentManager.getInstance().isFirstIndicatorAnim() && sliderIndicator != null) {
            AnimIndicator animIndicator = sliderIndicator.getAnimIndicator();
            if (animIndicator != null) {
                animIndicator.cancelAnimation();
                LauncherEnvironmentManager.getInstance().setFirstIndicatorAnim(false);
            }
        }

        menuRootContainer = findViewById(R.id.menu_root_container);
        final CancelOpenTargetBar cancelTargetBar = findViewById(R.id.cancel_open_target_bar);
        final ShakeDropTargetBar shakeDrop = findViewById(R.id.shake_target_bar);
        bottomDropTargetBar = findViewById(R.id.drop_target_bar);

        // The presenter is attached and the views are set up before the tab host is read, so
        // getTabHost sees the set-up views.
        MenuPresenter menuPresenter = new MenuPresenter(this, menuRootContainer);
        menuRootContainer.setPresenter(menuPresenter);
        menuRootContainer.initViews();
        mMenuTabHost = mMenuBarView = menuRootContainer.getTabHost(); // back in MENU reads mMenuTabHost
        // Each presenter is added to the responsibility chain. Calling this method twice would add
        // a second presenter of each kind.
        ResponsibilityChainManager.getInstance().addItem(menuPresenter);

        cancelOpenTargetBar = cancelTargetBar;

        CancelTargetController cancelTargetController = new CancelTargetController(cancelTargetBar);
        cancelTargetBar.setPresenter(cancelTargetController);
        ResponsibilityChainManager.getInstance().addItem(cancelTargetController);
        // setup runs after setPresenter, so the bar already has its controller when it is set up.
        cancelTargetBar.setup(DragController.getInstance());

        DropTargetPresenter shakeDropPresenter = new DropTargetPresenter(shakeDrop, bottomDropTargetBar);
        // This cast assumes the shake bar's parent gives it margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) shakeDrop.getLayoutParams();
        int shakeTop;
        // The top margin is the divider spacing times a size. With a custom layout the size is the
        // column count; otherwise it is the screen height. For example, a spacing of 0.05 on a
        // 2400-pixel screen gives 120 pixels. The result is truncated toward zero.
        if (getInstance() != null && getInstance().hasCustomLayout()) {
            float shakeTopMargin = LayoutMetrics.getDividerSpacing();
            int cellHeight = getInstance().getColumnCount();
            shakeTop = (int) (shakeTopMargin * cellHeight);
        } else {
            float shakeTopMargin = LayoutMetrics.getDividerSpacing();
            int cellHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
            shakeTop = (int) (shakeTopMargin * cellHeight);
        }
        // The margin is applied through setLayoutParams so that a layout pass is requested.
        lp.topMargin = shakeTop;
        shakeDrop.setLayoutParams(lp);

        shakeDrop.setPresenter(shakeDropPresenter);
        // Both the shake bar and the bottom drop bar share one presenter, so they always act on
        // the same drop state.
        bottomDropTargetBar.setPresenter(shakeDropPresenter);
        ResponsibilityChainManager.getInstance().addItem(shakeDropPresenter);
        // The multi-pick listener is replaced by this bar; any earlier listener no longer receives
        // events.
        MultiPickManager.getInstance().setListener(shakeDrop);
        mShakeDropTargetBar = shakeDrop;

        // initViews runs last, after the bottom bar has its presenter.
        bottomDropTargetBar.initViews();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setSkipResumeAnimation(boolean skip) {
        skipResumeAnimation = skip;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    /** The folder edit window when one sits in the drag layer, otherwise null. */
    public com.evmerel.launcher2.ui.folder.folderedit.FolderEditWindow getFolderEditView() {
        if (dragLayer == null) {
            return null;
        }
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof com.evmerel.launcher2.ui.folder.folderedit.FolderEditWindow) {
                return (com.evmerel.launcher2.ui.folder.folderedit.FolderEditWindow) child;
            }
        }
        return null;
    }
    public ImageView iconPreviewSecondImage;
    public ViewStub favoriteStub;
    public SolnoVexModel solnoVexModel;
    public List<ItemInfo2> itemInfos;
    public LauncherDelegate launcherDelegate;
    public boolean featureEnabled;
    public int stateCode;
    public OverFlowContainerIconView overFlowContainer;
    public LauncherOverlayManager liveDataManager;
    public AllWidgetContainerView allWidgetContainer;
    public FrameLayout overlayContainer;
    public LauncherFrameLayout launcherFrameLayout;
    public WorkspacePresenter recentsModel;
    public LinearLayout emptyLayout;
    public boolean attachedFlag = false;
    public boolean closeAnimAllowed = false;
    public StatusBarTouchController environmentHelper;
    public LauncherGestureDetector gestureDetector;
    public GuideHelper guideHelper;
    public boolean closeFolderWithoutAnim;
    public KeyguardStateChangedReceiver keyguardStateChangedReceiver;
    public StateHolder stateHolder;
    public boolean shouldDelayReset;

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

    /*
     * The other parts of the launcher ask for the same state change under these names.
     */
    public void switchState(LauncherState targetState, LauncherPanel panel) {
        changeState(targetState, panel);
    }

    public void setState(LauncherState targetState, LauncherPanel panel) {
        changeState(targetState, panel);
    }

    public void setLauncherState(LauncherState targetState, LauncherPanel panel) {
        changeState(targetState, panel);
    }

    public void setState(LauncherState targetState, LauncherPanel panel,
     boolean skipDuplicate, int delay, boolean clearPreviousAnimation) {
        changeStateWithTiming(targetState, panel, skipDuplicate, delay, clearPreviousAnimation);
    }

    public void changeState(LauncherState targetState, LauncherPanel panel,
     boolean skipDuplicate, boolean immediateChange, int delay, boolean clearPreviousAnimation) {
        changeStateWithFlags(targetState, panel, skipDuplicate, immediateChange, delay, clearPreviousAnimation);
    }

    public void switchToState(LauncherState targetState, LauncherPanel panel) {
        changeState(targetState, panel);
    }

    public void transitionTo(LauncherState targetState, LauncherPanel panel) {
        changeState(targetState, panel);
    }

    public void switchStateAnimated(LauncherState targetState, LauncherPanel panel) {
        changeState(targetState, panel);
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

        if (guideHelper != null && guideHelper.isShown() && currentState == LauncherState.ALL_APPS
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
        UpSlideServiceManager.getInstance().onLauncherStateChanged(targetState.ordinal());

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
                    favoriteModel = solnoVexModel;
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
        // The deformer (desktop style panel) sits on the root beside the content, where
        // getDeformerContainerView finds it; it stays hidden until opened.
        if (getDeformerContainerView() == null) {
            getLayoutInflater().inflate(R.layout.deformer_container_view, decorView, true);
        }
        DragController dragCtrl = DragController.getInstance();

        dragLayer = (DragLayer) findViewById(com.android.launcher3.R.id.drag_layer);
        if (dragLayer != null) {
            // The drag layer starts hidden and must be made visible elsewhere once loading allows
            // it.
            dragLayer.setVisibility(View.INVISIBLE);
        }
        // Unless the locale is right-to-left, the drag layer is pinned to LTR regardless of what
        // the layout would inherit.
        if (!LauncherUtilities.isRtl() && dragLayer != null) {
            dragLayer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        AllAppsContainerPresenter allAppsPresenter = new AllAppsContainerPresenter(
             Launcher.this, dragLayer);
        ResponsibilityChainManager.getInstance().addItem(allAppsPresenter);
        if (dragLayer != null) {
            dragLayer.setPresenter(allAppsPresenter);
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

        launcherFrame = launcherFrameLayout = (LauncherFrameLayout) findViewById(2131362466); // getFrameLayout reads launcherFrame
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

        gestureDetector = new LauncherGestureDetector();
        if (dragLayer != null) {
            dragLayer.setGestureDetector(gestureDetector);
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
        if (app.launcher.layout.LayoutMetrics.currentLayoutType() == 6) {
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
        drawerContainer.setViewController(new LauncherDrawerController(drawerContainer), false);
        // the apps page and its presenter, in the drawer layout style only
        drawerContainer.initAppContainerView();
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
        liveDataManager = LauncherOverlayManager.getInstance();
    }

    /** The manager of the overlay (-1 screen); it is set up on first use. */
    public LauncherOverlayManager getOverlayManager() {
        if (liveDataManager == null) {
            initOverlayManager();
        }
        return liveDataManager;
    }

    /**
     * Settings ask for the scroll-effect menu: the next home intent opens the menu on that tab,
     * as the intent extra extra_scrolling_setting does.
     */
    public void setScrollingSettingMode(boolean scrollingSetting) {
        isFromSettingToScrollEffect = scrollingSetting;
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

    public interface ConfigChangeCallback {
        void onConfigApplied();
    }
    public ImageView bgImageView;
    public float stateProgress;
    public UseSkillGuidePopup skillGuidePopup;
    private boolean launcherStyleChanged;
    public MenuTabHost menuTabHost;
    public ConfigChangeCallback finishCallback;
    public boolean isInMultiWindowMode;
    public boolean attachedToWindow = false;
    public boolean pendingRestore = false;
    public boolean homePressed = false;
    public boolean lifecycleStarted = false;
    public boolean dragging;
    public CopyOnWriteArrayList<ActivityLifecycleListener> lifecycleListeners;
    public AppLocateManager appLocateManager;
    public volatile boolean modelLoaded;
    public StatusBarTouchController statusBarTouchController;
    public GuideHelper dragController;
    public boolean widgetPageShown;
    public boolean overlayShown;
    public boolean needRecreate;
    public float scrollProgress;
    public boolean pendingStateChange;
    public boolean nightModeChanged;
    public boolean inLayoutSwitch;
    public final Handler mainHandler;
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
        final VersionedList<LauncherAppWidgetInfo> widgets = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        if (null != widgets) {
            widgetSize = widgets.size();
        }
        Logger.debug("Launcher.Activity", "DEBUG-Widget notifyWidgetsLauncherLoadingAndDrawingComplete widgetSize:" + widgetSize
                + ",loadingAndDrawing:" + loadingAndDrawing);
        if (widgetSize > 0) {
            for (int i = 0; i < widgetSize; i++) {
                LauncherAppWidgetInfo widget = widgets.get(i);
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
        final VersionedList<LauncherAppWidgetInfo> widgets = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        if (null != widgets) {
            widgetSize = widgets.size();
        }
        Logger.debug("Launcher.Activity", "DEBUG-Widget notifyWidgetsLauncherVisible widgetSize:" + widgetSize + ",hostVisible:" + isVisible);
        if (widgetSize > 0) {
            for (int i = 0; i < widgetSize; i++) {
                LauncherAppWidgetInfo widget = widgets.get(i);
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


        if (overFlowContainer != null) {
            overFlowContainer.adaptLayout();
            overFlowContainer.updateItemIconOnLayoutSwitched();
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
        VDialog dialog = dialogBuilder.create();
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
                + ",isShowing:" + (null == dialog ? "null" : dialog.isDialogShowing()));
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
            LauncherMessage launcherMessage = new LauncherMessage(61, LauncherMessage.Target.ALL);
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
    public AnimationListener mLoadingGif;
    public ViewStub viewStub;
    public SolnoVexModel favoriteModel;
    public Disposable configChangeCallback;
    public Disposable pendingConfigChangeCallback;
    public TextView textView;
    public ImageView imageView;
    public ImageView secondImageView;
    public int cellCount;
    public VDialog globalSearchHolder;
    public boolean isTransitioning;
    public boolean initFlag = false;
    public boolean switchFlag = false;
    /**
     * Volatile because it may be read from threads other than the one that writes it.
     */
    public volatile boolean loadFlag = true;
    public boolean enableFlag = true;
    public boolean changeFlag = false;
    public int count = 0;
    public int configValue;
    public LauncherController launcherController;
    public Intent intent;
    public boolean runFlag;
    public boolean showFlag;
    public int mOrientation;
    public boolean restoreFlag;
    public int savedValue;
    public int fixedValue;
    public boolean finishSettingsPending;
    public GestureHelper gestureHelper;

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
        VersionedList<LauncherAppWidgetInfo> widgetsList = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        if (widgetsList != null && widgetsList.size() > 0) {
            // size() is read on each pass, so the loop follows the list's current length; null
            // entries are skipped.
            for (int i = 0; i < widgetsList.size(); i++) {
                LauncherAppWidgetInfo widgetInfo3 = widgetsList.get(i);
                if (widgetInfo3 != null) {
                    widgetInfo3.onRecycle();
                }
            }
        }
        if (LauncherApplication.getInstance().getAppWidgetManager() == null || LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetHost() == null) {
            return;
        }
        ((LauncherWidgetHost) LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetHost()).clearHostViews();
        ((LauncherWidgetHost) LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetHost()).releaseHostView();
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
            allAppGuideView.removeAllAnimatorListeners();
            this.allAppGuideView.cancelAnimation();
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
        OverFlowContainerIconView overFlowContainerIconView = this.overFlowContainer;
        if (overFlowContainerIconView != null) {
            overFlowContainerIconView.clearIcons();
            this.overFlowContainer.release();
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
                    Launcher.accessHandler(Launcher.this).postDelayed(new Runnable() {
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
            VDialog alertDialog2 = dialogBuilder.create();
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
                    Launcher.this.gifView.seekTo(0);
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
                LauncherApplication.setLauncherApplication((LauncherApplication) application);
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
            getDrawerContainer().getWidgetContainerView().getWidgetDetail().release();
        }
        if (getDrawerContainer() == null || getDrawerContainer().getWidgetContainerView() == null || getDrawerContainer().getWidgetContainerView().getMoreWidgetDetail() == null) {
            return;
        }
        getDrawerContainer().getWidgetContainerView().getMoreWidgetDetail().release();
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

    public boolean dragEnabled = false;

    public KeyguardStateChangedReceiver mKeyguardStateChangedReceiver;
    public MenuTabHost mMenuContainer;

    public LorvoVioWindow mLorvoVioWindow;
    // 指示器

    public final Handler mMainHandler;
    public boolean mFirstResume = false;

    public boolean mRecentsShown;
    public boolean mStateLocked = false;
    public boolean mAllAppsGuideShown;
    public int mLastOrientation;
    public ImageView mBlurImage;
    public GifDrawable mGifDrawable;
    public boolean mWorkspaceLoaded;
    // 正在显示的dialog
    public ArrayList<DialogInterface> mShowingDialogs;
    public FeatureController mFeatureController;

    public FavoriteTotalLayout mFavoriteLayout;
    public SolnoVexModel mFavoriteModel;
    public GestureHelper mUpSlideProxy;

    public BroadcastReceiver broadcastReceiver;
    public ConfigChangeCallback mConfigChangeCallback;

    public Disposable mConfigListener;
    public CopyOnWriteArrayList<ActivityLifecycleListener> mActivityCallbacks;

    /**
     * Removes widget views which are added to the CellLayout and Folder.
     */
    public void removeAllWidgets() {
        if (workspace == null) {
            return;
        }

        // Views are collected first and detached only after the loop, because removing children
        // while iterating by index over getChildCount would skip the entry after each removed one.
        HashMap<View, ShortcutAndWidgetContainer> removeLaterMap = new HashMap<>();
        // 移除所有页面上的widget
        int count = workspace.getChildCount();
        int folderCount = 0;

        for (int i = 0; i < count; i++) {
            CellLayout layout = (CellLayout) workspace.getChildAt(i);
            if (layout == null) {
                continue;
            }
            ShortcutAndWidgetContainer lp = layout.getShortcutAndWidgetContainer();

            if (lp == null) {
                continue;
            }

            // 转移CellLayout中的widget到removeLaterMap
            // 转移FolderIcon中的widget到removeLaterMap
            for (int j = 0; j < lp.getChildCount(); j++) {
                View v = lp.getChildAt(j);
                if (v instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) v;
                    // Workspace widgets are keyed to their parent container so they can be
                    // detached from it later; the tag is cleared at once so the view no longer
                    // points at its item info.
                    removeLaterMap.put(hostView, lp);
                    hostView.setTag(null);
                } else if (v instanceof LauncherActivityViewContainer) {
                    removeLaterMap.put((LauncherActivityViewContainer) v, lp);
                }

                if (v instanceof FolderIcon) {
                    FolderIcon icon = (FolderIcon) v;
                    if (icon.getFolder() != null && icon.getFolder().getFolderInfo() != null) {
                        FolderInfo folderInfo = icon.getFolder().getFolderInfo();
                        if (folderInfo != null) {
                            folderCount++;
                            VersionedList<ItemInfo2> items = folderInfo.getContents();
                            // continue here skips only the rest of this child, and the folder is
                            // still counted in folderCount before the skip.
                            if (items == null || items.isEmpty()) {
                                continue;
                            }
                            int itemCount = items.size();
                            for (int k = 0; k < itemCount; k++) {
                                ItemInfo2 item = items.get(k);
                                if (item instanceof LauncherAppWidgetInfo) {
                                    LauncherAppWidgetHostView hostView = ((LauncherAppWidgetInfo) item).getHostView();
                                    if (hostView != null) {
                                        // Widgets inside folders map to a null container, so the
                                        // second pass clears their content but never calls
                                        // removeView on them.
                                        removeLaterMap.put(hostView, null);
                                    }
                                } else if (item instanceof LauncherActivityViewInfo
                                        && item.getPresenter() instanceof ActivityViewContainerPresenter) {
                                    // The type check is on getItemPresenter() but the cast is on
                                    // getItemView(); both must return the same presenter object,
                                    // or this cast throws ClassCastException.
                                    ActivityViewContainerPresenter launcherActivityViewInfoView = (ActivityViewContainerPresenter) item.getItemView();
                                    LauncherActivityViewContainer hostView = launcherActivityViewInfoView.getContainer();
                                    if (hostView != null) {
                                        removeLaterMap.put(hostView, null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Logger.debug(TAG, "removeAllWidgets: " + removeLaterMap.size() + ", in fold size " + folderCount);
        // A HashMap keeps each view once, so a view reached from both a page and a folder is
        // cleared only once; iteration order is unspecified, so no step may rely on page order.
        for (Map.Entry<View, ShortcutAndWidgetContainer> entry : removeLaterMap.entrySet()) {
            View v = entry.getKey();
            ShortcutAndWidgetContainer lp = entry.getValue();
            if (v != null) {
                if (v instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) v;
                    LauncherAppWidgetView launcherAppWidgetView = hostView.getLauncherAppWidgetView();
                    if (launcherAppWidgetView != null) {
                        launcherAppWidgetView.removeAllViews();
                    }
                    hostView.removeAllViews();
                } else if (v instanceof LauncherActivityViewContainer) {
                    LauncherActivityViewContainer container = (LauncherActivityViewContainer) v;
                    container.removeAllViews();
                }
            }
            if (lp != null) {
                lp.removeView(v);
            }
        }
        removeLaterMap.clear();

    }

    public final void handleScrollEffect() {
        if (getInstance() == null) {
            Logger.warn(TAG, "specialOperToScrollEffect launcher == null");
            return;
        }

        LauncherState state = currentState;
        if (state == LauncherState.ALL_APPS) {
            if (drawerContainer != null && drawerContainer.getVisibility() == View
                    .VISIBLE && drawerContainer.getAlpha() > 0) {
                drawerContainer.setDrawerVisible(false, true, false);
            }
        } else if (state == LauncherState.USER_FOLDER) {
            setState(LauncherState.WORKSPACE, null);
        }
        // MENU_SETTING is always entered last; leaving all apps or a user folder first makes sure
        // the settings menu opens from the workspace and not on top of those views.
        setState(LauncherState.MENU_SETTING, null);

    }

    public void destroyFunctionModule(String caller) {
        TraceHelper.INSTANCE.beginTraceWithResult("destroyFunctionModule");
        Logger.debug(TAG, "destroyFunctionModule caller : " + caller);
        // The steps below run in sequence and each only releases or unregisters something. Icons
        // are released only when called from onDestroy, so other callers keep the icon bitmaps for
        // reuse.
        ResponsibilityChainManager.getInstance().clear();
        UnLockAnimManager.getInstance().clearCurrentAnim();
        AnimationHelper.release();
        DragController.getInstance().clearState();
        // 释放桌面的图标
        if ("onDestroy".equals(caller)) {
            IconManager.getInstance().releaseIcons();
        }
        TraceHelper.INSTANCE.beginTraceWithResult("LauncherEnvironmentManager.getInstance().onDestroy()");
        LauncherEnvironmentManager.getInstance().onDestroy();
        TraceHelper.INSTANCE.endTraceInstance();
        if (mActivityCallbacks != null) {
            mActivityCallbacks.clear();
        }
        TraceHelper.INSTANCE.beginTraceWithResult("unregisterNetworkConnect");
        // 反注册网络监听器
        NetworkStateListener.getInstance().unregister();
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult(" mAppWidgetHostManager.destroySelf");
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult("mKeyguardStateChangedReceiver.unRegisterReceiver");
        if (mKeyguardStateChangedReceiver != null) {
            mKeyguardStateChangedReceiver.unregister(LauncherApplication.getInstance());
        }
        com.evmerel.launcher2.loadglobalsearch.GlobalSearchReceiver.getInstance().unregister(LauncherApplication.getInstance());
        TraceHelper.INSTANCE.endTraceInstance();

        // The icon cache is wiped only when the environment reports that recovery or an icon cache
        // reset is needed; otherwise cached icons outlive the activity.
        if (LauncherEnvironmentManager.getInstance().needsRecovery() || LauncherEnvironmentManager.getInstance().needsIconCacheReset()) {
            // 清空缓存
            IconCache.getInstance().clearCache();
        }
        TraceHelper.INSTANCE.beginTraceWithResult("unregisterReceiver");
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered
        // or was already removed; the error is caught so teardown carries on to the steps that
        // follow.
        try {
            // 反注册广播
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Logger.errorWithCallers(TAG, "destroyFunctionModule");
        }
        IconStyleChangeTask.clearIconCache();
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult("LauncherVirtualDisplayManager.getInstance().onDestroy");
        VirtualDisplayManager.getInstance().onDestroy(this);
        TraceHelper.INSTANCE.endTraceInstance();
        // This second end closes the outer "destroyFunctionModule" trace begun at the top, so the
        // begin and end calls stay balanced.
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public OverFlowContainerIconView getOverflowIcon() {
        return overFlowContainer;
    }

    /**
     * This returns isPausedState as it is, so "ready" is true while the activity is paused; the
     * field starts out true.
     */
    public boolean isReady() {
        return isPausedState;
    }

    // 通过mShowingDialogs来管理当前dialog
    public void removeShowingDialog(DialogInterface dlg) {
        if (Logger.isLoggable) {
            Logger.debug("Launcher.Activity", "removeShowingDlg: " + dlg);
        }
        mShowingDialogs.remove(dlg);
    }

    public final void startAllAppGuideAndIndicatorAnimation(String tag) {
        if (allAppGuideView == null || sliderIndicator == null) {
            return;
        }
        Logger.debug("Launcher.Activity", "AllAppGuideAnimation startAllAppGuideAndIndicatorAnimation:" + tag);
        sliderIndicator.setShow(true);
        sliderIndicator.setAlpha(0);
        sliderIndicator.setVisibility(View.VISIBLE);

        allAppGuideView.setAlpha(1.0f);
        allAppGuideView.setVisibility(View.VISIBLE);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(sliderIndicator,
                "alpha", 0f, 1f);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(allAppGuideView,
                "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        // The guide fades out first, then the indicator fades in; each phase runs for 200 ms,
        // about 400 ms in all.
        animatorSet.play(hideAnimator).before(showAnimator);
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorCallbackAdapter("allappsGuide-hide") {
            @Override
            public void onAnimationFinished(Animator animation) {
                forwardRestoreState(Launcher.this, false);
            }
        });
        animatorSet.start();
    }

    /**
     * Disables window stop on the view root through reflection.
     */
    public final void disableWindowStop() {
        // The decor view's parent is the ViewRootImpl. A hidden framework method is called through
        // reflection, and if that method is absent the failure is only logged.
        ViewParent viewParentVal = getWindow().getDecorView().getParent();
        try {
            Class<?> aClass = Class.forName("android.view.ViewRootImpl");
            Method method = aClass.getDeclaredMethod("setDisableWindowStop", boolean.class);
            method.setAccessible(true);
            method.invoke(viewParentVal, true);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Logger.debugWithThrowable(TAG, "disableWindowStop Exception",e);
        }
    }

    public ImageView getLoadingImage() {
        return iconPreviewImage;
    }

    public boolean isLayoutSwitching() {
        return currentState == LauncherState.LAYOUT_SWITCH;
    }

    public final void releaseFavoriteLayout() {
        if (mFavoriteLayout != null) {
            mFavoriteLayout.setModel(null);
            mFavoriteLayout = null;
        }
        if (AppFilterManager.getInstance(getApplicationContext()).getModel() != null) {
            AppFilterManager.getInstance(getApplicationContext()).getModel().setModel(null);
        }
        mFavoriteModel = null;
    }

    public final void startAllAppGuideAnimation() {
        if (allAppGuideView == null || sliderIndicator == null) {
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isGuideBlocked()) {
            setIndicatorVisibilityAndAlpha(false);
            return;
        }
        if (!LauncherEnvironmentManager.getInstance().isSlideWidgetSwitchOn()) {
            Logger.warnAlways(TAG, "startAllAppGuideAnimation isSlideWidgetSwitchOn false");
            setIndicatorVisibilityAndAlpha(false);
            return;
        }
        Logger.debug(TAG, "AllAppGuideAnimation startAllAppGuideAnimation");
        setIndicatorVisibilityAndAlpha(true);
        allAppGuideView.setAnimation("all_app_guide_lottie.json");
        allAppGuideView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                forwardLoadingMessage(Launcher.this, "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                forwardLoadingMessage(Launcher.this, "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Logger.debug(TAG, "allAppGuideView repeat");
            }
        });
        // A stored time of 0 means the guide has never played: it then repeats twice (three plays
        // in all) and the current time is saved so later calls play it once.
        if (SpProxy.getAllAppFirstTime() == 0) {
            allAppGuideView.setRepeatCount(2);
            allAppGuideView.playAnimation();
            SpProxy.setAllAppFirstTime(System.currentTimeMillis());
        } else {
            allAppGuideView.setRepeatCount(0);
            allAppGuideView.playAnimation();
        }
    }

    public void dismissPopup() {
        if (mLorvoVioWindow != null && mLorvoVioWindow.isShowing()) {
            mLorvoVioWindow.dismiss();
            mLorvoVioWindow = null;
        }
    }

    @Override
    public FrameLayout getRootView() {
        return decorView;
    }

    public boolean isRecentsShown() {
        return mRecentsShown;
    }

    public void closeGlobalWidgets() {
        if (GlobalWidgets.getInstance() != null) {
            GlobalWidgets.getInstance().startShowOrHide(false, false);
            GlobalWidgets.getInstance().finish();
        }
        if (currentState == LauncherState.MENU) {
            setState(LauncherState.WORKSPACE, null);
        }
    }

    public void runPostInit() {
        UnLockAnimManager.getInstance().setWorkspaceReady(true);
        UnLockAnimManager.getInstance().startCurrentAnim();
        UnLockAnimManager.getInstance().doUnLockAnim();
        AppExecutors.execute(() -> {
            syncFlyInLayerAnimation();
        });
    }


    @Override
    public void attachBaseContext(Context base) {

        Resources resources = base.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // uiMode is cleared on the shared resources configuration before any branch, so it is
        // reset even when no new context is created.
        config.uiMode = 0;
        Logger.debug(TAG, "attachBaseContext: currentDensityDp: " + config.densityDpi + " widthPixels: " + displayMetrics
                .widthPixels + " heightPixels: " + displayMetrics.heightPixels + " deviceDefault: " + DisplayMetrics
                .DENSITY_DEVICE_STABLE);

        if (DisplayMetrics.DENSITY_DEVICE_STABLE == 440) {
            int denstyDpi = 480;
            config.densityDpi = denstyDpi;
            base = base.createConfigurationContext(config);
        } else {
            // Only when the user has changed the display size does the current density differ from
            // the stable one; the density is then pinned by the short screen edge so the launcher
            // layout keeps one scale per panel size.
            if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
                // 选择合适的densityDpi
                if (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) == 1440) {
                    int denstyDpi = 640;
                    config.densityDpi = denstyDpi;
                } else if (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) == 1080) {
                    int denstyDpi = 480;
                    config.densityDpi = denstyDpi;
                } else if (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) == 1260) {
                    int denstyDpi = 560;
                    config.densityDpi = denstyDpi;
                } else {
                    config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
                }
                // screenWidthDp has to be recomputed for the new density, or resources would be
                // chosen against the old width. Example: 1080 px wide at 480 dpi gives a density
                // of 3.0, so 1080 / 3.0 = 360 dp.
                float originalDensity = config.densityDpi / 160f;
                // This guard only matters if DENSITY_DEVICE_STABLE is 0 in the fallback branch;
                // the fixed values always give a nonzero density.
                if (originalDensity != 0) {
                    config.screenWidthDp = (int) (displayMetrics.widthPixels / originalDensity);
                }
                Logger.debug(TAG, "originalDensity:" + originalDensity + " ,screenWidthDp:" + config.screenWidthDp);
                Logger.debug(TAG, "attachBaseContext: result: " + config.densityDpi);
                base = base.createConfigurationContext(config);
            }
        }
        super.attachBaseContext(base);
    }

    public void dismissLoadingDialog() {
        if (!LauncherEnvironmentManager.getInstance().isLoadingDialogEnabled()) {
            reallyDismissLoadingDialog(false, "dismissLoadingDialog");
        } else {
            getInstance().dismissLoadingView(false);
            // With a 0 ms delay the alpha reset still waits until the current message finishes, so
            // it runs after dismissLoadingView has updated the views.
            boolean result = mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Launcher.sliderIndicatorOf(Launcher.this).setAlpha(0F);
                    Launcher.hotseatOf(Launcher.this).setAlpha(0F);
                }
            }, 0);
            Logger.debug(TAG, "dismissLoadingDialog runnable result = " + result);
        }
        if (LauncherApplication.debugFlag) {
            if (workspace != null) {
                workspace.setVisibility(View.VISIBLE);
            }
            if (hotseat != null) {
                hotseat.setVisibility(View.VISIBLE);
            }
            if (sliderIndicator != null) {
                sliderIndicator.setVisibility(View.VISIBLE);
            }
        }
        Logger.debug(TAG, "dismissLoadingDialog TYPE_NOTIFY_FINISH send broadcast");
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // The broadcast is limited to this package with setPackage, and it is sent off the
                // main thread.
                Intent intent = new Intent("com.vivo.layout_loading_finish");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
    }

    public ShakeDropTargetBar getShakeDropTargetBar() {
        return mShakeDropTargetBar;
    }

    // menu all apps drag
    public boolean isMenuAllAppsDrag() {
        return currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    // reset workspace alpha and scale to 100%
    public final void resetWorkspaceScale() {
        // No null checks are made, so this may only be called once the workspace, indicator and
        // hotseat views exist.
        workspace.setAlpha(1);
        sliderIndicator.setAlpha(1);
        hotseat.setAlpha(1);

        workspace.setScaleX(1);
        workspace.setScaleY(1);
        hotseat.setScaleX(1);
        hotseat.setScaleY(1);
    }

    public void startRecentsHome(boolean isBurst, Runnable run) {
        Logger.debug(TAG, "Overview start home.");
        if (recentsView == null) {
            return;
        }
        recentsView.startHome(isBurst, run);
    }

    /**
     * 关闭首次Loading对话框.
     */
    public void dismissFirstLoadingDialog() {
        Logger.debug(TAG, "firstLoadingDialogFragment dismiss loading dialog");
        animController.animateDismiss();
        LauncherEnvironmentManager.getInstance().setLoadingShown(false);
        // The 600 ms delay lets animateDismiss play before the holder is dismissed and the status
        // bar is restored.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getDataHolder(Launcher.this) != null)
                    getDataHolder(Launcher.this).dismiss();
                updateStatusBar(getWindow(), true);
            }
        }, 600);
    }

    public boolean getShouldDelayReset() {
        Logger.debug(TAG, "getShouldDelayReset shouldDelayReset:" + shouldDelayReset + " " + Debug.getCallers(2));
        return shouldDelayReset;
    }

    /**
     * 状态是否在menu->allapps
     */
    public boolean isMenuAllApps() {
        return currentState == LauncherState.MENU_ALL_APPS || currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    public void resumeAllAppGuideAnimation() {
        if (allAppGuideView == null) {
            return;
        }
        // Nothing is done if the guide is already animating or already visible, so the animation
        // never restarts partway through.
        if (allAppGuideView.isAnimating()) {
            return;
        }
        if (allAppGuideView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!LauncherEnvironmentManager.getInstance().isAppGuideEnabled()) {
            return;
        }
        LauncherEnvironmentManager.getInstance().setGuideStarted(false);
        Logger.debug(TAG, "AllAppGuideAnimation resumeAllAppGuideAnimation");
        setIndicatorVisibilityAndAlpha(true);
        allAppGuideView.resumeAnimation();
    }

    public final void startLoadingOnCreate() {
        Logger.debug(TAG, "OnCreate init startLoading");
        TraceHelper.INSTANCE.beginTraceWithResult("OnCreate_startLoading");
        if (sliderIndicator != null && sliderIndicator.getVisibility() == View.VISIBLE) {
            sliderIndicator.setVisibility(View.GONE);
        }
        if (hotseat != null && hotseat.getVisibility() == View.VISIBLE) {
            hotseat.setVisibility(View.GONE);
        }

        LauncherLoadManager.getInstance(this).startLoaderWithFlags(false, false,
                false, false, false);
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public DeviceProfile createDeviceProfile() {
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(this);
        // The profile is copied so that changes made for this activity do not reach the shared
        // InvariantDeviceProfile instance.
        DeviceProfile result = idp.getDeviceProfile(this).copy(this);
        return result;
    }

    /**
     * dismiss dialog
     *
     * @return true: success false: 无弹窗
     */
    public boolean dismissShowingDialogs() {
        boolean ret = false;
        // A dialog's cancel listener may call removeShowingDialog while this loop is running; a
        // plain ArrayList would then throw ConcurrentModificationException. The method returns
        // true if at least one non-null dialog was found, even if cancelling it threw.
        for (DialogInterface dlg : mShowingDialogs) {
            if (dlg != null) {
                try {
                    dlg.cancel();
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "dismissShowingDialog e:", e);
                }
                ret = true;
            }
        }
        mShowingDialogs.clear();
        LauncherUtilities.dismissAllowNetworkDialog();
        return ret;
    }

    public SliderIndicator getSliderIndicator() {
        return sliderIndicator;
    }

    /**
     * 是否处于菜单相关的状态
     */
    public boolean isMenuState() {
        return currentState == LauncherState.MENU || currentState == LauncherState.MENU_FOLDER || currentState == LauncherState
            .MENU_HAND || currentState == LauncherState.MENU_DRAG ||
            currentState == LauncherState.MENU_FOLDER_DRAG
            || currentState == LauncherState.MENU_ALL_APPS || currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    /**
     * 执行并清空待处理的回调
     */
    public void runConfigChangeCallbacks() {
        Logger.info(TAG, "mOnConfigChangeCallbacks size:" + pendingRunnables.size());
        // A snapshot is taken so that callbacks which add new runnables do not break the
        // iteration. clear() runs afterwards, so runnables added during the loop are dropped
        // without being run.
        ArrayList<Runnable> runnables = new ArrayList<Runnable>();
        runnables.addAll(pendingRunnables);
        for (Runnable run : runnables) {
            run.run();
        }
        pendingRunnables.clear();
    }

    public void stopAllAppGuideAnimation() {
        if (allAppGuideView == null) {
            return;
        }
        // Stopping is needed only if the view is shown or still animating.
        if (allAppGuideView.getVisibility() == View.VISIBLE || allAppGuideView.isAnimating()) {
            Logger.debug(TAG, "AllAppGuideAnimation stopAllAppGuideAnimation");
            allAppGuideView.cancelAnimation();
        }
    }
    public StateController stateController;
    public Disposable configListener;
    public LiveDataManager deviceProfileHolder;
    public WidgetHelper widgetHelper;
    public SearchHelper searchHelper;
    public boolean hasPendingSwitch = false;
    public boolean rebindPending = false;
    public boolean restoring = false;
    public FolderHelper folderHelper;
    public boolean pendingLaunch;
    public boolean stateSaved;
    public int mNavMode;
    public boolean windowFocused;
    public boolean firstFrameShown;
    public ServiceConnection launcherServiceConnection;

    public interface Disposable {
        void dispose();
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

    /*
     * The launcher dispatches its own config-change callbacks; the other parts reach that
     * dispatcher under these names.
     */
    public Launcher configListener() {
        return this;
    }

    public Launcher getConfigListener() {
        return this;
    }

    public Launcher getConfigChangeDispatcher() {
        return this;
    }

    /** Schedules the pending config-change callbacks, with the resume delay when asked. */
    public void sendConfigChangeCallback(boolean afterResume) {
        if (afterResume) {
            sendConfigChangeCallbackTimeoutAfterResume();
        } else {
            sendConfigChangeCallbackTimeout();
        }
    }

    /** A setting the launcher shows changed: the pending callbacks run now or after the timeout. */
    public void notifyConfigChanged(boolean immediately) {
        if (immediately) {
            configChangeFlag = true;
            runConfigChangeCallbacks();
        } else {
            sendConfigChangeCallbackTimeout();
        }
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

    /**
     * Between onStart and onStop: bit 1 of mDisplayFlag.
     */
    public boolean isStarted() {
        return (mDisplayFlag & 1) != 0;
    }

    public boolean hasBeenResumed() {
        // Bit 2 of mDisplayFlag is set in onResume and cleared in onPause.
        return (mDisplayFlag & 2) != 0;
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
            long firstShowTime = SpProxy.getAllAppGuideStartTime();
            int showCount = SpProxy.getAllAppGuideCount();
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
                SpProxy.setAllAppGuideStartTime(System.currentTimeMillis());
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
                    if (CommonUtils.isScreenOn(Launcher.this) && allAppGuideView.getAlpha() == 0.0F) {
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
        mRotationHelper.updateRotationAnimation();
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
                    LauncherWallpaperManager.getInstance().sendWallpaperCommand(getWorkspace().getWindowToken(), "galaxy_action_ACTION_GALAXY_AFTER_BOOT", 0, 0, 0, extras);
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

    public void setSettingCallback(Disposable finishSettingsPreference) {
        this.configListener = finishSettingsPreference;
    }
    public View coverView;
    public ImageView fgImageView;
    public boolean pendingUninstallBatch;
    public int restorePage;
    public int defaultOrientation;
    public LauncherHelper launcherHelper;
    public ConfigChangeCallback loadingCallback;
    public LauncherStateManager stateManager;
    public boolean hasStarted;
    public boolean hasCreated = false;
    public boolean isUserLeaving = false;
    public boolean pendingConfigChange = false;
    public boolean waitForResume = false;
    public boolean firstLaunch = true;
    public int resumeCount = 0;
    public int creationMode;
    public boolean exceptionFirstLoad;
    public boolean pendingWidgetUpdate;
    public AppRemoveManager dragHelper;
    public boolean needRestoreMultiWindow;
    public boolean isInitialized;
    public boolean isStopped;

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
            UnLockAnimManager.getInstance().updateUnlockState(3);
            UnLockAnimManager.getInstance().applyUnlockState();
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
        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).onLoadingFinished();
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
            getAllWidgetContainerView().notifyDataChanged(0, 1, null);
        }
        LauncherEnvironmentManager.getInstance().clearLoadingFlags();
        LauncherEnvironmentManager.getInstance().saveLoadedState();
        // First loading closes the first-boot loading view; any other load closes the normal
        // loading dialog.
        if (LauncherEnvironmentManager.getInstance().isFirstLoading()) {
            dismissFirstLoadingDialog();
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
        ChangedManager.getInstance(LauncherApplication.getInstance()).enableChangedHandler("finishLoading");
        LoadMonitor.getInstance(this).report("finishLoading");
        if (LauncherApplication.getInstance().getExtensionManager() != null) {
            LauncherApplication.getInstance().getExtensionManager().onLoadingFinished();
        }
        applyPendingUpdates();
        if (!skipWallpaperUpdate) {
            LauncherWallpaperManager.getInstance().updateWallpaper();
        }
        updateWidgetsAfterLoad();
        HideAppsManager.getInstance().refreshHideFolders();
        StatisticsManager.getInstance().report(3);
        ShortcutHelper.getInstance().onLoadingFinished();
        if (workspace != null && !isLayoutSwitch) {
            workspace.refreshScreens(false);
        }
        if (needRestoreMultiWindow) {
            MultiWindowManager.getInstance().refreshAllIcons();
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
        WidgetPackageManager.getInstance().onFinishLoading(isLayoutSwitch, isDesktopSwitch,
                LauncherLoadManager.getInstance(this).isEasyOrCloud());
        onWidgetsLoaded();
        MultiWindowServiceManager.getInstance(LauncherApplication.getInstance()).bindServices();
        DataSyncManager.getInstance(LauncherApplication.getInstance()).sync();
        if (LauncherSettingsObserver.getInstance().getAppstoreActive() == null) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    LauncherSettingsObserver.getInstance().initSettings();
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
                + ", keyguardlocked is " + UnLockAnimManager.getInstance().isKeyguardLocked());
        // A pending unlock seen while the system keyguard is still locked is dropped. Otherwise
        // the local keyguard flag is set to match a locked system keyguard unless an unlock is in
        // progress.
        if (systemKeyguardLocked && UnLockAnimManager.getInstance().isPendingUnlock()) {
            UnLockAnimManager.getInstance().setPendingUnlock(false);
        } else if (!UnLockAnimManager.getInstance().isUnlocking() && systemKeyguardLocked
                && !UnLockAnimManager.getInstance().isKeyguardLocked()) {
            UnLockAnimManager.getInstance().setKeyguardLocked(true);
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
                if (SimpleControllerManager.getInstance().isNeedRestart()) {
                    SimpleControllerManager.getInstance().setPendingRestart(false);
                }
                if (WidgetMenuModel.getInstance().getMirafenPopVersion() != 1) {
                    WidgetMenuModel.getInstance().parseMiraFenMetaData();
                }
                HashMap map = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getWidgetIdMap();
                if (map != null && map.size() != 0) {
                    Logger.debug("Launcher.Activity", "EasyTransferWidgetId widget size " + map.size());
                    String restoreKey;
                    // The restore key tells the widget which restore source the ids came from,
                    // easy transfer or cloud backup, and is placed in the bundle as true.
                    if (LauncherLoadManager.getInstance(LauncherApplication.getInstance()).isEasyOrCloud()) {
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
                            LauncherAppWidgetView view = LauncherModel.getInstance(LauncherApplication.getInstance())
                                    .findWidgetView(key);
                            if (view != null) {
                                for (View animView : view.getNewAnimViews()) {
                                    Logger.debug("Launcher.Activity",
                                            "onWidgetStateChange componentName " + key + ",type " + restoreKey
                                            + ",bundle " + bundle);
                                    WidgetBaseReflector.getInstance().notifyWidgetStateChange(key.getPackageName(),
                                            animView, 4, bundle);
                                }
                            }
                        }
                    }
                }
                // After notifying, the widget id map is cleared; the restoring flag is reset only
                // when the pending list exists and is empty, so a null list keeps the restore
                // active.
                if (LauncherLoadManager.getInstance(LauncherApplication.getInstance()).isEasyOrCloud()) {
                    Logger.debug("Launcher.Activity", "EasyTransfer finish");
                    LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getWidgetIdMap().clear();
                    List<ItemInfo2> list = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getPendingItems();
                    if (list != null && list.size() == 0) {
                        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).setEasyOrCloud(false);
                    }
                }
                if (LauncherCloudManager.getInstance().isRestoring()) {
                    Logger.debug("Launcher.Activity", "Cloud back finish");
                    LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getWidgetIdMap().clear();
                    List<ItemInfo2> list = LauncherCloudManager.getInstance().getPendingItems();
                    if (list != null && list.size() == 0) {
                        LauncherCloudManager.getInstance().setRestoring(false);
                    }
                }
                // The instance is checked again because this runs on a background executor and the
                // activity may be gone by then.
                if (Launcher.getInstance() != null && Launcher.getInstance().getAppWidgetHost() != null) {
                    ((LauncherWidgetHost) Launcher.getInstance().getAppWidgetHost())
                            .updateWidgetColors(LauncherModel.getInstance(Launcher.getInstance()).getWidgetsList());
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
                LauncherJobService.startListening();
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
    public RotationHelper mRotationHelper;
    public boolean mHandleBackPress;


    public Configuration mConfiguration;


    public boolean mIsInMultiWindowMode;

    public boolean mSkipPauseState = false;

    public boolean mStarted = false;
    public boolean mCreated = false;

    public boolean mFirstStart = true;


    @Override
    public void onBackPressed() {
        if (recentsView != null && recentsView.getVisibility() == View.VISIBLE) {
            recentsView.onBackPress();
            if (getCustomLayoutContainer2() != null && getCustomLayoutContainer2().isOpen()) {
                getCustomLayoutContainer2().setTitleAndState(true, "onBackPressed recentsView");
            }
            return;
        }
        if (getInstance() != null && getInstance().getSkillGuidePopup() != null && getInstance().getSkillGuidePopup().isShowing()) {
            getInstance().getSkillGuidePopup().dismiss();
        }
        boolean isActivityViewOpen = BubbleManager.getInstance().isOpen();
        if (isActivityViewOpen) {
            BubbleManager.getInstance().dismiss(true);
        }
        Logger.d("Launcher.Activity", "onBackPressed, isActivityViewOpen " + isActivityViewOpen);
        try {
            if (hotseat != null) {
                hotseat.onBackPressed();
            }
        } catch (Exception e2) {
            Logger.e("Launcher.Activity", "onBackPressed e:", e2);
        }
        dismissPopup();
        // In the menu hand, setting and all-apps states, back is dropped while the workspace page
        // is still moving.
        if (workspace != null && workspace.isPageMoving() && (isMenuHandState() || isMenuSettingState() || isMenuAllApps())) {
            // back is ignored while the page is moving
            mHandleBackPress = false;
            Logger.w("Launcher.Activity", "onBackPressed, page moving, return");
            return;
        }
        Logger.it("Launcher.Activity", ":Launcher(back) onBackPressed, mState: " + currentState);
        if (workspace != null && workspace.getCurrentScreen() != null) {
            workspace.getCurrentScreen().onBackPress();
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
        if (dragLayer != null && dragLayer.isScreenLocked()) {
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
        if (!isActivityViewOpen && drawerContainer != null && drawerContainer.getVisibility() == View.VISIBLE
                && drawerContainer.getAlpha() > 0.0f) {
            drawerContainer.toggleDrawer(true);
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
                if (mMenuTabHost == null || menuRootContainer == null) {
                    switchState(LauncherState.WORKSPACE, null);
                    break;
                } else {
                    Logger.i("Launcher.Activity", "onBackPressed MenuHost.Visibility=" + mMenuTabHost.getVisibility() + "; MenuRootContainer.Visibility=" + menuRootContainer.getVisibility());
                    // When a unit was cancelled, back restores the multi-pick menu view instead of
                    // leaving the menu. Both unit flags are then reset so the next back press
                    // exits normally.
                    if (!menuRootContainer.isUnitCanceled) {
                        switchState(LauncherState.WORKSPACE, null);
                        break;
                    } else {
                        MultiPickManager.getInstance().clearPickedItems(true);
                        bottomDropTargetBar.hide(true);
                        ArrayList<ItemInfo2> itemsInfo = MultiPickManager.getInstance().copyItems();
                        mShakeDropTargetBar.onPickedItemsChanged(itemsInfo);
                        menuRootContainer.openMenuContainerAnimated(true, true);
                        workspacePreview.showWorkspacePreview(true, "backPress");
                        ((ThumbnailPreviewPresenter) workspacePreview.getPresenter()).setMenuDragActive(true);
                        MenuRootContainer menuRootContainerVar = menuRootContainer;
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
                if (menuRootContainer != null) {
                    ((MenuPresenter) menuRootContainer.getPresenter()).clearTabs();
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
        if (customLayoutContainer != null && isWorkspaceTranslated()) {
            if (LauncherUtilities.isNewLayoutAvailable()) {
                customLayoutContainer.hideMirafen();
                if (!OverlayHandle.isOverlayFlagSet()) {
                    customLayoutContainer.snapToLauncherPage();
                }
            }
            LauncherWallpaperManager.getInstance().updateStatusBarColor(this, "onBackPressed");
            // In multi-window the navigation bar colour is set directly, otherwise it is
            // recalculated from the wallpaper.
            if (isInMultiWindowMode()) {
                if (LauncherUtilities.isFeatureFlagJ()) {
                    LauncherWallpaperManager.getInstance().setNavigationBarColorIfChanged(getWindow(), LauncherWallpaperManager.defaultNavBarColor);
                } else {
                    LauncherWallpaperManager.getInstance().setNavigationBarColorIfChanged(getWindow(), 0);
                }
            } else {
                LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(this, "onBackPressed");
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
        TypefaceHelper.weightTypefaceCache.clear();
        TypefaceHelper.variationTypefaceCache.clear();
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
        BubbleManager.getInstance().dismiss(false);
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
        if (recentsView != null) {
            recentsView.onActivityConfigurationChanged(newConfig);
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
            if (dragLayer != null) {
                dragLayer.setVisibility(View.INVISIBLE);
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
                LauncherUtilities.setViewsVisible("onConfigurationChanged", dragLayer);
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
                            Launcher.accessWorkspace(Launcher.this).snapToNearestPage();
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
                if (Launcher.this.workspacePreview != null) {
                    Launcher.this.workspacePreview.refreshCellPreviewBackgrounds();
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
                RequestMessage message = new RequestMessage(41, LauncherMessage.Target.ALL);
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
            customLayoutContainer.onOverlayScrollChanged(0.0f, true);
            customLayoutContainer.hideMirafen();
        }

        Trace.traceEnd(8L);
        if (sliderIndicator != null) {
            if (isMenuMode()) {
                sliderIndicator.setIndicatorMenuMode(false);
            } else {
                sliderIndicator.setIndicatorMenuMode(LauncherEnvironmentManager.getInstance().isHotseatVisible());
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
        BubbleManager.getInstance().dismiss(true);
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
        // the folder previews' metrics follow the cell parameters, as the restore paths rebuild them
        DeformIconStyleManager.getInstance().initFolderLayout("Launcher_onCreate");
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
        ViewRootImplReflection.enableTraversalDebug();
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
    public boolean hasPendingSync;

    public MenuTabHost mMenuTabHost;
    public AppRemoveManager appRemoveManager;
    public GuideHelper mDragController;
    public boolean mWaitingForResume = false;
    public GifDrawable gifDrawable;
    public int containSolnoVex;

    public boolean mDeferredBind;
    public boolean mDeferredResume;
    public boolean mRecreating;
    public static volatile Launcher sInstance;
    public FeedbackHelper feedbackController;
    public WallpaperStateProvider.StateCallback stateCallback;
    public OverFlowContainerIconView overFlowContainerIconView;
    public boolean canEnterLayoutSwitch = false;
    public volatile boolean isBinding = false;
    public boolean isFirstResume = true;
    public GuideHelper mGuideHelper;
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
    public boolean dynamicBlurEnabled;
    public boolean dynamicBlurSwitching;
    public ServiceConnection serviceConnection;

    @Override
    public void onDestroy() {
        TraceHelper.instance.beginTraceWithResult("onDestroy");
        Logger.logWithPrefix("Launcher.Activity", LauncherSpecialConstants.LOG_PREFIX, ":onDestroy");
        super.onDestroy();
        // Both unbind calls share one try block, so if ServiceBinder.unbind throws, unbindService
        // is skipped; the exception is only logged and teardown goes on.
        try {
            MultiWindowServiceManager.getInstance(getApplicationContext()).unbindServices();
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
        BubbleManager.getInstance().reset();
        UnLockAnimManager.getInstance().clearCurrentAnim();
        PopupManager.getInstance().release();
        AppWidgetHelper.getInstance(this).getHost().setHostView(null);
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
        if (DragController.getInstance().isDragging()) {
            return super.onKeyUp(keyCode, event);
        }

        if (null == workspace) {
            return super.onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            boolean isActivityViewOperating = BubbleManager.getInstance().isOpen();
            if (isActivityViewOperating) {
                BubbleManager.getInstance().dismiss(true);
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
        Logger.logWithPrefix("Launcher.Activity", LauncherSpecialConstants.LOG_PREFIX,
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
                transitionControler.getActiveTarget().endAllAnimDefault();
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
        Logger.logWithPrefix("Launcher.Activity", LauncherSpecialConstants.LOG_PREFIX, ":onNewIntent");

        BubbleManager.getInstance().dismiss(true);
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
            if (mGuideHelper.isShown()) {
                mGuideHelper.dismissGuide();
            }
        }

        if (PopupContainerWithArrow.getOpenPopup(this) != null) {
            AbstractFloatingView popup = PopupContainerWithArrow.getOpenPopup(this);
            if (popup != null && popup.isOpen()) {
                popup.close(true);
            }
        }

        // Each early return below consumes the intent before pendingIntent is set, so these
        // intents are never stored as pending.
        if (LayoutSwitchManager.getInstance().changeLayoutIfNeed(intent)) {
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
            handleScrollEffect();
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
                LauncherPanel solnoVex = currentContainer;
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
            HideAppsManager.getInstance().refreshHideFolders();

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
            if (DragController.getInstance().isDragging()) {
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
                    if (getOpenFolder() != null && getOpenFolder().isFolderAnimRunning()) {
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
        // Bit 2 of mDisplayFlag is cleared on pause.
        mDisplayFlag &= ~2;
        Logger.logWithPrefix("Launcher.Activity", LauncherSpecialConstants.LOG_PREFIX, "onPause");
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

        if (UnLockAnimManager.getInstance().isUnlockAnimRunning()) {
            UnLockAnimManager.getInstance().endUnLockAnim();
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
        if (searchContainer != null) {
            searchContainer.onLauncherPause();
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
        Logger.logWithPrefix("Launcher.Activity", LauncherSpecialConstants.LOG_PREFIX, ":onRestart");
        super.onRestart();
        final LoadingDialogFragment dialog = getLoadingDialog();
        // The loading dialog is dismissed on restart only when no data migration is running and a
        // layout restore is either not running or already finished loading.
        if (dialog != null
                && dialog.getFragmentManager() != null
                && !LauncherEnvironmentManager.getInstance().isDataMigrating()
                && (!LauncherEnvironmentManager.getInstance().isLayoutRestoring() || LauncherLoadManager.isBindFinished(LauncherLoadManager.getInstance(this)))) {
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

    private static final int MESSAGE_DELAY_LAUNCHER_SHOW_DELAY = 600;
    private static final int MESSAGE_DELAY_ALL_APP_SHOW_DELAY = 50;
    private static final int CLEAR_TASK_DESCRIPTIONS_MSG = 2;

    private static final int SET_PENDING_ANIMATION_MSG = 7;

    private static final int SHOOT_BLOCK_CHECK_DELAY = 1000;

    public ImageView mImageView;
    public AllAppGuideLottieAnimationView mAllAppGuideAnimationView;
    public int mDisplayFlag;
    public BottomDropTargetBar mDropTargetBar;
    public Disposable mDismissCallback;
    public ImageView mOverlayImageView;
    public LauncherComponent mLauncherComponent;
    public boolean mHasInitialized;
    public TextView mTextView;
    public LinearLayout mContainerLayout;
    public boolean mIsNewIntent = false;
    // 启动模式，默认workSpace界面
    public boolean mIsWindowConfigChange = false;
    public boolean mLaunchPending = false;
    public boolean mIsAttachedToWindow = false;
    public boolean mHasFocus = false;
    public volatile boolean mFinished = false;
    public volatile boolean mPaused = true;
    public boolean mPausedFromUseSkill = true;
    public boolean mIsRecreated = false;
    public int mContainerCount = 0;
    public int mDefaultOrientation;
    public boolean mNeedRefresh;
    public AppLocateManager mAppLocateManager;
    public LauncherHelper mLauncherHelper;
    public boolean mIsLandscape;
    public boolean mPendingLayoutSwitch;
    public boolean mIsScreenOn;
    public boolean mConfigChangeFlag;
    public boolean mIsRecreating;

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
        setupWindowAnimations();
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
        // a pull on the workspace opens search again (onPause stopped it) unless a search panel is showing
        if (workspace != null) {
            workspace.setSearchDetectable(!globalSearchVisible);
        }
        if (searchContainer != null) {
            searchContainer.onLauncherResume(true, searchContainer.isFullyShown());
        }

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

        if (workspace != null && workspace.getState() == WorkspacePresenter.WorkspaceState.MENU_WORKSPACE) {
            updateStatusBar(getWindow(), false);
        } else {
            updateStatusBar(getWindow(), true);
        }
        if (getLauncherAppWidgetManager() != null && getLauncherAppWidgetManager().isConfiguring()) {
            getLauncherAppWidgetManager().setConfiguring(false);
        }
        NetworkStateListener.getInstance().flushPendingChange(this);
        // All-apps, all-apps drag, or an open user folder use the short delay, 50 ms; any other
        // state waits 600 ms before SET_PENDING_ANIMATION_MSG fires.
        boolean hasAnimation = (isAllAppsState()
                || currentState == LauncherState.ALL_APPS_DRAG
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
        if (currentContainer != null) {
            currentContainer.hideFolder();
        }
        notifyWidgetsLauncherVisible(true);
        Logger.d(TAG, ":onResume END isLauncherLoading:" + isLauncherLoading);
        Trace.traceEnd(8L);

        Trace.traceBegin(8L, "LauResume_P5");
        NotificationBadgeManager.refreshBadgeState();
        LauncherEnvironmentManager.getInstance().setPendingReport(false);
        DynamicIconUpdateManager.getInstance().updateAppsOnResume(false);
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
        if (overFlowContainer != null) {
            overFlowContainer.showWidgetRemoveToast();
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
            if (dragLayer != null) {
                Logger.d(TAG, "onStop: transparent dragLayer");
                dragLayer.setAlpha(0);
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
        if (currentContainer != null) {
            currentContainer.onFolderOpened();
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

        if ((mergeTipsView != null) && (mergeTipsView.getVisibility() == View.VISIBLE)) {
            mergeTipsView.hideTips();
            mergeTipsView.setVisibility(View.GONE);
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
        if (sliderIndicator != null) {
            sliderIndicator.dismissPopup();
        }
        UseSkillGuidePopup useSkillGuidePopup = this.useSkillGuidePopup;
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
        if (currentState == LauncherState.MENU_SETTING) {
            if (dragLayer != null) {
                Logger.d(TAG, "onWindowFocusChanged dragLayer.getVisibility() ="
                        + dragLayer.getVisibility() + ", workspace.getVisibility() =" + workspace.getVisibility()
                        + ",dragLayer.getAlpha() =" + dragLayer.getAlpha() + ", workspace.getAlpha() ="
                        + workspace.getAlpha());
            } else {
                Logger.d(TAG, "onWindowFocusChanged dragLayer is null");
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
                    + ", state : " + currentState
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
                    && currentState == LauncherState.WORKSPACE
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
                    if ((currentState == LauncherState.WORKSPACE)
                            && !isLauncherLoading
                            && !isAppOpenOrCloseAnimationRunning
                            && !isFirstUnlockAnimRunning) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", dragLayer, workspace, hotseat, sliderIndicator);
                        }
                        UnLockAnimManager.getInstance().resetAllIcons();
                    } else if ((currentState == LauncherState.LAYOUT_SWITCH)
                            || (currentState == LauncherState.MENU_SETTING)) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", dragLayer);
                        }
                    } else if (currentState == LauncherState.USER_FOLDER) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", dragLayer);
                        }
                    } else if (currentState == LauncherState.MENU) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", dragLayer);
                        }
                    } else if ((currentState == LauncherState.ALL_APPS)
                            || (currentState == LauncherState.ALL_APPS_DRAG)) {
                        if (!isOverviewState) {
                            LauncherUtilities.setViewsVisible(
                                    "onWindowFocusChanged", dragLayer);
                        }
                    }
                }
            }
            if (currentState == LauncherState.MENU) {
                if (getInstance() != null) {
                    if (getInstance().getWorkspacePreview() != null) {
                        getInstance().getWorkspacePreview().updateMenuPreviews("onWindowFocusChanged");
                    }
                }
            }
            if (workspace != null) {
                ViewCompat.setImportantForAccessibility(workspace,
                        ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (sliderIndicator != null) {
                sliderIndicator.hideTipOnResume();
            }
            if (customLayoutContainer != null && LauncherEnvironmentManager.getInstance().isCustomLayoutEnabled()
                    && !LauncherEnvironmentManager.getInstance().isSliderAnimating()) {
                customLayoutContainer.setScrollXFromMirafen(0.0f);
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
                boolean isBindServiceSuccess = bindService(intent, upSlideProxyConnection,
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

    public boolean startupDone;
    public Disposable dismissCallback;
    public int mode;
    public DoubleClickScreenOffHelper homeTracker;

    public boolean resumePending = false;

    /// 标记是否已执行过初始化（setContentView）
    public boolean initialized = false;
    public boolean leavingLauncher;
    public boolean interactionLocked;
    public volatile boolean ready;
    public boolean guideShowing;
    public boolean needReset;
    public KeyguardStateChangedReceiver keyguardReceiver;
    public boolean draggingFromFolder;
    public boolean inSmartGroupMode;
    public BroadcastReceiver launcherReceiver;

    public void setDragLayerScale(float progress) {
        Logger.d("Launcher.Activity", "setDragLayerScale progress =" + progress);
        // Progress outside [0, 1] is ignored entirely, so the drag layer keeps its last scale
        // rather than being extrapolated.
        if (progress >= 0f && progress <= 1f) {
            // Linear map from progress to scale: 0 gives baseDragScale, 1 gives 0.9. With
            // baseDragScale 1.0 and progress 0.5 the scale is 1.0 - 0.1 * 0.5 = 0.95.
            float scale = baseDragScale - (baseDragScale - 0.9f) * progress;
            Logger.d("Launcher.Activity", "setDragLayerScale scale =" + scale);
            // A non-positive scale is skipped, which can happen when baseDragScale is at or below
            // zero.
            if (scale > 0f && dragLayer != null) {
                dragLayer.setScaleY(scale);
                dragLayer.setScaleX(scale);
            }
        }
    }

    public ImageView getIconView() {
        return blurBackgroundView;
    }

    /**
     * 获取当前的分页容器View：打开的文件夹中为文件夹分页，否则为Workspace。
     * @return 当前的分页容器View。
     */
    public PagedView getCurrentPagedView() {
        PagedView result = null;
        final LauncherPanel folder = getCustomLayoutContainer2();
        // A folder's pager is used only in USER_FOLDER state. If the open container is neither
        // Folder nor OriginFolder, the result is null, not the workspace.
        if (getState() == LauncherState.USER_FOLDER
                && folder != null) {
            if (folder instanceof Folder) {
                result = ((Folder) folder).getFolderPagedView();
            }
            if (folder instanceof OriginFolder) {
                result = ((OriginFolder) folder).getFolderPagedView();
            }
        } else {
            result = getWorkspace();
        }
        return result;
    }

    @Override
    public void startHome(boolean central) {
        startRecentsHome(central, null);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Logger.d("Launcher.Activity", "startActivityForResult: requestCode = " + requestCode);
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (java.lang.IllegalArgumentException ex) {
            Toast.makeText(this, com.android.launcher3.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            if(Logger.isLoggable) {
                Logger.e("Launcher.Activity", "Launcher has IllegalArgumentException in startActivityForResult "
                        + " requestCode:" + requestCode + " intent=" + intent, ex);
            }
        }catch (IllegalStateException ex){
            // This failure is only logged; the user gets no toast here.
            if(Logger.isLoggable){
                Logger.e("Launcher.Activity","Can't change activity type once set , requestCode:"+requestCode+" intent=" + intent, ex);
            }
        }catch (ActivityNotFoundException ex){
            Logger.w("Launcher.Activity", "startActivityForResult ActivityNotFoundException");
            // Both flags default to false when unset, which falls through to the generic message.
            boolean isEasyShareTransferring = SpProxy.isEasyShareTransferring(false);
            boolean isNewPhone = SpProxy.isNewPhone(false);
            boolean userKeyUnlocked = getSystemService(UserManager.class).isUserUnlocked();
            if (Logger.isLoggable) {
                Logger.w("Launcher.Activity", "Launcher has IllegalArgumentException in startActivityForResult "
                        + " userKeyUnlocked:" + userKeyUnlocked);
            }
            // 用户尚未解锁时，提示无法跳转
            if (!userKeyUnlocked) {
                Toast.makeText(this, R.string.activity_app_locked_not_found, Toast.LENGTH_SHORT).show();
            } else if (isEasyShareTransferring && isNewPhone) {
                Toast.makeText(this, R.string.activity_easyshare_new_phone_not_found, Toast.LENGTH_SHORT).show();
            } else if (isEasyShareTransferring && !isNewPhone) {
                Toast.makeText(this, R.string.activity_easyshare_old_phone_not_found, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, com.android.launcher3.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
            if(Logger.isLoggable) {
                Logger.e("Launcher.Activity", "Unable to launch. intent=" + intent, ex);
            }
        }
    }

    @SuppressLint("NewApi")
    public void hideSoftInput() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && decorView != null) {
            // Hide the soft input
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * @return 返回当前是否正处于拖拽状态。
     */
    public boolean isInDragState() {
        return currentState == LauncherState.DRAG
                || currentState == LauncherState.USER_FOLDER_DRAG
                || currentState == LauncherState.MENU_DRAG
                || currentState == LauncherState.MENU_FOLDER_DRAG
                || currentState == LauncherState.ALL_APPS_DRAG
                || currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    /**
     * 是否正处于拖拽状态。
     * <p>
     * 该方法支持传入状态对象进行判断。
     *
     * @param currentState 桌面状态。
     * @return true 处于拖拽状态。
     */
    public boolean isDragState(final LauncherState currentState) {
        return currentState == LauncherState.DRAG
                || currentState == LauncherState.USER_FOLDER_DRAG
                || currentState == LauncherState.MENU_DRAG
                || currentState == LauncherState.MENU_FOLDER_DRAG
                || currentState == LauncherState.ALL_APPS_DRAG
                || currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    public boolean isDragging2(){
        return currentState == LauncherState.DRAG;
    }

    /** Set while a widget restore is pending (setPendingRestore); drawer refreshes wait for it. */
    public boolean isRestoring() {
        return pendingRestore;
    }

    public boolean isWorkspaceLoading() {
        return finishedFlag;
    }

    public void setTransitioning(boolean transitioning) {
        this.isTransitioning = transitioning;
    }

    /**
     * 初始化Launcher。
     */
    public final void initLauncher() {
        TraceHelper.instance.beginTraceWithResult("Launcher_init");
        // Runs at most once per activity, and only after the static instance is set. Later calls
        // only open and close the outer trace.
        if (!initialized && instance != null) {
            initialized = true;

            final long startTime = LoadTimer.logStart("Launcher onCreate setContentView");

            // The mask icon scale is computed on the executor so it does not delay setContentView
            // on the main thread.
            LauncherExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LauncherUtilities.computeMaskIconScale("LauncherInit");
                }
            });

            TraceHelper.instance.beginTraceWithResult("setContentView");

            setContentView(com.android.launcher3.R.layout.launcher);

            TraceHelper.instance.endTraceInstance();

            LoadTimer.logEnd("Launcher onCreate setContentView", startTime);

            TraceHelper.instance.beginTraceWithResult(" initViewAndPresenters");

            // Views are looked up only after setContentView has inflated the layout.
            initViews();

            TraceHelper.instance.endTraceInstance();

            TraceHelper.instance.beginTraceWithResult("Launcher_init_userUnlocked_initHG");
            boolean isUserUnlocked = SystemServices.isUserUnlocked();
            Logger.d("Launcher.Activity", "init isUserUnlocked:" + isUserUnlocked);
            // Global search is set up only when the user is unlocked; otherwise it is left
            // uninitialized here.
            if (isUserUnlocked) {
                initMirafenGlobalSearch();
            }

            // 注册Activity生命周期监听
            addActivityLifecycleListener(FancyDrawableManager.getInstance());
            addActivityLifecycleListener(VCodeDataReport.getInstance(LauncherApplication.getInstance()));
            addActivityLifecycleListener(AppActivateFlagManager.getInstance());
            addActivityLifecycleListener(MultiWindowServiceManager.getInstance(LauncherApplication.getInstance()));
            addActivityLifecycleListener(ShakeChangedManager.getInstance());
            addActivityLifecycleListener(DynamicIconUpdateManager.getInstance());
            addActivityLifecycleListener(ChangedManager.getInstance(LauncherApplication.getInstance()).getChangedDataManager());
            addActivityLifecycleListener(ActivityStateMonitor.getInstance());
            addActivityLifecycleListener(MultiWindowGestureUiHelper.getInstance(LauncherApplication.getInstance()));

            homeTracker = new DoubleClickScreenOffHelper();

            keyguardReceiver = new KeyguardStateChangedReceiver();
            keyguardReceiver.register(LauncherApplication.getInstance());
            // the global search app tells the home screen when it opens an activity
            com.evmerel.launcher2.loadglobalsearch.GlobalSearchReceiver.getInstance().register(LauncherApplication.getInstance());
            registerEmmReceiver(); // unregisterReceivers drops it in onDestroy

            initModules();

            // TaskStackMonitor is registered after initModules, unlike the listeners above, so it
            // is added after the modules are set up.
            addActivityLifecycleListener(TaskStackMonitor.getInstance());

            TraceHelper.instance.endTraceInstance();

            // Loading starts only after views, listeners and modules exist.
            startLoadingOnCreate();

            onPostInit();
        }
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * Sets up the parts the rest of onCreate relies on: the configuration baseline under its
     * second name, the accessibility helper and the guide helper, which the guide, drag-guide and
     * skill-guide code reach under three names.
     */
    public void initCoreComponents() {
        configuration = mConfiguration;
        accessibilityHelper = AccessibilityHelper.getInstance();
        guideHelper = new GuideHelper(this);
        mGuideHelper = guideHelper;
        mDragController = guideHelper;
    }

    /**
     * Reads the system navigation mode (three buttons or gestures) into mNavMode and records in
     * navigationChanged whether it differs from the mode read before.
     */
    public void updateNavMode() {
        int navMode = SysUINavigationMode.getMode(this).value;
        navigationChanged = navMode != mNavMode;
        mNavMode = navMode;
    }

    /**
     * Starts the launcher's modules once the views exist: the keyguard receiver under the name
     * teardown uses, the folder-name tables and their network listener (destroyFunctionModule
     * unregisters it), the app locator and the favourite apps model.
     */
    public void initModules() {
        // destroyFunctionModule unregisters the keyguard receiver under this name.
        mKeyguardStateChangedReceiver = keyguardReceiver;
        foldername.FolderNameManager.getInstance().init();
        if (mAppLocateManager == null) {
            mAppLocateManager = new AppLocateManager();
        }
        favoriteModel = solnoVexModel;
    }

    /**
     * 初始化开机动画
     */
    public final void initFirstLoading() {
        TraceHelper.instance.beginTraceWithResult("initFirstLoading");
        boolean tmpHomeIsFirstLoading = false;
        try {
            // The setup-wizard flag is read once and then cleared on the intent, so a later re-run
            // of this method on the same intent does not show the first-boot window again.
            tmpHomeIsFirstLoading = getIntent().getBooleanExtra("intent_from_setupwizard",false);
            if(tmpHomeIsFirstLoading){
                getIntent().putExtra("intent_from_setupwizard", false);
            }

            OverviewComponentObserver cOverviewComponentObserver = OverviewComponentObserver.get(LauncherApplication.getInstance());
            Intent homeIntent = cOverviewComponentObserver.getMyHomeIntent();
            Intent overviewIntent = cOverviewComponentObserver.getOverviewIntent();
            // The home and overview intents cached by OverviewComponentObserver also have the flag
            // cleared, so later home or overview launches are not treated as first boot.
            if(null != homeIntent){
                Logger.d("Launcher.Activity","homeIntent:isFirstLoading:" + homeIntent.getBooleanExtra("intent_from_setupwizard",false));
                homeIntent.putExtra("intent_from_setupwizard", false);
            }
            if(null != overviewIntent){
                Logger.d("Launcher.Activity","overviewIntent:isFirstLoading:" + overviewIntent.getBooleanExtra("intent_from_setupwizard",false));
                overviewIntent.putExtra("intent_from_setupwizard", false);
            }

        }catch (Exception e){
            Logger.error("Launcher.Activity","onCreate:initFirstLoading exception:"+e);
        }

        LauncherEnvironmentManager.getInstance().setFirstLoading(tmpHomeIsFirstLoading);
        // The window is created lazily and reused if it already exists; it is shown only when the
        // flag was true.
        if ((animController == null) && tmpHomeIsFirstLoading) {
            animController = new FirstLoadingPopWindow();

        }
        /// 初次开机时，在 Launcher 初始化时即显示加载弹窗
        if (tmpHomeIsFirstLoading) {
            animController.show(this, getRootView());
        }

        Logger.d("Launcher.Activity", "onCreate:isFirstLoading:" + tmpHomeIsFirstLoading);
        TraceHelper.instance.endTraceInstance();
    }

    public int getPendingPageIndex(){
        return mOrientation;
    }

    public void replaceDisposable(Disposable disposable) {

        // The previous callback is disposed before it is replaced, so at most one is live; passing
        // null just disposes the current one.
        Disposable disposable1 = dismissCallback;

        if (disposable1 != null) {
            disposable1.dispose();
        }
        dismissCallback = disposable;
    }

    /// 添加TipDialog并显示
    public void initTipDialog() {
        // A guide that is still showing is dismissed before a new helper replaces the reference.
        // The old helper stays in the lifecycle listener list.
        if (dragController != null && dragController.isShown()) {
            dragController.dismissGuide();
        }
        dragController = new GuideHelper(this);
        addActivityLifecycleListener(dragController);
        dragController.setListener(new GuideHelper.GuideListener() {
            @Override
            public void onGuideDismissed() {
            }

            @Override
            public void onGuideShown(int guideType) {
                // Guide types 1 and 2 announce their TalkBack text and report the same event key
                // with page_type set to the type; other types do nothing.
                switch (guideType) {
                    case 2:
                        TalkBackManager.getInstance().sendAnnouncement(
                                Launcher.this.getString(R.string.talk_back_guide_prompt_two_title)
                                        + Launcher.this.getString(R.string.talk_back_guide_prompt_two_details));
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey("016|001|02|097", false,
                                "page_type", 2);
                        break;
                    case 1:
                        TalkBackManager.getInstance().sendAnnouncement(
                                Launcher.this.getString(R.string.talk_back_guide_prompt_one_title)
                                        + Launcher.this.getString(R.string.talk_back_guide_prompt_one_details));
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey("016|001|02|097", false,
                                "page_type", 1);
                        break;
                }
            }
        });
        dragController.inflateGuide(R.layout.guide_view);
    }

    public void hideAllAppGuideForIndicatorTip() {
        if (allAppGuideView != null && sliderIndicator != null) {
            Logger.d("Launcher.Activity", "AllAppGuideAnimation hideAllAppGuideForIndicatorTip");
            setIndicatorVisibilityAndAlpha(false);
        }
    }

    public final void setIndicatorVisibilityAndAlpha(final boolean isShown) {
        if (sliderIndicator == null || allAppGuideView == null) {
            Logger.d("Launcher.Activity", "setIndicatorVisibilityAndAlpha indicator == null so return");
            return;
        }
        // The guide animation and the slider indicator are mutually exclusive. Showing one hides
        // the other, with alpha and visibility set together.
        if (isShown) {
            allAppGuideView.setAlpha(1f);
            allAppGuideView.setVisibility(View.VISIBLE);
            sliderIndicator.setShow(false);
            sliderIndicator.setVisibility(View.GONE);
            sliderIndicator.setAlpha(0f);
        } else {
            sliderIndicator.setShow(true);
            sliderIndicator.setVisibility(View.VISIBLE);
            sliderIndicator.setAlpha(1f);
            allAppGuideView.setAlpha(0f);
            allAppGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reapplyUi() {
    }

    public void incrementLaunchCount() {
        int count = SpProxy.getAllAppGuideCount();
        // The stored count stops increasing after it reaches 11, since 10 is the last value that
        // is incremented.
        if (count <= 10) {
            SpProxy.setAllAppGuideCount(++count);
        }
    }

    public AppWidgetHost getAppWidgetHost(){
        if(LauncherApplication.getInstance().getAppWidgetManager() != null) {
            return LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetHost();
        }else{
            return null;
        }
    }

    public LauncherAppWidgetManager getLauncherAppWidgetManager(){
        return LauncherApplication.getInstance().getAppWidgetManager();
    }

    /**
     * Unbind the upSlide proxy service
     */
    public void unbindUpSlideProxyService() {
        Logger.i("Launcher.Activity", "handleUnBindUpSlideProxyService, proxy:" + (upSlideProxy == null) );
        // On this project type, unbinding is skipped entirely and the proxy fields are left as
        // they are.
        if (LauncherUtilities.isFirstRom13Project()) {
            return;
        }

        // unbind the upSlide proxy service
        if(upSlideProxy !=null) {
            try {
                // The proxy fields are cleared only if unbindService succeeds; on an exception
                // they keep their old values.
                unbindService(upSlideProxyConnection);
                upSlideProxy = null;
                isBindingUpSlideProxy = false;
            } catch (Exception e) {
                Logger.warnWithThrowable("Launcher.Activity", "unbindService error", e);
            }
        }
    }

    public AllAppGuideLottieAnimationView getAllAppGuideView() {
        return allAppGuideView;
    }

    public void setIsLeavingLauncher(boolean isLeavingLauncher){
        leavingLauncher = isLeavingLauncher;
        Logger.d("Launcher.Activity", "setIsLeavingLauncher: isLeavingLauncher = " + leavingLauncher);
        // Only a transition into "leaving" closes a showing mood cube; setting false just records
        // the flag.
        if(leavingLauncher && PelsaLiaManager.getInstance().isPelsaLiaShowing()){
            if (Looper.getMainLooper() == Looper.myLooper()) {
                PelsaLiaManager.getInstance().closePelsaLiaInternal("Launcher.Activity-setIsLeavingLauncher-1",true);
            }else{
                Handler handler = this.mainHandler;
                if(handler!=null){
                    handler.post(() -> closePelsaLia());
                }

            }
        }
    }

    public AppLocateManager getLaunchHelper() {
        return appLocateManager;
    }

    public void setInteractionLocked(boolean isInteractionLocked){
        interactionLocked = isInteractionLocked;
    }

    public void setStartupDone(boolean done) {
        startupDone = done;
    }

    public final void adaptLayout() {
        FirstLoadingPopWindow loadingWindow = animController;
        // While the first-boot window is showing, the content views are made visible but the drag
        // layer is kept fully transparent behind the window.
        if (loadingWindow != null && loadingWindow.isShowing() && dragLayer != null) {
            LauncherUtilities.setViewsVisible("dismissLoadingDialog", workspace, hotseat, sliderIndicator);
            // 首次开机加载弹窗显示中，DragLayer 保持透明
            if (dragLayer.getAlpha() > 0f) {
                dragLayer.setAlpha(0f);
                Logger.d("Launcher.Activity", "adaptLayout firstLoadingPopWindow is showing! so set DragLayer alpha 0f");
            }
            dragLayer.setVisibility(View.VISIBLE);
        } else {
            LauncherUtilities.setViewsVisible("dismissLoadingDialog", dragLayer, workspace, hotseat, sliderIndicator);
        }
    }

    public BottomDropTargetBar getBottomDropTargetBar() {
        return bottomDropTargetBar;
    }

    public final void checkAllAppGuide() {
        long startTime = SpProxy.getAllAppGuideStartTime();
        int count = SpProxy.getAllAppGuideCount();
        // A start time of 0 means none has been recorded, so the guide is always initialized.
        if (startTime == 0L) {
            initAllAppGuide();
        } else {
            long elapsed = System.currentTimeMillis() - startTime;
            // 一天之内且尚未展示过时才初始化
            if (count <= 0 && elapsed <= 86400000L) {
                initAllAppGuide();
            }
        }
    }

    public boolean isWorkspaceState() {
        return currentState == LauncherState.WORKSPACE;
    }

    /*
     * The same states as the rest of the launcher names them.
     */
    public boolean isWorkspaceState2() {
        return isWorkspaceState();
    }

    /** Multi-window mode as onConfigurationChanged last read it; icons are not dragged in it. */
    public boolean isMenuMode() {
        return mIsInMultiWindowMode;
    }

    public boolean isInMultiWindowState() {
        return isInMultiWindowMode();
    }

    /** Ready once the workspace has finished loading. */
    public boolean isLauncherReady() {
        return !isWorkspaceLoading();
    }

    /** The font scale the launcher was created with (kept in blurProgress by onCreate). */
    public float getFontScale() {
        return blurProgress;
    }

    public MenuRootContainer getMenuView() {
        return getMenuRootContainer();
    }

    public DrawerContainerView getDrawerContainerView() {
        return getDrawerContainer();
    }

    /** The workspace presenter, which initViews also keeps in recentsModel. */
    public WorkspacePresenter getWorkspacePresenter() {
        return recentsModel;
    }

    public WorkspacePresenter getRecentsModel() {
        return recentsModel;
    }

    public SolnoVexModel getSolnoVexModel() {
        return solnoVexModel;
    }

    /** The edit (menu) states. */
    public boolean isInEditMode() {
        return isMenuState();
    }

    public FrameLayout getRootContainer() {
        return getRootView();
    }

    /** The deformer (desktop style) panel, when the root layout holds one; null otherwise. */
    public com.evmerel.launcher2.ui.deformer.DeformerContainerView getDeformerContainerView() {
        return findRootChild(com.evmerel.launcher2.ui.deformer.DeformerContainerView.class);
    }

    /** The explore desktop's slide-up tip, when the root layout holds one; null otherwise. */
    public com.evmerel.launcher2.ui.ExploreUpSlideTip getExploreSlideTip() {
        return findRootChild(com.evmerel.launcher2.ui.ExploreUpSlideTip.class);
    }

    private <T extends View> T findRootChild(Class<T> type) {
        FrameLayout root = getRootContainer();
        if (root != null) {
            for (int i = 0; i < root.getChildCount(); i++) {
                if (type.isInstance(root.getChildAt(i))) {
                    return type.cast(root.getChildAt(i));
                }
            }
        }
        return null;
    }

    /** Set when the deformer switched the launcher to the other desktop style. */
    public void setLauncherStyleChanged(boolean changed) {
        launcherStyleChanged = changed;
    }

    public boolean isLauncherStyleChanged() {
        return launcherStyleChanged;
    }

    public ImageView getBlurView() {
        return blurBackgroundView;
    }

    public final void setupWindowAnimations() {
        if (getWindow() == null) {
            return;
        }
        // This custom window animation style is applied only when system window animations are
        // disabled; otherwise the window keeps its default.
        if (!LauncherEnvironmentManager.getInstance().isSystemWindowAnimationEnabled()) {
            getWindow().setWindowAnimations(2131952970);
        }
    }

    @Nullable
    public final LoadingDialogFragment getLoadingDialog() {
        // The dialog is held weakly, so this returns null both when no dialog was set and when it
        // has been collected.
        WeakReference<LoadingDialogFragment> dialogRef = loadingDialogRef;
        if (dialogRef == null) {
            return null;
        }
        return dialogRef.get();
    }

    public void setInSmartGroupMode(boolean inMode) {
        inSmartGroupMode = inMode;
    }

    public CancelOpenTargetBar getCancelOpenTargetBar() {
        return cancelOpenTargetBar;
    }

    public void initFolderBlurView() {
        // Only the first call creates the blur view; later calls log and keep the existing
        // instance.
        if (dynamicBlurView != null) {
            Logger.d("Launcher.Activity", "initFolderBlurView error mFolderBlurView is already init");
            return;
        }
        dynamicBlurView = new VivoDynamicBlurView(this);
    }

    public final void initMirafenGlobalSearch() {
        Logger.d("Launcher.Activity", "initMirafenGlobalSearch");
        addActivityLifecycleListener(GlobalSearchManager.getInstance());
        GlobalSearchManager.getInstance().init();
    }

    /** Whether a search panel (the global search or the pull-down search) covers the home screen. */
    public boolean globalSearchVisible;

    public void setGlobalSearchVisible(boolean visible) {
        globalSearchVisible = visible;
        // While a search panel covers the home screen, a pull on the workspace starts no other search.
        if (workspace != null) {
            workspace.setSearchDetectable(!visible);
        }
    }

    /** The pull-down search overlay starts to show (visible) or to hide. */
    public void onSearchVisibilityChanged(boolean visible) {
        setGlobalSearchVisible(visible);
    }

    /** The launcher's own pull-down search panel (layout search_container), added to the drag layer when first pulled. */
    public com.evmerel.launcher2.loadglobalsearch.SearchContainer searchContainer;

    public com.evmerel.launcher2.loadglobalsearch.SearchContainer getSearchContainer() {
        if (searchContainer == null && dragLayer != null) {
            View view = getLayoutInflater().inflate(R.layout.search_container, dragLayer, false);
            dragLayer.addView(view);
            searchContainer = (com.evmerel.launcher2.loadglobalsearch.SearchContainer) view;
            searchContainer.setLauncher(this);
            searchContainer.setBlurView(blurBackgroundView);
            if (!isPaused()) {
                // the panel types only while the launcher is resumed (onResume/onPause pass this on)
                searchContainer.onLauncherResume(true, false);
            }
        }
        return searchContainer;
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View view, boolean useThumbnail, boolean launchFlag) {
        ActivityOptions options = appTransitionManager.getActivityLaunchOptions(view, useThumbnail, launchFlag);
        // When the transition manager gives no options, a fallback animation is built from the
        // view.
        if (options == null) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            Drawable icon;
            int left;
            int top;
            // 图标视图以图标区域作为动画起点
            if (view instanceof ItemIcon && (icon = ((ItemIcon) view).getIcon()) != null) {
                Rect bounds = icon.getBounds();
                left = (width - bounds.width()) / 2;
                top = view.getPaddingTop();
                width = bounds.width();
                height = bounds.height();
            } else {
                left = 0;
                top = 0;
            }
            if (useThumbnail) {
                // The thumbnail animation is looked up by reflection. If the lookup or call fails,
                // the code falls back to the same clip reveal used when no thumbnail is wanted.
                try {
                    Class<?> optionsClass = Class.forName("android.app.ActivityOptions");
                    Object optionsInstance = optionsClass.getDeclaredConstructor().newInstance();
                    Class[] paramTypes = new Class[5];
                    paramTypes[0] = View.class;
                    Class<Integer> intType = int.class;
                    paramTypes[1] = intType;
                    paramTypes[2] = intType;
                    paramTypes[3] = intType;
                    paramTypes[4] = intType;
                    options = (ActivityOptions) optionsClass.getMethod("makeThumbnailFromLauncherAnimation", paramTypes)
                            .invoke(optionsInstance, view, left, top, width, height);
                } catch (Exception e) {
                    Logger.e("Launcher.Activity", "getActivityLaunchOptions exception:", e);
                    options = ActivityOptions.makeClipRevealAnimation(view, left, top, width, height);
                }
            } else {
                options = ActivityOptions.makeClipRevealAnimation(view, left, top, width, height);
            }
        }
        return options;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            // Exceptions while restoring state are logged and swallowed, so a bad saved bundle
            // does not crash the launcher.
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception e) {
            LogUtils.e("Launcher.Activity", "onRestoreInstanceState exception 2, ", e);
        }
    }

    // ---------------------------------------------------------------- steps the lifecycle and
    // loading paths above call, written from those calls and this activity's fields

    /** The views registered with the shared DragController, removed again in clearCallbacks. */
    public final ArrayList<View> registeredDragTargets = new ArrayList<>();

    /** Runnables waiting for the next onResume (runOnResume). */
    public final ArrayList<Runnable> onResumeCallbacks = new ArrayList<>();

    /**
     * DragController is a process-wide singleton, so the views this activity adds to it are
     * remembered here and taken out again when the activity goes away.
     */
    public void registerDragTarget(View target) {
        if (target != null && !registeredDragTargets.contains(target)) {
            registeredDragTargets.add(target);
        }
    }

    /** Takes this activity's drop targets and scrollers out of the shared DragController. */
    public void clearCallbacks(int reason) {
        Logger.debug("Launcher.Activity", "clearCallbacks reason:" + reason + ", targets:" + registeredDragTargets.size());
        DragController dragCtrl = DragController.getInstance();
        for (View target : registeredDragTargets) {
            if (target instanceof app.drag.DropTarget) {
                dragCtrl.removeDropTarget((app.drag.DropTarget) target);
            }
            if (target instanceof app.drag.GestureListener) {
                dragCtrl.removeScroller((app.drag.GestureListener) target);
            }
        }
        registeredDragTargets.clear();
    }

    /** Drops the work queued for later: config-change runnables, resume runnables, handler posts. */
    public void clearPendingTasks() {
        if (pendingRunnables != null) {
            pendingRunnables.clear();
        }
        onResumeCallbacks.clear();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /** Runs r at the next onResume, or at once when the activity is resumed now. */
    public void runOnResume(Runnable r) {
        if (hasBeenResumed()) {
            r.run();
        } else {
            onResumeCallbacks.add(r);
        }
    }

    /** Runs the work that waited for onResume, in the order it was queued. */
    public void runResumeCallbacks() {
        ArrayList<Runnable> callbacks = new ArrayList<>(onResumeCallbacks);
        onResumeCallbacks.clear();
        for (Runnable r : callbacks) {
            r.run();
        }
    }

    /** A reload that finished while the activity was not resumed lays the screens out now. */
    public void refreshAfterResume() {
        updateScreenLayout("refreshAfterResume");
    }

    /** Lays the workspace, hotseat and indicator out again for the current grid and size. */
    public void updateScreenLayout(String caller) {
        Logger.debug("Launcher.Activity", "updateScreenLayout caller:" + caller);
        if (workspace != null) {
            workspace.refreshLayout();
        }
        if (hotseat != null) {
            hotseat.refreshLayout();
        }
        if (sliderIndicator != null) {
            sliderIndicator.adaptLayout();
        }
    }

    public boolean hasCustomLayout() {
        return LauncherUtilities.hasCustomLayout();
    }

    /** The folder states: a user folder or a menu folder, with or without a drag. */
    public boolean isFolderStateOf(LauncherState state) {
        return state == LauncherState.USER_FOLDER || state == LauncherState.USER_FOLDER_DRAG
                || state == LauncherState.MENU_FOLDER || state == LauncherState.MENU_FOLDER_DRAG;
    }

    public boolean isInUserFolder() {
        return currentState == LauncherState.USER_FOLDER || currentState == LauncherState.USER_FOLDER_DRAG;
    }

    /** The state before the current one. */
    public LauncherState getLastState() {
        return previousState;
    }

    public boolean isDragInProgress() {
        return isDragState();
    }

    public boolean isWorkspaceVisible() {
        return workspace != null && workspace.getVisibility() == View.VISIBLE && isWorkspaceState();
    }

    public boolean isRecentsVisible() {
        return isRecentsViewVisible();
    }

    /** Interaction stays locked while a database rebuild runs (setInteractionLocked). */
    public boolean isWorkspaceLocked() {
        return interactionLocked;
    }

    public boolean isInteractionLocked() {
        return interactionLocked;
    }

    public boolean isStartupDone() {
        return startupDone;
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /** The all-apps guide is prepared on first start while it is enabled and not finished. */
    public void maybeShowAllAppGuide() {
        if (LauncherEnvironmentManager.getInstance().isAllAppGuideEnabled()
                && !LauncherEnvironmentManager.getInstance().isAllAppGuideFinished()) {
            checkAllAppGuide();
        }
    }

    /** Inflates the guide animation once. */
    public void initAllAppGuide() {
        if (allAppGuideView == null) {
            initLottieAnimation();
        }
    }

    /** Showing the guide hides the slider indicator and the other way round. */
    public void setAllAppGuideVisible(boolean visible) {
        setIndicatorVisibilityAndAlpha(visible);
    }

    /** After a layout switch, the views hidden for the switch are shown again. */
    public static void refreshLayoutSwitch(Launcher launcher) {
        LauncherUtilities.setViewsVisible("refreshLayoutSwitch", launcher.dragLayer, launcher.workspace,
                launcher.hotseat, launcher.sliderIndicator);
    }

    /** The layout after loading: the views are shown and laid out for the loaded grid. */
    public void adaptLayoutAfterLoading() {
        LauncherUtilities.setViewsVisible("adaptLayoutAfterLoading", dragLayer, workspace, hotseat, sliderIndicator);
        if (workspace != null) {
            workspace.refreshLayout();
        }
        if (hotseat != null) {
            hotseat.refreshLayout();
        }
    }

    public LoadingDialogFragment getLoadingDialogFragment() {
        return getLoadingDialog();
    }

    /** The loading dialog needs hiding when it is up. */
    public boolean shouldHideLoadingDialog() {
        LoadingDialogFragment dialog = getLoadingDialog();
        return dialog != null && dialog.isDialogShowing();
    }

    /** A loading dialog is shown unless one is up already. */
    public boolean needShowLoadingDialog() {
        LoadingDialogFragment dialog = getLoadingDialog();
        return dialog == null || !dialog.isDialogShowing();
    }

    /** The style-change dialog (globalSearchHolder) that keeps the status bar disabled. */
    public static VDialog getIconCacheHolder(Launcher launcher) {
        return launcher.globalSearchHolder;
    }

    public static SliderIndicator sliderIndicatorOf(Launcher launcher) {
        return launcher.sliderIndicator;
    }

    public static Hotseat hotseatOf(Launcher launcher) {
        return launcher.hotseat;
    }

    /** Whether the settings screens are to be finished once loading ends (finishSettingsPending). */
    public static boolean isWallpaperBusy(Launcher launcher) {
        return launcher.finishSettingsPending;
    }

    /** The EMM policy receiver registered by registerEmmReceiver. */
    public static BroadcastReceiver getVivoReceiver(Launcher launcher) {
        return launcher.policyStateReceiver;
    }

    /** Brings the stored unlock animation setting in line with the current one. */
    public void syncFlyInLayerAnimation() {
        startFirstFlyInLayerByLayerAnim();
    }

    /** Hides the in-window loading hint and shows the home screen views. */
    public void dismissLoadingView(boolean animate) {
        Logger.debug("Launcher.Activity", "dismissLoadingView animate:" + animate);
        if (summaryText != null) {
            summaryText.setVisibility(View.GONE);
        }
        if (hintFrame != null) {
            hintFrame.setVisibility(View.GONE);
        }
        LauncherUtilities.setViewsVisible("dismissLoadingView", dragLayer, workspace, hotseat, sliderIndicator);
    }

    /** Marks the workspace loaded and the first load done. */
    public void refreshAfterLoad() {
        if (workspace != null) {
            workspace.setLoadedState(true);
        }
        firstLoadDone = true;
    }

    /** Returns to the page the workspace showed before it was rebuilt. */
    public void restoreWorkspaceState() {
        if (workspace != null && restorePage > 0 && restorePage < workspace.getChildCount()) {
            workspace.setCurrentPage(restorePage);
        }
        restorePage = 0;
    }

    /** An update that came while loading (setPendingUpdate) reloads once loading has ended. */
    public void applyPendingUpdates() {
        if (pendingUpdate) {
            pendingUpdate = false;
            LauncherLoadManager.getInstance(this).restartLoader(false, false);
        }
    }

    /** Widget hosts start listening once their views are bound. */
    public void updateWidgetsAfterLoad() {
        if (getAppWidgetHost() != null) {
            getAppWidgetHost().startListening();
        }
    }

    /** Work queued with runOnResume runs once loading has ended on a resumed activity. */
    public void startDeferredTasks() {
        if (hasBeenResumed()) {
            runResumeCallbacks();
        }
    }

    /** Selects the given workspace page (message ON_SET_WORKSPACE_CURRENT_SCREEN carries it). */
    public void setCurrentPageIndex(int index) {
        if (workspace != null) {
            workspace.setCurrentPage(index);
        }
    }

    /** Runs once views and presenters are bound: records it and runs what waited for the views. */
    public void finishBinding() {
        hasBoundViews = true;
        startDeferredTasks();
    }

    /**
     * Message ON_RESET_PRESENTERS: open floating views are closed and the launcher returns to the
     * workspace.
     */
    public void resetShowingState() {
        closeFloatingViews();
        if (!isWorkspaceState()) {
            switchState(LauncherState.WORKSPACE, null);
        }
    }

    /** A newly bound up-slide proxy is given the current launcher environment. */
    public void onUpSlideProxyBound() {
        notifyEnvironmentChanged();
    }

    /** The newly bound up-slide proxy is told the current night mode. */
    public void registerUpSlideCallback() {
        notifyNightModeChanged();
    }

    /** Pending actions wait for the load; a dispatch runs those that came meanwhile. */
    public void dispatchAction(String reason) {
        Logger.debug(TAG, "dispatchAction " + reason);
        checkPendingActions();
    }

    public void reportState(String reason) {
        Logger.info(TAG, "reportState " + reason + ", state " + currentState + ", resumed " + hasBeenResumed());
    }

    /** The presenters are told whether all-apps is the state shown now. */
    public void updateAllAppsState() {
        notifyPresenterVisible(isAllAppsState());
    }

    /**
     * The network may be used only when the sensitive-behaviour network switch allows it and the
     * device has been provisioned; the result is what isNetworkAllowed() reads.
     */
    public void checkNetworkPermission() {
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        boolean allowed = env.flag("SensitiveNetworkAllowed", false) && env.flag("DeviceProvisioned", false);
        env.store("NetworkAllowed", allowed);
        Logger.debug(TAG, "checkNetworkPermission allowed " + allowed);
    }

    /** Config-change callbacks still waiting run once the main thread has gone idle after loading. */
    public void scheduleIdleTasks() {
        Looper.myQueue().addIdleHandler(() -> {
            runConfigChangeCallbacks();
            return false;
        });
    }

    /** Applies the current official theme resource through the theme platform. */
    public void switchToOfficialTheme() {
        OfficialThemeDataManager.getInstance().getCurThemeResInfo(new ResultCallback<ResItem>() {
            @Override
            public void onResponse(ResItem item) {
                OfficialThemeDataManager.getInstance().applyTheme(GsonUtils.toJson(item), null,
                        new ResultCallback<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.debug(TAG, "switchToOfficialTheme applied: " + response);
                            }

                            @Override
                            public void onFailure() {
                                Logger.warn(TAG, "switchToOfficialTheme apply failed");
                            }
                        });
            }

            @Override
            public void onFailure() {
                Logger.warn(TAG, "switchToOfficialTheme no current theme");
            }
        });
    }

    /**
     * After a configuration change released the views, the loader runs again (as an orientation
     * change) so that the items are bound to the new views.
     */
    public static void reloadAfterBind(Launcher launcher) {
        LauncherLoadManager.getInstance(launcher).startLoaderWithFlags(false, false, true, false, false);
    }

    /** The bound widgets are told whether the home screen is visible. */
    public void startWidgetRefresh() {
        notifyWidgetsLauncherVisible(!mPaused);
    }

    /** Without a locked keyguard the views leave the unlock animation's start state. */
    public void updateKeyguardViews() {
        if (!UnLockAnimManager.getInstance().isKeyguardLocked()) {
            UnLockAnimManager.getInstance().resetUnLockAnim(false);
        }
    }

    /** Stops the animations this activity runs: the all-apps guide and the unlock animation. */
    public void cancelAnimations() {
        stopAllAppGuideAnimation();
        if (UnLockAnimManager.getInstance().isUnlockAnimRunning()) {
            UnLockAnimManager.getInstance().endUnLockAnim();
        }
    }

    /** Leaving multi-window: the icons are drawn again at full size. */
    public void onExitMultiWindow() {
        inMultiWindow = false;
        MultiWindowManager.getInstance().refreshAllIcons();
    }

    /** The listener called when the style-change dialog (globalSearchHolder) goes away. */
    public void setOnDialogDismissListener(DialogInterface.OnDismissListener listener) {
        if (globalSearchHolder != null) {
            globalSearchHolder.setOnDismissListener(listener);
        }
    }

    /** The navigation-mode listener added in onCreate is removed. */
    public void unregisterObservers() {
        SysUINavigationMode.INSTANCE.get(this).removeModeChangeListener(mNavModeListener);
    }

    /** The states that show a panel (currentContainer) over the workspace: the folder states. */
    public boolean isContainerState(LauncherState state) {
        return isFolderStateOf(state);
    }

    /** The menu shows the workspace scaled down. */
    public boolean isScaledLayout() {
        return isMenuMode();
    }

    /** The test-build dialog's button removes this build (uninstallPackage). */
    public static void forwardFinishMessage(Launcher launcher, String packageName) {
        launcher.uninstallPackage(packageName);
    }

    /** When the guide animation ends or is cancelled, the guide fades out and the indicator in. */
    public static void forwardLoadingMessage(Launcher launcher, String reason) {
        launcher.startAllAppGuideAndIndicatorAnimation(reason);
    }

    /** Shows the guide (true) or the slider indicator (false). */
    public static void forwardRestoreState(Launcher launcher, boolean showGuide) {
        launcher.setIndicatorVisibilityAndAlpha(showGuide);
    }

    /**
     * The loader waits for the workspace's next draw only when that draw will come: the activity
     * has been resumed and the workspace is shown.
     */
    public boolean shouldWaitForDraw() {
        return hasBeenResumed() && workspace != null && workspace.isShown();
    }

    /** The first-loading window, dismissed once its closing animation has played. */
    public static FirstLoadingPopWindow getDataHolder(Launcher launcher) {
        return launcher.animController;
    }

    // ---------------------------------------------------------------- views and state as the
    // other parts of the launcher ask for them

    /** The page indicator under the workspace (the slider indicator). */
    public SliderIndicator getPageIndicator() {
        return sliderIndicator;
    }

    /** The drawer: all apps, the widget tab and its tab layout. */
    public DrawerContainerView getDrawerView() {
        return drawerContainer;
    }

    public DrawerContainerView getDrawerPanel() {
        return drawerContainer;
    }

    public DrawerContainerView getMainContainer() {
        return drawerContainer;
    }

    public DrawerContainerView getWidgetPanel() {
        return drawerContainer;
    }

    public AllWidgetContainerView getAllWidgetContainer() {
        return getAllWidgetContainerView();
    }

    public AllWidgetContainerView getWidgetContainer() {
        return getAllWidgetContainerView();
    }

    /** The drag layer, which carries the all-apps container presenter. */
    public DragLayer getAllAppsContainer() {
        return dragLayer;
    }

    public MenuRootContainer getMenuContainer() {
        return menuRootContainer;
    }

    public BottomDropTargetBar getDropTargetBar() {
        return bottomDropTargetBar;
    }

    public Workspace getWorkspaceView() {
        return workspace;
    }

    public FrameLayout getOverlayView() {
        return overlayContainer;
    }

    /** The open folder or other panel shown over the workspace (currentContainer). */
    public LauncherPanel getFolderPanel() {
        return currentContainer;
    }

    public Folder getLastOpenedFolder() {
        return getOpenFolder();
    }

    public LauncherState getLauncherState() {
        return currentState;
    }

    public LauncherState getCurrentState() {
        return currentState;
    }

    /** The current configuration's orientation (Configuration.ORIENTATION_*). */
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void setPendingRestore(boolean pending) {
        pendingRestore = pending;
    }

    /** The drawer's widget list took its adapter back after a restore. */
    public void onAdapterRestored() {
        Logger.debug(TAG, "widget adapter restored, pendingRestore: " + pendingRestore);
    }

    /**
     * Whether the activity is paused: its callers read it so (they log it as isPaused and take its
     * negation as foreground); whether items may be dragged is isDragDisabled's.
     */
    public boolean isDragEnabled() {
        return mPaused;
    }

    public boolean isDragDisabled() {
        return !dragEnabled;
    }

    /** Whether the overlay (-1 screen) is shown. */
    public boolean isOverlayShowing() {
        return overlayShown;
    }

    /**
     * The touch state of the drawer's pull gesture: whether the gesture took the touch stream,
     * whether it moved, and whether the next touch starts a fresh gesture. Code that opens the
     * drawer itself resets it so a half-done gesture does not move the opened drawer.
     */
    public static final class DrawerTouchState {
        public boolean intercepted;
        public boolean moved;
        public boolean resetPending;
    }

    private final DrawerTouchState drawerTouchState = new DrawerTouchState();

    public DrawerTouchState getDrawerTouchState() {
        return drawerTouchState;
    }

    /** The workspace content is shown scaled down: in the menu layout (isScaledLayout). */
    public boolean isContentScaled() {
        return isScaledLayout() && getWorkspace() != null && getWorkspace().getPresenter() != null;
    }

    /** The scale of the workspace content: the menu scale while scaled, otherwise 1. */
    public float getContentScale() {
        return isContentScaled() ? getWorkspace().getPresenter().getMenuScale() : 1f;
    }

    /** The launcher window hides the status bar (see updateStatusBar). */
    public boolean isImmersiveMode() {
        Window window = getWindow();
        return window != null
                && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public void setOverlayShown(boolean shown) {
        overlayShown = shown;
    }

    public boolean isEditMode() {
        return isInEditMode();
    }

    /** Split screen is the multi-window mode of the launcher. */
    public boolean isInSplitScreen() {
        return isInMultiWindowMode();
    }

    public boolean isInSplitScreenMode() {
        return isInMultiWindowMode();
    }

    public boolean isAllAppsVisible() {
        return isAllAppsState();
    }

    public boolean isAllAppsShowing() {
        return isAllAppsState();
    }

    public boolean isInAllApps() {
        return isAllAppsState();
    }

    public boolean isWorkspaceReady() {
        return workspaceReady;
    }

    public boolean isInDragMode() {
        return isDragState();
    }

    public boolean isMenuAllAppState() {
        return isMenuAllApps();
    }

    public boolean isRecentsShowing() {
        return isRecentsShown();
    }

    /** Hides the icon and title tips. */
    public void dismissTipsDialog() {
        TipsManager.getInstance().hideIconAndTitleTips(false, "dismissTipsDialog");
    }

    /** A widget update that waited for loading is done now. */
    public void onWidgetsLoaded() {
        if (pendingWidgetUpdate) {
            pendingWidgetUpdate = false;
            updateWidgetsAfterLoad();
        }
    }

    /** Marks the activity initialised once its first load has ended. */
    public void initAfterLoad() {
        isInitialized = true;
        initialized = true;
    }

    /** An intent that came while loading (pendingIntent) is handled now. */
    public void checkPendingActions() {
        Intent intent = pendingIntent;
        if (intent != null) {
            pendingIntent = null;
            onNewIntent(intent);
        }
    }

    public void onWindowAttached() {
        attachedToWindow = true;
        attached = true;
    }

    /** Closes the open folder popups and action popups. */
    public void closeFloatingViews() {
        AbstractFloatingView.closeOpenContainer(AbstractFloatingView.TYPE_ALL);
    }

    /** The dialog shown last that is still registered (addShowingDialog), or null. */
    public android.app.Dialog getFloatingDialog() {
        if (showingDialogs == null) {
            return null;
        }
        for (int i = showingDialogs.size() - 1; i >= 0; i--) {
            DialogInterface dialog = showingDialogs.get(i);
            if (dialog instanceof android.app.Dialog) {
                return (android.app.Dialog) dialog;
            }
        }
        return null;
    }

    public void cancelDrag(String reason) {
        Logger.debug("Launcher.Activity", "cancelDrag reason:" + reason);
        if (DragController.getInstance().isDragging()) {
            DragController.getInstance().cancelDrag();
        }
    }

    public void closePelsaLia() {
        PelsaLiaManager.getInstance().closePelsaLiaInternal("Launcher.Activity-closePelsaLia", true);
    }

    public void handleCtsUser() {
        CtsUserManager.getInstance().updateCtsUser("onNewIntent");
    }

    /** The receivers this activity registered itself are removed. */
    public void unregisterReceivers() {
        try {
            unregisterReceiver(policyStateReceiver);
        } catch (Exception e) {
            Logger.debug("Launcher.Activity", "unregisterReceivers policy receiver not registered");
        }
    }

    /** Dragging inside the drawer (all apps) is its edit mode. */
    public boolean isDrawerEditing() {
        return currentState == LauncherState.ALL_APPS_DRAG;
    }

    public boolean isDragLocked() {
        return LauncherEnvironmentManager.getInstance().isDragLocked();
    }

    /** Not resumed (bit 2 of mDisplayFlag clear) means the launcher is not in front. */
    public boolean isInBackground() {
        return !hasBeenResumed();
    }

    public LauncherGestureDetector getDrawerTouchHelper() {
        return gestureDetector;
    }

    public boolean isStateAnimating() {
        return stateManager != null && stateManager.isInTransition();
    }

    /** Set by the menu while its open/close animation runs; hover events are ignored meanwhile. */
    public boolean menuAnimating;

    public void setMenuAnimating(boolean animating) {
        menuAnimating = animating;
    }

    public boolean shouldIgnoreHover() {
        return menuAnimating;
    }

    /** True while a folder is open; with a folder given, only when that folder is the open one. */
    public boolean isFolderViewActive(Folder folder) {
        Folder openFolder = getOpenFolder();
        return openFolder != null && (folder == null || openFolder == folder);
    }

    /** Set when a folder's open or close animation starts; see isFolderAnimating. */
    public boolean folderAnimating;

    public void setFolderAnimating(boolean animating) {
        folderAnimating = animating;
    }

    /**
     * True while a folder animation that was started is still running: the flag ends by itself
     * once the launcher has left the folder states.
     */
    public boolean isFolderAnimating() {
        if (folderAnimating && !isInFolderState()) {
            folderAnimating = false;
        }
        return folderAnimating;
    }

    /**
     * A screen-reader click may open an item only while the launcher is settled: no state change,
     * transition, drag or folder animation running.
     */
    public boolean isAccessibilityClickAllowed() {
        return !isTransitioning() && !isStateAnimating() && !isDragInProgress() && !isFolderAnimating();
    }

    /**
     * A folder opened or closed: the launcher records it and lays the status bar out again, shown
     * over the open folder (as OriginFolder does) and back in the launcher's own style on close.
     * updateStatusBar still hides it where the state asks for that.
     */
    public void notifySystemUiFolderState(boolean open) {
        folderOpened = open;
        updateStatusBar(getWindow(), true);
    }

    /**
     * The plain mask behind an open folder where dynamic blur is off: the launcher's blur
     * background view. The menu shows the same view as its own background, so it is not handed
     * out in the menu states.
     */
    public View getFolderMaskView() {
        return isMenuState() ? null : blurBackgroundView;
    }

    /** Badges are hidden on the home screen while the show-all-badges switch is off. */
    public boolean isBadgeHidden() {
        return !NotificationBadgeSwitchManager.isAllBadgeShown();
    }

    /** The favourite apps model, which the favourite folder dismisses when it closes. */
    public SolnoVexModel getSolnoVexController() {
        return solnoVexModel;
    }

    /**
     * The controller of the suggestion cards, once the launcher has enabled their refresh (after
     * the cards' service connected); null before that.
     */
    public SugWidgetRefreshControl getCardController() {
        return SugWidgetRefreshControl.enabled ? SugWidgetRefreshControl.getInstance() : null;
    }

    /** The launcher's state holder, created on first use. */
    public StateHolder getState2() {
        if (stateHolder == null) {
            stateHolder = new StateHolder();
        }
        return stateHolder;
    }

    public boolean isWorkspaceBusy() {
        return workspace != null && workspace.isInTransition();
    }

    /** The explore desktop is showing (titles follow the explore title state). */
    public boolean isExploreState() {
        return LauncherEnvironmentManager.getInstance().isExploreDesktopMode();
    }

    /** Icons take their long press from a 400 ms timer instead of the view's long-press check. */
    public boolean isCustomLongPress() {
        return LauncherEnvironmentManager.getInstance().flag("CustomLongPress", false);
    }

    /** The wait for a configuration change callback timed out (configChangeFlag set by message 8). */
    public boolean isConfigChangeTimeout() {
        return configChangeFlag;
    }

    /** The drawer's app page, set by the drawer once it has inflated it. */
    public com.evmerel.launcher2.ui.allapps.AllAppsContainerView allAppsContainerView;

    public void setAllAppsContainer(com.evmerel.launcher2.ui.allapps.AllAppsContainerView view) {
        allAppsContainerView = view;
    }

    public com.evmerel.launcher2.ui.allapps.AllAppsContainerView getAllAppsContainerView() {
        return allAppsContainerView;
    }

    /** The large letter shown while the drawer's letter index is dragged; null when the layout has none. */
    public TextView letterTextView;

    public TextView getLetterTextView() {
        return letterTextView;
    }

    public void setLetterTextView(TextView textView) {
        letterTextView = textView;
    }

    /**
     * Closes the showing dialogs and the open popup or folder view; true when something was
     * closed, so the touch that caused it is not taken as a click.
     */
    public boolean dismissTransientState() {
        boolean dismissed = dismissShowingDialogs();
        if (AbstractFloatingView.getTopOpenView() != null) {
            AbstractFloatingView.closeOpenContainer(AbstractFloatingView.TYPE_ALL);
            dismissed = true;
        }
        return dismissed;
    }
    /** Whether the given configuration (the activity's current one when null) is portrait. */
    public boolean isPortrait(Configuration config) {
        Configuration c = config != null ? config : getResources().getConfiguration();
        return c.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the tablet layout applies to the given configuration (the current one when null):
     * pad mode, or a smallest width of at least 600 dp.
     */
    public boolean isTabletLayout(Configuration config) {
        Configuration c = config != null ? config : getResources().getConfiguration();
        return LauncherEnvironmentManager.getInstance().isPadMode() || c.smallestScreenWidthDp >= 600;
    }
}
