/*
 * Hotseat contract: a ScreenHost driven by a ScreenContainer presenter. It has separate entry
 * points for views bound at load time and views added after a drop. It also offers a drop call
 * with a completion Runnable, resizing by child count, an interactivity switch, and accessors for
 * its cell layout, overflow icon and indicator container.
 */
package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;

import app.drag.DragObject;
import app.drag.ViewBinder;
import app.uninstall2.PresenterView;

public interface HotseatView extends ScreenHost, PresenterView<ScreenContainer>, ViewBinder {

    void addListener(DragObject dragObject);

    void addScreenView(View newScreenView);

    void removeItemView(View view);

    boolean isShowing2(DragObject d);

    /**
     * found: the view was found in the hotseat already while binding.
     */
    void bindHotseatView(View childView, ItemInfo2 itemInfo, boolean found);

    /**
     * Adds a dropped view to the hotseat.
     */
    void addHotseatView(View childView, ItemInfo2 itemInfo);

    /**
     * Returns a boolean and takes an onComplete Runnable alongside the dropped cell view.
     */
    boolean dropOnHotseat(View cell, boolean isDropToAllApp, Runnable onComplete);

    void setHotseatSize(int childCount, boolean showAnim);

    boolean isShowing3();

    HotseatCellLayout getContent();

    OverFlowContainerIconView getOverFlowIconView();

    WorkspaceIndicatorContainer getWorkspaceIndicatorContainer();

    void setInteractive(boolean isInteractive);
}
