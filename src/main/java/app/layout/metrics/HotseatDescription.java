/*
 * Works out hotseat placement in initParam. The inherited titleMode and offset come from
 * LayoutMetrics factors, scaled by column count in multi-window mode or by screen height
 * otherwise, plus the navigation key or bar height. The cell count is read from the live Hotseat,
 * and cell sizes come from resources chosen by navigation key state. A custom layout then replaces
 * titleMode, offset and the cell sizes. Any exception is logged and leaves fields as far as they
 * were set.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;

import app.launcher.config.NavBarManager;
import app.launcher.screen.LayoutMetrics;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import app.util3.LauncherUtilities;
import log2.Logger;

public class HotseatDescription extends BaseViewDescription {
    public int hotseatCellCount;
    public int hotseatCellWidth;
    public int hotseatCellHeight;

    public int layoutType = 0;

    public HotseatDescription(Context context) {
        initParam(context);
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void initParam(Context context) {
        // Returns early after logging when either context or Launcher is missing. initParam never
        // assigns layoutType, so getLayoutType keeps returning its initial 0.
        if (context == null || Launcher.getInstance() == null) {
            Logger.debug("Launcher.HotseatDescription", "context is null:" + (context == null) + ", or Launcher is null:" + Launcher.getInstance() + ", so return !");
            return;
        }
        try {
            // extraOffset is reset before anything that can throw, so it is 0 even if a later step
            // fails.
            this.extraOffset = 0;
            Resources res = context.getResources();
            LauncherEnvironmentManager l = LauncherEnvironmentManager.getInstance();
            // The grid dimensions are used only to detect the 5x6 case in the custom-layout block
            // below.
            int correctionHor = l.getCellCountX();
            int correctionVer = l.getCellCountY();
            Logger.debugRateLimited("Launcher.HotseatDescription", "isMultiWindowMode= " + Launcher.getInstance().isInMultiWindow() + "; isNavKeyOn= " + NavBarManager.getInstance().isNavKeyOn());
            // In multi-window mode, offset is a negative fraction of margin times column count.
            // For example, a margin of 10 with 4 columns and feature flag J under navigation keys
            // gives -(int)(40 * 0.04) = -1.
            if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
                if (NavBarManager.getInstance().isNavKeyOn()) {
                    this.titleMode = (int) (LayoutMetrics.getIconMargin() * Launcher.getInstance().getColumnCount()) + NavBarManager.getInstance().getNavKeyHeight();
                    if (LauncherUtilities.isFeatureFlagJ()) {
                        this.offset = -(int) (LayoutMetrics.getIconMargin() * Launcher.getInstance().getColumnCount() * 0.04f);
                    } else {
                        this.offset = -(int) (LayoutMetrics.getIconMargin() * Launcher.getInstance().getColumnCount() * 0.3f);
                    }
                } else {
                    this.titleMode = (int) (LayoutMetrics.getIconMargin() * Launcher.getInstance().getColumnCount()) + NavBarManager.getInstance().getNavBarHeight();
                    if (LauncherUtilities.isFeatureFlagJ()) {
                        this.offset = -(int) (LayoutMetrics.getIconMargin() * Launcher.getInstance().getColumnCount() * 0.2f);
                    } else {
                        this.offset = -(int) (LayoutMetrics.getIconMargin() * Launcher.getInstance().getColumnCount() * 0.2f);
                    }
                }
            } else {
                // Full-screen titleMode sums three parts: the margin share of the screen height,
                // the navigation key or bar height, and the special-offset share of the screen
                // height. The two shares are truncated separately, and offset is always 0 on this
                // path.
                if (NavBarManager.getInstance().isNavKeyOn()) {
                    this.titleMode = (int) (LayoutMetrics.getIconMargin() * LauncherEnvironmentManager.getInstance().getScreenHeight())
                            + NavBarManager.getInstance().getNavKeyHeight()
                            + (int) (LayoutMetrics.getSpecialOffset() * LauncherEnvironmentManager.getInstance().getScreenHeight());
                } else {
                    this.titleMode = (int) (LayoutMetrics.getIconMargin() * LauncherEnvironmentManager.getInstance().getScreenHeight())
                            + NavBarManager.getInstance().getNavBarHeight()
                            + (int) (LayoutMetrics.getSpecialOffset() * LauncherEnvironmentManager.getInstance().getScreenHeight());
                }
                this.offset = 0;
            }
            Hotseat hotseat = Launcher.getInstance().getHotseat();
            // The cell count falls back to 0 when the Launcher has no hotseat.
            hotseatCellCount = hotseat != null ? hotseat.getContent().getCellCountX() : 0;
            if (NavBarManager.getInstance().isNavKeyOn()) {
                // Width and height read the same dimension, so hotseat cells are square.
                hotseatCellWidth = res.getDimensionPixelSize(2131165792);
                hotseatCellHeight = res.getDimensionPixelSize(2131165792);
            } else {
                hotseatCellWidth = res.getDimensionPixelSize(2131165791);
                hotseatCellHeight = res.getDimensionPixelSize(2131165791);
            }
            // A custom layout overrides the values above. titleMode becomes a resource size, plus
            // the navigation key height only when keys are on, and offset returns to 0.
            if (Launcher.getInstance() != null && Launcher.getInstance().hasCustomLayout()) {
                this.titleMode = res.getDimensionPixelSize(2131167019);
                if (NavBarManager.getInstance().isNavKeyOn()) {
                    this.titleMode += NavBarManager.getInstance().getNavKeyHeight();
                }
                this.offset = 0;
                hotseatCellWidth = res.getDimensionPixelSize(2131168064);
                hotseatCellHeight = res.getDimensionPixelSize(2131168064);
                // The 5x6 grid uses its own dock cell size
                if (correctionHor == 5 && correctionVer == 6) {
                    // The chained assignment gives both sides the same size, so cells stay square.
                    hotseatCellHeight = hotseatCellWidth = res.getDimensionPixelSize(2131167007);
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the constructor still completes with
            // whatever fields were assigned before the failure.
            Logger.errorWithThrowable("Launcher.HotseatDescription", "initParam e =", e);
        }
    }
}
