/*
 * Drop-target pager that returns its first, next and last pages as LauncherView and its current
 * page as DragHandler.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

import app.drag.DropTarget;

public interface LauncherPager extends DropTarget, LauncherListener {

    LauncherView getFirstPage();

    DragHandler getCurrentPage();

    LauncherView getNextPage();

    LauncherView getLastPage();
}
