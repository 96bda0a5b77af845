/*
 * A BitmapDrawable whose target density is set to the bitmap's own density, so the drawable is not
 * rescaled for the display.
 */
package app.launcher2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapResourceDrawable extends BitmapDrawable {
    public BitmapResourceDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);

        // With a null bitmap, the target density set by the superclass constructor is kept.
        if (bitmap != null) {
            setTargetDensity(bitmap.getDensity());
        }
    }
}
