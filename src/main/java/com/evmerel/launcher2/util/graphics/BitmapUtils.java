package com.evmerel.launcher2.util.graphics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import compat.reflection.IconRedrawReflection;
import icon.IconUtilities;

/**
 * Bitmaps of item icons: a drawable drawn as it is, or made into a launcher icon of the current
 * icon size and style.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The drawable drawn into a bitmap of its intrinsic size (1x1 when it has none). */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned, not a copy, at its pixel size. That size can
        // differ from the drawable's intrinsic size. Callers must not recycle or change it while
        // the drawable still uses it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and shape drawables report -1 as intrinsic size. Bitmap.createBitmap throws on 0
        // or less, so -1 x -1 becomes a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This leaves the caller's drawable with these bounds after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return toBitmap(drawable);
    }

    /** The original icon as stored: the drawable drawn without the launcher's icon style. */
    public static Bitmap renderDrawable(Context context, Drawable drawable) {
        return toBitmap(drawable);
    }

    /** The drawable as a launcher icon: the current icon size and style. */
    public static Bitmap decorateIcon(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        return IconUtilities.createIconBitmap(drawable, context);
    }

    /** A shortcut's icon resource, looked up in its package and made a launcher icon. */
    public static Bitmap loadIcon(Intent.ShortcutIconResource iconResource, Context context) {
        if (iconResource == null || iconResource.packageName == null) {
            return null;
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(iconResource.packageName);
            // A shortcut's resourceName is a full "package:type/entry" name, so no default type or
            // package is passed. 0 means no such resource.
            int id = resources.getIdentifier(iconResource.resourceName, null, null);
            if (id == 0) {
                return null;
            }
            return decorateIcon(context, resources.getDrawable(id, null));
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }

    /** An app's icon redrawn for the launcher (theme and icon style of that component). */
    public static Bitmap createIconBitmap(Context context, String packageName, String className, Drawable drawable) {
        return IconRedrawReflection.createIconBitmap(context, packageName, className, drawable, false);
    }
}
