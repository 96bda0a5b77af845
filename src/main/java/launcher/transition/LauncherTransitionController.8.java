package launcher.transition;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.IRecentsAnimationController;
import android.view.KeyEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.Executors;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.RotateUtil;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import log2.Logger;

import anim.CloseAnimTracker;
import app.launcher.compat.LauncherAppsCompat2;
import app.grid.DelayedTask;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用于辅助单击桌面Folder或icon进行打开动画过程，提供相关处理方法
 */
public final class LauncherTransitionController implements Workspace.PageScrollListener, OriginFolderPagedView.ScrollListener {
    private static final String TAG = "Launcher.LauncherTransition";

    public static TransitionSpringConfig iconSpringConfig;
    public static TransitionSpringConfig windowSpringConfig;
    public static TransitionSpringConfig alphaSpringConfig;
    public static TransitionSpringConfig radiusSpringConfig;
    public Runnable onEndAction;
    public Runnable onCancelRunnable;
    public int taskId;
    public ContentObserver contentObserver;
    public Launcher.ActivityLifecycleListener launchCallback;
    public RectFSpringAnim appOpenAnimation;
    public RectFSpringAnim appCloseAnimation;
    public boolean appLaunchAnimHasBreak;
    public volatile LauncherAppTransitionAnimInfo activeAppTarget;
    public LauncherAnimationRunner.AnimationResult animationResult;

    public VivoDynamicAnimation.OnAnimationEndListener animEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener closeAppEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener iconEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener badgeEndListener;
    public VivoDynamicAnimation.OnAnimationEndListener windowEndListener;
    public HomeBackKeyListener homeBackKeyListener;
    public boolean layoutRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    public DelayedTask animFlags = new DelayedTask();
    public volatile int transitionState = 1;
    public Runnable pendingRunnable = null;
    public boolean animating2 = false;
    public boolean returningFromHome = false;
    public boolean reverseOpenAnimRunning = false;
    public boolean isRegisterAnim = false;
    public boolean appLaunchBroken = false;
    public boolean dragLayerShown = false;
    //是否等待完成
    public boolean awaitingReady = false;
    public boolean transitionEnabled = true;
    public int appUid = -1;
    public int lastContainer = -100;
    public Context context;

    public interface HomeBackKeyListener {
        void onHomeBackKey(KeyEvent event);
    }

    public interface AppCloseListener {
        void onAppClose(RemoteAnimationTargetCompat[] appTargets, RemoteAnimationTargetCompat[] wallpaperTargets,
                LauncherAnimationRunner.AnimationResult result);
    }

