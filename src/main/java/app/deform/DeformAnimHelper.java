package app.deform;

import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.List;

/**
 * Gets widgets and activity views ready for a style change animation: before the widget plan
 * changes, any press effect is dropped so the snapshot taken next shows the view at its resting
 * size, and widgets store that snapshot in their animation view.
 */
public final class DeformAnimHelper {

    private DeformAnimHelper() {
    }

    /**
     * A null list is ignored and null entries are skipped. The press effect is reset before
     * updateSnapshot, so the snapshot shows the view at its resting size and not mid-press.
     */
    public static void prepareWidgets(List<LauncherAppWidgetHostView> widgets) {
        if (widgets == null) {
            return;
        }
        for (LauncherAppWidgetHostView view : widgets) {
            if (view == null) {
                continue;
            }
            if (view.getPressAnimHelper() != null) {
                view.getPressAnimHelper().reset();
            }
            view.updateSnapshot();
        }
    }

    /**
     * Activity views only drop their press effect. Unlike widgets, they take no snapshot here.
     */
    public static void prepareActivityViews(List<LauncherActivityViewContainer> containers) {
        if (containers == null) {
            return;
        }
        for (LauncherActivityViewContainer container : containers) {
            if (container != null && container.getPressAnimHelper() != null) {
                container.getPressAnimHelper().reset();
            }
        }
    }
}
