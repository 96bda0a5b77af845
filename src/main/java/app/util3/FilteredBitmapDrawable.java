package app.util3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws a widget preview bitmap into the bounds it is given, filtered and anti-aliased, so a
 * preview can be placed with a transparent margin.
 */
public class FilteredBitmapDrawable extends BitmapDrawable {
    public FilteredBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        setFilterBitmap(true);
        setAntiAlias(true);
    }
}
