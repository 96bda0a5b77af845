package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;

import app.drag.ViewBinder;
import app.uninstall2.PresenterView;

/**
 * Hotseat view driven by a ScreenContainer presenter; it binds and removes item views.
 */
public interface HotseatView extends ScreenHost, PresenterView<ScreenContainer>, ViewBinder {
    /**
     * The callback is passed along with the animation start; the return reports whether it
     * started.
     */
    boolean startItemAnimation(View view, boolean animate, Runnable callback);

    void bindHotseatItemView(View view, ItemInfo2 info, boolean isBind);

    HotseatCellLayout getContent();

    OverFlowContainerIconView getOverFlowIconView();

    WorkspaceIndicatorContainer getWorkspaceIndicatorContainer();

    /**
     * isSkip tells the hotseat to skip the scroll transition.
     */
    void scrollToScreen(int page, boolean isSkip);

    void setInteractive(boolean isInteractive);

    boolean isHotseatOnlyBackground();

    void removeHotseatItemView(View view, ItemInfo2 info);
}
