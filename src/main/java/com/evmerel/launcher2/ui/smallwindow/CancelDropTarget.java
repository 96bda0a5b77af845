/*
 * Implements the cancel target of the small-window bar, which ends a drag with no window opened.
 * When a dragged item moves over it, it speaks an accessibility announcement and scales its
 * container up; it scales the container back when the item leaves. When the item is dropped, it
 * shrinks and fades both the dragged view and the container, then releases the dragged view. The
 * enclosing bar supplies the container and root view through the two setters before any drag
 * reaches this target. The enlarge and drop animator sets are kept in fields so that a running one
 * can be cancelled before the next starts.
 */
package com.evmerel.launcher2.ui.smallwindow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import anim2.AnimatorCallbackAdapter;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragView;
import app.drag.DropTarget;
import app.grid.RegionPointUtil;
import app.launcher.accessibility.TalkBackManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.DragLayer;

import log2.Logger;

/**
 * 小窗-关闭栏
 *
 */
public class CancelDropTarget extends AppCompatTextView implements DropTarget, DragController.DragListener,
        View.OnClickListener {

    /**
     * Bar container that is scaled, faded and used for the hit area; set by setCancelBarContainer,
     * so it must be set before the first drag event.
     */
    public LinearLayout cancelBarContainer;
    /**
     * Enclosing bar view; canAccept reads its visibility, so drops are refused while it is hidden
     * or not yet set.
     */
    public View parentRoot;
    public static final PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final PathInterpolator EASE_IN_OUT_INTERPOLATOR = new PathInterpolator(0.33f, 0.00f, 0.67f, 1.0f);
    /**
     * Built once by createEnlargeAnimator and then reused, so onDragExit can reverse the same
     * animators that onDragEnter started.
     */
    public AnimatorSet enlargeAnimatorSet;
    /**
     * Holds the most recently built drop animation, so a new drop can cancel it if it is still
     * running.
     */
    public AnimatorSet dropAnimatorSet;

    public CancelDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CancelDropTarget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] loc) {
    }


    /**
     * Reports the drop area in drag-layer coordinates, larger than the container so that a drop
     * near it still counts; if there is no drag layer, outRect is left unchanged.
     */
    @Override
    public void getHitRect2(Rect outRect) {
        final Launcher launcher = Launcher.getInstance();
        final LinearLayout cancelBarContainer = this.cancelBarContainer;
        DragLayer dragLayerView = launcher.getDragLayer();
        if (dragLayerView != null) {
            //查询到cancelBarContainer在dragLayer中的矩形区域
            RegionPointUtil.getViewRectInParent(cancelBarContainer, dragLayerView, outRect);
            // A quarter of a cell, computed with a shift: a cell size of 200 gives 50.
            int offsetSize = LauncherEnvironmentManager.getInstance().getCellSize() >> 2;
            // Widens each side and the bottom by the offset and moves the top up to 0, so the area
            // reaches the top of the drag layer; with offset 50, a container at (100, 40, 400,
            // 160) becomes (50, 0, 450, 210).
            outRect.set(outRect.left - offsetSize, 0, outRect.right + offsetSize, outRect.bottom + offsetSize);
        }
    }

    /**
     * Returns false when there is no drag info, when the launcher is in a folder, folder-drag,
     * layout-switch or all-apps state, when the parent layout is hidden, or when small windows are
     * disabled.
     */
    @Override
    public boolean acceptsDrop(DragObject dragInfo) {
        if (dragInfo == null || dragInfo.getDragInfo() == null) {
            return false;
        } else {
            // The state check runs only when the view's context is the Launcher activity; with any
            // other context it is skipped.
            if (this.getContext() instanceof Launcher) {
                Launcher launcher= (Launcher) this.getContext();
                if (launcher.getState() == Launcher.LauncherState.USER_FOLDER
                        || launcher.getState() == Launcher.LauncherState.USER_FOLDER_DRAG
                        || launcher.getState() == Launcher.LauncherState.LAYOUT_SWITCH
                        ||launcher.getState() == Launcher.LauncherState.ALL_APPS
                )
                {
                    return false;
                }
            }
            // Refuses the drop only when the direct parent is a LinearLayout that is not VISIBLE;
            // a parent of any other type does not block it.
            return !(getParent() instanceof LinearLayout && ((LinearLayout) getParent()).getVisibility() != VISIBLE)
                    && LauncherEnvironmentManager.getInstance().isSmallWindowEnabled();
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
    }

    /**
     * Accepts a drop only while the enclosing bar is VISIBLE, which is independent of acceptsDrop.
     */
    @Override
    public boolean canAccept(DragObject dragObject) {
        // 当小窗栏已显示时才允许接收拖拽的图标
        return this.parentRoot != null && this.parentRoot.getVisibility() == VISIBLE;
    }

    /**
     * The announcement joins this view's text with a resource string; the scale-up runs from 1 to
     * 1.2 over 250 ms.
     */
    public void onDragEnter(DragObject dragObject) {
        TalkBackManager.getInstance().sendAnnouncement(this.getText()+getContext().getString(R.string.small_window_open_break));
        AnimatorSet enlargeAnimatorSet = createEnlargeAnimator(cancelBarContainer);
        enlargeAnimatorSet.start();
        Logger.d("CancelDropTarget", " onDragEnter targetAnimation ");
    }

    /**
     * Plays the drop animation, marks the drop as handled on the workspace presenter, then reports
     * the drop with code 0x3.
     */
    @Override
    public void onDrop(DragObject dragObject) {

        animateDrop(cancelBarContainer, dragObject);
        final Launcher launcher = Launcher.getInstance();
        // The presenter is only flagged when the launcher, workspace and presenter all exist and
        // the presenter is a WorkspacePresenter; otherwise the flag is left unset.
        if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().getPresenter() != null) {
            if (launcher.getWorkspace().getPresenter() instanceof workspace.WorkspacePresenter) {
                ((workspace.WorkspacePresenter) launcher.getWorkspace().getPresenter()).setDropHandled(true);
            }
        }

        VCodeDataReport.reportDragDrop(dragObject, 0x3, "");

    }

    /**
     * Cancels a running drop set first, so two overlapping drops do not animate the same container
     * at once.
     */
    public void animateDrop(LinearLayout targetBar, DragObject dragObject) {

        //防止多个拖拽和处理
        if (dropAnimatorSet != null && dropAnimatorSet.isRunning()) {
            dropAnimatorSet.cancel();
        }
        // 拖拽到投放区后的动画
        if (dragObject.multiDrag) {

            DragView[] dragViews = dragObject.getDragViews();

            if (dragViews == null || dragViews.length <= 0) {
                return;
            }
            for (int i = 0; i < dragViews.length; i++) {
                animateDroppedView(targetBar, dragViews[i]);
            }

        } else {
            DragView dragView = dragObject.getCurrentDragView();
            animateDroppedView(targetBar, dragView);
        }

    }

    // 拖拽到投放区后的动画
    public final void animateDroppedView(LinearLayout targetBar, final DragView dragView) {

        if (dragView == null) {
            return;
        }
        dropAnimatorSet = new AnimatorSet();
        Animator iconEnlargeScaleX = ObjectAnimator.ofFloat(targetBar, "scaleX", 1.2f, 1f);
        iconEnlargeScaleX.setInterpolator(EASE_INTERPOLATOR);
        Animator iconEnlargeScaleY = ObjectAnimator.ofFloat(targetBar, "scaleY", 1.2f, 1f);
        iconEnlargeScaleY.setInterpolator(EASE_INTERPOLATOR);
        Animator iconAlphaAnim = ObjectAnimator.ofFloat(targetBar, "alpha", 1f, 0f);
        iconAlphaAnim.setInterpolator(EASE_IN_OUT_INTERPOLATOR);
        int offset = LauncherEnvironmentManager.getInstance().getCellSize();
        // Pivots the dragged view on the icon centre: with a cell of 200, a view width of 240 and
        // top padding 10, pivotX is 100 + 20 = 120 and pivotY is 100 + 10 = 110.
        int pivotX = offset / 2;
        int pivotY = offset / 2;
        pivotX += (dragView.getWidth() - LauncherEnvironmentManager.getInstance().getCellSize()) / 2;
        pivotY += dragView.getPaddingTop();
        dragView.setPivotX(pivotX);
        dragView.setPivotY(pivotY);

        Animator dragViewAlpha = ObjectAnimator.ofFloat(dragView, View.ALPHA, 1f, 0f);
        dragViewAlpha.setInterpolator(EASE_IN_OUT_INTERPOLATOR);
        Animator dragViewScaleX = ObjectAnimator.ofFloat(dragView, View.SCALE_X, 1.2f, 0f);
        dragViewScaleX.setInterpolator(EASE_INTERPOLATOR);
        Animator dragViewScaleY = ObjectAnimator.ofFloat(dragView, View.SCALE_Y, 1.2f, 0f);
        dragViewScaleY.setInterpolator(EASE_INTERPOLATOR);

        dropAnimatorSet.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinished(Animator animation) {
                // 动画结束后释放拖拽视图
                final DragController dragController = DragController.getInstance();
                // The dragged view is released only after the shrink has played, so it stays on
                // screen until the animation ends.
                dragController.releaseDragView(dragView);
                super.onAnimationFinished(animation);
            }
        });

        dropAnimatorSet.playTogether(iconEnlargeScaleX, iconEnlargeScaleY, iconAlphaAnim, dragViewAlpha, dragViewScaleX, dragViewScaleY);
        dropAnimatorSet.setDuration(250L);
        dropAnimatorSet.start();

    }

    /**
     * Reverses the cached enlarge set, so the container scales from 1.2 back to 1.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        AnimatorSet enlargeAnimatorSet = createEnlargeAnimator(cancelBarContainer);
        enlargeAnimatorSet.reverse();
    }

    /**
     * Cancels the set if it is running, but builds it only on the first call; later calls return
     * the same set, so start and reverse share its animators.
     */
    public AnimatorSet createEnlargeAnimator(LinearLayout targetBar) {
        if (enlargeAnimatorSet != null && enlargeAnimatorSet.isRunning()) {
            enlargeAnimatorSet.cancel();
        }
        if (enlargeAnimatorSet == null) {
            enlargeAnimatorSet = new AnimatorSet();
            ObjectAnimator iconEnlargeScaleX = ObjectAnimator.ofFloat(targetBar, "scaleX", 1f, 1.2f);
            ObjectAnimator iconEnlargeScaleY = ObjectAnimator.ofFloat(targetBar, "scaleY", 1f, 1.2f);

            enlargeAnimatorSet.play(iconEnlargeScaleX).with(iconEnlargeScaleY);
            enlargeAnimatorSet.setInterpolator(EASE_INTERPOLATOR);
            enlargeAnimatorSet.setDuration(250L);
        }
        return enlargeAnimatorSet;
    }

    /**
     * The drag controller calls this on the target the drag has just moved onto.
     */
    @Override
    public void onDragStart2(DragObject dragObject) {
        onDragEnter(dragObject);
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setCancelBarContainer(LinearLayout cancelBarContainer) {
        this.cancelBarContainer = cancelBarContainer;
    }

    public void setParentRoot(View parent) {
        this.parentRoot = parent;
    }
}
