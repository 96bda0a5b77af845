/*
 * Binds a page-preview info to its view and, once that view is attached, offers itself to the
 * parent view as a drag item. onAttachView ignores a null view, any view other than the one bound
 * at construction, and a missing info. onItemAdded runs only when the parent implements
 * ItemDragListener, accepts this item and no drag is in progress.
 */
package app.workspace;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.Launcher;
import android.view.View;
import android.view.ViewParent;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;

import app.drag.DragController;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import log2.Logger;

public class IndicatorPresenterImpl implements InfoItemView, LauncherListener {
    public WorkspacePreviewInfo info;
    public View itemView;

    public IndicatorPresenterImpl(WorkspacePreviewInfo info, View itemView) {
        this.info = info;
        this.itemView = itemView;
    }

    @Override
    public void onAttachView(View v) {
        if (null == v) {
            return;
        }
        // Identity comparison: only the exact view passed to the constructor triggers
        // registration.
        if (v != itemView) {
            return;
        }
        if (info == null) {
            Logger.debug("Launcher.CellLayoutPreviewPresenter", "current preview info is null.");
            return;
        }
        ViewParent viewParent = itemView.getParent();
        if (viewParent instanceof ItemDragListener) {
            ItemDragListener target = (ItemDragListener) viewParent;
            // Checking isDragging keeps a preview attached during a drag from being added to its
            // parent then.
            if (target.accept(this) && !DragController.getInstance().isDragging()) {
                target.onItemAdded(this);
            }
        }
    }


    @Override
    public ItemInfo2 getInfo() {
        return info;
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    /** A page preview shows the same content in every launcher state, so a change needs no work. */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
        Logger.debug("Launcher.CellLayoutPreviewPresenter", "state " + oldState + " -> " + state);
    }
}
