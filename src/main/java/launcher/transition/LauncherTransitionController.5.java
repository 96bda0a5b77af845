package launcher.transition;

import app.grid.DelayedTask;
import app.launcher.contract.LauncherPanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Property;
import android.view.IRecentsAnimationController;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.doublegesture.bean.StartedAppInfo;
import com.android.quickstep.doublegesture.util.RemoteAnimationTargetUtils;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionHelper;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import log2.Logger;

import iconstyle.VivoAnimationUtils;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import anim.strategy.AnimStrategyFactory;
import app.perf.PerformanceManager;
import app.fenvatec.XSpaceManager;

import drag.DragSource;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Drives the launcher side of app open transitions: picks the window animation, starts the
 * matching wallpaper, blur, bar and desktop springs, and keeps the state needed to reverse or
 * finish them.
 */
public final class LauncherTransitionController implements Workspace.WorkspaceListener, OriginFolderPagedView.FolderPageListener {
    private static final String TAG = "Launcher.LauncherTransition";
    /**
     * Milliseconds passed as the launch boost timeout to PerformanceManager for each app open.
     */
    private static final int CENTER_APP_OPEN_ENHANCE_TIMEOUT = 700;
    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public Context context;
    public IconController iconController;
    public TransitionBlurView transitionBlurView;
    public VivoSpringAnimation blurSpringAnim;
    public static boolean motionBlurSupported = false;
    public static boolean motionBlurEnabled = false;

    public RectFSpringAnim appOpenAnimation;
    public RectFSpringAnim appCloseAnimation;
    public static final Property<View, Float> alphaProperty;

    public boolean appLaunchAnimHasBreak;
    public volatile LauncherAppTransitionAnimInfo activeAppTarget;
    public LauncherAppTransitionAnimInfo animationSession;
    public static final TransitionCallback placeholderCallback;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean animating;
    public VivoSpringAnimation alphaSpring;

    public VivoSpringAnimation mainSpringAnim;

    public boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    public static RemoteTransitionBuilder primaryBuilder;
    public static RemoteTransitionBuilder secondaryBuilder;
    public static RemoteTransitionBuilder tertiaryBuilder;
    public static RemoteTransitionBuilder quaternaryBuilder;

    public DelayedTask animFlags = new DelayedTask();
    public volatile int transitionState = 1;
    public Runnable pendingRunnable = null;

    public boolean interceptOpenAnimFinish = false;
    public boolean appLaunching = false;
    public boolean appLaunchInterrupted = false;
    public boolean isFinishing = false;
    public boolean blurVisible = false;
    public boolean homeKeyPending = false;
    public boolean closePending = false;
    public boolean launchPending = false;
    public boolean recentsAnimRunning = false;
    public boolean iconHidden = false;
    public boolean widgetLaunch = false;
    public boolean folderLaunch = false;
    public RectF allAppsIconFinalLocation = null;
    public float allAppsScrollY = 0.0F;
    public boolean blurShown = false;
    public boolean openAnimRequested = true;
    public int appUid = -1;
    public int workspaceScrollX;
    /**
     * -100 means the motion blur setting has not been read yet; animateOpenApp reads it once and
     * caches it here.
     */
    public int motionBlurState = -100;
    public boolean animationCanceled = false;
    public float launcherScale = 1.0F;
    public boolean hasScaledIcon = false;

    public WinTransitionHelper winTransitionHelper;
    public NotificationBadgeTransitionHelper badgeTransitionHelper;

    public AppTransitionController animationSettings;

    public static InputConsumerController inputConsumer;

    public AnimatorSet animatorSet;
    public ItemIcon clickedIcon;
    public Runnable onEndAction;
    public Runnable onCancelRunnable;
    public Runnable pendingCallback;
    public Runnable deferredCallback;

    public XSpaceTransitionAnimation xSpaceOpenAnimation;
    public VivoDynamicAnimation.OnAnimationEndListener blurEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener closeAppEndListener;
    public XSpaceTransitionAnimation closeAnimHelper;
    public VivoDynamicAnimation.OnAnimationEndListener animEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener fakeStatusBarEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener animationEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener fakeNavBarEndListener;

    public interface TransitionCallback {
        void onAppLaunch(RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller, Rect homeContentInsets, Rect minimizedHomeBounds);
    }

    public TransitionCallback appLaunchListener;
    public TransitionStateCallback transitionStateCallback;
    public TransitionEventListener transitionEventListener;

