/*
 * Hosts the dock: a FrameLayout around the HotseatCellLayout grid and a background view, sized
 * from the layout-description and environment singletons, which forwards drag, drop and activity
 * callbacks to a ScreenContainer presenter set by setPresenter. Items enter the grid through
 * addViewToHotseat and are then registered with the presenter. The class also drives the XSpace
 * panel through xSpaceState: slideUp stores per-icon start and end positions and scales in
 * HotseatSwipeController, startHandSlide interpolates them on each move, and slideWithHandUp
 * either starts verification or rolls back through verifyXSpaceFailed. computeCellLayoutMargins
 * supplies the margins that updateCellLayoutSizeAndLocation and updateXSpaceLocation apply, with
 * or without animation.
 */
package com.evmerel.launcher2.ui.hotseat;

import app.launcher.contract.HotseatView;
import app.launcher.contract.ScreenContainer;
import app.launcher.contract.WorkspaceScreenView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.InfoItemView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.AllAppButtonFrame;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.xspace.XSpace;
import com.evmerel.launcher2.ui.hotseat.xspace.XSpaceCellLayout;
import com.evmerel.launcher2.ui.hotseat.xspace.XSpaceLine;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.google.android.material.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.gesture.HotseatSwipeController;
import app.launcher.config.NavBarManager;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.layout.metrics.HotseatDescription;
import app.layout.metrics.ViewDescriptionManager;
import app.nightmode.NightModeHelper;
import app.theme.ThemeUtils;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.fenvatec.XSpaceHelper;
import app.fenvatec.XSpaceManager;
import app.workspace.CellPresenter;
import app.workspace.HotseatPresenter;
import app.xspace.LayoutScaleUtil;
import dispatch.ReportParam;
import log2.Logger;
import anim2.AnimatorCallbackAdapter;
import presenter.CellLayoutPresenter;

/**
 * Most drag and lifecycle overrides below dereference presenter without a check, so setPresenter
 * must run before the first callback arrives. Only addScreenView, replaceFolderToItem and
 * isShowing2 cope with a null presenter.
 */
public class Hotseat extends FrameLayout implements HotseatView {
    /**
     * Wait, in milliseconds, before the delayed XSpace reset posted by scheduleResetXSpaceState
     * runs. Each new schedule removes the pending one first, so the wait starts over.
     */
    private static final long DELAY_TIME = 1000;
    /**
     * Passed as the position argument to XSpaceHelper.verifyXSpace when the verification animation
     * in startVerifyXSpaceFailed ends.
     */
    private static final int SCREEN_POSITION = 1;

    /**
     * The dock grid. onFinishInflate looks it up and links it back through setHotSeat. Many
     * methods use it without a null check, so they must not run before inflation finishes. Inside
     * the XSpace animation methods a local with the same name holds the XSpace grid, and
     * Hotseat.this.cellLayout reaches this field.
     */
    public HotseatCellLayout cellLayout;

