/*
 * Maps the launcher's current drawer and widget-container state onto one of four DrawerState
 * values by checking conditions in a fixed priority order: drawer type 4, then the all-apps state,
 * then the menu all-apps case (split by the app-library controller's own state), then a widget
 * container of type 1. The first matching check wins, and Close is returned when none match or no
 * Launcher instance exists.
 */
package app.grid;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;

import allapps.controller.AppLibraryViewController;
import log2.Logger;

public class PanelStateHolder {

    public enum DrawerState {
        Close,
        FullOpen,
        HalfMaxOpen,
        HalfMinOpen;
    }

    public static DrawerState getDrawerState(){
        Launcher launcher = Launcher.getInstance();
        if (launcher==null) {
            Logger.w("WidgetContainerUtils", "getDrawerState launcher is null, so return Close");
            return DrawerState.Close;
        }

        DrawerContainerView view = launcher.getDrawerContainer();
        if (view != null && view.getDrawerType() == 4) {
            return DrawerState.HalfMaxOpen;
        }
        if (Launcher.getInstance().isAllAppsState2()) {
            return DrawerState.FullOpen;
        }
        if (Launcher.getInstance().isMenuAllApps()) {
            // A missing container or a controller of another type is logged as invalid but still
            // reported as HalfMaxOpen, not Close.
            if (Launcher.getInstance().getDrawerContainer() == null || !(Launcher.getInstance().getDrawerContainer().getViewController() instanceof AppLibraryViewController)) {
                Logger.w("WidgetContainerUtils", "getDrawerState invalid state!");
                return DrawerState.HalfMaxOpen;
            }
            if (((AppLibraryViewController) Launcher.getInstance().getDrawerContainer().getViewController()).getDrawerState() == 2) {
                return DrawerState.HalfMinOpen;
            }
            return DrawerState.HalfMaxOpen;
        }
        if (Launcher.getInstance().getAllWidgetContainerView() != null && Launcher.getInstance().getAllWidgetContainerView().getContainerType() == 1) {
            return DrawerState.HalfMaxOpen;
        }
        return DrawerState.Close;
    }
}
