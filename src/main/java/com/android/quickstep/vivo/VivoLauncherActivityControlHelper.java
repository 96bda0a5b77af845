/*
 * Drives the launcher side of recents gestures and transitions. It reports the tracked launcher
 * and its overview panel, slides the recents view in when the user switches to recents from a
 * visible launcher, and builds factories that animate between an app window and recents or home.
 * switchToRecentsIfVisible, prepareRecentsUI and prepareHomeUI each start from the activity
 * returned by VivoLauncherTracker and act on its overview panel, cast to RecentsView or
 * VivoLauncherRecentsView. The recents factory reads a cancel flag that onRecentsAnimationCancel
 * sets and prepareRecentsUI clears. It also shares the last fade and translation animators with
 * this helper, so a new attach change cancels the one still running. Many visual branches depend
 * on Constants.SUPPORT_DYNAMIC_BLUR and on whether the launcher is on Mirafen.
 */
package com.android.quickstep.vivo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.ActivityControlHelper;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.utils.LayoutUtils;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.anim.AnimationArgProvider;
import com.android.quickstep.vivo.anim.AnimationHandler;
import com.android.quickstep.recents.RecentsConstants;
import com.android.quickstep.vivo.views.VivoLauncherRecentsView;
import com.android.quickstep.vivo.views.VivoRecentsContainer;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.launcheroverlay.LauncherOverlayController;

import java.util.function.BiPredicate;
import java.util.function.Consumer;

/**
 * getCreatedActivity can return null when no launcher is tracked, and the methods here that look
 * it up check for that before using it.
 */
public class VivoLauncherActivityControlHelper implements ActivityControlHelper<BaseDraggingActivity> {

    public static final String TAG = "VivoLauncherActivityControlHelper";

    /**
     * Holds the last content-alpha animator so setRecentsAttachedToAppWindow can cancel it before
     * starting the next one; it is shared by every factory returned from prepareRecentsUI.
     */
    private Animator mRecentsViewFadeAnimator;
    /**
     * Holds the last translation X animator, created only on the path where the running task sits
     * at index 0, so a later attach change can cancel it first.
     */
    private Animator mRecentsViewTranslationXAnimator;

    /**
     * Set by onRecentsAnimationCancel and cleared at the start of prepareRecentsUI; while it is
     * true, setRecentsAttachedToAppWindow returns without touching the view.
     */
    private boolean mRecentsAnimationCancel;

    /**
     * Builds an animator on CONTENT_ALPHA through the given values and stores it in
     * mRecentsViewFadeAnimator; the caller sets duration and interpolator. With a single value,
     * ObjectAnimator animates from the property's current value to that value.
     */
    private Animator createRecentsViewFadeAnimator(BaseDraggingActivity activity, float... alphas) {
        LogUtils.d(TAG, "createRecentsViewFadeAnimator");
        mRecentsViewFadeAnimator = ObjectAnimator.ofFloat(
                ((RecentsView) activity.getOverviewPanel()), RecentsView.CONTENT_ALPHA, alphas);
        return mRecentsViewFadeAnimator;
    }

    private Animator createRecentsViewTranslationXAnimator(BaseDraggingActivity activity, float start, float end) {
        // Duration grows with the distance relative to screen width: 200 ms plus up to 150 ms per
        // full width. On a 1080 px wide screen, moving from 540 to 0 gives 200 + 150 * 0.5 = 275
        // ms, and a full width gives 350 ms.
        long duration = 200 + (long) (150 * (Math.abs(start - end) / (activity.getDeviceProfile().widthPx) * 1.0f));
        mRecentsViewTranslationXAnimator = ObjectAnimator.ofFloat(activity.getOverviewPanel(),
                LauncherAnimUtils.VIEW_TRANSLATE_X, start, end);
        mRecentsViewTranslationXAnimator.setDuration(duration);
        mRecentsViewTranslationXAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        return mRecentsViewTranslationXAnimator;
    }

    @Override
    public ActivityInitListener createActivityInitListener(BiPredicate<BaseDraggingActivity, Boolean> onInitListener) {
        return new VivoLauncherTracker(onInitListener);
    }

