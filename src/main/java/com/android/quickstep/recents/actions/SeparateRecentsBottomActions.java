/*
 * Places a layout-mode toggle and a clean button directly inside the RecentsView and keeps their
 * position, rotation, fade and icons in step with the task layout. The constructor inflates and
 * attaches both containers once; relayout does nothing until the RecentsView has a measured size.
 * show and dismiss either switch visibility at once or run the animator from getAnimation, and
 * both first cancel any running animator held in mAnimator, which that animator's end listener
 * clears. Taps go to the listener stored in the base class.
 */
package com.android.quickstep.recents.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.R;

import app.launcher.accessibility.AccessibilityUtils;
import app.util3.LauncherUtilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutParams;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.views.Interpolators;
import com.android.quickstep.views.RecentsView;
import com.evmerel.launcher2.Launcher;

import log2.Logger;

public class SeparateRecentsBottomActions extends BaseRecentsBottomActions {
    private static final boolean DEBUG = false;
    private static final String TAG = "SeparateBottomActions";
    /**
     * Last animator built by getAnimation; set back to null when it ends, including on cancel,
     * because a cancelled animator also delivers onAnimationEnd.
     */
    private Animator mAnimator;
    private View mActionContainer;
    private View mCleanContainer;
    private ImageView mCleanImg;
    private View mLayoutModeContainer;
    private ImageView mGridModeImg;
    private ImageView mPageModeImg;
    /**
     * Scratch copy reused by every relayout, so the page flag can be changed without touching the
     * RecentsView's own state object.
     */
    private TaskLayoutState mTempLayoutState = new TaskLayoutState();

