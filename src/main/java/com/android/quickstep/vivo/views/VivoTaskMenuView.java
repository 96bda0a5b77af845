/*
 * Builds and animates the long-press style option menu shown over a recents task card, offering
 * lock or unlock, app info, and, when conditions allow, split screen, screen pinning and small
 * window. Callers use showForTask, which attaches a new menu to the TaskView and calls
 * populateAndShowForTask; that fills the options, may reposition the menu, then posts animateOpen.
 * Closing runs the reverse reveal and fade, and closeComplete removes the view from the TaskView.
 * mClosing and mIsOpen track this lifecycle, and in landscape grid layouts a touch delegate on the
 * stack view routes touches to the menu while it is open.
 */
package com.android.quickstep.vivo.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.RoundedRectRevealOutlineProvider;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.quickstep.views.TaskStackView;
import com.android.quickstep.views.VivoTouchDelegate;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.ScreenSplitHelper;
import com.android.quickstep.vivo.SmartWindowHelper;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.recents.FenvaTecHelper;
import com.android.quickstep.vivo.recents.WhiteListHelper;
import com.android.quickstep.vivo.recents.utils.MiniProgrammerUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.scheduler.TaskScheduler;
import com.evmerel.launcher2.view.ViewSetupHelper;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * A vertical list of option rows, each followed by a hidden divider view; the last divider is
 * removed once all rows are added.
 */
public class VivoTaskMenuView extends LinearLayout {
    private static final String SMARTMULTIWINDOW_PACKAGE_NAME =
            "com.vivo.smartmultiwindow";
    private static final String TAG = "VivoTaskMenuView";
    private TaskView mTaskView;
    private Context mContext;
    private static final Interpolator ANIM_INTERPOLATOR = new PathInterpolator(
            0.25f, 0.1f, 0.25f, 1f);
    private float mDensity;
    private AnimatorSet mOpenCloseAnimator;
    private RoundedRectRevealOutlineProvider mOutlineProvider;
    /**
     * Read once in the constructor, so a rotation change while the menu exists is not reflected in
     * padding, row height or touch-delegate geometry.
     */
    private int mRotation = 0;
    /**
     * True from the start of a close animation until its end callback, so repeated animateClose
     * calls do not restart it.
     */
    private boolean mClosing;
    /**
     * Set by animateOpen and cleared only in closeComplete, so it stays true while the close
     * animation is still running.
     */
    private boolean mIsOpen;

    /**
     * Option count at or above which relayoutIfNeed moves the menu in landscape grid mode.
     */
    private static final int MENU_OPTIONS_THRESHOLD = 5;
    private static final int RELAYOUT_MARGIN_TOP_AMEND = 40;
    private static final int REVEAL_OPEN_DURATION = 300;
    private static final int REVEAL_CLOSE_DURATION = 250;
    private static final int MENU_PANEL_ELEVATION_DP = 40;
    private float mElevation;
    /**
     * Number of option rows added, reset to zero when the menu is removed.
     */
    private int mOptionsCount;
    private boolean mHorizontal;
    private boolean mLayoutModeGrid;
    public final static int SPEED_UP_APP_TYPE_HYBRID = 6;

    private static final float MENU_OPRIONS_DISABLE_ALPHA = 0.3f;
    private final LauncherAppsCompat mLauncherApps;

    public VivoTaskMenuView(Context context) {
        super(context);
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        setOrientation(VERTICAL);
        // Landscape rotations get less vertical padding: at density 3 this is 42 px instead of 51
        // px.
        final int paddingDP = (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270) ? 14 : 17;
        setPadding(0, Math.round(paddingDP * mDensity), 0,
                Math.round(paddingDP * mDensity));
        setBackgroundColor(Color.WHITE);

        ViewSetupHelper.setup(this);

        mLauncherApps = LauncherAppsCompat.getInstance(context);

        // Elevation applied to the TaskView while the menu is open; see animateOpenOrClosed.
        mElevation = RecentsUtils.dpToPx(context, 4);
    }

    /**
     * accessibility default attr value is YES
     */
    private void addMenuOption(final int textResId, final int iconResId,
                               OnClickListener listener) {
        addMenuOption(textResId, iconResId, listener, true);
    }