    /**
     * Runs the open animation for a launched app. It first ends any earlier session, then returns
     * early for the excluded settings activity and for the skip path. Otherwise it creates one
     * window animation and records the launch in both VivoLauncherHelper and activeAppTarget so
     * another gesture can take over or reverse it.
     */
    @RequiresApi(api = 33)
    public void animateOpenApp(View v, AppItemInfo itemInfo, float scale, RemoteAnimationTarget[] apps,
                               RemoteAnimationTarget[] wallpapers, LauncherAnimationRunner.AnimationResult result,
                               IRecentsAnimationController controller, Rect homeContentInsets,
                               Rect minimizedHomeBounds, boolean needSquareAnim, boolean needHideAnim) {
        Logger.info2(TAG, "animateOpenApp---------start---------------" + Debug.getCallers(5));
        IRecentsAnimationController appRecentsAnimationController = controller;
        // The leash is marked valid only when a recents controller is handed in; the end listener
        // below ends every recorded animation once the leash is no longer valid.
        if (appRecentsAnimationController != null) {
            AppTransitionAnimInfo.setLeashIsValid(true);
        }

        // The request flag is set before finishRemoteAnimation so that step sees an open request
        // in progress.
        this.openAnimRequested = true;
        finishRemoteAnimation("animateOpenApp");

        this.animationCanceled = false;
        StartedAppInfo startedAppInfo = RemoteAnimationTargetUtils.getStartedAppInfo(apps);
        if (startedAppInfo != null) {
            int rotation = startedAppInfo.activityRotation;
            // Rotations 1 and 3 are the quarter turns, so the started activity is sideways
            // relative to the natural orientation.
            if (rotation == 1 || rotation == 3) {
                VivoLauncherHelper.INSTANCE.get(context).setOpenAppButNotDisplayChanged(true);
            }
        }

        // An unfinished earlier session is forced to its end values first, so its springs do not
        // fight the new ones on the same surfaces.
        if (this.isSessionRunning() && this.animationSession != null) {
            this.animationSession.endAllAnimDefault();
        }

        // Checks each link of the chain before reading the base activity, so empty or partial
        // target arrays fall through to the normal path.
        if (apps != null && apps.length != 0 && apps[0] != null && apps[0].taskInfo != null && LauncherSpecialConstants.settingsPasswordActivity.equals(apps[0].taskInfo.baseActivity)) {
            Logger.debug(TAG, "open PASSWORD_COMP , so return");
            setInterceptKeyEventEnabled(appRecentsAnimationController, false, "open PASSWORD_COMP");
            // The framework result must still be completed on this early return, or the remote
            // transition would wait for a finish that never comes.
            this.notifyFrameworkFinish(result, controller, false);
            return;
        }

        if (activeAppTarget != null && activeAppTarget.windowAnim != null && Constants.SUPPORT_QUICK_OPEN_APP) {
            AnimStrategyFactory.defaultStrategy().endAnimation(activeAppTarget.windowAnim);
        }

        // Read only while the cached state is still the -100 sentinel; a stored 0 turns motion
        // blur off and any other value turns it on. If the setting is absent the default keeps the
        // sentinel, so the read is tried again on the next open.
        if (motionBlurSupported && motionBlurState == -100) {
            motionBlurState = Settings.System.getInt(context.getContentResolver(), "motion_blur_state", -100);
            motionBlurEnabled = false;
            if (motionBlurState != 0) {
                motionBlurEnabled = true;
            }
            Logger.warn(TAG, "animateOpenApp reacquire mMotionBlurState：" + motionBlurState);
        }

        this.updateUseIconShapeParams(itemInfo);
        this.ensureAppTransitionAnimation().getParams().setIconScaled(this.hasScaledIcon);
        if (itemInfo != null && itemInfo.getItemIcon() != null && itemInfo.getItemIcon().getIconPressAnim() != null) {
            itemInfo.getItemIcon().getIconPressAnim().reset();
        }

        // A real launch callback replaces the whole built-in animation. The placeholder is treated
        // like no callback and is cleared further down, after the built-in animation has been set
        // up.
        if (this.appLaunchListener != null && appLaunchListener != placeholderCallback) {
            Logger.info2(TAG, "animateOpenApp: run mAppLaunchCallback");
            this.appLaunchListener.onAppLaunch(apps, wallpapers, result, appRecentsAnimationController, homeContentInsets, minimizedHomeBounds);
        } else {
            Pair currentAppPair;
            RemoteAnimationTargetCompat topApp;
            RemoteAnimationTargetCompat[] openingTargets;
            SurfaceControl leash;
            // A known uid lets the plain wrap be used; otherwise wrapForAppUid is used and the uid
            // kept in this.appUid is copied back into itemInfo.
            if (itemInfo != null && itemInfo.getAppUid() != -1) {
                openingTargets = RemoteAnimationTargetCompat.wrap(apps);
                currentAppPair = this.getAppInfo(openingTargets, true);
                this.appUid = itemInfo.getAppUid();
                topApp = null;
                leash = null;

                RemoteAnimationTargetCompat[] targets = openingTargets;
                int count = openingTargets.length;

                // No break, so the last target that is not activity type 2 wins; topApp and leash
                // stay null when every target is of that type.
                for (int index = 0; index < count; ++index) {
                    RemoteAnimationTargetCompat t = targets[index];
                    if (t.activityType != 2) {
                        topApp = t;
                        leash = t.leash.getSurfaceControl();
                    }
                }
            } else {
                openingTargets = RemoteAnimationTargetCompat.wrapForAppUid(apps);
                currentAppPair = this.getAppInfo(openingTargets, false);
                topApp = null;
                leash = null;
                int count = openingTargets.length;

                for (int index = 0; index < count; ++index) {
                    RemoteAnimationTargetCompat t = openingTargets[index];
                    if (t.activityType != 2) {
                        topApp = t;
                        leash = t.leash.getSurfaceControl();
                    }
                }

                if (itemInfo != null) {
                    itemInfo.setAppUid(this.appUid);
                }
            }

            // Trace label is "<uid>_Con_<container>_<package>", e.g. "10123_Con_-100_com.example",
            // or just the uid when there is no item.
            StringBuilder sb = new StringBuilder();
            if (itemInfo != null) {
                sb.append(this.appUid);
                sb.append("_Con_");
                sb.append(itemInfo.getContainer());
                sb.append("_");
                sb.append(itemInfo.getPackageName());
            } else {
                sb.append(this.appUid);
            }

            Trace.traceBegin(8L, "openAppUid_" + sb);
            // The uid is resolved only when neither the item nor an earlier launch supplied one.
            if (this.appUid == -1) {
                this.appUid = this.resolveAppUid(itemInfo, currentAppPair);
            }

            Logger.debug(TAG, "animateOpenApp requireForAppStartTransition mAppUid:" + this.appUid + ",appUid:" + (itemInfo != null ? itemInfo.getAppUid() : "null"));
            Trace.traceEnd(8L);

            this.appLaunching = true;
            PerformanceManager.getInstance().requireLaunchBoost(CENTER_APP_OPEN_ENHANCE_TIMEOUT, this.appUid, false);

            Trace.traceBegin(8L, "openApp_widget");
            Launcher launcherInstance = Launcher.getInstance();
            if (launcherInstance != null) {
                Workspace workspace = launcherInstance.getWorkspace();
                if (workspace != null) {
                    workspace.getPresenter().onEvent(40, null);
                }
            }

            Trace.traceEnd(8L);
            View widgetView = VivoAnimationUtils.getInstance().getClickWidgetView();
            Logger.debug(TAG, "animateOpenApp widgetView: " + widgetView);
            this.appLaunching = true;
            long launchCookieId = IconControllerUtils.getLaunchCookieItemId(topApp);
            boolean isItemInfoExist = false;
            // isItemInfoExist stays false with no app pair, which keeps the icon-origin branch
            // below from running.
            if (currentAppPair != null) {
                isItemInfoExist = this.getIconController().updateInfo(((String[]) currentAppPair.first)[0], ((String[]) currentAppPair.first)[1], (Boolean) currentAppPair.second, true, launchCookieId, false, needSquareAnim);
            }

            RemoteAnimationTargetCompat[] appCompats = openingTargets;
            RemoteAnimationTargetCompat[] wallCompats = RemoteAnimationTargetCompat.wrap(wallpapers);
            Pair rotatedRectInfo = this.getRotatedBounds(appCompats);
            int rotation = (Integer) rotatedRectInfo.second;
            RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(appCompats, 0);
            this.traverseLauncherChildren("animateOpenApp");
            boolean isXspaceEnterAnim = this.isExcludedApp(currentAppPair);
            this.forceDisableChildrenLayers();

            RectFSpringAnim appAnim = null;
            DragLayerSpringAnim desktopAnim = null;
            RectF endRect = null;
            RectF startRect = this.getIconController().getOriginalIconBounds();
            // Branch order decides the animation: excluded-app entry, then skip with no animation,
            // then multi-window center, then right slide, then growing from the icon, and finally
            // the center fallback. Reordering them changes which launch style wins when several
            // conditions hold.
            if (isXspaceEnterAnim && !XSpaceManager.getInstance().isFenvaTecRunning()) {
                XSpaceTransitionAnimation xSpaceAnimation = new XSpaceTransitionAnimation();
                appAnim = xSpaceAnimation.getXSpaceEnterAnimation(appCompats, targetSet, rotatedRectInfo, result, controller);
            } else if (this.ensureAppTransitionAnimation().shouldSkipAnimation(currentAppPair)) {
                // On the skip path every flag set above is undone here, because this return
                // bypasses the state set up after the branch chain.
                this.playOpenAnimationNone(appCompats, result, controller);
                this.appLaunching = false;
                AppTransitionAnimInfo.setLeashIsValid(false);
                setInterceptKeyEventEnabled(appRecentsAnimationController, false, "animateOpenApp noneAnimation");
                if (this.onCancelRunnable != null) {
                    this.onCancelRunnable.run();
                }

                return;
            } else if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()) {
                appAnim = this.ensureAppTransitionAnimation().createCenterAppAnimation(true, appCompats, targetSet, rotatedRectInfo, appRecentsAnimationController);
                if (!Launcher.getInstance().isAllAppsState() && LauncherEnvironmentManager.getInstance().getAnimConfig().getLaunchAnimStyle() == 1) {
                    desktopAnim = this.ensureAppTransitionAnimation().createDragLayerSpringAnim(true);
                }
            } else if (this.needRunRightSideAnimation(currentAppPair)) {
                Logger.debug(TAG, "startAppOpenAnimationFromRightSlide");
                appAnim = this.ensureAppTransitionAnimation().createRightSlideAnim(true, appCompats, targetSet, rotatedRectInfo, appRecentsAnimationController);
                // The desktop spring runs in the right-slide case only in launch style 1, and only
                // when the workspace is not translated or translated wallpaper animation is
                // enabled.
                if (LauncherEnvironmentManager.getInstance().getAnimConfig().getLaunchAnimStyle() == 1 && Launcher.getInstance() != null && (!Launcher.getInstance().isWorkspaceTranslated() || Launcher.getInstance().isWorkspaceTranslated() && LauncherEnvironmentManager.getInstance().isTranslatedWallpaperAnimEnabled())) {
                    Logger.debug(TAG, "really startAppOpenAnimationFromRightSlide");
                    desktopAnim = this.ensureAppTransitionAnimation().createDragLayerSpringAnim(true);
                }
            } else if (startRect != null && (widgetView != null || isXspaceEnterAnim || itemInfo != null && itemInfo.getContainer() > -2000L && this.appLaunchListener != placeholderCallback && isItemInfoExist)) {
                // startRect2 is a copy, so the scroll maths below leaves startRect untouched for
                // the window animation.
                RectF startRect2 = new RectF(startRect);
                endRect = this.getOriginIconBounds(itemInfo, startRect);
                this.allAppsIconFinalLocation = new RectF(startRect2.left, startRect2.top, startRect2.right, startRect2.bottom);
                if (VivoAnimationUtils.getInstance().isLauncherBusy()) {
                    DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                    float iconHeight = startRect2.height();
                    RecyclerView allAppView = null;
                    if (drawerContainerView != null && drawerContainerView.getAppContainerView() != null) {
                        allAppView = drawerContainerView.getAppContainerView().getRecyclerView();
                    }

                    Rect allAppRect = new Rect();
                    if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null && allAppView != null) {
                        Launcher.getInstance().getDragLayer().getDescendantRectRelativeToSelf(allAppView, allAppRect);
                    }

                    // Scroll the list so the clicked icon is fully visible before the window grows from it.
                    if (startRect2.bottom - (float) allAppRect.top < iconHeight) {
                        Logger.debug(TAG, "Click icon's top half is not shows");
                        this.allAppsScrollY = -(iconHeight - (startRect2.bottom - (float) allAppRect.top));
                        this.allAppsIconFinalLocation.top -= this.allAppsScrollY;
                        this.allAppsIconFinalLocation.bottom -= this.allAppsScrollY;
                    } else if ((float) allAppRect.bottom - startRect2.top < iconHeight) {
                        Logger.debug(TAG, "Click icon's bottom half is not shows");
                        this.allAppsScrollY = iconHeight - ((float) allAppRect.bottom - startRect2.top);
                        this.allAppsIconFinalLocation.top -= this.allAppsScrollY;
                        this.allAppsIconFinalLocation.bottom -= this.allAppsScrollY;
                    } else {
                        this.allAppsScrollY = 0.0F;
                        this.allAppsIconFinalLocation = null;
                    }

                    if (this.allAppsScrollY != 0.0F && this.allAppsIconFinalLocation != null && allAppView != null) {
                        allAppView.smoothScrollBy(0, (int) this.allAppsScrollY, new LinearInterpolator(), 300);
                    }

                    Logger.debug(TAG, "mAllAppsScrollY=" + this.allAppsScrollY + " mAllAppsIconFinalLocation=" + this.allAppsIconFinalLocation + " iconLocation=" + startRect2);
                }

                // For the excluded-app entry the start rect is replaced by the hotseat's rect for
                // it, so the window grows from there and not from the tapped icon.
                if (isXspaceEnterAnim) {
                    if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                        startRect.set(Launcher.getInstance().getHotseat().getXSpaceIconRect());
                    }

                    this.xSpaceOpenAnimation = new XSpaceTransitionAnimation();
                    appAnim = this.xSpaceOpenAnimation.getXSpaceMaximizeAnimation(scale, startRect, appCompats, targetSet, rotatedRectInfo, result, controller, homeContentInsets, minimizedHomeBounds, needSquareAnim);
                } else {
                    appAnim = this.createAppOpenAnim(itemInfo, result, controller, needSquareAnim, appCompats, wallCompats, rotatedRectInfo, rotation, targetSet, startRect, leash);
                    if (!VivoAnimationUtils.getInstance().isLauncherBusy() && LauncherEnvironmentManager.getInstance().getAnimConfig().getLaunchAnimStyle() == 1) {
                        desktopAnim = this.ensureAppTransitionAnimation().createDragLayerSpringAnim(true);
                    }
                }

