package app.launcher.contract;

import android.graphics.Canvas;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.data.info.ScreenInfo2;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragPreviewProvider;
import app.grid.GridOccupancy;

import java.util.List;

import launcher.message.ThemeStyle;

/**
 * Screen-level layout operations built on CellLayoutOps; they add move, swap, resize and
 * drop-state handling.
 */
public interface ScreenLayoutOps extends CellLayoutOps, LauncherListener, DragController.DragListener {

    void release();

    void clearLayout();

    void clearDropState();

    /**
     * Converts a pixel rectangle into a cell position; the spans array receives the sizes.
     */
    int[] estimatePosition(int left, int top, int width, int height, int[] spans);

    /**
     * markFree decides whether the old cells are released when the cell is moved.
     */
    void moveCell(int cellX, int cellY, int spanX, int spanY, boolean markFree);

    void swapCells(int cellX, int cellY);

    void invalidateLayout();

    void drawLayout(Canvas canvas);

    int countViews(List<View> views);

    boolean checkSpace(int start, int[] endR, int length, int depth);

    /**
     * Temporary occupancy used while testing a reorder before it is committed.
     */
    GridOccupancy getTempOccupancy();

    int countFree(int[] startXY, int[] span, List<View> recoverX);

    ScreenInfo2 getItemInfo();

    /**
     * Trial move or resize; validate and result are output arrays holding the outcome.
     */
    boolean tryMove(int[] cellXY, int spanX, int spanY, List<View> list, int row, int col, int[] validate, int[] result);

    int countOccupied(int[] startXY, int[] span, List<View> recoverX);

    void resizeCell(int cellX, int cellY, int width, int height, boolean now);

    int countHorizontal(List<View> list);

    boolean isCellFree(int[] cellXY, int spanX, int spanY);

    boolean tryResize(int[] cellXY, int width, int height, List<View> list, int row, int col, int[] validate, int[] result);

    /**
     * Occupancy snapshot kept for the current drop.
     */
    GridOccupancy getDropState();

    boolean isCellFree(int cellXY, int[] blockGrid);

    void clearAll();

    boolean isRegionVacant(int x, int y, int spanX, int spanY);

    int[] computeOffsets(int targetCell, int targetSpan, int dragViewCell, int dragViewSpan, int[] result);

    int countVacantCells();

    boolean findCellForSpan(int[] cellXY, int spanX, int spanY);

    void clearCells();

    void executeAutoCover(int[] targetCell, GridOccupancy savedOccupied);

    void updateDragTarget(DragObject drag);

    void animateToTargetPositions();

    void updateItemViews(ThemeStyle inflater);

    void commitLayoutParams();

    int[] performReorder(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY, List<View> ignoreViews, int[] result, int[] resultSpan, int mode);

    void onLayoutChanged();

    int countFreeCellsAfter(int x, int y);

    boolean createAreaForResize(int cellX, int cellY, int spanX, int spanY, View dragView, int[] direction, boolean commit);

    GridOccupancy getLayoutState();

    boolean findVacantCellReverse(int[] vecCell, int total, int[] preCell);

    void clearSolverState();

    boolean markVacantAreaForMultiDrag(int[] dropPos, int spanX, int spanY, List<View> dragViews, int index, int count, int[] resultStart, int[] resultEnd);

    void makeLinkedVacantArea(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos, int[] resultPos, int dragCount, List<View> dragViews);

    void refreshItems(Launcher.LauncherState oldState, Launcher.LauncherState newState);

    void makeLinkedVacantAreaInRange(int[] targetPos, int[] endPos, int[] stopPos, int[] startPos, int fromX, int fromY, int toX, int toY, List<View> dragViews);

    void visualizeDropLocation(View dragView, DragPreviewProvider dragPreviewP, int cellX, int cellY, int spanX, int spanY, boolean resize, DragObject dragObject);

    void setHovering(boolean isHovering);

    boolean isPendingLayout();

    int countChildren(List<View> items);

    boolean markVacantAreaForThumb(int[] result, int spanX, int spanY);

    void resetLayoutState(DragObject dragObject);

    boolean findNextVacantCell(int[] startCell, int wantedItemCount, int[] nearestVacant);

    int countVacantCellsBefore(int cellX, int cellY);

    void onDragEnter(DragObject dragObject);

    boolean findSpotForItems(int pixelX, int pixelY, int minSpanX, int minSpanY, List<View> cells, int[] cellXY);

    void onDragExit(DragObject object);
}
