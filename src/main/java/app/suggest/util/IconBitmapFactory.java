/*
 * Builds bitmaps for icons in two ways. createRoundedIconBitmap draws a rounded rectangle filled
 * with a resource color, centred in a square ARGB_8888 bitmap. createIconBitmap and
 * createIconBitmapFromSpec hand grid mask creation to FolderIconUtilities.createBlurredMaskBitmap.
 * The spec variant first unpacks an IconMaskParams into the positional arguments.
 */
package app.suggest.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evmerel.launcher2.LauncherApplication;

import app.grid.CellLayout2;
import app.iconmask.IconMaskParams;
import app.util3.FolderIconUtilities;

public class IconBitmapFactory {
    public static Bitmap createRoundedIconBitmap(int h, int iconSize, float radius) {
        int backgroundColor = LauncherApplication.getInstance().getColor(2131100945);
        // Integer division centres the h-sized square. Example: iconSize 100 and h 80 give padding
        // 10 and rect (10, 10, 90, 90). An odd difference drops the half pixel, and h larger than
        // iconSize makes padding negative.
        int padding = (iconSize - h) / 2;
        Rect rect = new Rect(padding, padding, padding + h, h + padding);
        RectF rectF = new RectF(rect);
        Bitmap background = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return background;
    }

    public static Bitmap createIconBitmap(CellLayout2 cellLayout, int layoutWidth, int prevRow, int prevColumn, int dropCellX, int dropCellY, boolean occupied, boolean blurred) {
        // The eighth argument to createBlurredMaskBitmap is always true here.
        return FolderIconUtilities.createBlurredMaskBitmap(cellLayout, layoutWidth, prevRow, prevColumn, dropCellX, dropCellY, occupied, true, blurred);
    }

    public static Bitmap createIconBitmapFromSpec(CellLayout2 cellLayout, int layoutWidth, IconMaskParams param, boolean blurred) {
        int rowCount = param.rowCount;
        int columnCount = param.columnCount;
        int gridMode = param.gridMode;
        // Spec fields map by position: rowCount to prevRow, columnCount to prevColumn, gridMode to
        // dropCellX, iconStyle to dropCellY and isLandscape to occupied.
        return createIconBitmap(cellLayout, layoutWidth, rowCount, columnCount, gridMode, param.iconStyle, param.isLandscape, blurred);
    }

    public static int getIconBackgroundColor() {
        // The color comes from the folder title color resource that FolderIconUtilities selects.
        int id = FolderIconUtilities.getFolderTitleColorResId();
        return LauncherApplication.getInstance().getColor(id);
    }
}
