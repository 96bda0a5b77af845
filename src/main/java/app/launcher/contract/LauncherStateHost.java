/*
 * Workspace state contract. Screens are looked up by a long screenId or by index, and widgets are
 * bound or restored through AppWidgetManager, with a pending widget id that can be cancelled.
 * Content arrives as VersionedList data through loadScreen and loadItems, and isLoaded reports the
 * result. It also serves as a drop target and drag listener, and reports state, scale and
 * translation. WorkspaceView and LauncherCallbacks extend it.
 */
package app.launcher.contract;

import android.appwidget.AppWidgetManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.WorkspacePreview;

import app.collection.VersionedList;
import app.drag.DragController;
import app.drag.DropTarget;
import app.drag.ItemDragListener;
import workspace.WorkspacePresenter;

public interface LauncherStateHost extends Launcher.ActivityLifecycleListener, DropTarget, ItemDragListener, DragController.DragListener {
    void addCellLayout(int count, int insertPosition);

    /**
     * Has the same signature as WidgetLoader.bindWidget, as does restoreWidget.
     */
    void bindWidget(AppWidgetManager appWidgetManager, int appWidgetId, LauncherAppWidgetInfo widgetInfo, boolean useAnimation);

    int getDefaultPage();

    int getPendingAddWidgetId();

    WorkspacePresenter.WorkspaceState getState();

    void cancelPending();

    boolean resetWorkspace(boolean force);

    void restoreWidget(AppWidgetManager appWidgetManager, int appWidgetId, LauncherAppWidgetInfo widgetInfo, boolean useAnimation);

    void setActivityState(boolean state);

    void setDefaultPage(int page);

    boolean isScreenEmpty(long screenId);

    int getScreenIndex(long screenId);

    /**
     * Three lookups by screen id; only getScreen also takes an index.
     */
    CellLayout getScreenById(long screenId);

    CellLayout findScreen(long screenId);

    CellLayout getScreen(long screenId, int index);

    void loadScreen(VersionedList<ItemInfo2> screenData, boolean needEdit, boolean callback);

    void loadItems(VersionedList<ScreenInfo> itemsData);

    boolean isLoaded();

    boolean isDraggingEnabled();

    long getCurrentScreenId();

    void setCurrentScreenId(long currentScreenId);

    boolean isAnimating();

    boolean isInEditState();

    boolean isPageMoving();

    int getIdAsContainerId();

    void setWorkspacePreview(WorkspacePreview preview);

    long getScreenIdByIndex(int index);

    void updateState();

    float getStateScale();

    float getStateTranslationY();
}
