/*
 * Renders a view into a new ARGB_8888 bitmap the size of the view. It reuses one static canvas
 * whose draw filter clears dithering and turns on bitmap filtering. Every call binds and unbinds
 * that shared canvas, so one call must finish before the next starts.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

public class LocateAppUtilities {
    private static final String TAG = "LocateApp_Utilities";

    public static final Canvas drawCanvas = new Canvas();

    static {
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * 创建view的bitmap
     *
     * @param v view
     * @return bitmap
     */
    public static Bitmap createLocateBitmap(View v) {
        if (v == null) {
            return null;
        }
        int b_w = v.getWidth();
        int b_h = v.getHeight();

        // A view not yet laid out reports 0 by 0. Both sides then fall back to the launcher's cell
        // width, so createBitmap gets a square of that size instead of a zero size.
        if (b_w <= 0 || b_h <= 0) {
            Logger.d(TAG, "createLocateBitmap, width or height is incorrect !");
            LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
            b_w = lem.getCellWidth();
            b_h = lem.getCellWidth();
        }

        Bitmap trans = Bitmap.createBitmap(b_w, b_h, Bitmap.Config.ARGB_8888);

        drawCanvas.setBitmap(trans);
        drawCanvas.save();
        // Shifting by the negative scroll offset puts the visible part of a scrolled view at the
        // bitmap's origin. For example, with scrollY 40, content row 40 is drawn at y 0.
        float tx = -v.getScrollX();
        float ty = -v.getScrollY();
        drawCanvas.translate(tx, ty);
        v.draw(drawCanvas);
        drawCanvas.restore();
        // Detaching the bitmap leaves the shared canvas unbound for the next call.
        drawCanvas.setBitmap(null);

        return trans;
    }
}
