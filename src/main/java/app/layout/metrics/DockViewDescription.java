/*
 * Computes the dock's inherited size and offset from the current context. In multi-window mode,
 * size scales the divider spacing factor by the launcher's column count; otherwise it scales that
 * factor by the screen height. Offset always comes from a dimension resource.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.screen.LayoutMetrics;

public class DockViewDescription extends BaseViewDescription {
    public DockViewDescription(Context context) {
        reload(context);
    }

    public void reload(Context context) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        // Launcher.getInstance() is checked for null first, so the multi-window query is only made
        // on an existing instance.
        if (Launcher.getInstance() != null && (Launcher.getInstance().isInMultiWindow())) {
            size = (int) ( LayoutMetrics.getDividerSpacing() * Launcher.getInstance().getColumnCount());
        } else {
            size = (int) ( LayoutMetrics.getDividerSpacing() * LauncherEnvironmentManager.getInstance().getScreenHeight());
        }
        offset = res
                .getDimensionPixelSize(2131165747);
    }
}
