package widget;

import android.content.Context;
import android.graphics.Rect;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Widget size helpers: the size a widget of a given span takes on the workspace, in dp.
 */
public final class WidgetSizeUtils {

    private WidgetSizeUtils() {
    }

    /**
     * Writes the size range of a widget of spanX x spanY cells into out, in dp: left = min width,
     * top = min height, right = max width, bottom = max height. The workspace keeps one cell size
     * in both orientations, so min and max are the same span size (cells plus the gaps between
     * them).
     */
    public static Rect getSizeRange(Context context, int spanX, int spanY, Rect out) {
        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        float density = context.getResources().getDisplayMetrics().density;
        int sx = Math.max(1, spanX);
        int sy = Math.max(1, spanY);
        int widthPx = sx * lem.getCellWidth() + (sx - 1) * lem.getCellGapWidth();
        int heightPx = sy * lem.getCellHeight() + (sy - 1) * lem.getCellGapHeight();
        int widthDp = (int) (widthPx / density);
        int heightDp = (int) (heightPx / density);
        out.set(widthDp, heightDp, widthDp, heightDp);
        return out;
    }
}
