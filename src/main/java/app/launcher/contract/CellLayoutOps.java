/*
 * Grid operations shared by cell layouts; ScreenLayoutOps and CellGridView extend it. Items are
 * addressed by cell coordinates with spanX by spanY extents. Many methods take caller-supplied int
 * arrays such as cellXY, result, resultSpan or direction instead of returning new objects. Drag
 * hooks take a DragObject.
 */
package app.launcher.contract;

import android.view.View;

import app.drag.DragObject;
import app.drag.DragPreviewProvider;
import app.grid.GridOccupancy;

import java.util.List;

public interface CellLayoutOps {

    void animateView(View v, DragPreviewProvider previewProvider, int cellX, int cellY, int spanX, int spanY, boolean resize, DragObject dragObject);

    void setItemPlacementDirty(boolean dirty);

    boolean findViewsInArea(int xCoord, int yCoord, int spanX, int spanY, List<View> list, int[] direction);

    boolean findAreaForItem(int[] cellXY, int spanX, int spanY);

    void onDragEnd();

    boolean placeItem(int cellX, int cellY, int spanX, int spanY, View child, int[] cellPos, boolean force);

    int getCellIndex(int cellX, int cellY);

    void setIsCurrentPaged(boolean isCurrent);

    /**
     * Takes both a minimum and a desired span, along with a view list and a mode. It returns an
     * int array and also receives result and resultSpan arrays.
     */
    int[] findNearestSpace(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY, List<View> views, int[] result, int[] resultSpan, int mode);

    boolean isAreaFree(int xCoord, int yCoord, int startX, int startY);

    int countFreeCells(int deltaX, int deltaY);

    int getFreeCellCount();

    void addListener(DragObject dragObject);

    void removeListener(DragObject dragObject);

    void clearDragState();

    void clearAnimations();

    /**
     * shiftLeft and shiftRight order their parameters differently: here direction is an array,
     * while in shiftRight it is an int placed after the screen values.
     */
    void shiftLeft(int[] cellXY, int[] span, int[] direction, int[] occupied, int[] result, int mode, List<View> list);

    void shiftRight(int[] cellXY, int[] span, int[] occupied, int[] result, int screenX, int screenY, int screenType, int direction, List<View> list);

    void setDirty(boolean dirty);

    boolean isEmpty();

    void clearDirty();

    void applyOccupancy(int[] cellXY, GridOccupancy gridOccupancy);

    int getCellLayoutType();

    int getInterestingViewSize();

    long getScreenId();

    int getScreenRank();

    boolean hasSpace(int[] cellPos, int span, int[] result);

    boolean findVacantArea(int[] cellPos, int span, int[] result);

    /**
     * Mirrors findNearestSpace, but has an ignoreOccupied flag in place of the view list and mode.
     */
    int[] findNearestArea(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY, boolean ignoreOccupied, int[] result, int[] resultSpan);
}