    /**
     * Receives the forwarded drag and lifecycle calls. When it is a HotseatPresenter,
     * notifyObservers is also called on it after each successful insertion or folder replacement.
     */
    public ScreenContainer presenter;
    /**
     * Background behind the grid, found in onFinishInflate. setHotseatSize shows it only for a
     * compact grid with the background setting on. updateHotseatOutline does nothing while it is
     * not VISIBLE.
     */
    public RelativeLayout bgView;
    /**
     * The side panel. It stays null until updateXSpaceView(true, ...) first builds it; after that
     * the same instance is removed and re-added on each show. Most XSpace methods return early
     * while it is null.
     */
    public XSpace xSpace;
    /**
     * Holds the latest show or hide scale animation from animateXSpaceVisibility. updateXSpaceView
     * cancels it first, so a new show or hide does not compete with an older one.
     */
    public ValueAnimator xSpaceScaleAnimator;
    /**
     * All three interpolators stay null until their getter first runs, so read them through
     * getXSpaceStartPathInterpolator and the other getters rather than through the fields.
     */
    public PathInterpolator startInterpolator; // 裂变startInterpolator
    public PathInterpolator failedInterpolator;
    public PathInterpolator successInterpolator;
    /**
     * In the shown code this flag is only written by setNeedUpdateSlideUpIndicate and printed in
     * the setAlpha and setVisibility logs.
     */
    public boolean needUpdateSlideUpIndicate = true;
    /**
     * Left and right inset, in pixels, of the rounded outline built by updateHotseatOutline.
     * updateBackgroundParams sets it to the left edge the background would have, centred on the
     * screen, before it is widened by the expand amount.
     */
    public int bgOffset;
    /**
     * Touched only in onActivityPaused, which resets its click time when it is set.
     */
    public AllAppButtonFrame allAppButton = null;
    /**
     * Margin animation of the dock grid started by updateCellLayoutSizeAndLocation. Each new call
     * cancels the previous one before it reads the start margins.
     */
    public ValueAnimator cellLayoutAnimator;
    /**
     * Margin animation of the XSpace grid started by updateXSpaceLocation. It is cancelled the
     * same way before a new target is set.
     */
    public ValueAnimator xSpaceMarginAnimator;
    public WorkspaceIndicatorContainer indicatorContainer;
    public OverFlowContainerIconView overFlowIconView;
    /**
     * State of the XSpace flow. slideUp needs 0 and sets 1, startVerifyXSpaceFailed sets 1,
     * verifyXSpaceSuccess sets 2, verifyXSpaceFailed sets 3, and showXSpace sets 4 on show or 0 on
     * hide. isXSpaceShown counts 1, 2 and 4; isXSpaceTransitioning counts 1 and 3.
     */
    public int xSpaceState = 0;
    /**
     * Delayed reset, built once by scheduleResetXSpaceState. slideUp, startVerifyXSpaceFailed,
     * verifyXSpaceSuccess, verifyXSpaceFailed and cancelPendingHide all remove it, so a stale
     * reset cannot fire after the state has moved on.
     */
    public Runnable resetXSpaceRunnable;
    /**
     * When true, the next updateXSpaceLocation also brings the XSpace grid's translationX back to
     * 0 and then clears the flag. slideWithHandUp and setXSpaceSliding set it.
     */
    public boolean pendingXSpaceSlide = false;

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All constructors end here. enableDrawing clears the will-not-draw flag that a ViewGroup
     * carries by default, so onDraw is called for this layout.
     */
    public Hotseat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        enableDrawing();
    }

    /**
     * Returns the presenter as last set, which may be null.
     */
    @Override
    public ScreenContainer getPresenter() {
        return presenter;
    }

    /**
     * Body of the delayed reset. By the time it runs the swipe may already have ended, so it rolls
     * back through verifyXSpaceFailed(true) only while the state is still 1.
     */
    private void resetXSpaceStateInner() {
        Logger.d(TAG, "resetXSpaceStateDelay inner:" + getXSpaceState());
        if (getXSpaceState() == 1) {
            verifyXSpaceFailed(true);
        }
    }

    /**
     * This and the other one-line drag overrides pass straight to presenter, which must be
     * non-null. Any acceptance rules live in the presenter.
     */
    @Override
    public void onDragBegin(DragObject dragObject, boolean success) {
        presenter.onDragBegin(dragObject, success);
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] loc) {
        presenter.getLocationInParent(parent, loc);
    }

    @Override
    public void getHitRect2(Rect outRect) {
        presenter.getHitRect2(outRect);
    }

    /**
     * 屏幕信息改变--重新布局
     */
    public void adaptLayout() {
        // refreshAll runs first so that getHotseat returns sizes for the current screen and
        // orientation.
        ViewDescriptionManager viewManager = ViewDescriptionManager.getInstance();
        viewManager.refreshAll();
        HotseatDescription hotseatDescription = viewManager.getHotseat();
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        // In landscape the dock becomes a column: its width is the description's hotseat size and
        // its height is the environment's screen width. In portrait it is a row as wide as the
        // screen, as tall as the hotseat size, with the description's bottom margin.
        if (Launcher.getInstance() != null && Launcher.getInstance().isLandscape()) {
            lp.leftMargin = 0;
            lp.width = hotseatDescription.getHotseatSize();
            lp.bottomMargin = 0;
            lp.height = LauncherEnvironmentManager.getInstance().getScreenWidth();
        } else {
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.height = hotseatDescription.getHotseatSize();
            lp.bottomMargin = hotseatDescription.getBottomMargin();
            lp.width = LauncherEnvironmentManager.getInstance().getScreenWidth();
        }
        Logger.debugRateLimited(TAG, "lp.height= " + lp.height + "; lp.bottomMargin= " + lp.bottomMargin);
        Logger.d(TAG, "adaptLayout: hotSeatCellLayout " );
        this.setLayoutParams(lp);

        // The cast assumes a FrameLayout parent; params of any other parent type throw a
        // ClassCastException here. Gravity pins the dock to the right edge in landscape and to the
        // bottom in portrait.
        LayoutParams fLp = (LayoutParams) getLayoutParams();
        if (Launcher.getInstance() != null && Launcher.getInstance().isLandscape()) {
            fLp.gravity = Gravity.RIGHT;
        } else {
            fLp.gravity = Gravity.BOTTOM;
        }
        this.setLayoutParams(fLp);
        if (Launcher.getInstance() != null && Launcher.getInstance().isLandscape()) {
            this.setPadding(0, hotseatDescription.getLayoutType(),
                    0, hotseatDescription.getPaddingBottom());
        } else {
            this.setPadding(0, hotseatDescription.getLayoutType(),
                    0, hotseatDescription.getPaddingBottom());
        }

        // The grid is refreshed only after this view's own params are set: first its cell params,
        // then its padding, then the item layout.
        if (cellLayout != null) {
            cellLayout.setCellParams();
            cellLayout.updatePadding();
            ShortcutAndWidgetContainer childrenLayout = cellLayout.getShortcutAndWidgetContainer();
            if (childrenLayout != null) {
                // The count passed on is the larger of the attached children and
                // getDragItemsCount. For example, 4 children and 5 drag items lay out as 5.
                cellLayout.updateHotseatItems(Math.max(childrenLayout.getChildCount(), cellLayout.getDragItemsCount()), false, 200, true);
            }
        }
    }

    /**
     * Forwards to updateChildLayers.
     */
    public void setIconsHardwareLayer(boolean layered) {
        updateChildLayers(layered);
    }

    /**
     * When the dock is at capacity (see hasFullChildren), each child's layer type is switched here
     * directly. Otherwise the grid's own enable and disable methods set the layers.
     */
    public void updateChildLayers(boolean hardwareAccelerated) {
        if (isAtCapacity()) {
            setChildrenLayerType(hardwareAccelerated);
        } else {
            if (hardwareAccelerated) {
                cellLayout.enableChildrenHardwareLayer();
            } else {
                cellLayout.disableChildrenHardwareLayer();
            }
        }
    }

    public final void enableDrawing() {
        setWillNotDraw(false);
    }
    /**
     * Undoes updateHotseatOutline. A view starts with a non-null default outline provider, so the
     * early return only skips work once the outline has already been cleared. Afterwards the dock
     * no longer clips its children to a rounded shape.
     */
    public final void clearHotseatOutline() {
        if (getOutlineProvider() == null) {
            return;
        }
        setClipToOutline(false);
        setOutlineProvider(null);
        invalidateOutline();

    }

    /**
     * Clips this layout to a rounded rectangle while the background is visible. The XSpace
     * animations call it when they start and call clearHotseatOutline when they end.
     */
    public final void updateHotseatOutline() {
        if (bgView.getVisibility() == View.VISIBLE && cellLayout != null) {
            // bgOffset is copied once, so later background updates do not move this outline until
            // the method runs again. The widths and heights are still read on each getOutline
            // call.
            final int bgOffsetTemp = bgOffset;
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rectangle runs from bgOffset to width minus bgOffset, and extends the
                    // navigation key height above the top and below the grid's bottom. For
                    // example, width 1080, bgOffset 60, a grid 200 high and a key height of 48
                    // give (60, -48, 1020, 248).
                    Rect curRect = new Rect(bgOffsetTemp, -NavBarManager.getInstance().getNavKeyHeight(),
                            getMeasuredWidth() - bgOffsetTemp, cellLayout.getMeasuredHeight() + NavBarManager.getInstance().getNavKeyHeight());
                    outline.setRoundRect(curRect, LauncherConfig.getInstance().getHotseatCornerRadius());
                }
            });
            invalidateOutline();
        }
    }


    /**
     * 添加应用/文件夹到hotseat
     */
    public final void addViewToHotseat(View view, ItemInfo2 itemInfo, boolean found, boolean isDrop) {
        // Returns silently on a null view or info. The info's location supplies the cell and span.
        // The grid reports whether the view was placed, and only then is the view registered with
        // the presenter, rescaled and announced.
        if (view == null || itemInfo == null) {
            return;
        }
        ItemLocation itemLocation = itemInfo.getLocation();
        int cellX = itemLocation.getCellX();
        int cellY = itemLocation.getCellY();
        int spanX = itemLocation.getSpanX();
        int spanY = itemLocation.getSpanY();
        ViewGroup.LayoutParams genericLp = view.getLayoutParams();
        CellLayout.LayoutParams lp;
        // Existing grid params are updated in place, except for an OriginFolderIcon, which always
        // gets new params built from the location.
        if (genericLp != null && (genericLp instanceof CellLayout.LayoutParams) && (!(view instanceof OriginFolderIcon))) {
            lp = (CellLayout.LayoutParams) genericLp;
            lp.setCellX(cellX);
            lp.setCellY(cellY);
            lp.setSpanX(spanX);
            lp.setSpanY(spanY);
        } else {
            lp = new CellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        }

        if (cellLayout != null) {
            boolean insert = false;
            // Three insertion paths: a drop uses addViewOnDrop, a bound item whose cell was found
            // goes to its cellX, and anything else goes through insertViewToHotseat. isDrop wins
            // when both flags are true.
            if (isDrop) {
                insert = cellLayout.addViewOnDrop(view, lp, false);
            } else if (found) {
                insert = cellLayout.addViewToCellLayout(view, cellX, lp, true);
            } else {
                insert = cellLayout.insertViewToHotseat(view, lp, true);
            }
            if (insert) {
                addScreenView(view);
                ShortcutAndWidgetContainer childrenLayout = cellLayout.getShortcutAndWidgetContainer();
                int count = childrenLayout.getChildCount();
                // The icons are rescaled for the new child count before observers hear about the
                // change.
                cellLayout.updateScaleAnimation(Boolean.TRUE, false, false);

                Logger.d(TAG, "addViewToHotseat  child count=" + count);
                // The icon refresh is posted, so it runs after this add completes. The view must
                // be an ItemIcon, or the cast inside the runnable throws when it runs.
                if (itemInfo instanceof AppInfo && itemInfo.needsIconRefresh()) {
                    view.post(() -> ((ItemIcon) view).onItemInfoChanged((AppInfo) itemInfo, itemInfo.getAttribute()));
                }
                // Only a HotseatPresenter has notifyObservers; other presenters get no notice
                // here.
                if (presenter instanceof HotseatPresenter) {
                    ((HotseatPresenter) presenter).notifyObservers();
                }
            } else {
                Logger.e(TAG, "Failed to add to item at (" + lp.getCellX() + "," + lp.getCellY() + ") to Hotseat");
            }

        }
    }

    @Override
    public void onActivityAttachedToWindow() {
        presenter.onActivityAttachedToWindow();
    }

    @Override
    public void onActivityDestroy() {
        presenter.onActivityDestroy();
    }

    @Override
    public void onActivityDetachedFromWindow() {
        presenter.onActivityDetachedFromWindow();
    }

    /**
     * A pause resets the all-apps button's click time before the presenter hears about it.
     */
    @Override
    public void onActivityPaused() {
        if (allAppButton != null) {
            allAppButton.resetClickTime();
        }
        presenter.onActivityPaused();
    }

    @Override
    public void onActivityResumed() {
        presenter.onActivityResumed();
    }

    @Override
    public void onActivityStarted() {
        presenter.onActivityStarted();
    }

    /**
     * After the stop is forwarded, grid positions are written to the log when logging is on.
     */
    @Override
    public void onActivityStopped() {
        presenter.onActivityStopped();
        if (Logger.isLoggable) {
            logChildrenPositions();
        }
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        return presenter.canAccept(dragObject);
    }

    /**
     * addListener is routed to the presenter's onDragStart2, the same target as onDragStart2
     * below.
     */
    @Override
    public void addListener(DragObject dragObject) {
        presenter.onDragStart2(dragObject);
    }

    /**
     * Without a presenter the view is simply not registered.
     */
    @Override
    public void addScreenView(View newScreenView) {
        if (presenter != null) {
            presenter.addScreenView(newScreenView);
        }
    }

    /**
     * Removes the view from the grid only; the presenter is not told here.
     */
    @Override
    public void removeItemView(View view) {
        cellLayout.removeItemView(view);
    }

    /**
     * Same as addScreenView.
     */
    public void addToScreen(View view) {
        addScreenView(view);
    }

    @Override
    public void bind(View view) {
        cellLayout.bind(view);
    }

    /**
     * 记录一些应用的坐标
     */
    public void logChildrenPositions() {
        // For each WorkspaceScreenView child, logs its title, the view's cellX, and the layout's
        // cellX, tmp cellX and whether tmp coordinates are in use. Other children are skipped.
        // Returns early without a grid or container.
        if (cellLayout == null || cellLayout.getShortcutAndWidgetContainer() == null) {
            return;
        }
        int itemCount = this.cellLayout.getShortcutAndWidgetContainer().getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View iconView = cellLayout.getShortcutAndWidgetContainer().getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) iconView.getLayoutParams();
            if (iconView instanceof WorkspaceScreenView) {
                WorkspaceScreenView icon = (WorkspaceScreenView) iconView;
                Logger.d(TAG, "item:" + icon.getPresenter().getInfo().getTitle() + " x:" + icon.getCellX()
                        + " lp [cellX:" + lp.getCellX() + ",TmpCellX:"
                        + lp.getTmpCellX() + ",isUseTmpCoords:" + lp.isUseTmpCoords() + "]");
            }
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        presenter.onDragEnd(dragObject);
    }

    /**
     * instanceof is false for a null presenter, so a hotseat without one reports false instead of
     * throwing.
     */
    @Override
    public boolean isShowing2(DragObject d) {
        // The hotseat is shown and its presenter takes the dragged item.
        return getVisibility() == VISIBLE && presenter instanceof app.drag.DropTarget
                && ((app.drag.DropTarget) presenter).acceptsDrop(d);
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        presenter.onDragStart(dragObject);
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
        presenter.onDragStart2(dragObject);
    }

    /**
     * Falls back to 1 when there is no grid or the grid reports 0 or less. For example, 0.85
     * passes through and -1 becomes 1.
     */
    public float getItemScale() {
        float scale = 1f;
        if (cellLayout != null) {
            scale = cellLayout.getItemScale();
            scale = scale > 0 ? scale : 1.0f;
        }
        return scale;
    }

    /**
     * Same fallback rule as getItemScale, applied to the folder scale.
     */
    public float getItemFolderScale() {
        float folderScale = 1f;
        if (cellLayout != null) {
            folderScale = cellLayout.getItemFolderScale();
            folderScale = folderScale > 0 ? folderScale : 1.0f;
        }
        return folderScale;
    }

    /**
     * Folders in the hotseat are drawn at the enlarged folder scale, not at the icon scale.
     */
    public boolean is47Large() {
        // The two floats are compared exactly, so any difference at all counts. Returns false
        // without a grid.
        return cellLayout != null && cellLayout.getItemFolderScale() != cellLayout.getItemScale();
    }

    /**
     * Item size comes from the environment, not from the grid's current scale.
     */
    public int getItemHeight() {
        return LauncherEnvironmentManager.getInstance().getItemHeight();
    }

    public int getItemWidth() {
        return LauncherEnvironmentManager.getInstance().getItemWidth();
    }

    @Override
    public HotseatCellLayout getContent() {
        return cellLayout;
    }

    @Override
    public void setInteractive(boolean interactive) {
        if (getContent() != null) {
            getContent().setInteractive(interactive);
        }
    }

    /**
     * The column count the grid was sized with in onFinishInflate, not the number of items now in
     * it.
     */
    public int getMaxCount() {
        return LauncherEnvironmentManager.getInstance().getHotseatCountX();
    }

    /**
     * Binding is the non-drop path: found chooses between placing the view at its stored cell and
     * inserting it.
     */
    @Override
    public void bindHotseatView(View childView, ItemInfo2 itemInfo, boolean found) {
        addViewToHotseat(childView, itemInfo, found, false);
    }

    /** Puts an app icon into the dock at the item's cell (as addHotseatView). */
    public void addItemIcon(View icon, ItemInfo2 itemInfo) {
        addHotseatView(icon, itemInfo);
    }

    /**
     * A dock folder was replaced or changed: the folder icon redraws, the dock lays out again and
     * the end action (if any) runs.
     */
    public void updateFolderIcon(View folderIcon, boolean animate, Runnable endAction) {
        // Runs synchronously: endAction is called right after updateLayout returns, not from an
        // animation callback.
        if (folderIcon != null) {
            folderIcon.invalidate();
        }
        updateLayout(animate);
        if (endAction != null) {
            endAction.run();
        }
    }

    /**
     * Always takes the drop path of addViewToHotseat, so the grid's addViewOnDrop decides the
     * cell.
     */
    @Override
    public void addHotseatView(View childView, ItemInfo2 itemInfo) {
        addViewToHotseat(childView, itemInfo, false, true);
    }

    /**
     * Swaps a folder view for a single icon at the folder's cell. Both views must be non-null, and
     * the old one must still carry grid params. The screen is enabled again before the swap.
     */
    public void replaceFolderToItem(ItemIcon newIcon, View oldIcon) {
        if (newIcon == null || oldIcon == null) {
            Logger.e(TAG, "newIcon: " + newIcon + ", oldIcon: " + oldIcon);
            return;
        }
        Logger.i(TAG, "replaceFolderToItem newIcon:"+newIcon.getTitle());
        if (!(oldIcon.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            Logger.d(TAG, "replaceFolderToItem item lp is null return;");
            return;
        }
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) oldIcon.getLayoutParams();
        Logger.d(TAG, "replaceFolderToItem item at (" + lp.getCellX() + "," + lp.getCellY() + ") to Hotseat");
        if (cellLayout != null && presenter != null) {
            presenter.setScreenEnabled(true);
            // The old icon's params are passed on, so the new icon takes over the folder's cell.
            boolean insert = cellLayout.addViewForFolderReplace(newIcon, oldIcon, lp, true);
            if (insert) {
                addScreenView(newIcon);
                if (presenter instanceof HotseatPresenter) {
                    ((HotseatPresenter) presenter).notifyObservers();
                }
            } else {
                Logger.e(TAG, "Failed to add to item at (" + lp.getCellX() + "," + lp.getCellY() + ") to Hotseat");
            }
        }
    }



    /**
     * Accepts only a view whose parent's parent is this dock's grid. The result is whether the
     * grid agreed to remove it with animation.
     */
    @Override
    public boolean dropOnHotseat(View cell, boolean isDropToAllApp, Runnable onComplete) {
        if (cell == null) {
            return false;
        }
        if (cell.getParent() == null) {
            return false;
        }
        // This local name shadows the field; the comparison is by identity against
        // this.cellLayout.
        ViewParent cellLayout = cell.getParent().getParent();
        if (cellLayout != this.cellLayout) {
            return false;
        }
        if (this.cellLayout.removeViewWithAnim(cell, onComplete, isDropToAllApp, false)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean accept(InfoItemView dragView) {
        return presenter.accept(dragView);
    }

    @Override
    public void onItemAdded(InfoItemView dragView) {
        presenter.onItemAdded(dragView);
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> insertItems) {

    }

    /**
     * Hit test in window coordinates against ItemIcon children only, in child order, with the
     * edges included. For example, an icon at (100, 2000) that is 150 by 150 is hit at (250,
     * 2150). Returns null when nothing matches.
     */
    public View getChildAtPoint(float x, float y) {
        //查找主屏幕是否有小部件或应用
        ShortcutAndWidgetContainer itemContainer = this.getContent().getShortcutAndWidgetContainer();
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View childView = itemContainer.getChildAt(i);
            if (childView instanceof ItemIcon) {
                ItemIcon itemView = (ItemIcon) childView;
                //calculate mView position
                int[] viewLoc = new int[2];
                itemView.getLocationInWindow(viewLoc);
                int viewW = itemView.getWidth();
                int viewH = itemView.getHeight();
                int viewX = viewLoc[0];
                int viewY = viewLoc[1];
                if (x >= viewX && x <= viewX + viewW && y >= viewY && y <= viewY + viewH) {
                    if (Logger.isLoggable) {
                        Logger.d(TAG, "Hotseat getInRangeChild------ItemIcon-----");
                    }
                    return itemView;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the grid is missing or finds no icon for info.
     */
    public ItemIcon findIconForInfo(ItemInfo2 info) {
        ItemIcon icon = null;
        if (cellLayout == null) {
            Logger.e(TAG, "mContent is null!");
            return icon;
        }
        icon = cellLayout.findIconForInfo(info);
        return icon;
    }

    /**
     * Hides XSpace without animation. showXSpace returns at once when the state is already 0.
     */
    public void releaseXSpace() {
        if (xSpace == null) {
            Logger.d(TAG, "releaseXSpace mXSpace=null");
            return;
        }
        showXSpace(false, false);
    }

    @Override
    public void setPresenter(ScreenContainer presenter) {
        this.presenter = presenter;
    }

    @Override
    public WorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        return indicatorContainer;
    }

    public void setWorkspaceIndicatorContainer(WorkspaceIndicatorContainer workspaceIndicatorContainer) {
        this.indicatorContainer = workspaceIndicatorContainer;
    }

    /**
     * While XSpace is open (state 4), the dock counts as full from 4 children on. Otherwise
     * isShowing3 decides, which needs the count to equal the column count. For example, with 5
     * columns and 4 children the dock is full in state 4 but not in state 0.
     */
    public final boolean hasFullChildren() {
        if (xSpaceState == 4) {
            if (cellLayout == null || cellLayout.getShortcutAndWidgetContainer() == null) {
                return false;
            }
            return cellLayout.getShortcutAndWidgetContainer().getChildCount() >= 4;
        }
        return isShowing3();
    }

    /**
     * Reads xSpaceFailing. startVerifyXSpaceFailed sets it, and the end of the success or rollback
     * animation clears it.
     */
    public boolean isXSpaceVerifyAnimRunning() {
        return xSpaceFailing;
    }

    @Override
    public boolean acceptsDrop(DragObject d) {
        return presenter.acceptsDrop(d);
    }

    @Override
    public void onDragOver(DragObject d) {
        presenter.onDragOver(d);
    }

    @Override
    public void onDragExit(DragObject d) {
        presenter.onDragExit(d);
    }

    @Override
    public void onDragFinished(DragObject item, boolean dragToDelete) {
        presenter.onDragFinished(item, dragToDelete);
    }

    @Override
    public void onDrop(DragObject dragObject) {
        presenter.onDrop(dragObject);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Same as hasFullChildren.
     */
    public final boolean isAtCapacity() {
        return hasFullChildren();
    }

    /**
     * Changes the layer type only on views not already in the wanted type, so repeated calls leave
     * matching views alone. Does nothing without a grid or children.
     */
    @SuppressLint("NewApi")
    public final void setChildrenLayerType(boolean isHardwareLayer) {
        if (cellLayout != null) {
            ShortcutAndWidgetContainer children = cellLayout.getShortcutAndWidgetContainer();
            if (children == null || children.getChildCount() <= 0) {
                return;
            }
            for (int i = 0; i < children.getChildCount(); i++) {
                View view = children.getChildAt(i);
                if (isHardwareLayer) {
                    if (view.getLayerType() != LAYER_TYPE_HARDWARE) {
                        view.setLayerType(LAYER_TYPE_HARDWARE, null);
                    }
                } else {
                    if (view.getLayerType() != LAYER_TYPE_NONE) {
                        view.setLayerType(LAYER_TYPE_NONE, null);
                    }
                }
            }
        }
    }

    /**
     * Wires up the grid once the children exist: the back-link, then a presenter class chosen by
     * the environment setting, then the grid size from the hotseat column and row counts. Without
     * a Launcher instance the grid gets a null presenter.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        cellLayout = (HotseatCellLayout) findViewById(R.id.layout);
        cellLayout.setHotSeat(this);
        CellPresenter cellPresenter = null;
        if (Launcher.getInstance() != null) {
            if (LauncherEnvironmentManager.getInstance().useCellLayoutPresenter()) {
                cellPresenter = new CellLayoutPresenter(LauncherApplication.getInstance(), cellLayout);
            } else {
                cellPresenter = new CellPresenter(LauncherApplication.getInstance(), cellLayout);
            }
        }
        cellLayout.setPresenter(cellPresenter);
        cellLayout.setGridSize(LauncherEnvironmentManager.getInstance().getHotseatCountX(), LauncherEnvironmentManager.getInstance().getHotseatCountY());


        // bgView is looked up here; setHotseatSize and updateHotseatOutline expect it to be
        // non-null.
        bgView = (RelativeLayout) findViewById(R.id.background_view);
        requestLayout();
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only this view itself turning VISIBLE triggers a refresh; an ancestor becoming visible does
     * not. The refresh is not a repeat layout.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.d(TAG, "hotseat onVisibilityChanged " + visibility + ", changedView " + changedView);
        if (changedView == this && visibility == VISIBLE) {
            if (cellLayout != null) {
                refreshCellLayout(false);
            }
        }
    }

    /**
     * The trace section opened here is always closed at the end, since the method has no early
     * return.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "HWinFocus_" + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.d(TAG, "hotseat hasWindowFocus " + hasWindowFocus);
        // Skips the refresh while the state is 1 or 3, when the swipe and rollback animations are
        // moving the icons. It also needs focus gained, this view visible and no environment
        // transition under way.
        if (getXSpaceState() != 3 && getXSpaceState() != 1) {
            if (hasWindowFocus && getVisibility() == VISIBLE) {
                if (cellLayout != null && !LauncherEnvironmentManager.getInstance().isInTransition()) {
                    refreshCellLayout(true);
                }
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Takes the larger of children and drag items, as adaptLayout does, and asks the grid to
     * rescale to that count. repeatLayout is passed through.
     */
    public final void refreshCellLayout(boolean repeatLayout) {
        int count = Math.max(cellLayout.getShortcutAndWidgetContainer().getChildCount(),
                cellLayout.getDragItemsCount());
        cellLayout.applyScaleAnim(count, Boolean.FALSE, false, 200, true, false, repeatLayout);
    }

    /**
     * First set-up once the presenter is attached: the hotseat takes its place and size on the
     * screen and the background that suits the wallpaper.
     */
    public void init() {
        adaptLayout();
        updateBackground();
    }

    /**
     * After a change of screen, grid or orientation: place, size and the icons' scale again.
     */
    public void refreshLayout() {
        // Placement comes first; then updateLayout rescales the icons and resizes the background
        // for the current child count.
        adaptLayout();
        updateLayout(false);
    }

    /**
     * Empties the hotseat's grid; the items stay in the model.
     */
    public void removeAllItems() {
        if (cellLayout != null) {
            cellLayout.getShortcutAndWidgetContainer().removeAllViews();
            cellLayout.clearCells();
        }
    }

    /**
     * After the desktop layout style changed: an XSpace swipe still under way is ended and the
     * hotseat laid out for the new style.
     */
    public void resetState() {
        resetXSpaceState();
        refreshLayout();
    }

    /**
     * Back closes an open XSpace.
     */
    public void onBackPressed() {
        // The hide is animated. A state of 3 does not count as shown, so back does nothing during
        // a rollback.
        if (xSpace != null && isXSpaceShown()) {
            showXSpace(false, true);
        }
    }

    /**
     * Hides XSpace without animation, then drops any rounded clip.
     */
    public void release() {
        releaseXSpace();
        clearHotseatOutline();
    }

    public void updateLayout() {
        updateLayout(false);
    }

    /**
     * The grid rescales first; then setHotseatSize resizes the background for the current child
     * count.
     */
    public void updateLayout(boolean isRepeatLayout) {
        cellLayout.updateScaleAnimation(null, isRepeatLayout, true);
        ShortcutAndWidgetContainer childrenLayout = cellLayout.getShortcutAndWidgetContainer();
        int itemSize = childrenLayout.getChildCount();
        setHotseatSize(itemSize, true);
    }

    /**
     * Picks the background drawable from wallpaper brightness and night mode. A white-background
     * state wins; after that the bands are average gray of 190 or more, 140 to 189, 70 to 139, and
     * below 70. For example, gray 150 in night mode takes the night-mode drawable of the 140 band.
     * Nothing is applied while bgView is null.
     */
    public void updateBackground() {
        int averageGray = LauncherWallpaperManager.getInstance().getGrayValue();
        int bgDrawableId;
        boolean nightMode = NightModeHelper.isNightMode();
        if (LauncherWallpaperManager.getInstance().isWhiteBackgroundState()) {
            bgDrawableId = nightMode ? 2131231766 : 2131231762;
        } else if (averageGray >= 190) {
            bgDrawableId = nightMode ? 2131231763 : 2131231762;
        } else if (averageGray >= 140) {
            bgDrawableId = nightMode ? 2131231765 : 2131231764;
        } else if (averageGray < 140 && averageGray >= 70) {
            bgDrawableId = nightMode ? 2131231761 : 2131231760;
        } else {
            bgDrawableId = nightMode ? 2131231759 : 2131231758;
        }
        if (bgView != null) {
            bgView.setBackgroundResource(bgDrawableId);
        }
    }

    /**
     * Fills layoutParams in place for the background. The layout type, child count, icon style,
     * radius preference and full-screen flag pick one set of height, width and bottom margin,
     * which is then grown by an expand amount and scaled on tablets. It also sets bgOffset and
     * reapplies the background drawable.
     */
    public final void updateBackgroundParams(int childCount, LayoutParams layoutParams) {

        int layoutType = LayoutMetrics.currentLayoutType();
        int currIconRadiusPref = ThemeUtils.getIconRadiusSetting();
        boolean isFullScreen = LauncherEnvironmentManager.getInstance().isFullScreen();
        // For layout type 5, more than 4 children always take the set that most branches share.
        // With 4 or fewer, variant A with radius preference 2 and not full screen picks a
        // different set.
        if (layoutType == 5) {
            if (childCount > 4) {
                layoutParams.height = (int) getResources().getDimension(2131168812);
                layoutParams.width = (int) getResources().getDimension(2131168935);
                layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
            } else {
                if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantA) {
                    if (isFullScreen) {
                        layoutParams.height = (int) getResources().getDimension(2131168812);
                        layoutParams.width = (int) getResources().getDimension(2131168935);
                        layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
                    } else if (currIconRadiusPref == 2) {
                        layoutParams.height = (int) getResources().getDimension(2131168825);
                        layoutParams.width = (int) getResources().getDimension(2131168936);
                        layoutParams.bottomMargin = (int) getResources().getDimension(2131168878);
                    } else {
                        layoutParams.height = (int) getResources().getDimension(2131168812);
                        layoutParams.width = (int) getResources().getDimension(2131168935);
                        layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
                    }
                } else {
                    layoutParams.height = (int) getResources().getDimension(2131168812);
                    layoutParams.width = (int) getResources().getDimension(2131168935);
                    layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
                }
            }
        } else if (layoutType == 1) {
            if (childCount > 4) {
                layoutParams.height = (int) getResources().getDimension(2131168812);
                layoutParams.width = (int) getResources().getDimension(2131168935);
                layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
            } else {
                if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB) {
                    layoutParams.height = (int) getResources().getDimension(2131168812);
                    layoutParams.width = (int) getResources().getDimension(2131168935);
                    layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
                } else if (currIconRadiusPref == 2) {
                    layoutParams.height = (int) getResources().getDimension(2131168816);
                    layoutParams.width = (int) getResources().getDimension(2131168935);
                    layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
                } else {
                    layoutParams.height = (int) getResources().getDimension(2131168812);
                    layoutParams.width = (int) getResources().getDimension(2131168935);
                    layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
                }
            }
        } else {
            layoutParams.height = (int) getResources().getDimension(2131168812);
            layoutParams.width = (int) getResources().getDimension(2131168735);
            layoutParams.bottomMargin = (int) getResources().getDimension(2131168889);
        }

        // Expand horizontally and vertically
        int expand = Math.round(getResources().getDimension(2131166992));
        layoutParams.height = layoutParams.height + expand * 2;
        layoutParams.width = layoutParams.width + expand * 2;
        layoutParams.bottomMargin = layoutParams.bottomMargin - expand;
        // bgOffset is the left edge of the unexpanded background centred on the screen. With
        // screen width 1080, widened width 984 and expand 12 it is (1080 - 984) / 2 + 12 = 60, the
        // same as (1080 - 960) / 2.
        bgOffset = (LauncherEnvironmentManager.getInstance().getScreenWidth() - layoutParams.width) / 2 + expand;
        updateBackground();
        // Tablet scaling runs after bgOffset is computed, so bgOffset stays unscaled. The compound
        // assignments truncate; for example, 985 times 1.25 gives 1231.
        if (ScreenScaler.getInstance().isTablet()) {
            float densityScaleValue = ScreenScaler.getInstance().getFixedScale(true);
            layoutParams.height *= densityScaleValue;
            layoutParams.width *= densityScaleValue;
            layoutParams.bottomMargin *= densityScaleValue;
        }
    }

    /**
     * The alpha is always set first. The log with callers is written only when the alpha is
     * exactly 0 or 1 and a Launcher exists.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (Launcher.getInstance() != null && (alpha == 0 || alpha == 1)) {
            Logger.warnWithCallers(TAG, "isNeedUpdateSlideUpIndicate setAlpha:" + needUpdateSlideUpIndicate + ", current state " + alpha);
        }
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }

    /**
     * Every visibility change is logged with its callers once a Launcher exists. The view change
     * happens before the log.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (Launcher.getInstance() != null) {
            Logger.warnWithCallers(TAG, "isNeedUpdateSlideUpIndicate setVisibility:" + needUpdateSlideUpIndicate + ", current state " + visibility);
        }
    }

    public void setNeedUpdateSlideUpIndicate(boolean isNeed) {
        needUpdateSlideUpIndicate = isNeed;
    }

    /**
     * The background appears only for a compact grid with the background setting on. Its params
     * are then recomputed for childCount, the bubble description is reloaded, and the params are
     * reapplied so the new size takes effect.
     */
    @Override
    public void setHotseatSize(int childCount, boolean showAnim) {
        Logger.d(TAG, "getShowHotseatBg: " + LauncherEnvironmentManager.getInstance().getShowHotseatBg());
        if (cellLayout.isCompactLayout() && LauncherEnvironmentManager.getInstance().getShowHotseatBg()) {
            bgView.setVisibility(VISIBLE);
            LayoutParams layoutParams = (LayoutParams) bgView.getLayoutParams();
            updateBackgroundParams(childCount, layoutParams);
            ViewDescriptionManager.getInstance().getBubble().reload(Launcher.getInstance());
            bgView.setLayoutParams(layoutParams);
        } else {
            bgView.setVisibility(GONE);
        }
    }

    public void clearBackground() {
        setBackground(null);
    }

    /**
     * True when there is no grid or container, or when the child count equals the configured
     * column count. For example, 5 columns with 5 children gives true; with 4 children, false.
     */
    @Override
    public boolean isShowing3() {
        LauncherEnvironmentManager envInstance = LauncherEnvironmentManager.getInstance();
        return cellLayout == null || cellLayout.getShortcutAndWidgetContainer() == null
                || cellLayout.getShortcutAndWidgetContainer().getChildCount()
                == envInstance.getHotseatCountX();
    }


    /**
     * Hit rectangle in the parent's coordinates, as a new Rect on each call.
     */
    public Rect getHotseatRect() {
        Rect hotseatRect = new Rect();
        super.getHitRect(hotseatRect);
        return hotseatRect;
    }

    @Nullable
    public XSpace getXSpace() {
        return xSpace;
    }

    /**
     * Shows or hides the XSpace view, after cancelling any running scale animation. Showing builds
     * the view on first use, adds it at the end edge one hotseat cell wide, registers it as a drop
     * target and places it. Hiding unregisters it and either animates it out or at once detaches
     * it and unbinds the remote service.
     */
    public final void updateXSpaceView(boolean showXSpace, boolean needAnim) {
        if (xSpaceScaleAnimator != null) {
            xSpaceScaleAnimator.cancel();
        }
        if (showXSpace) {
            if (xSpace == null) {
                xSpace = new XSpace(getContext());
            }
            xSpace.addIconToCellLayout();
            // addView throws if the child still has a parent, so the view is detached first; this
            // also lets a repeated show re-add it.
            if (xSpace.getParent() != null) {
                ((ViewGroup) xSpace.getParent()).removeView(xSpace);
            }
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.END;
            // Width is one hotseat cell, scaled by the fixed factor on tablets; the height fills
            // the dock.
            params.width = LauncherEnvironmentManager.getInstance().getHotseatCellWidth();
            params.width = LauncherEnvironmentManager.getInstance().getHotseatCellWidth();
            if (ScreenScaler.getInstance().isTablet()) {
                float scaleValue = ScreenScaler.getInstance().getFixedScale(true);
                params.width *= scaleValue;
            }
            addView(xSpace, params);
            // Registered ahead of the OverFlowContainerIconView targets in the drag controller's
            // list.
            DragController.getInstance().addDropTargetBeforeTarget(xSpace, OverFlowContainerIconView.class);
            int count = cellLayout.getShortcutAndWidgetContainer().getChildCount();
            // Placed without animation for the current child count.
            updateXSpaceLocation(count, false, 200);
            // Without animation the view appears at once at full scale. With animation,
            // animateXSpaceVisibility grows it from scale 0.
            if (needAnim) {
                animateXSpaceVisibility(true);
            } else {
                xSpace.setScaleX(1f);
                xSpace.setScaleY(1f);
                if (xSpace.getVisibility() != View.VISIBLE) {
                    xSpace.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Unregistered before the hide starts, so drags no longer reach it while it animates
            // out.
            DragController.getInstance().removeDropTarget(xSpace);
            if (needAnim) {
                animateXSpaceVisibility(false);
            } else {
                if (xSpace != null) {
                    if (xSpace.getParent() != null) {
                        ((ViewGroup) xSpace.getParent()).removeView(xSpace);
                    }
                    unbindXSpaceService();
                }
            }
        }
    }

    /**
     * Asks XSpaceManager to unbind its remote service; updateXSpaceView calls it on the immediate
     * hide path.
     */
    public final void unbindXSpaceService() {
        XSpaceManager.getInstance().unBindRemoteService();
    }


    /**
     * Moves a margin back by half the difference between the size resource and xSpaceMargin. For
     * example, margin 60, size 40 and xSpaceMargin 20 give 60 - 10 = 50. The result is truncated
     * toward zero.
     */
    public final int computeLeftOffset(float leftMargin, float xSpaceMargin) {
        int xSpaceSize = (int) getResources().getDimension(2131168824);
        return (int) (leftMargin - (xSpaceSize - xSpaceMargin) * 0.5f);
    }

    /**
     * Same formula as computeLeftOffset, applied to the bottom margin.
     */
    public final int computeBottomOffset(float bottomMargin, float xSpaceMargin) {
        int xSpaceSize = (int) getResources().getDimension(2131168824);
        float xSpaceBottomMargin = xSpaceSize - xSpaceMargin;
        return (int) (bottomMargin - xSpaceBottomMargin * 0.5f);
    }

    /**
     * Returns {leftMargin, bottomMargin} of the hotseat cell layout for the given child count.
     */
    @NonNull
    public int[] computeCellLayoutMargins(int count) {

        // Reads the icon radius preference, layout type, compactness and full-screen flag once,
        // then picks a pair of dimension resources for each case. The second argument is the same
        // in each computeLeftOffset and computeBottomOffset pair. Cases that no branch matches
        // leave both margins at 0.
        int currIconRadiusPref = ThemeUtils.getIconRadiusSetting();
        int layoutType = LayoutMetrics.currentLayoutType();
        boolean compactLayout = cellLayout.isCompactLayout();
        boolean isFullScreen = LauncherEnvironmentManager.getInstance().isFullScreen();
        LauncherEnvironmentManager.getInstance().getScreenWidth();
        LauncherEnvironmentManager.getInstance().getItemWidth();
        LauncherEnvironmentManager.getInstance().getIconHeight();
        Resources resources = getContext().getResources();
        int leftMargin = 0;
        int bottomMargin = 0;
        // With the hotseat enabled, the first split is icon style. Any style other than default or
        // C goes to the nested block; default or C goes to the non-compact and compact blocks
        // further down.
        if (!cellLayout.isHotseatDisabled()) {
            if (ThemeUtils.computeIconStyleOption() != ThemeUtils.iconStyleDefault
                    && ThemeUtils.computeIconStyleOption() != ThemeUtils.iconStyleVariantC) {
                // Variant A is handled by the else-if chain after this block. Other styles reach
                // only the variant B test, so a style that is none of these keeps 0 and 0.
                if (ThemeUtils.computeIconStyleOption() != ThemeUtils.iconStyleVariantA) {
                    // Variant B: 4 or fewer children are split by layout type 1, 5 or other, then
                    // by full screen and radius preference. More than 4 are split by whether the
                    // layout type is 1 or 5.
                    if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB) {
                        if (count <= 4) {
                            if (layoutType == 1) {
                                if (currIconRadiusPref == 2) {
                                    if (isFullScreen) {
                                        leftMargin = computeLeftOffset(resources.getDimension(2131168737), resources.getDimension(2131168797));
                                        bottomMargin = computeBottomOffset(resources.getDimension(2131168911), resources.getDimension(2131168797));
                                    } else {
                                        leftMargin = computeLeftOffset(resources.getDimension(2131168934), resources.getDimension(2131168803));
                                        bottomMargin = computeBottomOffset(resources.getDimension(2131168906), resources.getDimension(2131168803));
                                    }
                                } else if (currIconRadiusPref == 1) {
                                    if (isFullScreen) {
                                        leftMargin = computeLeftOffset(resources.getDimension(2131168741), resources.getDimension(2131168788));
                                        bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168788));
                                    } else {
                                        leftMargin = computeLeftOffset(resources.getDimension(2131168737), resources.getDimension(2131168797));
                                        bottomMargin = computeBottomOffset(resources.getDimension(2131168911), resources.getDimension(2131168797));
                                    }
                                } else if (isFullScreen) {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168745), resources.getDimension(2131168777));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168777));
                                } else {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168741), resources.getDimension(2131168788));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168788));
                                }
                            } else if (layoutType == 5) {
                                if (isFullScreen) {
                                    if (currIconRadiusPref == 2) {
                                        leftMargin = computeLeftOffset(resources.getDimension(2131168740), resources.getDimension(2131168791));
                                        bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168791));
                                    } else if (currIconRadiusPref == 1) {
                                        leftMargin = computeLeftOffset(resources.getDimension(2131168744), resources.getDimension(2131168783));
                                        bottomMargin = computeBottomOffset(resources.getDimension(2131168920), resources.getDimension(2131168783));
                                    } else {
                                        leftMargin = computeLeftOffset(resources.getDimension(2131168747), resources.getDimension(2131168774));
                                        bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                                    }
                                } else if (currIconRadiusPref == 2) {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168934), resources.getDimension(2131168803));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168906), resources.getDimension(2131168803));
                                } else if (currIconRadiusPref == 1) {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168740), resources.getDimension(2131168791));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168791));
                                } else {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168744), resources.getDimension(2131168783));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168920), resources.getDimension(2131168783));
                                }
                            } else if (isFullScreen) {
                                if (currIconRadiusPref == 2) {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168934), resources.getDimension(2131168767));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168929), resources.getDimension(2131168767));
                                } else if (currIconRadiusPref == 1) {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168938), resources.getDimension(2131168764));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168931), resources.getDimension(2131168764));
                                } else {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168737), resources.getDimension(2131168758));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168934), resources.getDimension(2131168758));
                                }
                            } else if (currIconRadiusPref == 2) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168929), resources.getDimension(2131168774));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                            } else if (currIconRadiusPref == 1) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168934), resources.getDimension(2131168767));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168929), resources.getDimension(2131168767));
                            } else {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168938), resources.getDimension(2131168764));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168931), resources.getDimension(2131168764));
                            }
                        } else if (layoutType != 1 && layoutType != 5) {
                            if (isFullScreen) {
                                if (currIconRadiusPref == 2) {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168767));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168925), resources.getDimension(2131168767));
                                } else if (currIconRadiusPref == 1) {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168764));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168931), resources.getDimension(2131168764));
                                } else {
                                    leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168758));
                                    bottomMargin = computeBottomOffset(resources.getDimension(2131168934), resources.getDimension(2131168758));
                                }
                            } else if (currIconRadiusPref == 2) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168774));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                            } else if (currIconRadiusPref == 1) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168906), resources.getDimension(2131168767));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168929), resources.getDimension(2131168767));
                            } else {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168764));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168931), resources.getDimension(2131168764));
                            }
                        } else if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168916), resources.getDimension(2131168777));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168777));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168770));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168925), resources.getDimension(2131168770));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168767));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168929), resources.getDimension(2131168767));
                        }
                    }
                } else if (count > 4) {
                    if (layoutType != 1 && layoutType != 5) {
                        if (isFullScreen) {
                            if (currIconRadiusPref == 2) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168889), resources.getDimension(2131168777));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168777));
                            } else if (currIconRadiusPref == 1) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168774));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                            } else {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168895), resources.getDimension(2131168770));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168925), resources.getDimension(2131168770));
                            }
                        } else if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168878), resources.getDimension(2131168788));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168788));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168889), resources.getDimension(2131168777));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168777));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168774));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                        }
                    } else if (currIconRadiusPref == 2) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168916), resources.getDimension(2131168788));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168788));
                    } else if (currIconRadiusPref == 1) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168777));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168777));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168774));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                    }
                } else if (layoutType == 1) {
                    if (isFullScreen) {
                        if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168805));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168906), resources.getDimension(2131168805));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168916), resources.getDimension(2131168800));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168908), resources.getDimension(2131168800));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168791));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168791));
                        }
                    } else if (currIconRadiusPref == 2) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168816));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168889), resources.getDimension(2131168816));
                    } else if (currIconRadiusPref == 1) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168805));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168895), resources.getDimension(2131168805));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168916), resources.getDimension(2131168800));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168908), resources.getDimension(2131168800));
                    }
                } else if (layoutType == 5) {
                    if (isFullScreen) {
                        if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168911), resources.getDimension(2131168803));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168906), resources.getDimension(2131168803));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168791));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168791));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168788));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168788));
                        }
                    } else if (currIconRadiusPref != 2) {
                        if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168911), resources.getDimension(2131168803));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168906), resources.getDimension(2131168803));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168791));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168791));
                        }
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168816));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168892), resources.getDimension(2131168816));
                    }
                } else if (isFullScreen) {
                    if (currIconRadiusPref == 2) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168777));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168777));
                    } else if (currIconRadiusPref == 1) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168929), resources.getDimension(2131168774));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168931), resources.getDimension(2131168770));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168925), resources.getDimension(2131168770));
                    }
                } else if (currIconRadiusPref == 2) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168788));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168788));
                } else if (currIconRadiusPref != 1) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168929), resources.getDimension(2131168774));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168777));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168777));
                }
            } else if (!compactLayout) {
                if (count <= 4) {
                    if (layoutType == 1) {
                        if (isFullScreen) {
                            if (currIconRadiusPref == 2) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168805));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168751), resources.getDimension(2131168805));
                            } else if (currIconRadiusPref == 1) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168916), resources.getDimension(2131168800));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168794), resources.getDimension(2131168800));
                            } else {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168791));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168827), resources.getDimension(2131168791));
                            }
                        } else if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168816));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168751), resources.getDimension(2131168816));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168805));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168809), resources.getDimension(2131168805));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168916), resources.getDimension(2131168800));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168837), resources.getDimension(2131168800));
                        }
                    } else if (layoutType == 5) {
                        if (isFullScreen) {
                            if (currIconRadiusPref == 2) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168911), resources.getDimension(2131168803));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168751), resources.getDimension(2131168803));
                            } else if (currIconRadiusPref == 1) {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168797));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168794), resources.getDimension(2131168797));
                            } else {
                                leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168788));
                                bottomMargin = computeBottomOffset(resources.getDimension(2131168827), resources.getDimension(2131168788));
                            }
                        } else if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168816));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168751), resources.getDimension(2131168816));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168911), resources.getDimension(2131168803));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168827), resources.getDimension(2131168803));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168791));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168845), resources.getDimension(2131168791));
                        }
                    } else if (isFullScreen) {
                        if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168777));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168912), resources.getDimension(2131168777));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168929), resources.getDimension(2131168774));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168939), resources.getDimension(2131168774));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168931), resources.getDimension(2131168770));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168751), resources.getDimension(2131168770));
                        }
                    } else if (currIconRadiusPref == 2) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168788));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168912), resources.getDimension(2131168788));
                    } else if (currIconRadiusPref == 1) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168777));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168751), resources.getDimension(2131168777));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168929), resources.getDimension(2131168774));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168771), resources.getDimension(2131168774));
                    }
                } else if (layoutType != 1 && layoutType != 5) {
                    if (isFullScreen) {
                        if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168889), resources.getDimension(2131168777));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168912), resources.getDimension(2131168777));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168774));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168939), resources.getDimension(2131168774));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168895), resources.getDimension(2131168770));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168751), resources.getDimension(2131168770));
                        }
                    } else if (currIconRadiusPref == 2) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168878), resources.getDimension(2131168788));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168912), resources.getDimension(2131168788));
                    } else if (currIconRadiusPref == 1) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168889), resources.getDimension(2131168777));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168751), resources.getDimension(2131168777));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168774));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168771), resources.getDimension(2131168774));
                    }
                } else if (currIconRadiusPref == 2) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168783));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168827), resources.getDimension(2131168783));
                } else if (currIconRadiusPref == 1) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168777));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168841), resources.getDimension(2131168777));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168774));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168845), resources.getDimension(2131168774));
                }
                // For example, a computed bottom margin of 120 with a key height of 48 becomes
                // 168.
                bottomMargin += NavBarManager.getInstance().getNavKeyHeight();
            } else if (count > 4) {
                if (layoutType != 1 && layoutType != 5) {
                    if (isFullScreen) {
                        if (currIconRadiusPref == 2) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168889), resources.getDimension(2131168777));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168920), resources.getDimension(2131168777));
                        } else if (currIconRadiusPref == 1) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168774));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168774));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168895), resources.getDimension(2131168770));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168770));
                        }
                    } else if (currIconRadiusPref == 2) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168878), resources.getDimension(2131168788));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168788));
                    } else if (currIconRadiusPref == 1) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168889), resources.getDimension(2131168777));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168920), resources.getDimension(2131168777));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168774));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168774));
                    }
                } else if (currIconRadiusPref == 2) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168783));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168920), resources.getDimension(2131168783));
                } else if (currIconRadiusPref == 1) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168777));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168777));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168774));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                }
            } else if (layoutType == 1) {
                if (isFullScreen) {
                    if (currIconRadiusPref == 2) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168805));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168906), resources.getDimension(2131168805));
                    } else if (currIconRadiusPref == 1) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168916), resources.getDimension(2131168800));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168908), resources.getDimension(2131168800));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168791));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168791));
                    }
                } else if (currIconRadiusPref == 2) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168816));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168889), resources.getDimension(2131168816));
                } else if (currIconRadiusPref == 1) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168805));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168895), resources.getDimension(2131168805));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168916), resources.getDimension(2131168800));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168908), resources.getDimension(2131168800));
                }
            } else if (layoutType != 5) {
                if (isFullScreen) {
                    if (currIconRadiusPref == 2) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168777));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168777));
                    } else if (currIconRadiusPref == 1) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168929), resources.getDimension(2131168774));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168774));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168931), resources.getDimension(2131168770));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168920), resources.getDimension(2131168770));
                    }
                } else if (currIconRadiusPref == 2) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168788));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168916), resources.getDimension(2131168788));
                } else if (currIconRadiusPref == 1) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168777));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168920), resources.getDimension(2131168777));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168929), resources.getDimension(2131168774));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168922), resources.getDimension(2131168774));
                }
            } else if (isFullScreen) {
                if (currIconRadiusPref == 2) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168911), resources.getDimension(2131168803));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168906), resources.getDimension(2131168803));
                } else if (currIconRadiusPref == 1) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168797));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168911), resources.getDimension(2131168797));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168788));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168788));
                }
            } else if (currIconRadiusPref == 2) {
                leftMargin = computeLeftOffset(resources.getDimension(2131168892), resources.getDimension(2131168816));
                bottomMargin = computeBottomOffset(resources.getDimension(2131168892), resources.getDimension(2131168816));
            } else if (currIconRadiusPref == 1) {
                leftMargin = computeLeftOffset(resources.getDimension(2131168911), resources.getDimension(2131168803));
                bottomMargin = computeBottomOffset(resources.getDimension(2131168911), resources.getDimension(2131168803));
            } else {
                leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168797));
                bottomMargin = computeBottomOffset(resources.getDimension(2131168918), resources.getDimension(2131168797));
            }

        } else if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleDefault
                || ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantC) {
            if (compactLayout) {
                if (layoutType != 5 && layoutType != 1) {
                    if (count <= 4) {
                        if (isFullScreen) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168770));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168925), resources.getDimension(2131168770));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168774));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                        }
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168906), resources.getDimension(2131168764));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168764));
                    }
                } else if (count <= 4) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168774));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168758));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168934), resources.getDimension(2131168758));
                }
            } else {
                if (layoutType != 5 && layoutType != 1) {
                    if (count <= 4) {
                        if (isFullScreen) {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168770));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168837), resources.getDimension(2131168770));
                        } else {
                            leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168774));
                            bottomMargin = computeBottomOffset(resources.getDimension(2131168794), resources.getDimension(2131168774));
                        }
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168895), resources.getDimension(2131168764));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168827), resources.getDimension(2131168764));
                    }
                } else if (count <= 4) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168774));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168827), resources.getDimension(2131168774));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168758));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168849), resources.getDimension(2131168758));
                }
                // As in the enabled case, a non-compact grid adds the navigation key height.
                bottomMargin += NavBarManager.getInstance().getNavKeyHeight();
            }
        } else if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantA) {
            if (layoutType == 5 || layoutType == 1) {
                if (count <= 4) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168774));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168908), resources.getDimension(2131168758));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168934), resources.getDimension(2131168758));
                }
            } else if (layoutType == 4) {
                if (count <= 4) {
                    if (isFullScreen) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168920), resources.getDimension(2131168770));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168925), resources.getDimension(2131168770));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168918), resources.getDimension(2131168774));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168924), resources.getDimension(2131168774));
                    }
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168906), resources.getDimension(2131168764));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168931), resources.getDimension(2131168764));
                }
            }
        } else if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB) {
            if (layoutType == 5 || layoutType == 1) {
                if (count <= 4) {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168767));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168929), resources.getDimension(2131168767));
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168911), resources.getDimension(2131168754));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168938), resources.getDimension(2131168754));
                }
            } else if (layoutType == 4) {
                if (count <= 4) {
                    if (isFullScreen) {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168925), resources.getDimension(2131168758));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168934), resources.getDimension(2131168758));
                    } else {
                        leftMargin = computeLeftOffset(resources.getDimension(2131168922), resources.getDimension(2131168767));
                        bottomMargin = computeBottomOffset(resources.getDimension(2131168929), resources.getDimension(2131168767));
                    }
                } else {
                    leftMargin = computeLeftOffset(resources.getDimension(2131168911), resources.getDimension(2131168754));
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168938), resources.getDimension(2131168754));
                }
            }
        }

        // Layout type 6 overrides both margins, whichever branch ran above, choosing resources by
        // disabled and compact state.
        if (layoutType == 6) {
            if (cellLayout.isHotseatDisabled()) {
                leftMargin = computeLeftOffset(resources.getDimension(2131168734), resources.getDimension(2131168807));
                if (compactLayout) {
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168931), resources.getDimension(2131168807));
                } else {
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168769), resources.getDimension(2131168807));
                }
            } else {
                leftMargin = computeLeftOffset(resources.getDimension(2131168751), resources.getDimension(2131168820));
                if (compactLayout) {
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168931), resources.getDimension(2131168820));
                } else {
                    bottomMargin = computeBottomOffset(resources.getDimension(2131168769), resources.getDimension(2131168820));
                }
            }
        }

        // Wide screens widen the left margin by a fixed factor, truncated; for example, 90 becomes
        // 98.
        if (LauncherEnvironmentManager.getInstance().isWideScreen()) {
            leftMargin = (int) (leftMargin * 1.0888889f);
        }

        // Tablet scaling comes last and truncates through the compound assignment; for example, 50
        // with factor 1.25 becomes 62.
        if (ScreenScaler.getInstance().isTablet()) {
            float densityScaleValue = ScreenScaler.getInstance().getFixedScale(true);
            leftMargin *= densityScaleValue;
            bottomMargin *= densityScaleValue;
        }
        return new int[]{leftMargin, bottomMargin};
    }

    /**
     * Animates xSpace's scale over 200 ms and keeps the animator in xSpaceScaleAnimator so that
     * updateXSpaceView can cancel it. Returns if xSpace is null.
     */
    public final void animateXSpaceVisibility(boolean show) {
        if (xSpace == null) {
            return;
        }
        if (show) {
            xSpaceScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
            xSpaceScaleAnimator.setDuration(200);
            // The view is hidden at scale 0 before the start. The start callback makes it visible,
            // so it first appears at the animated scale.
            xSpace.setVisibility(View.INVISIBLE);
            xSpace.setScaleX(0.0f);
            xSpace.setScaleY(0.0f);
            final AnimatorCallbackAdapter xSpaceShowListener = new AnimatorCallbackAdapter() {

                @SuppressLint("NewApi")
                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    xSpace.setScaleX(value);
                    xSpace.setScaleY(value);
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    // The end forces scale 1, so the view does not stay at the last frame's value.
                    xSpace.setScaleX(1f);
                    xSpace.setScaleY(1f);
                    Logger.d(TAG, "mValueAnimatorXSpaceShow  onLauncherAnimationEnd");
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    if (xSpace.getVisibility() != View.VISIBLE) {
                        xSpace.setVisibility(View.VISIBLE);
                    }
                    Logger.d(TAG, "mValueAnimatorXSpaceShow  onLauncherAnimationStart");
                }
            };
            xSpaceScaleAnimator.addListener(xSpaceShowListener);
            xSpaceScaleAnimator.addUpdateListener(xSpaceShowListener);
            Logger.d(TAG, "mValueAnimatorShowXSpaceShow  start");
            xSpaceScaleAnimator.start();
        } else {
            // A hide starts from the current scale, so a hide that interrupts a show shrinks from
            // wherever the show had reached. The view is detached at the end of the animation, not
            // at the start.
            xSpaceScaleAnimator = ValueAnimator.ofFloat(xSpace.getScaleX(), 0f);
            xSpaceScaleAnimator.setDuration(200);
            final AnimatorCallbackAdapter xSpaceHideListener = new AnimatorCallbackAdapter() {

                @SuppressLint("NewApi")
                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    xSpace.setScaleX(value);
                    xSpace.setScaleY(value);
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    if (xSpace.getParent() != null) {
                        ((ViewGroup) xSpace.getParent()).removeView(xSpace);
                    }
                    Logger.d(TAG, "mValueAnimatorXSpaceHide  onLauncherAnimationEnd :" + xSpaceScaleAnimator);
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {

                    if (xSpace.getVisibility() != View.VISIBLE) {
                        xSpace.setVisibility(View.VISIBLE);
                    }
                    Logger.d(TAG, "mValueAnimatorXSpaceHide  onLauncherAnimationStart");
                }
            };
            xSpaceScaleAnimator.addListener(xSpaceHideListener);
            xSpaceScaleAnimator.addUpdateListener(xSpaceHideListener);
            xSpaceScaleAnimator.start();
            Logger.d(TAG, "mValueAnimatorXSpaceHide  start :" + xSpaceScaleAnimator.getListeners().size());
        }
    }


    /**
     * 裂变的完成
     *
     * @param needAnim
     */
    public void verifyXSpaceSuccess(boolean needAnim) {
        // Moves the XSpace flow to verified. Returns when xSpace is null or the state is already 2
        // or 4. Otherwise it drops the pending reset, sets state 2 and resizes the background
        // before the animator runs.
        if (xSpace == null) {
            return;
        }
        if (getXSpaceState() == 2 || getXSpaceState() == 4) {
            return;
        }
        Logger.d(TAG, "verifyXSpaceFailed:verifyXSpaceSuccess:" + needAnim);
        removeCallbacks(resetXSpaceRunnable);
        setXSpaceState(2);
        ShortcutAndWidgetContainer childrenContainer = cellLayout.getShortcutAndWidgetContainer();
        int count = childrenContainer.getChildCount();
        setHotseatSize(count, false);
        // This local cellLayout is the XSpace grid; Hotseat.this.cellLayout below is the dock
        // grid.
        XSpaceCellLayout cellLayout = xSpace.getXSpaceCellLayout();
        XSpaceLine xSpaceLine = xSpace.getxSpaceLine();
        // The dock grid's current translation is the starting point. Each frame sets the dock
        // grid, the XSpace grid and the line to startTranslationX times (1 - value), ending at 0,
        // while the line's alpha rises to 1.
        final float startTranslationX = this.cellLayout.getTranslationX();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(0);
        animator.setInterpolator(getXSpaceSuccessPathInterpolator());

        final AnimatorCallbackAdapter animatorListener = new AnimatorCallbackAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                super.onLauncherAnimationUpdate(animation);

                float value = (Float) animation.getAnimatedValue();
                float layoutTranslationX = startTranslationX * (1 - value);

                cellLayout.setTranslationX(layoutTranslationX);
                xSpaceLine.setTranslationX(layoutTranslationX);
                Hotseat.this.cellLayout.setTranslationX(layoutTranslationX);
                xSpaceLine.setAlpha(value);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                Logger.d(TAG, "verifyXSpaceFailed:onLauncherAnimationEnd:" + needAnim);
                // At the end, showXSpace(true, false) moves the state from 2 to 4, since its guard
                // stops only at 4. The verification flag is then cleared, and with needAnim
                // XSpaceHelper.enterXSpace is called. The outline set at the start is removed.
                showXSpace(true, false);
                xSpaceFailing = false;
                if(xSpace!=null){
                    xSpace.setXSpaceIconDrawable(2131232154);
                }
                if (needAnim && Launcher.getInstance() != null) {
                    XSpaceHelper.enterXSpace(Launcher.getInstance(), 0);
                }
                clearHotseatOutline();
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                super.onLauncherAnimationStart(animation);
                Logger.d(TAG, "verifyXSpaceFailed:onLauncherAnimationStart:" + needAnim);
                updateHotseatOutline();
            }
        };
        animator.addUpdateListener(animatorListener);
        animator.addListener(animatorListener);
        animator.start();
    }
    /**
     * Only an open XSpace (state 4) is closed here, through verifyXSpaceFailed(false).
     */
    public void closeXSpaceWithLock() {
        Logger.d(TAG, "verifyXSpaceFailed:closeXSpaceWithLockAnimation:" + getXSpaceState());
        if (getXSpaceState() != 4) {
            return;
        }
        verifyXSpaceFailed(false);
    }
    /**
     * Rolls the swipe back. Returns when xSpace is null or the state is 0 or 3. Over 500 ms the
     * dock icons return to their grid positions and scale, the XSpace grid and line slide out, the
     * dock grid's translation returns to 0 and icon alpha rises to 1. At the end XSpace is hidden.
     */
    public void verifyXSpaceFailed(boolean needAnim) {
        if (xSpace == null) {
            return;
        }
        // States 1, 2 and 4 can roll back; state 3 means a rollback is already running.
        if (getXSpaceState() == 0 || getXSpaceState() == 3) {
            return;
        }
        Logger.d(TAG, "verifyXSpaceFailed:" + needAnim);
        removeCallbacks(resetXSpaceRunnable);
        setXSpaceState(3);
        ShortcutAndWidgetContainer childrenContainer = cellLayout.getShortcutAndWidgetContainer();
        int count = childrenContainer.getChildCount();
        // Children move and rescale through the grid's own animations, with the same 500 ms and
        // failed interpolator as the animator below.
        cellLayout.updateChildToNewPosition(null, true, null, 500, getXSpaceFailedPathInterpolator());
        cellLayout.scheduleScaleAnim(count, null, true, 500, true, false);
        XSpaceCellLayout cellLayout = xSpace.getXSpaceCellLayout();
        XSpaceLine xSpaceLine = xSpace.getxSpaceLine();
        final float slideOffset = HotseatSwipeController.getInstance().getOffset();
        MarginLayoutParams layoutParams = (MarginLayoutParams) cellLayout.getLayoutParams();
        final float startXCellLayoutTranslationX = cellLayout.getTranslationX();
        // The target is the XSpace grid's width plus the swipe offset, mirrored in RTL. For
        // example, width 200 and offset 40 give 240, or -240 in RTL.
        final float targetTranslationX = mirrorForRtl(layoutParams.width + slideOffset);
        final float layoutStartTranslationX = this.cellLayout.getTranslationX();
        // The start alpha is read from the first child only and then applied to all children. With
        // no children, 0 is used and the loop has nothing to set. For example, a start of 0.4 at
        // value 0.5 gives 0.7.
        final float childAlphaXStart = childrenContainer.getChildCount() > 0 ? childrenContainer.getChildAt(0).getAlpha() : 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setInterpolator(getXSpaceFailedPathInterpolator());
        final AnimatorCallbackAdapter animatorListener = new AnimatorCallbackAdapter() {

            @SuppressLint("NewApi")
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                super.onLauncherAnimationUpdate(animation);
                float value = (Float) animation.getAnimatedValue();
                float layoutTranslationX = layoutStartTranslationX * (1 - value);
                float childAlphaX = childAlphaXStart + (1.0f - childAlphaXStart)* value;
                float xCellLayoutTranslationX = startXCellLayoutTranslationX
                        + (targetTranslationX - startXCellLayoutTranslationX) * value;

                cellLayout.setTranslationX(xCellLayoutTranslationX);
                xSpaceLine.setTranslationX(xCellLayoutTranslationX);
                Hotseat.this.cellLayout.setTranslationX(layoutTranslationX);

                for (int i = 0; i < childrenContainer.getChildCount(); i++) {
                    View view = childrenContainer.getChildAt(i);
                    view.setAlpha(childAlphaX);
                }
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                Logger.d(TAG, "verifyXSpaceFailed:onLauncherAnimationEnd:" + needAnim);
                // The end values are set explicitly so the views do not stay at the last frame's
                // fraction. showXSpace(false, false) then takes the state from 3 to 0, since its
                // guard stops only at 0.
                cellLayout.setTranslationX(targetTranslationX);
                Hotseat.this.cellLayout.setTranslationX(0f);
                for (int i = 0; i < childrenContainer.getChildCount(); i++) {
                    View view = childrenContainer.getChildAt(i);
                    view.setAlpha(1.0f);
                }
                showXSpace(false, false);
                xSpaceFailing = false;
                clearHotseatOutline();
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                super.onLauncherAnimationStart(animation);
                Logger.d(TAG, "verifyXSpaceFailed:onLauncherAnimationStart:" + needAnim);
                updateHotseatOutline();
            }
        };
        animator.addUpdateListener(animatorListener);
        animator.addListener(animatorListener);
        animator.start();
    }

    /**
     * Cubic Bezier control points (x1, y1, x2, y2) for a curve from (0, 0) to (1, 1). Created on
     * the first call and reused after that.
     */
    public PathInterpolator getXSpaceStartPathInterpolator() {
        if (startInterpolator == null) {
            startInterpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);
        }
        return startInterpolator;
    }

    /**
     * Used by the rollback animations in verifyXSpaceFailed; created once.
     */
    public PathInterpolator getXSpaceFailedPathInterpolator() {
        if (failedInterpolator == null) {
            failedInterpolator = new PathInterpolator(0.4f, 0f, 0.2f, 0.96f);
        }
        return failedInterpolator;
    }

    /**
     * Used by verifyXSpaceSuccess and startVerifyXSpaceFailed; created once.
     */
    public PathInterpolator getXSpaceSuccessPathInterpolator() {
        if (successInterpolator == null) {
            successInterpolator = new PathInterpolator(0.27f, 0f, 0.15f, 1f);
        }
        return successInterpolator;
    }

    public void setOverFlowContainerIconView(OverFlowContainerIconView overFlowIconView) {
        this.overFlowIconView = overFlowIconView;
    }

    @Override
    public OverFlowContainerIconView getOverFlowIconView() {
        return overFlowIconView;
    }

    /**
     * While XSpace is shown and attached, returns the on-screen bounds of its grid scaled by the
     * grid's scale, inset on every side by a dimension times the X scale. For example, position
     * (900, 2100), size 200 by 200, scale 0.5 and an inset of 10 give (905, 2105, 995, 2195).
     * Otherwise it returns a zero-size rect at the screen centre.
     */
    @Nullable
    public Rect getXSpaceIconRect() {
        Rect rect;
        if (isXSpaceShown() && xSpace != null && xSpace.getParent() != null) {
            int[] position = new int[2];
            XSpaceCellLayout layout = xSpace.getXSpaceCellLayout();
            float appScale = layout.getScaleX();
            float appScaleY = layout.getScaleY();
            int layoutWidth = layout.getMeasuredWidth();
            int layoutHeight = layout.getMeasuredHeight();
            layout.getLocationOnScreen(position);
            rect = new Rect(position[0], position[1], (int) (position[0] + layoutWidth * appScale),
                    (int) (position[1] + layoutHeight * appScaleY));
            int xSpacePaddingTop = (int) (getResources().getDimensionPixelOffset(2131167079)
                    * appScale);
            rect.inset(xSpacePaddingTop, xSpacePaddingTop);

            Logger.d(TAG, "hotseat, getXSpaceIconRect.:getScaleX:" + appScale + ":getMeasuredWidth:" + layoutWidth
                    + ":padding_47:" + xSpacePaddingTop + ":rect:" + rect);
        } else {
            int screenCenterX = LauncherEnvironmentManager.getInstance().getScreenWidth() / 2;
            int screenCenterY = LauncherEnvironmentManager.getInstance().getScreenHeight() / 2;
            rect = new Rect(screenCenterX, screenCenterY, screenCenterX, screenCenterY);
        }
        return rect;
    }

    /**
     * State 3 does not count as shown, even though the view stays attached until its rollback
     * ends.
     */
    public boolean isXSpaceShown() {
        return getXSpaceState() == 4 ||
                getXSpaceState() == 2 ||
                getXSpaceState() == 1;
    }

    public boolean isXSpaceTransitioning() {
        return getXSpaceState() == 1 ||
                getXSpaceState() == 3;
    }

    public int getXSpaceState() {
        return xSpaceState;
    }

    /**
     * Plain setter, with no checks on the value and no callbacks on change.
     */
    public void setXSpaceState(int state) {
        xSpaceState = state;
    }


    private static final String TAG = "HotseatMain";

    //==========新裂变==============

    public boolean xSpaceFailing = false;

    /**
     * Marks the hotseat cells as hovered (or not) while an app window passes over them.
     */
    public void setHoverState(boolean hover) {
        if (cellLayout != null) {
            cellLayout.setIsDragOverlapping(hover);
        }
    }

    /**
     * An app launch reversed by home or back: an XSpace still opening goes back.
     */
    public void onReverseOpenAnim() {
        resetXSpaceState();
    }

    /**
     * Same check as resetXSpaceStateInner, but it runs at once: only a state of 1 is rolled back,
     * through verifyXSpaceFailed(true).
     */
    public void resetXSpaceState() {
        Logger.d(TAG, "resetXSpaceState:" + getXSpaceState());
        if (getXSpaceState() == 1) {
            verifyXSpaceFailed(true);
        }
    }

    /** The dock is slid aside for XSpace (XSpace shown or on its way). */
    public boolean isHiding() {
        return isXSpaceShown();
    }

    /** The slide into XSpace was refused (verification failed): the dock comes back. */
    public void setDockSlideHidden(boolean needAnim) {
        verifyXSpaceFailed(needAnim);
    }

    /** The slide into XSpace was verified: XSpace opens beside the dock. */
    public void setDockSlideShown(boolean needAnim) {
        verifyXSpaceSuccess(needAnim);
    }

    /** Drops the delayed XSpace reset scheduled by scheduleResetXSpaceState. */
    public void cancelPendingHide() {
        // Removes the pending reset if the runnable was ever created. The runnable object itself
        // is kept for reuse.
        if (resetXSpaceRunnable != null) {
            removeCallbacks(resetXSpaceRunnable);
        }
    }

    /** A swipe into XSpace is under way; the layout pass finishing the slide picks it up. */
    public void setXSpaceSliding(boolean sliding) {
        pendingXSpaceSlide = sliding;
    }

    /** The home key was pressed: an XSpace left half-open is reset after the usual delay. */
    public void sendMessageOne() {
        scheduleResetXSpaceState();
    }

    /**
     * Returns without XSpace. Builds the runnable once, then removes any pending copy before
     * posting. For example, calls at 0 ms and 600 ms make it run once, at 1600 ms.
     */
    public void scheduleResetXSpaceState() {
        if (xSpace == null) {
            return;
        }
        Logger.d(TAG, "resetXSpaceStateDelay:" + getXSpaceState());
        if (resetXSpaceRunnable == null) {
            resetXSpaceRunnable = () -> {
                    resetXSpaceStateInner();
            };
        }
        removeCallbacks(resetXSpaceRunnable);
        postDelayed(resetXSpaceRunnable, DELAY_TIME);
    }

    /**
     * 开始裂变
     */
    public void slideUp() {
        // Begins a swipe, and only from state 0. It shows XSpace without animation, sets state 1,
        // places the XSpace grid off to the side with the line hidden, and disables reorder. It
        // then computes, for each icon, a start and end x and a start and end scale for
        // startHandSlide to interpolate.
        if (getXSpaceState() != 0) {
            return;
        }
        // A reset posted earlier could roll back this new swipe, so it is dropped first.
        removeCallbacks(resetXSpaceRunnable);
        final HotseatSwipeController slideController = HotseatSwipeController.getInstance();

        //显示subspace
        updateXSpaceView(true,false);
        setXSpaceState(1);


        xSpace.setXSpaceIconDrawable(2131232154);

        //更新hotseat状态
        final ShortcutAndWidgetContainer itemContainer = cellLayout.getShortcutAndWidgetContainer();
        final int itemCount = itemContainer.getChildCount();
        XSpaceCellLayout xSpaceCellLayout = xSpace.getXSpaceCellLayout();
        XSpaceLine line = xSpace.getxSpaceLine();
        MarginLayoutParams layoutParams = (MarginLayoutParams) xSpaceCellLayout.getLayoutParams();
        // The starting position is offset by the grid's own width plus the swipe offset; for
        // example, 200 + 40 = 240 px.
        xSpaceCellLayout.setTranslationX(layoutParams.width + slideController.getOffset());
        cellLayout.setTranslationX(0);
        line.setAlpha(0);
        //禁用重新排列
        cellLayout.disableReorder();

        // One row per icon plus one spare. Column 0 holds the current x and column 1 the x after
        // the relayout.
        int[][] startIconXs = new int[itemCount + 1][2];

        for (int i = 0; i < itemCount; i++) {
            View view = itemContainer.getChildAt(i);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams flp = (CellLayout.LayoutParams) lp;
                startIconXs[i][0] = flp.getX();
                // The params are locked to the grid and set to their current cells, so setup
                // recomputes x for the new grid; isLockedToGrid is cleared again right after.
                flp.isLockedToGrid = true;
                if (flp.isUseTmpCoords()) {
                    flp.setTmpCellX(flp.getTmpCellX());
                    flp.setTmpCellY(flp.getTmpCellY());
                } else {
                    flp.setCellX(flp.getCellX());
                    flp.setCellY(flp.getCellY());
                }
                itemContainer.setup(flp);
                flp.isLockedToGrid = false;
                // The distance between the new grid x and the old x, taken before x is restored.
                // Restoring x keeps the icon visually still until startHandSlide interpolates
                // it.
                float translationX = mirrorForRtl(flp.getX() - startIconXs[i][0]);
                flp.setX(startIconXs[i][0]);
                int index;
                if (!LauncherUtilities.isRtl()) {
                    index = i;
                } else {
                    // In RTL the end x is written for the mirrored index, so icon i's delta goes
                    // to icon itemCount - 1 - i; with 3 icons, icon 0's delta lands on icon 2. The
                    // x read for that index is its original x, because every pass restores x.
                    index = itemCount - i - 1;
                }
                if (index >= 0 && index < itemCount) {
                    lp = itemContainer.getChildAt(index).getLayoutParams();
                    if (lp instanceof CellLayout.LayoutParams) {
                        startIconXs[index][1] = (int) (((CellLayout.LayoutParams) lp).getX() + translationX);
                    } else {
                        startIconXs[index][1] = (int) (startIconXs[i][0] + translationX);
                    }
                }
            }
        }
        // The grids are handed to the swipe controller so that startHandSlide can read them on
        // every move event without recomputing the layout.
        slideController.setIntGrid(startIconXs);

        float[][] itemIconScales = new float[itemCount + 1][2];
        slideController.setFloatGrid(itemIconScales);

        // startScale is the grid's scale for the current count.
        float[] currScales = cellLayout.getCellScaleAndGap(itemCount);
        float startScale = currScales[0];
        //下一个状态(itemCount+1)的大小
        final float scaleFolderWith47 = HotseatCellLayout.getFolderTo47LargeScale();
        final float scaleThirdIconToLarge = HotseatCellLayout.getThirdIconToLargeScale();
        float folderLastScale = scaleFolderWith47;
        float iconLastScale = startScale;

        // With theme icons, the icon target grows by the third-icon factor and the folder factor
        // shrinks by it, so a folder ends at startScale times scaleFolderWith47 either way. For
        // example, 0.9, 1.1 and 1.2 give icons 0.99 and folders 1.08.
        if (ThemeUtils.shouldUseThemeIcons()) {
            iconLastScale *= scaleThirdIconToLarge;
            folderLastScale /= scaleThirdIconToLarge;
        }
        for (int i = 0; i < itemCount; i++) {
            View view = itemContainer.getChildAt(i);
            float lastScale = iconLastScale;
            if (view instanceof FolderIcon || view instanceof OriginFolderIcon) {
                lastScale *= folderLastScale;
            }
            // resetPivot clears any pivot set earlier, so the scaling in startHandSlide uses the
            // view's default centre.
            view.resetPivot();
            itemIconScales[i][0] = view.getScaleX();
            itemIconScales[i][1] = lastScale;
        }
        // The spare row holds the XSpace grid's current scale and the width scale that
        // LayoutScaleUtil gives for this count.
        itemIconScales[itemCount][0] = xSpaceCellLayout.getScaleX();
        itemIconScales[itemCount][1] = LayoutScaleUtil.getWidthScale(itemCount, iconLastScale);

        // The outline stays applied for the whole swipe; the verification and rollback animators
        // clear it.
        updateHotseatOutline();
        Logger.d(TAG, "processSlidePercent down itemIconXs = " + Arrays.deepToString(startIconXs)
                + ":itemIconScales:"
                + Arrays.deepToString(itemIconScales)
                + ":getSlideTargetPercent:" + slideController.getProgress());
    }

    /**
     * 裂变动画
     */
    public void startHandSlide(float percent) {
        // Applies one frame of the swipe. Each icon's x and scale, and the XSpace grid's
        // translation and scale, are interpolated by percent between the values slideUp stored.
        ShortcutAndWidgetContainer itemContainer = cellLayout.getShortcutAndWidgetContainer();
        final int itemCount = itemContainer.getChildCount();
        final HotseatSwipeController slideController = HotseatSwipeController.getInstance();
        final int[][] startIconXs = slideController.getIntGrid();
        final float[][] itemIconScales = slideController.getFloatGrid();
        // The stored grids must exist, match in length and have more rows than there are icons, so
        // an icon added since slideUp makes the frame do nothing.
        if (startIconXs != null && itemIconScales != null
                && startIconXs.length == itemIconScales.length && startIconXs.length > itemCount) {
            XSpaceCellLayout xSpaceCellLayout = xSpace.getXSpaceCellLayout();
            MarginLayoutParams layoutParams = (MarginLayoutParams) xSpaceCellLayout.getLayoutParams();
            // The XSpace grid moves from its offset toward 0 as percent goes from 0 to 1. For
            // example, width 200, offset 40 and percent 0.25 give 180, or -180 in RTL.
            float xOffset = mirrorForRtl((layoutParams.width + slideController.getOffset()) * (1 - percent));
            xSpaceCellLayout.setTranslationX(xOffset);

            for (int i = 0; i < itemCount; i++) {
                View view = itemContainer.getChildAt(i);
                ViewGroup.LayoutParams layoutParams1 = view.getLayoutParams();
                if (layoutParams1 instanceof CellLayout.LayoutParams && i < startIconXs.length) {
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) layoutParams1;
                    int[] xR = startIconXs[i];
                    // x is interpolated linearly; for example, start 100, end 60 and percent 0.5
                    // give 80. requestLayout makes the container place the icon at the new x.
                    lp.setX((int) (xR[0] + (xR[1] - xR[0]) * percent));

                    float[] iconScaleP = itemIconScales[i];
                    float scale = iconScaleP[0] + (iconScaleP[1] - iconScaleP[0]) * percent;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.requestLayout();
                }
            }

            // The spare row drives the XSpace grid's scale in the same way.
            float[] iconScaleP = itemIconScales[itemCount];
            float scale = iconScaleP[0] + (iconScaleP[1] - iconScaleP[0]) * percent;
            xSpaceCellLayout.setScaleX(scale);
            xSpaceCellLayout.setScaleY(scale);

        }
    }
    /**
     * Ends a swipe. At 0.85 or more, with the app drawer not open, verification starts with
     * pendingXSpaceSlide set. Anything less, or an open drawer, rolls back. The outcome is
     * reported as exp_type 1 or 0.
     */
    public void slideWithHandUp(float percent) {
        Logger.d(TAG, "processSlidePercent slideTargetPercent = verifyXSpaceStartedWithHandUp : slidePercent: " + percent);
        int exp_type;
        // A null drawer container counts as closed; Launcher.getInstance() must be non-null here.
        if (percent >= 0.85f && (Launcher.getInstance().getDrawerContainer() == null || !Launcher.getInstance().getDrawerContainer().isOpened())) {
            pendingXSpaceSlide = true;
            startVerifyXSpaceFailed();
            exp_type = 1;
        } else {
            verifyXSpaceFailed(false);
            exp_type = 0;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|42|1|7", ReportParam.of("exp_type", exp_type));
    }

    /**
     * Starts verification after a completed swipe. It marks xSpaceFailing, sets state 1, drops any
     * pending reset and moves the dock icons to their grid places over 450 ms. A 200 ms animator
     * then calls XSpaceHelper.verifyXSpace at its end; a false answer rolls back through
     * verifyXSpaceFailed(true), and a true answer leaves the state at 1.
     */
    public final void startVerifyXSpaceFailed() {
        if (xSpace == null || xSpace.getXSpaceCellLayout() == null) {
            return;
        }
        // This is the flag isXSpaceVerifyAnimRunning reads; only the end of verifyXSpaceSuccess or
        // verifyXSpaceFailed clears it.
        xSpaceFailing = true;
        Logger.d(TAG, "verifyXSpaceFailed:startVerifyAnimationFromCurrentPosition:" + getXSpaceState());
        removeCallbacks(resetXSpaceRunnable);
        setXSpaceState(1);
        int count = this.cellLayout.getShortcutAndWidgetContainer().getChildCount();
        // The margins computed here feed the log below; the dock icons move through
        // updateChildToNewPosition and scheduleScaleAnim.
        int[] sizeAndLocation = computeCellLayoutMargins(count);
        this.cellLayout.updateChildToNewPosition(null, true, null, 450, getXSpaceSuccessPathInterpolator());
        this.cellLayout.scheduleScaleAnim(count, null, true, 450, false, false);
        float targetLeftMargin = sizeAndLocation[0];
        XSpaceCellLayout xSpaceCellLayout = xSpace.getXSpaceCellLayout();
        XSpaceLine line = xSpace.getxSpaceLine();
        MarginLayoutParams layoutParams = (MarginLayoutParams) xSpaceCellLayout.getLayoutParams();
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        xSpaceCellLayout.getTranslationX();
        Logger.d(TAG, "startVerifyAnimationFromCurrentPosition::screenWidth:" + screenWidth + ":leftMarginEnd:"
                + targetLeftMargin + ":layoutParams.width:" + layoutParams.width + ":sizeAndLocation[0]:"
                + sizeAndLocation[0]
                + ":getPivotX:" + xSpaceCellLayout.getPivotX()
                + ":rightMargin:" + ((MarginLayoutParams) xSpaceCellLayout.getLayoutParams()).rightMargin
        );
        // The line is hidden during verification; verifyXSpaceSuccess fades it back in.
        line.setAlpha(0f);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(getXSpaceSuccessPathInterpolator());
        animator.addUpdateListener(new AnimatorCallbackAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                super.onLauncherAnimationUpdate(animation);
                Float animatedValue = (Float) animation.getAnimatedValue();
            }
        });
        animator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                Logger.d(TAG, "verifyXSpaceFailed:onLauncherAnimationEnd:" + getXSpaceState());
                clearHotseatOutline();
                // Only a false result rolls back, with needAnim true.
                boolean show3hint = XSpaceHelper.verifyXSpace(Launcher.getInstance(), true, SCREEN_POSITION);
                if (!show3hint) {
                    verifyXSpaceFailed(true);
                }
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                super.onLauncherAnimationStart(animation);
                Logger.d(TAG, "verifyXSpaceFailed:onLauncherAnimationStart:" + getXSpaceState());
                updateHotseatOutline();
            }
        });
        animator.start();
    }

    //==========新裂变==============

    public final void resetXSpaceLocation() {
        // Puts the XSpace grid and its line back at translation 0 with the line at full alpha, and
        // sets the dock grid to translation 0 and alpha 1. The dock grid is reset even when the
        // XSpace grid or line is missing.
        if (xSpace == null) {
            return;
        }

        final XSpaceCellLayout xSpaceCellLayout = xSpace.getXSpaceCellLayout();
        if (xSpaceCellLayout != null) {

            Logger.d(TAG, "resetLocationAfterShowXSpace::xSpaceCellLayout.getTranslationX:"
                    + xSpaceCellLayout.getTranslationX());
            xSpaceCellLayout.setTranslationX(0);
        }

        View xSpaceLine = xSpace.getxSpaceLine();
        if (xSpaceLine != null) {
            xSpaceLine.setTranslationX(0);
            xSpaceLine.setAlpha(1f);
        }
        cellLayout.setTranslationX(0f);
        cellLayout.setAlpha(1.0f);
    }

    //Rtl模式下镜像定位
    public final float mirrorForRtl(float value) {
        // Negates the value in RTL so the same distance pushes views the other way; for example,
        // 240 becomes -240.
        return LauncherUtilities.isRtl() ? -value : value;
    }

    public void setXSpaceVisible(boolean show, boolean needAnim) {
        showXSpace(show, needAnim);
    }

    /**
     * Final show or hide. Returns when the state is already the target end state: 4 for a show, 0
     * for a hide. Any other state, including 1, 2 and 3, proceeds. It sets the state first, then
     * updates the view, animates the icon scales, moves the children, resizes the background and
     * places both grids, all with 200 ms durations.
     */
    public void showXSpace(boolean show, boolean needAnim) {
        Logger.d(TAG, "showXSpace show:" + show + ":animation:" + needAnim);
        if (show && getXSpaceState() == 4
                || !show && getXSpaceState() == 0) {
            return;
        }
        int count = cellLayout.getShortcutAndWidgetContainer().getChildCount();
        // This scale is read before the state changes. The only step before the second read is
        // setXSpaceState, and startIconScaleAnimation animates from the first value to the second.
        float[] negScaleAndGaps = cellLayout.getCellScaleAndGap(count);
        float negScale = negScaleAndGaps[0];
        if (show) {
            setXSpaceState(4);
        } else {
            setXSpaceState(0);
        }
        float[] scaleAndGaps = cellLayout.getCellScaleAndGap(count);
        float startScale = scaleAndGaps[0];
        if (show) {
            //显示xspace
            updateXSpaceView(true,needAnim);
            //重置局部位置
            resetXSpaceLocation();
        } else {
            //隐藏xspace
            updateXSpaceView(false,needAnim);
        }

        cellLayout.startIconScaleAnimation(negScale, startScale, 200);
        cellLayout.updateChildToNewPosition(null, needAnim, null, 200, null);

        setHotseatSize(count, needAnim);
        updateCellLayoutSizeAndLocation(count,needAnim, 200);
        // After an immediate hide, the grid's padding is refreshed as well.
        if (!show&&!needAnim) {
            cellLayout.updatePadding();
        }
    }

    /**
     * Sets the dock grid's height from a dimension, or from the environment's screen width in
     * landscape, and its width to MATCH_PARENT. Its left and bottom margins come from
     * computeCellLayoutMargins, animated when requested and when the change exceeds 1 px. The
     * XSpace grid is then placed for the same count.
     */
    public void updateCellLayoutSizeAndLocation(int childCount, boolean animation, int animTime) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) cellLayout.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(2131166994);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        float densityScaleValue = 1;
        if (Launcher.getInstance() != null && Launcher.getInstance().isLandscape()) {
            layoutParams.height = LauncherEnvironmentManager.getInstance().getScreenWidth();
        } else {
            // On tablets only positive sizes are scaled, because MATCH_PARENT and WRAP_CONTENT are
            // negative constants. Elsewhere densityScaleValue stays 1, which the RTL width below
            // also uses.
            if (ScreenScaler.getInstance().isTablet()) {
                densityScaleValue = ScreenScaler.getInstance().getFixedScale(true);
                if (layoutParams.width > 0){
                    layoutParams.width *= densityScaleValue;
                }
                if (layoutParams.height > 0){
                    layoutParams.height *= densityScaleValue;
                }
                Logger.d(TAG, "updateCellLayoutSizeAndLocation :densityScaleValue:" + densityScaleValue);
            }
        }
        int[] sizeAndLocation = computeCellLayoutMargins(childCount);
        int targetWidthGap = cellLayout.getWidthGap();
        int widthGap = targetWidthGap;
        // With 4 or fewer children the gap is taken from the 4-item layout and rounded, so all
        // small docks share one gap; for example, 18.6 gives 19.
        if (childCount <= 4) {
            float[] result = cellLayout.getCellScaleAndGap(4);
            widthGap = Math.round(result[1]);
        }
        Logger.d(TAG, "updateCellLayoutSizeAndLocation :animate:" + animation + ":onChildCount:" + childCount
                + ":layoutParams.leftMargin:" + layoutParams.leftMargin
                + ":leftMargin:" + sizeAndLocation[0] + ":bottomMargin:" + sizeAndLocation[1]
                + ":widthGap:" + widthGap + ":mContent.widthGap:" + cellLayout.getWidthGap());
        if (cellLayoutAnimator != null) {
            cellLayoutAnimator.cancel();
        }

        // A zero left margin is seeded from the start margin, so the start value below is right
        // when only a start margin was set.
        if (layoutParams.leftMargin == 0) {
            layoutParams.leftMargin = layoutParams.getMarginStart();
        }
        final int startLeftMargin = layoutParams.leftMargin;
        final int startBottomMargin = layoutParams.bottomMargin;
        final int startWidth = cellLayout.getMeasuredWidth();
        // The grid's left margin is the computed margin minus one gap, for example 50 - 19 = 31.
        // The start margin is kept equal to it.
        layoutParams.leftMargin = sizeAndLocation[0] - widthGap;
        layoutParams.bottomMargin = sizeAndLocation[1];
        layoutParams.setMarginStart(layoutParams.leftMargin);

        // In RTL the width is set explicitly: the cell count times the cell width, plus one more
        // gap than there are cells. For example, 4 cells of 200 with gap 20 give 800 + 100 = 900.
        if (LauncherUtilities.isRtl()) {
            float[] scaleAndGap = cellLayout.getCellScaleAndGap(childCount);
            layoutParams.width = Math.round(LauncherEnvironmentManager.getInstance().getHotseatCellWidth() * densityScaleValue * childCount + scaleAndGap[1] * (childCount + 1));
        }
        // Animates only when animation is on and a margin changes by more than 1 px; otherwise the
        // params apply at once. The width is animated in RTL only.
        if (animation
                && (Math.abs(startLeftMargin - layoutParams.leftMargin) > 1
                || Math.abs(startBottomMargin - layoutParams.bottomMargin) > 1)) {
            int targetLeftMargin = layoutParams.leftMargin;
            int targetBottomMargin = layoutParams.bottomMargin;
            final int endWidth = layoutParams.width;
            cellLayoutAnimator = ValueAnimator.ofFloat(0f, 1f);
            cellLayoutAnimator.setDuration(animTime);
            AnimatorCallbackAdapter cellLayoutListener = new AnimatorCallbackAdapter() {

                @SuppressLint("NewApi")
                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animation) {

                    Float animatedValue = (Float) animation.getAnimatedValue();
                        // Each frame sets values linearly between start and target;
                        // setLayoutParams then requests a layout with the changed params.
                        layoutParams.leftMargin = (int) (startLeftMargin + (targetLeftMargin - startLeftMargin) * animatedValue);
                        layoutParams.setMarginStart(layoutParams.leftMargin);
                        layoutParams.bottomMargin =
                                (int) (startBottomMargin + (targetBottomMargin - startBottomMargin) * animatedValue);
                    if (LauncherUtilities.isRtl()) {
                        layoutParams.width =
                                (int) (startWidth + (endWidth - startWidth) * animatedValue);
                    }
                    cellLayout.setLayoutParams(layoutParams);
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    // The end writes the exact targets, since the integer truncation in each frame
                    // can stop short of them.
                    layoutParams.leftMargin = targetLeftMargin;
                    layoutParams.bottomMargin = targetBottomMargin;
                    layoutParams.setMarginStart(layoutParams.leftMargin);
                    if (LauncherUtilities.isRtl()) {
                        layoutParams.width = endWidth;
                    }
                    cellLayout.setLayoutParams(layoutParams);
                    Logger.d(TAG, "updateCellLayoutSizeAndLocation onLauncherAnimationEnd:leftMargin:" + layoutParams.leftMargin
                            + ":bottomMargin:" + layoutParams.bottomMargin);
                }
            };
            cellLayoutAnimator.addListener(cellLayoutListener);
            cellLayoutAnimator.addUpdateListener(cellLayoutListener);
            cellLayoutAnimator.start();
        } else {
            cellLayout.setLayoutParams(layoutParams);
        }
        // The XSpace grid is placed on every call, after the dock grid's params, with the same
        // count and animation flag.
        updateXSpaceLocation(childCount,animation, animTime);
    }
    /**
     * Places the XSpace grid at the bottom end of its panel, one hotseat cell in size and scaled
     * on tablets. Its end margin is the dock's computed left margin before the gap is subtracted,
     * and its bottom margin is the same as the dock's. Returns while XSpace is absent or detached.
     */
    @SuppressLint("NewApi")
    public final void updateXSpaceLocation(int childCount,boolean animation, int animTime) {
        if (xSpace == null || xSpace.getParent() == null) {
            return;
        }
        float[] scaleAndGaps = cellLayout.getCellScaleAndGap(childCount);
        int[] sizeAndLocation = computeCellLayoutMargins(childCount);
        Context context = getContext();
        Resources res = context.getResources();
        XSpaceCellLayout xSpaceCellLayout = xSpace.getXSpaceCellLayout();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) xSpaceCellLayout.getLayoutParams();
        LauncherEnvironmentManager envInstance = LauncherEnvironmentManager.getInstance();
        layoutParams.height = envInstance.getHotseatCellHeight();
        layoutParams.width = envInstance.getHotseatCellWidth();

        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        if (ScreenScaler.getInstance().isTablet()) {
            float densityScaleValue = ScreenScaler.getInstance().getFixedScale(true);
            layoutParams.height *= densityScaleValue;
            layoutParams.width *= densityScaleValue;
        }
        if (xSpaceMarginAnimator != null) {
            xSpaceMarginAnimator.cancel();
        }

        // A zero right margin is seeded from the end margin, so the start value is right when only
        // an end margin was set.
        if (layoutParams.rightMargin == 0) {
          layoutParams.rightMargin = layoutParams.getMarginEnd();
        }
        final int startRightMargin = layoutParams.rightMargin;
        final int startBottomMargin = layoutParams.bottomMargin;
        layoutParams.rightMargin = sizeAndLocation[0];
        // Layout type 6 uses a fixed dimension for the end margin instead.
        if (LayoutMetrics.currentLayoutType() == 6) {
            int xspaceRightMargin = (int) res.getDimension(2131168849);
            layoutParams.rightMargin = xspaceRightMargin;
        }
        layoutParams.bottomMargin = sizeAndLocation[1];
        layoutParams.setMarginEnd(layoutParams.rightMargin);

        // The translation is read before the panel lays out again, so a pending slide can ease it
        // back to 0 from here.
        final float startXCellLayoutTranslationX = xSpaceCellLayout.getTranslationX();

        // The XSpace panel first lays out its own contents for the count and the dock's cell
        // scale.
        xSpace.updateCellLayoutSizeAndLocation(childCount, scaleAndGaps[0],animation,animTime);

        // Uses the same 1 px threshold as the dock grid. Without a change, the params and any
        // pending slide reset apply at once.
        if (animation&&(Math.abs(startRightMargin - layoutParams.rightMargin) > 1
                || Math.abs(startBottomMargin - layoutParams.bottomMargin) > 1)) {
            int targetRightMargin = layoutParams.rightMargin;
            int targetBottomMargin = layoutParams.bottomMargin;
            xSpaceMarginAnimator = ValueAnimator.ofFloat(0f, 1f);
            xSpaceMarginAnimator.setDuration(animTime);
            AnimatorCallbackAdapter marginListener = new AnimatorCallbackAdapter() {

                @SuppressLint("NewApi")
                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animation) {

                    Float animatedValue = (Float) animation.getAnimatedValue();
                    layoutParams.rightMargin = (int) (startRightMargin + (targetRightMargin - startRightMargin) * animatedValue);
                    layoutParams.bottomMargin = (int) (startBottomMargin + (targetBottomMargin - startBottomMargin) * animatedValue);
                    layoutParams.setMarginEnd(layoutParams.rightMargin);
                    // With a slide pending, the translation shrinks linearly along with the
                    // margins; for example, 240 at 0.25 becomes 180.
                    if (pendingXSpaceSlide) {
                        float translationX = startXCellLayoutTranslationX - startXCellLayoutTranslationX * animatedValue;
                        xSpaceCellLayout.setTranslationX(translationX);
                    }
                    xSpaceCellLayout.setLayoutParams(layoutParams);
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    layoutParams.rightMargin = targetRightMargin;
                    layoutParams.bottomMargin = targetBottomMargin;
                    layoutParams.setMarginEnd(layoutParams.rightMargin);
                    // The flag is cleared only once the slide has been brought to 0.
                    if (pendingXSpaceSlide) {
                        xSpaceCellLayout.setTranslationX(0);
                        pendingXSpaceSlide = false;
                    }
                    xSpaceCellLayout.setLayoutParams(layoutParams);
                }
            };
            xSpaceMarginAnimator.addListener(marginListener);
            xSpaceMarginAnimator.addUpdateListener(marginListener);
            xSpaceMarginAnimator.start();
        } else {
            if (pendingXSpaceSlide) {
                xSpaceCellLayout.setTranslationX(0);
                pendingXSpaceSlide = false;
            }
            xSpaceCellLayout.setLayoutParams(layoutParams);
        }

        Logger.d(TAG, "updateCellLayoutSizeAndLocation :updateXSpaceLocation:widthScaleAndGap:" + scaleAndGaps[0]);
    }
}
