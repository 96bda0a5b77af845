/*
 * Slides the app drawer between a position below the screen, a small open position (17.5% of the
 * parent height) and a half position (65%). It does this either by animation or by setting the
 * position directly while a finger drags. animateShowOrHide is the hub: it cancels any running
 * AnimatorSet and spring, picks a target translation from allAppYSpan or the parent height, builds
 * content and letter-bar animators under a blur or normal start/end listener, and starts a
 * translation spring. The gesture methods write drawerState and allAppYSpan before that call, so
 * the target follows their decision. prepareOpen sets halfStateY and smallStateY, which the drag
 * code reads.
 */
package app.drawer;

import app.gesture.GestureTracker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.LetterSlideBar;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;

import app.launcher.config.NavBarManager;
import app.suggest.widget.SugUiUpdateController;
import log2.Logger;
import anim2.AnimatorCallbackAdapter;

public class AppLibraryShowOrHideHelper extends AbstractShowOrHide {
    /**
     * Translation Y the drawer settles at when shown: parent height times 0.175 for state 1, or
     * times 0.65 for state 2. The end listeners also apply it as bottom padding.
     */
    public float allAppYSpan;
    public DrawerContainerView drawerView;
    /**
     * Pixel position of the 0.65 level; 0 until prepareOpen computes it.
     */
    public int halfStateY = 0;
    public int smallStateY = 0;
    /**
     * Direction of the last show or hide request. isShowAnimating and isAnimatingHide combine it
     * with whether an animation is running.
     */
    public boolean isShowing = false;
    /**
     * Set by animateShowOrHideFromOutside and cleared by the end listeners, by cancellation, or by
     * the non-animated path.
     */
    public boolean disableUpdatePadding;
    /**
     * 1 pairs with the small ratio, 2 with 0.65, and 0 is set when a decision closes the drawer.
     * It selects letter-bar alpha, visibility and drag damping.
     */
    public int drawerState = 0;
    /**
     * Divisor that turns the content's delta Y into a 0..1 fraction, and multiplier that turns it
     * back.
     */
    public int contentHeight;
    /**
     * Refreshed on every createNormalAnimator call so the hide report reads the current widget
     * container.
     */
    public AllWidgetContainerView widgetContainerView = null;