    /**
     * accessibility attr is customized
     */
    private void addMenuOption(final int textResId, final int iconResId,
                               OnClickListener listener, boolean important_for_accessibility) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        ViewGroup menuOption = (ViewGroup) inflater.inflate(
                R.layout.vivo_task_menu_option_item, null, false);
        // Split screen and small window pass false here, so accessibility services skip those
        // rows.
        menuOption.setImportantForAccessibility(important_for_accessibility
                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Row height is 39 dp in landscape and 48 dp otherwise, e.g. 117 px or 144 px at density
        // 3.
        final int paddingDP = (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270) ? 39 : 48;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Math.round(paddingDP * mDensity));
        menuOption.setLayoutParams(lp);
        menuOption.setOnClickListener(listener);
        addView(menuOption);
        TextView textView = (TextView) menuOption.findViewById(R.id.option_title);
        textView.setText(textResId);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, textView);
        ImageView iconView = (ImageView) menuOption.findViewById(R.id.option_icon);
        iconView.setImageResource(iconResId);

        // mTaskView must already be set for this check, which populateAndShowForTask does before
        // adding options.
        Task task = null;
        if (mTaskView != null) {
            task = mTaskView.getTask();
        }
        // While the task is mirroring, the split-screen row is dimmed to 0.3 alpha; its click
        // handler also returns early in that state.
        boolean shouldDisableOption = task != null && task.ext.isMirroring() &&
                textResId == R.string.task_menu_option_splitscreen;
        float alpha = shouldDisableOption? MENU_OPRIONS_DISABLE_ALPHA :1.0f;
        textView.setAlpha(alpha);
        iconView.setAlpha(alpha);

        iconView.setVisibility(View.GONE);

        // split line
        View view = new View(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (mDensity * 0.5));
        params.setMarginStart((int) (mDensity * 14f));
        params.setMarginEnd((int) (mDensity * 16f));
        view.setLayoutParams(params);
        view.setBackgroundColor(0xffe5e5e5);
        addView(view);
        view.setVisibility(View.GONE);
        // Counts rows only, not dividers, so relayoutIfNeed compares the real number of options
        // with the threshold.
        mOptionsCount++;
    }

    /**
     * Adds rows in a fixed order: lock or unlock, app info, then split screen, pin and small
     * window when their conditions hold. Returning early on a null task or an empty hybrid app ID
     * leaves the menu with no rows.
     */
    private void addMenuOptions() {
        final Task task = mTaskView.getTask();
        if (task == null || task.key == null) {
            LogUtils.e(TAG, "addMenuOptions error: task or key is null");
            return;
        }

        OverviewComponentObserver observer = OverviewComponentObserver.get(mContext);
        boolean isVirtualHome = FenvaTecHelper.getInstance(mContext)
                .isFenvaTec(observer.getHomeIntentClassName());
        String packageName = task.key.getPackageName();
        int userId = task.key.userId;
        boolean isMiniPrograme = MiniProgrammerUtils.isMiniProgrammer(task);
        // For mini-program tasks the whitelist key becomes the app ID and the user slot becomes
        // SPEED_UP_APP_TYPE_HYBRID; getTaskPackageName still reports the real package name.
        if (isMiniPrograme) {
            packageName = MiniProgrammerUtils.getAppID(task);
            if (TextUtils.isEmpty(packageName)) {
                LogUtils.i(TAG, "hybrid get appId failed, appId is null");
                return;
            }
            userId = SPEED_UP_APP_TYPE_HYBRID;
        }
        final String packageNameFinal = packageName;
        final int userIdFinal = userId;

        // lock or unlock app
        final boolean locked = task.ext.isVivoLocked();
        int optionRes = R.string.task_menu_option_lock;
        int iconRes = R.drawable.vivo_icon_task_menu_lock;
        // Adds the app to the speed-up whitelist unless CustomManager lists it as persistent;
        // either way the menu closes and the click is reported.
        final OnClickListener optionListener = v -> {
            LogUtils.i(TAG, "click lock");
            animateClose();
            if (!CustomManager.getInstance(mContext).isPersistApps(packageNameFinal)) {
                WhiteListHelper.getInstance(getContext()).addAppToSpeedUpWhiteList(packageNameFinal, userIdFinal);
            }
            getTaskPackageName().ifPresent(packageName_ ->
                    RecentsReportHelper.getInstance(mContext).reportClickTaskLock(packageName_));
        };
        if (locked) {
            optionRes = R.string.task_menu_option_unlock;
            iconRes = R.drawable.vivo_icon_task_menu_unlock;
            // Both lock and unlock report through reportClickTaskLock.
            final OnClickListener unlockOptionListener = v -> {
                LogUtils.i(TAG, "click unlock");
                animateClose();
                WhiteListHelper.getInstance(getContext()).removeAppFromSpeedUpWhiteList(packageNameFinal, userIdFinal);
                getTaskPackageName().ifPresent(packageName_ ->
                        RecentsReportHelper.getInstance(mContext).reportClickTaskLock(packageName_));
            };
            addMenuOption(optionRes, iconRes, unlockOptionListener);
        } else {
            addMenuOption(optionRes, iconRes, optionListener);
        }

        // app info
        addMenuOption(R.string.task_menu_option_app_info, R.drawable.vivo_icon_task_menu_info, v -> {
            LogUtils.i(TAG, "click app info");
            animateClose();
            TaskScheduler.getInstance().onAppInfoClicked();
            startAppInfoActivity(task);
        });

        BaseDraggingActivity activity =
            (BaseDraggingActivity) BaseDraggingActivity.fromContext(getContext());
        // Split screen needs a dockable task, no split already active, the multi-window package
        // installed, a home that is not the FenvaTec one, and a task that is not a FenvaTec task.
        boolean enableSplit =
            (task.isDockable)
            && !mTaskView.getTaskStackView().isInSplitScreenMode()
            && RecentsUtils.isPackageExist(mContext, SMARTMULTIWINDOW_PACKAGE_NAME)
            && !isVirtualHome
            && !TaskUtils.isFenvaTecTask(task);
        // split screen
        if (enableSplit) {
            addMenuOption(R.string.task_menu_option_splitscreen,
                    R.drawable.vivo_icon_task_menu_splitscreen, v -> {
                        LogUtils.i(TAG, "click split screen");
                        if (task.ext.isMirroring()) {
                            LogUtils.d(TAG, "split-screen is disabled in miracast mode");
                            return;
                        }
                    animateClose();

                    // The task is launched first and split screen is entered only from the pending
                    // runnable run after that launch.
                    mTaskView.launchTask(true);
                    mTaskView.setPendingTaskAfterLaunchTask(new Runnable() {
                        @Override
                        public void run() {
                            ScreenSplitHelper.get(getContext()).enterSplitScreen("reas_rct");
                        }});
                    getTaskPackageName().ifPresent(packageName_ ->
                            RecentsReportHelper.getInstance(mContext).reportClickTaskSplitScreen(packageName_));
                }, false);
        }

        // app pin
        boolean enablePin = !mTaskView.getTaskStackView().isInSplitScreenMode()
            && SystemUiProxy.INSTANCE.get(mContext).isActive()
            && ActivityManagerWrapper.getInstance().isScreenPinningEnabled()
            && !ActivityManagerWrapper.getInstance().isLockToAppActive()
            && !FenvaTecHelper.getInstance(mContext).isFenvaTec(
                    task.key.getComponent().getClassName());
        if (enablePin) {
            addMenuOption(R.string.task_menu_option_pin, R.drawable.vivo_icon_task_menu_pin, v -> {
                animateClose();
                LogUtils.d(TAG, "click pin");
                // Pinning starts only after the launch reports success, using the current task's
                // key id; a failed launch is reported to the TaskView instead.
                Consumer<Boolean> callback = succeeded -> {
                    if (succeeded) {
                        SystemUiProxy.INSTANCE.get(mContext).startScreenPinning(mTaskView.getTask().key.id);
                    } else {
                        mTaskView.notifyTaskLaunchFailed(TAG);
                    }
                };
                mTaskView.launchTask(true, callback,
                        getHandler() /* resultCallbackHandler */);
                getTaskPackageName().ifPresent(packageName_ ->
                        RecentsReportHelper.getInstance(mContext)
                                .reportClickTaskPin(packageName_));
            });
        }

        // small window
        final boolean inWhitelist = LauncherEnvironmentManager.getInstance().getSmallWindowConfig()
                .isSupported(packageName);
        boolean enableSmartWindow = inWhitelist && !isVirtualHome;
        if (enableSmartWindow) {
            addMenuOption(R.string.task_menu_option_small_window,
                    R.drawable.vivo_icon_task_menu_smartwindow, v -> {
                        // This listener does not call animateClose itself.
                        SmartWindowHelper.get().init(this).trigger();
                    }, false);
        }

        // remove divider which is added with  the last option item
        removeViewAt(getChildCount() - 1);
    }

    /**
     * Plays the outline reveal and the alpha fade together in one AnimatorSet. Open uses 300 ms
     * for both; close fades in 150 ms and shrinks the outline in 250 ms, so the set ends after 250
     * ms. On successful end, a close calls closeComplete and an open installs the touch delegate
     * if needed.
     */
    private void animateOpenOrClosed(final boolean closing) {
        // The outline provider is created once and cached, so its geometry comes from the first
        // animation's size.
        ensureOutlineProvider();

        // Ending a running set fires its end callbacks, so an interrupted open or close finishes
        // its own bookkeeping before the new animation starts.
        if (mOpenCloseAnimator != null && mOpenCloseAnimator.isRunning()) {
            mOpenCloseAnimator.end();
        }

        mTaskView.setMoreViewIcon(!closing, true);

        TaskStackView stackView = mTaskView.getTaskStackView();
        if (stackView != null) {
            stackView.onTaskMenuShowOrHide(!closing);
            // In list mode with a stack view the TaskView elevation is left unchanged; in grid
            // mode, or without a stack view, it is raised while open and reset to 0 on close.
            if (stackView.isGridMode()) {
                mTaskView.setElevation(!closing ? mElevation : 0);
            }
        } else {
            mTaskView.setElevation(!closing ? mElevation : 0);
        }
        mOpenCloseAnimator = new AnimatorSet();
        if (closing) {
            mClosing = true;
        }
        Animator revealAnim = mOutlineProvider.createRevealAnimator(this, closing);
        revealAnim.setInterpolator(ANIM_INTERPOLATOR);
        revealAnim.setDuration(closing ? REVEAL_CLOSE_DURATION : REVEAL_OPEN_DURATION);
        mOpenCloseAnimator.play(revealAnim);

        mOpenCloseAnimator.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (closing) {
                    mClosing = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                VivoTaskMenuView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                if (closing) {
                    closeComplete();
                } else {
                    requestTouchEventIfNeed();
                }
            }
        });

        ObjectAnimator menuAnim = ObjectAnimator.ofFloat(this, ALPHA, !closing ? 1 : 0);
        menuAnim.setInterpolator(ANIM_INTERPOLATOR);
        menuAnim.setDuration(closing ? 150 : REVEAL_OPEN_DURATION);
        mOpenCloseAnimator.play(menuAnim);

        mOpenCloseAnimator.start();
    }

    /**
     * Detaches the menu from its TaskView; after this the instance is not reused, since
     * showForTask creates a new one.
     */
    private void closeComplete() {
        mTaskView.removeView(this);
        mIsOpen = false;
        mOptionsCount = 0;
    }

    /**
     * The reveal starts from a square two corner radii wide at the top-left in LTR or the
     * top-right in RTL and grows to the full bounds. Example: radius 24 and scale 0.5 give radius
     * 12, size 24 and, in LTR, a start rect of (0, 0, 24, 24).
     */
    private RoundedRectRevealOutlineProvider createOpenCloseOutlineProvider(float scale) {
        final float taskViewRadius = TaskCornerRadius.get(getContext()) * scale;
        final int size = (int) (2 * taskViewRadius);
        final Rect taskViewRect = new Rect(getWidth() - size, 0,
                getWidth(), size);
        final Rect taskViewRectMirrored;
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            taskViewRectMirrored = new Rect(0, 0, size, size);
        } else {
            taskViewRectMirrored = taskViewRect;
        }
        return new RoundedRectRevealOutlineProvider(taskViewRadius, taskViewRadius,
                taskViewRectMirrored, new Rect(0, 0, getWidth(), getHeight()));
    }

    private void ensureOutlineProvider() {
        if (mOutlineProvider == null) {
            mOutlineProvider = createOpenCloseOutlineProvider(mTaskView.getScale());
            setOutlineProvider(mOutlineProvider);
            setClipToOutline(true);
        }
    }

    /**
     * Returns empty when the task, its key or the package name is missing or empty, so report
     * calls are skipped rather than sent with no name.
     */
    private Optional<String> getTaskPackageName() {
        final String packageName = (mTaskView.getTask() != null && mTaskView.getTask().key != null)
                ? mTaskView.getTask().key.getPackageName() : null;
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }

        return Optional.of(packageName);
    }

    /**
     * Bounds in screen coordinates, used as the source rect for the app details launch.
     */
    private Rect getViewBounds(View v) {
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        return new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
    }

    /**
     * Order matters: mTaskView must be set before addMenuOptions, and the orientation and grid
     * flags before relayoutIfNeed.
     */
    private void populateAndShowForTask(TaskView v) {
        mTaskView = v;

        mHorizontal = mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270;
        TaskLayoutState taskLayoutState = mTaskView.getTaskStackView().getTaskLayoutState();
        // layout mode 4 is the grid layout
        mLayoutModeGrid = taskLayoutState != null && taskLayoutState.getLayoutMode() == 4;

        addMenuOptions();

        relayoutIfNeed();

        // hide view now then prevent view drawing before animateOpen
        setVisibility(View.INVISIBLE);
        // Posting lets the menu be laid out before the animation, which reads getWidth and
        // getHeight for the outline.
        post(() -> {
            setVisibility(View.VISIBLE);
            animateOpen();
        });
    }

    /**
     * Only in landscape grid mode with five or more options is the menu moved, using the location
     * the TaskView supplies; in RTL the horizontal offset becomes a right margin.
     */
    private void relayoutIfNeed() {
        boolean enabled = shouldRequestTouchEvent();
        if (!enabled || mOptionsCount < MENU_OPTIONS_THRESHOLD) {
            return;
        }

        float[] loc = new float[2];
        mTaskView.getMenuViewLocForRelayout(loc);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        boolean rtl = RecentsUtils.isRtl(mContext);
        float leftMargin = rtl ? 0 : loc[0];
        float rightMargin = rtl ? loc[0] : 0;
        // Half of the scaled free space above the menu, plus the thumbnail top, plus 40 px.
        // Example: loc[1] 600, height 400, scale 0.5 gives 200 + top + 40.
        // The menu is not laid out yet, so its height is measured at the width it is given.
        measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        float marginTop = (loc[1] - getMeasuredHeight()) / mTaskView.getScale() / 2
                + mTaskView.getThumbnail().getTop() + RELAYOUT_MARGIN_TOP_AMEND;
        params.setMargins((int) leftMargin, (int) marginTop, (int) rightMargin, 0);
        LogUtils.d(TAG, String.format("relayoutIfNeed: loc=%s, marginLeft=%s, marginRight=%s, marginTop=%s",
                Arrays.toString(loc), leftMargin, rightMargin, marginTop));
        setLayoutParams(params);
    }

    private void requestTouchEventIfNeed() {
        boolean enabled = shouldRequestTouchEvent();
        if (!enabled) {
            return;
        }

        // In landscape the screen coordinates are rotated against the view, so width and height
        // swap and the rectangle extends from the view origin in a direction that depends on the
        // rotation. Example: position (100, 500), width 300, height 400, rotation 270 gives
        // Rect(100, 200, 500, 500).
        boolean rotation = mRotation == Surface.ROTATION_270;
        Rect rect;
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        if (rotation) {
            rect = new Rect(pos[0], pos[1] - getWidth(), pos[0] + getHeight(), pos[1]);
        } else {
            rect = new Rect(pos[0] - getHeight(), pos[1], pos[0], pos[1] + getWidth());
        }
        // The delegate on the stack view forwards touches in this screen rectangle to the menu;
        // animateClose clears it.
        VivoTouchDelegate delegate = new VivoTouchDelegate(rect, this);
        mTaskView.getTaskStackView().setVivoTouchDelegate(delegate);
        LogUtils.d(TAG, "requestTouchEventIfNeed: delegateArea=" + rect);
    }

    /**
     * True only for landscape rotations in grid mode with a TaskView that has a stack view; this
     * gates both relayout and the touch delegate.
     */
    private boolean shouldRequestTouchEvent() {
        LogUtils.d(TAG, "shouldRequestTouchEvent: mHorizontal=" + mHorizontal +
                ", mLayoutModeGrid=" + mLayoutModeGrid);
        return mTaskView != null && mTaskView.getTaskStackView() != null
                && mHorizontal && mLayoutModeGrid;
    }

    /**
     * Creates, attaches and opens a menu for a task. Width is 124 dp in portrait grid mode and 148
     * dp otherwise, e.g. 372 px or 444 px at density 3, and the top aligns with the thumbnail.
     */
    public static VivoTaskMenuView showForTask(TaskView taskView) {
        float dp = taskView.getContext().getResources().getDisplayMetrics().density;
        TaskLayoutState taskLayoutState = taskView.getTaskStackView().getTaskLayoutState();
        boolean horizontal = VivoDisplayHelper.get(taskView.getContext()).getDisplayRotaion() == Surface.ROTATION_90
                || VivoDisplayHelper.get(taskView.getContext()).getDisplayRotaion() == Surface.ROTATION_270;
        boolean widthLimited = taskLayoutState.getLayoutMode() == 4 && !horizontal;
        final int paddingDP = widthLimited ? 124 : 148;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                Math.round(paddingDP * dp), LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, taskView.getThumbnail().getTop(), 0, 0);
        VivoTaskMenuView menu = new VivoTaskMenuView(taskView.getContext());
        menu.setLayoutParams(lp);
        menu.setElevation(MENU_PANEL_ELEVATION_DP * dp);
        menu.setOutlineAmbientShadowColor(Color.parseColor("#50000000"));
        // The menu is attached with layout params before populating, because relayoutIfNeed reads
        // and changes those params.
        taskView.addView(menu);
        menu.populateAndShowForTask(taskView);

        // The pivot sits at the top leading edge, matching the corner the reveal grows from.
        if (RecentsUtils.isRtl(taskView.getContext())) {
            menu.setPivotX(lp.width);
        } else {
            menu.setPivotX(0f);
        }
        menu.setPivotY(0f);
        return menu;
    }

    /**
     * Opens the system app details page for the task's top component and user; nothing happens
     * when there is no top component, and a security or missing-activity failure shows a toast and
     * is logged.
     */
    private void startAppInfoActivity(Task task) {
        ComponentName cn = task.getTopComponent();
        if (cn == null) {
            return;
        }

        Rect sourceBounds = getViewBounds(this);
        Bundle opts = ActivityOptions.makeBasic().toBundle();
        try {
            mLauncherApps.showAppDetailsForProfile(cn, UserHandle.of(task.key.userId),
                    sourceBounds, opts);
        } catch (SecurityException | ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            LogUtils.e(TAG, "Unable to launch settings", e);
        }
    }

    /**
     * Ignored while a close is already running. The touch delegate is removed at the start of
     * closing, not when the animation ends.
     */
    public void animateClose() {
        if (mClosing) {
            return;
        }

        animateOpenOrClosed(true);
        boolean enabled = shouldRequestTouchEvent();
        if (enabled) {
            LogUtils.d(TAG, "reset touch delegate");
            mTaskView.getTaskStackView().setVivoTouchDelegate(null);
        }
    }

    /**
     * Marks the menu open before animating, and reports the menu click only when the task and its
     * key are present.
     */
    public void animateOpen() {
        mIsOpen = true;
        mClosing = false;
        animateOpenOrClosed(false);

        if (mTaskView.getTask() == null || mTaskView.getTask().key == null) {
            return;
        }

        RecentsReportHelper.getInstance(mContext)
                .reportClickTaskMoreMenu(mTaskView.getTask().key.getPackageName());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch down, parents are told not to intercept, so scrolling of the task stack does
        // not take the gesture from the menu.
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

}
