/*
 * Turns a tap on a launcher shortcut icon into an app launch, and lets two matching neighbouring
 * icons merge into one two-cell component. A touch ends in onTouchEvent's ACTION_UP (or in onClick
 * when TalkBack is on), which calls performLaunchClick. That method gates the click, then picks
 * one of three paths: breaking into a running close animation, a quick open, or a task deferred
 * through runAfterLauncherReady. The deferred task reaches startActivityNow and then the
 * presenter's launchApp on the UI boost executor. For merging, anotherIcon, mergeDirection and
 * mergeAnimDone link a pair; startMergeRemindAnim animates it, and tapping the tips view runs
 * mergeIntoComponent.
 */
package com.evmerel.launcher2.ui.icon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import app.launcher.accessibility.TalkBackManager;
import allapps.controller.AppLibraryViewController;
import anim2.AnimatorCallbackAdapter;
import bezier.BezierUtils;
import app.childmode.ChildAppOpenManager;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpecialAiIconUtils;
import app.util3.DraverioHelper;
import app.launcher.CmpIconManager;
import app.deform.DeformIconStyleManager;
import app.deform.DoubleDesktopManager;
import dispatch.ReportParam;
import launcher.ffpm.FFPMCollectManager;
import app.grid.FailureReporter;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;
import iconstyle.VivoAnimationUtils;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.workspace.IconPresenter;
import app.servicecard.ServiceItemInfo;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;
import launcher.transition.FreeformStateManager;
import launcher.transition.BlurAnimController;
import launcher.transition.LauncherTransitionController;
import appupdate.AppUpdateTracker;
import app.fenvatec.XSpaceHelper;
import app.fenvatec.XSpaceManager;
import app.workspace.AllAppsContainerPresenter;
import app.workspace.IconItemPresenter;

import com.android.launcher3.Alarm;
import com.android.launcher3.util.Executors;
import com.android.quickstep.Constants;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.doublegesture.bean.StartAppSource;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.MergeTipsView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;

import java.util.function.Predicate;

public class ShortcutIcon extends ItemIcon {
    private static final String TAG = "Launcher.ShortcutIcon";
    public static final PathInterpolator mergeInInterpolator;
    public static final PathInterpolator mergeOutInterpolator;
    public static final PathInterpolator scaleInterpolator;
    /**
     * Pixel sizes re-read from dimension resources on every startMergeRemindAnim call. Half the
     * width (horizontal merge) or half the height (vertical merge) becomes how far the two icons
     * slide toward each other.
     */
    public int mergeIconHeight;
    public int mergeIconWidth;
    /**
     * True from the rotation animator's start callback until its end or cancel callback.
     * startRotateAnim returns early while it is set, so a spin in progress is never restarted.
     */
    public boolean isRotating = false;
    /** Set once the picked badge has been shown for the current touch. */
    public boolean pickedBadgeShown = false;
    /**
     * Created on the first startRotateAnim call and reused after that. Because it is built only
     * once, its combined listener is attached only once.
     */
    public ValueAnimator rotateAnimator = null;
    /**
     * Wall-clock time of the last ACTION_DOWN, or -1 when no press is being tracked. ACTION_UP and
     * ACTION_CANCEL both reset it to -1, and ACTION_UP never treats a press as a click while it
     * holds -1.
     */
    public long touchDownTime2 = -1;
    /**
     * elapsedRealtime of the last accessibility announcement for an app that is updating. It
     * limits those announcements to one per 2000 ms, while the visible toast still shows on every
     * click.
     */
    public long lastToastTime = 0;
    /**
     * Set when a merge pair is linked or its remind animation finishes or is cancelled.
     * resetRelatedIcon clears it together with the partner and the direction.
     */
    public boolean mergeAnimDone = false;
    /**
     * Set once the merge remind animation has faded out a title. It is read and written only
     * through the getter and setter below, which other code can use to tell why the title is
     * invisible.
     */
    public boolean hideTitleByMergeRemindAnim = false;
    public Rect mergeIconRect = new Rect();
    /**
     * The merge partner. It is assigned together with mergeDirection by initRelatedIcon and
     * startMergeRemindAnim, and cleared together with it by resetRelatedIcon.
     * setTwoIconTranslation returns early while it is null, and mergeIntoComponent returns false.
     */
    public ShortcutIcon anotherIcon = null;
    public MergeDirection mergeDirection = MergeDirection.NONE;
    /**
     * Watchdog armed for 1500 ms when a launch is queued in performLaunchClick. startActivityNow
     * cancels it; if it fires first, logClickTimeout records which wait condition was still
     * blocking.
     */
    public Alarm pendingAlarm;
    /**
     * elapsedRealtime of the previous performLaunchClick call. It is overwritten on every call
     * before any early return, so even a rejected click restarts the 200 ms debounce window.
     */
    public long lastClickTime = 0;
    /**
     * Held true for 300 ms after each performLaunchClick, but only when the launcher and its
     * handler exist. The delayed runnable clears it again.
     */
    public boolean clickLocked;
    public static final Path mergeInPath = BezierUtils.createPath(new PointF(0.22f, 0.125f), new PointF(0.22f, 1.0f));
    public static final Path mergeOutPath = BezierUtils.createPath(new PointF(0.2f, 0.0f), new PointF(0.1f, 1.0f));
    public static final Path scalePath = BezierUtils.createPath(new PointF(0.3f, 0.977f), new PointF(0.32f, 1.0f));

    /**
     * Side code for a merge pair. NONE marks an icon with no partner: resetRelatedIcon returns to
     * it, getOppositeDirection maps it to itself, and mergeIntoComponent lays out nothing for it.
     */
    public enum MergeDirection {
        LEFT, RIGHT, TOP, BOTTOM, NONE
    }

    static {
        // Static fields and static blocks run in textual order, so the three Bezier paths declared
        // above are already built when these interpolators wrap them.
        mergeInInterpolator = new PathInterpolator(mergeInPath);
        mergeOutInterpolator = new PathInterpolator(mergeOutPath);
        scaleInterpolator = new PathInterpolator(scalePath);
    }

    public ShortcutIcon(Context context) {
        this(context, null);
    }

    public ShortcutIcon(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean canAcceptDrop(ItemInfo2 info, ItemAttribute attribute) {
        boolean canAccept = true;
        Bitmap tips = attribute.getIconBitmap();
        CopyableBitmapDrawable d = new CopyableBitmapDrawable(Launcher.getInstance().getResources(), tips);
        setIcon(d, null);
        setTitle(attribute.getTitle().toString());
        return canAccept;
    }

    /**
     * Runs the whole click-to-launch decision. First come the hidden-item, debounce, click-lock
     * and updating-app checks. Then there is a hotseat branch that continues into the general
     * path, and a QuadeTix-process branch that always returns. The general path applies state
     * gates, works out whether the click can break a close animation or quick-open, and then
     * launches immediately or through a deferred task.
     */
    public void performLaunchClick() {
        if (presenter != null && presenter.getInfo() != null) {
            VCodeDataReport.getInstance(getContext()).startLaunchTiming(getPresenter().getInfo());
            // A hidden item shows the safe-mode shortcut error toast and stops the click before
            // the debounce timestamp or click lock is touched.
            if (presenter.getInfo().isHidden()) {
                Logger.i(TAG, "onClick can't start !SystemApp on safemode,intent:"
                        + presenter.getInfo().getIntent() + ",title:" + presenter.getInfo().getTitle());
                ToastUtil.showSafeModeShortcutError();
                return;
            }
        }
        // Math.abs guards against a negative gap. For example, a click at 1150 ms after one at
        // 1000 ms gives an interval of 150, which is below the 200 ms limit used by both the
        // hotseat path and the general path below.
        long lastTime = lastClickTime;
        long nowTime = SystemClock.elapsedRealtime();
        long interval = Math.abs(nowTime - lastTime);
        lastClickTime = nowTime;
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            clickLocked = true;
            // The unlock is posted on the launcher handler, so clickLocked turns false about 300
            // ms later on that handler's thread. If there is no handler, the flag is left
            // unchanged.
            Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 300L);
        }

        // An app that is being updated only gets a toast; no launch is attempted. The toast is
        // shown on every such click, and only the TalkBack announcement is throttled.
        if (getInfo() != null && AppUpdateTracker.getInstance().isUpdating(getInfo().getPackageName3())) {
            ToastUtil.showToastWithDuration(getContext(),
                    getInfo().getTitle() + LauncherApplication.getInstance().getString(R.string.launcher_application_updating_toast),
                    Toast.LENGTH_SHORT);
            long toastTime = SystemClock.elapsedRealtime();
            // For example, with lastToastTime 5000 and a click at 6500, the gap is 1500, so there
            // is no announcement and lastToastTime stays 5000. A click at 7200 gives 2200, so it
            // announces and stores 7200.
            if (toastTime - lastToastTime > 2000L) {
                if (TalkBackManager.getInstance().isEnabled()) {
                    TalkBackManager.getInstance().sendAnnouncement(getInfo().getTitle()
                            + getResources().getString(R.string.launcher_application_updating_toast_accessibility));
                }
                lastToastTime = toastTime;
            }
            return;
        }
        // Hotseat defaults run their own 200 ms debounce and transition checks, record the clicked
        // item and view for the animation utilities, bind the XSpace service and run verifyXSpace.
        // This branch does not return at its end, so control continues into the general checks and
        // launch further down.
        if (presenter != null && (presenter.getInfo() instanceof DefaultHotseatInfo)) {
            if (interval < 200L) {
                Logger.d(TAG, "return xspace click mClickTimeInterval: " + interval);
                return;
            }

            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getHotseat() != null && launcher.getHotseat().isXSpaceTransitioning()) {
                Logger.d(TAG, "verify animation is running, return.");
                return;
            }

