/*
 * Derives one integer offset and three float spacings by multiplying the screen height by
 * LayoutMetrics factors; a null context leaves all of them unset.
 */
package app.layout.metrics;

import android.content.Context;

import app.launcher.screen.LayoutMetrics;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

public class SpacingDescription extends BaseViewDescription {
    public float spacing;
    public float horizontalSpacing;
    public float verticalSpacing;

    public SpacingDescription(Context context) {
        initParam(context);
    }

    public float getSpacing() {
        return this.spacing;
    }

    public void initParam(Context context) {
        if (context == null) {
            return;
        }
        // Only offset is truncated to an int. The three spacings keep fractional pixels; for
        // example, a height of 2000 and a factor of 0.0125 give 25.0.
        this.offset = (int) (LauncherEnvironmentManager.getInstance().getScreenHeight() * LayoutMetrics.getMinOffset());
        this.spacing = LauncherEnvironmentManager.getInstance().getScreenHeight() * LayoutMetrics.getAltTextHeight();
        this.horizontalSpacing = LauncherEnvironmentManager.getInstance().getScreenHeight() * LayoutMetrics.getTextHeight();
        this.verticalSpacing = LauncherEnvironmentManager.getInstance().getScreenHeight() * LayoutMetrics.getLabelMargin();
    }
}
