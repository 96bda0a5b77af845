/*
 * Holds the values for one grid type. spanX and spanY come from CellLayout2 for that type, and
 * each other field is read from a theme, environment or layout-metrics query at construction, so
 * specs built at different times can differ.
 */
package app.grid;

import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

public class GridSpec {
    public int defaultCellWidth;

    public int defaultCellCountX;

    public int defaultCellCountY;

    public int spanX;

    public int spanY;

    public boolean allowResize;

    public int maxItems;

    public GridSpec(final int type) {
        this.defaultCellWidth = ThemeUtils.getCurrentThemeStyle();
        this.defaultCellCountX = ThemeUtils.getIconSizeSetting();
        this.defaultCellCountY = ThemeUtils.getIconRadiusSetting();
        this.allowResize = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        this.maxItems = LayoutMetrics.currentLayoutType();
        this.spanX = CellLayout2.getSpanX(type);
        this.spanY = CellLayout2.getSpanY(type);
    }

    /**
     * The type is index * 2 + folderFrom; for example, index 1 with folderFrom 1 gives type 3.
     */
    public static GridSpec createFromIndex(final int index, final int folderFrom) {
        return new GridSpec(index * 2 + folderFrom);
    }

    public static GridSpec createDefault() {
        return new GridSpec(3);
    }

    /**
     * A spec for the given span; the other values load as for any type.
     */
    public static GridSpec from(int spanX, int spanY) {
        // Built as type 3, after which the span is replaced by the arguments.
        GridSpec spec = new GridSpec(3);
        spec.spanX = spanX;
        spec.spanY = spanY;
        return spec;
    }
}
