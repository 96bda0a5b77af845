/*
 * Grid view contract that joins CellLayoutOps with view placement, cell and gap size queries, and
 * access to the ShortcutAndWidgetContainer. A ScreenLayoutOps presenter drives it.
 */
package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;

import app.drag.ViewBinder;
import app.uninstall2.PresenterView;

public interface CellGridView extends CellLayoutOps, PresenterView<ScreenLayoutOps>, ViewBinder {

    void addViewToCellLayout(View child, int index, int childId, int spanX, int spanY, boolean markCells, boolean animate);

    void animateMove(boolean isMove, Launcher.LauncherState fromState, Launcher.LauncherState toState);

    void clearCells();

    void setOccupied(boolean[][] occupied);

    /**
     * The argument order is row first, then col, while the getters report counts per axis as X and
     * Y.
     */
    void setCellCount(int row, int col);

    int getRows();

    View getViewAt(int cellX, int cellY);

    int getCellCountX();

    int getCellCountY();

    int getCellHeight();

    int getCellWidth();

    int getHeightGap();

    ShortcutAndWidgetContainer getShortcutAndWidgetContainer();

    int getWidthGap();

    void setUseTempCords(boolean isUseTempCords);
}
