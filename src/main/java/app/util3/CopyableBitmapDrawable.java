/*
 * A BitmapDrawable that can make a copy of itself with its own copied bitmap, bound to another
 * Context's resources.
 */
package app.util3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CopyableBitmapDrawable extends BitmapDrawable {

    public CopyableBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public CopyableBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        // Sets the target density to the bitmap's own density, so the drawable is not rescaled for
        // the density of the resources.
        if (bitmap != null) {
            setTargetDensity(bitmap.getDensity());
        }
    }

    /**
     * Locked on this drawable. Returns null when there is no bitmap or it was recycled; otherwise
     * it copies the bitmap with the same config and mutability.
     */
    public Drawable copyWithContext(Context context) {
        synchronized (CopyableBitmapDrawable.this) {
            Bitmap bitmap = this.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            return new CopyableBitmapDrawable(context.getResources(), bitmapCopy);
        }
    }
}
