/*
 * Screen state view driven by a LauncherMarker presenter; it acts as a drop target and lifecycle
 * and drag listener.
 */
package app.launcher.contract;

import com.evmerel.launcher2.Launcher;

import app.drag.DragController;
import app.drag.DropTarget;
import app.drag.ItemDragListener;
import app.uninstall2.PresenterView;

public interface ScreenStateListener extends PresenterView<LauncherMarker>, Launcher.ActivityLifecycleListener, DropTarget, ItemDragListener, DragController.DragListener {
}
