/*
 * Holds a LauncherAppWidgetHostView, with attach and detach hooks and the Reorderable switches.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.drag.InfoItemView;

public interface WidgetSlot extends Reorderable, LauncherListener, InfoItemView {
    LauncherAppWidgetHostView getHostView();

    void onAttach();

    void onDetach();
}
