/*
 * Computes the workspace content width and height, the title height and the shadow radius. It
 * first sets the inherited offset to the content width reported by LayoutMetrics. reload, which
 * the constructor calls, refreshes LayoutMetrics before deriving the sizes from it and the screen
 * height. getAllAppHeight reads the live workspace presenter on every call, so it reflects the
 * current menu scale.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.config.NavBarManager;
import app.launcher.layout.LayoutMetrics;

public class WorkspaceViewDescription extends BaseViewDescription {
    public int contentWidth = 0;
    public int contentHeight = 0;
    public int getContentHeight() {
        return contentHeight;
    }


    public int getContentWidth() {
        return contentWidth;
    }


    public WorkspaceViewDescription(Context context) {
        reload(context);
    }

    /**
     * Height of the all-apps strip the menu shows under the shrunken workspace: the part of the
     * content height freed by the menu scale. 0 without a workspace.
     */
    public int getAllAppHeight() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getWorkspace() == null
                || launcher.getWorkspace().getPresenter() == null) {
            return 0;
        }
        float menuScale = launcher.getWorkspace().getPresenter().getMenuScale();
        // Rounds to the nearest pixel. For example, a content height of 1800 px at menu scale 0.8
        // gives 360.
        return Math.round(contentHeight * (1f - menuScale));
    }

    public float getShadowRadius() {
        return shadowRadius;
    }
    public float shadowRadius;
    public int titleHeight;

    public void reload(Context context) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        LayoutMetrics lm = LayoutMetrics.getInstance();
        // updateMetrics runs before getContentWidth so offset reflects current metrics. Offset is
        // then subtracted from the content height and, outside multi-window mode, from the content
        // width.
        lm.updateMetrics();
        this.offset = lm.getContentWidth();

        contentHeight = (int) (LauncherEnvironmentManager.getInstance()
                .getScreenHeight() * app.launcher.screen.LayoutMetrics
                .getPaddingWide()) - offset;

        NavBarManager nb = NavBarManager.getInstance();
        if (Launcher.getInstance() != null
                && (Launcher.getInstance().isInMultiWindow())) {
            contentWidth = (int) (app.launcher.screen.LayoutMetrics.getVerticalOffset() * Launcher
                    .getInstance().getColumnCount());
        } else {
            contentWidth = (int) (app.launcher.screen.LayoutMetrics.getCellWidth()
                    * LauncherEnvironmentManager
                    .getInstance().getScreenHeight() - offset);
        }
        // On a device with a stable density of 440 and a display at most 2256 px tall, 8 dp is
        // taken off the width. At density 2.75 that is 22 px, and the int cast truncates any
        // fraction.
        if (DisplayMetrics.DENSITY_DEVICE_STABLE == 440
                && LauncherApplication.getInstance().getResources()
                .getDisplayMetrics().heightPixels <= 2256) {
            this.contentWidth = (int) (contentWidth - 8.0f
                    * LauncherApplication.getInstance().getResources()
                    .getDisplayMetrics().density);
        }

        // Both branches refresh the environment's display state. Only the dimension resource
        // chosen for the title height depends on whether the navigation keys are on.
        if (nb.isNavKeyOn()) {
            titleHeight = res
                    .getDimensionPixelSize(2131169531);
            LauncherEnvironmentManager.getInstance().updateDisplayState();
        } else {
            titleHeight = res
                    .getDimensionPixelSize(2131169530);
            LauncherEnvironmentManager.getInstance().updateDisplayState();
        }
        // In immersive mode, offset is reset to 0 only after both content sizes have already
        // subtracted it, so just later readers of offset see the zero.
        if (Launcher.getInstance() != null
                && Launcher.getInstance().isImmersiveMode()) {
            offset = 0;
        }
        shadowRadius = res
                .getDimensionPixelSize(2131167187);
    }
}
