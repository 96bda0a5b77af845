/*
 * Page indicator holder that acts as a drop target and listens to lifecycle, drag and launcher
 * events. It receives its LauncherIndicator and CellLayoutPreview through setters.
 */
package app.launcher.contract;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.ui.CellLayoutPreview;
import com.evmerel.launcher2.ui.indicator.LauncherIndicator;

import app.drag.DragController;
import app.drag.DropTarget;
import app.drag.ItemDragListener;

public interface IndicatorHost extends Launcher.ActivityLifecycleListener, DropTarget, ItemDragListener, DragController.DragListener, LauncherListener {

    /**
     * 设置指示器
     *
     * @param indicator 指示器 view
     */
    void setIndicator(LauncherIndicator indicator);

    void setPreview(CellLayoutPreview preview);
}
