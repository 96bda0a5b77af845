/*
 * Builds and animates the per-task options menu that pops up over a task card in recents, offering
 * lock/unlock, app info, pinning, screen mirroring, split screen and small-window actions
 * depending on the task and device state. showForTask creates the view, attaches it to the
 * TaskView and calls populateAndShowForTask, which picks sizes from rotation and layout mode,
 * fills a vertical LinearLayout through addMenuOptions, sizes the panel, and posts animateOpen.
 * Every option click calls animateClose, or in one branch of the small-window option hands off to
 * SmartWindowHelper without closing. The close animation ends in closeComplete, which removes the
 * view and reports the closed state through the open-change listener. mClosing keeps a close from
 * being started twice while one is running, and the accessibility importance of the other task
 * views is saved on open and restored on close.
 */
package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.nightmode.NightModeHelper;

import com.android.launcher3.R;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.RoundedRectRevealOutlineProvider;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.android.quickstep.multiwindow.SmartWindowHelper;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.ScreenMirroringUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.FlipTemperatureHelper;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.android.quickstep.utils.QuickstepConstants;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.torviria.widget.scrollbar.VFastScrollView;

import launcher.transition.LauncherTransitionController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.accessibility.AccessibilityUtils;

public class VivoTaskMenuView extends VFastScrollView {

    private static final String TAG = "VivoTaskMenuView";

    /**
     * Alpha applied to the split-screen option's title and icon when the task is mirroring, so it
     * appears disabled.
     */
    private static final float MENU_OPRIONS_DISABLE_ALPHA = 0.3f;

    /**
     * Minimum option count at which relayoutIfNeed moves the panel in landscape grid mode.
     */
    private static final int MENU_OPTIONS_THRESHOLD = 5;

    public static final String SMARTMULTIWINDOW_PACKAGE_NAME = "com.vivo.smartmultiwindow";

    private static final int MENU_PANEL_ELEVATION_DP = 40;

    private static final int REVEAL_OPEN_DURATION = 300;

    private static final int REVEAL_CLOSE_DURATION = 250;

    private static final Interpolator ANIM_INTERPOLATOR = new PathInterpolator(
            0.25f, 0.1f, 0.25f, 1f);

    private static final int NIGHT_MODE_BG = Color.parseColor("#FF242424");

    private static final int NIGHT_MODE_TEXT = Color.parseColor("#FFF7F7F7");
    private static final int RELAYOUT_MARGIN_TOP_AMEND = 40;

    // miniprogrammer speed up app type
    public static final int SPEED_UP_APP_TYPE_HYBRID = 6;

    /**
     * Built lazily by ensureOutlineProvider and rebuilt when the corner radius changes; drives
     * both the clip outline and the reveal animation.
     */
    private RoundedRectRevealOutlineProvider mOutlineProvider;
    /**
     * Holds one option row plus one divider per addMenuOption call, with the trailing divider
     * removed at the end of addMenuOptions.
     */
    private LinearLayout mLinearLayout;
    private TaskView mTaskView;
    /**
     * Only one open/close set runs at a time; a running one is ended before a new one is built.
     */
    private AnimatorSet mOpenCloseAnimator;
    private boolean mIsOpen;
    /**
     * True from the start of a close animation until its end callback, so animateClose ignores
     * repeat calls meanwhile.
     */
    private boolean mClosing;

    // Landscape or portrait
    private boolean mHorizontal;

    // Layout mode grid or linear
    private boolean mLayoutModeGrid;

    /**
     * Surface rotation constant, read from the task stack when present and otherwise from the
     * display; ROTATION_270 flips the touch delegate rectangle.
     */
    private int mRotation = 0;

    // Menu options count has been added to view
    private int mOptionsCount;

    /**
     * Row height in dp: 39 in landscape and 48 in portrait, set by populateAndShowForTask before
     * any option is added.
     */
    private int menuOptionItemHeightDp;

    /**
     * Top padding in dp (and bottom padding when all options fit): 14 in landscape and 17 in
     * portrait.
     */
    private int paddingTopAndBottomDp;

    /**
     * Receives the new value on every setIsOpen call, even when the value did not change.
     */
    private Consumer<Boolean> mIsOpenChangeListener;

    private float mDensity;

    private View mRecentsView = null;

