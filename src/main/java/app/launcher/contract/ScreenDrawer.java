/*
 * Screen drawer contract: a folder-listening cell info host that is a drop target and drag
 * listener. It has enable, visibility and interactivity switches, a shown notification and access
 * to its item views.
 */
package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.data.info.FolderInfo;

import app.drag.DragController;
import app.drag.DropTarget;
import app.drag.ItemDragListener;

import java.util.ArrayList;

public interface ScreenDrawer extends CellInfoHost, LauncherListener, DropTarget, ItemDragListener, DragController.DragListener,
        FolderInfo.FolderListener {
    void setDrawerEnabled(boolean enabled);

    void setDrawerVisible(boolean visible);

    void onDrawerShown();

    void setDrawerInteractive(boolean interactive);

    ArrayList<View> getDrawerItems();
}