    public AppLibraryShowOrHideHelper(int height) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            drawerView = launcher.getDrawerContainer();
            hotseat = launcher.getHotseat();
            workspace = launcher.getWorkspace();
            sliderIndicator = launcher.getSliderIndicator();
        } else {
            Logger.error("AppLibraryShowOrHideHelper", "AppLibraryShowOrHideHelper init: launcher is null.");
        }
        contentHeight = height;
    }

    /**
     * updateContentOffset
     *
     * @param animation animation
     */
    private void updateContentOffset(ValueAnimator animation) {
        // A fraction of 0 gives offset 0 and 1 gives -contentHeight. With contentHeight 1000 and
        // value 0.5 the offset is -500.
        float value = (Float) animation.getAnimatedValue();
        drawerView.setAlpha2(-contentHeight * value);
    }

    public static void setLetterBarAlpha(LetterSlideBar letterSlideBar, ValueAnimator animation) {
        letterSlideBar.setAlpha((Float) animation.getAnimatedValue());
    }

    /**
     * Builds the blur-mode start and end handling and adds it to this.animatorSet. startY, endY
     * and parentHeight are not read in this body.
     */
    @SuppressLint("NewApi")
    public final AnimatorCallbackAdapter createBlurAnimator(final boolean show, final Runnable endAction,
                                                       final boolean changeStatus, float startY, float endY, float parentHeight,
                                                       ValueAnimator animatorContent, ValueAnimator letterSlideBarAnimator,
                                                       final Interpolator interpolator) {
        // animFake supplies only a timeline for the set to play the optional child animators
        // alongside; its update listener does nothing.
        ValueAnimator animFake = ValueAnimator.ofFloat(0.000001f, 1f);
        animFake.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        animFake.setInterpolator(interpolator);
        // with() makes each non-null child start together with animFake.
        AnimatorSet.Builder builder = animatorSet.play(animFake);
        if (animatorContent != null) {
            builder.with(animatorContent);
        }
        if (letterSlideBarAnimator != null) {
            builder.with(letterSlideBarAnimator);
        }

        // A new listener per call, so the cancelled flag starts false for each animation.
        final AnimatorCallbackAdapter autoToCloseListener = new AnimatorCallbackAdapter("appLibShowHideAnimBlur") {

            boolean cancelled = false;

            @Override
            public void onFinished(String action) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, show ? "drawer_showBlur_End" : "drawer_hideBlur_End");
                // Pairs with the true passed in onStarted, ending the transition mode for
                // workspace, hotseat, indicator and drawer.
                setWorkspaceInteractive(false);
                updateLauncherState(changeStatus, show);
                Logger.debug("AppLibraryShowOrHideHelper", "blurAnim onAnimationEnd " + cancelled + "; "
                        + drawerView.getTranslationY());
                updateLetterBarVisibility();

                // A cancelled show hides the drawer and its blur, then returns before the
                // isAnimating reset, padding and suggestion restart below. A cancelled hide runs
                // none of the end hooks either.
                if (cancelled) {
                    if (show) {
                        drawerView.setVisibility(View.INVISIBLE);
                        if (Launcher.getInstance() != null && Launcher.getInstance().getTranslateBlurView() != null) {
                            Launcher.getInstance().getTranslateBlurView().hideBlur();
                        }
                    }
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    return;
                } else {
                    if (show) {
                        drawerView.onShowEnd();
                    } else {
                        drawerView.onHideEnd();
                        if (Launcher.getInstance() != null && Launcher.getInstance().getTranslateBlurView() != null) {
                            Launcher.getInstance().getTranslateBlurView().hideBlur();
                        }
                    }
                    // endAction runs only after a completed show that left the drawer visible with
                    // nonzero alpha; hides never run it.
                    if (endAction != null && drawerView.getVisibility() == View.VISIBLE && drawerView.getAlpha() != 0 && show) {
                        endAction.run();
                    }
                }
                isAnimating = false;
                // Padding first matches the shown target, for example 350 when allAppYSpan is 350,
                // and a hide then clears it to 0.
                applyContentPadding((int) (allAppYSpan));
                if (!show) {
                    applyContentPadding(0);
                }
                disableUpdatePadding = false;
                Logger.debug("AppLibraryShowOrHideHelper", "blurAnim end anim, isShow  " + show + ";y " + drawerView
                        .getTranslationY() + ":alpha " + drawerView.getAlpha() + ";runnable " + endAction + "; iscancel" + cancelled);
                // Resumes the suggestion updates paused in onStarted.
                SugUiUpdateController.getInstance().restartUpdateContent("app_lib_blur_anim_end");
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            @Override
            public void onEnded(Animator animation) {
            }

            @Override
            public void onStarted(Animator animation) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, show ? "drawer_showBlur_Start" : "drawer_hideBlur_Start");
                SugUiUpdateController.getInstance().pauseUpdateContent("app_lib_blur_anim_start");
                Logger.debug("AppLibraryShowOrHideHelper", "blurAnim anim Start");
                if (show) {
                    drawerView.onShowStart();
                } else {
                    drawerView.onHideStart();
                }
                setWorkspaceInteractive(true);
                // The drawer is made visible even for a hide so the exit movement can be seen.
                drawerView.setVisibility(View.VISIBLE);
                drawerView.setRoundRadius(true);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            @Override
            public void onCancelled(Animator animation) {
                super.onCancelled(animation);
                // Only records the cancel; onFinished reads the flag to choose the shortened path.
                cancelled = true;
                disableUpdatePadding = false;
                Logger.debug("AppLibraryShowOrHideHelper", "blurAnim onAnimationCancel");
            }
        };

        this.animatorSet.addListener(autoToCloseListener);

        return autoToCloseListener;
    }

    /**
     * Non-blur counterpart of createBlurAnimator. It adds widget-page reporting and resetState on
     * every end, with no cancel check. translationYStart, translationYEnd and parentHeight are not
     * read.
     */
    @SuppressLint("NewApi")
    public final AnimatorCallbackAdapter createNormalAnimator(final boolean show, final Runnable endAction,
                                                         final boolean changeStatus, float translationYStart, float translationYEnd, float parentHeight,
                                                         ValueAnimator animatorContent, ValueAnimator letterSlideBarAnimator,
                                                         final Interpolator interpolator) {
        // pageState[0] records whether the widget container is in its more-widget detail and
        // pageState[1] whether it is in widget detail. Both are captured in onStarted so the
        // report at the end reflects the page at animation start, before onHideEnd and resetState
        // run.
        final boolean[] pageState = new boolean[2];
        widgetContainerView = drawerView.getWidgetContainerView();
        ValueAnimator anim = ValueAnimator.ofFloat(0.000001f, 1f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }

        });

        anim.setInterpolator(interpolator);

        final AnimatorCallbackAdapter autoToCloseListener = new AnimatorCallbackAdapter("appLibShowHideAnim") {

            @Override
            public void onEnded(Animator animation) {
            }

            @Override
            public void onFinished(String action) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, show ? "drawer_showAppLib_End" : "drawer_hideAppLib_End");
                Logger.debug("AppLibraryShowOrHideHelper", "normalAnimation--->anim end showTransAllAppYSpan:"
                        + allAppYSpan);
                setWorkspaceInteractive(false);
                updateLauncherState(changeStatus, show);
                updateLetterBarVisibility();
                if (show) {
                    drawerView.onShowEnd();
                } else {
                    drawerView.onHideEnd();
                }
                // Same padding order as the blur listener: target first, then 0 when hiding.
                applyContentPadding((int) (allAppYSpan));

                if (!show) {
                    applyContentPadding(0);
                }
                isAnimating = false;
                resetAppPresenter(drawerView);
                drawerView.resetState();

                // As in blur mode, endAction runs only for a completed visible show.
                if (endAction != null && drawerView.getVisibility() == View.VISIBLE && drawerView.getAlpha() != 0 && show) {
                    endAction.run();
                }
                disableUpdatePadding = false;
                // A show stamps the open time, and a hide reports the time since that stamp. For
                // example, a show at 10,000 ms and a hide at 13,500 ms report 3,500.
                if (show) {
                    drawerView.setTime(System.currentTimeMillis());
                    drawerView.setFrom(4);
                } else {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).setDurationText(System.currentTimeMillis() - drawerView.getTime());
                    // Page selection: a more-widget detail at start reports its title. Not being
                    // in widget detail reports first_widget_page. Being in widget detail with
                    // getEnterDetail true reports the detail title, and any other case reports
                    // first_widget_page.
                    if (pageState[0] && widgetContainerView != null) {
                        String str = VCodeDataReport.getInstance(LauncherApplication.getInstance()).getWidgetDetailTitle(widgetContainerView.getMoreWidgetDetail());
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView(str);
                    } else if (!pageState[1]) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView("first_widget_page");
                    } else if (drawerView.getEnterDetail() && widgetContainerView != null) {
                        String str = VCodeDataReport.getInstance(LauncherApplication.getInstance()).getWidgetDetailTitle(widgetContainerView.getWidgetDetail());
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView(str);
                    } else {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageView("first_widget_page");
                    }
                }
                SugUiUpdateController.getInstance().restartUpdateContent("app_lib_normal_anim_end");
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            @Override
            public void onStarted(Animator animation) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, show ? "drawer_showAppLib_Start" : "drawer_hideAppLib_Start");
                SugUiUpdateController.getInstance().pauseUpdateContent("app_lib_normal_anim_start");
                Logger.debug("AppLibraryShowOrHideHelper", "normalAnimation-->anim start");
                if (show) {
                    drawerView.onShowStart();
                } else {
                    drawerView.onHideStart();
                }
                setWorkspaceInteractive(true);
                drawerView.setScaleX(1.0f);
                drawerView.setScaleY(1.0f);
                drawerView.setRoundRadius(true);
                // Without a widget container both flags stay false, so a hide reports
                // first_widget_page.
                if (widgetContainerView != null) {
                    pageState[0] = widgetContainerView.isInMoreWidgetDetail();
                    pageState[1] = widgetContainerView.isInWidgetDetail();
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        };

        // The listener is added before start(), which is what AnimatorSet needs to deliver start
        // callbacks. Its position relative to play() does not matter.
        this.animatorSet.addListener(autoToCloseListener);

        AnimatorSet.Builder builder = this.animatorSet.play(anim);
        if (animatorContent != null) {
            builder.with(animatorContent);
        }
        if (letterSlideBarAnimator != null) {
            builder.with(letterSlideBarAnimator);
        }

        return autoToCloseListener;
    }

    /**
     * Does nothing in this class. It is called with 5 when opening and with 4 when closing or
     * dragging closed.
     */
    public void onStateChanged(final int stateFlag) {
    }

    /**
     * Readies the drawer for an opening animation. The drawer must have a parent, because the
     * parent is cast and measured without a null check.
     */
    public void prepareOpen() {
        LauncherEnvironmentManager.getInstance().setDrawerMode(1);
        drawerView.prepareForOpen();
        Logger.debug("AppLibraryShowOrHideHelper", "prepareOpenApp");
        drawerView.resetContentPosition();
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        // Places the drawer's top at the parent's bottom edge, fully below the visible area, so
        // the open animation starts off-screen.
        drawerView.setTranslationY(parent.getHeight());
        drawerView.setAlpha(1);
        drawerView.setScaleX(1f);
        drawerView.setScaleY(1f);
        // For a parent 2000 px high this gives allAppYSpan 350, halfStateY 1300 and smallStateY
        // 350.
        allAppYSpan = parent.getHeight() * getSmallStateRatio();
        halfStateY = (int) (parent.getHeight() * 0.65f);
        smallStateY = (int) (parent.getHeight() * getSmallStateRatio());
        drawerState = 1;
        if (drawerView.getVisibility() != View.VISIBLE) {
            drawerView.setVisibility(View.VISIBLE);
        }
        if (drawerView.getAppContainerView() != null && drawerView.getAppContainerView().getVisibility() != View.VISIBLE) {
            drawerView.getAppContainerView().setVisibility(View.VISIBLE);
            drawerView.getLetterSlideBar().setVisibility(View.VISIBLE);
        }
        // isAnimating and isShowing are set before any animator exists; the end listeners or the
        // non-animated path clear isAnimating.
        isAnimating = true;
        isShowing = true;
        onStateChanged(5);
    }

    /**
     * Opening keeps the drawer in the accessibility tree and hides the workspace, indicator, menu
     * root and preview subtrees. Closing returns those to AUTO and leaves the drawer at YES.
     */
    public void updateAccessibilityFocus(boolean isDrawerOpen) {
        if (isDrawerOpen) {
            if (drawerView != null) {
                ViewCompat.setImportantForAccessibility(drawerView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
                if (drawerView.getTabLayout() != null) {
                    if (drawerView.getTabLayout().getChildAt(0) != null) {
                        // A hover-enter event on the first tab gives screen readers a starting
                        // point inside the drawer.
                        drawerView.getTabLayout().getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }
            }
            if (workspace != null) {
                ViewCompat.setImportantForAccessibility(workspace, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (sliderIndicator != null) {
                ViewCompat.setImportantForAccessibility(sliderIndicator, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            Launcher mLauncher = Launcher.getInstance();
            if (mLauncher != null) {
                MenuRootContainer menuRootContainer = mLauncher.getMenuRootContainer();
                if (menuRootContainer != null) {
                    ViewCompat.setImportantForAccessibility(menuRootContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                WorkspacePreview workspacePreview = mLauncher.getWorkspacePreview();
                if (workspacePreview != null) {
                    ViewCompat.setImportantForAccessibility(workspacePreview, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
        } else {
            if (drawerView != null) {
                ViewCompat.setImportantForAccessibility(drawerView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (workspace != null) {
                ViewCompat.setImportantForAccessibility(workspace, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (sliderIndicator != null) {
                ViewCompat.setImportantForAccessibility(sliderIndicator, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            Launcher mLauncher = Launcher.getInstance();
            if (mLauncher != null) {
                MenuRootContainer menuRootContainer = mLauncher.getMenuRootContainer();
                if (menuRootContainer != null) {
                    ViewCompat.setImportantForAccessibility(menuRootContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                WorkspacePreview workspacePreview = mLauncher.getWorkspacePreview();
                if (workspacePreview != null) {
                    ViewCompat.setImportantForAccessibility(workspacePreview, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            }
        }
    }

    /**
     * applyContentPadding
     *
     * @param y bottom padding
     */
    public void applyContentPadding(final int y) {
        // Sets bottom padding y on the content, detail and more-widget detail views. Each view is
        // padded only when y is below its current height. For example, height 1800 with y 350 pads
        // by 350, while y 1900 leaves the old padding. An unmeasured view of height 0 is skipped
        // for any y of 0 or more.
        if (drawerView == null) {
            return;
        }

        final View content = drawerView.getContentView();
        if (content != null) {
            if (y < content.getHeight()) {
                content.setPadding(0, 0, 0, y);
            }
        }
        final View detail = drawerView.getDetailContainerView();
        if (detail != null) {
            if (y < detail.getHeight()) {
                detail.setPadding(0, 0, 0, y);
            }
        }
        final View widgetView = drawerView.getMoreWidgetDetailContainerView();
        if (widgetView != null) {
            if (y < widgetView.getHeight()) {
                widgetView.setPadding(0, 0, 0, y);
            }
        }
    }

    /**
     * For drawer type 4, changeStatus is ignored: a drag in progress gives DRAG, otherwise
     * ALL_APPS or WORKSPACE. For any other type the state changes only when changeStatus is true,
     * to MENU_ALL_APPS or MENU.
     */
    public final void updateLauncherState(boolean changeStatus, boolean show) {
        Launcher launcher = Launcher.getInstance();
        Logger.debug("AppLibraryShowOrHideHelper", "setLauncherState changeStatus =" + changeStatus +
                ",isShow=" + show);
        if (launcher != null && launcher.getDrawerContainer() != null) {
            if (launcher.getDrawerContainer().getDrawerType() == 4) {
                if (launcher.isDragging()) {
                    launcher.changeState(Launcher.LauncherState.DRAG, null);
                } else {
                    launcher.changeState(show ? Launcher.LauncherState.ALL_APPS : Launcher.LauncherState.WORKSPACE, null);
                }
            } else {
                if (changeStatus) {
                    launcher.changeState(show ? Launcher.LauncherState.MENU_ALL_APPS : Launcher.LauncherState.MENU, null);
                }
            }
        }
    }

    /**
     * updateLetterSlideBarAlpha
     *
     * @param info DetectorInfo
     */
    public final void updateLetterSlideBarAlpha(GestureTracker info) {
        // ratio is the detected drag span over the gap between the half and small positions. With
        // a parent 2000 px high that gap is 950, so a 190 px span gives 0.2, which yields alpha
        // 0.2 in state 2 and 0.8 otherwise.
        float alphaAnimTransAllAppYSpan = (float) (halfStateY - smallStateY);
        float ratio = info.getYDetectedSpan() / alphaAnimTransAllAppYSpan;
        LetterSlideBar mLetterSlideBar = (LetterSlideBar) drawerView.getLetterSlideBar();
        if (mLetterSlideBar == null) {
            return;
        }
        // Alpha changes only while the drawer lies between the small and half positions; outside
        // that band it keeps its last value.
        if (drawerView.getTranslationY() >= smallStateY && drawerView.getTranslationY() <= halfStateY) {
            if (getDrawerState() == 2) {
                mLetterSlideBar.setAlpha(Math.abs(ratio));
            } else {
                mLetterSlideBar.setAlpha(1 - Math.abs(ratio));
            }
        }

    }

    public final void updateLetterBarVisibility() {
        if (drawerView == null) {
            return;
        }
        if (drawerView.getAppContainerView() != null &&
                drawerView.getAppContainerView().getLetterSlideBar() != null) {
            // Passes drawerState on to the app container before the letter bar is shown or hidden.
            drawerView.getAppContainerView().setDrawerCurrentState(drawerState);

            if (getDrawerState() == 2) {
                drawerView.getAppContainerView().getLetterSlideBar().setVisibility(View.INVISIBLE);
            } else if (getDrawerState() != 2 &&
                    drawerView.getTabLayoutPosition() == 0) {
                // Outside state 2 the bar is restored only on tab position 0; on other tabs it
                // keeps its current visibility and alpha.
                drawerView.getAppContainerView().getLetterSlideBar().setAlpha(1f);
                drawerView.getAppContainerView().getLetterSlideBar().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves an open drawer to the small position with an animated show. Despite the name it never
     * hides the drawer. It returns without effect when the drawer, launcher or parent is missing.
     */
    public void collapseDrawer() {
        Launcher launcher = Launcher.getInstance();
        if (drawerView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (launcher == null || parent == null) {
            return;
        }
        allAppYSpan = parent.getHeight() * 0.175f;
        drawerState = 1;
        // isShow is true here, so the target is the new allAppYSpan of 0.175 times the parent
        // height.
        animateShowOrHide(false, true, true, false, 0f, false, null, false, 0f);
    }

    /**
     * Moves the drawer to the half position (0.65 of the parent height) with an animated, fast
     * show and sets state 2.
     */
    public void expandDrawer() {
        Launcher launcher = Launcher.getInstance();
        if (drawerView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (launcher == null || parent == null) {
            return;
        }
        allAppYSpan = parent.getHeight() * 0.65f;
        drawerState = 2;
        animateShowOrHide(true, true, true, false, 0f, false, null, false, 0f);
    }

    /**
     * drawerView must be non-null, since its parent is read before any check. The method acts only
     * for detector results 0 and 1, and only while the launcher is in all apps.
     */
    public void handleAutoDragDown(GestureTracker result) {
        Launcher launcher = Launcher.getInstance();
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (launcher == null || parent == null) {
            return;
        }
        float parentHeight = parent.getHeight();
        float yVelocity = result.getYVelocity();
        if (result.getDetectorResult() == 0
                || result.getDetectorResult() == 1) {
            boolean isClose = false;
            if (launcher.isInAllApps()) {
                float alphaAnimTransAllAppYSpan = drawerView.getTranslationY();
                // More than 3 in absolute value counts as a fling. The fallback close result is
                // true for a fling or when the drawer sits at least halfway down the parent.
                boolean isVelocityFast = Math.abs(yVelocity) > 3f;
                // decideCloseState also rewrites drawerState and allAppYSpan, which
                // animateShowOrHide then reads as the show target.
                if (decideCloseState(parentHeight, yVelocity, alphaAnimTransAllAppYSpan, isVelocityFast,
                        alphaAnimTransAllAppYSpan >= parentHeight / 2 || isVelocityFast)) {
                    isClose = true;
                }
                Logger.debug("AppLibraryShowOrHideHelper", "showOrHideAnimAuto down isClose:" + isClose
                        + " yVelocity:" + yVelocity + ",isFast:" + isVelocityFast);
                // translation divided by yVelocity is tested only when isVelocityFast is true. In
                // that case yVelocity is more than 3 in absolute value, so the division is finite,
                // and it is positive for a downward fling.
                animateShowOrHide(isVelocityFast, true, !isClose, false, alphaAnimTransAllAppYSpan / yVelocity, true,
                        null, false, yVelocity);
                if (Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null && isClose) {
                    Launcher.getInstance().getDrawerContainer().notifyDrawerClosed();
                }
            }
        }
    }

    /**
     * Every call first cancels the previous AnimatorSet and spring. That fires the old listener's
     * onCancelled before this.animatorSet is replaced. The createXAnimator helpers then attach to
     * the new set.
     */
    public final void animateShowOrHide(final boolean isFastAnim, boolean isAnim, final boolean isShow,
                                   final boolean resetHotseatTranslationY, float velocity,
                                   final boolean changeStatus, final Runnable endAction,
                                   final boolean useExitInterpolator, float yvelocity) {
        if (Logger.isLoggable) {
            Logger.debug("AppLibraryShowOrHideHelper", "showOrHideAnimAuto-->" + "isAnim:" + isAnim + ",isShow:"
                    + isShow + ",resetHotseatTranslationY:" + resetHotseatTranslationY + ",isFast:" + isFastAnim);
        }
        Launcher launcher = Launcher.getInstance();
        // A hide resets the menu root's drawer-opened flag even when the call returns early below.
        if (launcher != null && !isShow) {
            MenuRootContainer menuRootContainer = launcher.getMenuRootContainer();
            if (menuRootContainer != null) {
                menuRootContainer.resetDrawerOpened();
            }
        }
        if (this.animatorSet != null) {
            if (Logger.isLoggable) {
                Logger.debug("AppLibraryShowOrHideHelper", "showOrHideAnimAuto-->cancel anim");
            }
            this.animatorSet.cancel();
            this.animatorSet = null;
        }

        if (springAnimation != null) {
            springAnimation.cancel();
            springAnimation = null;
        }
        // With no parent the method returns after the cancellations, leaving isShowing and the
        // launcher state unchanged.
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (parent == null) {
            return;
        }

        if (isFastAnim && isShow) {
            drawerView.resetState();
        }
        final int parentHeight = parent.getHeight();
        float startTranslationY = drawerView.getTranslationY();
        // Show ends at allAppYSpan, while hide ends at the full parent height, which places the
        // drawer just below the visible area.
        final float endTranslationY = isShow ? allAppYSpan : parentHeight;

        Logger.debug("AppLibraryShowOrHideHelper",
                "showOrHideAnimAuto-->endAllAppY:" + endTranslationY + ",mDisableUpdatePadding:" + disableUpdatePadding);

        // Set before animating so isShowAnimating and isAnimatingHide report this request's
        // direction while it runs.
        isShowing = isShow;
        if (isAnim) {

            this.animatorSet = new AnimatorSet();
            // A hide can use exitInterpolator only when the caller asks for it.
            Interpolator childInterpolator = softDecelerateInterpolator;
            if (!isShow && useExitInterpolator) {
                childInterpolator = exitInterpolator;
            }
            // A show takes shortDuration, a hide with the exit interpolator takes longDuration,
            // and any other hide takes mediumDuration.
            int time;
            if (isShow) {
                time = shortDuration;
            } else {
                if (useExitInterpolator) {
                    time = longDuration;
                } else {
                    time = mediumDuration;
                }
            }
            // A fast request with positive velocity, such as a downward fling from
            // handleAutoDragDown, switches to mediumDuration whatever the direction.
            long fTime = time;
            if (isFastAnim && velocity > 0) {
                fTime = mediumDuration;
            }
            // Either child may be null, meaning no content or letter-bar animation is needed; the
            // create methods skip null children.
            ValueAnimator animatorContent = createContentAnimator(fTime, childInterpolator, isShow);
            ValueAnimator letterSlideBarAnimator = createLetterBarAnimator(fTime, isShow);

            AnimatorCallbackAdapter autoToCloseListener;
            // The blur and normal variants differ only in their end and start bookkeeping. Both
            // register on animatorSet, which must already exist; it is created just above.
            if (LauncherEnvironmentManager.getInstance().getFeatureConfig().isBlurEnabled()) {
                autoToCloseListener = this.createBlurAnimator(isShow, endAction, changeStatus, endTranslationY,
                        startTranslationY, parentHeight, animatorContent, letterSlideBarAnimator, childInterpolator);
            } else {
                autoToCloseListener = this.createNormalAnimator(isShow, endAction, changeStatus, endTranslationY,
                        startTranslationY, parentHeight, animatorContent, letterSlideBarAnimator, childInterpolator);
            }
            // AnimatorSet.setDuration applies to every child, so the content and letter-bar
            // animators also run for fTime.
            this.animatorSet.setDuration(fTime);
            this.animatorSet.start();
            // The spring moves the drawer's translation to endTranslationY from yvelocity and is
            // given the same listener as the set.
            startTranslateSpring(isShow, yvelocity, endTranslationY, autoToCloseListener, drawerView,
                    LauncherEnvironmentManager.getInstance().getSpringConfig(), this);
        } else {
            // The non-animated path runs the same start and end hooks at once and jumps straight
            // to the target translation.
            if (isShow) {
                drawerView.onShowStart();
            } else {
                drawerView.onHideStart();
            }
            Launcher mLauncher = Launcher.getInstance();
            // Only the MENU states are used here, unlike the type-4 handling in
            // updateLauncherState.
            if (mLauncher != null && changeStatus) {
                mLauncher.changeState(isShow ? Launcher.LauncherState.MENU_ALL_APPS : Launcher.LauncherState.MENU, null);
            }
            drawerView.setTranslationY(endTranslationY);

            if (isShow) {
                drawerView.onShowEnd();
            } else {
                Launcher.getInstance().getTranslateBlurView().hideBlur();
                drawerView.onHideEnd();
            }
            isAnimating = false;
            resetAppPresenter(drawerView);
            disableUpdatePadding = false;
        }
    }

    /**
     * Entry for show or hide requests made outside a drag. It sets state hooks, accessibility and
     * drawerState, then always asks for a fast animation with zero velocity, which keeps the time
     * picked by direction.
     */
    public void animateShowOrHideFromOutside(boolean isAnim, boolean isShow, boolean resetHotseat, boolean changeStatus, Runnable endAction, boolean useExitInterpolator) {
        Logger.debug("AppLibraryShowOrHideHelper", "showOrHideAnimAuto-->outside isShow:" + isShow);
        Launcher mLauncher = Launcher.getInstance();

        if (isShow) {
            onStateChanged(5);
        } else {
            onStateChanged(4);
            if (mLauncher != null && mLauncher.getDrawerContainer() != null) {
                mLauncher.getDrawerContainer().notifyDrawerClosed();
            }
        }

        updateAccessibilityFocus(isShow);
        // Hiding while the launcher is in all apps always changes the launcher state, whatever the
        // caller passed.
        if (mLauncher != null && mLauncher.isInAllApps() && !isShow) {
            changeStatus = true;
        }
        // A show sets state 1 and updates the launcher state right away unless the drawer type is
        // 4. For type 4 the end listener's updateLauncherState call handles it.
        if (isShow && mLauncher != null) {
            drawerState = 1;
            if (mLauncher.getDrawerContainer().getDrawerType() != 4) {
                updateLauncherState(changeStatus, isShow);
            }
        } else {
            drawerState = 0;
        }
        // Stays true until an end listener, a cancel or the non-animated path clears it.
        disableUpdatePadding = true;
        animateShowOrHide(true, isAnim, isShow, resetHotseat, 0f, changeStatus, endAction,
                useExitInterpolator, 0f);

    }

    /**
     * translateAnimOnClose
     *
     * @param info GestureTracker
     */
    public void translateAnimOnClose(GestureTracker info) {
        // A drag is ignored while the drawer is still opening, which isAnimatingHide reports.
        if (isAnimatingHide()) {
            return;
        }
        // Set before the other early returns, so even an ignored drag marks the drawer as not
        // showing for isShowAnimating and isAnimatingHide.
        isShowing = false;
        ViewGroup parent = (ViewGroup) drawerView.getParent();
        if (parent == null) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug("AppLibraryShowOrHideHelper", "launcher == null");
            return;
        }

        // Gives up when the drawer has been moved above its parent's top.
        if (drawerView.getTranslationY() < 0) {
            return;
        }
        if (launcher.getDrawerContainer() != null && launcher.getDrawerContainer().getDrawerType() == 4) {
            return;
        }
        // The drawer follows the finger 1:1 from the shown position. allAppYSpan 350 with a scroll
        // distance of 200 gives 550.
        float allAppY = allAppYSpan + info.getScrollDistance();

        applyContentPadding((int) (allAppYSpan + info.getScrollDistance()));
        // Above the small position (0.175 times the drawer height) movement is damped to 30% of
        // the scroll, in a form that depends on drawerState.
        if (drawerView.getTranslationY() < drawerView.getHeight() * getSmallStateRatio()) {
            if (getDrawerState() == 2) {
                // From state 2 with a drawer 2000 px high this gives 350 + 0.3 × (scroll + 950). A
                // scroll of -1000 yields 335.
                allAppY = drawerView.getHeight() * getSmallStateRatio()
                        + 0.3f * (info.getScrollDistance() + drawerView.getHeight() *
                        (0.65f - getSmallStateRatio()));
            } else {
                // From other states the overshoot is 30% of the scroll. allAppYSpan 350 with a
                // scroll of -100 gives 320.
                allAppY = allAppYSpan + info.getScrollDistance() * 0.3f;
            }
        }
        drawerView.setTranslationY(allAppY);
        drawerView.setRoundRadius(true);
        if (!LauncherEnvironmentManager.getInstance().getFeatureConfig().isBlurEnabled()) {
            // Blur mode keeps currentProgress; without blur it is zeroed for each drag frame.
            currentProgress = 0f;
        }
        updateLetterSlideBarAlpha(info);
        onStateChanged(4);
        Logger.debug("AppLibraryShowOrHideHelper", "translateAnimOnClose allapp translationY "
                + drawerView.getTranslationY() + "; mDiff " + currentProgress + " info.getYDetectedSpan():" +
                info.getYDetectedSpan());
        // Only a positive detected span, a downward drag, notifies the drawer.
        if (info.getYDetectedSpan() > 0) {
            if (drawerView != null) {
                drawerView.onDragDown();
            }
        }

    }

    /**
     * setWorkspaceInteractive
     *
     * @param interactive interactive
     */
    public final void setWorkspaceInteractive(boolean interactive) {
        // Passed true when a show or hide animation starts and false when it ends. workspace,
        // hotseat, sliderIndicator and drawerView must all be non-null.
        workspace.setCurrentScreenHoverState(interactive);
        hotseat.updateChildLayers(interactive);
        sliderIndicator.setHardwareLayer(interactive);
        drawerView.setInTransition(interactive);
    }

    /**
     * cancel anim
     *
     * @return whether a running spring animation was cancelled
     */
    public boolean cancelSpringAnimation() {
        // Cancels only on the main thread and only a spring that is running. It returns true in
        // that case and keeps the reference, unlike cancelAnimations.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (springAnimation != null && springAnimation.isRunning()) {
                Logger.debug("AppLibraryShowOrHideHelper", "cancelSpringAnimation");
                springAnimation.cancel();
                return true;
            }
        } else {
            Logger.error("AppLibraryShowOrHideHelper", "cancelSpringAnimation " + "Animations may only be " +
                    "canceled on the main thread");
        }

        return false;
    }

    /**
     * Cancels and drops both the set and the spring. A set cancel runs the current listener's
     * onCancelled.
     */
    public void cancelAnimations() {
        if (animatorSet != null) {
            animatorSet.cancel();
            Logger.debug("AppLibraryShowOrHideHelper", "endAnim-> cancel");
            animatorSet = null;
        }

        if (springAnimation != null) {
            springAnimation.cancel();
            springAnimation = null;
        }
    }

    /**
     * end() jumps a running set to its final values and fires its end callbacks. The spring is
     * left untouched, and a set that is not running is kept.
     */
    public void endAnimatorSet() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
            Logger.debug("AppLibraryShowOrHideHelper", "endAnimatorSet -> end");
            animatorSet = null;
        }
    }

    /**
     * Returns 0.175 whether the navigation keys are on or off.
     */
    public final float getSmallStateRatio() {
        return NavBarManager.getInstance().isNavKeyOn() ? 0.175f : 0.175f;
    }

    @SuppressLint("NewApi")
    public final ValueAnimator createContentAnimator(long duration, TimeInterpolator interpolator, boolean isShow) {
        // Start is the current content offset as a fraction of contentHeight, and the end is 0 for
        // show or 1 for hide. A start equal to the end needs no animation and yields null.
        float startState = Math.abs(drawerView.getContentDeltaY() / contentHeight);
        float endState = isShow ? 0f : 1f;
        if (Float.compare(startState, endState) == 0) {
            Logger.debug("AppLibraryShowOrHideHelper", "getContentViewAnim: unnecessary to do auto content animation");
            return null;
        }
        // Drawer type 2 jumps the content straight to its end offset and returns no animator.
        if (drawerView.getDrawerType() == 2) {
            Logger.debug("AppLibraryShowOrHideHelper"
                    , "getContentViewAnim: unnecessary to do content animation endState:" + endState);
            drawerView.setAlpha2(-contentHeight * endState);
            return null;
        }
        ValueAnimator animatorContent = ValueAnimator.ofFloat(startState, endState);
        animatorContent.addUpdateListener(animation -> updateContentOffset(animation));
        animatorContent.setInterpolator(interpolator);
        // Duration is scaled by the distance left: going from 0.4 to 1 at 300 ms gives 180 ms.
        // AnimatorSet.setDuration later replaces this inside the set.
        animatorContent.setDuration((int) (Math.abs(endState - startState) * duration));
        return animatorContent;
    }

    @SuppressLint("NewApi")
    public final ValueAnimator createLetterBarAnimator(long duration, boolean isShow) {
        final LetterSlideBar letterSlideBar = (LetterSlideBar) drawerView.getLetterSlideBar();
        ValueAnimator letterSlideBarAnimator = null;
        // Only a show with a letter bar present yields an animator; a hide returns null. State 2
        // fades the bar to 0 and other states fade it to 1.
        if (isShow && letterSlideBar != null) {
            float startState;
            float endState;
            if (getDrawerState() == 2) {
                startState = letterSlideBar.getAlpha();
                endState = 0f;
            } else {
                startState = letterSlideBar.getAlpha();
                endState = 1f;
            }
            // Drawer type 2 sets the final alpha at once and returns no animator.
            if (drawerView.getDrawerType() == 2) {
                Logger.debug("AppLibraryShowOrHideHelper"
                        , "getContentViewAnim: unnecessary to do letterSlideBar animation endState:" + endState);
                letterSlideBar.setAlpha(endState);
                return null;
            }
            // 只有在打开时候才添加 字母展示交互
            letterSlideBarAnimator = ValueAnimator.ofFloat(startState, endState);
            letterSlideBarAnimator.addUpdateListener(animation -> setLetterBarAlpha(letterSlideBar, animation));
            // At the end, alpha is snapped to 0 or 1 using drawerState at that moment, which can
            // differ from the state read when the animator was built.
            letterSlideBarAnimator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onEnded(Animator animation) {
                    if (getDrawerState() == 2) {
                        letterSlideBar.setAlpha(0f);
                    } else {
                        letterSlideBar.setAlpha(1f);
                    }
                }
            });
            // Scaled like the content animator: alpha from 0.25 to 1 at 300 ms gives 75 ms, and a
            // bar already at its end value gets 0 ms.
            letterSlideBarAnimator.setDuration((int) (Math.abs(endState - startState) * duration));
        }
        return letterSlideBarAnimator;
    }

    public int getDrawerState() {
        return drawerState;
    }

    /**
     * getAllAppYSpan
     *
     * @return mAllAppYSpan
     */
    public float getAllAppYSpan() {
        return allAppYSpan;
    }

    /**
     * Decides the drawer state after a drag is released.
     *
     * @param screenHeight    screen height
     * @param yVelocity       Y velocity
     * @param scrollY         current translation Y of the drawer
     * @param isWantedToClose whether the fling is fast
     * @param decideCloseWith fallback result
     * @return whether the drawer should close
     */
    public final boolean decideCloseState(float screenHeight, float yVelocity, float scrollY, boolean isWantedToClose,
                                     boolean decideCloseWith) {
        // Besides the result, sets drawerState and, except when closing, allAppYSpan, which
        // animateShowOrHide uses as its show target. A fast downward fling steps the drawer down
        // one level: state 1 moves to state 2, and state 2 closes.
        if (isWantedToClose) { // 速度大
            if (yVelocity > 0) { // 下滑
                if (drawerState == 1) {
                    drawerState = 2;
                    allAppYSpan = screenHeight * 0.65f;
                    return false;
                } else if (drawerState == 2) {
                    drawerState = 0;
                    return true;
                }
            } else if (yVelocity < 0) { // 上滑
                // A fast upward fling from state 1 or 2 returns to the small position; from any
                // other state the fallback decides.
                if (drawerState == 1 || drawerState == 2) {
                    drawerState = 1;
                    allAppYSpan = screenHeight * getSmallStateRatio();
                    return false;
                }
            }
            return decideCloseWith;
        } else {
            // A slow release is judged by position. With screenHeight 2000 the bounds are 1212 and
            // 1606: 1000 goes to state 1 with span 350, 1400 goes to state 2 with span 1300, and
            // 1700 closes.
            if (scrollY <= screenHeight * 0.606f) {
                drawerState = 1;
                allAppYSpan = screenHeight * getSmallStateRatio();
                return false;
            } else if (scrollY > screenHeight * 0.606f && scrollY <= screenHeight * 0.803f) {
                drawerState = 2;
                allAppYSpan = screenHeight * 0.65f;
                return false;
            } else if (scrollY > screenHeight * 0.803f) {
                drawerState = 0;
                return true;
            } else {
                // Reached only when scrollY fails every comparison, which happens for NaN.
                return decideCloseWith;
            }

        }
    }

    /**
     * Whether the animation is being executed
     *
     * @return boolean
     */
    public boolean isLetterBarAnimating() {
        // Reports the inherited valueAnimator; null counts as not running.
        if (valueAnimator != null) {
            return valueAnimator.isRunning();
        }
        return false;
    }

    /**
     * True only while the spring or the set is running and the last request was a hide.
     */
    public boolean isShowAnimating() {
        if ((springAnimation == null || !springAnimation.isRunning()) && (animatorSet == null || !animatorSet.isRunning())) {
            return false;
        }
        if (isShowing) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only while the spring or the set is running and the last request was a show.
     * translateAnimOnClose uses this to ignore drags.
     */
    public boolean isAnimatingHide() {
        if ((springAnimation == null || !springAnimation.isRunning()) && (animatorSet == null || !animatorSet.isRunning())) {
            return false;
        }
        if (isShowing) {
            return true;
        } else {
            return false;
        }
    }
}
