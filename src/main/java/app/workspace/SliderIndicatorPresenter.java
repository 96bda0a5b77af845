/*
 * Drives one SliderIndicator view from launcher messages and zoom callbacks. As a responsibility
 * item it accepts messages aimed at ALL or SLIDERINDICATOR, and handleItem sends each message type
 * to a layout reset, a menu-mode switch, a tip refresh or a state change. A state change first
 * picks an indicator animation from the pair of old and new states, then shows or hides the
 * indicator tip unless the indicator is in a folder. Every animation helper asks the indicator for
 * an Animator, sets its timing here and starts it, and does nothing if none comes back.
 */
package app.workspace;

import workspace.WorkspacePresenter;
import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.ZoomListener;
import app.launcher.layout.LayoutMetrics;
import app.folder.FolderOpenCloseAnimHelper;
import app.uninstall2.AppExecutors;
import bezier.BezierUtils;
import log2.Logger;
import launcher.message.LauncherMessage;
import launcher.message.RunnableMessage;
import launcher.message.StateChangeMessage;

import android.animation.Animator;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.indicator.AnimIndicator;
import com.evmerel.launcher2.ui.indicator.IndicatorTipView;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;

public class SliderIndicatorPresenter extends ResponsibilityItem implements ZoomListener {

    private static final String TAG = "SliderIndicatorPresenter";

    /**
     * Shared by every handler below; nothing here checks it for null except
     * resetIndicatorAnimation.
     */
    public final SliderIndicator indicator;

