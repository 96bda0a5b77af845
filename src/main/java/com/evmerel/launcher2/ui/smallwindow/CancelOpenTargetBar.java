/*
 * Implements the small-window bar: a FrameLayout holding an open target and a cancel target, each
 * inside its own container. onFinishInflate finds the children and gives each target its container
 * and this view as the root whose visibility gates drops. setup then registers the bar and both
 * targets with the DragController. Drag start and drag end are forwarded to the presenter. The two
 * onDragStarted variants decide whether to fade the bar in and whether the open container is
 * shown. showBar and hideBar run cached 150 ms alpha animators, and the shown flag changes only
 * when they finish.
 */
package com.evmerel.launcher2.ui.smallwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.drag.DragController;
import app.drag.DragObject;
import app.launcher.contract.ScreenChangeListener;
import app.uninstall2.PresenterView;
import app.util3.LauncherUtilities;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.IconTitleManager;

import log2.Logger;

import java.util.ArrayList;

/**
 * 小窗-开窗和关闭容器栏
 *
 */
public class CancelOpenTargetBar extends FrameLayout implements DragController.DragListener, PresenterView,
        View.OnClickListener {

    /**
     * Receives forwarded drag start and drag end events; it must be set before the first drag or
     * those calls fail.
     */
    public ScreenChangeListener presenter;
    public OpenDropTarget openDropTarget;
    public CancelDropTarget cancelDropTarget;
    public LinearLayout openBarContainer;
    public LinearLayout cancelBarContainer;
    /**
     * Becomes true when the show fade ends and false when the hide fade ends, so during a fade it
     * still holds the previous state.
     */
    public boolean shown = false;
    /**
     * Both alpha animators are created on first use and reused, so each listener is attached only
     * once.
     */
    public ObjectAnimator showAnimator;
    public ObjectAnimator hideAnimator;
    public static final PathInterpolator EASE_IN_OUT_INTERPOLATOR = new PathInterpolator(0.33f, 0.00f, 0.67f, 1.0f);
    public ImageView openIcon;
    public ImageView cancelIcon;

    public CancelOpenTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CancelOpenTargetBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops both fades so that a show and a hide never run against each other on this view's
     * alpha.
     */
    public final void cancelAnimations() {

        clearAnimation();

        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
    }

    /**
     * Fades the bar from 1 to 0 over 150 ms, and at the end hides both containers and the bar
     * itself.
     */
    public void hideBar(boolean animate) {
        cancelAnimations();
        if (hideAnimator == null ) {
            hideAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            hideAnimator.setInterpolator(EASE_IN_OUT_INTERPOLATOR);
            hideAnimator.setDuration(150L);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.d("CancelOpenTargetBar","mHideAnimator start");
                    // Keeps the bar VISIBLE while it fades, so the fade-out can be seen.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    openBarContainer.setVisibility(INVISIBLE);
                    cancelBarContainer.setVisibility(INVISIBLE);
                    shown =false;
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        hideAnimator.start();
    }


    @Override
    public void onDragStart(DragObject dragInfo) {
        presenter.onDragStart(dragInfo);
    }


    /**
     * Fades the bar from 0 to 1 over 150 ms; it does not change the open container's visibility,
     * which the caller sets first.
     */
    public void showBar(boolean animate) {
        cancelAnimations();
        if (showAnimator == null ) {
            showAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            showAnimator.setInterpolator(EASE_IN_OUT_INTERPOLATOR);
            showAnimator.setDuration(150L);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.d("CancelOpenTargetBar","mShowAnimator start");
                    setVisibility(VISIBLE);
                    // Alpha is set to 0 before the first frame so there is no flash at full
                    // opacity.
                    setAlpha(0f);
                    // The drop animations on the targets fade their containers to 0, so their
                    // alpha is restored here before the bar is shown again.
                    openBarContainer.setAlpha(1f);
                    cancelBarContainer.setAlpha(1f);
                    cancelBarContainer.setVisibility(VISIBLE);

                    // The wallpaper style picks between black text with the alternative icon set
                    // and white text with the default icons.
                    if (LauncherWallpaperManager.getInstance().isCancelOpenTargetBarStyle()) {
                        // 黑色文字
                        openDropTarget.setTextColor(Color.BLACK);
                        cancelDropTarget.setTextColor(Color.BLACK);

                        openIcon.setImageResource(R.drawable.ic_small_window_move1);
                        cancelIcon.setImageResource(R.drawable.ic_small_window_delete1);

                    } else {
                        // 白色文字
                        openDropTarget.setTextColor(Color.WHITE);
                        cancelDropTarget.setTextColor(Color.WHITE);

                        openIcon.setImageResource(R.drawable.ic_small_window_move);
                        cancelIcon.setImageResource(R.drawable.ic_small_window_delete);
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setAlpha(1f);
                    shown = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        showAnimator.start();
    }


    /**
     * Shows the bar with only the cancel container; nothing happens for a missing drag item, in
     * multi-window mode, or when isTwoMode is false.
     */
    public void onDragStarted(DragObject dragInfo, boolean isTwoMode) {
        if (dragInfo == null || dragInfo.getCurrentDragItem() == null) {
            return;
        }
        final ItemInfo2 dragItem = dragInfo.getCurrentDragItem().getInfo();
        if (dragItem == null) {
            return;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.isInMultiWindowMode()) {
            return;
        }

        // 以下isDropSuccess()条件不作用于拖拽小窗显示的场景，仅当拖拽结束生效
        if (!isTwoMode && !dragInfo.isDropSuccess()) {
            return;
        }

        boolean shouldShow = isTwoMode;

        if (shouldShow) {
            openBarContainer.setVisibility(GONE);
            showBar(true);
        }

    }

    /**
     * Works like onDragStarted, except the open container is shown only for a non-widget item
     * whose package is in the supported list.
     */
    public void onDragStartedWithPackage(DragObject dragInfo, boolean isTwoMode) {
        if (dragInfo == null || dragInfo.getCurrentDragItem() == null) {
            return;
        }
        final ItemInfo2 dragItem = dragInfo.getCurrentDragItem().getInfo();
        if (dragItem == null) {
            return;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.isInMultiWindowMode()) {
            return;
        }

        // 以下isDropSuccess()条件不作用于拖拽小窗显示的场景，仅当拖拽结束生效
        if (!isTwoMode && !dragInfo.isDropSuccess()) {
            return;
        }

        boolean shouldShow = isTwoMode;

        if (shouldShow) {
            String pkg = dragInfo.getDragInfo().getPackageName3();

            ArrayList<String> whiteList = LauncherEnvironmentManager.getInstance().getWhiteListManager().getSupportedPackages();
            // When the feature flag is off, one extra package name is added to the list returned
            // by the white-list manager.
            if(!LauncherUtilities.isFeatureFlagK()){
                whiteList.add("com.android.bbkcalculator");
            }

            // Hides the open container, then shows it again on the first exact match with the
            // dragged package.
            if (pkg != null && !(dragItem instanceof LauncherAppWidgetInfo)) {
                openBarContainer.setVisibility(GONE);
                for (String wp : whiteList) {
                    if (pkg.equals(wp)) {
                        openBarContainer.setVisibility(VISIBLE);
                        break;
                    }
                }
            } else if (dragItem instanceof LauncherAppWidgetInfo) {
                // 挂件不开窗
                openBarContainer.setVisibility(GONE);
            }

            showBar(true);
        }

    }

    /**
     * Reports the shown flag, which is updated only at the end of each fade.
     */
    public boolean getShow() {
        return shown;
    }


    @Override
    public void onDragEnd(DragObject dragInfo) {
        presenter.onDragEnd(dragInfo);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Looks up the children by id, so the layout must contain all six; each target gets its
     * container and this view as its root.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        openDropTarget = findViewById(R.id.open_drop_target);
        openBarContainer = findViewById(R.id.open_bar_container);
        openIcon = (ImageView) findViewById(R.id.open_bar_icon);
        openBarContainer.setOnClickListener(this);
        openDropTarget.setOpenBarContainer(openBarContainer);
        openDropTarget.setParentRoot(this);
        cancelDropTarget = findViewById(R.id.cancel_drop_target);
        cancelBarContainer = findViewById(R.id.cancel_bar_container);
        cancelIcon = (ImageView) findViewById(R.id.cancel_bar_icon);
        cancelBarContainer.setOnClickListener(this);
        cancelDropTarget.setCancelBarContainer(cancelBarContainer);
        cancelDropTarget.setParentRoot(this);

        // Takes the text size in pixels from a dimension, scales it through IconTitleManager, and
        // applies it in pixel units so it is not scaled again as sp.
        int textSize = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.small_window_cancel_open_text_size_28);
        if (openDropTarget != null) {
            float scaledTextSize = IconTitleManager.getInstance().scaleFontSize(textSize);
            openDropTarget.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
        }
        if (cancelDropTarget != null) {
            float scaledTextSize = IconTitleManager.getInstance().scaleFontSize(textSize);
            cancelDropTarget.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
        }
    }


    /**
     * Casts to ScreenChangeListener; any other type throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenter((ScreenChangeListener) presenter);
    }

    /**
     * Registers the bar as a drag listener and each target as both a listener and a drop target;
     * this relies on onFinishInflate having found the targets, and a null controller registers
     * nothing.
     */
    public void setup(DragController dragController) {
        if (dragController == null) {
            return;
        }
        dragController.addDragListener(this);
        dragController.addDragListener(cancelDropTarget);
        dragController.addDropTarget(cancelDropTarget);
        dragController.addDragListener(openDropTarget);
        dragController.addDropTarget(openDropTarget);
    }


    @Override
    public ScreenChangeListener getPresenter() {
        return presenter;
    }

    public void setPresenter(ScreenChangeListener presenter) {
        this.presenter = presenter;
    }

}
