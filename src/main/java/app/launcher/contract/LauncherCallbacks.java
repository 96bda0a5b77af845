package app.launcher.contract;

import android.os.Bundle;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.CellLayout;

import app.collection.VersionedList;

/**
 * Main workspace callbacks: loading, adding items, edit mode and activity results.
 */
public interface LauncherCallbacks extends LauncherStateHost, LauncherListener {

    void onItemsLoaded(VersionedList<ItemInfo2> items, boolean animate, boolean isSync);

    /**
     * Returns whether the item was added; isInstalled marks a newly installed app.
     */
    boolean addItem(ItemInfo2 item, boolean isInstalled);

    /**
     * itemDuplicate tells whether the widget is a copy of an existing one.
     */
    boolean addWidgetItem(LauncherAppWidgetInfo widgetItem, boolean itemDuplicate, boolean isOpen);

    boolean isEditing();

    void setEditing(boolean editing);

    void onPreBackPressed();

    void onInterceptFromDesktop(boolean interceptFlag);

    void postCards(int reqCode, Bundle bundle);

    /**
     * Request code, data, result code and an event id are forwarded from the activity result.
     */
    void handleActivityResult(int reqCode, Bundle data, int resCode, int eventId);

    void onReportWhenResume();

    void updateViews();

    void hideBlur();

    /**
     * folderOrAtlas picks the kind of container; isNormal picks the add path.
     */
    boolean addFolderItem(LauncherActivityViewInfo view, boolean folderOrAtlas, boolean isNormal);

    void resetFolderLayout(int x, int y, int index, long screenId);

    boolean isInstalling();

    void setItemHeight(int height, int animate);

    /**
     * Reports a finished widget resize with the new spans and status.
     */
    void bindResizeCompleted(int appWidgetId, int spanX, boolean resized, int spanY, int status, boolean hasExit);

    boolean shakeBack();

    void onPreviewResult(int requestCode, Bundle data, int resultCode);

    void refreshLayout();

    /**
     * The desktop grid became countX by countY; the pages already carry the new size, so the
     * default just lays the workspace out again.
     */
    default void onGridSizeChanged(int countX, int countY) {
        refreshLayout();
    }

    void onPackageChanged(String packageName, boolean available);

    /**
     * isNew tells a new widget apart from an existing one when finding its screen.
     */
    int getWidgetScreenIndex(LauncherAppWidgetInfo widgetInfo, boolean isNew);

    boolean getIsAddForPreviewDrag();

    float getWorkspaceScale();

    float getMenuScale();

    /**
     * The share of a workspace cell's pitch (cell width plus gap) that the cell itself takes.
     */
    float getCellWidthRatio();

    float getScale();

    void commitExtraEmptyScreen();

    CellLayout getCellLayoutByScreenId(long screenId);

    CellLayout getScreenLayout(long screenId);

    float getIconScaleFactor();

    boolean isSwitching();

    /**
     * Extra launcher events: 40 the unlock animation starts, 41 it has ended.
     */
    void onExtras(int what, Bundle extras);

    void refreshScreens(boolean animate);

    void setLoaded(boolean loaded);

    /**
     * caller names who asked, for the log.
     */
    void showTitle(String caller, boolean show);
}
