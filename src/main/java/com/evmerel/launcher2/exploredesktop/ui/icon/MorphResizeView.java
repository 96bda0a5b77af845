/*
 * Draws the resize frame and the small morph handle over the launcher's drag layer while the user
 * drags to change the span of one grid item, either a MorphItemIcon or an OriginFolderIcon,
 * whichever MorphController currently holds. createMorph must run first: it reads and scales the
 * insets, computes the origin, clip and starting resize rectangles, adds the view to the drag
 * layer and collects target candidates. handleEventChange then turns each raw touch point into a
 * resize rectangle, asks MorphTargetFinder for a matching cell span and places the handle.
 * startUpAnim ends the drag, and onDraw then steps through a precomputed easing table that slides
 * the handle to its cell and fades the frame. removeMorphView detaches the view, restores the
 * item's morph button and clears the candidates.
 */
package com.evmerel.launcher2.exploredesktop.ui.icon;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import app.theme.ThemeUtils;

import app.launcher.layout.LayoutMetrics;

import workspace.WorkspacePresenter;

import app.grid.CellAndSpan;
import app.grid.CellLayout2;
import app.grid.RegionPointUtil;
import app.grid.Region2;

import anim2.AnimatorCallbackAdapter;

import app.morph.MorphController;
import app.morph.MorphTargetFinder;

import log2.Logger;

import app.util3.LauncherUtilities;
import app.util3.LauncherConfig;

/**
 * create 美化绿框和被美化图标
 */
public class MorphResizeView extends View {

    private static final String TAG = "Launcher.MorphResizeView";
    //被美化的图标占用的宽高
    public Rect moveRect = new Rect();
    //点击的图标扩大后的位置
    public Rect morphResizeRect = new Rect();
    //被美化的图标初始位置
    public Rect originRect = new Rect();
    //整个workspace区域
    public Rect fullRect = new Rect();
    //美化窗口可以出现的范围
    public Rect clipRect = new Rect();
    //需要美化的图标位置
    public Rect cellRect = new Rect();
    //美化绿框的位置
    public Rect boundsRect = new Rect();
    /**
     * Expands the cover region by one cell on every side: getDragCoverRect starts at startX -
     * unitSize and startY - unitSize with a 3 x 3 span.
     */
    public final int unitSize = 1;
    //被美化图标的drawable
    public Drawable morphDrawable;
    //美化窗口的背景
    public Drawable dragCoverDrawable;
    //美化图标位置的边框偏移量
    public float borderWidth = 0;
    /**
     * Cubic Bezier easing with control points (0.25, 0.1) and (0.25, 1); it is sampled only once,
     * into interpolationTable, when the view is constructed.
     */
    public PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Position in interpolationTable for the settle animation; startUpAnim resets it to 0 and
     * onDraw advances it once per drawn frame.
     */
    public int frameIndex;
    /**
     * One eased sample per display frame across 400 ms; the sample inputs run from 0 up to (n - 1)
     * / n.
     */
    public float[] interpolationTable;
    //判断美化是否已经开启
    public boolean eventActive = false;
    /** A resize drag runs: from createMorph until the finger is lifted (startUpAnim). */
    public boolean morphDragging = false;
    //美化视图是否正在显示
    public boolean morphResizeViewShow = false;
    /**
     * Scaled by zoomScale in createMorph when the launcher is in menu state.
     */
    public int baseOffsetX = 0;
    //需要美化的图标控件
    public MorphItemIcon morphItemIcon;
    //被美化图标所在的celllayout
    public CellLayout cellLayout;
    /**
     * Default value only; createMorph replaces it from LauncherConfig, and it pulls the handle
     * bounds and the handle destination toward the frame edge.
     */
    public int inset = 9;
    //高度偏移量
    public int offsetY = 0;
    //横向偏移量
    public int horizontalInset;
    //纵向偏移量
    public int topInset;
    public final Resources resources;
    /**
     * Workspace scale captured by createMorph in menu state outside folders, otherwise 1.
     */
    public float zoomScale = 1;
    /**
     * Folder alternative to morphItemIcon; every branch in this class checks morphItemIcon first,
     * so when both are set the folder is ignored.
     */
    public OriginFolderIcon mOriginFolderIcon;
    public MorphResizeView(Context context) {
        this(context, null);
    }

