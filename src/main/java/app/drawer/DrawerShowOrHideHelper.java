/*
 * Runs the app drawer's open and close transitions over the home screen. It fades and slides the
 * drawer container, scales the workspace, hotseat and page indicator between normalScale and
 * drawerScale, and switches the blur and static background layers on and off. While a finger
 * moves, translateAnimOnOpen and translateAnimOnClose place everything frame by frame. On release,
 * handleGestureEvent decides between open and close from position and velocity and calls
 * showOrHideAnimAuto, which either runs an AnimatorSet plus a spring or jumps straight to the end
 * state. The inherited animatorSet, springAnimation and valueAnimator fields, plus isAnimating and
 * isOpening, are the shared state: each new run cancels what is left of the previous one before
 * starting.
 */
package app.drawer;

import app.gesture.GestureTracker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.ExploreCellLayout;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetItemView;
import com.evmerel.launcher2.ui.allapps.AllWidgetRecyclerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.NewWidgetItemView;
import com.evmerel.launcher2.ui.allapps.WidgetDetail;
import com.evmerel.launcher2.ui.blur.TranslateBlurView;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

import app.workspace.CellPresenter;

import launcher.transition.LauncherTransitionController;

import app.launcher.changed.ChangedManager;

import app.suggest.widget.SugUiUpdateController;

import log2.Logger;

import app.util3.LauncherUtilities;
import app.util3.SpecialAiIconUtils;

import app.nightmode.NightModeHelper;

import app.launcher.style.PelsaLiaManager;

import app.perf.PerformanceManager;

import compat.reflection.ConfigurationReflection;

import drawerview.DrawerViewUtils;

import anim.UnLockAnimManager;

import anim2.AnimatorCallbackAdapter;

/**
 * 主要用于抽屉开关动画
 */
public class DrawerShowOrHideHelper extends AbstractShowOrHide {
    private static final String TAG = "DrawerShowOrHideHelper";
    /**
     * 抽屉主容器
     */
    public DrawerContainerView drawerView;
    /**
     * Widget tab容器类
     */
    public AllWidgetContainerView widgetContainer = null;
    /**
     * 动态高斯模糊背景
     */
    public TranslateBlurView blurView;
    /**
     * 静态模糊背景
     */
    public View backgroundView;
    /**
     * Workspace scale with the drawer closed (normalScale) and fully open (drawerScale). Gestures
     * and animations interpolate between the two, so halfway open gives 1 - (1 - 0.9) * 0.5 =
     * 0.95.
     */
    public float normalScale = 1f;
    public float drawerScale = 0.9f;
    /**
     * Set true by translateAnimOnOpen and prepareOpenApp, and false by translateAnimOnClose.
     * isAnimating() and isOpenAnimRunning() read it to tell whether a running animation is an open
     * or a close.
     */
    public boolean isOpening = false;
    /**
     * The inverse of GestureTracker.isActive() as last seen by a gesture method. When it is true,
     * those methods also run setup steps such as enabling the interaction layers.
     */
    public boolean gestureInactive = false;
    /**
     * Filled only when showOrHideAnimAuto opens with showWidgetDetail and a widget index other
     * than -1. The end and start listeners of that run use it, so it must be set before they fire.
     */
    public AllWidgetDetailContainerView detailContainer;
    public WidgetDetail widgetDetail;
    /**
     * 记录动画结束的次数
     */
    public int animEndCount = 0;
    public int entryType;

