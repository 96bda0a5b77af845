package app.workspace;

import android.graphics.Rect;
import android.view.View;

import anim2.InterruptibleAnimator;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import app.drag.DragObject;
import app.drag.DragPreviewProvider;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.grid.RegionPointUtil;
import app.layout2.ChangeListener;
import app.layout2.LayoutObserver;
import log2.Logger;
import app.util3.LauncherConfig;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Presents a cell grid: finds and reserves vacant blocks during drags, rebuilds arrangements, and
 * keeps child layout params and occupancy marks in step with them. Grid arrays here are indexed as
 * [x][y].
 */
public class CellPresenter implements ScreenLayoutOps {

    public boolean hasMultiSpan;
    public GridOccupancy mTempForMultiOccupied;
    public GridOccupancy mOccupied;
    public boolean isAnimating = false;
    public Rect[] mHighlightRects;
    public float[] mHighlightAlphas;
    public InterruptibleAnimator[] mDropVisualizers;
    public int mActiveAnimatorCount;
    public final int[] mCellBuffer;
    public final int[] mCellXY;
    public boolean mAnimateOnLayout;
    public int mDropCellY;
    public ArrayList<ChangeListener> mObservers;
    public boolean mIsSorting;
    public final HashMap<View, CellLayout.LayoutParams> mSavedLayoutParams;
    public CellGridView mCellLayout;
    public ShortcutAndWidgetContainer mCellGrid;
    public int mCountX;
    public int mCountY;
    public int mCurrentMinCellX;
    public int mCurrentMinCellY;
    public boolean[][] mOccupiedBlocked;
    public boolean[][] mReservedCells;

    /**
     * 从上次找到的位置起，自下而上、自右向左查找可放下spanX*spanY的空位，并做临时标记
     */
    @Override
    public boolean markVacantAreaForMultiDrag(int[] dropPos, int spanX, int spanY, List<View> dragViews, int index,
                                              int count, int[] resultStart, int[] resultEnd) {
        // Scans from the last reserved position backward, bottom row first and right to left,
        // treating (cellX, cellY) as the bottom-right corner of a spanX by spanY block. For
        // example, spanX = spanY = 2 at (3, 2) covers x 2..3 and y 1..2. Returns false once the
        // block's top row would go above row 0, so each call can only find positions before the
        // previous one.
        int dropX = dropPos[0];
        int dropY = dropPos[1];
        Logger.debug("Launcher.CellLayoutPresenter",
                "mCurrentMinCellX: " + mCurrentMinCellX + ", mCurrentMinCellY: " + mCurrentMinCellY);
        int cellY = mCurrentMinCellY;
        while (true) {
            int topBound = cellY - spanY;
            int topY = topBound + 1;
            if (topY < 0) {
                return false;
            }
            int cellX = mOccupied.cellCountX - 1;
            while (true) {
                int leftBound = cellX - spanX;
                int leftX = leftBound + 1;
                // A block that would start left of column 0 cannot fit in this row, so the scan
                // moves up one row.
                if (leftX < 0) {
                    break;
                }
                // A corner is tried only if it is at or before the drop cell in reading order and
                // at or before the last reserved corner. The last reserved corner itself is tried
                // again, but its cells are now reserved, so it fails.
                if ((cellY != dropY || cellX <= dropX) && cellY <= dropY
                        && (cellY != mCurrentMinCellY || cellX <= mCurrentMinCellX)) {
                    // Only the corner cell's blocked flag is checked. The other cells of the block
                    // are checked only for reservation and multi-span items.
                    boolean vacant = !mOccupiedBlocked[cellX][cellY];
                    int x = cellX;
                    columns:
                    while (x > leftBound) {
                        int y = cellY;
                        while (true) {
                            if (y <= topBound) {
                                x--;
                                continue columns;
                            }
                            // An occupied cell still counts as vacant when its item is a single
                            // cell. A fresh snapshot is taken for each occupied cell so the lookup
                            // includes the dragged views.
                            if (mOccupied.isOccupied(x, y)) {
                                ArrangeState state = new ArrangeState();
                                snapshotCellPositionsWithDragViews(state, true, dragViews);
                                View view = findViewAt(x, y, state);
                                Region2 region = state.positions.get(view);
                                // Region2 end values are spans here, so a span above 1 marks a
                                // multi-cell item. That item rules out the block. The field keeps
                                // the value of the last cell checked.
                                hasMultiSpan = region != null && (region.endX > 1 || region.endY > 1);
                            } else {
                                hasMultiSpan = false;
                            }
                            if (vacant && !mReservedCells[x][y] && !hasMultiSpan) {
                                vacant = true;
                            } else {
                                vacant = false;
                            }
                            if (!vacant) {
                                break;
                            }
                            y--;
                        }
                        break;
                    }
                    // Reserving the block stops later calls from returning overlapping blocks, and
                    // the corner becomes the new starting point for the next call.
                    if (vacant) {
                        for (int m = cellX; m > leftBound; m--) {
                            for (int n = cellY; n > topBound; n--) {
                                mReservedCells[m][n] = true;
                                Logger.debug("Launcher.CellLayoutPresenter",
                                        "mTempMarkForMultiDragForward: m: " + m + ", n: " + n);
                            }
                        }
                        mCurrentMinCellX = cellX;
                        mCurrentMinCellY = cellY;
                        // The result arrays are written only for the last view of the drag, index
                        // == count - 1. For other indexes they are left untouched.
                        if (index == count - 1) {
                            resultStart[0] = leftX;
                            resultEnd[0] = leftX;
                            resultStart[1] = cellY;
                            resultEnd[1] = topY;
                        }
                        return true;
                    }
                }
                cellX--;
            }
            cellY--;
        }
    }

