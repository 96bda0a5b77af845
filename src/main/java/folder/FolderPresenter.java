package folder;

import android.view.View;

import app.drag.DropTarget;
import app.launcher.contract.ScreenDrawer;

import java.util.ArrayList;

/**
 * The presenter an OriginFolder holds: drops reaching the folder and its open state are passed
 * on to it.
 */
public interface FolderPresenter extends DropTarget, FolderStateProvider, ScreenDrawer {

    /**
     * Called by the folder when it has opened (true) or starts to close (false).
     */
    void setFolderOpened(boolean opened);

    /**
     * The folder's item views in page order.
     */
    ArrayList<View> getItemViews();

    /**
     * Rebuilds the item views getItemViews returns; force marks them stale first.
     */
    void refreshItems(boolean force);

    /**
     * Stops a pending open of the folder, as when an item is dropped onto its icon.
     */
    void cancelOpenAlarm();
}
