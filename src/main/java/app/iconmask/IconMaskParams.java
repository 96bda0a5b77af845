/*
 * Describes the icon area of a cell span and the settings it was computed under. The constructors
 * capture the span plus theme, layout and style settings, either read from their managers or
 * passed in, then call calculateParams. That method turns them into pixel sizes for the whole
 * span, the icon padding and the remaining icon size. equals compares only the captured inputs,
 * not the computed sizes, so two objects built under the same settings match even if the
 * environment's cell metrics changed in between.
 */
package app.iconmask;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.grid.CellLayout2;
import app.launcher.layout.LayoutMetrics;
import app.launcher.style.PelsaLiaManager;
import app.theme.ThemeUtils;
import app.util3.LauncherConfig;
import log2.Logger;

public class IconMaskParams {
    private static final String TAG = "IconMaskParams";
    public final int cellCountX;
    public final int cellCountY;
    public final int rowCount;
    public final int columnCount;
    public final int gridMode;
    public final int iconStyle;
    public final boolean isLandscape;
    public int cellWidth;
    public int cellHeight;
    public int paddingLeftAndRight;
    public int paddingTop;
    public int paddingBottom;
    public int iconWidth;
    public int iconHeight;

    public IconMaskParams(CellLayout2 layout) {
        this(layout.endX, layout.endY);
    }


    /**
     * Reads the current settings at construction time; later setting changes are not picked up by
     * this object.
     */
    public IconMaskParams(int cellCountX, int cellCountY) {
        this.cellCountX = cellCountX;
        this.cellCountY = cellCountY;
        this.rowCount = ThemeUtils.getIconRadiusSetting();
        this.columnCount = ThemeUtils.getCurrentThemeStyle();
        this.gridMode = LayoutMetrics.currentLayoutType();
        this.iconStyle = ThemeUtils.getIconSizeSetting();
        this.isLandscape = PelsaLiaManager.getInstance().getIconTitle() == 1;
        calculateParams();
    }

    public IconMaskParams(int cellCountX, int cellCountY,
                          int rowCount, int columnCount, int gridMode, int iconStyle, boolean isLandscape) {
        this.cellCountX = cellCountX;
        this.cellCountY = cellCountY;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.gridMode = gridMode;
        this.iconStyle = iconStyle;
        this.isLandscape = isLandscape;
        calculateParams();
    }

    /**
     * Example: cell width 200, gap 20 and a span of 2 give 2*200 + 1*20 = 420; with horizontal
     * padding 30 the icon width is 420 - 60 = 360. A span of 1 adds no gap. Sizes are not clamped,
     * so padding larger than the span makes the icon size negative.
     */
    public final void calculateParams() {
        this.cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth(gridMode) * cellCountX
                + (LauncherEnvironmentManager.getInstance().getCellGapX(gridMode) * (cellCountX - 1));

        this.cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight(gridMode) * cellCountY
                + (LauncherEnvironmentManager.getInstance().getCellGapY(gridMode) * (cellCountY - 1));

        // All three paddings are looked up with the same rowCount, gridMode and isLandscape and a
        // fixed false flag.
        this.paddingLeftAndRight = LauncherConfig.getInstance().getIconPaddingHorizontal(rowCount, gridMode, false, this.isLandscape);
        this.paddingTop = LauncherConfig.getInstance().getIconPaddingTop(this.rowCount, this.gridMode, false, this.isLandscape);
        this.paddingBottom = LauncherConfig.getInstance().getIconPaddingBottom(this.rowCount, this.gridMode, false, this.isLandscape);

        this.iconWidth = this.cellWidth - (this.paddingLeftAndRight * 2);
        this.iconHeight = this.cellHeight - this.paddingTop - this.paddingBottom;
        Logger.d(TAG, "calculateParams: mCellWidth: " + this.cellWidth + " ," +
                "mCellHeight: " + this.cellHeight + " ," +
                "mPaddingLeftAndRight: " + this.paddingLeftAndRight + " ," +
                "mPaddingTop: " + this.paddingTop + " " +
                "mPaddingBottom: " + this.paddingBottom + " ," +
                "mIconWidth: " + this.iconWidth + " ," +
                "mIconHeight: " + this.iconHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof IconMaskParams)) {
            return false;
        }
        final IconMaskParams other = (IconMaskParams) o;

        return !(cellCountX != other.cellCountX || cellCountY != other.cellCountY ||
                rowCount != other.rowCount || columnCount != other.columnCount ||
                gridMode != other.gridMode || iconStyle != other.iconStyle ||
                isLandscape != other.isLandscape);
    }
}
