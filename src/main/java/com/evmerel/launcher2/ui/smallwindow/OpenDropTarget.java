/*
 * Implements the open target of the small-window bar, which launches the dragged app in a small
 * window. Its hit area, accept rules and enter/exit scale effect match the cancel target. On drop,
 * a 250 ms animation shrinks and fades both the dragged view and the container. When that
 * animation starts, its listener asks SmallWindowLauncher to open the item's component at the
 * icon's centre on screen. Unlike the cancel target, it builds a new enlarge set on every call.
 */
package com.evmerel.launcher2.ui.smallwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragView;
import app.drag.DropTarget;
import app.grid.RegionPointUtil;
import app.launcher.accessibility.TalkBackManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.DragLayer;

import launcher.droptarget.SmallWindowLauncher;

import log2.Logger;

/**
 * 小窗-开窗栏
 *
 */
public class OpenDropTarget extends AppCompatTextView implements DropTarget, DragController.DragListener,
        View.OnClickListener {

    /**
     * Container that is scaled, faded and used for the hit area; set by setOpenBarContainer from
     * the enclosing bar.
     */
    public LinearLayout openBarContainer;
    /**
     * Enclosing bar; canAccept allows drops only while it is VISIBLE.
     */
    public View parentRoot;
    public Context context;
    public static final PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final PathInterpolator EASE_IN_OUT_INTERPOLATOR = new PathInterpolator(0.33f, 0.00f, 0.67f, 1.0f);
    /**
     * Rebuilt on each createEnlargeAnimator call; the field is kept only so a running set can be
     * cancelled.
     */
    public AnimatorSet enlargeAnimatorSet;
    public AnimatorSet dropAnimatorSet;

    public OpenDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public OpenDropTarget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] loc) {
    }


    @Override
    public void getHitRect2(Rect outRect) {
        final Launcher launcher = Launcher.getInstance();
        final LinearLayout openBarContainer = this.openBarContainer;
        DragLayer dragLayerView = launcher.getDragLayer();
        if (dragLayerView != null) {
            //查询到openBarContainer在dragLayer中的矩形区域
            RegionPointUtil.getViewRectInParent(openBarContainer, dragLayerView, outRect);
            int offsetSize = LauncherEnvironmentManager.getInstance().getCellSize() >> 2;
            outRect.set(outRect.left - offsetSize, 0, outRect.right + offsetSize, outRect.bottom + offsetSize);
        }
    }

    /**
     * Refuses missing drag info, the folder, folder-drag, layout-switch and all-apps launcher
     * states, a hidden LinearLayout parent, and the case where small windows are disabled.
     */
    @Override
    public boolean acceptsDrop(DragObject dragInfo) {
        if (dragInfo == null || dragInfo.getDragInfo() == null) {
            return false;
        } else {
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
            return !(getParent() instanceof LinearLayout && ((LinearLayout) getParent()).getVisibility() != VISIBLE)
                    && LauncherEnvironmentManager.getInstance().isSmallWindowEnabled();
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
    }

    /**
     * Gated on the enclosing bar being VISIBLE, separately from acceptsDrop.
     */
    @Override
    public boolean canAccept(DragObject dragObject) {
        // 当小窗栏已显示时才允许接收拖拽的图标
        return this.parentRoot != null && this.parentRoot.getVisibility() == VISIBLE;
    }

    /**
     * Announces this view's text with a resource string for accessibility, then scales the
     * container from 1 to 1.2 over 250 ms.
     */
    public void onDragEnter(DragObject dragObject) {
        TalkBackManager.getInstance().sendAnnouncement(this.getText()+getContext().getString(R.string.small_window_open_break));

        AnimatorSet enlargeAnimatorSet = createEnlargeAnimator(openBarContainer);
        enlargeAnimatorSet.start();
        Logger.d("OpenDropTarget", "onDragEnter targetAnimation start");
    }

    @Override
    public void onDrop(DragObject dragObject) {
        // Logs the attributes of the dragged item, then starts the drop animation, which in turn
        // opens the small window.
        Logger.d("OpenDropTarget", "open drop target: " + dragObject.getDragInfo().getAttribute().toString());
        animateDrop(openBarContainer, dragObject);

        // 上报中
        VCodeDataReport.reportDragDrop(dragObject, 0x1, "");


    }

    /**
     * Cancels any running drop set, then animates the current drag view only, even when several
     * items are dragged.
     */
    public void animateDrop(LinearLayout targetBar, DragObject dragObject) {
        //防止多个拖拽和处理
        if (dropAnimatorSet != null && dropAnimatorSet.isRunning()) {
            dropAnimatorSet.cancel();
        }

        // 拖拽到投放区后的动画
        dropAnimatorSet = new AnimatorSet();
        Animator iconEnlargeScaleX = ObjectAnimator.ofFloat(targetBar, "scaleX", 1.2f, 1f);
        iconEnlargeScaleX.setInterpolator(EASE_INTERPOLATOR);
        Animator iconEnlargeScaleY = ObjectAnimator.ofFloat(targetBar, "scaleY", 1.2f, 1f);
        iconEnlargeScaleY.setInterpolator(EASE_INTERPOLATOR);
        Animator iconAlphaAnim = ObjectAnimator.ofFloat(targetBar, "alpha", 1f, 0f);
        iconAlphaAnim.setInterpolator(EASE_IN_OUT_INTERPOLATOR);

        // 处理DragView
        final DragView dragView = dragObject.getCurrentDragView();
        int offset = LauncherEnvironmentManager.getInstance().getCellSize();
        // Pivots on the icon centre: with a cell of 200, width 240 and top padding 10, the pivot
        // is (120, 110).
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

        dropAnimatorSet.playTogether(iconEnlargeScaleX, iconEnlargeScaleY, iconAlphaAnim, dragViewAlpha, dragViewScaleX, dragViewScaleY);
        dropAnimatorSet.setDuration(250L);

        dropAnimatorSet.addListener(new AnimatorListenerAdapter() {


            // Launches at animation start rather than at the end, so the window opens while the
            // icon is still shrinking.
            @Override
            public void onAnimationStart(Animator animation) {
                final ItemInfo2 dragItem = dragObject.getDragInfo();

                ComponentName component = dragItem.getComponent2();
                Logger.d("OpenDropTarget", component  + " will open small window");
                Context applicationContext = LauncherApplication.getInstance().getApplicationContext();
                int mirrorType = 0;
                // App groups are launched with mirror type 1; every other item uses 0.
                if(dragItem.isAppGroup()){
                    mirrorType = 1;
                }

                int viewX = (dragView.getWidth() - LauncherEnvironmentManager.getInstance().getCellSize()) / 2;
                // Screen point of the icon centre: with getX 300, width 240 and a cell of 200, x
                // is 300 + 20 + 100 = 420; with getY 500 and padding 10, y is 500 + 10 + 100 =
                // 610.
                int x = (int) (dragView.getX() + viewX + LauncherEnvironmentManager.getInstance().getCellSize() / 2);
                int y = (int) (dragView.getY() + dragView.getPaddingTop() + LauncherEnvironmentManager.getInstance().getCellSize() * 0.5f);
                // The launch result is only logged; a failed launch does not change the animation.
                boolean success = SmallWindowLauncher.startSmartMultiWindow(applicationContext, component, x, y, mirrorType);
                Logger.i("OpenDropTarget", "open small window success = " + success + ", mirrorType: " + mirrorType);
            }

        });

        dropAnimatorSet.start();


    }

    /**
     * Cancels a running set and always builds a new one scaling the container from 1 to 1.2, so
     * onDragExit reverses fresh animators.
     */
    public AnimatorSet createEnlargeAnimator(LinearLayout targetBar) {
        if (enlargeAnimatorSet != null && enlargeAnimatorSet.isRunning()) {
            enlargeAnimatorSet.cancel();
        }
        enlargeAnimatorSet = new AnimatorSet();
        ObjectAnimator iconEnlargeScaleX = ObjectAnimator.ofFloat(targetBar, "scaleX", 1f, 1.2f);
        ObjectAnimator iconEnlargeScaleY = ObjectAnimator.ofFloat(targetBar, "scaleY", 1f, 1.2f);

        enlargeAnimatorSet.play(iconEnlargeScaleX).with(iconEnlargeScaleY);
        enlargeAnimatorSet.setInterpolator(EASE_INTERPOLATOR);
        enlargeAnimatorSet.setDuration(250L);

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

    public void setOpenBarContainer(LinearLayout openBarContainer) {
        this.openBarContainer = openBarContainer;
    }

    public void setParentRoot(View parent) {
        this.parentRoot = parent;
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        AnimatorSet enlargeAnimatorSet = createEnlargeAnimator(openBarContainer);
        // Reversing plays the scale from 1.2 back to 1.
        enlargeAnimatorSet.reverse();
    }

}
