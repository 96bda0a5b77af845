/*
 * Drag participant that listens to launcher, activity lifecycle and drag events and has explicit
 * start, end and mode calls.
 */
package app.launcher.contract;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherListener;

import app.drag.DragController;
import app.drag.ItemDragListener;

public interface DragHandler extends LauncherListener, Launcher.ActivityLifecycleListener, ItemDragListener, DragController.DragListener {
    void endDrag();

    void setDragMode(int mode);

    void startDrag();
}
