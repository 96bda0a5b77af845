package com.evmerel.launcher2.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An item's icon bitmap as a drawable. Without resources the bitmap keeps its own density.
 */
public class IconDrawable extends BitmapDrawable {

    public IconDrawable(Resources res, Bitmap bitmap) {
        // When res is given, the intrinsic size follows the display density of res.
        super(res, bitmap);
    }
}
