/*
 * Union of launcher, info-item and drag listener interfaces with no members of its own.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

import app.drag.DragController;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;

public interface LauncherSurface extends LauncherListener, InfoItemView, ItemDragListener, DragController.DragListener {
}
