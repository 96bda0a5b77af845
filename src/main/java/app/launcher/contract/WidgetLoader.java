/*
 * Widget binding contract. bindWidget and restoreWidget take the AppWidgetManager, widget id,
 * LauncherAppWidgetInfo and an animation flag, next to a pending-id query and cancelPending. It
 * also listens to lifecycle and drag events.
 */
package app.launcher.contract;

import android.appwidget.AppWidgetManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;

import app.drag.DragController;
import app.drag.DropTarget;
import app.drag.ItemDragListener;

public interface WidgetLoader extends Launcher.ActivityLifecycleListener, DropTarget, ItemDragListener, DragController.DragListener {
    void bindWidget(AppWidgetManager appWidgetManager, int appWidgetId, LauncherAppWidgetInfo widgetInfo, boolean useAnimation);

    int getPendingAddWidgetId();

    void cancelPending();

    void restoreWidget(AppWidgetManager appWidgetManager, int appWidgetId, LauncherAppWidgetInfo widgetInfo, boolean useAnimation);
}