    public void traverseLauncherChildren(String source) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            ViewGroup dragLayer = launcher.getOverlayContainer();
            if (dragLayer != null) {
                int childCount = dragLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    dragLayer.getChildAt(i);
                }
            }
        }
    }

    public boolean isAppLaunchBroken() {
        return appLaunchBroken;
    }

    public void restoreOpenAnim() {
        if (activeAppTarget != null) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Logger.info2(TAG, "restoreOpenAnim removeCallbacks mDelayFinishRunnable");
                Launcher.getInstance().getHandler().removeCallbacks(pendingRunnable);
            }
            setReverseOpenAnimRunning(false);
            setInterceptKeyEventHandled(false);

            ensureAppTransitionAnimation().restoreAnimInfo(activeAppTarget);
            activeAppTarget.setToApp(true);
            runAnimationAsync(activeAppTarget.recentsController, false, "restoreOpenAnim");
            activeAppTarget.startAnimation(true, getIconController(), activeAppTarget.animTarget,
                    activeAppTarget.animSource, true);
        }
    }

    public void finishRemoteAnimation(String reason) {
        Launcher launcher = Launcher.getInstance();
        if (animationResult != null) {
            Logger.info2(TAG, "finish remote animation, caller: " + reason);
            animationResult.finish();
            animationResult = null;
            if (launcher != null && launchCallback != null) {
                launcher.removeActivityListener(launchCallback);
                launchCallback = null;
            }
        }
    }

    public boolean isTransitionRunning() {
        if (activeAppTarget != null) {
            return activeAppTarget.isAnimRunning();
        }
        return false;
    }

    public boolean isClosingAnim() {
        return dragLayerShown;
    }

    public void reverseAnimOnTasksAppeared() {
        Logger.info2(TAG, "reverseAnimOnTasksAppeared mIsReverseOpenAnimRunning =" + reverseOpenAnimRunning);
        if (!reverseOpenAnimRunning && activeAppTarget != null) {
            setReverseOpenAnimRunning(true);
            setAppTarget(activeAppTarget);
            activeAppTarget.setToApp(false);
            runAnimationAsync(activeAppTarget.recentsController, true, "reverseAnimOnTasksAppeared");
            // 还需要将原图标替换为浮动图标显示出来
            activeAppTarget.startAnimation(true,
                    getIconController(), activeAppTarget.animTarget, activeAppTarget.animSource, false);
        }
    }

    public final RectFSpringAnim createWindowAnimationAppOpening(ItemInfo2 itemInfo,
            LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController recentsController,
            boolean takeOverCloseAnim, RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets, Pair<Rect, Integer> windowInfo, int rotation,
            RemoteAnimationTargetSet targetSet, RectF startRect, SurfaceControl leash) {
        RectF currentStartRect = startRect;
        LauncherTransitionController controller = getInstance();
        if (windowInfo == null) {
            Logger.info2(TAG, "executedAnimateOpen: windowInfo is null");
            return null;
        }
        Rect windowBounds = windowInfo.first;
        RectF targetRect = new RectF(windowBounds.left, windowBounds.top, windowBounds.right, windowBounds.bottom);
        float scale = 1.0F;
        // Scale is left at 1.0 when the start rect is missing or has zero width, or when the ratio
        // fails LauncherUtilities.isValidScale, so the corner radius then falls back to the
        // original icon radius.
        if (startRect != null && startRect.width() != 0.0F) {
            float targetSize;
            float startWidth;
            // For rotation 1 or 3 the window is sideways relative to the launcher, so its height,
            // not its width, is matched against the icon width. For example, a 2400-high window
            // and a 150-wide icon give scale 16.
            if (rotation != 0 && rotation != 2) {
                if (LauncherUtilities.isValidScale(windowBounds.height() / startRect.width())) {
                    targetSize = windowBounds.height();
                    startWidth = startRect.width();
                    scale = targetSize / startWidth;
                }
            } else if (LauncherUtilities.isValidScale(windowBounds.width() / startRect.width())) {
                targetSize = windowBounds.width();
                startWidth = startRect.width();
                scale = targetSize / startWidth;
            }
        }
        // In double-radius mode the start radius is twice the original icon radius, whatever the
        // scale; otherwise it grows by the same scale as the window, so a radius of 30 at scale 16
        // starts at 480.
        float cornerRadius = getIconController().getOriginalIconRadius() * (isDoubleRadiusMode() ? 2.0F : scale);
        float endCornerRadius = controller.getEndCornerRadius();
        Logger.info2(TAG, "createWindowAnimationAppOpening: takeOverCloseAnim=" + takeOverCloseAnim);
        float currentAlpha;
        // When taking over a running close animation, the opening spring starts from the close
        // animation's current rect, radius and alpha so the window does not jump; otherwise it
        // starts fully transparent at the icon rect.
        if (takeOverCloseAnim) {
            AppTransitionAnimInfo appCloseInfo = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getAppContext())
                    .getAppCloseInfo();
            long frameInterval = VivoDisplayHelper.get(LauncherApplication.getAppContext()).getFrameInterval();
            if (appCloseInfo.appWindowAnim != null) {
                if (CloseAnimTracker.isEnabled()) {
                    int hasFrames;
                    if (appCloseInfo.appWindowAnim.isRunning()) {
                        ArrayList<Float> frames = CloseAnimTracker.getInstance()
                                .getRemainingFrames(appCloseInfo.appWindowAnim);
                        // The close animation counts as having frames left only when the tracker
                        // returns a non-empty list; a finished close animation is treated as
                        // having none.
                        hasFrames = frames != null && frames.size() != 0 ? 1 : 0;
                        Logger.debug(TAG,
                                "appWindowAnim running startRect:" + appCloseInfo.appWindowAnim.getCurrentRect());
                    } else {
                        Logger.warn(TAG, "taskOver anim open error windowAnim is finish, leash will be release");
                        hasFrames = 0;
                    }
                    // This reads appTargets[0] without a length check, so the array must hold at
                    // least one target when taking over a close animation with tracking enabled.
                    Logger.debug(TAG, "targetCompats isValid:" + appTargets[0].isValid());
                    // With no frames left, the close animation's state is reset to the icon rect,
                    // zero alpha and the computed radius, so the values read back below describe a
                    // fresh start.
                    if (hasFrames == 0) {
                        appCloseInfo.appWindowAnim.setCurrentRect(startRect);
                        appCloseInfo.appWindowAnim.setCurrentAlpha(0.0F);
                        appCloseInfo.appWindowAnim.setCurrentCornerRadius(cornerRadius);
                    }
                }
                currentStartRect = appCloseInfo.appWindowAnim.getCurrentRect();
                // The radius is taken one frame interval ahead so the first open frame continues
                // from where the close animation would be next.
                cornerRadius = appCloseInfo.appWindowAnim.getNextFrameCornerRadius(frameInterval);
                currentAlpha = appCloseInfo.appWindowAnim.getCurrentAlpha();
            } else {
                Logger.debug(TAG, "closeAnimInfo.appWindowAnim is null");
                currentAlpha = 0.0F;
            }
        } else {
            currentAlpha = 0.0F;
        }
        Matrix homeRotation = new Matrix();
        RotateUtil.applyWindowToHomeRotation(homeRotation, 0, rotation);
        Matrix inverseRotation = new Matrix();
        homeRotation.invert(inverseRotation);
        // A rotated app window's bounds are in window space; the inverse of the home rotation maps
        // the target rect into launcher space before it is animated. The translation by (0, 0)
        // leaves the rect unchanged.
        if (rotation != 0) {
            Logger.info2(TAG, "createWindowAnimationAppOpening horizontal app: startRect=" + currentStartRect
                    + " targetRect=" + targetRect);
            Matrix translation = new Matrix();
            translation.postTranslate(0.0F, 0.0F);
            translation.mapRect(targetRect);
            inverseRotation.mapRect(targetRect);
            Logger.debug(TAG, "createWindowAnimationAppOpening launcher coordinate space targetRect:" + targetRect);
        }
        Matrix transformMatrix = new Matrix();
        SyncRtSurfaceTransactionApplierCompat surfaceApplier = ensureAppTransitionAnimation().getSurfaceApplier();
        // The surface applier is registered with the target set so surface transactions from this
        // animation are applied together with the set's own.
        targetSet.addDependentTransactionApplier(surfaceApplier);
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        RectF animStartRect = currentStartRect;
        RectFSpringAnim anim = ensureAppTransitionAnimation().createSpringAnim(true, currentStartRect, targetRect,
                cornerRadius, endCornerRadius, currentAlpha, 1.0F, new AppTransitionAnimator.AnimListener() {
            // 动画末段保持窗口右边缘不回缩
            public float lastRight = 0.0F;

            private void swapToFloatingIcon() {
                LauncherTransitionController.iconControllerOf(LauncherTransitionController.this).showFloatingIcon(2);
                LauncherTransitionController.iconControllerOf(LauncherTransitionController.this).hideOriginalIcon();
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "animateOpenApp onCancel: " + String.valueOf(itemInfo));
                LauncherTransitionController.iconControllerOf(LauncherTransitionController.this).hideFloatingIcon(2);
            }

            @Override
            public void onStart() {
                Logger.info2(TAG, "animateOpenApp onAnimationStart: " + String.valueOf(itemInfo));
                // The icon swap touches views, so it is posted to the main thread, while the
                // animation callback may run elsewhere.
                Executors.MAIN_EXECUTOR.execute(() -> swapToFloatingIcon());
                RectF target = new RectF(targetRect);
                float targetWidth = target.width();
                float targetHeight = target.height();
                LauncherTransitionController outer = LauncherTransitionController.this;
                // The size info is taken from the rect the animation actually started from, which
                // may be the close animation's rect instead of startRect.
                LauncherTransitionController.winTransitionHelperOf(outer)
                        .updateSizeInfo(targetWidth, targetHeight, animStartRect.width(), animStartRect.height());
                LauncherTransitionController.winTransitionHelperOf(outer)
                        .updateIconType(LauncherTransitionController.iconControllerOf(outer).getOriginalIconType());
                LauncherTransitionController.iconTransitionHelperOf(outer)
                        .updateIconType(LauncherTransitionController.iconControllerOf(outer).getOriginalIconType());
                RectF originalIconBounds = LauncherTransitionController.iconControllerOf(outer).getOriginalIconBounds();
                LauncherTransitionController.iconTransitionHelperOf(outer)
                        .updateSizeInfo(targetWidth, targetHeight, originalIconBounds.width(),
                        originalIconBounds.height(),
                        LauncherTransitionController.iconControllerOf(outer).getOriginIconRealBound());
                LauncherTransitionController.badgeTransitionHelperOf(outer)
                        .updateNotificationBadgeInfo(LauncherTransitionController.iconControllerOf(outer).getBadgeWidth(),
                        LauncherTransitionController.iconControllerOf(outer).getBadgeHeight(),
                        LauncherTransitionController.iconControllerOf(outer).getBadgeRightMarginItemIconRight(),
                        LauncherTransitionController.iconControllerOf(outer).getBadgeTopMarginItemIconTop(), true,
                        LauncherTransitionController.iconControllerOf(outer).getOriginIconDrawableScale(),
                        LauncherTransitionController.iconControllerOf(outer).isCanShowNotification(),
                        LauncherTransitionController.iconControllerOf(outer).getIconSpace());
            }

            @Override
            public void onEnd() {
                // The leash is hidden at the end and shown again on every update, so it is only
                // visible while frames are being produced.
                LauncherTransitionController.setLeashVisible(transaction, leash, false);
            }

            @Override
            public void onSuccess() {
                Logger.debug(TAG, "animateOpenApp onSuccess: " + String.valueOf(itemInfo));
            }

            @Override
            public void onUpdate(float progress, RectF currentRect, float currentRadius, float alpha) {
                LauncherTransitionController.setLeashVisible(transaction, leash, true);
                if (!LauncherTransitionController.isLayoutRtl(LauncherTransitionController.this)) {
                    // Past 0.99 progress, if the right edge has moved left of the stored maximum,
                    // the rect is shifted right by the difference, keeping its width. For example,
                    // a max of 1080 and a current right of 1076 moves both edges 4 to the right.
                    if (progress > 0.99F) {
                        float maxRight = lastRight;
                        float right = currentRect.right;
                        if (maxRight > right) {
                            currentRect.right = maxRight;
                            currentRect.left -= maxRight - right;
                        } else {
                            lastRight = currentRect.right;
                        }
                    } else {
                        lastRight = currentRect.right;
                    }
                } else {
                    // In RTL layouts the right-edge clamp is off and the stored maximum is
                    // cleared.
                    lastRight = 0.0F;
                }
                LauncherTransitionController.applyWindowTransform(LauncherTransitionController.this, true, progress,
                        currentRect, currentRadius, alpha, appTargets, recentsController, targetRect,
                        takeOverCloseAnim, transformMatrix, surfaceApplier);
            }
        });
        anim.setSupportSFAnim(true);
        anim.needHideOriginIconOnOpenAnim(true);
        return anim;
    }

    public void reverseOpenAnim(KeyEvent event) {
        Logger.info2(TAG, "reverseOpenAnim mAppLaunchAnimHasBreak =" + appLaunchAnimHasBreak);
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
            Launcher.getInstance().getHotseat().onReverseOpenAnim();
        }
        // A registered home/back key listener takes the event in full, and the reverse animation
        // is then skipped.
        if (homeBackKeyListener != null) {
            homeBackKeyListener.onHomeBackKey(event);
            return;
        }
        // The reverse runs only once per launch: not after the launch animation has been broken,
        // not while a reverse is already running, and only with an active target.
        if (!appLaunchAnimHasBreak && !reverseOpenAnimRunning && activeAppTarget != null) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Logger.info2(TAG, "reverseOpenAnim removeCallbacks mDelayFinishRunnable");
                // The pending delayed finish is removed so it cannot end the remote animation in
                // the middle of the reverse.
                Launcher.getInstance().getHandler().removeCallbacks(pendingRunnable);
            }
            setReverseOpenAnimRunning(true);
            setAppTarget(activeAppTarget);
            activeAppTarget.setToApp(false);
            runAnimationAsync(activeAppTarget.recentsController, true, "reverseOpenAnim");
            // 还需要将原图标替换为浮动图标显示出来
            activeAppTarget.startAnimation(true,
                    getIconController(), activeAppTarget.animTarget, activeAppTarget.animSource, false);
        }
    }

    public final void forceDisableChildrenLayers() {
        View child = getCurrentShortcutContainer();

        // A hardware layer left on the shortcut container is dropped so the container draws
        // normally again.
        Logger.debug(TAG, "forceDisableChildrenLayers layerType:" + (child != null ? child.getLayerType() : -1));
        if (child != null) {
            if (child.getLayerType() != View.LAYER_TYPE_NONE) {
                child.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    public boolean isReverseOpenRunning() {
        return reverseOpenAnimRunning;
    }

    /**
     * While awaiting readiness, the runnable is stored instead of run. Only the latest one is
     * kept, and it replaces any stored before it.
     */
    public void deferUntilReady(final Runnable runnable) {
        if (awaitingReady) {
            onEndAction = runnable;
        } else {
            runnable.run();
        }
    }

    public ItemInfo2 returnAppInfo(RemoteAnimationTargetCompat[] appTargets,
            long nearestToLaunchWhenClick) {
        // No app info is looked up while the launcher is absent or its workspace is translated.
        if (Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceTranslated()) {
            return null;
        }
        boolean isMultLauncher = false;

        String userId = "u0";//关键值，如果为u999，则会判断为多应用。
        ItemInfo2 itemInfo = null;

        String pkgName = null;
        String clsName = null;
        for (int i = 0; i < appTargets.length; i++) {

            // The package and class are parsed from the leash's string form, between
            // "ActivityRecord{" and the next "}". The token just before the package is read as the
            // user id, so that text must hold at least two space-separated tokens before the
            // package.
            String text = appTargets[i].leash.getSurfaceControl().toString();
            Logger.debug(TAG, "returnAppInfo:" + text);
            int activityStart = text.indexOf("ActivityRecord{");
            if (activityStart != -1) {
                activityStart += "ActivityRecord{".length();
                String subString = text.substring(activityStart);
                int activityEnd = subString.indexOf("}");
                String packageComponent = subString.substring(0, activityEnd);
                // The component is split first on "/." for short class names; if that yields one
                // part, the whole leash text is split on "/".
                String[] splitArr = packageComponent.split("/\\.");
                if (splitArr.length <= 1) {
                    splitArr = text.split("/");
                }
                if (splitArr.length > 1) {
                    String pkgArr[] = splitArr[0].split(" ");
                    String clsArr[] = splitArr[1].split(" ");
                    // When several targets are given, the values from the last parsed target win.
                    pkgName = pkgArr[pkgArr.length - 1];
                    userId = pkgArr[pkgArr.length - 2];
                    clsName = clsArr[0];
                }

                if ("com.android.settings".equals(pkgName)) {
                    // “设置-密码”界面不取值，返回null
                    if ("com.vivo.settings.secret.PasswordActivity".equals(clsName) || "com.vivo.settings.secret.PasswordActivityUD".equals(clsName)) {
                        return null;
                    }
                }
            }
        }

        if ("com.android.stk".equals(pkgName) && context != null) {
            // stk 有多个入口时不取值
            List<?> stkMatches = LauncherAppsCompat2.getInstance(context).getActivityList("com.android.stk", UserHandleCompat.getMyUser());
            Logger.debug(TAG, " stk package matches is " + stkMatches.size());
            // When the stk package has more than one launchable activity, the matching icon is
            // ambiguous and no item info is returned.
            if (stkMatches.size() > 1) {
                return null;
            }
        }
        //判断 userId是否等于u999
        isMultLauncher = userId.equals("u999");
        itemInfo = queryItemInfo(pkgName, clsName, isMultLauncher,
                nearestToLaunchWhenClick);

        return itemInfo;
    }

    public final boolean isLauncherHome(ItemInfo2 appInfo) {
        return appInfo != null && LauncherSpecialConstants.LAUNCHER_COMPONENT.equals(appInfo.getComponent2());
    }

    /**
     * While animating2 is set, the runnable is stored in onCancelRunnable instead of being run; a
     * later call replaces it.
     */
    public void deferUntilEnd(final Runnable runnable) {
        if (animating2) {
            onCancelRunnable = runnable;
        } else {
            runnable.run();
        }
    }
}