            if (LauncherTransitionController.getInstance().hasPendingAnimation()) {
                Logger.d(TAG, "virtual system is running, return.");
                return;
            }
            VivoAnimationUtils.getInstance().setClickedItemInfo2(presenter.getInfo());
            VivoAnimationUtils.getInstance().setClickedAppView(presenter.getInfo().getItemIcon());
            XSpaceManager.getInstance().bindRemoteService();
            XSpaceHelper.verifyXSpace(Launcher.getInstance(), false, 2);
        } else if (LauncherApplication.isQuadeTixProcess()) {
            if (!isEnabled()) {
                Logger.d(TAG, "isEnabled false, so return");
                return;
            }
            // In layout type 2, with the child open-app mode enabled and the package a child app
            // that should alert, a mode-switch dialog is shown instead of a launch.
            if (presenter != null && presenter.getInfo() != null && LayoutMetrics.currentLayoutType() == 2
                    && ChildAppOpenManager.getInstance().isOpenAppModelEnabled()
                    && ChildAppOpenManager.getInstance().isChildAppPackage(presenter.getInfo().getPackageName3())
                    && ChildAppOpenManager.getInstance().shouldAlert()) {
                ChildAppOpenManager.getInstance().showModeSwitchDialog(Launcher.getInstance(), getPresenter().getInfo(), this);
            } else if (presenter != null) {
                ItemInfo2 item = presenter.getInfo();
                Logger.i(TAG, "startActivitySafely from global drawer.");
                Logger.d("quickstep", "onClick");
                if (DoubleGestureFeatureOption.ENABLED) {
                    DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.START_APP,
                            StartAppSource.LAUNCHER_SHORTCUT_CLICK);
                }
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopAppClick(item);
                Logger.i(TAG, "really startActivitySafely");
                // The icon's on-screen position is read here, before the hand-off, and the same
                // array is captured by the executor task that passes it to launchApp. If the item
                // or its icon is missing, the position stays (0, 0).
                final int[] pos = new int[2];
                if (item != null && item.getItemIcon() != null) {
                    item.getItemIcon().getLocationOnScreen(pos);
                }
                Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        VivoLauncherHelper.INSTANCE.get(getContext()).setOpenAppWaitingRecentsAnim(true);
                        ((IconPresenter) presenter).launchApp(pos);
                    }
                });
            } else {
                Logger.e(TAG, "mPresenter is null");
            }
            return;
        }
        // Gates for the general path, checked in order: the launcher is busy, the launcher is
        // missing, the second desktop is shown with the workspace presenter flag set, the
        // debounce, the disabled state, and the menu-setting state. Each one only logs and
        // returns.
        if (VivoAnimationUtils.getInstance().isLauncherBusy()) {
            Logger.e(TAG, "onClick getTipsFrameAnim ,return.");
            return;
        }
        if (Launcher.getInstance() == null) {
            Logger.e(TAG, "onClick launcher is null ,return.");
            return;
        }

        Workspace w = Launcher.getInstance().getWorkspace();
        if (w != null && w.isPresenterFlagSet()) {
            if (DoubleDesktopManager.getInstance().getCurrentDesktopIndex() == 1) {
                Logger.d(TAG, "onClick explore workspace is show title, return");
                return;
            }
        }
        Logger.d(TAG, "mClickTimeInterval: " + interval);
        // A double tap inside 200 ms is dropped, unless an app close animation is running. In that
        // case the fast tap is let through so it can interact with that animation below.
        if (interval < 200L && !LauncherTransitionController.getInstance().isAppCloseAnimRunning()) {
            Logger.d(TAG, "mClickTimeInterval is too short and AppCloseAnimation is not running");
            return;
        }

        Logger.d(TAG, "isEnabled(): " + isEnabled());
        if (!isEnabled()) {
            return;
        }

        if (Launcher.getInstance().isMenuSettingState()) {
            Logger.d(TAG, "onClick: Launcher.getLauncher().isMenuSettingState()");
            return;
        }
        if (presenter != null && presenter.getInfo() != null && LayoutMetrics.currentLayoutType() == 2
                && ChildAppOpenManager.getInstance().isOpenAppModelEnabled()
                && ChildAppOpenManager.getInstance().isChildAppPackage(presenter.getInfo().getPackageName3())
                && ChildAppOpenManager.getInstance().shouldAlert()) {
            // Same child-mode test as the QuadeTix branch, except that while the launcher is
            // switching layouts the dialog is not shown and the click ends here.
            if (Launcher.getInstance() != null && Launcher.getInstance().isLayoutSwitching()) {
                Logger.d(TAG, "launcher state is layout switch.");
                return;
            }
            ChildAppOpenManager.getInstance().showModeSwitchDialog(Launcher.getInstance(), getPresenter().getInfo(), this);
        } else {
            if (presenter != null) {
                Logger.i(TAG, "startActivitySafely");
                Logger.d("quickstep", "onClick");
                VivoLauncherHelper helper = VivoLauncherHelper.INSTANCE.get(getContext());
                ItemInfo2 itemInfo = getPresenter().getInfo();
                SpecialAiIconUtils.getInstance();
                TipsManager.getInstance().setAppClicked(true, "onClickApp");
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().dismissPopup();
                }
                // The helper's current close and launch animation records decide which launch path
                // is used. Either may be null, and each check below tests for that first.
                AppTransitionAnimInfo closeAnimInfo = helper.getAppCloseInfo();
                AppTransitionAnimInfo openAnimInfo = helper.getAppLaunchInfo();
                boolean canBreakCloseAnim;
                // Breaking into the close animation needs the very same ItemInfo2 object
                // (reference equality) that is closing. Tapping the icon of the app that is
                // animating home reopens it from that animation.
                if (closeAnimInfo != null && closeAnimInfo.canBreak()) {
                    Logger.i(TAG, "onClick: canBreakCloseAnim "
                            + " closeAnimInfo= " + closeAnimInfo + ", " + " itemInfo=" + itemInfo);
                    if (itemInfo != null && itemInfo == closeAnimInfo.itemInfo) {
                        canBreakCloseAnim = true;
                    } else {
                        canBreakCloseAnim = false;
                    }
                } else {
                    canBreakCloseAnim = false;
                }
                boolean canQuickOpen;
                // Quick open is considered only for a different item than the one the close
                // animation (checked first) or the open animation belongs to. The same item never
                // quick-opens.
                if (closeAnimInfo != null && closeAnimInfo.canQuickOpen()) {
                    Logger.i(TAG, "onClick: canQuickOpen "
                            + " closeAnimInfo= " + closeAnimInfo + ", " + " itemInfo=" + itemInfo);
                    if (itemInfo != null && itemInfo != closeAnimInfo.itemInfo) {
                        canQuickOpen = true;
                    } else {
                        canQuickOpen = false;
                    }
                } else if (openAnimInfo != null && openAnimInfo.canQuickOpen()) {
                    if (itemInfo != null && itemInfo != openAnimInfo.itemInfo) {
                        canQuickOpen = true;
                    } else {
                        canQuickOpen = false;
                    }
                } else {
                    canQuickOpen = false;
                }
                ItemInfo2 lastItemInfo = VivoAnimationUtils.getInstance().getClickedItemInfo();
                // isQuickOpenSupported is negated, so both the clicked item and the previously
                // clicked item must be outside its special set. After that, the item's package
                // must not appear among the running targets of either animation record.
                boolean target1 = canQuickOpen && Constants.SUPPORT_QUICK_OPEN_APP
                        && !isQuickOpenSupported(itemInfo)
                        && !isQuickOpenSupported(lastItemInfo);

                boolean target2 = target1 && !isPackageRunning(closeAnimInfo, itemInfo);
                boolean canQuickOpen2 = target2 && !isPackageRunning(openAnimInfo, itemInfo);
                boolean isSameLeash = false;
                boolean isFreeformState = false;
                // This extra filter runs only when both infos exist. Quick open is then also
                // refused for the same item icon, for the same package as the last click, or for a
                // package in freeform state. If the last item has no package, both flags stay
                // false and only the icon comparison decides.
                if (lastItemInfo != null && itemInfo != null) {
                    if (lastItemInfo.getPackageName3() != null) {
                        isSameLeash = lastItemInfo.getPackageName3().equals(itemInfo.getPackageName3());
                        isFreeformState = FreeformStateManager.getInstance()
                                .containsPackage(itemInfo.getPackageName3());
                    }

                    if (canQuickOpen2 && (lastItemInfo.getItemIcon() != itemInfo.getItemIcon())
                            && !isSameLeash && !isFreeformState) {
                        canQuickOpen2 = true;
                    } else {
                        canQuickOpen2 = false;
                    }
                    Logger.d(TAG, "isSameLeash = " + isSameLeash + "; isFreeformState = " + isFreeformState);
                }
                // A close animation that is running with no close record cannot be quick-opened
                // past.
                if (closeAnimInfo == null && LauncherTransitionController.getInstance().isAppCloseAnimRunning()) {
                    canQuickOpen2 = false;
                }
                Logger.i(TAG, "onClick: canBreakCloseAnim = " + canBreakCloseAnim + ", "
                        + " canQuickOpen=" + canQuickOpen2);
                TouchInteractionService.onShortcutIconClick();
                if (IconController.getInstance(LauncherApplication.getInstance()).getIsDynamicClockIcon()) {
                    helper.setDynamicClockNeedRefresh(true);
                }

                final Launcher launcher = Launcher.getInstance();
                // In multi-window mode both shortcuts are turned off, so the click always takes
                // the deferred path below.
                if ((launcher != null) && launcher.isInMultiWindowMode()) {
                    Logger.i(TAG, "onClick: is in MultiWindowMode.");
                    canBreakCloseAnim = false;
                    canQuickOpen2 = false;
                }
                if (canBreakCloseAnim) {
                    // The takeover action is run before the launch so that the close animation's
                    // owner can hand over. The launch then reuses the close animation's app and
                    // wallpaper targets, controller, insets and minimized bounds, starting at
                    // progress 0.
                    Runnable onRecentsAnimTakeOverAction = closeAnimInfo.onRecentsAnimTakeOverAction;
                    if (onRecentsAnimTakeOverAction != null) {
                        onRecentsAnimTakeOverAction.run();
                    }
                    helper.setOpenAppWaitingRecentsAnim(false);
                    if (IconControllerUtils.isOblaLinInnerIcon(itemInfo)
                            || IconControllerUtils.isCopilotIcon(itemInfo)) {
                        VivoAnimationUtils.getInstance().setOpenAppFlag(itemInfo, 2);
                    }
                    LauncherTransitionController.getInstance().startAppLaunchFromView(ShortcutIcon.this,
                            itemInfo, 0.0f, closeAnimInfo.apps, closeAnimInfo.wallpapers,
                            null, closeAnimInfo.controller,
                            closeAnimInfo.homeContentInsets, closeAnimInfo.minimizedHomeBounds, true, false);
                } else {
                    if (DoubleGestureFeatureOption.ENABLED) {
                        DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.START_APP,
                                StartAppSource.LAUNCHER_SHORTCUT_CLICK);
                    }
                    // The position defaults to the item icon's location. When interaction is not
                    // locked and the preview view is an IconItemPresenter, the preview's icon
                    // location overwrites it.
                    final int[] pos = new int[2];
                    if (itemInfo != null && itemInfo.getItemIcon() != null) {
                        itemInfo.getItemIcon().getLocationOnScreen(pos);
                    }
                    Launcher currentLauncher = Launcher.getInstance();
                    if (currentLauncher != null && !currentLauncher.isInteractionLocked()
                            && itemInfo.getPreviewView() instanceof IconItemPresenter) {
                        ((IconItemPresenter) itemInfo.getPreviewView()).getIcon2().getLocationOnScreen(pos);
                    }
                    // Any earlier watchdog is cancelled first, so at most one is pending. If the
                    // launch has not reached startActivityNow within 1500 ms, logClickTimeout
                    // fires.
                    if (pendingAlarm != null) {
                        pendingAlarm.cancelAlarm();
                    }
                    pendingAlarm = new Alarm();
                    pendingAlarm.setAlarm(1500L);
                    pendingAlarm.setOnAlarmListener(ShortcutIcon::logClickTimeout);
                    // canQuickOpen2 is reassigned above, so Java needs final copies before the
                    // lambda can capture these values.
                    final boolean finalCanQuickOpen = canQuickOpen2;
                    final ItemInfo2 finalItemInfo = itemInfo;
                    final ItemInfo2 finalLastItemInfo = lastItemInfo;
                    final int[] finalPos = pos;
                    VivoLauncherHelper.ShortcutIconTask task = () -> startActivityNow(finalCanQuickOpen,
                            finalLastItemInfo, finalItemInfo, finalPos);
                    Logger.d(TAG, "startActivity isAppCloseAnimRunning"
                            + LauncherTransitionController.getInstance().isAppCloseAnimRunning());
                    // Quick open starts the launch at once. Otherwise the app-to-home animation is
                    // ended and any unfinished open animation is ended. The task then waits until
                    // the launcher has resumed and runAfterLauncherReady's conditions are met.
                    if (canQuickOpen2) {
                        task.run();
                    } else {
                        VivoOtherActivityGestureProcessor.get(getContext()).endAppToHomeAnim(false);
                        BlurAnimController backOpenInfo = LauncherTransitionController.getInstance().getActiveTarget();
                        if (backOpenInfo != null && !backOpenInfo.isAllAnimFinished()) {
                            Logger.d(TAG, "click icon so end last open anim!");
                            backOpenInfo.endAllAnimDefault();
                        }
                        Logger.d(TAG, "startActivity  isAnimResultFinish:"
                                + LauncherTransitionController.getInstance().isAnimResultFinish()
                                + " ,sLeashIsValid:" + AppTransitionAnimInfo.sLeashIsValid);
                        helper.runTaskAfterLauncherResumed(() -> runAfterLauncherReady(task));
                    }
                }
            } else {
                // With no presenter nothing can be launched. The failure is reported to both
                // collectors under a single-space name with the reason presenter_is_null.
                String reportName = " ";
                FailureReporter.reportIconClickFailure(reportName, "presenter_is_null");
                FFPMCollectManager.getInstance().collectError(reportName, "presenter_is_null");
                Logger.e(TAG, "mPresenter is null");
            }
        }
    }

    /**
     * Classifies a launch that did not start within the watchdog time. It checks the same waits as
     * runAfterLauncherReady in the same order: remote result unfinished, then a valid leash, then
     * the launcher not yet resumed. Anything else is filed as a config-change timeout.
     */
    public static void logClickTimeout(Alarm alarm) {
        if (!LauncherTransitionController.getInstance().isAnimResultFinish()) {
            FFPMCollectManager.getInstance().collectException("click but start activity out of time", "remote not end");
        } else if (AppTransitionAnimInfo.sLeashIsValid) {
            FFPMCollectManager.getInstance().collectException("click but start activity out of time", "recent not end");
        } else if (Launcher.getInstance() != null && !Launcher.getInstance().hasBeenResumed()) {
            FFPMCollectManager.getInstance().collectException("click but start activity out of time", "launcher not resume");
        } else {
            FFPMCollectManager.getInstance().collectException("click but start activity out of time", "config change time out");
        }
    }

    /**
     * Returns false for a null launcher. It also returns false when the custom layout container is
     * heading to a page other than 0 with a workspace alpha scroll rate above 0.95; for example,
     * page 1 at 0.97 gives false. Otherwise it returns isWorkspaceTranslated, and the other values
     * are only logged.
     */
    public static boolean canStartActivitySafely(Launcher launcher) {
        if (launcher == null) {
            return false;
        }
        if (launcher.getWorkspace() != null) {
            Logger.i(TAG, "really startActivitySafely isPageMoving:"
                    + launcher.getWorkspace().isPageMoving());
        }
        if (launcher.getCustomLayoutContainer() != null && launcher.getCustomLayoutContainer().getNextPage() != 0
                && launcher.getCustomLayoutContainer().getWorkspaceAlphaScrollRate() > 0.95d) {
            return false;
        }
        Logger.i(TAG, "really startActivitySafely isOnMiraFen:" + launcher.isWorkspaceTranslated());
        return launcher.isWorkspaceTranslated();
    }

    /**
     * Runs on the UI boost executor thread. It tests the predicate against the current launcher
     * instance, and when the test fails it sets the waiting-for-recents flag and then calls
     * launchApp with the captured position.
     */
    private void startActivityWhenIdle(Predicate<Launcher> canStart, final int[] pos) {
        if (canStart.test(Launcher.getInstance())) {
            return;
        }
        VivoLauncherHelper.INSTANCE.get(getContext()).setOpenAppWaitingRecentsAnim(true);
        ((IconPresenter) presenter).launchApp(pos);
    }

    /**
     * Final step of a queued click, on the UI thread. It resets the launch state to 0, cancels the
     * watchdog so no timeout is logged, and adjusts the recents controllers: it resets them for a
     * normal launch, or keeps them alive for a quick open. It marks the custom layout container as
     * opening and then hands the launch to the boost executor.
     */
    private void startActivityNow(boolean canQuickOpen, ItemInfo2 closeIteminfo, ItemInfo2 itemInfo, int[] pos) {
        Logger.i(TAG, "really startActivitySafely");
        LauncherTransitionController.getInstance().setLaunchState(0);
        if (pendingAlarm != null) {
            pendingAlarm.cancelAlarm();
        }
        Predicate<Launcher> canStart = ShortcutIcon::canStartActivitySafely;
        VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).printNotFinishedControllers("onClick");
        if (!canQuickOpen) {
            VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).resetUpsildeAndNavigationControllers(true);
        }
        if (canQuickOpen) {
            // For a quick open between two items that need dynamic blur, the wallpaper part of the
            // app-to-home animation is ended before the new launch.
            if (VivoAnimationUtils.getInstance().needsDynamicBlur(closeIteminfo, itemInfo)) {
                Logger.i(TAG, "items not support dynamic blur, endAppToHomeWallpaperAnim");
                VivoOtherActivityGestureProcessor.get(getContext()).endAppToHomeWallpaperAnim();
            }
            VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).addNotAbleFinishControllers();
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            CustomLayoutContainer customLayoutContainer = launcher.getCustomLayoutContainer();
            if (customLayoutContainer != null) {
                // The opening flag is set and its reset is posted right away, so the container
                // returns to normal by itself after the post runs.
                customLayoutContainer.setOpeningApp(true, "open");
                customLayoutContainer.postResetOpeningApp();
            }
        }
        Executors.UI_BOOST_EXECUTOR.executeWithTrace(() -> startActivityWhenIdle(canStart, pos), "UiBoostClick");
    }

    /**
     * Thin wrapper that waits for the remote animation result to finish, used as a continuation
     * after a config change.
     */
    private void runAfterRemoteEnd(final VivoLauncherHelper.ShortcutIconTask task) {
        runWhenRemoteNotAnimating(task);
    }

    /**
     * Thin wrapper that waits for the animation leash to become invalid, used as a continuation
     * after a config change.
     */
    private void runAfterRemoteAnim(final VivoLauncherHelper.ShortcutIconTask task) {
        runWhenRemoteAnimReady(task);
    }

    /**
     * Chooses the wait before a deferred launch. An unfinished remote result takes precedence over
     * a valid leash. On Android 13 and later, every case first waits for the config change through
     * runAfterConfigChange and only then for the remote condition. Earlier versions wait on the
     * remote condition directly, or run the task at once when nothing is pending.
     */
    private void runAfterLauncherReady(final VivoLauncherHelper.ShortcutIconTask task) {
        if (LauncherUtilities.FeatureSupport.isUpToAndroid13()) {
            if (!LauncherTransitionController.getInstance().isAnimResultFinish()) {
                runAfterConfigChange(() -> runAfterRemoteEnd(task));
            } else if (AppTransitionAnimInfo.sLeashIsValid) {
                runAfterConfigChange(() -> runAfterRemoteAnim(task));
            } else {
                runAfterConfigChange(task);
            }
        } else if (!LauncherTransitionController.getInstance().isAnimResultFinish()) {
            runWhenRemoteNotAnimating(task);
        } else if (AppTransitionAnimInfo.sLeashIsValid) {
            runWhenRemoteAnimReady(task);
        } else {
            task.run();
        }
    }

    /**
     * Reports the touched package, or an empty string when there is no presenter or component
     * name. It is run on the UI boost executor from ACTION_UP.
     */
    private void reportPackageClick() {
        DraverioHelper.notifyTouchApp(-1, this.presenter != null && this.presenter.getComponentName() != null ?
                this.presenter.getComponentName().getPackageName() : "", DraverioHelper.lastState);
    }

    /**
     * Applies the animator's current integer, which runs from 255 down to 0, as the alpha of the
     * current text colors. The title therefore fades without changing its hue.
     */
    private void updateTextAlpha(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        ColorStateList colors = getTextColors();
        int target = value.intValue();
        setTextColor(colors.withAlpha(target));
    }

    /**
     * Scales the slide distance by the animated fraction and truncates it to an int. For example,
     * offset 20 at value 0.55 gives 11 px, which setTwoIconTranslation splits into opposite signs
     * for the two icons.
     */
    private void updateMergeTranslation(int offset, ValueAnimator animation) {
        float scale = ((Float) animation.getAnimatedValue()).floatValue();
        setTwoIconTranslation((int)(scale * offset));
    }

    /**
     * Same calculation as updateMergeTranslation, used for the slide-in phase while the animated
     * value rises from 0 to 1.
     */
    private void updateMergeTranslationIn(int offset, ValueAnimator animation) {
        float scale = ((Float) animation.getAnimatedValue()).floatValue();
        setTwoIconTranslation((int)(scale * offset));
    }

    /**
     * Tapping the merge tips first closes any open arrow popup, with animation, and then merges
     * the linked pair.
     */
    private void onMergeTipsClick(View v) {
        AbstractFloatingView openPopup;
        if (Launcher.getInstance() != null
                && (openPopup = PopupContainerWithArrow.getOpenPopup(Launcher.getInstance())) != null
                && openPopup.isOpen()) {
            openPopup.close(true);
        }
        mergeIntoComponent();
    }

    /**
     * Places the merge tips view at the joint between the two icons. It starts from the screen
     * point of this icon's cell (or its drag-layer location), adds a direction-specific offset
     * inside the icon, then adds gap and cell-size terms for the icon's grid position. In menu
     * state every size is scaled by the workspace presenter's menu scale.
     */
    private void setMergeTipsPos(ImageView mergeTips) {
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        int screenX = getCellX();
        int screenY = getCellY();
        ViewParent parent = getParent().getParent();
        int[] screenPos = new int[2];
        // When the grandparent is a CellLayout, the base point comes from the cell coordinates.
        // Otherwise the base point is this view's location in the drag layer.
        if (parent instanceof CellLayout) {
            RegionPointUtil.getScreenPoint((CellLayout) parent, screenX, screenY, screenPos);
        } else {
            Launcher.getInstance().getDragLayer().getLocationInDragLayer(this, screenPos);
        }
        boolean isInMenuState;
        if (Launcher.getInstance().getState() == Launcher.LauncherState.MENU) {
            isInMenuState = true;
        } else {
            isInMenuState = false;
        }
        // 0.8 is used only when the workspace presenter cannot be reached, and the scale is
        // applied only in MENU state.
        float menuScaling = 0.8f;
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null
                && Launcher.getInstance().getWorkspace().getPresenter() != null) {
            menuScaling = Launcher.getInstance().getWorkspace().getPresenter().getMenuScale();
        }

        float scaling = 1.0f;
        if (isInMenuState) {
            scaling = menuScaling;
        }
        float height = getHeight() * scaling;
        float mergeTipsSize = getResources().getDimensionPixelSize(R.dimen.icon_merge_tips_size);
        float width = getResources().getDimensionPixelSize(R.dimen.icon_width);
        int deformY;
        // Items whose container is 0 or greater use the deform offset of layout type 5. Others use
        // the current layout type. The result shifts every vertical offset below.
        if (getInfo().getContainer() >= 0) {
            deformY = DeformIconStyleManager.getInstance().getDeformTranslateX(5, ThemeUtils.getIconRadiusSetting());
        } else {
            deformY = DeformIconStyleManager.getInstance().getDeformTranslateX(LayoutMetrics.currentLayoutType(),
                    ThemeUtils.getIconRadiusSetting());
        }
        if (isInMenuState) {
            mergeTipsSize = (int) (mergeTipsSize * menuScaling);
        }
        // Example for LEFT outside menu state: with a view width of 200 and an icon_width of 120,
        // offsetX = 200 - 60 = 140, and offsetY centers the tips on half the view height plus
        // deformY.
        if (mergeDirection == MergeDirection.LEFT) {
            offsetX = getWidth();
            if (isInMenuState) {
                offsetX *= menuScaling;
            }
            offsetX -= width / 2.0f;
            offsetY = height / 2.0f - mergeTipsSize / 2.0f + deformY;
        } else if (mergeDirection == MergeDirection.RIGHT) {
            offsetX = -width / 2.0f;
            offsetY = height / 2.0f - mergeTipsSize / 2.0f + deformY;
        } else if (mergeDirection == MergeDirection.BOTTOM) {
            offsetX = getWidth();
            if (isInMenuState) {
                offsetX *= menuScaling;
            }
            offsetX = (offsetX / 2.0f) - (width / 2.0f);
            offsetY = -mergeTipsSize / 2.0f + deformY;
        } else if (mergeDirection == MergeDirection.TOP) {
            offsetX = getWidth();
            if (isInMenuState) {
                offsetX *= menuScaling;
            }
            offsetX = (offsetX / 2.0f) - (width / 2.0f);
            offsetY = height - mergeTipsSize / 2.0f + deformY;
        }
        // During a layout switch or in menu-folder state, the position comes from the type-5 cell
        // sizes and the item's getAttributeType and getPriority. These are the values
        // mergeIntoComponent uses as column and row.
        boolean justDrawMergeTips = false;
        if (Launcher.getInstance() != null
                && (Launcher.getInstance().isInLayoutSwitch() || Launcher.getInstance().isMenuFolderState())) {
            justDrawMergeTips = true;
        }
        if (!justDrawMergeTips) {
            if (mergeDirection == MergeDirection.LEFT) {
                // Each half-step moves the tips by half a gap to sit between the cells. For
                // example, LEFT with a gap of 16 and column 2 adds 16 × 2.5 = 40 to offsetX.
                offsetX += getHorizontalSpacing(isInMenuState, menuScaling) * (0.5f + screenX);
                offsetY += getVerticalSpacing(isInMenuState, menuScaling) * screenY;
            } else if (mergeDirection == MergeDirection.RIGHT) {
                offsetX += getHorizontalSpacing(isInMenuState, menuScaling) * (screenX - 0.5f);
                offsetY += getVerticalSpacing(isInMenuState, menuScaling) * screenY;
            } else if (mergeDirection == MergeDirection.BOTTOM) {
                offsetX += getHorizontalSpacing(isInMenuState, menuScaling) * screenX;
                offsetY += getVerticalSpacing(isInMenuState, menuScaling) * (screenY - 0.5f);
            } else if (mergeDirection == MergeDirection.TOP) {
                offsetX += getHorizontalSpacing(isInMenuState, menuScaling) * screenX;
                offsetY += getVerticalSpacing(isInMenuState, menuScaling) * (screenY + 0.5f);
            }
        } else if (getInfo() != null && justDrawMergeTips) {
            if (mergeDirection == MergeDirection.LEFT) {
                offsetX += getInfo().getAttributeType() * LauncherEnvironmentManager.getInstance().getCellWidthByType(5)
                        + LauncherEnvironmentManager.getInstance().getCellWidthByType(5) / 2.0f;
                offsetY += getInfo().getPriority() * LauncherEnvironmentManager.getInstance().getCellHeightByType(5);
            } else if (mergeDirection == MergeDirection.RIGHT) {
                offsetX += (getInfo().getAttributeType() - 1) * LauncherEnvironmentManager.getInstance().getCellWidthByType(5)
                        + LauncherEnvironmentManager.getInstance().getCellWidthByType(5) / 2.0f;
                offsetY += getInfo().getPriority() * LauncherEnvironmentManager.getInstance().getCellHeightByType(5);
            } else if (mergeDirection == MergeDirection.BOTTOM) {
                offsetX += getInfo().getAttributeType() * LauncherEnvironmentManager.getInstance().getCellWidthByType(5);
                offsetY += (getInfo().getPriority() - 1) * LauncherEnvironmentManager.getInstance().getCellHeightByType(5)
                        + LauncherEnvironmentManager.getInstance().getCellHeightByType(5) / 2.0f;
            } else if (mergeDirection == MergeDirection.TOP) {
                offsetX += getInfo().getAttributeType() * LauncherEnvironmentManager.getInstance().getCellWidthByType(5);
                offsetY += getInfo().getPriority() * LauncherEnvironmentManager.getInstance().getCellHeightByType(5)
                        + LauncherEnvironmentManager.getInstance().getCellHeightByType(5) / 2.0f;
            }
        }
        // The offset is added to the base point and written as absolute X and Y, so the tips view
        // must live in a parent whose coordinates match that base point.
        float finalX = screenPos[0] + offsetX;
        float finalY = screenPos[1] + offsetY;
        Logger.d(TAG, "setMergeTipsPos offsetX=" + offsetX + " offsetY=" + offsetY
                + " finalX=" + finalX + " finalY=" + finalY);
        mergeTips.setX(finalX);
        mergeTips.setY(finalY);
    }

    /**
     * Moves the pair apart or together by equal and opposite amounts on the merge axis: dis 11
     * with LEFT gives this icon +11 and the partner -11 on X. Any direction other than LEFT, RIGHT
     * or TOP, including NONE, uses the last branch and moves on Y.
     */
    private void setTwoIconTranslation(int dis) {
        if (anotherIcon == null) {
            Logger.d(TAG, "setTwoIconTranslation: mAnotherReleatedIcon is null so return");
            return;
        }

        if (mergeDirection == MergeDirection.LEFT) {
            setTranslationX(dis);
            anotherIcon.setTranslationX(-dis);
        } else if (mergeDirection == MergeDirection.RIGHT) {
            setTranslationX(-dis);
            anotherIcon.setTranslationX(dis);
        } else if (mergeDirection == MergeDirection.TOP) {
            setTranslationY(dis);
            anotherIcon.setTranslationY(-dis);
        } else {
            setTranslationY(-dis);
            anotherIcon.setTranslationY(dis);
        }
    }

    /**
     * Reports zero children, and null for every index, so code that walks this icon through these
     * two methods treats it as a leaf.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public View getChildAt(int index) {
        return null;
    }

    public ShortcutIcon getAnotherReleatedIcon() {
        return anotherIcon;
    }

    public boolean getHideTitleByMergeRemindAnim() {
        return hideTitleByMergeRemindAnim;
    }

    public void setHideTitleByMergeRemindAnim(boolean hide) {
        hideTitleByMergeRemindAnim = hide;
    }

    /**
     * Spins the icon once around its Y axis: the value goes from 0 to 1 over 800 ms and is mapped
     * to 0 to 360 degrees. The notification badge is hidden while it turns and shown again
     * afterwards with the item's current notification count.
     */
    public void startRotateAnim() {
        if (isRotating) {
            return;
        }

        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            rotateAnimator.setDuration(800L);
            AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel is routed to the end handler, so a cancelled spin also resets the
                    // rotation, clears isRotating and restores the badge.
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setRotationY(0.0f);
                    isRotating = false;
                    int position = getPresenter().getInfo().getAttribute().getNotificationNum();
                    showNotificationBadge2(position, false);
                }

                @Override
                @SuppressLint("NewApi")
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    setRotationY(value * 360.0f);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The pivot is set at the start rather than at creation, so the spin uses the
                    // width measured at that moment.
                    setPivotX(getMeasuredWidth() / 2);
                    isRotating = true;
                    hideNotificationBadge(false, "startRotate-end");
                }
            };
            rotateAnimator.addListener(listener);
            rotateAnimator.addUpdateListener(listener);
        }
        rotateAnimator.start();
    }

    public boolean getDoneMergeAnim() {
        return mergeAnimDone;
    }

    public Rect getMergeIconRect() {
        return mergeIconRect;
    }

    /**
     * Clicks only launch from here when TalkBack is enabled. Ordinary taps launch from
     * onTouchEvent's ACTION_UP, which keeps a tap from launching twice.
     */
    @Override
    public void onClick(View v) {
        if (TalkBackManager.getInstance().isEnabled()) {
            performLaunchClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the QuadeTix process and for FolderIcon subclasses, only the inherited touch handling
        // applies.
        if (LauncherApplication.isQuadeTixProcess()) {
            return super.onTouchEvent(event);
        } else if (this instanceof FolderIcon) {
            return super.onTouchEvent(event);
        } else {
            boolean v = super.onTouchEvent(event);
            int action = event.getActionMasked();
            final Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return v;
            } else {
                final AllAppsContainerPresenter aaPresenter =
                        (AllAppsContainerPresenter) launcher.getDragLayer().getPresenter();
                boolean isInDragState;
                boolean isOnMirafen;
                boolean isMoving = false;
                switch (action) {
                    // On down, the press is consumed outright while the drawer's more-widget view
                    // is visible. Otherwise the press time is recorded, a restore of the icon
                    // click is posted when the workspace is translated or the custom layout
                    // container is moving, and the pressed look is shown only inside the touch
                    // area and outside drag mode.
                    case 0:
                        if (launcher.getDrawerContainer() != null
                                && launcher.getDrawerContainer().isMoreWidgetVisible()) {
                            Logger.d(TAG, "more widget icon click ");
                            return true;
                        } else {
                            isOnMirafen = Launcher.getInstance().isWorkspaceTranslated();
                            if (launcher.getCustomLayoutContainer() != null) {
                                isMoving = launcher.getCustomLayoutContainer().isMoving();
                            }
                            Logger.d(TAG, "Shortcut ACTION_DOWN, touchEvent: "
                                    + v + ":getAction:"
                                    + event.getAction() + ",isOnHib:" + isOnMirafen + ",isHibMoving:" + isMoving);
                            if ((isOnMirafen || isMoving) && launcher.getCustomLayoutContainer() != null) {
                                launcher.getCustomLayoutContainer().postRestoreIconClick();
                            }
                            touchDownTime2 = System.currentTimeMillis();
                            if (handleTouch(event) && !launcher.isInDragMode()) {
                                setIconPressed(true);
                            }
                        }
                        return v;
                    case 1:
                        final long time = System.currentTimeMillis();
                        final boolean isInClickArea = handleTouch(event);
                        final boolean allowClick = isRemovable();
                        Logger.d(TAG, "Shortcut ACTION_UP:" + time
                                + ",mDownEventTime:" + touchDownTime2 + ",isInClickArea:"
                                + isInClickArea + ",isMenuState:" + launcher.isMenuHandState()
                                + ",isMenuAllAppState:" + launcher.isMenuAllApps() + ",allowClick ="
                                + allowClick);
                        // A tap counts as a click if it was pressed in the click area, released
                        // within max(850, long-press timeout) - 10 ms, and the icon is removable.
                        // For example, with a 500 ms timeout the limit is 840 ms, so a 900 ms hold
                        // is not a click.
                        if (touchDownTime2 != -1
                                && (time - touchDownTime2)
                                <= Math.max(850, ViewConfiguration.getLongPressTimeout()) - 10L
                                && isInClickArea && allowClick) {
                            // Because && binds tighter than ||, this branch is taken outside the
                            // menu-hand and menu-all-apps states, and also whenever presenter is
                            // null.
                            if (!launcher.isMenuHandState() && !launcher.isMenuAllApps()
                                    || presenter == null) {
                                isInDragState = launcher.isInDragMode();
                                isOnMirafen = launcher.isWorkspaceTranslated();
                                isMoving = launcher.getCustomLayoutContainer() != null
                                        && launcher.getCustomLayoutContainer().isMoving();
                                if (launcher.getCustomLayoutContainer() != null) {
                                    Logger.d(TAG, "onTouchEvent WorkspaceAlphaScrollRate:"
                                            + launcher.getCustomLayoutContainer().getWorkspaceAlphaScrollRate()
                                            + ",isMiraFenMoving =" + isMoving + ",mNextPage ="
                                            + launcher.getCustomLayoutContainer().getNextPage());
                                }
                                // On the translated workspace, a click is blocked when the
                                // container is heading to page 0 or its alpha scroll rate is below
                                // 0.95. For example, page 1 at 0.97 allows the click, and a rate
                                // of 0.5 blocks it. When not translated, it is blocked only while
                                // the container is moving under the same conditions.
                                boolean isMiraFenMoving = false;
                                if (isOnMirafen) {
                                    isMiraFenMoving = launcher.getCustomLayoutContainer() != null
                                            && (launcher.getCustomLayoutContainer().getNextPage() == 0
                                            || launcher.getCustomLayoutContainer().getWorkspaceAlphaScrollRate() < 0.95d);
                                } else if (launcher.getCustomLayoutContainer() != null
                                        && launcher.getCustomLayoutContainer().isMoving()
                                        && (launcher.getCustomLayoutContainer().getNextPage() == 0
                                        || !(launcher.getCustomLayoutContainer().getWorkspaceAlphaScrollRate() > 0.95d))) {
                                    isMiraFenMoving = true;
                                }
                                Logger.d(TAG, "onTouchEvent isInDragState:" + isInDragState + ",isOnMirafen:" + isOnMirafen
                                        + ",isMiraFenMovingClick =" + isMiraFenMoving);
                                if (!isInDragState && !isMiraFenMoving) {
                                    // In the flat drawer, a release that ends a drag only clears
                                    // the drag flag and does not launch.
                                    if (LauncherEnvironmentManager.getInstance().isFlatDrawer()
                                            && aaPresenter.isDragStarted()) {
                                        aaPresenter.setDragStarted(false);
                                    } else {
                                        final LauncherTransitionController c = LauncherTransitionController.getInstance();
                                        boolean needReverseAnim = false;
                                        // If the reverse open animation is running for the same
                                        // item being tapped, and the window is not yet open, the
                                        // animation is restored instead of launching again.
                                        // Otherwise an unfinished open animation is ended here
                                        // when quick open is not supported, and an unfinished
                                        // close animation is always ended.
                                        BlurAnimController animApps = c.getActiveTarget();
                                        if (animApps != null && !animApps.isAllAnimFinished()
                                                && c.isReverseOpenRunning()) {
                                            Logger.d(TAG, "app open anim running");
                                            if (!animApps.isOpenWindow()) {
                                                ItemInfo2 animItemInfo = c.getWorkspaceItemInfo();
                                                ItemInfo2 clickItemInfo = presenter.getInfo();
                                                Logger.i(TAG, "onTouchEvent animItemInfo:" + animItemInfo);
                                                Logger.i(TAG, "onTouchEvent clickItemInfo:" + clickItemInfo);
                                                if (animItemInfo != null && animItemInfo.equals(clickItemInfo)) {
                                                    Logger.d(TAG, "onTouchEvent click item is opening, reverse animation");
                                                    needReverseAnim = true;
                                                }
                                            }
                                            if (!needReverseAnim && !Constants.SUPPORT_QUICK_OPEN_APP) {
                                                animApps.endAllAnimDefault();
                                            }
                                        }
                                        BlurAnimController closeAnimApps = c.getCurrentTarget();
                                        if (closeAnimApps != null && !closeAnimApps.isAllAnimFinished()) {
                                            Logger.d(TAG, "app close anim running");
                                            closeAnimApps.endAllAnimDefault();
                                        }

                                        // The package report goes to the boost executor so it does
                                        // not delay the launch that follows on this thread.
                                        Executors.UI_BOOST_EXECUTOR.execute(() -> reportPackageClick());
                                        Logger.i(TAG, "onTouchEvent needReverseAnim:" + needReverseAnim);
                                        if (!needReverseAnim) {
                                            Trace.traceBegin(8L, "ItemIcon-Clicked");
                                            performLaunchClick();
                                            Trace.traceEnd(8L);
                                        } else {
                                            c.restoreOpenAnim();
                                        }
                                    }
                                } else {
                                    // A blocked click is reported with the drag-mode and
                                    // translation flags. The isMiraFenMoving key carries the
                                    // isMoving value.
                                    FailureReporter.reportIconClickFailureWithItem(
                                            FailureReporter.toJson(
                                                    ReportParam.of("isInDragMode", String.valueOf(isInDragState)),
                                                    ReportParam.of("isOnMirafen", String.valueOf(isOnMirafen)),
                                                    ReportParam.of("isMiraFenMoving", String.valueOf(isMoving))),
                                            "check_launcher_state",
                                            getInfo() != null ? getInfo().getPackageName3() : "",
                                            getInfo() != null ? getInfo().getDescription() : "",
                                            getInfo());
                                }
                            } else if (!LauncherEnvironmentManager.getInstance().isFlatDrawer()) {
                                // In menu state outside the flat drawer, a click refreshes the
                                // presenter and marks the picked badge as shown. It is skipped
                                // while the app library's container is scrolled.
                                boolean isAllowShowTitle = true;
                                DrawerContainerView drawerContainer = launcher.getDrawerContainer();
                                if (drawerContainer != null
                                        && drawerContainer.getViewController() instanceof AppLibraryViewController) {
                                    isAllowShowTitle = !((AppLibraryViewController) drawerContainer
                                            .getViewController()).isAppContainerScrolled();
                                }
                                if (isAllowShowTitle) {
                                    presenter.refresh();
                                    pickedBadgeShown = true;
                                } else {
                                    Logger.w(TAG, "showPickedBadge isAppLibraryViewControllerSearchBoxHasContent true return !!");
                                }
                            } else {
                                ToastUtil.showToastNow(launcher,
                                        launcher.getResources().getString(R.string.alphabetidx_flag_picked_tips));
                            }
                        } else if ((launcher.isMenuHandState() || launcher.isMenuAllApps())
                                && presenter != null) {
                            if (LauncherEnvironmentManager.getInstance().isFlatDrawer()) {
                                if (aaPresenter.isDragStarted()) {
                                    aaPresenter.setDragStarted(false);
                                }
                            } else {
                                presenter.refresh();
                            }
                        }
                        // Every release ends the press: up state, pressed look, down time and the
                        // drawer's drag flag are all reset, whether or not a click happened.
                        setIsUpState(true);
                        setIconPressed(false);
                        touchDownTime2 = -1;
                        if (aaPresenter.isDragStarted()) {
                            aaPresenter.setDragStarted(false);
                        }
                        return v;
                    case 3:
                        // Cancel clears the press time so that a later ACTION_UP cannot count as a
                        // click. It restores the up state only when not dragging, then falls
                        // through to return the inherited result.
                        touchDownTime2 = -1;
                        if (Launcher.getInstance() != null && !Launcher.getInstance().isInDragMode()) {
                            setIsUpState(true);
                        }
                        setIconPressed(false);
                    default:
                        return v;
                }
            }
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return super.handleTouch(event);
    }

    /**
     * Unlinks this icon from its merge partner. Only this side is cleared, so the partner keeps
     * its own link until it is reset too.
     */
    public void resetRelatedIcon() {
        Logger.d(TAG, "resetReleatedIcon");
        mergeAnimDone = false;
        anotherIcon = null;
        mergeDirection = MergeDirection.NONE;
    }

    /**
     * Tests whether view is a single-cell ShortcutIcon whose component forms a twin pair with this
     * icon's component. Shortcut folders on either side are excluded. On a match both icons are
     * linked to each other, and true is returned.
     */
    public final boolean checkMergeComponent(View view, MergeDirection position) {
        if (view == null || !(view instanceof ShortcutIcon)) {
            return false;
        }
        ShortcutIcon icon = (ShortcutIcon) view;
        if (icon.getPresenter() == null) {
            Logger.d(TAG, "checkMergeComponentIcon.presenter is null.");
            return false;
        }
        ItemInfo2 itemInfo = icon.getPresenter().getInfo();
        if (!(itemInfo != null && itemInfo.isShortcutFolder()) && (getPresenter() == null
                || getPresenter().getInfo() == null
                || !getPresenter().getInfo().isShortcutFolder())) {
            if (itemInfo.getSpanX() <= 1 && itemInfo.getSpanY() <= 1) {
                // Assumes this icon's presenter and info are non-null. A missing component on
                // either side is compared as an empty string.
                String currentCmp = "";
                if (getPresenter().getInfo().getComponent2() != null) {
                    currentCmp = getPresenter().getInfo().getComponent2().flattenToString();
                }
                String targetCmp = "";
                if (itemInfo.getComponent2() != null) {
                    targetCmp = itemInfo.getComponent2().flattenToString();
                }
                // initRelatedIcon stores the opposite of the direction it is given. For example, a
                // match found with RIGHT leaves this icon with LEFT, and the partner, given LEFT,
                // stores RIGHT.
                if (CmpIconManager.getInstance().isTwinPair(currentCmp, targetCmp)) {
                    initRelatedIcon(icon, position, true);
                    icon.initRelatedIcon(this, getOppositeDirection(position), true);
                    Logger.d(TAG, "find top has another pos x = "
                            + itemInfo.getAttributeType() + " y = " + itemInfo.getPriority());
                    return true;
                } else {
                    return false;
                }
            } else {
                Logger.d(TAG, "find icon's span is bigger than 1");
                return false;
            }
        } else {
            Logger.d(TAG, "checkMergeComponentIcon.shortcut is not support merge.");
            return false;
        }
    }

    /**
     * Swaps LEFT with RIGHT and TOP with BOTTOM; NONE maps to NONE.
     */
    public final MergeDirection getOppositeDirection(MergeDirection position) {
        MergeDirection result = MergeDirection.NONE;
        if (position == MergeDirection.LEFT) {
            result = MergeDirection.RIGHT;
        } else if (position == MergeDirection.RIGHT) {
            result = MergeDirection.LEFT;
        } else if (position == MergeDirection.TOP) {
            result = MergeDirection.BOTTOM;
        } else if (position == MergeDirection.BOTTOM) {
            result = MergeDirection.TOP;
        }
        return result;
    }

    /**
     * Always NONE, so a pair without a stored direction stays without one in mergeIntoComponent.
     */
    public final MergeDirection getDefaultMergeDirection() {
        return MergeDirection.NONE;
    }

    /**
     * Links this icon to another. The direction stored is the opposite of position, not position
     * itself.
     */
    public void initRelatedIcon(ShortcutIcon another, MergeDirection position, boolean hasDoneMergeAnim) {
        anotherIcon = another;
        mergeDirection = getOppositeDirection(position);
        mergeAnimDone = hasDoneMergeAnim;
        Logger.d(TAG, "initReleatedIcon position=" + mergeDirection + " " +
                "hasDoneMergeAnim=" + hasDoneMergeAnim + " mMergePos=" + mergeDirection);
    }

    /**
     * Probes the right, left, lower and upper neighbour cells in that order, and the first twin
     * match wins. It works only when this icon's grandparent is a CellLayout and this icon spans a
     * single cell; otherwise it returns false.
     */
    public boolean tryMergeWithNeighbor() {
        ViewParent view = getParent();
        if (view != null) {
            view = view.getParent();
            if (view instanceof CellLayout) {
                CellLayout container = (CellLayout) view;
                if (getPresenter().getInfo().getSpanX() > 1 || getPresenter().getInfo().getSpanY() > 1) {
                    Logger.d(TAG, "current icon's span is bigger than 1");
                    return false;
                }
                int currentX = getCellX();
                int currentY = getCellY();
                if (checkMergeComponent(container.getViewAt(currentX + 1, currentY), MergeDirection.RIGHT)) {
                    return true;
                }
                if (checkMergeComponent(container.getViewAt(currentX - 1, currentY), MergeDirection.LEFT)) {
                    return true;
                }
                if (checkMergeComponent(container.getViewAt(currentX, currentY + 1), MergeDirection.BOTTOM)) {
                    return true;
                }
                if (checkMergeComponent(container.getViewAt(currentX, currentY - 1), MergeDirection.TOP)) {
                    return true;
                }
            }
            Logger.d(TAG, "find nothing");
        }
        return false;
    }

    /**
     * Replaces the linked pair with one component item. It titles the component from the twin
     * pair, orders the children and sets the cell and span from mergeDirection, and inserts a
     * component icon into the workspace cell layout. It then removes both icons and moves both
     * child items into the new component's container in the model.
     */
    public boolean mergeIntoComponent() {
        if (anotherIcon == null || !(anotherIcon instanceof ShortcutIcon)) {
            Logger.d(TAG, "willCreateComponent targetcell" +
                    " or dragIcon view's type is not correct ");
            return false;
        }
        ItemInfo2 dragInfo = getPresenter().getInfo();
        ItemInfo2 targetInfo = anotherIcon.getPresenter().getInfo();
        String compTitle = dragInfo.getPackageName3();
        ComponentGroupInfo componentInfo = new ComponentGroupInfo();
        String title = CmpIconManager.getInstance().getTwinTitle(compTitle,
                targetInfo.getPackageName3());
        componentInfo.updateTitle(title);
        int compCellX = dragInfo.getAttributeType();
        int compCellY = dragInfo.getPriority();
        int compSpanX = 1;
        int compSpanY = 1;
        if (mergeDirection == MergeDirection.NONE) {
            mergeDirection = getDefaultMergeDirection();
        }
        // The stored direction decides which icon is first and which cell is the origin. For
        // example, this icon at column 1 with LEFT and a partner at column 2 gives children (this,
        // partner) at column 1 spanning 2×1. RIGHT instead takes the partner's column; TOP and
        // BOTTOM work the same way on rows with a 1×2 span.
        switch (mergeDirection) {
            case LEFT: {
                componentInfo.addChildren(dragInfo, targetInfo);
                compSpanX = 2;
                break;
            }
            case RIGHT: {
                componentInfo.addChildren(targetInfo, dragInfo);
                compCellX = targetInfo.getAttributeType();
                compSpanX = 2;
                break;
            }
            case TOP: {
                componentInfo.addChildren(dragInfo, targetInfo);
                compSpanY = 2;
                break;
            }
            case BOTTOM: {
                componentInfo.addChildren(targetInfo, dragInfo);
                compCellY = targetInfo.getPriority();
                compSpanY = 2;
                break;
            }
            // For NONE, or any other value, the log is written and execution still continues with
            // a 1×1 component at this icon's cell.
            default:
                Logger.d(TAG, "wrong direction\uFF0C so return");
        }
        Logger.d(TAG, "willCreateComponent component loc compCellX="
                + compCellX + " compCellY=" + compCellY
                + " compSpanX=" + compSpanX + " compSpanY=" + compSpanY);
        // The cell and span place the component; the generated id goes to child limit.
        int componentId = CmpIconManager.getInstance().generateComponentId();
        componentInfo.setCellX(compCellX);
        componentInfo.setCellY(compCellY);
        componentInfo.setCellPosition(compCellX, compCellY);
        componentInfo.setSpanX(compSpanX);
        componentInfo.setSpanY(compSpanY);
        componentInfo.setChildLimit(componentId);
        ComponentIcon componentIcon = (ComponentIcon)
                IconFactory.createComponentIcon(componentInfo, false, true, false);
        componentIcon.startCloseAnim();
        // The Workspace is looked for three parents up; any other ancestor ends the merge with
        // false before views or the model are touched.
        ViewParent view = getParent();
        if (view != null) {
            view = view.getParent();
        }
        if (view != null) {
            view = view.getParent();
        }
        if (view instanceof Workspace) {
            Workspace workspace = (Workspace) view;
            long screenId = getPresenter().getInfo().getScreenId();
            CellLayout cellLayout = workspace.getCellLayoutById(screenId);
            // Nothing has been removed yet when the cell layout for this screen is missing, so
            // returning false leaves both icons in place.
            if (cellLayout == null) {
                Logger.e(TAG, "startCreateComponentIcon cellLayout is null, screenId : " + screenId);
                return false;
            } else {
                int containId = workspace.getIdAsContainerId();
                componentInfo.setScreenId(cellLayout.getScreenId());
                componentInfo.setContainer(containId);
                cellLayout.removeView(this);
                FolderInfo folderInfo;
                workspace.addItemAt(componentIcon, containId, cellLayout.getScreenId(),
                        compCellX, compCellY, compSpanX, compSpanY, false);
                cellLayout.removeView(anotherIcon);
                if (view instanceof FolderPagedView) {
                    folderInfo = ((FolderPagedView) view).getFolderInfo();
                    if (folderInfo != null) {
                        folderInfo.removeItemSimple(targetInfo);
                    }
                }
                Logger.d(TAG, " generateComponentId newComponentId = " + componentId);
                // Each location is cloned before its container is changed, so the item's current
                // location object is not edited in place; updateLocationInModel receives the new
                // copy.
                ItemLocation location = dragInfo.getLocation().clone();
                location.setContainer((long) componentId);
                dragInfo.updateLocationInModel(getContext(), location);
                location = targetInfo.getLocation().clone();
                location.setContainer((long) componentId);
                targetInfo.updateLocationInModel(getContext(), location);
                // The component itself is added to the model only after both children point at its
                // id.
                componentInfo.addItem(getContext());
                Logger.d(TAG, "update info dragInfo = " + dragInfo.toString());
                Logger.d(TAG, "update info otherCompInfo = " + targetInfo.toString());
                Logger.d(TAG, "update info componentInfo = " + componentInfo.toString());
                return true;
            }
        } else {
            Logger.d(TAG, "creating icon, but parent is not workspace");
            return false;
        }
    }

    /**
     * Plays the hint that two icons can merge. The pair slides together over 350 ms and back over
     * 500 ms, and the merge tips fade and scale in 650 ms after the set starts. The stored
     * direction is position itself, while the partner is given the opposite through
     * initRelatedIcon.
     */
    @SuppressLint("NewApi")
    public void startMergeRemindAnim(MergeDirection position, ShortcutIcon releatedIcon) {
        Logger.d(TAG, "startMergeRemindAnim position=" + position);
        anotherIcon = releatedIcon;
        mergeDirection = position;
        mergeAnimDone = true;
        releatedIcon.initRelatedIcon(this, position, true);
        mergeIconWidth = getResources().getDimensionPixelSize(R.dimen.combine_iamge_icon_move_width);
        mergeIconHeight = getResources().getDimensionPixelSize(R.dimen.combine_iamge_icon_move_height);
        boolean isHoriMerge = isHorizontalMerge();
        // Half of the resource size is used: for example, a move width of 40 px gives a slide of
        // up to 20 px for each icon in opposite directions.
        int moveLength = (isHoriMerge ? mergeIconWidth : mergeIconHeight) / 2;
        ValueAnimator mergeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mergeInAnimator.setDuration(350L);
        mergeInAnimator.setInterpolator(mergeInInterpolator);
        mergeInAnimator.addUpdateListener(animation -> ShortcutIcon.this.updateMergeTranslationIn(moveLength, animation));
        AnimatorSet scaleAnim = new AnimatorSet();
        if (Launcher.getInstance() != null) {
            MergeTipsView mergeTips = Launcher.getInstance().getMergeTipsView();
            int id = isHoriMerge ? R.drawable.mergetip_icon_merge_left : R.drawable.mergetip_icon_merge_up;
            Drawable mergeDrawable = getResources().getDrawable(id, null);
            mergeTips.setImageDrawable(mergeDrawable);
            mergeTips.setContentDescription(getResources().getString(R.string.merge_tips_description));
            TalkBackManager.setDelegate(mergeTips,
                    getResources().getString(R.string.taklback_merge_tips),
                    getResources().getString(R.string.taklback_merge_tips_talkback),
                    false);
            // The tips start transparent and are positioned before the scale-in, so they appear at
            // their final spot. Without a launcher instance the tips view is left alone and
            // scaleAnim stays empty.
            mergeTips.setAlpha(0.0f);
            mergeTips.setOnClickListener(view -> onMergeTipsClick(view));
            mergeTips.bringToFront();
            mergeTips.setVisibility(View.VISIBLE);
            setMergeTipsPos(mergeTips);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mergeTips, "scaleX", 0.3f, 1.0f);
            scaleXAnimator.setDuration(300L);
            scaleXAnimator.setInterpolator(scaleInterpolator);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mergeTips, "scaleY", 0.3f, 1.0f);
            scaleYAnimator.setDuration(300L);
            scaleYAnimator.setInterpolator(scaleInterpolator);
            ObjectAnimator alpahAnimator = ObjectAnimator.ofFloat(mergeTips, "alpha", 0.0f, 1.0f);
            alpahAnimator.setDuration(150L);
            alpahAnimator.setInterpolator(new LinearInterpolator());
            scaleAnim.play(scaleXAnimator).with(scaleYAnimator).with(alpahAnimator);
            // The same icon is handed to the tips view and has its title hidden below: this icon
            // for TOP, the partner for BOTTOM. Horizontal merges do neither.
            if (mergeDirection == MergeDirection.TOP) {
                mergeTips.setShortcutIcon(this);
            } else if (mergeDirection == MergeDirection.BOTTOM) {
                mergeTips.setShortcutIcon(anotherIcon);
            }
        }
        // The title fades from 255 to 0 over 100 ms. End and cancel both force alpha 0 and set the
        // hide flag, so the title stays hidden even if the fade is cut short.
        ValueAnimator textAlphaAnimator = ValueAnimator.ofInt(255, 0);
        textAlphaAnimator.setDuration(100L);
        textAlphaAnimator.setInterpolator(new LinearInterpolator());
        textAlphaAnimator.addUpdateListener(animation -> ShortcutIcon.this.updateTextAlpha(animation));
        textAlphaAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setHideTitleByMergeRemindAnim(true);
                ColorStateList colors = getTextColors();
                setTextColor(colors.withAlpha(0));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setHideTitleByMergeRemindAnim(true);
                ColorStateList colors = getTextColors();
                setTextColor(colors.withAlpha(0));
            }
        });

        ValueAnimator mergeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        mergeOutAnimator.setDuration(500L);
        mergeOutAnimator.setInterpolator(mergeOutInterpolator);
        mergeOutAnimator.addUpdateListener(animation -> ShortcutIcon.this.updateMergeTranslation(moveLength, animation));

        // End and cancel both zero the translation on the merge axis for both icons and mark the
        // merge animation done, so the pair always comes to rest at its layout position.
        mergeOutAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationCancel(Animator updateAnimator) {
                mergeAnimDone = true;
                if (isHoriMerge) {
                    setTranslationX(0);
                    getAnotherReleatedIcon().setTranslationX(0);
                } else {
                    setTranslationY(0);
                    getAnotherReleatedIcon().setTranslationY(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator updateAnimator) {
                mergeAnimDone = true;
                if (isHoriMerge) {
                    setTranslationX(0);
                    getAnotherReleatedIcon().setTranslationX(0);
                } else {
                    setTranslationY(0);
                    getAnotherReleatedIcon().setTranslationY(0);
                }
            }
        });
        final long delay = 650L;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(mergeInAnimator).before(mergeOutAnimator);
        // For TOP the title fade runs alongside the slide-in. For BOTTOM the partner's title is
        // cleared at once, using this icon's text colors with alpha 0.
        if (mergeDirection == MergeDirection.TOP) {
            animatorSet.play(mergeInAnimator).with(textAlphaAnimator);
        } else if (mergeDirection == MergeDirection.BOTTOM) {
            anotherIcon.setHideTitleByMergeRemindAnim(true);
            anotherIcon.setTextColor(getTextColors().withAlpha(0));
        }
        // after(delay) schedules the tips 650 ms after the set starts, which falls inside the 500
        // ms slide-back that begins at 350 ms.
        animatorSet.play(scaleAnim).after(delay);
        animatorSet.start();
    }

    public boolean isHorizontalMerge() {
        return mergeDirection == MergeDirection.RIGHT
                || mergeDirection == MergeDirection.LEFT;
    }

    /**
     * The launcher's vertical gap, scaled by the menu scale in menu state, used to shift the merge
     * tips by rows.
     */
    public final float getVerticalSpacing(boolean isInMenuState, float menuScaling) {
        float spacing = LauncherEnvironmentManager.getInstance().getVerticalGap();
        if (isInMenuState) {
            spacing *= menuScaling;
        }
        return spacing;
    }

    /**
     * The page start margin, scaled by the menu scale in menu state, used as the horizontal step
     * per column when placing the merge tips.
     */
    public final float getHorizontalSpacing(boolean isInMenuState, float menuScaling) {
        float spacing = LauncherEnvironmentManager.getInstance().getPageMarginStart();
        if (isInMenuState) {
            spacing *= menuScaling;
        }
        return spacing;
    }

    /**
     * Returns true for one hard-coded package name, or for a component listed in the
     * special-activities set. The hash code is computed only for the log line. In
     * performLaunchClick a true result stops quick open.
     */
    public final boolean isQuickOpenSupported(ItemInfo2 clickedItemInfo) {
        boolean supportedQuickOpen = false;
        if (clickedItemInfo != null) {
            int iconDrawablehashCode = -1;
            if (clickedItemInfo instanceof ServiceItemInfo) {
                iconDrawablehashCode = ((ServiceItemInfo) clickedItemInfo).getSuggestIcon().hashCode();
            } else if (clickedItemInfo.getItemIcon() != null) {
                iconDrawablehashCode = clickedItemInfo.getItemIcon().hashCode();
            }
            Logger.i(TAG, "onClick: canQuickOpen itemInfo " + iconDrawablehashCode + ","
                    + "componentName:" + (clickedItemInfo.getComponent2() == null
                    ? clickedItemInfo.getPackageName3() : clickedItemInfo.getComponent2().toShortString()));
            boolean canQuickOpenSmartMultiWindow = clickedItemInfo.getPackageName3()
                    .equals("com.vivo.smartmultiwindow");
            boolean specialQuickLaunch = LauncherSpecialConstants.specialActivities
                    .contains(clickedItemInfo.getComponent2());
            if (canQuickOpenSmartMultiWindow || specialQuickLaunch) {
                supportedQuickOpen = true;
            }
        }
        return supportedQuickOpen;
    }

    /**
     * Reports whether the item's package owns any of the animation's app targets, matching the
     * real, base or original activity of each task. It returns false when there are no targets, no
     * item, or on versions below Android 14.
     */
    public final boolean isPackageRunning(AppTransitionAnimInfo targetInfo, ItemInfo2 itemInfo) {
        if (targetInfo == null || targetInfo.getAppsCompat() == null) {
            return false;
        }
        if (itemInfo == null || !LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
            return false;
        }
        for (RemoteAnimationTargetCompat target : targetInfo.getAppsCompat()) {
            if (target != null && target.taskInfo != null) {
                if (target.taskInfo.realActivity != null
                        && itemInfo.getPackageName3() != null
                        && itemInfo.getPackageName3().equals(target.taskInfo.realActivity.getPackageName())) {
                    return true;
                }
                if (target.taskInfo.baseActivity != null
                        && itemInfo.getPackageName3() != null
                        && itemInfo.getPackageName3().equals(target.taskInfo.baseActivity.getPackageName())) {
                    return true;
                }
                if (target.taskInfo.origActivity != null
                        && itemInfo.getPackageName3() != null
                        && itemInfo.getPackageName3().equals(target.taskInfo.origActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null task is ignored. The task runs at once when no leash is valid, and otherwise is
     * handed to the transition controller to run when it finishes.
     */
    public void runWhenRemoteAnimReady(Runnable task) {
        if (task == null) {
            return;
        }
        if (!AppTransitionAnimInfo.sLeashIsValid) {
            Logger.d(TAG, "remote anim do start Activity");
            task.run();
        } else {
            LauncherTransitionController.getInstance().setFinishRunnable(task);
        }
    }

    /**
     * A null task is ignored. The task runs at once when the remote animation result has finished,
     * and otherwise is given to the transition controller as its start runnable.
     */
    public void runWhenRemoteNotAnimating(Runnable task) {
        if (task == null) {
            return;
        }
        if (LauncherTransitionController.getInstance().isAnimResultFinish()) {
            Logger.d(TAG, "remote anim do start Activity");
            task.run();
        } else {
            LauncherTransitionController.getInstance().setStartRunnable(task);
        }
    }

    /**
     * Runs the task at once when there is no launcher, when the display is portrait, or when the
     * config change has timed out. Otherwise it is stored as the launcher's pending runnable.
     * Rotation and navigation mode are only logged.
     */
    public void runAfterConfigChange(Runnable task) {
        if (task == null) {
            return;
        }
        int rotation = VivoDisplayHelper.get(LauncherApplication.getInstance()).getDisplayRotaion();
        boolean isPortarit = VivoDisplayHelper.get(LauncherApplication.getInstance()).isPortarit();
        final SysUINavigationMode mode = SysUINavigationMode.INSTANCE.get(LauncherApplication.getInstance());
        Logger.i(TAG, "runTaskAfterLauncherConfigChange startQuickApp device " +
                "rotation:" + rotation + ", isPortarit:" + isPortarit
                + ", isConfigchangeTimeout:"
                + (Launcher.getInstance() != null && Launcher.getInstance().isConfigChangeTimeout())
                + mode.getMode());
        if (Launcher.getInstance() == null || isPortarit || Launcher.getInstance().isConfigChangeTimeout()) {
            task.run();
        } else {
            Launcher.getInstance().setPendingRunnable(task);
        }
    }

    /**
     * Delegates to the inherited setter; presenter is then read by the click and merge code above.
     */
    public void setPresenter(IconPresenter presenter) {
        super.setPresenter(presenter);
    }
}
