/*
 * Collects dock metrics. Pixel sizes are read from resources, with different icon and label
 * dimensions when navigation keys are on. Screen dimensions come from the environment manager, and
 * a fixed set of ratios is stored alongside them. getScaledWidth and getScaledHeight combine the
 * stored screen size with widthRatio and heightScale, so both return 0 if initParam returned early
 * on a null context.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;

import app.launcher.config.NavBarManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

public class DockDescription extends BaseViewDescription {
    public int dockIconSize;
    public int dockLabelSize;
    public int dockPaddingX = -1;
    public int dockPaddingY = -1;
    public int dockSpacing = -1;
    public int dockGap;
    public int dockMarginX;
    public int dockMarginY;

    public int screenHeight;
    public int screenWidth;

    public float heightRatio;
    public float iconRatio;
    public float labelRatio;
    public float paddingRatio;
    public float spacingRatio;
    public float gapRatio;
    public float marginRatio;
    public float offsetRatio;
    public float widthRatio;
    public float heightScale;

    public DockDescription(Context context) {
        initParam(context);
    }

    /**
     * The width is derived from the screen height. For example, screenHeight 1000 gives (int)(1000
     * * 0.1275) = 127.
     */
    public int getScaledWidth() {
        return (int) (screenHeight * widthRatio);
    }

    /**
     * The height is derived from the screen width. For example, 1000 * 0.22222222 truncates to
     * 222.
     */
    public int getScaledHeight() {
        return (int) (screenWidth * heightScale);
    }

    public void initParam(Context context) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        // The two branches differ only in the icon and label dimensions; padding and spacing read
        // the same resources either way.
        if (NavBarManager.getInstance().isNavKeyOn()) {
            this.dockIconSize = res.getDimensionPixelSize(2131166506);
            this.dockLabelSize = res.getDimensionPixelSize(2131166510);
            this.dockPaddingX = res.getDimensionPixelSize(2131165625);
            this.dockPaddingY = res.getDimensionPixelSize(2131166497);
            this.dockSpacing = res.getDimensionPixelSize(2131165650);
        } else {
            this.dockIconSize = res.getDimensionPixelSize(2131166505);
            this.dockLabelSize = res.getDimensionPixelSize(2131166509);
            this.dockPaddingX = res.getDimensionPixelOffset(2131165625);
            this.dockPaddingY = res.getDimensionPixelSize(2131166497);
            this.dockSpacing = res.getDimensionPixelSize(2131165650);
        }
        // dockPaddingX ends as the status bar height from the environment manager, replacing the
        // resource value read in either branch above.
        this.dockPaddingX = LauncherEnvironmentManager.getInstance().getStatusBarHeight();
        this.dockMarginX = res.getDimensionPixelSize(2131165622);
        this.dockMarginY = res.getDimensionPixelSize(2131166511);
        this.dockGap = res.getDimensionPixelSize(2131165620);
        // Both getScaled methods depend on these two values.
        this.screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        this.screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        // The ratios are constants, the same on every call whatever the context or navigation key
        // state.
        this.heightRatio = 0.1500f;
        this.iconRatio = 0.079166666f;
        this.labelRatio = 0.09916667f;
        this.paddingRatio = 0.045f;
        this.spacingRatio = 0.030833334f;
        this.gapRatio = 0.6375f;
        this.marginRatio = 0.115f;
        this.offsetRatio = 0.055555556f;
        this.widthRatio = 0.1275f;
        this.heightScale = 0.22222222f;
    }
}
