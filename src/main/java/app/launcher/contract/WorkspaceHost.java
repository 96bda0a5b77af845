/*
 * Workspace-level listener driven by a DragHandler presenter, with one readiness hook.
 */
package app.launcher.contract;

import com.evmerel.launcher2.Launcher;

import app.drag.DragController;
import app.drag.ItemDragListener;
import app.uninstall2.PresenterView;

public interface WorkspaceHost extends Launcher.ActivityLifecycleListener, ItemDragListener, DragController.DragListener, PresenterView<DragHandler> {

    void onHostReady();
}