    @Override
    public void makeLinkedVacantArea(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos, int[] resultPos,
                                     int dragCount, List<View> dragViews) {
        // Without the temp occupancy grid there is nothing to copy from. applyLayoutParams would
        // also fail on it, so the call stops here.
        if (mTempForMultiOccupied == null) {
            Logger.error("Launcher.CellLayoutPresenter", "makeLinkedVacantArea mTempForMultiOccupied is null, return.");
            return;
        }
        ArrangeState vis = new ArrangeState();
        snapshotCellPositionsWithDragViews(vis, true, dragViews);
        // Works on a copy so that filling the vacant area does not change mTempForMultiOccupied.
        // applyArrangement later rebuilds that grid from vis.
        GridOccupancy occupied = new GridOccupancy(mCountX, mCountY);
        mTempForMultiOccupied.copyTo(occupied);
        fillLinkedVacantArea(targetPos, endPos, stopPos, startPos, resultPos, dragCount, vis, occupied);
        // The animation runs from vis before the layout params are rewritten, and requestLayout
        // then places the views at the new cells.
        animateItemsToArrangement(vis, 150);
        applyArrangement(vis, dragViews);
        commitTempPlacement();
        mCellGrid.requestLayout();
    }

    public final void dispatchPresenterUpdate(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        int count = mCellGrid.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mCellGrid.getChildAt(i);
            if (v instanceof ItemIcon) {
                // Cell layouts of type 1 keep their children's own animate-on-layout setting. Only
                // the state change is forwarded to them.
                if (getCellLayoutType() != 1) {
                    ((ItemIcon) v).setAnimateOnLayout(mAnimateOnLayout);
                }
                ((ItemIcon) v).getPresenter().onLauncherStateChanged(oldState, newState);
            } else if (v instanceof OriginFolderIcon) {
                if (getCellLayoutType() != 1) {
                    ((OriginFolderIcon) v).setAnimateOnLayout(mAnimateOnLayout);
                }
                ((OriginFolderIcon) v).getPresenter().onLauncherStateChanged(oldState, newState);
            } else if (v instanceof LauncherAppWidgetHostView) {
                if (getCellLayoutType() != 1) {
                    ((LauncherAppWidgetHostView) v).setAnimateOnLayout(mAnimateOnLayout);
                }
                ((LauncherAppWidgetHostView) v).getPresenter().onLauncherStateChanged(oldState, newState);
            } else if (v instanceof LauncherActivityViewContainer) {
                if (getCellLayoutType() != 1) {
                    ((LauncherActivityViewContainer) v).setAnimateOnLayout(mAnimateOnLayout);
                }
                ((LauncherActivityViewContainer) v).getPresenter().onLauncherStateChanged(oldState, newState);
            } else {
                // Unsupported children are logged and skipped, and the loop goes on.
                Logger.error("Launcher.CellLayoutPresenter", "no support view: " + v);
            }
        }
    }

    public boolean canReArrangeItems() {
        Logger.debug("Launcher.CellLayoutPresenter", "canReArrangeItems");
        // A trial compaction into fresh state. Nothing here calls applyArrangement, so the layout
        // params stay unchanged. isAnimating is reset before the pass, and its value after the
        // pass is the result.
        ArrangeState vis = new ArrangeState();
        snapshotCellPositions(vis, false);
        if (Logger.isLoggable) {
            vis.dumpPositions();
        }
        int[] startPos = {0,0};
        int countX = mCellLayout.getCellCountX();
        int countY = mCellLayout.getCellCountY();
        GridOccupancy occupied = new GridOccupancy(countX, countY);
        ArrayList<View> sortedChildren = getSortedChildren(null, false, occupied);
        isAnimating = false;
        applyToViews(sortedChildren, startPos, occupied, vis, false);
        Logger.debug("Launcher.CellLayoutPresenter", "canReArrangeItems after loopCompactArrangeItem");
        if (Logger.isLoggable) {
            vis.dumpPositions();
        }
        return isAnimating;
    }

    public void setChildrenFlag(int flag) {
        // Always switches mode without animation.
        setChildrenMode(flag, false);
    }

    @Override
    public void refreshItems(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        // Launcher state is handled before the change is passed on to the children.
        this.handleLauncherStateChanged(oldState, newState);
        this.dispatchPresenterUpdate(oldState, newState);
    }

    public void arrangeItems2(boolean animate) {
        ArrangeState vis = new ArrangeState();
        snapshotCellPositions(vis, false);
        vis.dumpPositions();
        int countX = mCellLayout.getCellCountX();
        int countY = mCellLayout.getCellCountY();
        GridOccupancy occupied = new GridOccupancy(countX, countY);
        ArrayList<View> sortedChildren = getSortedChildren(null, false, occupied);
        int[] startPos = {0, 0};
        applyToViews(sortedChildren, startPos, occupied, vis, animate);

        // 动画，用已经调整好的vis尺寸进行，vis保存了最终的摆放尺寸
        animateItemsToArrangement(vis, 350);

        Logger.debug("Launcher.CellLayoutPresenter", "arrangeItems after loopCompactArrangeItem");
        if (Logger.isLoggable) {
            vis.dumpPositions();
        }

        // 更新最新位置数据
        applyArrangement(vis, null);
        commitTempPlacement();

        mCellGrid.requestLayout();

        // The shake drop bar and preview are refreshed only in menu state and only when the bar
        // exists.
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuState()) {
            if (Launcher.getInstance().getShakeDropTargetBar() != null) {
                Launcher.getInstance().getShakeDropTargetBar().onArranged();
                Launcher.getInstance().getWorkspacePreview().refresh("shake arrange");
            }
        }
    }

    /**
     * Always passes markTempOccupied = false, so no original layout params are saved on this path.
     */
    public final void applyArrangement(ArrangeState vis, List<View> duringDragViews) {
        applyLayoutParams(vis, duringDragViews, false);
    }

    public void setChildrenMode(int mode, boolean doAnim) {
        int childCount = mCellGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mCellGrid.getChildAt(i);
            // Children of other types keep their mode.
            if (view instanceof ItemIcon) {
                ((ItemIcon) view).setIconMode(mode, doAnim);
            } else if (view instanceof OriginFolderIcon) {
                ((OriginFolderIcon) view).setFolderMode(mode, doAnim);
            } else if (view instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) view).setWidgetMode(mode, doAnim);
            }
        }
    }

    @Override
    public void makeLinkedVacantAreaInRange(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos, int fromX,
                                            int fromY, int toX, int toY, List<View> dragViews) {
        if (mTempForMultiOccupied == null) {
            Logger.error("Launcher.CellLayoutPresenter", "makeLinkedVacantArea mTempForMultiOccupied is null, return.");
            return;
        }
        ArrangeState vis = new ArrangeState();
        snapshotCellPositionsWithDragViews(vis, true, dragViews);
        GridOccupancy occupied = new GridOccupancy(mCountX, mCountY);
        mTempForMultiOccupied.copyTo(occupied);
        fillLinkedVacantAreaInRange(targetPos, endPos, stopPos, startPos, fromX, fromY, toX, toY, vis, occupied);
        animateItemsToArrangement(vis, 150);
        applyArrangement(vis, dragViews);
        commitTempPlacement();
        mCellGrid.requestLayout();
    }

    /**
     * 应用最终的Arrangement方案，记录最终位置
     */
    public final void applyLayoutParams(ArrangeState vis, List<View> duringDragViews, boolean markTempOccupied) {
        // mTempForMultiOccupied must be non-null. It is rebuilt from scratch, so after this call
        // it reflects only vis and the drag area, not earlier marks.
        mTempForMultiOccupied.clear();
        // Layout params are saved only while more than one view is being dragged with temp marking
        // on. Clearing first means the map holds only this pass's originals.
        boolean multiDrag = markTempOccupied && duringDragViews != null && duringDragViews.size() > 1;
        if (multiDrag) {
            mSavedLayoutParams.clear();
        }
        int count = mCellGrid.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = mCellGrid.getChildAt(i);
            // Dragged views keep their own layout params and their cells are not marked. The drag
            // area is marked once at the end instead.
            if (duringDragViews != null && duringDragViews.contains(view)) {
                continue;
            }

            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            Region2 r = vis.positions.get(view);
            if (r != null) {
                if (multiDrag) {
                    // Only views whose cell actually changes get a clone of the params taken
                    // before they are overwritten, so those can be restored later.
                    if (lp.getCellX() != r.startX || lp.getCellY() != r.startY) {
                        CellLayout.LayoutParams tmp = lp.clone();
                        if (tmp != null) {
                            mSavedLayoutParams.put(view, tmp);
                        }
                    }
                }
                lp.setCellX(r.startX);
                lp.setCellY(r.startY);
                // Region2 endX and endY are used as spans, not end coordinates.
                lp.setSpanX(r.endX);
                lp.setSpanY(r.endY);
                mTempForMultiOccupied.markCells(r.startX, r.startY, r.endX, r.endY, true);
            }
        }

        // The drop area held in vis is reserved so that no other item can be placed into it.
        mTempForMultiOccupied.markCells(vis.startX, vis.startY, vis.endX, vis.endY, true);
    }

    public void resetChildren() {
        int childCount = mCellGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mCellGrid.getChildAt(i);
            // Only icons and widgets are reset; folders and other children are left unchanged.
            if (view instanceof ItemIcon) {
                ((ItemIcon) view).resetIconState();
            } else if (view instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) view).resetWidgetState();
            }
        }
    }

    @Override
    public void visualizeDropLocation(View dragView, DragPreviewProvider dragPreviewP, int cellX, int cellY, int spanX,
                                      int spanY, boolean resize, DragObject dragObject) {
        final int[] r = mCellBuffer;
        final int oldX = r[0];
        final int oldY = r[1];

        // The buffer is read before this early return and left unchanged by it, so the last shown
        // cell stays as it was.
        if (dragPreviewP == null || dragPreviewP.outlineBitmap == null || dragObject == null) {
            Logger.debug("Launcher.Drag", " visualizeDropLocation -return-");
            return;
        }

        int width = mCellLayout.getCellWidth();
        int height = mCellLayout.getCellHeight();
        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        boolean animDiabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        // Nothing is redrawn while the cell stays the same, even if the span or resize flag
        // changes.
        if (cellX != oldX || cellY != oldY) {
            r[0] = cellX;
            r[1] = cellY;

            // Fades out the current outline, then moves to the next slot in a ring sized by
            // mHighlightRects. mDropVisualizers needs at least that many entries.
            final InterruptibleAnimator d = mDropVisualizers[mActiveAnimatorCount];
            d.animateBackward();
            mActiveAnimatorCount = (mActiveAnimatorCount + 1) % mHighlightRects.length;
            final Rect r1 = mHighlightRects[mActiveAnimatorCount];
            Rect localRect = r1;

            int gapX, gapY, paddingX, paddingTop, paddingBottom;
            // Types 2 and 5 use their own gap values but the same padding lookups. All other types
            // use the workspace gaps and padding.
            if (mCellLayout.getCellLayoutType() == 2) {
                gapX = lem.getFolderCellGapX();
                gapY = lem.getFolderCellGapY();
                paddingX = LauncherConfig.getInstance().getCellPaddingHorizontal(true);
                paddingTop = LauncherConfig.getInstance().getCellPaddingTop(true, animDiabled);
                paddingBottom = LauncherConfig.getInstance().getCellPaddingBottom(true, animDiabled);
            } else if (mCellLayout.getCellLayoutType() == 5) {
                gapX = lem.getSimpleCellGapX();
                gapY = lem.getSimpleCellGapY();
                paddingX = LauncherConfig.getInstance().getCellPaddingHorizontal(true);
                paddingTop = LauncherConfig.getInstance().getCellPaddingTop(true, animDiabled);
                paddingBottom = LauncherConfig.getInstance().getCellPaddingBottom(true, animDiabled);
            } else {
                gapX = lem.getWorkspaceCellGapX();
                gapY = lem.getWorkspaceCellGapY();
                paddingX = LauncherConfig.getInstance().getWorkspaceCellPaddingHorizontal();
                paddingTop = LauncherConfig.getInstance().getWorkspaceCellPaddingTop();
                paddingBottom = LauncherConfig.getInstance().getWorkspaceCellPaddingBottom();
            }

            if (resize) {
                RegionPointUtil.getCellSpanRect((CellLayout) mCellLayout, cellX, cellY, spanX, spanY, localRect);
            } else {
                final int[] cellXY = mCellXY;
                RegionPointUtil.getCellTopLeft((CellLayout) mCellLayout, cellX, cellY, cellXY);
                int cX = cellXY[0];
                int cY = cellXY[1];
                int left = cX + paddingX + gapX * cellX;
                int top = cY + paddingTop + cellY * gapY;
                // The outline is inset by padding and includes the gaps between spanned cells. For
                // example, cell width 100, gapX 10, paddingX 5 and spanX 2 give a width of 200 +
                // 10 - 10 = 200.
                localRect.set(left, top, width * spanX + (spanX - 1) * gapX - paddingX * 2 + left,
                        height * spanY + (spanY - 1) * gapY - paddingBottom - paddingTop + top);
            }

            this.mDropVisualizers[mActiveAnimatorCount].setInterrupted(dragPreviewP.isOutlineReady());
            this.mDropVisualizers[mActiveAnimatorCount].animateForward();
        }
    }

    public void notifyAndRequestUpdateDecorators() {
        // Only LayoutObserver listeners are notified, and item infos are gathered again for each
        // one. HashMap.get gives null for a type with no entry.
        for (ChangeListener l : mObservers) {
            if (l instanceof LayoutObserver) {
                HashMap<String, HashSet> itemInfosMap = getItemInfosInCellLayout();
                ((LayoutObserver) l).notifyCellLayoutChanged(mCellLayout,
                        itemInfosMap.get(LayoutObserver.TYPE_APP),
                        itemInfosMap.get(LayoutObserver.TYPE_FOLDER),
                        itemInfosMap.get(LayoutObserver.TYPE_SUG_WIDGET));
            }
        }
    }

    /**
     * Scans from endPos back to targetPos in reading order. It moves only single-cell items on
     * cells that are both occupied and blocked, each to the first empty cell found forward from
     * it, up to endPos.
     */
    public void moveOccupiedBackward(int[] targetPos, int[] endPos, ArrangeState vis, GridOccupancy occupied) {
        Logger.debug("Launcher.Drag", "occupiedBackward targetPos("+ targetPos[0] + "," + targetPos[1]
                + "), endPos(" + endPos[0] + "," + endPos[1] +")");

        int targetX = targetPos[0], targetY = targetPos[1];
        int endX = endPos[0], endY = endPos[1];
        for (int i = endY; i >= targetY; i--) {
            for (int j = mOccupied.cellCountX - 1; j >= 0; j--) {
                if (i == targetY && j < targetX ||
                        i == endY && j > endX) {
                    continue;
                }
                if (occupied.isOccupied(j, i)
                        && mOccupiedBlocked[j][i]) {
                    View v = findViewAt(j, i, vis);
                    Region2 cas = vis.positions.get(v);
                    if (v != null && cas != null && cas.endX <= 1 && cas.endY <= 1) {
                        int[] result = new int[2];
                        if (findFirstEmptyCellForward(new int[]{j,i}, endPos, result, occupied)) {
                            if (v instanceof ItemIcon) {
                                Logger.debug("Launcher.Drag",
                                        "occupiedBackward title:" + ((ItemIcon) v).getPresenter().getInfo().getTitle()
                                                +", cas.cellXY(" + cas.startX + "," + cas.startY
                                                +")-->result(" + result[0] + "," + result[1] +")"
                                );
                                // Marks the new cell before freeing the old one and moves the
                                // region in place, so occupied and vis stay in agreement.
                                occupied.markCell(result[0], result[1], true);
                                occupied.markCell(cas.startX, cas.startY, false);
                                cas.startX = result[0];
                                cas.startY = result[1];
                            } else if(v instanceof OriginFolderIcon) {
                                Logger.debug("Launcher.Drag",
                                        "occupiedBackward title:" + ((OriginFolderIcon) v).getPresenter().getInfo().getTitle()
                                                +", cas.cellXY(" + cas.startX + "," + cas.startY
                                                +")-->result(" + result[0] + "," + result[1] +")"
                                );
                                moveCellInfo(occupied, result, cas);
                            }
                        }
                    }
                }

            }
        }
    }

    public void arrangeToTarget(int[] targetPos) {
        executeAutoCover(targetPos, mOccupied);
    }

    /**
     * Phase one moves single-cell items on unblocked cells within startPos..stopPos forward to
     * empty cells within that range. Phase two then scans the whole grid and moves blocked
     * single-cell items into whatever empty cells between startPos and stopPos remain.
     */
    public void moveOccupiedBackwardBothPhases(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos, ArrangeState vis, GridOccupancy occupied) {
        Logger.debug("Launcher.Drag", "occupiedBackward targetPos("+ targetPos[0] + "," + targetPos[1]
                + "), endPos(" + endPos[0] + "," + endPos[1] +")");

        int targetX = targetPos[0], targetY = targetPos[1];
        int endX = endPos[0], endY = endPos[1];
        int stopX = stopPos[0], stopY = stopPos[1];
        int startX = startPos[0], startY = startPos[1];

        for (int i = stopY; i >= startY; i--) {
            for (int j = mOccupied.cellCountX - 1; j >= 0; j--) {

                if ((i == startY && j < startX) || (i == stopY && j > stopX)) {
                    continue;
                }

                if (occupied.isOccupied(j, i) && !mOccupiedBlocked[j][i]) {
                    View v = findViewAt(j, i, vis);
                    Region2 cas = vis.positions.get(v);
                    if (v != null && cas != null && cas.endX <= 1 && cas.endY <= 1) {
                        int[] result = new int[2];
                        if (findFirstEmptyCellForward(new int[]{j, i}, stopPos, result, occupied)) {
                            if (v instanceof ItemIcon) {
                                Logger.debug("Launcher.Drag",
                                        "backward first, occupiedBackward title:" + ((ItemIcon) v).getPresenter().getInfo().getTitle()
                                                + ", cas.cellXY(" + cas.startX + "," + cas.startY
                                                + ")-->result(" + result[0] + "," + result[1] + ")"
                                );
                                occupied.markCell(result[0], result[1], true);
                                occupied.markCell(cas.startX, cas.startY, false);
                                cas.startX = result[0];
                                cas.startY = result[1];
                            } else if(v instanceof OriginFolderIcon) {
                                Logger.debug("Launcher.Drag",
                                        "backward first, OriginFolderIcon occupiedBackward title:" + ((OriginFolderIcon) v).getPresenter().getInfo().getTitle()
                                                +", cas.cellXY(" + cas.startX + "," + cas.startY
                                                +")-->result(" + result[0] + "," + result[1] +")"
                                );
                                moveCellInfo(occupied, result, cas);
                            }
                        }
                    }
                }
            }
        }

        // Phase two searches from startPos for every item, not from the item's own cell.
        for (int i = mOccupied.cellCountY - 1; i >= 0; i--) {
            for (int j = mOccupied.cellCountX - 1; j >= 0; j--) {
                if (occupied.isOccupied(j, i) && mOccupiedBlocked[j][i]) {
                    View v = findViewAt(j, i, vis);
                    Region2 cas = vis.positions.get(v);
                    if (v != null && cas != null && cas.endX <= 1 && cas.endY <= 1) {
                        int[] result = new int[2];
                        if (findFirstEmptyCellForward(startPos, stopPos, result, occupied)) {
                            if (v instanceof ItemIcon) {
                                Logger.debug("Launcher.Drag",
                                        "backward second, occupiedBackward title:" + ((ItemIcon) v).getPresenter().getInfo().getTitle()
                                                + ", cas.cellXY(" + cas.startX + "," + cas.startY
                                                + ")-->result(" + result[0] + "," + result[1] + ")"
                                );
                                occupied.markCell(result[0], result[1], true);
                                occupied.markCell(cas.startX, cas.startY, false);
                                cas.startX = result[0];
                                cas.startY = result[1];
                            } else if(v instanceof OriginFolderIcon) {
                                Logger.debug("Launcher.Drag",
                                        "backward second, OriginFolderIcon occupiedBackward title:" + ((OriginFolderIcon) v).getPresenter().getInfo().getTitle()
                                                +", cas.cellXY(" + cas.startX + "," + cas.startY
                                                +")-->result(" + result[0] + "," + result[1] +")"
                                );
                                moveCellInfo(occupied, result, cas);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Counts cells in the reading-order range startPos..endPos, both inclusive, that are neither
     * occupied nor reserved. For example, on a 4-column grid with start (2,0) and end (1,1), the
     * cells looked at are (2,0), (3,0), (0,1) and (1,1).
     */
    @Override
    public int countOccupied(int startPos[], int[] endPos, List<View> moveViews) {
        int ex = endPos[0];
        int ey = endPos[1];
        int sx = startPos[0];
        int sy = startPos[1];
        int count = 0;

        for (int i = 0; i < mOccupied.cellCountY; i++) {
            for (int j = 0; j < mOccupied.cellCountX; j++) {
                if ((i == ey && j > ex)
                        || (i > ey)
                        || (i < sy)
                        || (i == sy && j < sx)
                        || mReservedCells[j][i]) {
                    continue;
                }
                if (!mOccupied.isOccupied(j, i)) {
                    count++;
                }
            }
        }

        return count;
    }

    // 重置区域状态
    @Override
    public void resizeCell(int cellXPos, int cellYPos, int spanX, int spanY, boolean isTemp) {
        // A negative origin is rejected. Parts of the span past the right or bottom edge are
        // skipped, so an oversized span is clipped. A span of 0 changes nothing.
        if (cellXPos < 0 || cellYPos < 0) {
            Logger.error("Launcher.CellLayoutPresenter", "clearCellTempMarkForward, error cellXY: " + cellXPos + "," + cellYPos);
            return;
        }
        for (int i = cellXPos; i < cellXPos + spanX; i++) {
            if (i >= mOccupied.cellCountX) {
                continue;
            }
            for (int j = cellYPos; j < cellYPos + spanY; j++) {
                if (j >= mOccupied.cellCountY) {
                    continue;
                }
                mReservedCells[i][j] = isTemp;
            }
        }
    }

    /**
     * 从startPos到网格末尾查找可放下minSpanX*minSpanY的空位，结果（左上）写入result
     */
    public boolean findVacantAreaWholeGrid(int[] startPos, int type, int[] result, int minSpanX, int minSpanY) {
        // The search runs to the bottom-right cell and checks only mOccupied, not the reserved
        // cells.
        int[] endPos = new int[] {mCellLayout.getCellCountX() - 1, mCellLayout.getCellCountY() - 1};
        return findFirstEmptySpanBackward(startPos, endPos, result, mOccupied, minSpanX, minSpanY);
    }
}
