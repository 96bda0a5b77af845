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
import guide.GuideController;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import launch.LaunchHelper;
import app.launcher.screen.LayoutMetrics;
import log2.Logger;
import app.launcher.DataWorkerThread;
import app.launcher.MultiPickManager;
import app.nightmode.NightModeHelper;
import observer.StateObserver;
import overlay.OverlayClient;
import app.launcher.contract.LauncherPanel;
import pl.droidsonroids.gif.c_2;
import app.workspace.MenuPresenter;
import presenter.ShakeDropPresenter;
import presenter.WorkspacePresenter;
import search.SearchController;
import service.IUpSlideProxy;
import state.LauncherStateManager;
import theme.ThemeHelper;
import tips.TipsHelper;
import transition.HandlerHelper;
import transition.LauncherHolder;
import app.uninstall2.AppRemoveManager;
import anim.UnLockAnimManager;
import app.util3.AuxiliaryActivityManager;
import app.util3.LauncherUtilities;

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
    public pl.droidsonroids.gif.a_2 gifView;
    public ViewStub allAppsGuideStub;
    public StateObserver stateObserver;
    public AllAppGuideLottieAnimationView allAppGuideView;
    public List<ItemInfo2> pendingItems;
    public GuideController guideController;
    public boolean favoritesLoaded;
    public int favoriteCount;
    public FrameLayout hintFrame;
    public DragLayer dragLayer;
    public Workspace workspace;
    public CustomLayoutContainer customLayoutContainer;
    public QuickstepAppTransitionManagerImpl appTransitionManager;
    public WorkspaceIndicatorContainer indicatorContainer;
    public RotationHelper rotationHelper;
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
    public OverFlowContainerIconView overflowIcon;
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
    public c_2 animController;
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
                            LauncherWallpaperManager.getInstance().updateNavigationBar(Launcher.getInstance(), "onResume");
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
                                && (LauncherHolder.getInstance().hasPendingAnimation()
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
                                    + LauncherHolder.getInstance().hasPendingAnimation()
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
                PolicyStateChangeReceiver.refreshCustomType();
                Logger.debug(TAG,
                        "receiver VIVO_EMM_CUSTOM_TYPE_CHANGED. isCustomType=" + PolicyStateChangeReceiver.isCustomType());
                // The receiver is given the application context rather than this activity, so it
                // does not hold on to the activity.
                if (PolicyStateChangeReceiver.isCustomType()) {
                    PolicyStateChangeReceiver receiver = PolicyStateChangeReceiver.getInstance();
                    receiver.setContext(Launcher.this.getApplicationContext());
                    receiver.onCustomTypeChanged();
                }
            }
        };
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
        launcher.updateNavigationState();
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

    public static GuideController accessGuideController(Launcher launcher) {
        return launcher.guideController;
    }

    public static void accessUpdateAllAppsState(Launcher launcher) {
        launcher.updateAllAppsState();
    }

    public static DrawerContainerView accessDrawerContainer(Launcher launcher) {
        return launcher.drawerContainer;
    }

    private void finishLoadingOnResume() {
        finishLoading("finishLoading resume");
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
        HandlerHelper.post(motionHandler, () -> launcher.finishLoadingOnResume());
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

    public static pl.droidsonroids.gif.a_2 accessGifView(Launcher launcher) {
        return launcher.gifView;
    }

    public static void markLeavingLauncher() {
        LauncherStateManager.getInstance().setLeavingLauncher("Launcher.Activity-setIsLeavingLauncher-2", true);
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
        menuRootContainer.setupViews();
        mMenuBarView = menuRootContainer.getTabHost();
        // Each presenter is added to the responsibility chain. Calling this method twice would add
        // a second presenter of each kind.
        ResponsibilityChainManager.getInstance().addItem(menuPresenter);

        cancelOpenTargetBar = cancelTargetBar;

        CancelTargetController cancelTargetController = new CancelTargetController(cancelTargetBar);
        cancelTargetBar.setPresenter(cancelTargetController);
        ResponsibilityChainManager.getInstance().addItem(cancelTargetController);
        // setup runs after setPresenter, so the bar already has its controller when it is set up.
        cancelTargetBar.setup(AppRemoveManager.getInstance());

        ShakeDropPresenter shakeDropPresenter = new ShakeDropPresenter(shakeDrop, bottomDropTargetBar);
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
}