    /**
     * Cubic Bezier with control points (0.16, 0.17) and (0.13, 1). animateSlideCurve and
     * animateMenuIndicator each build a fresh PathInterpolator from it on every call.
     */
    public static final Path curvePath = BezierUtils.createCubicPath(new PointF(0.16f, 0.17f), new PointF(0.13f, 1.f));
    /**
     * Control points (0.25, 0.1) and (0.25, 1) give the standard CSS ease curve;
     * animateDrawerIndicator uses it for all drawer transitions.
     */
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.f);

    public SliderIndicatorPresenter(SliderIndicator indicator) {
        super();
        this.indicator = indicator;
    }

    /**
     * Static accessor that reads the same final field as direct access.
     */
    public static SliderIndicator getIndicator(SliderIndicatorPresenter presenter) {
        return presenter.indicator;
    }

    @Override
    public boolean canHandle(LauncherMessage request) {
        LauncherMessage.Target target = request.target;
        return target == LauncherMessage.Target.ALL || target == LauncherMessage.Target.SLIDERINDICATOR;
    }

    @Override
    public boolean handleItem(LauncherMessage request) {
        switch (request.getType()) {
            // 状态变化
            case 40:
                // The cast assumes every type-40 message is a StateChangeMessage; any other class
                // would throw here.
                StateChangeMessage stateRequest = (StateChangeMessage) request;
                onLauncherStateChanged(stateRequest.getNewState(), stateRequest.getOldState());
                return false;
            // 重新布局并重置indicator
            case 41:
                indicator.adaptLayout();
                // Layout is adapted at once on the calling thread, while the colour reset goes
                // through AppExecutors; resetIndicatorAnimation posts its view updates back
                // through the launcher handler.
                AppExecutors.execute(this::resetIndicatorAnimation);
                // Breaks out to the final return false.
                break;
            // indicator菜单模式
            case 45: {
                boolean menuMode = LauncherEnvironmentManager.getInstance().isIndicatorMenuModeEnabled();
                // If there is no launcher or workspace, or dragging is enabled, the environment
                // flag is used as is. Example: flag on, drag disabled, workspace in MENU_WORKSPACE
                // gives false; the same flag with drag enabled stays true.
                if (Launcher.getInstance() != null
                        && Launcher.getInstance().getWorkspace() != null
                        && !Launcher.getInstance().isDragEnabled()) {
                        if (menuMode && (Launcher.getInstance().getWorkspace().getState()
                            != WorkspacePresenter.WorkspaceState.MENU_WORKSPACE)) {
                                menuMode = true;
                            } else {
                                menuMode = false;
                            }
                }
                indicator.setIndicatorMenuMode(menuMode);
                return true;
            }
            // ICON_SIZE_STYLE_CHANGED
            case 64: {
                // Type 64 must carry a priority and a forceShowTip flag, which only
                // RunnableMessage provides.
                if (!(request instanceof RunnableMessage)) {
                    Logger.error(TAG, "operation type disMatch while request is: " + request);
                    return false;
                }
                RunnableMessage runnableMessage = (RunnableMessage)request;
                int priority = runnableMessage.getPriority();
                boolean forceShowTip  = runnableMessage.isForceShowTip();
                Logger.debug(TAG, "ICON_SIZE_STYLE_CHANGED request is: "
                                    + request.getCaller() + ",type:" + priority + ",forceShowTip:" + forceShowTip);

                // On the main thread the tip is refreshed at once; from another thread the same
                // two calls are posted to the launcher handler. With no launcher off the main
                // thread nothing runs, yet the method still returns true.
                if(Looper.myLooper() == Looper.getMainLooper()) {
                    indicator.adaptLayout();
                    indicator.showIndicatorTipIfNeeded(priority, forceShowTip);
                } else if(Launcher.getInstance() != null) {
                    Runnable runnable=new Runnable() {
                        @Override
                        public void run() {
                            indicator.adaptLayout();
                            indicator.showIndicatorTipIfNeeded(priority, forceShowTip);
                        }
                    };
                    Launcher.getInstance().getHandler().post(runnable);
                }
            }

            // Reached after the type-64 block, whichever thread branch ran.
            return true;
            default:
                return false;
        }
        // Only case 41 gets here, through its break.
        return false;
    }

    /**
     * 重置indicator对应的颜色
     */
    private void resetIndicatorAnimation() {
        // The histogram work runs first, on whichever thread AppExecutors uses; only the view
        // changes are posted to the launcher handler, and they are skipped if there is no launcher
        // or handler.
        LauncherWallpaperManager.getInstance().calculateIndicatorHist(LayoutMetrics.currentLayoutType(),
                LauncherWallpaperManager.getInstance().getTitleParam());
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHandler() != null) {
            final SliderIndicator sliderIndicator = indicator;
            if (sliderIndicator == null) {
                return;
            }
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The anim indicator is shown before it is reset; a missing one is logged and
                    // the tip colour is still updated.
                    AnimIndicator animIndicator = sliderIndicator.getAnimIndicator();
                    if (animIndicator != null) {
                        animIndicator.show();
                        animIndicator.reset();
                    } else {
                        Logger.error(TAG, "animIndicator is null");
                    }
                    IndicatorTipView indicatorTipView = sliderIndicator.getIndicatorTipView();
                    if (indicatorTipView != null) {
                        indicatorTipView.updateBackgroundColor();
                    }
                }
            });
        }
    }
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // Repeated states are dropped, so neither animations nor tip updates run twice for the
        // same state.
        if (newState == oldState) {
            return;
        }
        // The animation choice runs before the tip update; the tip update is skipped while the
        // indicator is in a folder.
        handleLauncherStateChanged(newState, oldState);
        applyStateChange(newState, oldState);
    }

    /**
     * Public and reachable directly, so it checks the state change again and also acts only while
     * the indicator is attached to a window.
     */
    public final void handleLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        Logger.debug(TAG, "handleLauncherStateChanged container:" + indicator.getFolderIndicatorContainer()
                + ",newState:" + newState + ", oldState = " + oldState + ",isAttached:" + indicator.isAttachedToWindow());
        if (oldState != newState && indicator.isAttachedToWindow()) {
                switch (newState) {
                    // Only a drag from DRAG matters here: inside a folder the indicator is shown
                    // again without animation, otherwise it is hidden via onZoomOut.
                    case USER_FOLDER_DRAG:
                        if (oldState == Launcher.LauncherState.DRAG) {
                            if (indicator.isInFolder()) {
                                setZoomed(false);
                                break;
                            }
                            onZoomOut();
                        }
                        break;
                    // From WORKSPACE the indicator hides with the folder animator. From
                    // MENU_FOLDER the drawer animation runs unanimated into workspace mode. After
                    // a folder drag it is shown again only if it is inside a folder.
                    case USER_FOLDER:
                        if (oldState == Launcher.LauncherState.WORKSPACE) {
                            animateSlideAboutFolder(true, true, false);
                            break;
                        }
                        if (oldState == Launcher.LauncherState.MENU_FOLDER) {
                            animateDrawerIndicator(true, false, newState);
                            break;
                        }
                        if ((oldState == Launcher.LauncherState.USER_FOLDER_DRAG
                                || oldState == Launcher.LauncherState.MENU_FOLDER_DRAG) && indicator.isInFolder()) {
                            setZoomed(false);
                        }
                        break;
                    // From USER_FOLDER it is shown again with the folder animator, and from
                    // LAYOUT_SWITCH with the curve. Returning from ALL_APPS resets translation,
                    // alpha and scale directly. Other non-menu states use setZoomed(false), and
                    // MENU, MENU_HAND and MENU_SETTING get the drawer animation.
                    case WORKSPACE:
                        if (oldState == Launcher.LauncherState.USER_FOLDER) {
                            animateSlideAboutFolder(true, false, true);
                            break;
                        }
                        if (oldState == Launcher.LauncherState.LAYOUT_SWITCH) {
                            animateSlideCurve(true, false);
                            break;
                        }
                        if ((oldState != Launcher.LauncherState.MENU) && (oldState != Launcher.LauncherState.MENU_HAND)
                                && oldState != Launcher.LauncherState.MENU_SETTING) {
                            if (oldState == Launcher.LauncherState.ALL_APPS) {
                                indicator.setTranslationY(0);
                                indicator.setAlpha(1.0f);
                                indicator.setScaleX(1.0f);
                                indicator.setScaleY(1.0f);
                            } else {
                                setZoomed(false);
                            }
                            break;
                        }
                        animateDrawerIndicator(true, false, newState);
                        break;
                    case MENU:
                        // Long-press is turned off for every transition into MENU, before the old
                        // state is checked.
                        indicator.setLongClickable(false);
                        if (oldState == Launcher.LauncherState.WORKSPACE) {
                            // Any running drawer-container animation is ended before the animated
                            // drawer-indicator transition starts.
                            if (Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null) {
                                Logger.debug(TAG, "getDrawerContainerView endAnim");
                                Launcher.getInstance().getDrawerContainer().endAnim();
                            }
                            animateDrawerIndicator(true, true, newState);
                            break;
                        }
                        if (oldState == Launcher.LauncherState.MENU_DRAG) {
                            break;
                        }
                        if (oldState == Launcher.LauncherState.MENU_FOLDER) {
                            animateMenuIndicator(true, false, false);
                            break;
                        }
                        // Any old state other than WORKSPACE, MENU_DRAG, MENU_FOLDER and MENU_HAND
                        // leaves the indicator alone.
                        if ((oldState != Launcher.LauncherState.MENU_HAND)) {
                            break;
                        }
                        // Menu mode is turned off first, then the drawer animation runs with
                        // inWorkspace false.
                        indicator.setIndicatorMenuMode(false);
                        animateDrawerIndicator(false, true, newState);
                        break;
                    case MENU_FOLDER:
                        // Entering a menu folder from the menu or a menu drag slides the menu
                        // indicator away. From USER_FOLDER the drawer animation runs in workspace
                        // mode, and after a menu-folder drag the indicator is shown again only
                        // inside a folder.
                        if ((oldState == Launcher.LauncherState.MENU) || (oldState == Launcher.LauncherState.MENU_DRAG)) {
                            animateMenuIndicator(false, true, false);
                        } else if (oldState == Launcher.LauncherState.USER_FOLDER) {
                            animateDrawerIndicator(true, true, newState);
                        } else if (oldState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                            if (indicator.isInFolder()) {
                                    setZoomed(false);
                            }
                        }
                        break;
                    // Both LAYOUT_SWITCH and MENU_SETTING hide the indicator through the 150 ms
                    // zoom-out animation.
                    case LAYOUT_SWITCH:
                        onZoomOut();
                        break;
                    case MENU_SETTING:
                        indicator.setLongClickable(false);
                        onZoomOut();
                        break;
                    case MENU_FOLDER_DRAG:
                        // Only entries from MENU or MENU_DRAG animate; other old states do
                        // nothing.
                        if ((oldState == Launcher.LauncherState.MENU) || (oldState == Launcher.LauncherState.MENU_DRAG)) {
                            animateMenuIndicator(false, true, false);
                            break;
                        }
                        break;
                    case MENU_DRAG:
                        // Leaving a menu-folder drag for a menu drag slides the menu indicator
                        // back in, unanimated.
                        if (oldState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                            animateMenuIndicator(false, false, false);
                        }
                        break;
                    case DRAG:
                        // Show-only folder animation: hide is false and isFromDrag is true.
                        if(oldState == Launcher.LauncherState.USER_FOLDER_DRAG) {
                            animateSlideAboutFolder(true, false, true);//只执行indicator显示动画
                        }
                        break;
                    case ALL_APPS:
                        // Same show-only folder animation, used when all apps is opened straight
                        // from a user folder.
                        if (oldState == Launcher.LauncherState.USER_FOLDER) {
                            animateSlideAboutFolder(true, false, true);//只执行indicator显示动画
                        }
                        break;
                    default:
                        break;
                }
            }
    }

    @Override
    public void onZoomIn() {
        // Zooming in shows the indicator, with animation.
        setZoomed(true);
    }

    @Override
    public void onZoomOut() {
        Logger.debug(TAG, "hideSlideIndicatorAnimation");
        Animator animator = indicator.getSlideIndicatorAnimator(false, false, null);
        if (animator != null) {
            animator.setDuration(150);
            animator.start();
        }
    }

    @Override
    public void setZoomed(boolean animated) {
        Logger.debug(TAG, "showSlideIndicatorAnimation animated:" + animated);
        Animator animator = indicator.getSlideIndicatorAnimator(true, animated, null);
        if (animator != null) {
            animator.setStartDelay(299);
            animator.setDuration(1);
            animator.start();
        }
    }

    public final void applyStateChange(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // Tip visibility is left alone while the indicator is in a folder.
        if (!indicator.isInFolder()) {
            updateIndicatorForState(newState, oldState);
        }
    }

    public final void updateIndicatorForState(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // WORKSPACE brings back a hidden tip, the listed states hide it for now, and any other
        // state, such as ALL_APPS or MENU_HAND, leaves it as it is.
        switch (newState) {
            case WORKSPACE:
                indicator.restoreTipIfHidden();
                break;
            case USER_FOLDER:
            case DRAG:
            case USER_FOLDER_DRAG:
            case MENU_FOLDER:
            case MENU:
            case MENU_DRAG:
            case MENU_FOLDER_DRAG:
            case MENU_SETTING:
            case MENU_ALL_APPS:
            case MENU_ALL_APPS_DRAG:
            case LAYOUT_SWITCH:
                indicator.hideIndicatorTipTemporary(true);
                break;
            default:
                break;
        }
    }

    public final void animateSlideAboutFolder(boolean animated, boolean hide, boolean isFromDrag) {
        // Nothing happens while the indicator is in a folder. With reduced animations it is made
        // visible and opaque at once, even when hide is true, and no animator runs.
        if (indicator.isInFolder()) {
            return;
        }
        Logger.debug(TAG, "slideAnimationAboutFolder animated:" + animated + ",hide:" + hide);
        if (LauncherEnvironmentManager.getInstance().getAnimationConfig().isAnimationReduced()) {
            if (indicator.getVisibility() != View.VISIBLE) {
                indicator.setVisibility(View.VISIBLE);
            }
            if (indicator.getAlpha() != 1.0f) {
                indicator.setAlpha(1.0f);
            }
            return;
        }
        Animator animator = null;
        // Hiding uses the folder blur interpolator and showing uses the default one; both get 150
        // ms with no delay.
        if (hide) {
            animator = indicator.getFolderAnimator(animated, true, FolderOpenCloseAnimHelper.blurInterpolator, isFromDrag);
        } else {
            animator = indicator.getFolderAnimator(animated, false, FolderOpenCloseAnimHelper.defaultInterpolator, isFromDrag);
        }
        if (animator != null) {
            if (hide) {
                animator.setDuration(150);
                animator.setStartDelay(0);
            } else {
                animator.setDuration(150);
                animator.setStartDelay(0);
            }
            animator.start();
        }
    }

    /**
     * Returns at once while the indicator is in a folder; otherwise the layout-switch animator
     * runs for 300 ms on a new interpolator built from curvePath.
     */
    public final void animateSlideCurve(boolean toAllApps, boolean animated) {
        if (indicator.isInFolder()) {
            return;
        }
        PathInterpolator interpolator = new PathInterpolator(curvePath);
        Animator animator = indicator.getLayoutSwitchAnimator(toAllApps, animated, interpolator);
        if (animator != null) {
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Unlike the other helpers it has no in-folder check, and it only asks for an animator while a
     * Launcher instance exists. Runs for 350 ms on the ease curve.
     */
    public final void animateDrawerIndicator(boolean inWorkspace, boolean animated, Launcher.LauncherState newState) {
        Animator animator = null;
        if (Launcher.getInstance() != null) {
            animator = indicator.getMenuAnimator(inWorkspace, animated, easeInterpolator, newState);
        }
        if (animator != null) {
            animator.setDuration(350);
            animator.start();
        }
    }

    /**
     * Skipped while the indicator is in a folder; otherwise the folder-to-menu slide runs for 350
     * ms on a new curvePath interpolator.
     */
    public final void animateMenuIndicator(boolean isMenuIn, boolean animated, boolean gesture) {
        if (indicator.isInFolder()) {
            return;
        }
        PathInterpolator interpolator = new PathInterpolator(curvePath);
        Animator animator = indicator.getSlideAboutMenuFolderAnimator(isMenuIn, animated, interpolator, gesture);
        if (animator != null) {
            animator.setDuration(350);
            animator.start();
        }
    }
}
