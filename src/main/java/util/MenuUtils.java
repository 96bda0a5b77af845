package util;

import com.evmerel.launcher2.popup.AbstractFloatingView;

/**
 * Helpers for the edit menu.
 */
public final class MenuUtils {

    private MenuUtils() {
    }

    /**
     * Called whenever the launcher enters the menu state: an open action popup (icon popup,
     * shortcut list) belongs to the state that was left, so it is closed without animation.
     */
    public static void onMenuShown() {
        AbstractFloatingView.closeOpenContainer(AbstractFloatingView.TYPE_ACTION_POPUP);
    }
}