    private static final String PERMISSION_CONTROLLER_PACKAGE_NAME =
            "com.android.permissioncontroller";
    private final LauncherAppsCompat mLauncherApps;
    /**
     * Starts at -1 so the first ensureOutlineProvider call always builds the provider.
     */
    private float mCornerRadius = -1;
    /**
     * Elevation given to the task view while the menu is open, 4 dp converted to pixels in the
     * constructor.
     */
    private float mElevation;
    /**
     * Delay passed to TalkBackManager.postFocusAndRun before focusing the first option after the
     * open animation.
     */
    public static int TALKBACK_POP_TIME = 1500;
    /**
     * Accessibility importance of the target task view saved in animateOpen and restored on every
     * task view in animateClose.
     */
    private int mImportantForAccessibility;
    private Context mContext;

    public VivoTaskMenuView(Context context) {
        super(context);
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        // The background is chosen here from the night-mode state and then disableNightMode is
        // applied to this view, so the colors set in code are the ones shown.
        if (NightModeHelper.isNightMode()) {
            setBackgroundColor(NIGHT_MODE_BG);
        } else {
            setBackgroundColor(Color.WHITE);
        }
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        NightModeHelper.disableNightMode(this);
        mLauncherApps = LauncherAppsCompat.getInstance(context);
        mElevation = RecentsUtils.dpToPx(mContext, 4);
    }

    /**
     * Shorthand that adds an option which is marked important for accessibility.
     */
    private void addMenuOption(int stringRes, int drawableRes, View.OnClickListener onClickListener) {
        addMenuOption(stringRes, drawableRes, onClickListener, true);
    }