    public MorphResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        horizontalInset = LauncherConfig.getInstance().getMorphHorizontalInset();
        topInset = LauncherConfig.getInstance().getMorphTopInset();
        // The insets read here are read again in createMorph, so config changes take effect at the
        // next drag.
        borderWidth = resources.getDimensionPixelSize(R.dimen.morph_drag_border_width);
        // mutate() gives this view its own drawable state, so the bounds set while drawing do not
        // leak into other users of the same resource.
        morphDrawable = resources.getDrawable(R.drawable.morph, null).mutate();

        initInterpolationTable();
    }

    /**
     * Chooses the cover drawable from the layout type, multi-window mode, menu state and icon size
     * setting; the first assignment is a default that stays in place when no Launcher instance
     * exists.
     */
    private void getDragCoverDrawable() {
        dragCoverDrawable = resources.getDrawable(2131232250, null);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        // The outer else branch covers both layout type 5 and multi-window mode, whatever the
        // layout type.
        if (LayoutMetrics.currentLayoutType() != 5 && !launcher.isInMultiWindowMode()) {
            if (LayoutMetrics.currentLayoutType() == 1) {
                if (launcher.isMenuState()) {
                    if (ThemeUtils.getIconSizeSetting() == 1) {
                        dragCoverDrawable = resources.getDrawable(2131232249, null);
                    } else {
                        dragCoverDrawable = resources.getDrawable(2131232255, null);
                    }
                } else {
                    if (ThemeUtils.getIconSizeSetting() == 1) {
                        dragCoverDrawable = resources.getDrawable(2131232248, null);
                    } else {
                        dragCoverDrawable = resources.getDrawable(2131232254, null);
                    }
                }
            } else {
                if (launcher.isMenuState()) {
                    if (ThemeUtils.getIconSizeSetting() == 1) {
                        dragCoverDrawable = resources.getDrawable(2131232253, null);
                    } else {
                        dragCoverDrawable = resources.getDrawable(2131232259, null);
                    }
                } else {
                    if (ThemeUtils.getIconSizeSetting() == 1) {
                        dragCoverDrawable = resources.getDrawable(2131232252, null);
                    } else {
                        dragCoverDrawable = resources.getDrawable(2131232258, null);
                    }
                }
            }
        } else {
            if (launcher.isMenuState()) {
                if (ThemeUtils.getIconSizeSetting() == 1) {
                    dragCoverDrawable = resources.getDrawable(2131232251, null);
                } else {
                    dragCoverDrawable = resources.getDrawable(2131232257, null);
                }
            } else {
                if (ThemeUtils.getIconSizeSetting() == 1) {
                    dragCoverDrawable = resources.getDrawable(2131232250, null);
                } else {
                    dragCoverDrawable = resources.getDrawable(2131232256, null);
                }
            }
        }
    }

    /**
     * Forwards the click-up animation to whichever item is held, the morph icon taking precedence.
     */
    public void playClickUpAnim() {
        if (morphItemIcon != null) {
            morphItemIcon.onClickMorphBtn("doClickUpAnim", false);
        } else if (mOriginFolderIcon != null) {
            mOriginFolderIcon.onClickMorphBtn("doClickUpAnim");
        }
    }

    /**
     * Detaches the view at once, restoring the morph button with animation, and then fades alpha
     * from 1 to 0 over 400 ms; the listener pins alpha at 0, and createMorph sets it back to 1 on
     * the next drag.
     */
    public final void startRemoveAnim() {
        Logger.debug(TAG, "doViewRemoveAnim");
        removeMorphView(true, true, true);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f);
        animator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinish(Animator animator) {
                MorphResizeView.this.setAlpha(0.0f);
            }
        });
        animator.setDuration(400L);
        animator.start();
    }

    /**
     * 开始美化动画的效果
     */
    public void startUpAnim() {
        // The finger is up: the resize drag is over and the settle animation may run.
        morphDragging = false;
        // An item with no parent has been removed from the grid, so there is nothing to settle
        // onto.
        boolean noNeedUpAnim = (morphItemIcon != null && (morphItemIcon.getParent() == null))
                || (mOriginFolderIcon != null && (mOriginFolderIcon.getParent() == null));
        if (noNeedUpAnim) {
            //如果morphItemIcon已被移除，不执行美化动画，直接淡出移除
            frameIndex = interpolationTable.length - 1;
            startRemoveAnim();
            return;
        }

        // Detaches 400 ms later, the same span the interpolation table covers, without animating
        // the morph button.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeMorphView(true, false, false);
            }
        }, 400L);
        // An empty moveRect means the finger never moved after createMorph, so there is no handle
        // to animate; the delayed removal still runs.
        if (moveRect.isEmpty()) {
            Logger.debug(TAG, "mMoveRect.isEmpty! no anim");
            return;
        }
        Logger.debug(TAG, "do up anim");
        // With morphDragging now false, invalidate starts the per-frame loop in onDraw from the
        // first sample.
        frameIndex = 0;
        invalidate();
    }

    /**
     * Computes the area the frame may occupy: a 3 x 3 cell block centred on the item's start cell,
     * clipped to the whole grid, which is also stored in fullRect. For an item at cell (0, 0) the
     * block starts one cell outside the grid and the intersection trims it back to the grid edge.
     */
    public final Rect getDragCoverRect(CellLayout cellLayout) {
        Rect dragCoverRect = new Rect();
        Region2 cellAndSpan = MorphController.getInstance().getCellAndSpan();
        if (morphItemIcon != null) {
            RegionPointUtil.getMorphItemRect(cellLayout, cellAndSpan.startX - unitSize,
                    cellAndSpan.startY - unitSize, 3, 3, morphItemIcon, dragCoverRect);
        } else if (mOriginFolderIcon != null) {
            RegionPointUtil.getOriginFolderRect(cellLayout, cellAndSpan.startX - unitSize,
                    cellAndSpan.startY - unitSize, 3, 3, mOriginFolderIcon, dragCoverRect);
        }
        // The grid size differs when the cell layout sits inside a FolderPagedView, so the full
        // rectangle uses the folder column and row counts there.
        boolean inFolder = LauncherUtilities.findParentOfType(cellLayout, FolderPagedView.class) != null;
        int columnCount = inFolder ? LauncherEnvironmentManager.getInstance().getFolderColumnCount()
                : LauncherEnvironmentManager.getInstance().getCellCountX();
        int rowCount = inFolder ? LauncherEnvironmentManager.getInstance().getFolderRowCount()
                : LauncherEnvironmentManager.getInstance().getCellCountY();
        if (morphItemIcon != null) {
            RegionPointUtil.getMorphItemRect(cellLayout, 0, 0, columnCount, rowCount, morphItemIcon, fullRect);
        } else if (mOriginFolderIcon != null) {
            RegionPointUtil.getOriginFolderRect(cellLayout, 0, 0, columnCount, rowCount, mOriginFolderIcon, fullRect);
        }
        // Rect.intersect leaves dragCoverRect unchanged when the two rectangles do not overlap.
        dragCoverRect.intersect(fullRect);
        return dragCoverRect;
    }

    /**
     * Sizes the table by dividing 400 ms by one frame's duration, so a 60 Hz display gives about
     * two dozen samples; entry i is the interpolated value of i / tableSize.
     */
    public final void initInterpolationTable() {
        int tableSize = Math.round(400 / DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance()));
        interpolationTable = new float[tableSize];
        for (int i = 0; i < tableSize; i++) {
            float f = interpolator.getInterpolation((float) i / tableSize);
            interpolationTable[i] = f;
        }
    }

    public boolean isMorphResizeViewShow() {
        return morphResizeViewShow;
    }

    /** Whether a resize drag runs, from the long press on the morph button until the finger lifts. */
    public boolean isMorphDragging() {
        return morphDragging;
    }

    public boolean isEventActive() {
        return eventActive;
    }

    /**
     * Drag手势 执行动画
     */
    @SuppressLint("CheckResult")
    public void handleEventChange(MotionEvent event) {

        // Only events between createMorph and the finger lifting are handled.
        if (!morphDragging) {
            return;
        }
        if (morphItemIcon == null && mOriginFolderIcon == null) {
            return;
        }

        // In folder mode, a morph icon whose container value is 0 or more is treated as lying
        // inside a folder and is not resized.
        if (LauncherEnvironmentManager.getInstance().isFolderMode()) {
            if (morphItemIcon != null) {
                long itemContainer = morphItemIcon.getItemContainer();
                if (itemContainer >= 0) {
                    Logger.debug(TAG, "onEventChange,isFolderModeIcon is true.item is in folder.");
                    return;
                }
            }
        }

        // Setting eventActive lets onDraw paint the handle, and the cover, hidden with alpha 0 in
        // createMorph, becomes opaque on the first move.
        eventActive = true;
        Logger.debug(TAG, "onEventChange");
        if (morphItemIcon != null && morphItemIcon.isMorphBtnShow()) {
            morphItemIcon.hideMorphBtn(false, "onEventChange");
        } else if (mOriginFolderIcon != null && mOriginFolderIcon.isMorphBtnShow()) {
            mOriginFolderIcon.hideMorphBtn(false, "onEventChange");
        }
        if (dragCoverDrawable != null) {
            dragCoverDrawable.setAlpha(255);
        }
        setMorphResizeViewShow(true);

        Launcher launcher = Launcher.getInstance();
        float scale = 1;
        if (launcher != null) {
            boolean isInMultiWindow = launcher.isInMultiWindowMode();
            WorkspacePresenter workspacePresenter = launcher.getWorkspacePresenter();
            // Menu-state scaling is skipped in multi-window mode, so the handle keeps its
            // intrinsic size there.
            if (workspacePresenter != null && !isInMultiWindow && launcher.isMenuState()) {
                scale = workspacePresenter.getScale();
            }
        }

        int morphWidth = Math.round(morphDrawable.getIntrinsicWidth() * scale);
        int morphHeight = Math.round(morphDrawable.getIntrinsicHeight() * scale);
        float x = event.getRawX();
        float y = event.getRawY();
        int offsetX = 0;
        int offsetY = 0;

        // A point beyond the origin cell is pushed further out by the matching inset: left by
        // -horizontalInset, right by +horizontalInset, up by -topInset and down by the bottom
        // inset offsetY. A point inside keeps offset 0.
        if (x < originRect.left) {
            //模拟在左右两侧的横向移动
            offsetX = horizontalInset * -1;
        } else if (x > originRect.right) {
            offsetX = horizontalInset;
        }

        if (y < originRect.top) {
            offsetY = topInset * -1;
        } else if (y > originRect.bottom) {
            offsetY = this.offsetY;
        }

        x += offsetX;
        y += offsetY;

        // The resize rectangle is the union of the origin cell and the shifted point. Example:
        // origin (100, 200, 200, 300), finger at (350, 250), horizontalInset 20 gives x 370 and y
        // 250, so the rectangle is (100, 200, 370, 300) before clipping to clipRect.
        int morphResizeRectLeft = (int) Math.min(originRect.left, x);
        int morphResizeRectRight = (int) Math.max(originRect.right, x);
        int morphResizeRect2Top = (int) Math.min(originRect.top, y);
        int morphResizeRect2Bottom = (int) Math.max(originRect.bottom, y);
        morphResizeRect.set(morphResizeRectLeft, morphResizeRect2Top, morphResizeRectRight, morphResizeRect2Bottom);
        morphResizeRect.intersect(clipRect);
        // A null result means no candidate span fits, and the item keeps its current span.
        CellLayout2 cellAndSpan = MorphTargetFinder.getInstance().findMorphTarget(morphResizeRect);
        if (null != cellAndSpan) {
            if (null != morphItemIcon) {
                morphItemIcon.setPresenterCellAndSpan(cellAndSpan);
            } else if (null != mOriginFolderIcon) {
                mOriginFolderIcon.moveToCell(cellAndSpan);
            }
        }
        // Limits for the handle's top-left corner inside the frame, built from the same insets,
        // border width and inset that onDraw uses for the frame and for the handle destination.
        float left = morphResizeRect.left - borderWidth + horizontalInset - inset + 1;
        float right = morphResizeRect.right - morphWidth - horizontalInset + inset - 1 + borderWidth;
        float top = morphResizeRect.top + topInset - inset + 1 - borderWidth;
        float bottom = morphResizeRect.bottom - morphHeight - this.offsetY + inset - 1 + borderWidth;
        // Unclamped, the handle is centred horizontally on the shifted pointer.
        float moveX = x - morphWidth * 0.5f;
        float tempx = 0;
        float tempy = 0;
        //模拟实现往左右移动点击 需要的美化动画是移动方向朝里
        if (x < originRect.left + morphResizeRect.width() * 0.5f) {
            tempx = Math.max(moveX, left);
        } else {
            tempx = Math.min(moveX, right);
        }
        //模拟实现往上下移动点击 需要的美化动画是移动方向朝里
        if (y < originRect.top + morphResizeRect.height() * 0.5f) {
            tempy = Math.max(y - morphHeight * 0.5f, top);
        } else {
            tempy = Math.min(y - morphHeight * 0.5f, bottom);
        }
        // The handle keeps its scaled intrinsic size; only its position follows the pointer.
        moveRect.set((int) tempx, (int) tempy, (int) tempx + morphWidth, (int) tempy + morphHeight);
        invalidate();
    }

    public void createMorph(CellLayout cellLayout) {
        // Set first, so handleEventChange accepts moves and onDraw does not run the settle
        // animation while the finger is down.
        morphDragging = true;
        // The cover is chosen again for every drag, so it follows the current layout, menu state
        // and icon size.
        getDragCoverDrawable();
        horizontalInset = LauncherConfig.getInstance().getMorphHorizontalInset();
        topInset = LauncherConfig.getInstance().getMorphTopInset();
        offsetY = LauncherConfig.getInstance().getMorphBottomInset();
        Logger.debug(TAG, "MorphResizeView create");
        Launcher launcher = Launcher.getInstance();
        zoomScale = 1;
        boolean hasFolderPageView = LauncherUtilities.findParentOfType(cellLayout, FolderPagedView.class) != null;
        if (launcher != null) {
            WorkspacePresenter workspacePresenter = launcher.getWorkspacePresenter();
            // Scaling applies only outside folders in MENU or MENU_ALL_APPS state; topInset is not
            // scaled.
            if (workspacePresenter != null && !hasFolderPageView && (launcher.getState() == Launcher.LauncherState.MENU || launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS)) {
                zoomScale = workspacePresenter.getScale();
                baseOffsetX = (int) (baseOffsetX * zoomScale) + 1;
                offsetY = (int) (offsetY * zoomScale);
                horizontalInset = (int) (horizontalInset * zoomScale);
            }
        }
        this.cellLayout = cellLayout;
        morphItemIcon = MorphController.getInstance().getMorphItemIcon();
        mOriginFolderIcon = MorphController.getInstance().getOriginFolderIcon();
        // clipRect is computed before the null check below; with neither item held the view is not
        // added.
        clipRect = getDragCoverRect(cellLayout);
        if (morphItemIcon == null && mOriginFolderIcon == null) {
            return;
        }

        inset = LauncherConfig.getInstance().getMorphInset();
        // No handle is drawn until handleEventChange places one.
        moveRect.setEmpty();
        eventActive = false;
        setAlpha(1.0f);
        Region2 cellAndSpan = MorphController.getInstance().getCellAndSpan();
        //获取原始图标的区域大小 和 点击后扩大的区域大小
        if (morphItemIcon != null) {
            // originRect is the single start cell, and morphResizeRect starts as the item's
            // current area so the frame first matches the item.
            RegionPointUtil.getMorphItemRect(cellLayout, cellAndSpan.startX, cellAndSpan.startY,
                    1, 1, morphItemIcon, originRect);
            RegionPointUtil.getMorphItemRectFromIcon(morphItemIcon, cellLayout, morphResizeRect);
        } else if (mOriginFolderIcon != null) {
            RegionPointUtil.getOriginFolderRect(cellLayout, cellAndSpan.startX, cellAndSpan.startY,
                    1, 1, mOriginFolderIcon, originRect);
            RegionPointUtil.getOriginFolderRectFromIcon(mOriginFolderIcon, cellLayout, morphResizeRect);
        }

        Logger.debug(TAG, "MorphResizeView create:" + "mOriginRect:" + originRect
                + ":mMorphResizeRect:" + morphResizeRect + ":" + morphResizeRect);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A View can have only one parent, and addView would fail if a previous drag had left it
        // attached elsewhere.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        Launcher.getInstance().getDragLayer().addView(this, params);
        Launcher.getInstance().getDragLayer().onMorphViewAdded();
        if (null != dragCoverDrawable) {
            dragCoverDrawable.setAlpha(0);
        }

        //记录美化图标位置
        if (morphItemIcon != null) {
            // The candidates collected here are what findMorphTarget searches; removeMorphView
            // clears them.
            MorphTargetFinder.getInstance().collectIconCandidates(cellLayout, morphItemIcon);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphIconRecord(morphItemIcon, true, false, "MorphResizeView create");
        } else if (mOriginFolderIcon != null) {
            MorphTargetFinder.getInstance().collectFolderCandidates(cellLayout, mOriginFolderIcon);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphFolderRecord(mOriginFolderIcon, true, false, "MorphResizeView create");
        }
    }

    public void removeMorphView(boolean needShowMorphBtn, boolean needShowAnim, boolean isClick) {
        // Cleared on every exit path, including the fade-out and the delayed removal.
        morphDragging = false;
        // Without a launcher or drag layer the whole cleanup, including clearing the candidates,
        // is skipped.
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            if (needShowMorphBtn) {
                if (morphItemIcon != null) {
                    //恢复原始图标显示
                    morphItemIcon.showMorphBtn(needShowAnim, "onViewRemove");
                } else if (mOriginFolderIcon != null) {
                    //恢复原始图标显示
                    if (isClick) {
                        mOriginFolderIcon.setNeedDraw(true);
                    } else {
                        mOriginFolderIcon.showMorphBtn(needShowAnim, "onViewRemove");
                    }

                }
            }
            Launcher.getInstance().getDragLayer().removeView(this);
            MorphTargetFinder.getInstance().clear();
            setMorphResizeViewShow(false);
            //美化记录 移除数据
            if (morphItemIcon != null) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphIconRecord(morphItemIcon, false, false, "MorphResizeView remove");
            } else if (mOriginFolderIcon != null) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphFolderRecord(mOriginFolderIcon, false, false, "MorphResizeView remove");
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The settle animation runs only after the drag ends; during the drag only the frame and
        // the handle are drawn.
        if (Launcher.getInstance() != null && !morphDragging
                && (null != mOriginFolderIcon || null != morphItemIcon)) {
            // The index is advanced before it is read, so after startUpAnim resets it to 0 the
            // first animated frame uses sample 1. Another frame is requested until the end of the
            // table, after which the index is clamped and the loop stops.
            frameIndex++;
            if (frameIndex < interpolationTable.length) {
                invalidate();
            } else {
                frameIndex = interpolationTable.length - 1;
            }
            //不断更新美化区域大小的percent
            float percent = interpolationTable[frameIndex];
            if (dragCoverDrawable != null) {
                // The cover fades out as the easing value rises.
                dragCoverDrawable.setAlpha((int) ((1.0f - percent) * 255f));
            }
            if (morphItemIcon == null && mOriginFolderIcon == null) {
                return;
            }
            if (MorphController.getInstance().getMorphItemIcon() == null && MorphController.getInstance().getOriginFolderIcon() == null) {
                return;
            }
            // The target is the held item's current span, which handleEventChange may have
            // changed.
            if (MorphController.getInstance().getMorphItemIcon() != null) {
                CellLayout2 cellAndSpan = MorphController.getInstance().getMorphItemIcon().getCellAndSpan();
                RegionPointUtil.getMorphItemRectByCell(cellLayout, cellAndSpan, morphItemIcon, cellRect);
            } else if (MorphController.getInstance().getOriginFolderIcon() != null) {
                CellAndSpan cellAndSpan = MorphController.getInstance().getOriginFolderIcon().getCellAndSpan();
                RegionPointUtil.getOriginFolderRectByCell(cellLayout, cellAndSpan, mOriginFolderIcon, cellRect);
            }
            Launcher launcher = Launcher.getInstance();
            float scale2 = 1;
            if (launcher != null) {
                boolean isInMultiWindow = launcher.isInMultiWindowMode();
                WorkspacePresenter workspacePresenter = launcher.getWorkspacePresenter();
                if (workspacePresenter != null && !isInMultiWindow && launcher.isMenuState()) {
                    scale2 = workspacePresenter.getScale();
                }
            }

            int offsetY = this.offsetY;
            int morphWidth = Math.round(morphDrawable.getIntrinsicWidth() * scale2);
            int morphHeight = Math.round(morphDrawable.getIntrinsicHeight() * scale2);

            //原始美化图标最右侧的位置
            float destX = cellRect.right - morphWidth - horizontalInset + inset + borderWidth;
            //高度同理
            float destY = cellRect.bottom - morphHeight - offsetY + inset + borderWidth;
            //本次渲染 还需要移动的步长 百分比
            int x = Math.round(destX - (destX - moveRect.left) * (1.0f - percent));
            int y = Math.round(destY - ((destY - moveRect.top) * (1.0f - percent)));
            // The handle stops following once the item is detached or has no presenter.
            if ((morphItemIcon != null && morphItemIcon.getPresenter() != null
                    && !(morphItemIcon.getParent() == null))
                    || (mOriginFolderIcon != null && mOriginFolderIcon.getPresenter() != null
                    && !(mOriginFolderIcon.getParent() == null))) {
                moveRect.set(x, y, x + morphWidth, y + morphHeight);
            }
        }
        //美化绿框的区域 去掉四周的边距
        boundsRect.set(morphResizeRect.left + horizontalInset, morphResizeRect.top + topInset,
                morphResizeRect.right - horizontalInset, morphResizeRect.bottom - offsetY);
        // The frame is the resize rectangle shrunk by horizontalInset on both sides, topInset at
        // the top and the field offsetY at the bottom, because the local offsetY ends with the
        // block above.
        dragCoverDrawable.setBounds(boundsRect);
        dragCoverDrawable.draw(canvas);
        // The handle appears only after a move has placed it.
        if (!moveRect.isEmpty() && isEventActive()) {
            morphDrawable.setBounds(moveRect);
            morphDrawable.draw(canvas);
        }
    }

    public void setMorphResizeViewShow(boolean morphResizeViewShow) {
        this.morphResizeViewShow = morphResizeViewShow;
    }

}
