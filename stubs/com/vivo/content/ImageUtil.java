/*
 * Stand-in for com.vivo.content.ImageUtil, the device maker's icon redraw helper (in its
 * framework; served by no registry): draws an app's icon again at the launcher icon size, inside
 * the device's rounded-square icon shape.
 */
package com.vivo.content;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ImageUtil {

    // Corner radius of the icon shape, as a share of the icon size.
    private static final float CORNER_RATIO = 0.225f;

    private static ImageUtil sInstance;

    private final int mIconSize;

    private ImageUtil(Context context) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        mIconSize = am.getLauncherLargeIconSize();
    }

    public static synchronized ImageUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The icon drawn into a square bitmap of the launcher icon size, clipped to the icon shape;
     * null for no icon.
     */
    public Bitmap createRedrawIconBitmap(Drawable icon) {
        if (icon == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path shape = new Path();
        float radius = mIconSize * CORNER_RATIO;
        shape.addRoundRect(new RectF(0, 0, mIconSize, mIconSize), radius, radius,
                Path.Direction.CW);
        canvas.clipPath(shape);
        canvas.setDrawFilter(new android.graphics.PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        icon.setBounds(0, 0, mIconSize, mIconSize);
        icon.draw(canvas);
        return bitmap;
    }
}
