/*
 * Has the same supertypes as LauncherSurface; LauncherPager returns this type for its pages.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

import app.drag.DragController;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;

public interface LauncherView extends LauncherListener, ItemDragListener, DragController.DragListener, InfoItemView {
}