    private void addMenuOptions() {
        Task task = mTaskView.getTask();
        // Without a task key no package is known, so the menu stays empty and is not added to this
        // scroll view.
        if (task == null || task.key == null) {
            LogUtils.e(TAG, "addMenuOptions error: task or key is null");
            return;
        }
        boolean isFenvaTec = FenvaTecHelper.getInstance(mContext)
                .isFenvaTec(OverviewComponentObserver.get(mContext).getHomeIntentClassName());

        // Both names start as the task package; for mini-program tasks with an app id below, the
        // whitelist calls use the app id with type 6 while the blacklist check uses the host
        // package.
        String appPackageName = task.key.getPackageName();
        String windowPackageName = task.key.getPackageName();
        int appType  = task.key.userId;

        if (MiniProgrammerUtils.isMiniProgrammer(task)) {
            String appId = MiniProgrammerUtils.getAppID(task);
            String hostPackageName = TaskUtils.getPackageName(task);
            if (!TextUtils.isEmpty(appId)) {
                appPackageName = appId;
                windowPackageName = hostPackageName;
                appType = SPEED_UP_APP_TYPE_HYBRID;
            } else {
                LogUtils.i(TAG, "hybrid get appId failed, appId is null");
            }
        }
        final String finalWindowPackageName = windowPackageName;
        final String finalPackageName = appPackageName;
        final int finalAppType = appType;
        // Lock state is captured when the menu is built; each click handler passes its negation as
        // the new state to reporting and to the task view labels.
        boolean positiveControlApp = task.ext.isVivoLocked();
        // On virtual system the lock, app info, pinning and mirroring options are not offered.
        if (!isFenvaTec) {
            // Packages on the speed-up blacklist get neither lock nor unlock.
            if (!WhiteListHelper.getInstance(mContext).isSpeedUpBlackList(windowPackageName)) {
                if (positiveControlApp) {
                    addMenuOption(R.string.recents_task_view_unlock, R.drawable.vivo_icon_task_menu_unlock, v -> {
                        LogUtils.i(TAG, "click unlock");
                        TalkBackManager.getInstance().sendAnnouncement(AccessibilityUtils.formatWithResource(R.string.speech_unlocked, task.title));
                        animateClose();
                        WhiteListHelper.getInstance(getContext()).removeAppFromSpeedUpWhiteList(finalWindowPackageName, finalAppType);
                        getTaskPackageName().ifPresent(packageName ->
                                RecentsReportHelper.getInstance(mContext).reportClickTaskLock(packageName, !positiveControlApp));
                        if (mTaskView != null) {
                            mTaskView.updateLabelDescription(!positiveControlApp);
                            mTaskView.setupAccessibilityInfo(!positiveControlApp);
                        }
                    });
                } else {
                    addMenuOption(R.string.recents_task_view_lock, R.drawable.vivo_icon_task_menu_lock, v -> {
                        LogUtils.i(TAG, "click lock");
                        TalkBackManager.getInstance().sendAnnouncement(AccessibilityUtils.formatWithResource(R.string.speech_locked, task.title));
                        animateClose();
                        // Persisted apps are not added to the whitelist and no lock click is
                        // reported, but the task view labels are still switched to locked.
                        if (!CustomManager.getInstance(mContext).isPersistApps(finalPackageName)) {
                            WhiteListHelper.getInstance(getContext()).addAppToSpeedUpWhiteList(finalPackageName, finalAppType, 1);
                            getTaskPackageName().ifPresent(packageName ->
                                    RecentsReportHelper.getInstance(mContext).reportClickTaskLock(packageName, !positiveControlApp));
                        }
                        if (mTaskView != null) {
                            mTaskView.updateLabelDescription(!positiveControlApp);
                            mTaskView.setupAccessibilityInfo(!positiveControlApp);
                        }
                    });
                }
            }

            addMenuOption(R.string.recents_task_app_info, R.drawable.vivo_icon_task_menu_info, v -> {
                LogUtils.i(TAG, "click app info");
                animateClose();
                // With TalkBack on, each visible task view gets the app-info announcement as its
                // description and a cleared delegate before the settings activity starts.
                if (TalkBackManager.getInstance().isEnabled()) {
                    ArrayList<Task> topVisibleTasks = mTaskView.getTaskStackView().getStack().getTasks();
                    for (int i = 0; i < topVisibleTasks.size(); i++) {
                        View taskView = mTaskView.getTaskStackView().getChildViewForTask(topVisibleTasks.get(i));
                        if (taskView != null) {
                            taskView.setContentDescription(mContext.getString(R.string.speech_enter_app_info));
                            TalkBackManager.setDelegate(taskView, null, null, false);
                        }
                    }
                }
                // Resets the launcher's open-animation listener before startAppInfoActivity
                // launches the details screen.
                LauncherTransitionController.getInstance().resetOpenAnimListener();
                startAppInfoActivity(task);
            });

            // Pinning requires no split screen, an active system UI proxy, pinning enabled in
            // settings, no pinned task already, a non-virtual-system component and TalkBack off.
            if (!mTaskView.getTaskStackView().isInSplitScreenMode()
                    && SystemUiProxy.INSTANCE.get(mContext).isActive()
                    && ActivityManagerWrapper.getInstance().isScreenPinningEnabled()
                    && !ActivityManagerWrapper.getInstance().isLockToAppActive()
                    && !FenvaTecHelper.getInstance(mContext).isFenvaTec(task.key.getComponent().getClassName()) && !TalkBackManager.getInstance().isEnabled()) {
                addMenuOption(R.string.start_pinning, R.drawable.vivo_icon_task_menu_pin, v -> {
                    animateClose();
                    LogUtils.d(TAG, "click pin");
                    // Pinning starts only after the task launch reports success; a failed launch
                    // is reported back to the task view instead.
                    Consumer<Boolean> pinningCallback = (pinningStarted) -> {
                        if (pinningStarted) {
                            SystemUiProxy.INSTANCE.get(mContext).
                                    startScreenPinning(mTaskView.getTask().key.id);
                        } else {
                            mTaskView.notifyTaskLaunchFailed("VivoTaskMenuView");
                        }
                    };
                    mTaskView.launchTask(true, pinningCallback, getHandler());
                    getTaskPackageName().ifPresent(packageName ->
                            RecentsReportHelper.getInstance(mContext)
                                    .reportClickTaskPin(packageName, mTaskView.getTask().ext.isVivoLocked()));
                });
            }

            // Mirroring option is shown only when the utility accepts the task's package.
            if (ScreenMirroringUtils.isSupportShowMirrorOption(getTaskPackageName().get())) {
                addMenuOption(R.string.start_miracast, 2131232817, v -> {
                    LogUtils.i(TAG, "click upnpServerApp");
                    animateClose();
                    ScreenMirroringUtils.startUpnpServerApp(mContext, task, getTaskPackageName().get(), mTaskView);
                });
            }
        }

        // Split screen needs a dockable task, no split already, the smart multi-window package
        // installed, a non-virtual-system task and TalkBack off; the option is added as not
        // important for accessibility.
        if (task.isDockable && !mTaskView.getTaskStackView().isInSplitScreenMode() && RecentsUtils.isPackageExist(mContext, SMARTMULTIWINDOW_PACKAGE_NAME) && !TaskUtils.isFenvaTecTask(task) && !TalkBackManager.getInstance().isEnabled()) {
            addMenuOption(R.string.recents_split_rct, R.drawable.vivo_icon_task_menu_splitscreen, v -> {
                LogUtils.i(TAG, "click split screen");
                // While mirroring, the click is ignored and the menu stays open; addMenuOption has
                // already dimmed this option in that state.
                if (task.ext.isMirroring()) {
                    LogUtils.d(TAG, "split-screen is disabled in miracast mode");
                    return;
                }
                animateClose();
                VivoUpdateMonitor monitor = VivoUpdateMonitor.getInstance(mContext);
                // Under temperature protection only a tip is shown; otherwise the task is launched
                // and split screen is entered from the runnable the task view runs after the
                // launch.
                if (monitor.isHeightTempProtect()) {
                    FlipTemperatureHelper.getInstance(mContext).showTemperatureTip(1);
                } else {
                    mTaskView.launchTask(true);
                    mTaskView.setPendingTaskAfterLaunchTask(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(TAG, "run() called");
                            ScreenSplitHelper.get(getContext()).enterSplitScreen("reas_rct");
                        }
                    });
                    getTaskPackageName().ifPresent(packageName ->
                            RecentsReportHelper.getInstance(mContext)
                                    .reportClickTaskSplitScreen(packageName, mTaskView.getTask().ext.isVivoLocked()));
                }
            }, false);
        }

        // Small-window support is checked against the top activity's package on newer SDKs, not
        // only the task's own package.
        String pkgName = getTargetPackageName(task, finalPackageName);
        if (!QuickstepConstants.SmallWindowBlackList.contains(pkgName) &&
                QuickstepConstants.SmallWindowBlackList.supportSmartWindow(pkgName, task.getTopActivityName())
                && !TalkBackManager.getInstance().isEnabled()) {
            addMenuOption(R.string.recents_small_window, 2131232819, v -> {
                VivoUpdateMonitor monitor = VivoUpdateMonitor.getInstance(mContext);
                if (monitor.isHeightTempProtect()) {
                    animateClose();
                    FlipTemperatureHelper.getInstance(mContext).showTemperatureTip(0);
                } else {
                    // Hands this view to SmartWindowHelper with the orientation; the menu is not
                    // closed here by this class.
                    SmartWindowHelper.get().init(this).trigger(mHorizontal);
                }
            }, false);
        }
        // Drop the divider after the last option
        if (mLinearLayout.getChildCount() > 0) {
            mLinearLayout.removeViewAt(mLinearLayout.getChildCount() - 1);
        }
        // The filled list becomes this scroll view's only child, which animateOpenOrClosed reads
        // back with getChildAt(0).
        addView(mLinearLayout);
    }

    /**
     * Returns empty when the task or its key is missing or the package name is null or empty, so
     * reporting calls are skipped through ifPresent.
     */
    private Optional<String> getTaskPackageName() {
        String packageName = null;
        if (mTaskView.getTask() != null && mTaskView.getTask().key != null) {
            packageName = mTaskView.getTask().key.getPackageName();
        }
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        return Optional.of(packageName);
    }

    /**
     * Shared open/close path: updates the outline, ends any running animation, tells the task view
     * and stack about the menu state, then plays the reveal and alpha animators together.
     */
    private void animateOpenOrClosed(boolean closing) {
        ensureOutlineProvider();
        if (mOpenCloseAnimator != null && mOpenCloseAnimator.isRunning()) {
            mOpenCloseAnimator.end();
        }

        // Task view state is switched immediately, before the animation runs, so the more-icon and
        // stack react at the start of open or close.
        mTaskView.setMoreViewIcon(!closing, true);
        TaskStackView taskStack = mTaskView.getTaskStackView();
        if (taskStack != null) {
            taskStack.onTaskMenuShowOrHide(!closing);
            // With a task stack, the task view is raised only in grid mode; with no stack it is
            // always raised while open.
            if (taskStack.isGridMode()) {
                mTaskView.setElevation(closing ? 0 : mElevation);
            }
        } else {
            mTaskView.setElevation(closing ? 0 : mElevation);
        }

        mOpenCloseAnimator = new AnimatorSet();
        if (closing) {
            mClosing = true;
        }

        Animator outlineAnimator = mOutlineProvider.createRevealAnimator(this, closing);
        outlineAnimator.setInterpolator(ANIM_INTERPOLATOR);
        outlineAnimator.setDuration(closing ? REVEAL_CLOSE_DURATION : REVEAL_OPEN_DURATION);
        mOpenCloseAnimator.play(outlineAnimator);

        // The open branch arms the landscape-grid touch delegate and focuses the first row for
        // TalkBack; the close branch removes the view through closeComplete.
        mOpenCloseAnimator.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Calling super keeps the base listener's end handling, which decides whether
                // onAnimationSuccess runs.
                super.onAnimationEnd(animation);
                if (closing) {
                    mClosing = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(VISIBLE);
                LogUtils.d(TAG, "openCloseAnimator start");
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                if (closing) {
                    closeComplete();
                } else {
                    requestTouchEventIfNeed();
                    ViewGroup group = (ViewGroup) getChildAt(0);
                    if (group != null) {
                        TalkBackManager.postFocusAndRun(group.getChildAt(0), TALKBACK_POP_TIME, null);
                    }
                }
            }
        });

        // Alpha fades over 150 on close and 300 on open, while the reveal takes 250 and 300, so on
        // close the panel is transparent before the outline finishes shrinking.
        Animator alphaAnimator = ObjectAnimator.ofFloat(this, ALPHA, !closing ? 1.0f : 0.0f);
        alphaAnimator.setInterpolator(ANIM_INTERPOLATOR);
        alphaAnimator.setDuration(closing ? 150 : 300);
        mOpenCloseAnimator.play(alphaAnimator);

        mOpenCloseAnimator.start();
    }

    /**
     * Final step of closing: detaches from the task view, notifies the open-change listener with
     * false and resets the option count for any later reuse.
     */
    private void closeComplete() {
        mTaskView.removeView(this);
        setIsOpen(false);
        mOptionsCount = 0;
    }

    private void ensureOutlineProvider() {
        // Radius comes from TaskCornerRadius each time, so a changed radius rebuilds the provider
        // at the task view's current scale.
        float cornerRadius = TaskCornerRadius.get(mContext, 4);
        if (mOutlineProvider == null || mCornerRadius != cornerRadius) {
            mCornerRadius = cornerRadius;
            updateOpenCloseOutlineProvider(mTaskView.getScale());
            setOutlineProvider(mOutlineProvider);
            setClipToOutline(true);
        }
    }

    /**
     * Number of rows that fit before the panel scrolls: landscape grid 3, landscape linear 4,
     * portrait grid 4, portrait linear 6.
     */
    private int getItemCount() {
        LogUtils.d(TAG, "getItemCount: isLandScape=" + mHorizontal + ",isModeGrid=" + mLayoutModeGrid);
        if (mHorizontal) {
            return mLayoutModeGrid ? 3 : 4;
        }
        return mLayoutModeGrid ? 4 : 6;
    }

    private String getTargetPackageName(Task task, String packageName) {
        // On SDK U and later, the top activity's package wins unless it is empty or the permission
        // controller, which would otherwise stand in for the app that opened it.
        String topName = task.getTopActivityPackageName();
        if (FeatureUtils.SDK_AT_LEAST_U && !TextUtils.isEmpty(topName)
                && !TextUtils.equals(topName, PERMISSION_CONTROLLER_PACKAGE_NAME)) {
            return topName;
        }
        return packageName;
    }

    /**
     * Screen-space bounds of a view, used as the source rectangle for the app details launch.
     */
    private Rect getViewBounds(View v) {
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        return new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
    }

    private void populateAndShowForTask(TaskView taskView) {
        // mTaskView must be set first because addMenuOptions and both relayout methods read it.
        mTaskView = taskView;
        TaskLayoutState layoutState = taskView.getTaskStackView().getTaskLayoutState();
        mLayoutModeGrid = layoutState != null && layoutState.getLayoutMode() == 4;
        if (mTaskView.getTaskStackView() != null) {
            mRotation = mTaskView.getTaskStackView().getLayoutRotation();
        } else {
            mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        }
        // Rotations 90 and 270 count as landscape, which picks 14 dp padding and 39 dp rows; 0 and
        // 180 give 17 dp and 48 dp.
        mHorizontal = mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270;
        paddingTopAndBottomDp = mHorizontal ? 14 : 17;
        menuOptionItemHeightDp = mHorizontal ? 39 : 48;
        mLinearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(lp);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Options are added before relayoutLocation because its height choice depends on
        // mOptionsCount.
        addMenuOptions();

        relayoutLocation();

        final int itemCount = getItemCount();
        // When options overflow the visible rows the bottom padding is dropped, so the fixed
        // height ends mid-row instead of on a padded edge.
        if (mOptionsCount > itemCount) {
            setPadding(0, Math.round(paddingTopAndBottomDp * mDensity), 0, 0);
        } else {
            setPadding(0, Math.round(paddingTopAndBottomDp * mDensity), 0,
                    Math.round(paddingTopAndBottomDp * mDensity));
        }

        // Runs after relayoutLocation because it edits the layout params that method just set.
        relayoutIfNeed();
        // Kept invisible until the posted runnable starts the open animation.
        setVisibility(View.INVISIBLE);
        post(() -> {
            setVisibility(VISIBLE);
            animateOpen();
        });
    }

    private void relayoutIfNeed() {
        // Only landscape grid mode with at least five options is moved; the panel is then placed
        // beside the thumbnail at a horizontal offset from the task view, on the left margin for
        // RTL and the right margin otherwise.
        if (!shouldRequestTouchEvent()) {
            return;
        }

        if (mOptionsCount < MENU_OPTIONS_THRESHOLD) {
            return;
        }

        float[] loc = new float[2];
        mTaskView.getMenuViewLocForRelayout(loc);
        boolean rtl = RecentsUtils.isRtl(mContext);
        float marginLeft = rtl ? loc[0] : 0.0f;
        float marginRight = rtl ? 0.0f : loc[0];

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int marginTop = mTaskView.getThumbnail().getTop();
        lp.setMargins((int) marginLeft, marginTop, (int) marginRight, 0);

        LogUtils.d(TAG, String.format("relayoutIfNeed: loc=%s, marginLeft=%s, " +
                "marginRight=%s, marginTop=%s", Arrays.toString(loc), marginLeft, marginRight, marginTop));

        setLayoutParams(lp);
    }

    private void relayoutLocation() {
        // Narrower panel on virtual system and in portrait grid mode
        int width = (FenvaTecHelper.getInstance(mContext).isFenvaTec()
                || (mLayoutModeGrid && !mHorizontal)) ? 119 : 148;
        float height;

        int marginTop = mTaskView.getThumbnail().getTop();
        FrameLayout.LayoutParams lp;

        final int itemCount = getItemCount();

        // Pivot sits at the top-left for LTR and the top-right for RTL, so any scaling grows from
        // the menu's anchored corner.
        if (RecentsUtils.isRtl(mTaskView.getContext())) {
            setPivotX(Math.round(width * mDensity));
            setPivotY(0);
        } else {
            setPivotX(0);
            setPivotY(0);
        }
        // Height shows half an extra row past the visible count; portrait linear gives (48 × 6.5 +
        // 17) = 329 dp, 987 px at density 3, and landscape grid gives (39 × 3.5 + 14) = 150.5 dp,
        // 301 px at density 2.
        height = Math.round((menuOptionItemHeightDp * (itemCount + 0.5) + paddingTopAndBottomDp) * mDensity);
        // Only an overflowing menu gets that fixed height and scrolls; otherwise it wraps its
        // content.
        if (mOptionsCount > itemCount) {
            lp = new FrameLayout.LayoutParams(
                    Math.round(width * mDensity),
                    Math.round(height));
        } else {
            lp = new FrameLayout.LayoutParams(Math.round(width * mDensity),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.setMargins(0, marginTop, 0, 0);
        setLayoutParams(lp);
    }

    private void requestTouchEventIfNeed() {
        if (!shouldRequestTouchEvent()) {
            return;
        }

        // Width and height are swapped when building the delegate rectangle from the screen
        // position; rotation 270 places it above the point and others place it to the left.
        boolean relayout = mRotation == Surface.ROTATION_270;
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        Rect delegateArea;

        if (relayout) {
            delegateArea = new Rect(pos[0], pos[1] - getWidth(), pos[0] + getHeight(), pos[1]);
        } else {
            delegateArea = new Rect(pos[0] - getHeight(), pos[1], pos[0], pos[1] + getWidth());
        }
        // The stack forwards touches inside this area to the menu; animateClose clears the
        // delegate again under the same condition.
        final VivoTouchDelegate touchDelegate = new VivoTouchDelegate(delegateArea, this);
        mTaskView.getTaskStackView().setVivoTouchDelegate(touchDelegate);

        LogUtils.d(TAG, "requestTouchEventIfNeed: delegateArea=" + delegateArea);
    }

    private boolean shouldRequestTouchEvent() {
        LogUtils.d(TAG, "shouldRequestTouchEvent: mHorizontal=" + mHorizontal
                + ", mLayoutModeGrid=" + mLayoutModeGrid);

        // Only needed in landscape grid mode with a task stack present
        return mTaskView != null && mTaskView.getTaskStackView() != null
                && mHorizontal && mLayoutModeGrid;
    }

    /**
     * Entry point: creates the menu, attaches it to the task view before populating so layout
     * params apply, and enables the scroll bar in a posted step.
     */
    public static VivoTaskMenuView showForTask(TaskView taskView) {
        Context context = taskView.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        final VivoTaskMenuView menuView = new VivoTaskMenuView(taskView.getContext());
        // 40 dp elevation for the panel shadow, converted with the task view's display density.
        menuView.setElevation(MENU_PANEL_ELEVATION_DP * density);
        menuView.setScrollBarEnabled(true);
        menuView.setOutlineAmbientShadowColor(Color.parseColor("#50000000"));
        taskView.addView(menuView);
        menuView.populateAndShowForTask(taskView);
        menuView.post(new Runnable() {
            @Override
            public void run() {
                menuView.setScrollBarShow(true);
            }
        });
        return menuView;
    }

    private void startAppInfoActivity(Task task) {
        ComponentName cn = task.getBaseComponent();
        // Tasks without a base component get no action; the menu has already started closing by
        // then.
        if (cn == null) {
            return;
        }
        Rect sourceBounds = getViewBounds(this);
        ActivityOptions opts = ActivityOptions.makeBasic();
        Bundle optsBundle = opts.toBundle();

        try {
            mLauncherApps.showAppDetailsForProfile(cn, UserHandle.of(task.key.userId),
                    sourceBounds, optsBundle);
        } catch (SecurityException | ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            LogUtils.e(TAG, "Unable to launch settings", e);
        }
    }

    /**
     * Inflates one row at the item height and appends it plus a 0.5 dp divider, incrementing
     * mOptionsCount once per call.
     */
    private void addMenuOption(int title, int iconId,
                               View.OnClickListener onClickListener, boolean shouldImportantForA11y) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup optionView = (ViewGroup) inflater.inflate(R.layout.vivo_task_menu_option_item,
                mLinearLayout, false);
        optionView.setImportantForAccessibility(shouldImportantForA11y ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        optionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(menuOptionItemHeightDp * mDensity)));
        optionView.setOnClickListener(onClickListener);
        mLinearLayout.addView(optionView);
        TextView optionTitle = (TextView) optionView.findViewById(R.id.option_title);
        optionTitle.setText(title);
        optionTitle.setTypeface(Typeface.DEFAULT);
        if (NightModeHelper.isNightMode()) {
            optionTitle.setTextColor(NIGHT_MODE_TEXT);
        }

        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, optionTitle);
        ImageView optionIcon = (ImageView) optionView.findViewById(R.id.option_icon);
        optionIcon.setImageResource(iconId);

        Task task = mTaskView != null ? mTaskView.getTask() : null;
        boolean isMirroring = task != null && task.ext.isMirroring();
        float alpha = MENU_OPRIONS_DISABLE_ALPHA;
        // Only the split-screen option is dimmed, and only while the task is mirroring; every
        // other row is reset to full alpha.
        if (isMirroring && title == R.string.recents_split_rct) {
            optionTitle.setAlpha(alpha);
            optionIcon.setAlpha(alpha);
        } else {
            optionTitle.setAlpha(1.0f);
            optionIcon.setAlpha(1.0f);
        }

        // Icons are set but kept hidden, so rows show text only.
        optionIcon.setVisibility(GONE);

        View divider = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * mDensity));

        layoutParams.setMarginStart((int) (14 * mDensity));
        layoutParams.setMarginEnd((int) (16 * mDensity));

        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(0xffe5e5e5);
        mLinearLayout.addView(divider);
        divider.setVisibility(GONE);
        mOptionsCount++;
    }

    public void animateClose() {
        // Skips repeat calls while a close is in progress so the animation and announcement do not
        // restart.
        if (mClosing) {
            return;
        }
        TalkBackManager.getInstance().sendAnnouncement(getContext().getString(R.string.unlocked_split_screen_window_top_tip_description3));

        animateOpenOrClosed(true);

        if (shouldRequestTouchEvent()) {
            LogUtils.d(TAG, "reset touch delegate");
            mTaskView.getTaskStackView().setVivoTouchDelegate(null);
        }
        if (TalkBackManager.getInstance().isEnabled()) {
            if (mTaskView != null && mTaskView.getTaskStackView() != null) {
                for (TaskView taskView : mTaskView.getTaskStackView().getTaskViews()) {
                    // Every task view gets the value saved from the target view, except that a
                    // saved hide-descendants value becomes auto so no card stays hidden from
                    // TalkBack.
                    taskView.setImportantForAccessibility(mImportantForAccessibility != IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                            ? mImportantForAccessibility : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            } else {
                LogUtils.d(TAG, "animateClose, task view is null, restore important for accessibility fail.");
            }
        }
    }

    public void animateOpen() {
        // Marks open and clears mClosing before animating, so a close requested during the open
        // animation is honored.
        setIsOpen(true);
        mClosing = false;
        animateOpenOrClosed(false);
        if (mTaskView.getTask() != null && mTaskView.getTask().key != null) {
            RecentsReportHelper.getInstance(mContext)
                    .reportClickTaskMoreMenu(mTaskView.getTask().key.getPackageName(), mTaskView.getTask().ext.isVivoLocked());
        }
        if (TalkBackManager.getInstance().isEnabled()) {
            if (mTaskView != null && mTaskView.getTaskStackView() != null) {
                // Saved before the loop changes it, so animateClose can restore the target's
                // original value.
                mImportantForAccessibility = mTaskView.getImportantForAccessibility();
                for (TaskView taskView : mTaskView.getTaskStackView().getTaskViews()) {
                    // Other cards hide themselves and their children from TalkBack; the target
                    // card is skipped itself but keeps its children, including this menu,
                    // reachable.
                    if (taskView != mTaskView) {
                        taskView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    } else {
                        taskView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                }
            } else {
                LogUtils.d(TAG, "animateOpen, task view is null, set important for accessibility fail.");
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each down press, parents are told not to intercept, so the task stack does not take
        // gestures that scroll the menu.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public TaskView getTarget() {
        return mTaskView;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
        if (mIsOpenChangeListener != null) {
            mIsOpenChangeListener.accept(mIsOpen);
        }
    }

    public void setIsOpenChangeListener(Consumer<Boolean> isOpenChangeListener) {
        mIsOpenChangeListener = isOpenChangeListener;
    }

    /**
     * Builds the reveal from a square of twice the scaled corner radius at the top-left in LTR or
     * top-right otherwise, growing to the full view; radius 20 at scale 0.5 gives a 20 px square
     * (0,0,20,20) in LTR.
     */
    private void updateOpenCloseOutlineProvider(float scale) {
        float scaledRadius = TaskCornerRadius.get(getContext(), 4) * scale;
        int widthPx = (int) (2 * scaledRadius);
        Rect taskViewRevealRect;
        taskViewRevealRect = new Rect(getWidth() - widthPx, 0,
                getWidth(), widthPx);
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            taskViewRevealRect = new Rect(0, 0, widthPx, widthPx);
        }

        Rect taskOutlineRect = new Rect(0, 0, getWidth(), getHeight());
        // The provider is created once and then updated in place, so the instance set by
        // ensureOutlineProvider stays valid.
        if (mOutlineProvider == null) {
            mOutlineProvider = new RoundedRectRevealOutlineProvider(scaledRadius,
                    scaledRadius, taskViewRevealRect, taskOutlineRect);
        } else {
            mOutlineProvider.updateOutlineProviderParams(scaledRadius, scaledRadius,
                    taskViewRevealRect, taskOutlineRect);
        }
    }

}
