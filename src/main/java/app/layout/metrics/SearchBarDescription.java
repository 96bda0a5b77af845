/*
 * Sets the inherited correction field to a LayoutMetrics correction factor multiplied by the
 * column count in multi-window mode, or by the screen height otherwise.
 */
package app.layout.metrics;

import android.content.Context;

import app.launcher.screen.LayoutMetrics;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

public class SearchBarDescription extends BaseViewDescription {
    public SearchBarDescription(Context context) {
        initParam(context);
    }

    public void initParam(Context context) {
        if (context == null) {
            return;
        }
        context.getResources();
        // With no Launcher instance, the screen-height branch is used; the cast truncates the
        // product toward zero.
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
            this.correction = (int) (LayoutMetrics.getCorrection() * Launcher.getInstance().getColumnCount());
        } else {
            this.correction = (int) (LayoutMetrics.getCorrection() * LauncherEnvironmentManager.getInstance().getScreenHeight());
        }
    }
}
