/*
 * Main workspace contract on top of LauncherStateHost, driven by a LauncherCallbacks presenter. It
 * adds and removes CellLayout screens, places views by container, screen id, cell and span, and
 * scrolls between screens. It also toggles edit state and visibility, and reports loading,
 * transition and animation status.
 */
package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;

import app.uninstall2.PresenterView;

public interface WorkspaceView extends LauncherStateHost, PresenterView<LauncherCallbacks> {

    void addWidget(LauncherAppWidgetInfo widgetInfo);

    CellLayout getParentCellLayout(View view);

    CellLayout getCurrentScreen();

    CellLayout getLastScreen();

    int getNextPage();

    CellLayout getNextScreen();

    OverFlowContainerIconView getOverFlowIconView();

    WorkspaceIndicatorContainer getWorkspaceIndicatorContainer();

    /**
     * Returns a boolean; insert is passed together with the cell position and span.
     */
    boolean addViewToScreen(View child, long container, long screenId, int cellX, int cellY, int spanX, int spanY, boolean insert);

    boolean isFull();

    boolean isLoading();

    boolean isScreenVisible(long screenId);

    boolean isTransitioning();

    void onWorkspaceChanged();

    void refreshScreens();

    /**
     * Takes both a screen id and a page, whereas scrollToScreenWithAnim takes only a page.
     */
    void scrollToScreen(long screenId, int page);

    void scrollToScreenWithAnim(int screenPage);

    void showLabel(boolean show, String text);

    void setUserPresent(boolean isPresent);

    boolean isNewScreenAnimationComplete();

    boolean beganAnimation();

    void updateScreens(boolean animate, boolean force);

    void setScreensVisible(boolean visible, boolean animate);

    void setEditState(boolean editing, boolean animate);

    void removeScreen(CellLayout screen);

    void addScreen(CellLayout screen, int index);

    CellLayout getFirstScreen();
}