                if (appAnim != null) {
                    appAnim.setIsOpenApp(true);
                }

                DragSource.onAppOpen(currentAppPair);
            } else {
                Logger.warn(TAG, "centerAppAnimation startRect:" + startRect + " isItemInfoExist:" + isItemInfoExist + " itemInfo:" + itemInfo);
                appAnim = this.ensureAppTransitionAnimation().createCenterAppAnimation(true, appCompats, targetSet, rotatedRectInfo, appRecentsAnimationController);
                // In the fallback the desktop may still scale. When it does not, a plain ItemIcon
                // gets its top drawable resized to the icon size and given a filter with color 0
                // in SRC_ATOP mode.
                if (Launcher.getInstance() != null && !Launcher.getInstance().isAllAppsState() && this.appLaunchListener != placeholderCallback) {
                    if (LauncherEnvironmentManager.getInstance().getAnimConfig().getLaunchAnimStyle() == 1) {
                        desktopAnim = this.ensureAppTransitionAnimation().createDragLayerSpringAnim(true);
                    }
                } else if (v instanceof ItemIcon && !(v instanceof MorphItemIcon)) {
                    Drawable[] compoundDrawables = ((ItemIcon) v).getCompoundDrawables();
                    // Index 1 is the top compound drawable, where the icon image sits.
                    Drawable iconDrawable = compoundDrawables[1];
                    float iconSize = LauncherEnvironmentManager.getInstance().getIconSize();
                    if (iconDrawable != null) {
                        iconDrawable.setBounds(0, 0, (int) iconSize, (int) iconSize);
                        iconDrawable.setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP));
                        iconDrawable.invalidateSelf();
                    }
                }
            }

            // Without a window animation nothing further is recorded; at this point the launch
            // flags stay set.
            if (appAnim == null) {
                return;
            }

            this.isFinishing = false;
            // The current page scroll is saved, taking the launcher panel's pager over the
            // workspace when the panel is showing, so a later close can return to the same page.
            if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                this.workspaceScrollX = Launcher.getInstance().getWorkspace().getScrollX();
                if (Launcher.getInstance().isLauncherPanelShowing()) {
                    LauncherPanel launcherPanel = Launcher.getInstance().getLauncherPanel();
                    if (launcherPanel != null && launcherPanel.getPagedView() != null) {
                        this.workspaceScrollX = launcherPanel.getPagedView().getScrollX();
                    }
                }
            }

            // A fresh target object per launch. Listeners capture openTarget, so callbacks from an
            // older launch touch only their own object.
            this.activeAppTarget = new LauncherAppTransitionAnimInfo();
            LauncherAppTransitionAnimInfo openTarget = this.activeAppTarget;

            Consumer<RectFSpringAnim> startConsumer = anim -> onOpenAppAnimStart(itemInfo, controller, anim);
            Consumer<RectFSpringAnim> endConsumer = new SpringAnimConsumer(this, itemInfo, targetSet, openTarget, wallCompats, result, controller, currentAppPair);

            {
                this.activeAppTarget.frameCallback = finishResult -> {
                    handleFinishResult(result, controller, finishResult);
                };
            }

            RectFSpringAnim finalAppAnim = appAnim;
            Animator.AnimatorListener openListener = new Animator.AnimatorListener() {
                public static void runConsumer(Consumer<RectFSpringAnim> consumer, RectFSpringAnim anim) {
                    consumer.accept(anim);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    startConsumer.accept(finalAppAnim);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end consumer is always posted through the main looper, because the
                    // animator may finish on another thread.
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        runConsumer(endConsumer, finalAppAnim);
                    });
                }

            };
            appAnim.addAnimatorListener(openListener);

            VivoAnimationUtils.setBackpressureComposition(true, "animateOpenApp start");
            // Blur runs only when the config supports it, shouldRunBlur allows it, this is not the
            // excluded-app entry and the package is not in the no-blur list.
            boolean needDynamicBlur = LauncherEnvironmentManager.getInstance().getAnimConfig().isDynamicBlurSupported() && shouldRunBlur() && !isXspaceEnterAnim;
            String appPkg = "";
            boolean isNoBlur = false;
            if (currentAppPair != null) {
                appPkg = ((String[]) currentAppPair.first)[0];
                isNoBlur = VivoAnimationUtils.getInstance().isInNoBlurAnimList(appPkg);
            }

            boolean runBlurAnim = needDynamicBlur && !isNoBlur;
            Logger.info2(TAG, "animateOpenApp needBlurViewAnim:" + needDynamicBlur + ", isInNoBlurAnimList:" + isNoBlur + ",appPackageName:" + appPkg);
            TransitionBlurView blurView = null;
            VivoSpringAnimation blurAnim = null;
            if (runBlurAnim) {
                if (Launcher.getInstance() != null) {
                    blurView = Launcher.getInstance().getTransitionBlurView();
                }

                VivoSpringAnimation blurStart = this.ensureAppTransitionAnimation().animateAppOpenBlur(blurView);
                if (blurStart != null) {
                    this.blurEndListener = new OpenBlurEndListener(this, blurView, openTarget, blurStart, targetSet, wallCompats, result, appRecentsAnimationController);
                    blurStart.addEndListener(blurEndListener);
                }

                blurAnim = blurStart;
                this.blurSpringAnim = blurStart;
                // Cleared once a blur spring has been created.
                this.animating = false;
            }

            // The placeholder is single-use: it picks the built-in path for this launch only.
            if (this.appLaunchListener == placeholderCallback) {
                this.appLaunchListener = null;
            }

            VivoSpringAnimation wallpaperAnim = null;
            VivoSpringAnimation realStatusBarAnim = null;
            VivoSpringAnimation fakeStatusBarAnim = null;
            VivoSpringAnimation realNavBarAnim = null;
            VivoSpringAnimation fakeNavBarAnim = null;
            if (!isXspaceEnterAnim) {
                RemoteTargetSelector helper = new RemoteTargetSelector(wallCompats);
                // The wallpaper animates only while no user folder is open, and while the
                // workspace is not translated, or has no custom layout container, or translated
                // wallpaper animation is enabled.
                if (Launcher.getInstance() != null && !Launcher.getInstance().isUserFolderOpen() && (!Launcher.getInstance().isWorkspaceTranslated() || Launcher.getInstance().getCustomLayoutContainer() == null || LauncherEnvironmentManager.getInstance().isTranslatedWallpaperAnimEnabled())) {
                    Logger.debug(TAG, "open supportWallpaperTargetAnim ");
                    if (this.shouldUseSpringAnimation(blurAnim, needDynamicBlur)) {
                        wallpaperAnim = this.ensureAppTransitionAnimation().animateWallpaper(true, helper.getOpeningTarget());
                    } else {
                        wallpaperAnim = this.ensureAppTransitionAnimation().animateAppOpenWallpaper(blurView);
                    }
                }

                if (wallpaperAnim != null) {
                    VivoSpringAnimation finalBlurAnim = blurAnim;
                    TransitionBlurView finalBlurView = blurView;
                    VivoSpringAnimation finalWallpaperAnim = wallpaperAnim;
                    // Each end listener is stored in a field and compared with that field when it
                    // fires. A newer launch overwrites the field, so late callbacks from an older
                    // launch log "expired" and do nothing.
                    wallpaperAnim.addEndListener(this.closeAppEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            // A newer launch replaced this listener; ignore the stale callback.
                            if (getCloseAppEndListener(LauncherTransitionController.this) != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open wallpaper anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open wallpaper anim end, finalBlurAnim:" + finalBlurAnim);
                                if (finalBlurAnim != null) {
                                    Logger.info2(LauncherTransitionController.TAG, "open wallpaper anim end, finalBlurAnim isRunning:" + finalBlurAnim.isRunning());
                                }

                                // The blur view is hidden only when the blur spring is absent or
                                // already done; otherwise the blur's own end listener is left to
                                // handle it.
                                if (finalBlurAnim == null || finalBlurAnim != null && !finalBlurAnim.isRunning()) {
                                    if (finalBlurView != null) {
                                        Executors.MAIN_EXECUTOR.execute(new Runnable() {
                                            public void run() {
                                                if (finalBlurView != null) {
                                                    finalBlurView.hide(1);
                                                }

                                            }
                                        });
                                    }
                                }

                                // The window animation starts only when the last of the side
                                // animations finishes, as reported by isOtherAnimFinishedIfReady,
                                // so exactly one end listener starts it.
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, finalWallpaperAnim, "animateOpenApp wallpaper end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp wallpaper end");
                                }

                            }
                        }
                    });
                }

                this.alphaSpring = wallpaperAnim;
                VivoSpringAnimation realStatusBarAlphaSpring = this.ensureAppTransitionAnimation().animateAppOpenRealStatusBar(helper.getClosingTarget(), result, controller);
                if (realStatusBarAlphaSpring != null) {
                    realStatusBarAlphaSpring.addEndListener(this.animEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            if (getReverseEndListener(LauncherTransitionController.this) != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open real status bar anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open real status bar anim end.");
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, realStatusBarAlphaSpring, "animateOpenApp realStatusBarAnim end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp realStatusBarAnim end");
                                }

                            }
                        }
                    });
                }

                VivoSpringAnimation fakeAlphaSpring = this.ensureAppTransitionAnimation().animateAppOpenFakeStatusBar(helper.getChangingTarget(), result, controller);
                if (fakeAlphaSpring != null) {
                    fakeAlphaSpring.addEndListener(this.fakeStatusBarEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            if (getFakeStatusBarEndListener(LauncherTransitionController.this) != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open fake status bar anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open fake status bar anim end.");
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, fakeAlphaSpring, "animateOpenApp fakeStatusBarAnim end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp fakeStatusBarAnim end");
                                }

                            }
                        }
                    });
                }

                VivoSpringAnimation realNavBarAlphaSpring = this.ensureAppTransitionAnimation().animateAppOpenRealNavBar(helper.getWallpaperOpeningTarget(), result, controller);
                if (realNavBarAlphaSpring != null) {
                    realNavBarAlphaSpring.addEndListener(this.animationEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            if (getRealNavBarEndListener(LauncherTransitionController.this) != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open real nav bar anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open real nav bar anim end.");
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, realNavBarAlphaSpring, "animateOpenApp realNavBarAnim end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp realNavBarAnim end");
                                }

                            }
                        }
                    });
                }

                VivoSpringAnimation fakeNavBarAlphaSpring = this.ensureAppTransitionAnimation().animateAppOpenFakeNavBar(helper.getWallpaperClosingTarget(), result, controller);
                if (fakeNavBarAlphaSpring != null) {
                    fakeNavBarAlphaSpring.addEndListener(this.fakeNavBarEndListener = new VivoDynamicAnimation.OnAnimationEndListener() {
                        public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                            if (getFakeNavBarEndListener(LauncherTransitionController.this) != this) {
                                Logger.info2(LauncherTransitionController.TAG, "open fake nav bar anim end, expired.");
                            } else {
                                Logger.info2(LauncherTransitionController.TAG, "open fake nav bar anim end.");
                                if (openTarget != null && openTarget.isOtherAnimFinishedIfReady(null, fakeNavBarAlphaSpring, "animateOpenApp fakeNavBarAnim end")) {
                                    startOpenWindowAnim(LauncherTransitionController.this, openTarget, targetSet, wallCompats, result, controller, !isTransitionRunning(), "animateOpenApp fakeNavBarAnim end");
                                }

                            }
                        }
                    });
                }

                realStatusBarAnim = realStatusBarAlphaSpring;
                fakeStatusBarAnim = fakeAlphaSpring;
                realNavBarAnim = realNavBarAlphaSpring;
                fakeNavBarAnim = fakeNavBarAlphaSpring;
            }

            this.appOpenAnimation = appAnim;


            // When a hide animation is requested, the stored app close info is released before
            // this launch is recorded.
            if (needHideAnim) {
                VivoLauncherHelper.INSTANCE.get(context).releaseAppCloseInfo();
            }

            this.appLaunchAnimHasBreak = false;
            AppTransitionAnimInfo data = new AppTransitionAnimInfo();
            data.appWindowAnim = appAnim;
            data.apps = apps;
            data.wallpapers = wallpapers;
            data.controller = controller;
            data.homeContentInsets = homeContentInsets;
            data.minimizedHomeBounds = minimizedHomeBounds;
            data.launcherScaleXAnim = desktopAnim == null ? null : desktopAnim.getScaleXAnim();
            data.launcherScaleYAnim = desktopAnim == null ? null : desktopAnim.getScaleYAnim();
            data.launcherAlphaAnim = desktopAnim == null ? null : desktopAnim.getAlphaAnim();
            data.wallpaperScaleAnim = wallpaperAnim;
            data.dynamicBlurClarityAnim = blurAnim;
            data.realStatusBarAlphaAnim = realStatusBarAnim;
            data.fakeStatusBarAlphaAnim = fakeStatusBarAnim;
            data.realGestureBarAlphaAnim = realNavBarAnim;
            data.fakeGestureBarAlphaAnim = fakeNavBarAnim;
            // Run when recents takes over this launch: the leash becomes valid again and the
            // animation is marked ready, so the take-over can drive these animations.
            data.onRecentsAnimTakeOverAction = () -> {
                Logger.info2(TAG, "onRecentsAnimTakeOverAction run");
                setLeashValid(this, true);
                setAnimationReady(this, true);
            };

            VivoLauncherHelper.INSTANCE.get(context).setAppLaunchInfo(data);
            // If the leash is gone by the time the window animation ends, every recorded animation
            // is ended at once, because they can no longer be applied to the surface.
            appAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!isLeashValid(LauncherTransitionController.this)) {
                        data.endAllAnim();
                    }

                }
            });
            // Only a window animation that is not already running is handed to the strategy; the
            // same parcel carries its start, end and report callbacks.
            if (!appAnim.isRunning()) {
                Runnable startRunnable = () -> {
                    runWithStartState(finalAppAnim, startConsumer);
                };

                AnimParcel parcel;
                parcel = new AnimParcel<>(appAnim, getIconController(), appCompats, 4, startRunnable, () -> runEndStateOnMain(finalAppAnim, endConsumer), () -> reportAndHideOrigin(finalAppAnim), null, true, iconController.isCanShowNotification(), needHideAnim);
                VCodeDataReport.getInstance(context).recordRemoteWindowAnimStart();
                AnimStrategyFactory.defaultStrategy().startAnimation(parcel);
            }

            // These fields let a later gesture reverse or finish the launch; each start value is
            // stored next to its spring so the reverse can return to it.
            this.activeAppTarget.startCallback = startConsumer;
            this.activeAppTarget.endCallback = endConsumer;
            this.activeAppTarget.savedRect = endRect;
            this.activeAppTarget.recentsController = controller;
            AppTransitionController settings = this.animationSettings;
            // An open animation already set in animationSettings takes priority over the one just
            // created.
            if (settings != null && settings.getOpenAnim() != null) {
                this.activeAppTarget.windowAnim = this.animationSettings.getOpenAnim();
            } else {
                this.activeAppTarget.windowAnim = appAnim;
            }

            this.activeAppTarget.animListener = openListener;
            this.activeAppTarget.setOpenWindow(true);
            if (desktopAnim != null) {
                this.activeAppTarget.dragLayerScaleXAnim = desktopAnim.getScaleXAnim();
                this.activeAppTarget.dragLayerScaleYAnim = desktopAnim.getScaleYAnim();
                this.activeAppTarget.dragLayerAlphaAnim = desktopAnim.getAlphaAnim();
                this.activeAppTarget.dragLayerStartScaleX = desktopAnim.getStartScaleX();
                this.activeAppTarget.dragLayerStartScaleY = desktopAnim.getStartScaleY();
                this.activeAppTarget.dragLayerStartAlpha = desktopAnim.getStartAlpha();
            }

            this.activeAppTarget.wallpaperScaleAnim = wallpaperAnim;
            this.activeAppTarget.wallpaperScaleValue = this.ensureAppTransitionAnimation().getWallpaperStartScale();
            this.activeAppTarget.dynamicBlurAnim = blurAnim;
            this.activeAppTarget.dynamicBlurValue = this.ensureAppTransitionAnimation().getBlurStartClarity();
            this.activeAppTarget.realStatusBarAlphaAnim = realStatusBarAnim;
            this.activeAppTarget.realStatusBarAlphaValue = this.ensureAppTransitionAnimation().getRealStatusBarStartAlpha();
            this.activeAppTarget.fakeStatusBarAlphaAnim = fakeStatusBarAnim;
            this.activeAppTarget.fakeStatusBarAlphaValue = this.ensureAppTransitionAnimation().getFakeStatusBarStartAlpha();
            this.activeAppTarget.realNavBarAlphaAnim = realNavBarAnim;
            this.activeAppTarget.realNavBarAlphaValue = this.ensureAppTransitionAnimation().getRealStatusBarStartAlpha();
            this.activeAppTarget.fakeNavBarAlphaAnim = fakeNavBarAnim;
            this.activeAppTarget.fakeNavBarAlphaValue = this.ensureAppTransitionAnimation().getFakeNavBarStartAlpha();
            // Set last, so the target is marked reversible only after all its animations and start
            // values are filled in.
            this.activeAppTarget.reverseAnimReady = true;
        }
    }

    /**
     * True while the last session still has an animation that has not finished.
     */
    public boolean isSessionRunning() {
        LauncherAppTransitionAnimInfo session = this.animationSession;
        return session != null && !session.isAllAnimFinished();
    }

    /**
     * Passes events from the input consumer to the launcher root. Returns true, swallowing the
     * event, while the overview panel is visible.
     */
    public final boolean onInputConsumerEvent(InputEvent ev) {
        Logger.info2(TAG, "onInputConsumerEvent: ev=" + ev);
        if (ev instanceof MotionEvent) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getRootView() != null) {
                View rootView = Launcher.getInstance().getRootView();
                View overviewPanel = Launcher.getInstance().getOverviewPanel();
                if (overviewPanel != null && Launcher.getInstance().getOverviewPanel().getVisibility() == View.VISIBLE) {
                    return true;
                }

                MotionEvent event = (MotionEvent) ev;
                // Only actions 0, 1 and 3 (down, up, cancel) are logged, to keep move events out
                // of the log.
                boolean needLog = event.getAction() == 0 || event.getAction() == 1 || event.getAction() == 3;
                // Events go to the root only when landscape is supported; otherwise this returns
                // false. When the launcher orientation matches the display rotation, coordinates
                // are first mapped from landscape to portrait.
                if (LauncherUtilities.FeatureSupport.isLandscapeSupported()) {
                    int rotation = VivoDisplayHelper.get(this.context).getDisplayRotaion();
                    boolean match = Launcher.getInstance().isOrientationMatch(rotation);
                    if (needLog && match) {
                        LogUtils.d(TAG, "before dispatchTouchEvent - ev: " + ev + ", rotation:" + rotation);
                    }

                    if (match) {
                        OrientationHandler.transformMotionEventFromL2P(event, rotation, rootView.getWidth(), rootView.getHeight());
                    }

                    if (needLog) {
                        LogUtils.d(TAG, "after dispatchTouchEvent - ev: " + ev);
                    }

                    boolean result = rootView.dispatchTouchEvent(event);
                    Logger.debug(TAG, "onInputConsumerEvent dispatchTouchEvent to launcher result:" + result);
                    return result;
                }

                return false;
            }
        }

        return false;
    }

}
