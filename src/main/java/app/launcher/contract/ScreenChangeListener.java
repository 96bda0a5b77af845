/*
 * Union of drag and launcher listeners with no members of its own.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

import app.drag.DragController;

public interface ScreenChangeListener extends DragController.DragListener, LauncherListener {
}
