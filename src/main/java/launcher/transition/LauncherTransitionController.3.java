package launcher.transition;

import contract.FolderInterface;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Property;
import android.view.IRecentsAnimationController;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.icontransition.IconTransitionHelper;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionHelper;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.TipsManager;

import log2.Logger;

import iconstyle.VivoAnimationUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import app.grid.DelayedTask;
import app.util3.LauncherUtilities;
import anim.strategy.AnimStrategyFactory;
import app.suggest.util.CopilotViews;

/**
 * Description: 点击Launcher图标启动APP控制类
 */
public final class LauncherTransitionController implements Workspace.PageScrollListener,
        OriginFolderPagedView.ScrollListener {

    private static final String TAG = "Launcher.LauncherTransition";
    private static final int END_ANIM_DEFAULT_TIMEOUT = 1200;

    public static InputConsumerController inputConsumer;
    public static TransitionAnimParams folderAnimParams;
    public static TransitionAnimParams blurAnimParams;
    public static TransitionAnimParams badgeAnimParams;
    public static TransitionAnimParams alphaAnimParams;
    public static TransitionAnimParams dockAnimParams;
    public static TransitionAnimParams childModeAnimParams;
    public static TransitionAnimParams iconAnimParams;
    public static TransitionAnimParams windowAnimParams;
    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public static Method cachedMethod = null;
    public static boolean motionBlurSupported = false;
    public static boolean debugFlag = false;
    public static float screenScale = 0.0F;
    public static final Property<View, Float> alphaProperty;
    public static final AppLaunchListener appLaunchCallback;

    public RectFSpringAnim appOpenAnimation;
    public RemoteAnimationAdapterCompat openAdapter;
    public volatile LauncherAppTransitionAnimInfo activeAppTarget;
    public LauncherAppTransitionAnimInfo homeAnimationHandle;
    public AppLaunchListener appLaunchListener;
    public HomeBackKeyListener homeBackKeyListener;
    public AppCloseListener appCloseListener;
    public boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    public DelayedTask animFlags = new DelayedTask();
    public volatile int transitionState = 1;
    public Runnable pendingRunnable = null;
    public boolean interceptOpenAnimFinish = false;
    public boolean appLaunchInterrupted = false;
    public boolean folderAnimating = false;
    public boolean reverseOpenAnimRunning = false;
    public boolean interceptKeyEventHandled = false;
    public boolean dragLayerShown = false;
    public int appUid = -1;
    public final Object animLock = new Object();
    public boolean openAppInFolder = false;
    public float scale = 1.0F;
    public float startAlpha = 0.0F;
    public boolean hasScaledIcon = false;
    public float endScale = 1.0F;
    public Context context;
    public IconController iconController;
    public WinTransitionHelper winTransitionHelper;
    public IconTransitionHelper iconTransitionHelper;
    public NotificationBadgeTransitionHelper badgeTransitionHelper;
    public AppTransitionController animationSettings;

    /**
     * Intercept the listener for home button key.
     */
    public interface HomeBackKeyListener {
        void onHomeBackKey(KeyEvent event);
    }

    public RemoteAnimationRunnerCompat createRemoteAnimationRunner() {
        if (Launcher.getInstance() == null) {
            return null;
        }
        return new LauncherAnimationRunner(true) {
            @Override
            public void onCreateAnimation(int transit,
                                          RemoteAnimationTargetCompat[] apps,
                                          RemoteAnimationTargetCompat[] wallpapers,
                                          RemoteAnimationTargetCompat[] nonApps,
                                          LauncherAnimationRunner.AnimationResult result) {
                Logger.info("Launcher.LauncherTransition|quickstep",
                        "onCreateAnimation remote anima start app open animation");
                // The leash state is set to 1 before the launcher check, so a pending recovery
                // timer is cancelled even if no animation starts afterwards.
                LauncherTransitionController.this.setLeashState(1);
                if (Launcher.getInstance() == null) {
                    return;
                }
                final View v = VivoAnimationUtils.getInstance().getClickedAppView();
                final ItemInfo item = VivoAnimationUtils.getInstance().getClickedItemInfo();
                LauncherTransitionController.this.startAppOpenAnimation(v, item, 0f,
                        RemoteAnimationTargetCompat.flat(apps),
                        RemoteAnimationTargetCompat.flat(wallpapers), result, null, null, null, false, false);
            }
        };
    }

    public void setWorkspaceScale(float scale) {
        this.scale = scale;
    }

    public TransitionAnimInfo getAnimInfo() {
        AppTransitionController controller = animationSettings;
        if (controller != null) {
            return controller.getAnimInfo();
        }
        return null;
    }

    public void setIconScale(float endScale) {
        this.endScale = endScale;
    }

    public final NotificationBadgeTransitionHelper getNotificationBadgeHelper() {
        if (badgeTransitionHelper == null) {
            badgeTransitionHelper = NotificationBadgeTransitionHelper.getInstance(context);
        }
        return badgeTransitionHelper;
    }

    public void setWorkspaceAlpha(float alpha) {
        startAlpha = alpha;
    }

    public LauncherAppTransitionAnimInfo getHomeAnimationHandle() {
        return homeAnimationHandle;
    }

    public void setInterceptKeyEventHandled(boolean handled) {
        Logger.info(TAG, "setHasInterceptKeyEventHandled: running=" + handled);
        interceptKeyEventHandled = handled;
    }

    public float getWorkspaceScale() {
        return scale;
    }

    public void setHomeBackKeyCallback(HomeBackKeyListener callback) {
        Logger.info(TAG, "setHomeBackKeyCallback: callback=" + callback);
        homeBackKeyListener = callback;
    }

    public float getIconScale() {
        return endScale;
    }

    public final ShortcutAndWidgetContainer getCurrentShortcutContainer() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                CellLayout currentScreen = workspace.getCurrentScreen();
                if (currentScreen != null) {
                    return currentScreen.getShortcutAndWidgetContainer();
                }
            }
        }
        return null;
    }

    public void runAnimationAsync(IRecentsAnimationController controller,
                                  boolean cache,
                                  String traceId) {
        Executors.UI_BOOST_EXECUTOR.execute(() -> setInputConsumerEnabled(cache, traceId, controller));
    }

    public final IconController getIconController() {
        if (iconController == null) {
            iconController = IconController.getInstance(context);
        }
        return iconController;
    }

    public void setInterceptKeyEventEnabled(IRecentsAnimationController controller,
                                            boolean enable,
                                            String traceId) {
        if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
            Logger.info(TAG, "setInterceptKeyEventEnabled WindowManagerWrapper  enabled:" + enable + ", caller:" + traceId);
            // On Android 14 and later the switch goes through the window manager using the open
            // adapter's runner. Without an adapter it is skipped, and the controller argument is
            // ignored on this path.
            if (openAdapter == null) {
                Logger.info(TAG, "setInterceptKeyEventEnabled:  mOpenRemotenimationAdapterCompat is null");
                return;
            }
            WindowManagerWrapper.getInstance().setInterceptKeyEventEnabled(enable,
                    RemoteAnimationAdapterCompat.getIRecentsAnimationRunner(openAdapter.getWrapped()));
        } else if (controller != null) {
            try {
                Logger.info(TAG, "setInterceptKeyEventEnabled enabled:" + enable + ", caller:" + traceId);
                // Before Android 14 the interception switch is reached by reflection on the
                // recents controller. Any reflection failure is only logged, so interception stays
                // as it was.
                Method method = IRecentsAnimationController.class.getMethod("setInterceptKeyEventEnabled", boolean.class);
                method.setAccessible(true);
                method.invoke(controller, enable);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.errorWithThrowable(TAG, "setInterceptKeyEventEnabled", e);
            }
        }
    }

    public final IconTransitionHelper getIconTransitionHelper() {
        if (iconTransitionHelper == null) {
            iconTransitionHelper = IconTransitionHelper.getInstance(context);
        }
        return iconTransitionHelper;
    }

    public void setInterceptOpenAnimFinish(boolean intercept) {
        Logger.debug(TAG, "setInterceptOpenAnimFinish: " + intercept);
        interceptOpenAnimFinish = intercept;
    }

    public void setIsOpenAppInFolder(boolean isOpenAppInFolder) {
        // Without support for opening apps in folders, both the flag on the controller and the
        // local field are left unchanged.
        if (LauncherEnvironmentManager.getInstance().getFeatureConfig().supportOpenAppInFolder()) {
            if (animationSettings != null) {
                animationSettings.setAnimFlag(isOpenAppInFolder);
            } else {
                Logger.error(TAG, "setIsOpenAppInFolder error! mAppTransitionAnimation is null. " + isOpenAppInFolder);
            }
            openAppInFolder = isOpenAppInFolder;
        }
    }

    public ItemInfo queryItemInfo(String packageName, String className, boolean isClone, long screenId) {
        Logger.debug(TAG, "is drawer style " + LauncherEnvironmentManager.getInstance().isDrawerStyle());
        ItemInfo itemInfo = VivoAnimationUtils.getInstance().findItemInfo(packageName, className, isClone, screenId, true);
        Logger.debug(TAG, "getItemInfo:" + itemInfo);
        return itemInfo;
    }

    public void setLeashState(int newState) {
        Logger.debug(TAG, "setLeashState:" + newState + "\n " + Debug.getCallers(2));
        // State 0 arms a timer of END_ANIM_DEFAULT_TIMEOUT (1200 ms). If nothing moves the state
        // on before then, onLeashAlarm runs to recover it. Any earlier timer is cancelled first,
        // so only one is ever pending.
        if (newState == 0) {
            // 超时后由onLeashAlarm恢复状态
            animFlags.cancel();
            animFlags.setTimeout(END_ANIM_DEFAULT_TIMEOUT);
            animFlags.setOnTimeoutListener(task -> onLeashAlarm(task));
        } else if (newState == 1) {
            animFlags.cancel();
        }
        // The state is written last, after the timer handling. It is volatile because it is read
        // from other threads without holding the lock.
        transitionState = newState;
    }

    public int getLeashState() {
        return transitionState;
    }

    public void clearAppTargetCallback() {
        synchronized (animLock) {
            // Only the end callback is cleared, under animLock; the target itself stays set, so it
            // can still be stopped or queried.
            if (activeAppTarget != null) {
                activeAppTarget.endCallback = null;
            }
        }
    }

    public LauncherAppTransitionAnimInfo getAppTarget() {
        return activeAppTarget;
    }

    public void setAppTarget(LauncherAppTransitionAnimInfo target) {
        if (animationSettings != null) {
            animationSettings.applyCloseSpringParams(target);
        }
    }

    public final RectF getIconBounds(ItemInfo info, RectF bounds) {
        if (info != null && bounds != null) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null
                    && info.getIconView() != null
                    && (info.getIconView() instanceof SuggestIcon || info.getIconView() instanceof ShortcutServiceIcon)) {
                SquareIcon icon = (SquareIcon) info.getIconView();
                DragLayer dragLayer = Launcher.getInstance().getDragLayer();
                int[] location = new int[2];
                // copilot容器中的图标
                if (info.getContainer() == -121L) {
                    RectF copilotBounds = new RectF();
                    float iconScale = dragLayer.getDescendantCoordRelativeToSelf(icon, location);
                    float left = location[0];
                    float top = location[1];
                    int width = Math.round(icon.getWidth() * iconScale);
                    int height = Math.round(icon.getHeight() * iconScale);
                    float[] padding = CopilotViews.getIconPadding();
                    float extra = padding[0];
                    float offset = padding[1];
                    // The padding pair is read as an extra size and an offset. For example, with
                    // offset 4 and extra 8, an icon at (100,200) sized 50x50 at scale 1 gives
                    // bounds (104,204)-(162,262).
                    float boundsLeft = left + offset;
                    float boundsTop = top + offset;
                    copilotBounds.set(boundsLeft, boundsTop,
                            (int) (width + extra) + boundsLeft, (int) (height + extra) + boundsTop);
                    // Only suggest icons are inset by their transparent margin; shortcut-service
                    // icons keep the full padded box.
                    if (!(info.getIconView() instanceof ShortcutServiceIcon)) {
                        float inset = Math.round((icon.getIconDrawableTransparentSize() - 0.0F) * iconScale);
                        copilotBounds.inset(inset, inset);
                    }
                    Logger.debug(TAG, "copilotIconBounds : " + copilotBounds + " scale: " + iconScale);
                    return copilotBounds;
                }
                // Other suggest and shortcut-service icons overwrite the caller's bounds in place
                // with the unscaled view size, then inset by the transparent margin.
                dragLayer.getLocationInDragLayer(icon, location);
                bounds.left = location[0];
                bounds.top = location[1];
                bounds.right = bounds.left + icon.getWidth();
                bounds.bottom = bounds.top + icon.getHeight();
                float inset = Math.round(icon.getIconDrawableTransparentSize() - 0.0F);
                bounds.inset(inset, inset);
                Logger.debug(TAG, "OblaLinInner all icon getOriginIconDrawableBounds : " + bounds);
                return bounds;
            }
            float workspaceScale;
            // The workspace scale is applied only when the icon view has a top compound drawable;
            // any other view is treated as unscaled.
            if (info.getIconView() != null && info.getIconView().getCompoundDrawables()[1] != null) {
                workspaceScale = getInstance().getWorkspaceScale();
            } else {
                workspaceScale = 1.0F;
            }
            if (workspaceScale != 1.0F) {
                // 按桌面缩放还原图标原始区域
                RectF scaledBounds = new RectF();
                // Grows the box about its center to undo the workspace scale. For example, a width
                // of 90 at scale 0.9 gives dx = (100 - 90) / 2 = 5, so the result is 100 wide. The
                // caller's bounds stay unchanged in this path.
                float dx = (bounds.width() / workspaceScale - bounds.width()) * 0.5F;
                float dy = (bounds.height() / workspaceScale - bounds.height()) * 0.5F;
                scaledBounds.set(bounds.left - dx, bounds.top - dy, bounds.right + dx, bounds.bottom + dy);
                return scaledBounds;
            }
            return bounds;
        }
        return null;
    }

    public void setReverseOpenAnimRunning(boolean isRunning) {
        Logger.info(TAG, "setReverseOpenAnimRunning: running=" + isRunning);
        reverseOpenAnimRunning = isRunning;
    }

    public ItemInfo getControllerItemInfo() {
        IconController controller = iconController;
        if (controller != null) {
            return controller.getItemInfo();
        }
        return null;
    }

    public void setFolderOpen(boolean hasScaledIcon) {
        this.hasScaledIcon = hasScaledIcon;
    }

    public float getSpringAnimProgress() {
        RectFSpringAnim anim = appOpenAnimation;
        if (anim != null && anim.isRunning()) {
            return AnimStrategyFactory.defaultStrategy().getProgress(appOpenAnimation);
        }
        return 0f;
    }

    public final void playCloseAnimationNone(RemoteAnimationTargetCompat[] apps,
                                             LauncherAnimationRunner.AnimationResult result) {
        Logger.debug(TAG, "startAppCloseAnimationNone");
        Animator animator = new DefaultTransitionAnimator().createCloseAnimator(null, apps, null);
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        // With a result, the set is handed to the remote-animation result to run. Without one it
        // is started directly. The reverse-open flag is cleared in both cases.
        if (result != null) {
            result.setAnimation(set, LauncherApplication.getInstance().getApplicationContext());
        } else {
            set.start();
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            TipsManager.getInstance().updateTipsState(true, launcher.getState(), "startAppCloseAnimationNone");
        }
        setReverseOpenAnimRunning(false);
    }

    public final void playOpenAnimationNone(RemoteAnimationTargetCompat[] apps,
                                            LauncherAnimationRunner.AnimationResult result,
                                            IRecentsAnimationController controller) {
        Logger.debug(TAG, "startAppOpenAnimationNone");
        ValueAnimator animator = new DefaultTransitionAnimator().createOpenAnimator(null, null, apps, null, controller);
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        // With neither a result nor a controller, the set is built but never started.
        if (result != null) {
            result.setAnimation(set, LauncherApplication.getInstance().getApplicationContext());
        } else if (controller != null) {
            set.start();
        }
        setReverseOpenAnimRunning(false);
    }

    public ItemInfo getReturnItemInfo(RemoteAnimationTargetCompat[] apps,
                                      Pair<String[], Boolean> targetInfo,
                                      long screenId) {
        ItemInfo itemInfo;
        if (LauncherUtilities.isPackageQueryEnabled()) {
            String packageName;
            String className;
            boolean isClone;
            // With no parsed target, the query runs with null package and class names and the
            // clone flag false.
            if (targetInfo != null) {
                packageName = targetInfo.first[0];
                className = targetInfo.first[1];
                isClone = targetInfo.second.booleanValue();
            } else {
                isClone = false;
                packageName = null;
                className = null;
            }
            itemInfo = getInstance().queryItemInfo(packageName, className, isClone, screenId);
        } else {
            itemInfo = getInstance().returnAppInfo(apps, screenId);
            Logger.debug(TAG, "getReturnItemInfo itemInfo:" + itemInfo);
        }
        return itemInfo;
    }

    public void stopAppOpenAnimation() {
        // Stops only an open animation that is still running with a live target, and never while a
        // close animation runs, so a close never loses its target mid-run.
        if (isOpenAnimRunning() && activeAppTarget != null && !isCloseAnimRunning()) {
            LogUtils.d(TAG, "stopAppOpenAnimation");
            activeAppTarget.stop();
        }
    }

    public float getScrollProgress() {
        return screenScale;
    }

    public void onTransitionReset() {}

    public final int getAppUid(ItemInfo info, Pair<String[], Boolean> targetInfo) {
        if (LauncherUtilities.FeatureSupport.supportsAppUid()) {
            // An item's own package and type take priority; item type 31 counts as a clone. The
            // computed uid is also stored on the item.
            if (info != null) {
                int uid = LauncherUtilities.getAppUid(LauncherApplication.getInstance(), info.getPackageName(),
                        info.getItemType() == 31);
                info.setAppUid(uid);
                return uid;
            }
            if (targetInfo != null) {
                String[] first = targetInfo.first;
                if (first != null && first.length > 0) {
                    String packageName = first[0];
                    return LauncherUtilities.getAppUid(LauncherApplication.getInstance(), packageName,
                            targetInfo.second.booleanValue());
                }
            }
        }
        // Returns -1 when uids are unsupported or when neither an item nor a package name is
        // available.
        return -1;
    }

    public final boolean needCreateSpringAnim(VivoSpringAnimation animation, boolean force) {
        // A new spring animation is needed only when none exists and the transition style is 1;
        // after that, either the feature flag or force is enough.
        return animation == null && LauncherEnvironmentManager.getInstance().getFeatureConfig().getTransitionStyle() == 1
                && (LauncherEnvironmentManager.getInstance().getFeatureConfig().isSpringAnimEnabled() || force);
    }

    /**
     * 从leash的SurfaceControl名称（ActivityRecord{... u0 包名/类名 ...}）中解析目标应用
     */
    public final Pair<String[], Boolean> getTargetInfo(RemoteAnimationTargetCompat[] apps,
                                                       int modeValidated,
                                                       boolean ignorePrimaryUid) {
        // Holds the package name at index 0 and the class name at index 1; both stay null when no
        // leash name parses, which sends the lookup to the recents fallback below.
        String[] appInfo = new String[2];
        // Defaults to "u0", so a target without a parsable user token is treated as the primary
        // user and the clone flag comes out false.
        String userId = "u0";
        for (RemoteAnimationTargetCompat t : apps) {
            // 跳过Home类型的目标
            if (t.activityType != 2) {
                String surfaceName = t.leash.getSurfaceControl().toString();
                Logger.debug(TAG, "getTargetInfo:" + surfaceName);
                int index = surfaceName.indexOf("ActivityRecord{");
                if (index != -1) {
                    // Skips past "ActivityRecord{", which is 15 characters, so targetName begins
                    // at the first token inside the braces.
                    index += 15;
                    String targetName = surfaceName.substring(index);
                    if (TextUtils.isEmpty(targetName)) {
                        Logger.debug(TAG, "isEmpty:" + surfaceName);
                        return new Pair<>(appInfo, Boolean.FALSE);
                    }
                    int endIndex = targetName.indexOf("}");
                    if (endIndex == -1) {
                        Logger.debug(TAG, "indext is -1.");
                    } else {
                        // Splits on "/." so a short class name such as "pkg/.Main" gives ["...
                        // pkg", "Main ..."]; a fully qualified class contains no "/." and leaves a
                        // single element.
                        String[] appInfos = targetName.substring(0, endIndex).split("/\\.");
                        if (appInfos.length <= 1) {
                            // Falls back to splitting the whole surface name on "/", so
                            // appInfos[0] also carries the text before "ActivityRecord{". Only the
                            // last space-separated token is used as the package, so the extra
                            // prefix does not matter.
                            appInfos = surfaceName.split("/");
                        }
                        if (appInfos.length > 1) {
                            String[] userPrePart = appInfos[0].split(" ");
                            String[] classPostPart = appInfos[1].split(" ");
                            // For "abc u0 com.example/.Main t12" the prefix splits into [abc, u0,
                            // com.example]. The last token is the package and the one before it is
                            // the user. With fewer than two tokens the index becomes -1 and the
                            // split throws.
                            String packageName = userPrePart[userPrePart.length - 1];
                            userId = userPrePart[userPrePart.length - 2];
                            String className = classPostPart[0];
                            appInfo[0] = packageName;
                            appInfo[1] = className;
                        }
                        // The uid from each matching target overwrites appUid, so with several
                        // non-home targets the last one wins.
                        if (!ignorePrimaryUid) {
                            appUid = t.appUid;
                        }
                    }
                }
            }
        }
        // The flag is true only for user "u999"; getAppUid and queryItemInfo later use it as the
        // clone flag.
        boolean sameUser = userId.equals("u999");
        // If no target yielded a package name, the answer comes from recents instead, using the
        // given mode.
        if (appInfo[0] == null) {
            return getAppInfoFromRecents(modeValidated);
        }
        return new Pair<>(appInfo, sameUser);
    }

    public final void unRegisterWorkspaceSlidListener() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        FolderInterface openFolder = launcher.getOpenFolder();
        Workspace workspace;
        // Inside an open user folder, the folder's own pager is the scroll source. An OriginFolder
        // drops this listener directly, while a Folder only decides whether the workspace listener
        // is removed.
        if (launcher.getState() == Launcher.LauncherState.USER_FOLDER && openFolder != null) {
            workspace = openFolder instanceof Folder ? ((Folder) openFolder).getFolderPagedView() : null;
            if (openFolder instanceof OriginFolder) {
                ((OriginFolder) openFolder).getFolderPagedView().clearScrollListener(this);
            }
        } else {
            workspace = launcher.getWorkspace();
        }
        if (workspace != null) {
            Logger.debug(TAG, "currentCenterX:unRegisterWorkspaceSlidListener");
            // Removal always targets the launcher workspace, even when the pager in the folder
            // branch was the one found.
            launcher.getWorkspace().removeScrollListener(this);
        }
    }

    public AppTransitionController getAppTransitionAnimation() {
        // Created lazily on first use; later calls return the same instance.
        if (animationSettings == null) {
            animationSettings = new AppTransitionController();
        }
        return animationSettings;
    }

    public boolean shouldRunBlur() {
        Launcher launcher = Launcher.getInstance();
        // Blur runs only when the launcher is idle on the workspace and the launch listener is not
        // the shared static callback. Even then, the device flag decides.
        if (launcher != null && !launcher.isTransitionBlocked() && !launcher.isAllAppsOrDragState()
                && appLaunchListener != appLaunchCallback && !launcher.isWorkspaceTranslated()) {
            return Constants.SUPPORT_DYNAMIC_BLUR;
        }
        return false;
    }

    public void clearAppCloseListener() {
        appCloseListener = null;
    }

    public final WinTransitionHelper getWinTransitionHelper() {
        if (winTransitionHelper == null) {
            winTransitionHelper = WinTransitionHelper.getInstance(context);
        }
        return winTransitionHelper;
    }

    public final boolean needRunRightSideAnimation(Pair<String[], Boolean> info) {
        boolean needRun;
        if (info != null) {
            String pkg = info.first[0];
            boolean isSlideMirafen;
            if (Launcher.getInstance() != null) {
                isSlideMirafen = Launcher.getInstance().isWorkspaceTranslated();
                // When the side page has scrolled more than 95% back toward a nonzero page, it no
                // longer counts as translated.
                if (isSlideMirafen && Launcher.getInstance().getCustomLayoutContainer() != null
                        && Launcher.getInstance().getCustomLayoutContainer().getNextPage() != 0
                        && Launcher.getInstance().getCustomLayoutContainer().getWorkspaceAlphaScrollRate() > 0.95) {
                    Logger.info(TAG, "needRunRightSideAnimation miraFen scroll launcher and progress is greater than 95%");
                    isSlideMirafen = false;
                }
            } else {
                isSlideMirafen = false;
            }
            needRun = "com.vivo.favorite".equals(pkg) || isSlideMirafen || isLauncherPackage(info);
        } else {
            needRun = false;
        }
        // Never runs while the widget page is shown, or when there is no launcher instance.
        return Launcher.getInstance() != null && !Launcher.getInstance().isWidgetPageShown() && needRun;
    }

    public void clearAppLaunchListener() {
        appLaunchListener = null;
    }
}