    public SeparateRecentsBottomActions(RecentsView rv) {
        super(rv);
        // Both containers come from the same layout; this one stacks two images with only one
        // opaque at a time, while the clean container uses only the first image.
        View layoutModeContainer = LayoutInflater.from(mContext).inflate(R.layout.recents_action_container,
                mRecentsView, false);
        mLayoutModeContainer = layoutModeContainer;
        View actionContainer = layoutModeContainer.findViewById(R.id.action_container);
        mActionContainer = actionContainer;
        mPageModeImg = (ImageView) actionContainer.findViewById(R.id.action_image_1);
        mGridModeImg = (ImageView) mActionContainer.findViewById(R.id.action_image_2);
        mGridModeImg.setVisibility(View.VISIBLE);
        mActionContainer.setBackgroundResource(R.drawable.recents_action_group_bg_round);
        mPageModeImg.setImageResource(R.drawable.recents_layout_mode_page);
        mGridModeImg.setImageResource(R.drawable.recents_layout_mode_grid);
        View cleanContainer = LayoutInflater.from(mContext).inflate(R.layout.recents_action_container,
                mRecentsView, false);
        mCleanContainer = cleanContainer;
        this.mCleanImg = (ImageView) cleanContainer.findViewById(R.id.action_image_1);
        this.mCleanImg.setImageResource(R.drawable.recents_clean_task);
        // Top-left gravity makes the translations set in relayout act as offsets from the
        // RecentsView's top-left corner.
        mRecentsView.addView(mLayoutModeContainer);
        ((FrameLayout.LayoutParams) mLayoutModeContainer.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;
        mRecentsView.addView(mCleanContainer);
        ((FrameLayout.LayoutParams) mCleanContainer.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;
        // A tap anywhere on a container, not only on its image, reports the action.
        mLayoutModeContainer.setOnClickListener(v -> onActionClick(ACTION_LAYOUT_MODE));
        mCleanContainer.setOnClickListener(v -> onActionClick(ACTION_CLEAN));
        mGridModeImg.setContentDescription(
                mContext.getString(R.string.speech_grid_layout_description));
        mPageModeImg.setContentDescription(
                mContext.getString(R.string.speech_page_layout_description));
        mCleanImg.setContentDescription(mContext.getString(R.string.speech_clean_tasks_description));
        AccessibilityUtils.announceSwitch(mGridModeImg);
        AccessibilityUtils.announceSwitch(mPageModeImg);
    }

    private void cancelAnimation() {
        // Cancelling runs the old animator's end listener, which sets its final visibility and
        // nulls mAnimator before the caller assigns a new one.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void onActionClick(@ActionType int actionType) {
        // Taps that arrive before a listener is set are dropped.
        if (mActionListener != null) {
            mActionListener.onActionTrigger(actionType);
        }
    }

    private void setActionsVisibility(boolean show) {
        // Resets alpha so a container left part-faded by a cancelled animation is fully opaque
        // when shown again.
        mLayoutModeContainer.setAlpha(1.0f);
        mLayoutModeContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mCleanContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mCleanContainer.setAlpha(1.0f);
    }

    private void updateLayoutModeImage() {
        RecentsView taskStackView = mRecentsView;
        TaskLayoutState taskLayoutState = taskStackView.getTaskLayoutState();
        // Icons here follow the stored preference rather than the view's layout state: value 0
        // makes the grid image opaque, any other value the page image, with no animation.
        if (RecentsPreferences.getInstance(mContext).getLayoutMode() == 0) {
            mPageModeImg.setAlpha(0.0f);
            mGridModeImg.setAlpha(1.0f);
            return;
        }
        mPageModeImg.setAlpha(1.0f);
        mGridModeImg.setAlpha(0.0f);
    }

    @Override
    public void dismiss(boolean animate) {
        cancelAnimation();
        // The non-animated path also resets alpha to 1, so a later show needs nothing restored.
        if (animate) {
            mAnimator = getAnimation(false);
            mAnimator.start();
        } else {
            setActionsVisibility(false);
        }
    }

    @Override
    public Animator getAnimation(boolean show) {
        // Containers are made visible and opaque before fading in, because INVISIBLE views are not
        // drawn during the animation; the animator then starts their alpha at 0.
        if (show) {
            mLayoutModeContainer.setAlpha(1.0f);
            mLayoutModeContainer.setVisibility(View.VISIBLE);
            mCleanContainer.setVisibility(View.VISIBLE);
            mCleanContainer.setAlpha(1.0f);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(mLayoutModeContainer, View.ALPHA,
                show ? 0.0f : 1.0f, show ? 1.0f : 0.0f));
        animatorSet.play(ObjectAnimator.ofFloat(mCleanContainer, View.ALPHA, show ? 0.0f : 1.0f,
                show ? 1.0f : 0.0f));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.debug(TAG, "animatorSet start show:" + show);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding ends with INVISIBLE so the faded containers stop receiving taps; showing
                // leaves them VISIBLE.
                mLayoutModeContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                mCleanContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                mAnimator = null;
            }
        });
        // Storing the set here means an animator handed to an outside caller can still be
        // cancelled by a later show or dismiss.
        mAnimator = animatorSet;
        // Same values as ANIM_DURATION_SHOW and ANIM_DURATION_DISMISS.
        mAnimator.setDuration(show ? 300 : 150);
        return animatorSet;
    }

    @Override
    public void onLayoutModeChanged() {
        // Unlike updateLayoutModeImage, this reads the mode from the view's layout state and
        // cross-fades: the outgoing image fades over 150 ms at once and the incoming one starts
        // after 100 ms, so the two overlap for 50 ms.
        TaskLayoutState taskLayoutState = mRecentsView.getTaskLayoutState();
        ImageView imageView = mPageModeImg;
        ImageView imageView2 = mGridModeImg;
        if (imageView2 == null || imageView == null) {
            return;
        }
        // Mode 0 ends with the grid image opaque; mode 4 and any unknown mode, which is logged as
        // an error, end with the page image opaque.
        switch (taskLayoutState.getLayoutMode()) {
            case 0:
                imageView.animate().alpha(0.0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                        .setDuration(150).start();
                imageView2.animate().alpha(1.0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                        .setDuration(150).setStartDelay(100).start();
                LogUtils.d(TAG, "LAYOUT_MODE_PAGE animate start");
                return;
            case 4:
                break;
            default:
                LogUtils.e(TAG,
                        "unknown layout mode: " + taskLayoutState.getLayoutMode());
                break;
        }
        // Any mode other than page falls back to the grid toggle state
        imageView.animate().alpha(1.0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                .setDuration(150).setStartDelay(100).start();
        imageView2.animate().alpha(0.0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                .setDuration(150).start();
        LogUtils.d(TAG, "LAYOUT_MODE_GRID animate start");
    }

    @Override
    public void onTaskMenuShowOrHide(boolean show) {
        // A negative Z while the task menu is open draws the containers beneath siblings at the
        // default Z of 0; closing the menu restores 0.
        float f = 0.0f;
        if (show) {
            f = -1.0f;
        }
        mLayoutModeContainer.setTranslationZ(f);
        mCleanContainer.setTranslationZ(f);
    }

    @Override
    public void relayout() {
        RecentsView rv = mRecentsView;
        float targetRotation;
        float packY;
        float packX;
        float cleanY;
        float cleanX;
        // The page flag is cleared on the copy before asking the algorithm for params, so
        // positions come from the state with that flag off whatever the current mode.
        this.mTempLayoutState.copy(rv.getTaskLayoutState());
        TaskLayoutState tempState = this.mTempLayoutState;
        tempState.setLayoutPage(false);
        ITaskStackLayoutAlgorithm layoutAlgo = rv.getLayoutAlgorithm();
        if (layoutAlgo.isInitialized(tempState)) {
            TaskLayoutParams params = layoutAlgo.getTaskLayoutParams(tempState);
            // Without params, or before the RecentsView is measured, the method returns early and
            // the containers keep their previous translation and rotation.
            if (params == null) {
                LogUtils.d(TAG,
                        "relayoutBottomActions no params for state: " + tempState);
                return;
            }
            int width = rv.getMeasuredWidth();
            int height = rv.getMeasuredHeight();
            if (width > 0) {
                if (height > 0) {
                    // With gesture navigation the navigation bar height stays 0; with button
                    // navigation it is subtracted in the horizontal portrait case below.
                    int navBarHeight = 0;
                    boolean enableGesturePlugin = SysUINavigationMode.INSTANCE.get(mContext)
                            .getMode().hasGestures;
                    int bottom = params.edgeBottom;
                    if (!enableGesturePlugin) {
                        navBarHeight = RecentsUtils.getNavBarSize(mContext);
                    }
                    // In button-navigation split screen on a portrait Launcher with the flag off,
                    // the bottom band shrinks by the navigation bar, so every formula below that
                    // halves it moves the buttons toward that edge.
                    if (!LauncherUtilities.isFeatureFlagJ() && (mContext instanceof Launcher)
                            && mRecentsView.isInSplitScreenMode() && !enableGesturePlugin
                            && tempState.isActivityPortrait()) {
                        bottom -= RecentsUtils.getNavBarSize(mContext);
                    }
                    // Half the measured width is subtracted on both axes, so each computed point
                    // becomes the container's centre.
                    int containerWidth = this.mLayoutModeContainer.getMeasuredWidth();
                    // Rotation is counted in quarter turns; rotated portrait layouts put the actions on a side edge
                    if (tempState.isActivityPortrait()) {
                        if (tempState.isLayoutHorizontal()) {
                            // Example with height 2000, width 1000, navigation bar 100, bottom 300
                            // and container width 120: packY = 1900 - 100 - 60 = 1740, packX = 250
                            // - 60 = 190, cleanX = 750 - 60 = 690.
                            packY = ((float) (height - navBarHeight)) - (((float) (bottom - navBarHeight)) * 0.5f) - (((float) containerWidth) * 0.5f);
                            targetRotation = 0.0f;
                            packX = (0.25f * ((float) width)) - (((float) containerWidth) * 0.5f);
                            cleanX = (((float) width) * 0.75f) - (((float) containerWidth) * 0.5f);
                            cleanY = packY;
                        } else if (tempState.getDisplayRotation() == 1) {
                            // A display rotation of 1 puts both buttons in a column half the
                            // bottom band from the left edge, the layout button at a third of the
                            // height; the else branch mirrors this at the right edge with the
                            // thirds swapped.
                            targetRotation = 1.0f;
                            packX = (((float) bottom) * 0.5f) - (((float) containerWidth) * 0.5f);
                            packY = (0.33f * ((float) height)) - (((float) containerWidth) * 0.5f);
                            cleanY = (((float) height) * 0.66f) - (((float) containerWidth) * 0.5f);
                            cleanX = packX;
                        } else {
                            targetRotation = 3.0f;
                            packX = ((float) width) - (((float) bottom) * 0.5f) - (((float) containerWidth) * 0.5f);
                            packY = (0.66f * ((float) height)) - (((float) containerWidth) * 0.5f);
                            cleanY = (((float) height) * 0.33f) - (((float) containerWidth) * 0.5f);
                            cleanX = packX;
                        }
                    } else {
                        targetRotation = 0.0f;
                        // Example with width 2000, height 1000, bottom 200 and container width
                        // 100: packY = 1000 - 100 - 50 = 850, packX = 660 - 50 = 610, cleanX =
                        // 1320 - 50 = 1270.
                        packY = ((float) height) - (((float) bottom) * 0.5f) - (((float) containerWidth) * 0.5f);
                        packX = (0.33f * ((float) width)) - (((float) containerWidth) * 0.5f);
                        cleanX = (((float) width) * 0.66f) - (((float) containerWidth) * 0.5f);
                        cleanY = packY;
                    }
                    int left = Math.round(packX);
                    int top = Math.round(packY);
                    int right = Math.round(cleanX);
                    int bottom2 = Math.round(cleanY);
                    // In right-to-left layouts the two containers trade positions, so the layout
                    // toggle takes the clean button's spot and the reverse.
                    if (tempState.isRtl()) {
                        this.mLayoutModeContainer.setTranslationX(right);
                        this.mLayoutModeContainer.setTranslationY(bottom2);
                        this.mCleanContainer.setTranslationX(left);
                        this.mCleanContainer.setTranslationY(top);
                    } else {
                        this.mLayoutModeContainer.setTranslationX(left);
                        this.mLayoutModeContainer.setTranslationY(top);
                        this.mCleanContainer.setTranslationX(right);
                        this.mCleanContainer.setTranslationY(bottom2);
                    }
                    // A value of 1 turns the containers 90 degrees, 3 turns them 270 degrees, and
                    // 0 leaves them upright.
                    this.mLayoutModeContainer.setRotation(90.0f * targetRotation);
                    this.mCleanContainer.setRotation(90.0f * targetRotation);
                }
            }
        }
    }

    @Override
    public void show(boolean animate) {
        cancelAnimation();
        // Icons are set from the preference before the containers appear, so the toggle shows the
        // stored mode from its first frame.
        updateLayoutModeImage();
        if (animate) {
            mAnimator = getAnimation(true);
            mAnimator.start();
        } else {
            setActionsVisibility(true);
        }
    }
}
