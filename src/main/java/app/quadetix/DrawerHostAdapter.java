/*
 * Implements the LauncherPager contract around a single DragHandler. Every drag and layout
 * callback does nothing, and both drop checks refuse every object. Page lookups return null,
 * except getCurrentPage, which returns the wrapped host. dismiss is the only method with an
 * effect: it ends the host's drag when a host is set.
 */
package app.quadetix;

import android.graphics.Rect;
import android.view.ViewParent;

import com.evmerel.launcher2.Launcher;

import app.drag.DragObject;
import app.launcher.contract.DragHandler;
import app.launcher.contract.LauncherPager;
import app.launcher.contract.LauncherView;

public class DrawerHostAdapter implements LauncherPager {
    /**
     * Set by the constructor and may be null; dismiss checks for null, but getCurrentPage returns
     * it as is.
     */
    public DragHandler host;
    public DrawerHostAdapter(DragHandler host) {
        this.host = host;
    }
    @Override
    public void onDrop(DragObject obj) {

    }

    /**
     * The adapter keeps no state of its own, so launcher state changes are ignored too.
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {

    }

    @Override
    public void onDragStart2(DragObject object2d) {

    }

    @Override
    public void onDragExit(DragObject dragObject) {

    }

    @Override
    public void onDragOver(DragObject obj) {

    }

    @Override
    public void getHitRect2(Rect mHitDepartment) {

    }

    @Override
    public void getLocationInParent(ViewParent pendingIconTempLoc, int[] location) {

    }

    /**
     * Returns false for every object, so no drop is ever routed here; canAccept answers the same
     * way.
     */
    @Override
    public boolean acceptsDrop(DragObject obj1) {
        return false;
    }

    @Override
    public LauncherView getFirstPage() {
        return null;
    }

    @Override
    public DragHandler getCurrentPage() {
        return host;
    }

    @Override
    public LauncherView getLastPage() {
        return null;
    }

    @Override
    public LauncherView getNextPage() {
        return null;
    }

    @Override
    public boolean canAccept(DragObject d) {
        return false;
    }

    public void dismiss() {
        if (host != null) {
            host.endDrag();
        }
    }
}
