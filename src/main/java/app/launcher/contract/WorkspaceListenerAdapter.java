/*
 * WidgetLoader for launcher listeners; onDropFinished has an empty default, so implementers may
 * leave it out.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

import app.drag.DragObject;

public interface WorkspaceListenerAdapter extends WidgetLoader, LauncherListener {
    @Override
    default void onDropFinished(DragObject dragObject, boolean fromPreview) {}

}