    /**
     * Caches the drawer, hotseat, workspace, indicator, blur and background views from the current
     * Launcher instance, so it has to be built after the launcher owns those views. If there is no
     * launcher, only entryType is stored and every view field keeps its default.
     */
    public DrawerShowOrHideHelper(int entryType) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            drawerView = launcher.getDrawerContainer();
            hotseat = launcher.getHotseat();
            workspace = launcher.getWorkspace();
            sliderIndicator = launcher.getSliderIndicator();
            if (drawerView != null) {
                widgetContainer = drawerView.getWidgetContainerView();
            } else {
                Logger.error(TAG, "Init. mAllApps is null! ");
            }
            blurView = launcher.getTranslateBlurView();
            backgroundView = launcher.getBackgroundView();
            if (backgroundView != null) {
                Resources res = backgroundView.getResources();
                // The background starts in the light static colour. switchBackgroundColor later
                // picks a colour by night mode and blur support.
                backgroundView.setBackgroundColor(res.getColor(R.color.background_workspace_static_light, null));
            }
        } else {
            Logger.error(TAG, "Init. launcher is null! ");
        }
        this.entryType = entryType;
    }

    /**
     * 抽屉开关动画
     */
    @SuppressLint("NewApi")
    public void showOrHideAnimAuto(boolean isFast, boolean isAnim, boolean isShow,
                                   boolean resetHotseatTranslationY, float endRuntimeMillis, boolean changeState,
                                   final Runnable endAction, boolean startAnimatorDelay, boolean showWidgetDetail,
                                   int widgetIndex, final float velocity) {
        // Central open/close routine. When isAnim is true it starts an alpha-plus-scale
        // AnimatorSet and a translate spring that share one listener; otherwise it applies the end
        // state at once. widgetFlags is filled at animation start: [0] is whether the more-widget
        // detail showed, [1] whether the widget detail showed. The end handler uses these to
        // report which page was closed, and an array lets the anonymous listener write to them.
        final boolean[] widgetFlags = new boolean[2];
        if (Logger.isLoggable) {
            Logger.debug(TAG, "showOrHideAnimAuto-->isAnim:" + isAnim + ",isShow:" + isShow
                    + ",resetHotseatTranslationY:" + resetHotseatTranslationY + ",changeStatus:" + changeState);
        }

        MenuRootContainer menuRootContainer;
        final Launcher launcher = Launcher.getInstance();
        // Any close clears the menu container's drawer-opened flag. An animated close also turns
        // off the launcher's delayed reset.
        if (launcher != null && !isShow) {
            if ((menuRootContainer = launcher.getMenuRootContainer()) != null) {
                menuRootContainer.resetDrawerOpened();
            }
            if (isAnim) {
                launcher.setShouldDelayReset(false);
            }
        }
        if (isShow) {
            // Opening while an app-close transition is still running forces that transition to its
            // end first, so the two do not drive the same views at once.
            if (LauncherTransitionController.getInstance().isAnimRunning()
                    && LauncherTransitionController.getInstance().getCurrentTarget() != null) {
                Logger.debug(TAG, "showOrHideAnimAuto, close app transition anim is running! break");
                LauncherTransitionController.getInstance().getCurrentTarget().endAllAnimDefault();
            }
            drawerView.prepareShow();
            drawerView.resetContentState();
            drawerView.setShowState(isShow);
            View appContainerView = drawerView.getAppContainerView();
            if (appContainerView != null) {
                Logger.debug(TAG, "appContainerView.getVisibility(): " + appContainerView.getVisibility()
                        + " appContainerView.getAlpha(): " + appContainerView.getAlpha());
                // Makes the app list visible and fully opaque, because an earlier path may have
                // left it hidden or at alpha zero.
                if (appContainerView.getVisibility() != View.VISIBLE || appContainerView.getAlpha() == 0) {
                    appContainerView.setVisibility(View.VISIBLE);
                    appContainerView.setAlpha(1);
                }
            } else {
                Logger.error(TAG, "appContainerView is null.");
            }
        } else {
            if (Launcher.getInstance() != null) {
                // On close, the wallpaper blur is set according to whether dynamic blur is
                // supported.
                if (LauncherEnvironmentManager.getInstance().isDynamicBlurSupported()) {
                    LauncherWallpaperManager.getInstance().setWallpaperBlur(Launcher.getInstance(), true, "translateAnimOnOpen");
                } else {
                    // Without dynamic blur the wallpaper is shown plain again.
                    LauncherWallpaperManager.getInstance().setWallpaperBlur(Launcher.getInstance(), false, "translateAnimOnClose");
                }
            }
            if (blurView != null) {
                blurView.setDrawerSkipBelowViewInvalidate(false);
            }
        }
        // Cancelling a leftover set or spring runs the old listener's cancel handling. The fields
        // are then cleared so that only this call's animators are tracked.
        if (animatorSet != null) {
            if (Logger.isLoggable) {
                Logger.debug(TAG, "showOrHideAnimAuto-->cancel anim");
            }
            animatorSet.cancel();
            animatorSet = null;
        }
        if (springAnimation != null) {
            springAnimation.cancel();
            springAnimation = null;
        }
        if (DrawerViewUtils.needsReset(drawerView)) {
            DrawerViewUtils.reset(drawerView);
        }
        // With no parent there is no height to slide against, so the call stops here and only
        // clears isAnimating.
        final ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (parent == null) {
            Logger.debug(TAG, "showOrHideAnimAuto-->parent == null return");
            isAnimating = false;
            return;
        }
        // A fast open stops the hotseat from updating its slide-up indicator. The no-animation
        // close path and hideAnimSimple turn it back on.
        if (isFast && isShow) {
            hotseat.setNeedUpdateSlideUpIndicate(false);
        }
        // Opening straight onto a widget scrolls the widget list to that index. After the next
        // layout pass, a one-shot listener posts a 50 ms delayed task that clears the highlight on
        // the item at that position.
        if (showWidgetDetail && widgetIndex != -1) {
            Logger.debug(TAG, "widgetIndex: " + widgetIndex);
            final AllWidgetRecyclerView recyclerView = drawerView.getWidgetContainerView().getRecyclerView();
            if (recyclerView != null) {
                recyclerView.scrollToPosition(widgetIndex);
                recyclerView.scrollToPositionDirect(widgetIndex);
                if (recyclerView.getViewTreeObserver() != null) {
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        // Looks up the laid-out view at the position. Only the two widget item
                        // view types have their highlight cleared; a null or other view is just
                        // logged.
                        private void resetItemState(RecyclerView.LayoutManager manager, int position) {
                            View view = manager.findViewByPosition(position);
                            Logger.debug(TAG, "onGlobalLayout view: "
                                    + (view == null ? "null" : view.getClass().getSimpleName()) + " index: "
                                    + position + " size: " + manager.getChildCount() + " mAdapterOs2.size: "
                                    + drawerView.getWidgetContainerView().getAdapterOs2().getItemCount());
                            if (view instanceof NewWidgetItemView) {
                                ((NewWidgetItemView) view).setHighlight(false);
                            } else if (view instanceof AllWidgetItemView) {
                                ((AllWidgetItemView) view).setHighlight(false);
                            }
                        }

                        @Override
                        public void onGlobalLayout() {
                            // The layout manager is fetched again at layout time. Removing the
                            // listener right away makes the highlight reset run for a single
                            // layout pass only.
                            final RecyclerView.LayoutManager layoutManager = drawerView.getWidgetContainerView()
                                    .getRecyclerView().getLayoutManager();
                            if (layoutManager != null) {
                                Launcher.getInstance().getHandler()
                                        .postDelayed(() -> resetItemState(layoutManager, widgetIndex), 50L);
                            }
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
            detailContainer = drawerView.getDetailContainerView();
            // The widget detail view is found by a raw resource id and cast. Its X translation is
            // reset so the detail sits in place horizontally.
            widgetDetail = (WidgetDetail) drawerView.findViewById(2131363203);
            widgetDetail.setTranslationX(0f);
        }
        // End targets are mirrored by direction. Opening gives drawer alpha 1, workspace,
        // indicator and hotseat alpha 0, and translation -100 for those three. Closing gives the
        // reverse and moves the drawer down by the parent height; for a 2000 px parent,
        // translateEndY is 2000.
        final float startAlpha = drawerView.getAlpha();
        float alphaTarget = isShow ? 1 : 0;
        float workspaceAlphaTarget = isShow ? 0 : 1;
        float sliderAlphaTarget = isShow ? 0 : 1;
        float hotseatAlphaTarget = isShow ? 0 : 1;
        final int parentHeight = parent.getHeight();
        final float startTranslationY = drawerView.getTranslationY();
        final float translateEndY = isShow ? 0 : (float) parentHeight;
        float endHotseatY = isShow ? -100 : 0;
        final float endWorkspaceTranslationY = isShow ? -100 : 0;
        final float endSliderTranslationY = isShow ? -100 : 0;
        // The start scale is read from the workspace, so an animation picks up from wherever a
        // gesture left it, for example 0.95 mid-drag, instead of jumping.
        final float startScale = workspace.getScaleX();
        final float scaleTo = isShow ? drawerScale : normalScale;
        if (isShow) {
            drawerView.onOpenStart();
        }
        final boolean supportBlur = LauncherEnvironmentManager.getInstance().isDynamicBlurSupported();
        Logger.debug(TAG, "showOrHideAnimAuto supportDynamicBlur:" + supportBlur);
        // A close also forces any running app transition to its end state before the drawer
        // animates.
        if (!isShow && LauncherTransitionController.getInstance() != null) {
            if (LauncherTransitionController.getInstance().isAnimRunning()
                    && LauncherTransitionController.getInstance().getCurrentTarget() != null) {
                LauncherTransitionController.getInstance().getCurrentTarget().endAllAnimDefault();
            }
        }
        if (isAnim) {
            // A fresh set starts a fresh two-report count.
            animEndCount = 0;
            animatorSet = new AnimatorSet();
            // Opening uses the scale interpolator with shortDuration; closing uses the enter
            // interpolator with mediumDuration. A fast call with a positive endRuntimeMillis
            // always uses mediumDuration. handleGestureEvent passes translationY / yVelocity
            // there.
            Interpolator interpolator = isShow ? scaleInterpolator
                    : enterInterpolator;
            int defaultDuration = isShow ? shortDuration : mediumDuration;
            int duration = defaultDuration;
            if (isFast && endRuntimeMillis > 0) {
                duration = mediumDuration;
            }

            /**
             * 动画(一)：揭露动画
             */
            final ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 1f);
            int alphaDuration = duration;
            // Drawers that need a delayed transition use a fixed 200 ms alpha animation with their
            // own easing curves.
            if (drawerView != null && drawerView.needsDelayedTransition()) {
                alphaDuration = 200;
                interpolator = isShow ? standardEaseInterpolator : emphasizedDecelerateInterpolator;
            }
            alphaAnim.setDuration(alphaDuration);
            final float drawAlphaTarget = alphaTarget;
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("NewApi")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // On open, alpha runs linearly from startAlpha to the target and is clamped to
                    // [0, 1]; for example, start 0.4 at fraction 0.5 gives 0.7. Opening onto a
                    // widget detail keeps alpha at 1 instead. On close, alpha is startAlpha * (1 -
                    // fraction), so 0.8 at fraction 0.25 gives 0.6.
                    float alpha = (drawAlphaTarget - startAlpha) * fraction + startAlpha;// 整体透明度
                    if (alpha <= 0) {
                        alpha = 0;
                    }
                    if (alpha >= 1) {
                        alpha = 1;
                    }
                    if (drawerView != null) {
                        if (isShow) {
                            if (showWidgetDetail) {
                                drawerView.setAlpha(1);
                            } else {
                                drawerView.setAlpha(alpha);
                            }
                        } else {
                            drawerView.setAlpha(startAlpha - fraction * startAlpha); // 正向透明度
                        }
                    }
                }
            });
            alphaAnim.setInterpolator(interpolator);
            // 动画(二)：位移动画，未加入 animatorSet
            final ValueAnimator transAnim = ValueAnimator.ofFloat(0,
                    1f);
            Interpolator transInterpolator = linearInterpolator;
            // Runs for 600 ms with startAnimatorDelay and 400 ms otherwise, with linear timing.
            transAnim.setDuration(startAnimatorDelay ? 600 : 400);
            transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // Moves linearly from startTranslationY to translateEndY and only changes the
                    // drawer on close. From 300 to 2000, fraction 0.5 gives 1150.
                    float translateY = (translateEndY - startTranslationY) * fraction + startTranslationY;
                    if (drawerView != null) {
                        if (!isShow) {
                            drawerView.setTranslationY(translateY);
                        }
                    }
                }
            });
            transAnim.setInterpolator(transInterpolator);
            // 动画（三）：drawer 在 workspace 上做缩小动画
            final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(startScale, scaleTo);

            // The scale interpolator is the exit curve when startAnimatorDelay is set and
            // ease-out-slow otherwise. Delayed-transition drawers switch to a 350 ms duration with
            // alternate curves, and that duration also replaces the shared duration variable.
            interpolator = startAnimatorDelay ? exitInterpolator : easeOutSlowInterpolator;
            if (drawerView != null && drawerView.needsDelayedTransition()) {
                duration = 350;
                interpolator = isShow ? standardEaseAltInterpolator : emphasizedDecelerateAltInterpolator;
            }
            scaleAnimator.setDuration(duration);

            scaleAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
                @SuppressLint("NewApi")
                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animation) {
                    // Each frame applies the same scale to the workspace, hotseat and indicator.
                    scaleWorkspace((float) animation.getAnimatedValue());
                }
            });
            scaleAnimator.setInterpolator(interpolator);
            // Alpha and scale start together. The drawer's vertical movement comes from the spring
            // started after the set.
            animatorSet.play(alphaAnim).with(scaleAnimator);
            // Final copies let the anonymous listener read this call's targets after the method
            // has returned.
            final float endWorkspaceAlphaTarget = workspaceAlphaTarget;
            final float endSliderAlphaTarget = sliderAlphaTarget;
            final float endHotseatTranslationY = endHotseatY;
            final float endwidgetDetailTranslationY = translateEndY;
            final boolean isShowFinal = isShow;
            final float endHotseatAlphaTarget = hotseatAlphaTarget;
            final float endAlphaTarget = alphaTarget;
            final boolean showWidgetDetailFinal = showWidgetDetail;

            AnimatorCallbackAdapter animatorListenerAdapter = new AnimatorCallbackAdapter() {
                // Set only by cancel. It sends the later end handling into the rollback branch
                // instead of the completion branch.
                public boolean cancelled = false;

                @Override
                public void onLauncherAnimationCancel(Animator animation) {
                    super.onLauncherAnimationCancel(animation);
                    cancelled = true;
                    isAnimating = false;
                    Logger.debug(TAG, "blurAnimListener onAnimationCancel");
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    super.onLauncherAnimationEnd(animation);
                    handleAnimationEnd("blurAnimListener");
                }

                /** The spring of startTranslateSpring reports its end here, as "VAnimation". */
                @Override
                public void onFinished(String caller) {
                    // Only a finish reported with this exact caller counts toward the two required
                    // end reports.
                    if ("VAnimation".equals(caller)) {
                        handleAnimationEnd(caller);
                    }
                }

                public void handleAnimationEnd(String from) {
                    // The first of the two reports (set end or spring finish) just returns. The
                    // second resets the counter and does the real end work, so the views are
                    // finalised once per run.
                    animEndCount++;
                    if (animEndCount < 2) {
                        return;
                    }
                    animEndCount = 0;
                    Logger.debug(TAG, "blurAnimListener onLauncherAnimationEnd:" + cancelled + "; "
                            + drawerView.getTranslationY() + ",isShow:" + isShowFinal
                            + " caller:" + from);
                    if (isShowFinal) {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "allApps_showEnd");
                    } else {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "allApps_hideEnd");
                    }
                    // Re-enables the changed handler that startTask disabled when the animation
                    // started.
                    endTask("showOrHideAnimAuto end");
                    // The drawer alpha is snapped to its target whether or not the run was
                    // cancelled.
                    float alpha = endAlphaTarget;
                    drawerView.setAlpha(alpha);
                    // After a close, the app presenter's classified adapters are refreshed.
                    if (!isShowFinal) {
                        releaseClassificationCache();
                    }
                    SugUiUpdateController.getInstance().restartUpdateContent("open/close_drawer_end_auto");
                    // Completed run: switch the launcher state if asked, then apply the final
                    // visuals for the direction.
                    if (!cancelled) {
                        final Launcher launcher = Launcher.getInstance();
                        if (launcher != null) {
                            if (changeState) {
                                launcher.switchState(isShowFinal ? Launcher.LauncherState.ALL_APPS
                                        : Launcher.LauncherState.WORKSPACE, null);
                            }
                        }
                        // The detail container moves to the drawer's end translation, which is 0
                        // after an open.
                        if (showWidgetDetailFinal) {
                            detailContainer.setTranslationY(endwidgetDetailTranslationY);
                        }
                        drawerView.setShowState(isShowFinal);
                        if (isShowFinal) {

                            drawerView.onShown();
                            if (supportBlur && blurView != null) {
                                blurView.showBlur();
                            }
                            if (backgroundView != null) {
                                backgroundView.setVisibility(View.VISIBLE);
                            }
                        } else {

                            // A completed close puts the home screen views at alpha 1 and
                            // translation 0, which are the hide targets.
                            drawerView.onHidden();
                            hotseat.setAlpha(endHotseatAlphaTarget);
                            hotseat.setTranslationY(endHotseatTranslationY);
                            workspace.setAlpha(endWorkspaceAlphaTarget);
                            workspace.setTranslationY(endWorkspaceTranslationY);
                            sliderIndicator.setAlpha(endSliderAlphaTarget);
                            sliderIndicator.setTranslationY(endSliderTranslationY);
                            if (supportBlur && blurView != null) {
                                blurView.hideBlur();
                            }
                            if (backgroundView != null) {
                                backgroundView.setVisibility(View.GONE);
                            }
                        }
                        // endAction runs only after a completed open that left the drawer visible
                        // and not fully transparent.
                        if (endAction != null && drawerView.getVisibility() == View.VISIBLE
                                && drawerView.getAlpha() != 0 && isShowFinal) {
                            endAction.run();
                        }
                        // The final scale is applied explicitly, so the result does not depend on
                        // the last animation frame.
                        scaleWorkspace(scaleTo);
                        isAnimating = false;
                        Logger.debug(TAG, "blurAnimListener end anim, isShow  " + isShowFinal + ";y "
                                + drawerView.getTranslationY() + ":alpha " + drawerView.getAlpha()
                                + ":endHotseatY " + endHotseatTranslationY + ";runnable " + endAction + "; isCanceled"
                                + cancelled);
                        // Reporting: an open showing the widget tab (drawer type 1 on tab 1, or
                        // type 2 on tab 0) reports the widget view and stores the open time. A
                        // close reports the time elapsed since then plus the page that was on
                        // screen.
                        if (widgetContainer != null && widgetContainer.getRecyclerView() != null) {
                            if (drawerView != null && drawerView.getTabLayoutPosition() != -1) {
                                if (isShowFinal) {
                                    if ((drawerView.getDrawerType() == 1 && drawerView.getTabLayoutPosition() == 1)
                                            || (drawerView.getDrawerType() == 2 && drawerView.getTabLayoutPosition() == 0)) {
                                        VCodeDataReport.reportWidgetViewShow(widgetContainer.getRecyclerView());
                                    }
                                    drawerView.setTime(System.currentTimeMillis());
                                } else {
                                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).setDurationText(System.currentTimeMillis() - drawerView.getTime());
                                    // Page priority: the more-widget detail title first. If no
                                    // widget detail was showing, "first_widget_page". If a detail
                                    // was showing and the drawer says it was entered, the detail
                                    // title. Otherwise "first_widget_page" again.
                                    if (widgetFlags[0]) {
                                        String title = VCodeDataReport.getInstance(LauncherApplication.getInstance()).getWidgetDetailTitle(widgetContainer.getMoreWidgetDetail());
                                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView(title);
                                    } else if (!widgetFlags[1]) {
                                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView("first_widget_page");
                                    } else if (drawerView.getEnterDetail()) {
                                        String title = VCodeDataReport.getInstance(LauncherApplication.getInstance()).getWidgetDetailTitle(widgetContainer.getWidgetDetail());
                                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView(title);
                                    } else {
                                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView("first_widget_page");
                                    }
                                }
                            }
                        }
                        setInteractionEnabled(false);
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    } else {
                        // A cancelled open hides the drawer and the widget detail, which is also
                        // made transparent and pushed down by the parent height, and removes the
                        // blur and background. A cancelled close removes those layers only if the
                        // drawer is already transparent.
                        if (isShowFinal) {
                            drawerView.setVisibility(View.INVISIBLE);
                            if (showWidgetDetailFinal) {

                                detailContainer.setVisibility(View.INVISIBLE);
                                detailContainer.setAlpha(0);
                                detailContainer.setTranslationY(parentHeight);
                            }
                            if (supportBlur && blurView != null) {
                                blurView.hideBlur();
                            }
                            if (backgroundView != null) {
                                backgroundView.setVisibility(View.GONE);
                            }
                        } else {
                            if (drawerView.getAlpha() == 0) {
                                if (supportBlur && blurView != null) {
                                    blurView.hideBlur();
                                }
                                if (backgroundView != null) {
                                    backgroundView.setVisibility(View.GONE);
                                }
                            }
                        }
                        isAnimating = false;
                        setInteractionEnabled(false);
                        scaleWorkspace(scaleTo);
                    }
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    super.onLauncherAnimationStart(animation);
                    Logger.debug(TAG, "blurAnimListener onLauncherAnimationStart isShow:" + isShowFinal);
                    startTask("showOrHideAnimAuto start");
                    setInteractionEnabled(true);
                    if (isShowFinal) {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "allApps_showStart");
                    } else {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "allApps_hideStart");
                    }
                    if (Launcher.getInstance() != null) {
                        if (supportBlur && blurView != null) {
                            blurView.showBlur();
                        }
                        if (backgroundView != null) {
                            backgroundView.setVisibility(View.VISIBLE);
                        }
                        if (!isShowFinal) {
                            hotseat.setAlpha(1);
                        }
                    }
                    if (drawerView != null) {
                        drawerView.setVisibility(View.VISIBLE);
                        drawerView.setRoundRadius(true);
                    }
                    if (showWidgetDetailFinal) {
                        detailContainer.setVisibility(View.VISIBLE);
                        detailContainer.setAlpha(1);
                    }
                    // Accessibility focus moves when the animation starts, not when it ends.
                    setAccessibilityImportance(isShowFinal);
                    if (widgetContainer != null) {
                        // Captures which widget detail pages are showing now, before the close
                        // changes them, for the end report.
                        widgetFlags[0] = widgetContainer.isMoreWidgetDetailShowing();
                        widgetFlags[1] = widgetContainer.isWidgetDetailShowing();
                    }
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }

            };

            // The same listener goes to the spring, so its "VAnimation" finish counts as the
            // second end report for this set.
            animatorSet.addListener(animatorListenerAdapter);
            animatorSet.start();
            startTranslateSpring(isShow, velocity, endwidgetDetailTranslationY, animatorListenerAdapter, drawerView, supportBlur, DrawerShowOrHideHelper.this);
        } else {
            // No animation: switch state if asked and apply every end value immediately.
            if (Launcher.getInstance() != null) {
                if (changeState) {
                    Launcher.getInstance().switchState(isShow ? Launcher.LauncherState.ALL_APPS
                            : Launcher.LauncherState.WORKSPACE, null);
                }
            }
            drawerView.setTranslationY(translateEndY);
            drawerView.setAlpha(alphaTarget);
            if (showWidgetDetail) {
                detailContainer.setTranslationY(translateEndY);
                detailContainer.setAlpha(alphaTarget);
            }
            if (isShow) {
                drawerView.onShown();
                // The scale is set directly here because no animator will do it.
                scaleWorkspace(drawerScale);
            } else {
                if (supportBlur && blurView != null) {
                    blurView.hideBlur();
                }
                if (backgroundView != null) {
                    backgroundView.setVisibility(View.GONE);
                }
                drawerView.onHidden();
                scaleWorkspace(normalScale);
                releaseClassificationCache();
            }
            workspace.setAlpha(workspaceAlphaTarget);
            sliderIndicator.setAlpha(sliderAlphaTarget);
            workspace.setTranslationY(endWorkspaceTranslationY);
            sliderIndicator.setTranslationY(endSliderTranslationY);
            hotseat.setTranslationY(endHotseatY);
            hotseat.setAlpha(hotseatAlphaTarget);
            Logger.debug(TAG, "showOrHideAnimAuto noAnim endWorkspaceTranslationY "
                    + endWorkspaceTranslationY + ":endHotseatY " + endHotseatY);
            isAnimating = false;
            // The non-animated path resets the app presenter itself, and on close re-enables the
            // hotseat's slide-up indicator updates.
            resetAppPresenter(drawerView);
            if (!isShow) {
                hotseat.setNeedUpdateSlideUpIndicate(true);
                Logger.debug(TAG, "showOrHideAnimAuto anim end");
            }
            if (endAction != null && drawerView.getVisibility() == View.VISIBLE
                    && drawerView.getAlpha() != 0 && isShow) {
                endAction.run();
            }
            setInteractionEnabled(false);
            // Accessibility is updated right away here; the animated path does it in its start
            // listener.
            setAccessibilityImportance(isShow);
            SugUiUpdateController.getInstance().restartUpdateContent("open/close_drawer_end_auto_no_anim");
        }

    }

    /**
     * Notifies presenters (5 for open, 4 for close) and then delegates. It passes true as
     * showOrHideAnimAuto's isFast and this method's isFast as isAnim, so isFast here decides
     * whether the change is animated. endRuntimeMillis and velocity are both 0.
     */
    public void showOrHideDrawer(boolean isFast, boolean isShow, boolean resetHotseatTransInfo,
                                 boolean changeState, final Runnable endAction, boolean startAnimatorDelay) {
        Logger.debug(TAG, "showOrHideAnimAuto-->outside");
        if (isShow) {
            notifyPresenterState(5);
        } else {
            notifyPresenterState(4);
        }
        // Closing while the launcher is in the all-apps state always switches state, whatever
        // changeState says.
        boolean finalChangeStatus = changeState;
        if (Launcher.getInstance().isAllAppsState() && !isShow) {
            finalChangeStatus = true;
        }
        showOrHideAnimAuto(true, isFast, isShow, resetHotseatTransInfo, 0,
                finalChangeStatus, endAction, startAnimatorDelay, false, -1, 0);

    }

    /**
     * Same as showOrHideDrawer, but it can open onto a widget detail at widgetIndex; pass -1 to
     * skip that.
     */
    public void showOrHideDrawerWidget(boolean isFast, boolean isShow, boolean resetHotseatTransInfo,
                                       boolean changeState, final Runnable endAction, boolean startAnimatorDelay, boolean showWidgetDetail, int widgetIndex) {
        Logger.debug(TAG, "showOrHideAnimAuto-->outside");
        if (isShow) {
            notifyPresenterState(5);
        } else {
            notifyPresenterState(4);
        }
        boolean finalChangeStatus = changeState;
        if (Launcher.getInstance().isAllAppsState() && !isShow) {
            finalChangeStatus = true;
        }
        showOrHideAnimAuto(true, isFast, isShow, resetHotseatTransInfo, 0,
                finalChangeStatus, endAction, startAnimatorDelay, showWidgetDetail, widgetIndex, 0);
    }

    /**
     * 下拉/上滑动画背景色同步
     */
    public void switchBackgroundColor() {
        // The layout mode is reset before the null check, so it happens even when the views are
        // missing.
        Logger.debug(TAG, "switchBackgroundColor");
        LauncherEnvironmentManager.getInstance().setLayoutMode(0);
        if (backgroundView == null || drawerView == null) {
            Logger.error(TAG, "mDrawerStaticBlurView or mAllApps is null !");
            return;
        }
        drawerView.updateBackground();
        // With dynamic blur, the static black or light colour is chosen by night mode.
        if (LauncherEnvironmentManager.getInstance().isDynamicBlurSupported()) {
            if (NightModeHelper.isNightMode()) {
                backgroundView.setBackgroundColor(backgroundView.getResources().getColor(R.color.background_workspace_static_black, null));
            } else {
                backgroundView.setBackgroundColor(backgroundView.getResources().getColor(R.color.background_workspace_static_light, null));
            }
        } else {
            Resources res = backgroundView.getResources();
            if (NightModeHelper.isNightMode()) {
                // Without blur in night mode, the grey level is 22 - level / 100 * 22, truncated
                // to an int. Level 50 gives 11, so rgb(11, 11, 11); level 100 gives black.
                int nightModeLevel = (int) ((22 - (ConfigurationReflection.getNightModeLevel(backgroundView.getResources().getConfiguration()) / 100.0f)
                        * 22));
                backgroundView.setBackgroundColor(Color.rgb(nightModeLevel, nightModeLevel, nightModeLevel));
            } else {
                backgroundView.setBackgroundColor(res.getColor(R.color.background_workspace_static, null));
            }
        }
    }

    /**
     * drawer动画 close
     *
     * @param gesture gesture
     */
    public void translateAnimOnClose(GestureTracker gesture) {
        // Per-frame handling of a downward drag that closes the drawer. The drawer follows the
        // finger and the other layers track how far it has moved.
        isOpening = false;
        final ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (parent == null) {
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug(TAG, "launcher == null");
            return;
        }
        gestureInactive = !gesture.isActive();
        if (gestureInactive) {
            setInteractionEnabled(true);
            if (blurView != null) {
                blurView.setDrawerSkipBelowViewInvalidate(false);
            }
            SugUiUpdateController.getInstance().pauseUpdateContent("close_drawer");
        }
        // The drawer's travel is the parent height minus the icon-size offset, and the scroll
        // distance is clamped into [0, threshold].
        float thresholdHeight = parent.getHeight() - LauncherUtilities.getIconSizeRatio(false);
        float translationY = LauncherUtilities.clampFloat(gesture.getScrollDistance(), 0, thresholdHeight);
        drawerView.setTranslationY(translationY);
        drawerView.setRoundRadius(true);
        if (thresholdHeight >= 0) {
            // endTranslationOffset uses the unclamped distance; mDiff uses the clamped one. With
            // threshold 1800 and scroll 900: mDiff is 0.5, workspace scale is 0.9 - (0.9 - 1) *
            // 0.5 = 0.95, blur clarity is 0.5 and open progress is 0.5.
            float endTranslationOffset = gesture.getScrollDistance() / thresholdHeight;
            float mDiff = translationY / thresholdHeight;
            float k = backgroundAlphaInterpolator.getInterpolation(1 - mDiff);
            // The workspace scale only follows the drag while the drawer is above the clamped
            // bottom.
            if (translationY < (parent.getHeight() - LauncherUtilities.getIconSizeRatio(false))) {
                scaleWorkspace(drawerScale - (drawerScale - normalScale) * endTranslationOffset);
            }
            if (backgroundView != null) {
                backgroundView.setVisibility(View.VISIBLE);
                backgroundView.setAlpha(k);
            }
            if (LauncherEnvironmentManager.getInstance().isDynamicBlurSupported() && blurView != null) {
                blurView.setVisibility(View.VISIBLE);
                blurView.setClarity(mDiff);
            }
            drawerView.setOpenProgress(1 - mDiff);
        } else {
            Logger.error(TAG, "translateAnimOnClose error. thresholdHeight is 0!");
        }
        // Suspends the changed handler and tells the workspace and hotseat presenters the drawer
        // is closing.
        startTask("translateAnimOnClose");
        notifyPresenterState(4);
        Logger.debug(TAG, "translateAnimOnClose allapp translationY "
                + drawerView.getTranslationY() + "; mDiff " + currentProgress);
    }

    /**
     * 处理drawer动画---open
     *
     * @param gesture gesture
     */
    public void translateAnimOnOpen(GestureTracker gesture) {
        // Per-frame handling of an upward drag that opens the drawer. Any running set or spring is
        // cancelled first so the finger takes over from it.
        final ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (parent == null) {
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug(TAG, "launcher == null");
            return;
        }
        LauncherEnvironmentManager.getInstance().setLayoutMode(0);
        gestureInactive = !gesture.isActive();
        if (gestureInactive) {
            drawerView.onOpenStart();
            setInteractionEnabled(true);
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        isOpening = true;
        if (springAnimation != null && springAnimation.isRunning()) {
            springAnimation.cancel();
            springAnimation = null;
        }
        if (drawerView.getVisibility() != View.VISIBLE) {
            drawerView.setVisibility(View.VISIBLE);
        }
        if (drawerView.getAppContainerView() != null && drawerView.getAppContainerView().getVisibility() != View.VISIBLE) {
            drawerView.getAppContainerView().setVisibility(View.VISIBLE);
        }
        drawerView.setRoundRadius(true);
        // An upward drag has a negative scroll distance. With height 2000, offset 200 and scroll
        // -900, the drawer sits at 900, mDiff is (1800 - 900) / 1800 = 0.5, the background alpha
        // is 0.5 and the blur clarity is 0.5.
        float heightGesturePeakDistance = parent.getHeight() - LauncherUtilities.getIconSizeRatio(true) + gesture.getScrollDistance();
        float posGestureEnd = parent.getHeight() - LauncherUtilities.getIconSizeRatio(true);
        if (heightGesturePeakDistance <= posGestureEnd && heightGesturePeakDistance >= 0 && posGestureEnd >= 0) {
            drawerView.setTranslationY(heightGesturePeakDistance);
            float mDiff = (posGestureEnd - heightGesturePeakDistance) / posGestureEnd; // mDiff取值[1, 0]
            if (backgroundView != null) {
                backgroundView.setVisibility(View.VISIBLE);
                backgroundView.setAlpha(mDiff);
            }
            if (LauncherEnvironmentManager.getInstance().isDynamicBlurSupported()) {
                Logger.debug(TAG, "translateAnimOnOpen show blur");
                if (blurView != null) {
                    blurView.showBlur();
                    blurView.setClarity(1 - mDiff);
                }
            } else {
                Logger.debug(TAG, "translateAnimOnOpen not blur");
            }
            startTask("translateAnimOnOpen");
            // The same example gives an offset of 0.5 and a workspace scale of 1 - (1 - 0.9) * 0.5
            // = 0.95. Frames outside the valid range are only logged.
            float endTranslationOffset = -(gesture.getScrollDistance() / (parent.getHeight() - LauncherUtilities.getIconSizeRatio(true)));
            scaleWorkspace(normalScale - (normalScale - drawerScale) * endTranslationOffset);
            drawerView.setOpenProgress(mDiff);
        } else {
            Logger.error(TAG, "translateAnimOnOpen error !");
        }
        Logger.debug(TAG, "translateAnimOnOpen allapp translationY "
                + drawerView.getTranslationY() + "; mDiff " + currentProgress);

        // Icon tips and popups are dismissed on every drag frame so they do not float above the
        // drawer.
        TipsManager.getInstance().hideIconAndTitleTips(true, "translateAnimOnOpen");
        SpecialAiIconUtils.dismissTipPopup();
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().dismissPopup();
        }
    }

    /**
     * 设置交互能否生效
     *
     * @param enabled enabled
     */
    public void setInteractionEnabled(boolean enabled) {
        // Called with true when an animation or drag starts and with false when it ends. Reduced
        // mode leaves the drawer's animation-running flag untouched.
        workspace.setCurrentScreenHoverState(enabled);
        hotseat.updateChildLayers(enabled);
        sliderIndicator.setHardwareLayer(enabled);
        if (!LauncherEnvironmentManager.getInstance().getEnvironmentConfig().isReducedMode()) {
            drawerView.setAnimationRunning(enabled);
        }
    }

    /**
     * 尝试取消动画
     */
    @SuppressLint("NewApi")
    public boolean cancelSpringAnimation() {
        // Cancels only on the main thread and returns true only if a running spring was cancelled.
        // Unlike cancelAnimations, it leaves the field set.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (springAnimation != null && springAnimation.isRunning()) {
                Logger.debug(TAG, "cancelSpringAnimation");
                springAnimation.cancel();
                return true;
            }
        } else {
            Logger.error(TAG, "cancelSpringAnimation Animations may only be canceled on the main thread");
        }
        return false;
    }

    public void startTask(String tag) {
        // startTask and endTask are a pair around each transition. Each checks the current state
        // first, so repeated calls do nothing extra.
        if (!ChangedManager.getInstance(drawerView.getContext()).isDisabled()) {
            ChangedManager.getInstance(drawerView.getContext()).disableChangedHandler(0L, tag);
        }
    }

    public void endTask(String tag) {
        if (ChangedManager.getInstance(drawerView.getContext()).isDisabled()) {
            ChangedManager.getInstance(drawerView.getContext()).enableChangedHandler(tag);
        }
    }

    public void cancelAnimations() {
        // cancel stops the animators where they are, while endAnimatorSet jumps a running set to
        // its final values and leaves a finished one alone.
        if (animatorSet != null) {
            animatorSet.cancel();
            Logger.debug(TAG, "endAnim-> cancel");
            animatorSet = null;
        }
        if (springAnimation != null) {
            springAnimation.cancel();
            springAnimation = null;
        }
    }

    public void endAnimatorSet() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
            Logger.debug(TAG, "endAnimatorSet -> end");
            animatorSet = null;
        }
    }

    /**
     * 简单的抽屉开关动画
     */
    public void hideAnimSimple(boolean isAnim, final boolean isChangedState, final boolean isFromDrag,
                               final boolean isSwipeUpGesture) {
        // Closes the drawer with a single value animator and no spring. It is used for simple or
        // drag-origin closes.
        if (Logger.isLoggable) {
            Logger.debug(TAG, "hideAnimSimple-->isAnim:" + isAnim + ",isChangedState:" + isChangedState
                    + ",isFromDrag:" + isFromDrag + ",isSwipeUpGesture:" + isSwipeUpGesture);
        }

        MenuRootContainer menuRootContainer;
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            hotseat.setNeedUpdateSlideUpIndicate(true);
            if ((menuRootContainer = launcher.getMenuRootContainer()) != null) {
                Logger.debug(TAG, "enterWidget = " + menuRootContainer.isDrawerOpened());
                hotseat.setVisibility(View.VISIBLE);
                menuRootContainer.resetDrawerOpened();
            }
        }
        // If the previous simple animation is still running, the call returns without changing
        // anything. A finished animator is dropped.
        if (valueAnimator != null) {
            if (Logger.isLoggable) {
                Logger.debug(TAG, "hideAnimSimple-->cancel anim");
            }
            if (valueAnimator.isRunning()) {
                return;
            }
            valueAnimator = null;
        }
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (parent == null) {
            return;
        }
        if (blurView != null && LauncherEnvironmentManager.getInstance().isDynamicBlurSupported()) {
            blurView.setDrawerSkipBelowViewInvalidate(false);
        }
        // Home screen translations are reset immediately, before any fade begins.
        hotseat.setTranslationY(0);
        sliderIndicator.setTranslationY(0);
        workspace.setTranslationY(0);

        final float startAlpha = drawerView.getAlpha();
        final float startY = drawerView.getTranslationY();
        final float parentHeight = parent.getHeight();
        // The hotseat ends opaque only after unlock or during the first unlock animation;
        // otherwise it stays transparent.
        float hotseatAlphaEnd = 0.0f;
        // keyguard 未解锁时底托按钮保持隐藏
        if (UnLockAnimManager.getInstance().hasUnlocked() || UnLockAnimManager.getInstance().isFirstUnlockAnim()) {
            hotseatAlphaEnd = 1.0f;
        } else {
            Logger.debug(TAG, "hideAnimSimple keyguard locked.");
        }
        if (isAnim) {
            valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            final float hotseatAlphaTarget = hotseatAlphaEnd;
            final float alphaEnd = 0;
            AnimatorCallbackAdapter animatorListenerAdapter = new AnimatorCallbackAdapter() {

                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // Alpha runs from startAlpha to 0 and translation from startY to the parent
                    // height. Starting at 0 with height 2000, fraction 0.25 gives 500. A close
                    // that comes from a drag keeps the drawer's alpha but still fades the
                    // background.
                    float alpha = startAlpha + (alphaEnd - startAlpha) * fraction;

                    if (!isFromDrag) {
                        drawerView.setAlpha(alpha);
                    }
                    float translateY = startY + (parentHeight - startY) * fraction;
                    if (drawerView != null && drawerView.getParent() != null) {
                        drawerView.setTranslationY(translateY);
                        if (backgroundView != null) {
                            backgroundView.setAlpha(alpha);
                        }
                        if (blurView != null && LauncherEnvironmentManager.getInstance().isDynamicBlurSupported()) {
                            blurView.showBlur();
                            blurView.setClarity(fraction);
                        }
                    }
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    super.onLauncherAnimationStart(animation);
                    drawerView.setScaleX(1.0f);
                    drawerView.setScaleY(1.0f);
                }

                @Override
                public void onLauncherAnimationCancel(Animator animation) {
                    super.onLauncherAnimationCancel(animation);
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    // Returns to the drag state if the launcher is dragging and to the workspace
                    // state otherwise.
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null) {
                        if (isChangedState) {
                            launcher.switchState(launcher.isDragState() ? Launcher.LauncherState.DRAG
                                    : Launcher.LauncherState.WORKSPACE, null);
                        }
                    }
                    // The final view reset runs only when every view it touches exists; cache
                    // release and flag clearing run in all cases.
                    if (blurView != null && drawerView != null && drawerView.getParent() != null
                            && backgroundView != null && workspace != null && sliderIndicator != null && hotseat != null) {
                        drawerView.setAlpha(0);
                        drawerView.resetOnClose(isSwipeUpGesture);
                        workspace.setAlpha(1);
                        sliderIndicator.setAlpha(1);
                        hotseat.setAlpha(hotseatAlphaTarget);
                        drawerView.setTranslationY(parentHeight);
                        blurView.hideBlur();
                        backgroundView.setVisibility(View.GONE);
                        resetAppPresenter(drawerView);
                    }
                    releaseClassificationCache();
                    isAnimating = false;
                    SugUiUpdateController.getInstance().restartUpdateContent("open/close_drawer_end_simple1");
                }
            };
            valueAnimator.addUpdateListener(animatorListenerAdapter);
            valueAnimator.addListener(animatorListenerAdapter);
            valueAnimator.setDuration(320L);
            valueAnimator.setInterpolator(swipeInterpolator);
            // The branch decides the timing: a drag gets longDuration with the exit curve, and
            // anything else gets 320 ms with the swipe curve.
            if (isFromDrag) {
                valueAnimator.setDuration(longDuration);
                valueAnimator.setInterpolator(exitInterpolator);
            } else {
                valueAnimator.setDuration(320L);
                valueAnimator.setInterpolator(swipeInterpolator);
            }
            valueAnimator.start();
        } else {
            // No animation: with blur, the drawer is moved off-screen and the performance manager
            // is released. Without blur, the workspace and indicator alpha are restored instead.
            if (LauncherEnvironmentManager.getInstance().isDynamicBlurSupported()) {
                drawerView.setTranslationY(parentHeight);
                hotseat.setAlpha(hotseatAlphaEnd);
                if (blurView != null) {
                    blurView.hideBlur();
                }
                drawerView.resetOnClose(isSwipeUpGesture);
                PerformanceManager.getInstance().release();
            } else {
                drawerView.resetOnClose(isSwipeUpGesture);
                workspace.setAlpha(1);
                sliderIndicator.setAlpha(1);
                hotseat.setAlpha(hotseatAlphaEnd);
            }
            if (backgroundView != null) {
                backgroundView.setVisibility(View.GONE);
            }
            drawerView.setAlpha(0f);
            if (launcher != null) {
                if (isChangedState) {
                    launcher.switchState(launcher.isDragState() ? Launcher.LauncherState.DRAG
                            : Launcher.LauncherState.WORKSPACE, null);
                }
            }
            isAnimating = false;
            resetAppPresenter(drawerView);
            releaseClassificationCache();
            SugUiUpdateController.getInstance().restartUpdateContent("open/close_drawer_end_simple_2");
        }

        // The scale returns to normal immediately in both branches; it is not animated here.
        scaleWorkspace(normalScale);
        drawerView.setRoundRadius(true);
    }

    public boolean isSimpleAnimRunning() {
        if (valueAnimator != null) {
            return valueAnimator.isRunning();
        }
        return false;
    }

    public boolean isAnimating() {
        // True only for a running set or spring that is a close, meaning isOpening is false.
        // isOpenAnimRunning is the open counterpart.
        if (animatorSet != null && animatorSet.isRunning() || springAnimation != null && springAnimation.isRunning()) {
            return !isOpening;
        }
        return false;
    }

    public boolean isTransitioning() {
        // Reports the flag field, which also covers the non-animated and prepareOpenApp paths that
        // set it without starting animators.
        return isAnimating;
    }

    public boolean isOpenAnimRunning() {
        if (animatorSet != null && animatorSet.isRunning() || springAnimation != null && springAnimation.isRunning()) {
            if (isOpening) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通知presenter状态变化
     *
     * @param state 5：抽屉打开，4：抽屉关闭
     */
    public void notifyPresenterState(int state) {
        // Value 5 goes to the app list presenter. Value 4 goes to the presenters of the current
        // workspace screen and the hotseat content. Any other value is ignored.
        if (state == 5) {
            if (drawerView.getAppContainerView() != null) {
                AllAppsPresenter appPresenter = (AllAppsPresenter) drawerView.getAppContainerView().getPresenter();
                if (appPresenter != null) {
                    appPresenter.setPresenterState(state);
                }
            }
        } else if (state == 4) {
            CellLayout mScreen = workspace.getCurrentScreen();
            if (mScreen != null) {
                CellPresenter cellPresenter = (CellPresenter) mScreen.getPresenter();
                cellPresenter.setPresenterState(state);
            }
            CellLayout mHotseatScreen = hotseat.getContent();
            if (mHotseatScreen != null) {
                CellPresenter cellPresenter = (CellPresenter) mHotseatScreen.getPresenter();
                if (cellPresenter != null) {
                    cellPresenter.setPresenterState(state);
                }
            }
        }
    }

    public void prepareOpenApp() {
        Logger.debug(TAG, "prepareOpenApp");
        // Puts the drawer in its closed starting pose: transparent, pushed down by the parent
        // height, unscaled, with the blur fully clear and hidden. It then marks the helper as
        // opening and pauses suggestion updates until the end of a run restarts them.
        drawerView.resetForOpen();
        drawerView.setAlpha(0);
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        drawerView.setTranslationY(parent.getHeight());
        drawerView.setScaleX(1.0f);
        drawerView.setScaleY(1.0f);
        if (blurView != null) {
            blurView.setClarity(1.0f);
            blurView.hideBlur();
        }
        if (backgroundView != null) {
            backgroundView.setVisibility(View.GONE);
        }
        isAnimating = true;
        isOpening = true;
        notifyPresenterState(5);
        SugUiUpdateController.getInstance().pauseUpdateContent("open_drawer_start");
    }

    public final void releaseClassificationCache() {
        // Does nothing when the drawer or its presenter is missing.
        if (null == drawerView) {
            Logger.error(TAG, "releaseClassificationCache AllAppsContainerView is null !");
            return;
        }
        AllAppsContainerView appContainerView = drawerView.getAppContainerView();
        if (appContainerView != null) {
            AllAppsPresenter appPresenter = (AllAppsPresenter) appContainerView.getPresenter();
            if (appPresenter != null) {
                appPresenter.refreshClassifiedAdapters();
            }
        }
    }

    /**
     * 修改是否须要无障碍有效性
     *
     * @param showDrawer 是否展示抽屉
     */
    public void setAccessibilityImportance(boolean showDrawer) {
        // Open: the workspace, hotseat and indicator are hidden from accessibility together with
        // their children, and the first tab gets a hover-enter event. Close: those views go back
        // to auto, but the workspace is left as it is while PelsaLiaManager reports showing.
        if (showDrawer) {
            if (null != drawerView) {
                ViewCompat.setImportantForAccessibility(drawerView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
                if (drawerView.getTabLayout() != null && drawerView.getTabLayout().getChildAt(0) != null) {
                    drawerView.getTabLayout().getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }
            if (null != workspace) {
                ViewCompat.setImportantForAccessibility(workspace, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (null != hotseat) {
                ViewCompat.setImportantForAccessibility(hotseat, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (null != sliderIndicator) {
                ViewCompat.setImportantForAccessibility(sliderIndicator, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        } else {
            if (null != drawerView) {
                ViewCompat.setImportantForAccessibility(drawerView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (!PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
                if (null != workspace) {
                    ViewCompat.setImportantForAccessibility(workspace, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            }
            if (null != hotseat) {
                ViewCompat.setImportantForAccessibility(hotseat, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (null != sliderIndicator) {
                ViewCompat.setImportantForAccessibility(sliderIndicator, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
    }

    // 抽屉页面开启、关闭时工作区域的动效
    public final void scaleWorkspace(float scale) {
        // The scale goes through sanitizeScale. Nothing changes without a drag layer, because the
        // drag layer supplies each view's pivot into the reused coords array.
        float dstScale = sanitizeScale(scale);
        // 缩小工作区域
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        final int[] coords = new int[2];
        workspace.setScaleX(dstScale);
        workspace.setScaleY(dstScale);
        Launcher.getInstance().getDragLayer().getPivotPoint(workspace, coords);
        workspace.setPivotX(coords[0]);
        workspace.setPivotY(coords[1]);

        // 缩小 hotseat
        hotseat.setScaleX(dstScale);
        hotseat.setScaleY(dstScale);
        Launcher.getInstance().getDragLayer().getPivotPoint(hotseat, coords);
        hotseat.setPivotX(coords[0]);
        hotseat.setPivotY(coords[1]);

        // 缩小 indicator
        sliderIndicator.setScaleX(dstScale);
        sliderIndicator.setScaleY(dstScale);
        Launcher.getInstance().getDragLayer().getPivotPoint(sliderIndicator, coords);
        sliderIndicator.setPivotX(coords[0]);
        sliderIndicator.setPivotY(coords[1]);
    }

    /**
     * Decides the outcome when a gesture is released. Any other detector result and launcher state
     * combination does nothing.
     */
    public void handleGestureEvent(GestureTracker gesture) {
        final Launcher launcher = Launcher.getInstance();
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        boolean isShow;
        if (launcher == null || parent == null) {
            Logger.debug(TAG, "launcher is null : " + (launcher == null) + ", parent is null : " + (parent == null));
            return;
        }
        gestureInactive = !gesture.isActive();
        int pageHeight = parent.getHeight();
        float yVelocity = gesture.getYVelocity();
        if ((gesture.getDetectorResult() == 0) && launcher.isAllAppsState()) {
            final float translationY = drawerView.getTranslationY();
            boolean isFast = yVelocity > 3;
            // Closing from all apps: a velocity above 3 counts as fast. The drawer stays open only
            // if it is within about 20% of the height and the fling is not fast. Height 2000 at
            // translation 300 and velocity 1 stays open.
            isShow = (translationY < pageHeight * 0.19999999F) && !isFast;
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "allApps_hide");
            Logger.debug(TAG, "showOrHideAnimAuto down isFast:" + isFast + ",isClose:" + !isShow);
            showOrHideAnimAuto(isFast, true, isShow, false,
                    translationY / yVelocity, true, null, false, false, -1, yVelocity);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        } else if (gesture.getDetectorResult() == 1 && launcher.isWorkspaceState()) {
            final float distanceTravelled = pageHeight - drawerView.getTranslationY();
            if (yVelocity < 0) { // Swiping up
                boolean isFast = -yVelocity > 3;
                // An upward fling opens if the drawer has travelled at least 60% of the height or
                // the fling is fast. Height 2000 with the drawer at 700 means 1300 of travel,
                // which is at least 1200, so it opens.
                isShow = (distanceTravelled >= 0.6f * pageHeight) || isFast;
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "allApps_show");
                Logger.debug(TAG, "showOrHideAnimAuto up isFast:" + isFast + ",isShow:" + isShow);
                showOrHideAnimAuto(isFast, true, isShow, false,
                        0, true, null, false, false, -1, yVelocity);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            } else { // Swiping down
                boolean isFast = yVelocity > 3;
                // A downward release opens only past 60% of travel when not fast. A zero-velocity
                // release that would open is sent as a non-fast close instead.
                isShow = (distanceTravelled > 0.6f * pageHeight) && !isFast;
                Logger.debug(TAG, "showOrHideAnimAuto up p2 isFast:" + isFast + ",isClose:" + !isShow + ",yVelocity: " + yVelocity);
                if (yVelocity == 0 && isShow) {
                    showOrHideAnimAuto(false, true, false, false,
                            (pageHeight - distanceTravelled) / yVelocity, true, null, false, false, -1, yVelocity);
                } else {
                    showOrHideAnimAuto(isFast, true, isShow, false,
                            (pageHeight - distanceTravelled) / yVelocity, true, null, false, false, -1, yVelocity);
                }

            }
        }
    }

}
