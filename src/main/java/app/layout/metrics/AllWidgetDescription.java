/*
 * Computes pixel metrics for a grid of widgets in a single pass of initParam, which the
 * constructor runs. Resource dimensions are read, multiplied by ScreenScaler's fixed scale on
 * tablets, and stored in public fields that the getters return. The horizontal offset centres the
 * configured number of icon-sized columns on the screen, and the vertical offset copies it.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.launcher.settings.ScreenScaler;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import log2.Logger;

public class AllWidgetDescription extends BaseViewDescription {
    /**
     * Both offsets stay -1 when initParam returns early on a null context, while the other fields
     * stay 0.
     */
    public int offsetX = -1;
    public int offsetY = -1;
    public int paddingX;
    public int paddingY;
    public int spacing;
    public int iconSize;
    public int labelHeight;
    public int cellHeight;
    public int cellWidth;
    public int widgetWidth;
    public int totalWidth;

    public AllWidgetDescription(Context context) {
        initParam(context);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    /**
     * A null context returns before any field is written. On tablets each scaled value is
     * truncated toward zero by its own int cast.
     */
    public void initParam(Context context) {
        if (context == null) {
            return;
        }
        Logger.debug("Launcher.AllWidgetDescription", "AllWidgetDescription initParam");
        Resources res = context.getResources();
        DisplayMetrics m = res.getDisplayMetrics();
        int screenWidth = m.widthPixels;
        int contentColumn = LauncherEnvironmentManager.getInstance().getAllWidgetColumnCount();
        // getDimensionPixelSize rounds and keeps a non-zero dimension at least one pixel, while
        // the getDimensionPixelOffset reads below truncate. The column width used for centring is
        // this local copy, scaled once on tablets.
        int defaultIconSize = res.getDimensionPixelSize(2131165351);
        float iconScale = ScreenScaler.getInstance().getFixedScale(true);
        if (ScreenScaler.getInstance().isTablet()) {
            defaultIconSize = (int) (defaultIconSize * iconScale);
        }
        // Centre the widget columns horizontally
        this.offsetX = (screenWidth - contentColumn * defaultIconSize) >> 1;
        // offsetY reuses the horizontal result, so both margins match. For example, a width of
        // 1080 with 4 columns of 200 px gives (1080 - 800) >> 1 = 140 for both. The shift rounds
        // toward negative infinity, so a grid wider than the screen yields a negative offset.
        this.offsetY = offsetX;
        this.widgetWidth = res.getDimensionPixelOffset(2131165351);
        if (ScreenScaler.getInstance().isTablet()) {
            this.widgetWidth = (int) (this.widgetWidth * iconScale);
        }
        this.paddingX = res.getDimensionPixelOffset(2131165344);
        this.paddingY = res.getDimensionPixelOffset(2131165352);
        this.cellWidth = res.getDimensionPixelOffset(2131165361);
        this.cellHeight = res.getDimensionPixelOffset(2131165358);
        this.iconSize = res.getDimensionPixelOffset(2131165362);
        this.spacing = res.getDimensionPixelOffset(2131165359);
        this.labelHeight = res.getDimensionPixelOffset(2131165360);
        // Each field is scaled and truncated separately, so scaled parts may not add up exactly to
        // a scaled total.
        if (ScreenScaler.getInstance().isTablet()) {
            this.paddingX = (int) (this.paddingX * iconScale);
            this.paddingY = (int) (this.paddingY * iconScale);
            this.cellWidth = (int) (this.cellWidth * iconScale);
            this.cellHeight = (int) (this.cellHeight * iconScale);
            this.iconSize = (int) (this.iconSize * iconScale);
            this.spacing = (int) (this.spacing * iconScale);
            this.labelHeight = (int) (this.labelHeight * iconScale);
        }
        // totalWidth is four widget widths plus twice paddingY, taken after tablet scaling. For
        // example, widgetWidth 100 and paddingY 10 give 420.
        this.totalWidth = widgetWidth * 2 * 2 + paddingY * 2;
    }
}
