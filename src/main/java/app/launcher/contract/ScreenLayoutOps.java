/*
 * Adds per-screen layout work to CellLayoutOps. It moves, swaps and resizes cells, and runs trial
 * moves and resizes that write into validate and result arrays. It counts occupancy over spans and
 * view lists and exposes temporary and drop-state GridOccupancy snapshots, along with drawing and
 * release.
 */
package app.launcher.contract;

import android.graphics.Canvas;
import android.view.View;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.data.info.ScreenInfo;

import app.drag.DragController;
import app.grid.GridOccupancy;

import java.util.List;

public interface ScreenLayoutOps extends CellLayoutOps, LauncherListener, DragController.DragListener {

    void release();

    void clearLayout();

    void clearDropState();

    int[] estimatePosition(int left, int top, int width, int height, int[] spans);

    void moveCell(int cellX, int cellY, int spanX, int spanY, boolean markFree);

    void swapCells(int cellX, int cellY);

    void invalidateLayout();

    void drawLayout(Canvas canvas);

    int countViews(List<View> views);

    boolean checkSpace(int start, int[] endR, int length, int depth);

    GridOccupancy getTempOccupancy();

    int countFree(int[] startXY, int[] span, List<View> recoverX);

    ScreenInfo getItemInfo();

    boolean tryMove(int[] cellXY, int spanX, int spanY, List<View> list, int row, int col, int[] validate, int[] result);

    int countOccupied(int[] startXY, int[] span, List<View> recoverX);

    void resizeCell(int cellX, int cellY, int width, int height, boolean now);

    int countHorizontal(List<View> list);

    /**
     * isCellFree is overloaded: this form checks a cellXY span, while the other checks a single
     * cell index against a blockGrid array.
     */
    boolean isCellFree(int[] cellXY, int spanX, int spanY);

    boolean tryResize(int[] cellXY, int width, int height, List<View> list, int row, int col, int[] validate, int[] result);

    GridOccupancy getDropState();

    boolean isCellFree(int cellXY, int[] blockGrid);

    void clearAll();
}
