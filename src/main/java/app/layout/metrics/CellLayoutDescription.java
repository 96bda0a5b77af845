/*
 * Computes the pixel size and position of the launcher's icon grid from environment metrics and
 * keeps them in public fields, which the getters also return. The constructor calls reload, and
 * reload can be called again later to recompute. A null context leaves every field unchanged.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.screen.LayoutMetrics;

public class CellLayoutDescription extends BaseViewDescription {

    public int gridOffsetY;

    public int getGridWidth() {
        return gridWidth;
    }

    public int gridOffsetX;
    public int gridWidth;
    public int gridHeight;

    public CellLayoutDescription(Context context) {
        reload(context);
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics of the given
     * context, then truncates toward zero. For example, 10 dp at density 2.75 gives 27.5, which is
     * returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    public int getGridOffsetX() {
        return gridOffsetX;
    }

    public int getGridOffsetY() {
        return gridOffsetY;
    }

    public int getGridHeight() {
        return gridHeight;
    }


    public void reload(Context context) {
        if (context == null) {
            return;
        }
        // The grid width adds one page margin between each pair of neighbouring cells, but none at
        // the outer edges. For example, 4 cells of 200 px with a 20 px margin give 800 + 3 × 20 =
        // 860 px.
        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();

        // 计算格子宽度
        gridWidth = lem.getCellWidth() * lem.getCellCountX()
                + lem.getPageMarginStart() * (lem.getCellCountX() - 1);
        // The grid height is the screen height scaled by the default cell spacing factor,
        // truncated to an int.
        gridHeight = (int) (LayoutMetrics.getDefaultCellSpacing() * LauncherEnvironmentManager
                .getInstance().getScreenHeight());
        LauncherApplication ctx = LauncherApplication.getInstance();
        Resources res = ctx.getResources();
        // Centres the grid by splitting the leftover screen width evenly, then adds a dimension
        // resource. For example, a 1080 px screen and an 860 px grid give 110 px plus that
        // dimension.
        this.gridOffsetX = (lem.getScreenWidth()- gridWidth) / 2 + res.getDimensionPixelSize(2131165824);
        // The vertical offset reuses the horizontal one, so the grid keeps the same inset on both
        // axes.
        gridOffsetY = gridOffsetX;
    }

}
