/*
 * Sets the inherited offset and titleMode fields by multiplying LayoutMetrics factors by a base.
 * The base is the launcher's column count in multi-window mode and the screen height otherwise.
 */
package app.layout.metrics;

import android.content.Context;

import app.launcher.screen.LayoutMetrics;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

public class DragDescription extends BaseViewDescription {
    public int dragOffset = 0;

    public DragDescription(Context context) {
        initParam(context);
    }

    public int getDragOffset() {
        return dragOffset;
    }

    public void initParam(Context context) {
        if (context == null) {
            return;
        }
        context.getResources();
        // With no Launcher instance, the screen-height branch is taken. Each product is truncated
        // by its cast; for example, a factor of 0.5 and a height of 2001 give 1000.
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
            this.offset = (int) (LayoutMetrics.getInnerMargin() * Launcher.getInstance().getColumnCount());
            this.titleMode = (int) (LayoutMetrics.getWidthOffset() * Launcher.getInstance().getColumnCount());
        } else {
            this.offset = (int) (LayoutMetrics.getInnerMargin() * LauncherEnvironmentManager.getInstance().getScreenHeight());
            this.titleMode = (int) (LayoutMetrics.getWidthOffset() * LauncherEnvironmentManager.getInstance().getScreenHeight());
        }
    }
}