    @Override
    public boolean deferStartingActivity(Region activeHandles, MotionEvent ev) {
        // Touch coordinates are truncated to int before the test, so the touch counts when its
        // pixel falls inside the active handle region.
        return activeHandles.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public int getContainerType() {
        BaseDraggingActivity launcher = getCreatedActivity();
        boolean startedFromLauncherAndResumed = launcher != null && launcher.isStarted()
                && launcher.hasWindowFocus();
        // One container type is reported when the tracked launcher is started and has window
        // focus, the other in every other case, including when no launcher is tracked.
        return startedFromLauncherAndResumed ? 15 : 13;
    }

    @Override
    public BaseDraggingActivity getCreatedActivity() {
        return VivoLauncherTracker.getCurrentActivity();
    }

    @Override
    public Rect getOverviewWindowBounds(Rect homeBounds, RemoteAnimationTargetCompat target) {
        // homeBounds is ignored; the target's source container bounds are used as the overview
        // window bounds.
        return target.sourceContainerBounds;
    }

    @Override
    public int getSwipeUpDestinationAndLength(DeviceProfile dp, Context context, Rect outRect) {
        // The fallback task rect is written into outRect on both branches, so callers can read it
        // after the call.
        LayoutUtils.calculateFallbackTaskSize(context, dp, outRect);
        // On a vertical bar layout outside NO_BUTTON_ONE_SLICES mode, the length is the inset on
        // the hotseat side plus the hotseat size; seascape takes the left inset, otherwise the
        // right one.
        if (dp.isVerticalBarLayout() && !(SysUINavigationMode.INSTANCE.get(context).getMode() ==
                SysUINavigationMode.Mode.NO_BUTTON_ONE_SLICES)) {
            Rect insets = dp.getInsets();
            int hotseatSize = dp.hotseatBarSizePx;
            return (dp.isSeascape() ? insets.left : insets.right) + hotseatSize;
        } else {
            // Otherwise the length is the gap from the task's bottom edge to the screen bottom; a
            // 2340 px tall screen with the task ending at 1800 gives 540.
            return dp.heightPx - outRect.bottom;
        }
    }

    @Override
    public <T extends View> T getVisibleRecentsView() {
        BaseDraggingActivity launcher = getCreatedActivity();
        if (launcher != null && launcher.hasWindowFocus()) {
            final View overviewPanel = launcher.getOverviewPanel();
            // Null is returned unless the launcher has window focus and its overview panel is
            // VISIBLE; the panel is returned through an unchecked cast to the caller's type.
            if (overviewPanel != null && overviewPanel.getVisibility() == View.VISIBLE) {
                return launcher.getOverviewPanel();
            }
        }
        return null;
    }

    @Override
    public boolean isInLiveTileMode() {
        return false;
    }

    private BaseDraggingActivity getVisibleLauncher() {
        BaseDraggingActivity launcher = getCreatedActivity();
        if (launcher != null && launcher.isStarted() && launcher instanceof Launcher) {
            Launcher vivoLauncher = (Launcher) launcher;
            // On Mirafen, a started launcher that has been resumed is returned early, before the
            // general check below.
            if (vivoLauncher.isOnMirafen()) {
                if (launcher.hasBeenResumed()) {
                    LogUtils.i(TAG, "getVisibleLauncher: on Mirafen.");
                    return launcher;
                }
            }
        }
        // When the launcher is not on Mirafen, it counts as visible only if it is started and has
        // been resumed. Otherwise this returns null.
        if (launcher == null || !launcher.isStarted() || !launcher.hasBeenResumed()) {
            launcher = null;
        }
        return launcher;
    }

    @Override
    public void onAssistantVisibilityChanged(float visibility) {

    }

    @Override
    public void onGestureStarted(BaseDraggingActivity activity) {

    }

    @Override
    public void onLaunchTaskFailed(BaseDraggingActivity activity) {
        // When a task launch fails, recents is asked to start home; nothing happens without an
        // activity or an overview panel.
        if (activity != null && activity.getOverviewPanel() != null) {
            ((RecentsView) activity.getOverviewPanel()).startHome();
        }
    }

    @Override
    public void onLaunchTaskSuccess(BaseDraggingActivity activity) {
        // After a successful launch the task views' visuals are reset so they do not keep
        // gesture-time changes.
        if (activity != null && activity.getOverviewPanel() != null) {
            ((RecentsView) activity.getOverviewPanel()).resetTaskVisuals();
        }
    }

    @Override
    public void onRecentsAnimationCancel() {
        // Only the flag is set here; animators already running are left alone.
        mRecentsAnimationCancel = true;
    }

    @Override
    public void onSwipeUpToRecentsComplete(BaseDraggingActivity activity) {

    }

    @Override
    public void onTransitionCancelled(BaseDraggingActivity activity, boolean wasVisible) {

    }

    /**
     * Fades Mirafen and the launcher blur view over 300 ms on a decelerating curve by passing each
     * frame's progress to handleMirafen. isGoogleMirafen only decides whether mirafenToLauncher
     * runs when the animation ends.
     */
    private void startMirafenDismissAnim(final BaseDraggingActivity launcher, final boolean isGoogleMirafen) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setInterpolator(Interpolators.DEACCEL);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();
                handleMirafen(progress, launcher);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The Google Mirafen is not switched back to the launcher here.
                if (!isGoogleMirafen) {
                    VivoLauncherHelper.INSTANCE.get(launcher).mirafenToLauncher(false);
                }
                // 30 ms after the dismiss ends, Mirafen and the blur view are restored to full
                // alpha and scale, so they do not stay faded for the next time they are shown.
                launcher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleMirafen(0.0f, launcher);
                    }
                }, 30);
            }
        });
        animator.start();
    }

    private void handleMirafen(float progress, BaseDraggingActivity launcher) {
        // Progress 0 leaves Mirafen and the blur view opaque at scale 1, and progress 1 makes them
        // transparent at scale 0.9. For example, at 0.5 both alphas are 0.5 and the scale is 0.95.
        VivoLauncherHelper.INSTANCE.get(launcher).alphaMirafen(1.0f - progress);
        VivoLauncherHelper.INSTANCE.get(launcher).scaleMirafen(1.0f - (progress * 0.1f));
        VivoLauncherHelper.INSTANCE.get(launcher).alphaLauncherBlurView(1.0f - progress);
    }

    @Override
    public boolean shouldMinimizeSplitScreen() {
        return false;
    }

    @Override
    public boolean switchToRecentsIfVisible(Runnable runAfterSwitch) {
        // getVisibleLauncher gives null unless the launcher is started and has been resumed; in
        // that case this returns false and no view is changed.
        final BaseDraggingActivity launcher = getVisibleLauncher();
        LogUtils.i(TAG, "switchToRecentsIfVisible: launcher=" + launcher);
        if (launcher != null && launcher.getOverviewPanel() != null) {
            if (launcher instanceof Launcher && ((Launcher) launcher).isOnMirafen()
                    && !LauncherOverlayController.isGoogleMirafen()) {
                // The overlay and the launcher are set to their dismissed-overlay state before the
                // fade starts. The launcher scale of 0.9 matches the smallest Mirafen scale used
                // by handleMirafen.
                Launcher.getLauncher().getLauncherOverlay().setOverlayProgress(0f, 1f);
                VivoLauncherHelper.INSTANCE.get(launcher).scaleLauncher(0.9f);
                startMirafenDismissAnim(launcher, false);
            }
            // The status bar is hidden on every visible-launcher path, including the empty-recents
            // one below.
            VivoLauncherHelper.INSTANCE.get(launcher).hideStatusBar();
            final RecentsView recentsView = (RecentsView) launcher.getOverviewPanel();
            boolean isVivoRecents = recentsView instanceof VivoLauncherRecentsView;
            if (isVivoRecents) {
                ((VivoLauncherRecentsView) recentsView).resetViewUI();
            }
            // Before any animation, the list is put at its normal scroll Y, reloaded if needed and
            // given -1 as its current task.
            recentsView.setScrollY((int) LayoutUtils.getRecentsViewNormalScrollY(launcher, launcher.getDeviceProfile()));
            recentsView.reloadIfNeeded();
            recentsView.setCurrentTask(-1);
            // With dynamic blur, the container's blur is animated from 0 to 0.5 over 300 ms; a
            // null animator is skipped.
            if (Constants.SUPPORT_DYNAMIC_BLUR) {
                Animator dynamicBlurAnimator = ((VivoLauncherRecentsView) recentsView).getRecentsContainer().createBlurAnimator(300, 0f, 0.5f, Interpolators.ENTER_BACKSTAGE);
                if (dynamicBlurAnimator != null) {
                    dynamicBlurAnimator.start();
                }
            }
            // With no tasks, only the launcher's 300 ms animation to recents runs and the empty
            // state is shown and then hidden. The slide-in below is skipped, but true is still
            // returned.
            if (recentsView.getTaskViewCount() == 0) {
                Animator toRecentsAnimatorSet = VivoLauncherHelper.INSTANCE.get(recentsView.getContext()).createLauncherAnimatorToRecents(300L);
                toRecentsAnimatorSet.start();
                if (isVivoRecents) {
                    ((VivoLauncherRecentsView) recentsView).showEmptyRecentsThenHide();
                }
                return true;
            }
            Rect taskSize = new Rect();
            LayoutUtils.calculateFallbackTaskSize(launcher, launcher.getDeviceProfile(), taskSize);
            recentsView.setCurrentPage(0);
            recentsView.setFromLauncher(true);
            // The slide starts off screen on the side the tasks enter from: width minus the task's
            // left edge for LTR, or minus the task's right edge for RTL. On a 1080 px screen with
            // the task at left 140 and right 940, it starts at 940 or -940 and ends at 0.
            float positionOffsetOnexFold = -taskSize.right;
            float x = recentsView.isRtl() ?
                    positionOffsetOnexFold : (launcher.getDeviceProfile().widthPx - taskSize.left);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recentsView, RecentsView.TRANSLATION_X, x, 0);
            objectAnimator.setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
            objectAnimator.setDuration(300L);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Content alpha is forced to 1 as the slide begins, so the content stays
                    // opaque for the whole slide.
                    recentsView.setContentAlpha(1);
                }
            });
            if (isVivoRecents) {
                ((VivoLauncherRecentsView) recentsView).getRecentsContainer().setRecentsAnimator(100, null);
            }
            objectAnimator.start();
            if (isVivoRecents) {
                ((VivoLauncherRecentsView) recentsView).getRecentsContainer().show(2, true);
            }
            // With wallpaper-only blur, layer 1 is shown at once. Otherwise it is shown when this
            // launcher animation ends, and then only without dynamic blur.
            Animator animator = VivoLauncherHelper.INSTANCE.get(recentsView.getContext()).createLauncherAnimatorToRecents(300L);
            if (VivoLauncherHelper.INSTANCE.get(launcher).useWallpaperOnlyBlur()) {
                if (isVivoRecents) {
                    ((VivoLauncherRecentsView) recentsView).getRecentsContainer().show(1, true);
                }
            } else {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (recentsView instanceof VivoLauncherRecentsView) {
                            if (!Constants.SUPPORT_DYNAMIC_BLUR) {
                                ((VivoLauncherRecentsView) recentsView).getRecentsContainer().show(1, true);
                            }
                        }
                    }
                });
            }
            if (isVivoRecents) {
                VivoRecentsContainer recentsContainer = ((VivoLauncherRecentsView) recentsView).getRecentsContainer();
                if (!Constants.SUPPORT_DYNAMIC_BLUR) {
                    // Without dynamic blur, the launcher animator is also handed to the container
                    // under 1 before it starts.
                    recentsContainer.setAnimator(1, animator);
                }
            }
            animator.start();
            return true;
        }
        return false;
    }

    @Override
    public HomeAnimationFactory prepareHomeUI(BaseDraggingActivity activity) {
        // showLauncher runs before any device profile or view is read from the activity.
        VivoLauncherHelper.INSTANCE.get(activity).showLauncher();
        final DeviceProfile dp = activity.getDeviceProfile();
        VivoLauncherRecentsView recentsView = (VivoLauncherRecentsView) activity.getOverviewPanel();
        TaskView runningTaskView = (recentsView != null) ? recentsView.getRunningTaskView() : null;
        final VivoLauncherFloatingIconView floatIcon = null;
        floatIcon.reset();
        if (runningTaskView != null) {
            floatIcon.load(runningTaskView.getTask());
        }
        HomeAnimationFactory homeAnimationFactory = new HomeAnimationFactory() {
            @Override
            public AnimatorPlaybackController createActivityAnimationToHome() {
                // When the icon cannot be used, the app icon is recovered before the home
                // animation is built.
                if (!canUseIconToAnimate()) {
                    VivoLauncherHelper.INSTANCE.get(activity).recoverAppIcon();
                }
                // Duration scales with the longer screen side; a 1080 x 2340 px screen gives 2 *
                // 2340 = 4680 ms.
                final long homeAnimDuration = Math.max(dp.widthPx, dp.heightPx) * 2;
                AnimatorSet animatorSet = new AnimatorSet();
                // In the quick strategy the set stays empty, so the controller carries only the
                // duration; in portrait, playAtomicAnimation calls onRecentsToHomeQuickStrategy
                // instead.
                if (!BackHomeAnimationHelper.getInstance(activity).isQuickStrategy()) {
                    Animator animatorToHome = VivoLauncherHelper.INSTANCE.get(activity).createLauncherAnimatorToHome(homeAnimDuration);
                    animatorSet.playTogether(animatorToHome);
                }
                AnimatorPlaybackController controller = AnimatorPlaybackController.wrap(animatorSet, homeAnimDuration);
                return controller;
            }

            @Override
            public View getFloatingView() {
                // A floating view is offered only when the icon can be used and the quick strategy
                // is off; every other case returns null.
                if (canUseIconToAnimate()) {
                    if (BackHomeAnimationHelper.getInstance(activity).isQuickStrategy()) {
                        return null;
                    } else {
                        return floatIcon;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public RectF getWindowTargetRect() {
                // Without a usable icon, the window shrinks toward a zero-size rect at the center
                // point computed from the screen size.
                if (canUseIconToAnimate()) {
                    return floatIcon.getIconBounds();
                } else {
                    DeviceProfile profile = activity.getDeviceProfile();
                    PointF pointF = LayoutUtils.calculateCenterPointer(profile.widthPx, profile.heightPx);
                    return new RectF(pointF.x, pointF.y, pointF.x, pointF.y);
                }
            }

            @Override
            public void playAtomicAnimation(float velocity) {
                // Any fling still running on the recents scroller is stopped before the home
                // transition continues.
                recentsView.getScroller().forceFinished(true);
                if (BackHomeAnimationHelper.getInstance(activity).isQuickStrategy() &&
                        activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    VivoLauncherHelper.INSTANCE.get(activity).onRecentsToHomeQuickStrategy();
                }
                // Without dynamic blur, the container dismisses layer 1 without animation; with
                // dynamic blur, a 300 ms dismissing animator runs instead.
                if (!Constants.SUPPORT_DYNAMIC_BLUR) {
                    recentsView.getRecentsContainer().dismiss(1, false);
                } else {
                    recentsView.getRecentsContainer().createDynamicBlurDismissingAnimator(300L).start();
                }
            }

            // Icon animation needs both the icon's own check and portrait orientation, so
            // landscape always falls back to the center-point target.
            private boolean canUseIconToAnimate() {
                return floatIcon.canUseIconToAnimate() &&
                        activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            }
        };
        // Records whether the icon is a hotseat icon and whether a floating view will be used, by
        // calling getFloatingView once at this point.
        AnimationArgProvider.setCurrentStatus(activity,
                floatIcon.isHotseatIcon(), homeAnimationFactory.getFloatingView() != null);
        return homeAnimationFactory;
    }

    @Override
    public AnimationFactory prepareRecentsUI(BaseDraggingActivity activity, boolean animateActivity, boolean animateOverviewSliderIn, Consumer<AnimatorPlaybackController> callback) {
        // Clearing the cancel flag here lets setRecentsAttachedToAppWindow work again for the new
        // gesture.
        mRecentsAnimationCancel = false;
        VivoLauncherHelper.INSTANCE.get(activity).prepareLauncherFromOtherActivity();
        // fromState is applied to the view now, and the controller's end action restores it when
        // progress finishes at or below 0.5.
        boolean fromState = !animateOverviewSliderIn;
        final VivoLauncherRecentsView rv = (VivoLauncherRecentsView) activity.getOverviewPanel();
        if (rv != null) {
            rv.setContentAlpha(1);
            rv.setInOverviewState(fromState);
            rv.setScrollY(0);
            rv.setOverviewStateEnabled(true);
        }
        // With dynamic blur, the container's showing animator is requested with 0L and started
        // right away if the container returns one.
        if (Constants.SUPPORT_DYNAMIC_BLUR) {
            Animator animator = null;
            if (rv != null && rv.getRecentsContainer() != null) {
                animator = rv.getRecentsContainer().createDynamicBlurShowingAnimator(0L);
            }
            if (animator != null) {
                animator.start();
            }
        }
        // On Mirafen, the launcher and a non-Google overlay are first stacked together; in both
        // Mirafen cases the scale is then reset to 1 and the view switches to the launcher.
        if (activity instanceof Launcher && ((Launcher) activity).isOnMirafen()) {
            LogUtils.i(TAG, "prepareRecentsUI: isOnMirafen");
            if (!LauncherOverlayController.isGoogleMirafen()) {
                VivoLauncherHelper.INSTANCE.get(activity).makeLauncherAndMirafenStackingInMirafen();
            }
            VivoLauncherHelper.INSTANCE.get(activity).scaleMirafen(1f);
            VivoLauncherHelper.INSTANCE.get(activity).mirafenToLauncher(false);
        }
        return new AnimationFactory() {
            private boolean mIsAttachedToWindow;

            @Override
            public void onRemoteAnimationReceived(RemoteAnimationTargetSet remoteAnimationTargetSet) {
                // The swipe-up length in pixels is reused as the base duration in ms; a 540 px
                // length gives 540.
                long durationFrom1pTo0pAtomicAnim = getSwipeUpDestinationAndLength(activity.getDeviceProfile(), activity, new Rect());
                createActivityController(durationFrom1pTo0pAtomicAnim);
            }

            @Override
            public void createActivityController(long duration) {
                // Without the view or its clip animation helper, no controller is built and
                // callback is never called.
                if (rv == null || rv.getClipAnimationHelper() == null) {
                    LogUtils.w(TAG, "createActivityController, rv or anim helper is null, rv=" + rv);
                    return;
                }
                // All three animators run ten times the given duration, so a 540 input gives 5400
                // ms. Linear interpolation maps playback progress straight onto the property
                // values.
                long recentsScrollDuration = duration * 10;
                ObjectAnimator fullscreenAnimator = ObjectAnimator.ofFloat(rv,
                        RecentsView.FULLSCREEN_PROGRESS, 1.0f, 0.0f)
                        .setDuration(recentsScrollDuration);
                fullscreenAnimator.setInterpolator(Interpolators.LINEAR);

                // The view starts at the helper's scale and Y translation and ends at scale 1 and
                // translation 0, while fullscreen progress goes from 1 to 0.
                LauncherState.ScaleAndTranslation scaleAndTranslation
                        = rv.getClipAnimationHelper().getScaleAndTranslation();
                LogUtils.i(TAG, "createActivityController: scale=" + scaleAndTranslation.scale
                        + " transY=" + scaleAndTranslation.translationY);
                ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(rv,
                        LauncherAnimUtils.SCALE_PROPERTY,
                        scaleAndTranslation.scale, 1.0f)
                        .setDuration(recentsScrollDuration);
                scaleAnimator.setInterpolator(Interpolators.LINEAR);

                Animator translationAnimator = ObjectAnimator.ofFloat(
                        rv, View.TRANSLATION_Y, scaleAndTranslation.translationY, 0f)
                        .setDuration(recentsScrollDuration);
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(fullscreenAnimator, scaleAnimator, translationAnimator);
                animSet.setDuration(recentsScrollDuration);
                animSet.setInterpolator(Interpolators.LINEAR);

                AnimatorPlaybackController controller = AnimatorPlaybackController.wrap(animSet, recentsScrollDuration);
                // At the end, progress above 0.5 leaves the view in overview state; at or below
                // 0.5 it returns to fromState.
                controller.setEndAction(() -> rv.setInOverviewState(
                            controller.getInterpolatedProgress() > 0.5 ? true : fromState));
                callback.accept(controller);
            }

            @Override
            public void playAtomicAnimation() {
                // Shows the container's 2 layer with animation and clears the from-launcher mark,
                // since this entry comes from an app.
                rv.getRecentsContainer().show(2, true);
                rv.setFromLauncher(false);
                VivoLauncherHelper.INSTANCE.get(rv.getContext()).recoverAppIcon();

                TaskView runningTaskView = rv.getRunningTaskView();
                if (runningTaskView != null && runningTaskView.getTask() != null) {
                    Task task = runningTaskView.getTask();
                    // A task whose top activity is in sNavigationSettingActivities leaves
                    // orientation alone; a null top activity still counts as allowed.
                    boolean canCalculateOrientation = task.topActivity == null ||
                            !RecentsConstants.sNavigationSettingActivities.contains(
                                    task.topActivity.getClassName());
                    if (!canCalculateOrientation) {
                        LogUtils.i(TAG, "is NavigationSettingsActivity");
                    } else if (activity.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE) {
                        VivoLauncherHelper.INSTANCE.get(rv.getContext()).setLauncherRequestedOrientation(3);
                    }
                }
                // The status bar is hidden here only when VersionUtils reports it should be hidden
                // immediately.
                if (VersionUtils.hideStatusBarImmediately()) {
                    VivoLauncherHelper.INSTANCE.get(rv.getContext()).hideStatusBar();
                }
            }

            @Override
            public void setRecentsAttachedToAppWindow(boolean attached, boolean animate) {
                // Work runs when the attach state changes, or whenever animate is false even if
                // the state is unchanged; the cancel check below still comes first.
                boolean shouldExecuteAnimation = (!mRecentsAnimationCancel
                        && mIsAttachedToWindow != attached) || !animate;
                if (mRecentsAnimationCancel) {
                    LogUtils.i(TAG, "setRecentsAttachedToAppWindow: mRecentsAnimationCancel=" + mRecentsAnimationCancel);
                    return;
                }
                if (!shouldExecuteAnimation) {
                    return;
                }
                // The new state is recorded before the null-view check, so a later call with the
                // same state is ignored even if this one returned early.
                mIsAttachedToWindow = attached;

                VivoLauncherRecentsView recentsView = (VivoLauncherRecentsView) activity.getOverviewPanel();
                if (recentsView == null) {
                    LogUtils.w(TAG, "setRecentsAttachedToAppWindow, recentsView is null.");
                    return;
                }
                // Cancel the previous fade so two alpha animators never run on the view at once.
                if (mRecentsViewFadeAnimator != null) {
                    mRecentsViewFadeAnimator.cancel();
                }
                Animator fadeAnimator = createRecentsViewFadeAnimator(activity, attached ? 1f : 0f);
                Interpolator interpolator;
                int runningTaskIndex = recentsView.getRunningTaskIndex();
                LogUtils.d(TAG, "setRecentsAttachedToAppWindow: attached=" + attached + " runningTaskIndex=" + runningTaskIndex);
                // The view slides only when the running task is first in the list; otherwise its
                // translation is reset to 0 and only alpha fades.
                if (runningTaskIndex == 0) {
                    float scale = recentsView.getScaleX();
                    float scrollOffset = recentsView.getScrollOffset();
                    float width = activity.getDeviceProfile().widthPx - (rv != null ? rv.getPaddingStart() : 0);
                    float taskWidth = recentsView.getTaskViewAt(0).getWidth();
                    float pageSpacing = recentsView.getPageSpacing();
                    // Worked example: width 1080, padding 0, task width 600, spacing 40 and scale
                    // 0.8 give 1080 - 640 * 0.8 + 600 * -0.2 / 2 = 1080 - 512 - 60 = 508.
                    float offsetToLeftVisibleTask = width - (taskWidth + pageSpacing) * scale + taskWidth * (scale - 1) / 2;
                    // Clamp the target position so it is never negative.
                    float targetTranslationXToOverview = Math.max(0,
                            attached ? offsetToLeftVisibleTask : activity.getDeviceProfile().widthPx);
                    // In RTL the same distance is mirrored to the left.
                    if (recentsView.isRtl()) {
                        targetTranslationXToOverview = -targetTranslationXToOverview;
                    }
                    // Attaching slides from target minus scrollOffset to 0, and detaching slides
                    // from 0 to that value; a target of 508 with offset 8 attaches from 500 to 0.
                    float startTranslationXToOverview = attached ? (targetTranslationXToOverview - scrollOffset) : 0;
                    float endTranslationXToOverview =
                            attached ? 0 : (targetTranslationXToOverview - scrollOffset);

                    // With a single task there is nothing to reveal beside it, so both ends are 0.
                    if (recentsView.getTaskViewCount() == 1) {
                        startTranslationXToOverview = 0;
                        endTranslationXToOverview = 0;
                    }
                    if (mRecentsViewTranslationXAnimator != null) {
                        mRecentsViewTranslationXAnimator.cancel();
                    }
                    // A view not yet shown jumps to the start value; a shown one continues from
                    // its current translation, so an interrupted slide does not snap.
                    if (!recentsView.isShown() && animate) {
                        recentsView.setTranslationX(startTranslationXToOverview);
                    } else {
                        startTranslationXToOverview = recentsView.getTranslationX();
                    }
                    if (!animate) {
                        recentsView.setTranslationX(endTranslationXToOverview);
                    } else {
                        Animator translationXAnimator = createRecentsViewTranslationXAnimator(activity, startTranslationXToOverview, endTranslationXToOverview);
                        // Detaching replaces the distance-based duration with a fixed 500 ms.
                        if (!attached) {
                            translationXAnimator.setDuration(500);
                        }
                        translationXAnimator.start();
                        AnimationHandler.addAnimator(recentsView, translationXAnimator);
                    }
                    // When attaching, the fade uses Interpolators.INSTANT; when detaching, it
                    // accelerates with ACCEL_2.
                    interpolator = attached ? Interpolators.INSTANT : Interpolators.ACCEL_2;
                } else {
                    recentsView.setTranslationX(0f);
                    interpolator = Interpolators.ACCEL_DEACCEL;
                }
                fadeAnimator.setInterpolator(interpolator);
                // A non-animated change still runs the animator, with 0 ms duration, so alpha
                // lands on its end value.
                fadeAnimator.setDuration(animate ? 300 : 0).start();
                AnimationHandler.addAnimator(recentsView, fadeAnimator);
            }
            @Override
            public void setShelfState(ShelfAnimState shelfState, Interpolator interpolator, long duration) {
                // Only the PEEK shelf state does anything, and only without dynamic blur.
                if (shelfState == ShelfAnimState.PEEK && !Constants.SUPPORT_DYNAMIC_BLUR) {
                    rv.getRecentsContainer().show(1, true);
                }
            }

            @Override
            public void showBlurLayer() {
                VivoRecentsContainer vivoRecentsContainer = rv.getRecentsContainer();
                // The blur layer is shown without animation only when it is currently hidden and
                // dynamic blur is off.
                if (vivoRecentsContainer != null && vivoRecentsContainer.isBlurViewHidden()) {
                    if (!Constants.SUPPORT_DYNAMIC_BLUR) {
                        vivoRecentsContainer.show(1, false);
                    }
                }
            }
        };
    }
}
