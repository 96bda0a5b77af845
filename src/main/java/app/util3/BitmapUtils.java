/*
 * Builds, reshapes and loads launcher icon bitmaps: grayscale and outlined variants, resizing
 * through a drawable drawn into a fresh ARGB_8888 bitmap, cropping and trimming transparent
 * borders, PNG flattening, and decoding from bytes, files, streams and resources. loadThemeIcon
 * walks a chain of theme, download and system icon directories and hands each candidate path to
 * one of the decode helpers, several of which pass the result through scaleBitmap. The static
 * iconScale is shared state: needsIconScaling and isScaledLayout overwrite it as a side effect,
 * and the scaling decoders read it afterwards, so the gate must run before the factor is used. The
 * lazily built redrawManager is also static, and reset clears it together with iconScale.
 */
package app.util3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.example.iconredrawmanager.IconRedrawManager;

import app.deform.DeformIconStyleManager;
import app.launcher.SingleAppMultiActivityManager;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.nightmode.NightModeHelper;
import sysutil.SystemPropertiesUtils;
import app.theme.ThemeUtils;
import log2.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Used by the two gray-drawable converters, which lock on it so that only one thread at a time
     * binds a target bitmap to it.
     */
    public static final Canvas sharedCanvas = new Canvas();
    /**
     * Factor applied by the scaling helpers; needsIconScaling and isScaledLayout write it (0.75,
     * 6/7 or 2/3), and decodeScaledFile reads whatever value the last of those calls left.
     */
    public static float iconScale = 0.75f;
    /**
     * Created on first use in loadThemeIcon for styles 5 and 6 when isOriginOsTheme holds, then
     * reused for later loads; reset sets it back to null so the next load rebuilds it.
     */
    public static IconRedrawManager redrawManager = null;

    /**
     * Scales both sides by the same factor, truncating toward zero; for example a 192x192 bitmap
     * with f = 0.75 becomes 144x144.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float f) {
        // A factor of exactly 1 returns the same instance rather than a copy, so callers cannot
        // assume they got a new bitmap.
        if (f == 1.0f) {
            return bitmap;
        }
        if (bitmap == null) {
            return bitmap;
        }
        // A very small factor can truncate a side to 0, in which case resizeBitmap hands back the
        // input unchanged.
        return resizeBitmap(bitmap, (int) (((float) bitmap.getWidth()) * f), (int) (((float) bitmap.getHeight()) * f));
    }

    /**
     * Returns a grayscale copy wrapped in CopyableBitmapDrawable, or null when the drawable has no
     * positive intrinsic size.
     */
    public static Drawable toGrayCustomDrawable(Drawable drawable) {
        // Rasterized at intrinsic size into a new bitmap that exists only for this call.
        Bitmap originalBitmap = drawableToBitmap(drawable);
        if (originalBitmap == null) {
            return null;
        }
        Canvas canvas = sharedCanvas;
        // Locking the shared canvas keeps another thread from rebinding it between setBitmap and
        // drawBitmap.
        synchronized (canvas) {
            Bitmap grayBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Config.ARGB_8888);
            canvas.setBitmap(grayBitmap);
            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
            Paint paint = new Paint(1);
            ColorMatrix cm = new ColorMatrix();
            cm.reset();
            // Saturation 0 collapses each pixel's color to its luminance while leaving alpha as it
            // was.
            cm.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            paint.setAlpha(255);
            canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, paint);
            // Unbinding the target before leaving the lock keeps the next user of the shared
            // canvas from drawing into this result.
            canvas.setBitmap(null);
            // The rasterized copy from drawableToBitmap is not returned, so it is freed as soon as
            // it has been drawn.
            originalBitmap.recycle();
            CopyableBitmapDrawable bitmapDrawable = new CopyableBitmapDrawable(grayBitmap);
            return bitmapDrawable;
        }
    }

    public static void reset() {
        iconScale = 0.75f;
        redrawManager = null;
    }

    /**
     * Same grayscale conversion as toGrayCustomDrawable; only the wrapper type of the result
     * differs.
     */
    public static Drawable toGrayDrawable(Drawable drawable) {
        Bitmap originalBitmap = drawableToBitmap(drawable);
        if (originalBitmap == null) {
            return null;
        }
        Canvas canvas = sharedCanvas;
        synchronized (canvas) {
            Bitmap grayBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Config.ARGB_8888);
            canvas.setBitmap(grayBitmap);
            Paint paint = new Paint(1);
            ColorMatrix cm = new ColorMatrix();
            cm.reset();
            cm.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            paint.setAlpha(255);
            canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, paint);
            canvas.setBitmap(null);
            originalBitmap.recycle();
            // Building the BitmapDrawable with the application's resources sets its target density
            // from the app configuration.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(LauncherApplication.getInstance().getResources(), grayBitmap);
            return bitmapDrawable;
        }
    }

    /**
     * Grayscale copy on a private canvas, so unlike the drawable variants it takes no lock and
     * leaves the input unrecycled; the caller keeps ownership of both bitmaps. A null input fails
     * at getWidth.
     */
    public static final Bitmap toGrayBitmap(Bitmap bitmap) {
        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(grayBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return grayBitmap;
    }

    /**
     * Draws the bitmap as a solid-color silhouette and lays a shrunk copy of the original on top,
     * leaving a band of color about strokeWidth wide around the edge. Example: a 100x100 icon with
     * strokeWidth 4 gives inset 8, so the inner copy is 92x92 drawn at (4, 4).
     */
    public static Bitmap addStrokeToBitmap(Bitmap bitmap, float strokeWidth, int color) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // SRC_IN with a solid color keeps the source alpha but replaces every color with the
            // given one, which is what turns the first draw into a silhouette.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            int width = bitmap.getWidth();
            int inset = (int) (2.0f * strokeWidth);
            Bitmap inner = Bitmap.createScaledBitmap(bitmap, width - inset, bitmap.getHeight() - inset, false);
            // Tinted full-size silhouette first, then the shrunk original on top leaves a colored outline
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            canvas.drawBitmap(inner, strokeWidth, strokeWidth, null);
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.BitmapUtils", "addStrokeToBitmap, e: ", e);
        }
        return result;
    }

    /**
     * Stretches the bitmap to exactly i by i2 through a temporary drawable; a null input, a
     * non-positive size or an unchanged size returns the input itself.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int i, int i2) {
        if (bitmap == null || i <= 0 || i2 <= 0 || (bitmap.getWidth() == i && bitmap.getHeight() == i2)) {
            return bitmap;
        }
        Canvas canvas = new Canvas();
        // Night-mode handling is switched off on this offscreen canvas before anything is drawn,
        // as in the other render helpers here.
        NightModeHelper.disableNightMode(canvas);
        CopyableBitmapDrawable bitmapDrawable = new CopyableBitmapDrawable(bitmap);
        Bitmap scaleBitmap = Bitmap.createBitmap(i, i2, Config.ARGB_8888);
        canvas.setBitmap(scaleBitmap);
        Rect oldbounds = bitmapDrawable.getBounds();
        // Drawable bounds decide the drawn size, so setting them to the target dimensions performs
        // the scaling; the old bounds are put back after drawing.
        bitmapDrawable.setBounds(0, 0, i, i2);
        bitmapDrawable.draw(canvas);
        bitmapDrawable.setBounds(oldbounds);
        return scaleBitmap;
    }

    /**
     * Redraws src into a new bitmap whose sides are each multiplied by scale and truncated;
     * returns null for a null or recycled source, a non-positive side or a scale of 0 or below.
     * Example: 120x90 with scale 0.5 gives 60x45.
     */
    public static Bitmap createUnequalScaleIcon(Bitmap src, float scale) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        if (width > 0 && height > 0 && !(scale <= 0.0f)) {
            CopyableBitmapDrawable drawable = new CopyableBitmapDrawable(src);
            Bitmap srcBitmap = drawable.getBitmap();
            // Rechecks the bitmap held by the wrapper before drawing, since a recycled bitmap
            // cannot be drawn.
            if (srcBitmap == null || srcBitmap.isRecycled()) {
                return null;
            }
            Canvas canvas = new Canvas();
            NightModeHelper.disableNightMode(canvas);
            int scaleWidth = (int) (((float) width) * scale);
            // A scale small enough to truncate a side to 0 makes createBitmap throw, and that
            // exception is not caught here.
            int scaleHeight = (int) (((float) height) * scale);
            Bitmap bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            Rect oldbounds = drawable.getBounds();
            drawable.setBounds(0, 0, scaleWidth, scaleHeight);
            try {
                // A draw failure is only logged, so the caller may receive a blank or partly drawn
                // bitmap instead of null.
                drawable.draw(canvas);
            } catch (Exception e) {
                Logger.errorWithThrowable("Launcher.BitmapUtils", "createUnequalScaleIconBitmap:", e);
            }
            drawable.setBounds(oldbounds);
            canvas.setBitmap(null);
            return bitmap;
        }
        return null;
    }

    /**
     * Uses the bitmap's own width and height as the physical output size for
     * createExploreWorkspaceIcon.
     */
    public static Bitmap createWorkspaceIcon(Bitmap bitmap, int explorWorkSpaceInfoType) {
        if (bitmap == null) {
            return null;
        }
        return createExploreWorkspaceIcon(bitmap, bitmap.getWidth(), bitmap.getHeight(), explorWorkSpaceInfoType);
    }

    /**
     * Same stretch as resizeBitmap, but the new bitmap is stamped with the current configuration's
     * densityDpi so later density-aware drawing treats it as native to the screen.
     */
    public static Bitmap resizeBitmapWithDensity(Bitmap bitmap, int i, int i2) {
        if (bitmap == null || i <= 0 || i2 <= 0 || (bitmap.getWidth() == i && bitmap.getHeight() == i2)) {
            return bitmap;
        }
        Canvas canvas = new Canvas();
        NightModeHelper.disableNightMode(canvas);
        CopyableBitmapDrawable bitmapDrawable = new CopyableBitmapDrawable(bitmap);
        Bitmap bitmap2 = Bitmap.createBitmap(i, i2, Config.ARGB_8888);
        bitmap2.setDensity(LauncherApplication.getInstance().getResources().getConfiguration().densityDpi);
        canvas.setBitmap(bitmap2);
        Rect oldbounds = bitmapDrawable.getBounds();
        bitmapDrawable.setBounds(0, 0, i, i2);
        bitmapDrawable.draw(canvas);
        bitmapDrawable.setBounds(oldbounds);
        return bitmap2;
    }

    /**
     * Cuts left pixels from both the left and right edges, top pixels from the top, and the
     * configured icon bottom padding from the bottom. Example: 200x200 with left 10, top 5 and
     * padding 20 keeps the region at (10, 5) sized 180x175. Sizes that reach zero or below make
     * createBitmap throw.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int left, int top) {
        return Bitmap.createBitmap(bitmap, left, top, bitmap.getWidth() - left * 2,
                bitmap.getHeight() - top - LauncherConfig.getInstance().getIconBottomPadding(), null, false);
    }

    /**
     * Decodes an encoded image, returning null for a null or empty array, undecodable data or a
     * thrown exception; from only labels the trace section and the log line.
     */
    public static Bitmap bytesToBitmap(byte[] bArr, String from) {
        Bitmap bitmap = null;
        if (bArr != null) {
            if (bArr.length != 0) {
                try {
                    TraceHelper.instance.beginTraceWithResult("bytesToBitmap_" + from);
                    // BitmapFactory returns null rather than throwing for data it cannot decode,
                    // so that case produces null without a log line.
                    bitmap = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
                    TraceHelper.instance.endTraceInstance();
                } catch (Exception e) {
                    Logger.error("Launcher.BitmapUtils", "bytesToBitmap caller:" + from + ",exception:" + e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Picks the larger of the rounded height and width ratios, or 1 when the image already fits.
     * Example: an 876x876 image against 328.5 gives round(2.67) = 3 on both axes, so 3;
     * BitmapFactory then rounds a non-power-of-2 sample size down to a power of 2.
     */
    public static int  calculateInSampleSize(Options options, float reqWidth, float reqHeight) {
        float outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int inSampleSize = 1;
        // Bounds that could not be read leave outWidth and outHeight at -1, which fail this test
        // and yield 1.
        if (outHeight > reqHeight || ((float) outWidth) > reqWidth) {
            // Math.round on a float returns an int and rounds halves up, so a ratio of 1.4 gives 1
            // and no reduction.
            int Height = Math.round(((float) outHeight) / reqHeight);
            inSampleSize = Math.round(((float) outWidth) / reqWidth);
            return Math.max(Height, inSampleSize);
        }
        return 1;
    }

    /**
     * Treats a missing or recycled bitmap as small; otherwise small means an allocation under 1
     * MiB (1048576 bytes).
     */
    public static boolean isBitmapSmall(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return true;
        }
        if (bitmap.getAllocationByteCount() < 1048576) {
            return true;
        }
        return false;
    }

    /**
     * Returns the per-side factor that would shrink the allocation to about 1 MiB: the square root
     * of 1 MiB over the current size, since memory grows with the square of a side. Example:
     * 4194304 bytes gives sqrt(0.25) = 0.5. Bitmaps at or below 1 MiB, null or recycled give 1.
     */
    public static float computeMemoryScale(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int bitmapSize = bitmap.getAllocationByteCount();
            if (bitmapSize > 1048576) {
                return (float) Math.pow(1048576.0f / ((float) bitmapSize), 0.5d);
            }
        }
        return 1.0f;
    }

    /**
     * Encodes as PNG into a byte array; null, recycled or failed compression returns null. The
     * quality value has no effect for lossless PNG, and the buffer starts at the raw
     * 4-bytes-per-pixel size.
     */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (!bitmap.isRecycled()) {
            int size = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            try {
                bitmap.compress(CompressFormat.PNG, 100, out);
                out.flush();
                return out.toByteArray();
            } catch (Exception e) {
                Logger.debug("Launcher.BitmapUtils", "flattenBitmap exception:" + e);
                return null;
            } finally {
                // The stream is closed whether or not compression threw.
                LauncherUtilities.closeQuietly(out);
            }
        }
        return null;
    }

    /**
     * Finds the bounding box of pixels whose ARGB value is not 0, writes the widths of the four
     * empty margins into transparentRect, and returns that box as a new bitmap, inclusive on all
     * sides. Example: in a 10x10 bitmap with content in columns 2..7 and rows 1..8,
     * transparentRect becomes (2, 1, 2, 1) and the result is 6x8.
     */
    public static final Bitmap filterBitmapAlpha(Bitmap originbitmap, Rect transparentRect) {
        int i = 0;
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        // Cleared first so a null return leaves an empty rect instead of stale margins.
        transparentRect.setEmpty();
        int width = originbitmap.getWidth();
        int height = originbitmap.getHeight();
        int index = 0;
        int[] localBuff = new int[(width * height)];
        originbitmap.getPixels(localBuff, 0, width, 0, 0, width, height);
        // Scans column by column from the left; the first column holding any non-zero pixel is the
        // left edge.
        while (index < width) {
            for (int i2 = 0; i2 < height; i2++) {
                if (localBuff[(i2 * width) + index] != 0) {
                    left = index;
                    break;
                }
            }
            if (left != -1) {
                break;
            }
            index++;
        }
        int i3 = 0;
        // Row scan from the top for the top edge; the variable index is reused by this inner loop
        // and reassigned later.
        while (i3 < height) {
            for (index = 0; index < width; index++) {
                if (localBuff[(i3 * width) + index] != 0) {
                    top = i3;
                    break;
                }
            }
            if (top != -1) {
                break;
            }
            i3++;
        }
        // Column scan from the right for the right edge.
        int i4 = width - 1;
        while (i4 >= 0) {
            for (i3 = 0; i3 < height; i3++) {
                if (localBuff[(i3 * width) + i4] != 0) {
                    right = i4;
                    break;
                }
            }
            if (right != -1) {
                break;
            }
            i4--;
        }
        // Row scan from the bottom for the bottom edge.
        index = height - 1;
        while (index >= 0) {
            for (i3 = width - 1; i3 >= 0; i3--) {
                if (localBuff[(index * width) + i3] != 0) {
                    bottom = index;
                    break;
                }
            }
            if (bottom != -1) {
                break;
            }
            index--;
        }
        Logger.debug("Launcher.BitmapUtils", "filterBitmapAlpha left " + left + " top " + top + " right " + right + " bottom " + bottom + " width " + width + " height " + height);
        // An all-zero bitmap leaves every edge at -1 and returns null here; content only one
        // column wide or one row high also returns null, because equal edges fail the strict
        // comparison.
        if (right <= left || bottom <= top) {
            return null;
        }
        // The rect holds margin sizes, not coordinates: its right and bottom are the counts of
        // empty columns and rows on those sides.
        transparentRect.set(left, top, (width - right) - 1, (height - bottom) - 1);
        Logger.debug("Launcher.BitmapUtils", "transparentRect = " + transparentRect);
        int newWidth = (right - left) + 1;
        int newHeight = (bottom - top) + 1;
        int[] buf = new int[(newWidth * newHeight)];
        // top is advanced in place while copying row by row; the +1 limits make right and bottom
        // inclusive.
        while (top < bottom + 1) {
            for (int x = left; x < right + 1; x++) {
                buf[i] = localBuff[(top * width) + x];
                i++;
            }
            top++;
        }
        return Bitmap.createBitmap(buf, newWidth, newHeight, Config.ARGB_8888);
    }

    public static void beginTrace(String s) {
    }

    /**
     * Scales by iconScale when needsIconScaling agrees; that call may first change iconScale, and
     * it runs before the factor is read.
     */
    public static Bitmap scaleIfNeeded(Bitmap bitmap) {
        if (bitmap != null && needsIconScaling()) {
            return scaleBitmap(bitmap, iconScale);
        }
        return bitmap;
    }

    /**
     * Decides whether icons must be shrunk for the current screen and sets iconScale to the factor
     * to use; the checks run in order and the first match wins. Nothing scales unless the fallback
     * style is in use, and every path that returns false leaves iconScale at its previous value.
     */
    public static boolean needsIconScaling() {
        if (!ThemeUtils.isUsingFallbackStyle()) {
            return false;
        }

        // The two product names are matched exactly; on those devices theme icons turn scaling
        // off, otherwise the factor is 0.75.
        if (SystemPropertiesUtils.get("ro.product.name", "").equals("PD2171") || SystemPropertiesUtils.get("ro.product.name", "").equals("PD2217")) {
            if (ThemeUtils.shouldUseThemeIcons()) {
                return false;
            }
            iconScale = 0.75f;
            return true;
        }

        if (ScreenScaler.getInstance().isScreen1260()) {
            // 6/7 is about 0.857, so a 168-pixel side becomes 144.
            iconScale = 6.0f / 7.0f;
            return true;
        }

        if (isPd2354Device()) {
            // 2/3 turns a 216-pixel side into 144.
            iconScale = 2.0f / 3.0f;
            return true;
        }

        // Otherwise scaling follows resolution-mode support, except on 1440 screens.
        boolean needsScaling = LauncherEnvironmentManager.getInstance().isResolutionModeSupported() && !ScreenScaler.getInstance().isScreen1440();
        if (needsScaling) {
            iconScale = 0.75f;
        }

        return needsScaling;
    }

    /**
     * Substring match on the product name, so any name containing the marker counts, and only
     * together with a 720 screen.
     */
    public static boolean isPd2354Device() {
        String productName = LauncherEnvironmentManager.getInstance().getDeviceInfo().getProductName();
        if (productName != null && productName.contains("PD2354") && ScreenScaler.getInstance().isScreen720()) {
            Logger.debug("Launcher.BitmapUtils", "createDynamicIcon: isPD2354 720p scaled..");
            return true;
        }
        return false;
    }

    /**
     * Like the final check in needsIconScaling but also excludes 1260 screens and skips the
     * fallback-style and device checks; it sets iconScale to 0.75 when true.
     */
    public static boolean isScaledLayout() {
        boolean z = LauncherEnvironmentManager.getInstance().isResolutionModeSupported() && (!ScreenScaler.getInstance().isScreen1440()) && (!ScreenScaler.getInstance().isScreen1260());
        if (z) {
            iconScale = 0.75f;
        }
        return z;
    }

    /**
     * Same bounding-box scan as filterBitmapAlpha, without reporting margins, but the copy uses
     * exclusive right and bottom limits: content in columns 2..7 yields width 5 covering columns
     * 2..6. Returns null for an all-zero bitmap or content one column wide or one row high.
     */
    public static final Bitmap trimTransparent(Bitmap bitmap) {
        int i = 0;
        int[] localBuff = new int[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(localBuff, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int left = -1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int top = -1;
        int right = -1;
        int bottom = -1;
        int x = 0;
        while (x < width) {
            for (int y = 0; y < height; y++) {
                if (localBuff[(bitmap.getWidth() * y) + x] != 0) {
                    left = x;
                    break;
                }
            }
            if (left != -1) {
                break;
            }
            x++;
        }
        int y2 = 0;
        while (y2 < height) {
            // i is still 0 here, so each row scan starts at the first column.
            for (x = i; x < width; x++) {
                if (localBuff[(bitmap.getWidth() * y2) + x] != 0) {
                    top = y2;
                    break;
                }
            }
            if (top != -1) {
                break;
            }
            y2++;
        }
        int x2 = width - 1;
        while (x2 >= 0) {
            for (y2 = 0; y2 < height; y2++) {
                if (localBuff[(bitmap.getWidth() * y2) + x2] != 0) {
                    right = x2;
                    break;
                }
            }
            if (right != -1) {
                break;
            }
            x2--;
        }
        int y3 = height - 1;
        while (y3 >= 0) {
            for (x2 = width - 1; x2 >= 0; x2--) {
                if (localBuff[(bitmap.getWidth() * y3) + x2] != 0) {
                    bottom = y3;
                    break;
                }
            }
            if (bottom != -1) {
                break;
            }
            y3--;
        }
        Logger.debug("BitmapUtils", "filterBitmapAlpha left " + left + " top " + top + " right " + right + " bottom " + bottom);
        if (right <= left || bottom <= top) {
            return null;
        }
        // Plain differences without +1, which is what keeps the last non-zero column and row out
        // of the copy.
        width = right - left;
        height = bottom - top;
        int[] buf = new int[(width * height)];
        int pos = 0;
        i = top;
        while (i < bottom) {
            for (int j = left; j < right; j++) {
                buf[pos] = localBuff[(bitmap.getWidth() * i) + j];
                pos++;
            }
            i++;
        }
        return Bitmap.createBitmap(buf, width, height, Config.ARGB_8888);
    }

    public static void endTrace() {
    }

    // Tries the theme, downloaded and system style directories in turn until an icon is found
    public static Bitmap loadThemeIcon(String originPath, String iconName, int styleCode, String componentPackageName, String componentClassName, int iconSizeW, int iconSizeH, ItemInfo2 item, String returnName) {
        // Returns the first icon found along a chain chosen by style code and theme state, or null
        // when every candidate is missing; each decode helper returns null for an absent file,
        // which is what moves the search on to the next directory.
        Bitmap bitmap = null;
        beginTrace(returnName);
        // Three base directories are built up front: the customization style folder, the
        // downloaded style folder and the resolved default theme folder; the branches below reuse
        // them.
        String custIcon_msStylePath = "/system/etc/custom/localtheme/style/" + styleCode + "/icons/";

        String wallpaperPath = ThemeUtils.getDownloadPath() + styleCode + "/icons/";
        String themePath;

        String defaultIconPath = ThemeUtils.resolveThemePath(1) + "icons/";
        // True for a non-null item with a non-negative order index; it is only passed on to
        // decodeIconFile and loadSizedIcon, and neither changes the decode because of it.
        boolean itemIsNotApp = item != null && item.getOrderIndex() >= 0;
        // Styles 5 and 6 take their own chain; every other style goes through the three branches
        // further down.
        if (styleCode == 5 || styleCode == 6) {
            if (ThemeUtils.isOriginOsTheme()) {
                // Built once and kept in the static field; the extra dialer activity is registered
                // only at creation, so a later change in the multi-activity mode takes effect only
                // after reset.
                if (redrawManager == null) {
                    redrawManager = new IconRedrawManager(LauncherApplication.getInstance(), ThemeUtils.getRootThemeDir(), 10, styleCode, true);
                    if (SingleAppMultiActivityManager.getInstance().isTogether()) {
                        Logger.debug("Launcher.BitmapUtils", "getAplusIconBitmap addActivityname:" + componentPackageName + ":" + componentClassName + ":iconActivity:" + redrawManager.addIconActivity("com.android.dialer.TwelveKeyDialer"));
                    }
                }
                // The test runs on the fixed package literal, so it also matches when
                // componentPackageName is any substring of it, including an empty name; the
                // matching case passes true and 1 where the other call passes false and -1.
                if ("com.vivo.weather".contains(componentPackageName)) {
                    bitmap = redrawManager.createIconBitmap(LauncherApplication.getInstance(), componentPackageName, componentClassName, false, iconSizeW, iconSizeH, true, 1, styleCode, false, LauncherEnvironmentManager.getInstance().isWideColorGamutSupported());
                } else {
                    bitmap = redrawManager.createIconBitmap(LauncherApplication.getInstance(), componentPackageName, componentClassName, false, iconSizeW, iconSizeH, false, -1, styleCode, false, LauncherEnvironmentManager.getInstance().isWideColorGamutSupported());
                }

                // Redrawn icons are scaled only on 1260 screens, and scaleIfNeeded additionally
                // requires needsIconScaling to agree.
                if (ScreenScaler.getInstance().isScreen1260()) {
                    bitmap = scaleIfNeeded(bitmap);
                }
                if (bitmap == null) {
                    bitmap = decodeFileScaled(defaultIconPath + iconName, "getAplusIconBitmap_1");
                }
                // Multi-activity dialer fallback: looks for a file named after the dialer package
                // and the requested size, e.g. com.android.dialer_144x144.png for a 144 by 144
                // request.
                if (bitmap == null && SingleAppMultiActivityManager.getInstance().isTogether() && "com.android.dialer.TwelveKeyDialer".equals(componentClassName)) {
                    bitmap = decodeFileScaled("/data/bbkcore/theme/icons/" + ("com.android.dialer_" + iconSizeW + "x" + iconSizeH + ".png"), "getAplusIconBitmap_2");
                }
            } else if (ThemeUtils.shouldUseThemeIcons()) {
                // A special-cased activity is tried first with a size-specific file, and a hit is
                // returned at once.
                if (LauncherSpecialConstants.isStkOtherActivity(componentPackageName, componentClassName)) {
                    Bitmap bitmap1 = loadSizedIcon(null, componentPackageName, componentClassName, iconSizeW, iconSizeH, itemIsNotApp, "/data/bbkcore/theme/icons/");
                    if (bitmap1 != null) {
                        return bitmap1;
                    }
                }
                themePath = "/data/bbkcore/theme/icons/";
                bitmap = decodeIconFile(themePath + iconName, iconSizeW, iconSizeH, LayoutMetrics.getInstance().currentLayoutType(), itemIsNotApp, "getAplusIconBitmap_2");
                if (bitmap == null && SingleAppMultiActivityManager.getInstance().isTogether() && "com.android.dialer.TwelveKeyDialer".equals(componentClassName)) {
                    // iconName is overwritten, so the download and system fallbacks below also
                    // look for the dialer file name rather than the original one.
                    iconName = "com.android.dialer_" + iconSizeW + "x" + iconSizeH + ".png";
                    bitmap = decodeIconFile(themePath + iconName, iconSizeW, iconSizeH, LayoutMetrics.getInstance().currentLayoutType(), itemIsNotApp, "getAplusIconBitmap_2");
                }
                if (bitmap == null) {
                    // The literal 1 selects style folder 1 as the shared fallback style.
                    bitmap = decodeScaledFile(ThemeUtils.getDownloadPath() + 1 + "/icons/" + iconName, iconSizeW, iconSizeH);
                }
                if (bitmap == null) {
                    bitmap = decodeScaledFile("/system/etc/custom/localtheme/style/1/icons/" + iconName, iconSizeW, iconSizeH);
                }
                if (bitmap == null) {
                    bitmap = decodeScaledFile("/system/etc/theme/style/1/icons/" + iconName, iconSizeW, iconSizeH);
                }
            } else {
                // Without theme icons this chain uses decodeFileScaled, whose gate is
                // needsIconScaling rather than shouldScaleIcon.
                bitmap = decodeFileScaled("/data/bbkcore/theme/icons/" + iconName, "getAplusIconBitmap_3");
                if (bitmap == null && SingleAppMultiActivityManager.getInstance().isTogether() && "com.android.dialer.TwelveKeyDialer".equals(componentClassName)) {
                    iconName = "com.android.dialer_" + iconSizeW + "x" + iconSizeH + ".png";
                    bitmap = decodeFileScaled("/data/bbkcore/theme/icons/" + iconName, "getAplusIconBitmap_2");
                }
                if (bitmap == null) {
                    bitmap = decodeFileScaled("/system/etc/custom/localtheme/style/1/icons/" + iconName, "getAplusIconBitmap_4");
                }
                if (bitmap == null) {
                    bitmap = decodeFileScaled("/system/etc/theme/style/1/icons/" + iconName, "getAplusIconBitmap_5");
                }
            }
        } else if (ThemeUtils.isOriginOsTheme()) {
            // The downloaded style folder is consulted only for a 1 by 1 request, when downloads
            // are enabled, or for a system app; otherwise the search starts at originPath.
            if ((iconSizeW == 1 && iconSizeH == 1) || LauncherEnvironmentManager.getInstance().isDownloadEnabled() || LauncherUtilities.isSystemApp(componentPackageName)) {
                bitmap = decodeFileScaled(wallpaperPath + iconName, "getAplusIconBitmap_12");
            } else {
                Logger.debug("Launcher.BitmapUtils", "not get downLoadPath icon ");
            }
            if (bitmap == null) {
                bitmap = decodeFileScaled(originPath + iconName, "getAplusIconBitmap_13");
                if (bitmap == null) {
                    bitmap = decodeFileScaled(defaultIconPath + iconName, "getAplusIconBitmap_14");
                }
            }
            if (bitmap == null && SingleAppMultiActivityManager.getInstance().isTogether() && "com.android.dialer.TwelveKeyDialer".equals(componentClassName)) {
                // A local name is used here, so iconName itself stays unchanged.
                String testIconName = "com.android.dialer_" + iconSizeW + "x" + iconSizeH + ".png";
                bitmap = decodeFileScaled("/data/bbkcore/theme/icons/" + testIconName, "getAplusIconBitmap_2");
            }
        } else if (ThemeUtils.shouldUseThemeIcons()) {
            if (LauncherSpecialConstants.isStkOtherActivity(componentPackageName, componentClassName)) {
                Bitmap stkBitmap = loadSizedIcon(null, componentPackageName, componentClassName, iconSizeW, iconSizeH, itemIsNotApp, "/data/bbkcore/theme/icons/");
                if (stkBitmap != null) {
                    return stkBitmap;
                }
            }
            themePath = "/data/bbkcore/theme/icons/";
            bitmap = decodeIconFile(themePath + iconName, iconSizeW, iconSizeH, LayoutMetrics.getInstance().currentLayoutType(), itemIsNotApp, "getAplusIconBitmap_2");
            if (bitmap == null && SingleAppMultiActivityManager.getInstance().isTogether() && "com.android.dialer.TwelveKeyDialer".equals(componentClassName)) {
                iconName = "com.android.dialer_" + iconSizeW + "x" + iconSizeH + ".png";
                bitmap = decodeIconFile(themePath + iconName, iconSizeW, iconSizeH, LayoutMetrics.getInstance().currentLayoutType(), itemIsNotApp, "getAplusIconBitmap_2");
            }
            // After the theme folder the chain goes downloaded style, customization style, the
            // built-in folder for this style (only when originPath points into the data theme
            // folder), then the style 1 folders.
            if (bitmap == null) {
                bitmap = decodeScaledFile(wallpaperPath + iconName, iconSizeW, iconSizeH);
            }
            if (bitmap == null) {
                bitmap = decodeScaledFile(custIcon_msStylePath + iconName, iconSizeW, iconSizeH);
            }
            if (bitmap == null && originPath != null && originPath.contains("/data/bbkcore/theme/")) {
                bitmap = decodeScaledFile("/system/etc/theme/" + ThemeUtils.getStyleNamePath() + styleCode + "/icons/" + iconName, iconSizeW, iconSizeH);
            }
            if (bitmap == null) {
                bitmap = decodeScaledFile("/system/etc/custom/localtheme/style/1/icons/" + iconName, iconSizeW, iconSizeH);
            }
            if (bitmap == null) {
                bitmap = decodeScaledFile("/system/etc/theme/" + ThemeUtils.getStyleNamePath() + 1 + "/icons/" + iconName, iconSizeW, iconSizeH);
            }
        } else {
            // Same order as the theme-icon chain above but through decodeFileScaled, so scaling is
            // gated by needsIconScaling.
            themePath = "/data/bbkcore/theme/icons/";
            bitmap = decodeFileScaled(themePath + iconName, "getAplusIconBitmap_6");
            if (bitmap == null && SingleAppMultiActivityManager.getInstance().isTogether() && "com.android.dialer.TwelveKeyDialer".equals(componentClassName)) {
                iconName = "com.android.dialer_" + iconSizeW + "x" + iconSizeH + ".png";
                bitmap = decodeFileScaled(themePath + iconName, "getAplusIconBitmap_2");
            }
            if (bitmap == null) {
                bitmap = decodeFileScaled(wallpaperPath + iconName, "getAplusIconBitmap_7");
            }
            if (bitmap == null) {
                bitmap = decodeFileScaled(custIcon_msStylePath + iconName, "getAplusIconBitmap_8");
            }
            if (bitmap == null && originPath != null && originPath.contains("/data/bbkcore/theme/")) {
                bitmap = decodeFileScaled("/system/etc/theme/" + ThemeUtils.getStyleNamePath() + styleCode + "/icons/" + iconName, "getAplusIconBitmap_9");
            }
            if (bitmap == null) {
                bitmap = decodeFileScaled("/system/etc/custom/localtheme/style/1/icons/" + iconName, "getAplusIconBitmap_10");
            }
            if (bitmap == null) {
                bitmap = decodeFileScaled("/system/etc/theme/" + ThemeUtils.getStyleNamePath() + 1 + "/icons/" + iconName, "getAplusIconBitmap_11");
            }
        }
        endTrace();
        return bitmap;
    }

    /**
     * The result depends only on screen state; width and height are not read, and iconScale is not
     * updated, so callers scale by whatever factor was last set.
     */
    public static boolean shouldScaleIcon(int width, int height) {
        return LauncherEnvironmentManager.getInstance().isResolutionModeSupported() && !ScreenScaler.getInstance().isScreen1440() && !ScreenScaler.getInstance().isScreen1260();
    }

    /**
     * Decodes at the file's own size; the size, layout and dock arguments are not read, and a
     * missing or undecodable file gives null.
     */
    public static Bitmap decodeIconFile(String path, int width, int height, int layoutType, boolean isDock, String traceName) {
        beginTrace(traceName);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        endTrace();
        return bitmap;
    }

    public static Bitmap decodeFileScaled(String path, String traceName) {
        beginTrace(traceName);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The gate is evaluated before iconScale is read as the argument, so the factor used is
        // the one needsIconScaling has just set.
        Bitmap result = (bitmap != null && needsIconScaling()) ? scaleBitmap(bitmap, iconScale) : bitmap;
        endTrace();
        return result;
    }

    /**
     * Unlike decodeFileScaled, the gate here leaves iconScale untouched, so the factor comes from
     * the last needsIconScaling or isScaledLayout call, or 0.75 after reset or at start.
     */
    public static Bitmap decodeScaledFile(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            if (shouldScaleIcon(width, height)) {
                return scaleBitmap(bitmap, iconScale);
            }
        }
        return bitmap;
    }

    /**
     * Looks for a package_WxH.png file under the directory given as tag, only when theme icons are
     * on and the component is the special activity; the bitmap argument is not read, and null
     * means no match.
     */
    public static Bitmap loadSizedIcon(Bitmap bitmap, String componentPackageName, String className, int width, int height, boolean isCloudApp, String tag) {
        if (ThemeUtils.shouldUseThemeIcons() && LauncherSpecialConstants.isStkOtherActivity(componentPackageName, className)) {
            // Example: package p at 144 by 144 becomes p_144x144.png; the char and int pieces join
            // as text because the left operand is already a String.
            String iconName = componentPackageName + '_' + width + 'x' + height + ".png";
            Bitmap b1 = decodeIconFile(tag + iconName, width, height, LayoutMetrics.getInstance().currentLayoutType(), isCloudApp, "getAplusIconBitmap_2");
            if (b1 != null) {
                return b1;
            }
        }
        return null;
    }

    /**
     * Drawables without a positive intrinsic size, such as a plain ColorDrawable whose intrinsic
     * size is -1, give null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        return drawableToBitmapSized(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * A null drawable still yields a transparent bitmap of the requested size; a non-positive size
     * gives null.
     */
    public static Bitmap drawableToBitmapSized(Drawable drawable, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        NightModeHelper.disableNightMode(canvas);
        if (drawable != null) {
            // copyBounds returns a separate Rect, so restoring it afterwards leaves the drawable's
            // layout elsewhere as it was.
            Rect preBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(preBounds);
        }
        return bitmap;
    }

    /**
     * Sides are rounded, e.g. 48 at 1.5 gives 72; a scale that rounds a side to 0 returns null
     * through drawableToBitmapSized.
     */
    public static Bitmap drawableToScaledBitmap(Drawable drawable, float scale) {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        return drawableToBitmapSized(drawable,
                Math.round(drawable.getIntrinsicWidth() * scale),
                Math.round(drawable.getIntrinsicHeight() * scale));
    }

    public static Bitmap decodeResourceTraced(Resources resources, int resId, String tag) {
        beginTrace(tag);
        Bitmap result = BitmapFactory.decodeResource(resources, resId);
        endTrace();
        return result;
    }

    public static Bitmap decodeStreamTraced(InputStream is, String tag) {
        beginTrace(tag);
        Bitmap result = BitmapFactory.decodeStream(is, null, null);
        endTrace();
        return result;
    }

    /**
     * Passing options lets callers read only the bounds or request sampling; rect receives the
     * image padding when one is given.
     */
    public static Bitmap decodeStreamWithOptionsTraced(InputStream is, Rect rect, Options options, String tag) {
        beginTrace(tag);
        Bitmap result = BitmapFactory.decodeStream(is, rect, options);
        endTrace();
        return result;
    }

    /**
     * The gate is isScaledLayout, which sets iconScale to 0.75 whenever it returns true, so this
     * path never scales by 6/7 or 2/3.
     */
    public static Bitmap decodeFileScaledIfLayout(String path, String tag) {
        beginTrace(tag);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap result = (bitmap != null && BitmapUtils.isScaledLayout()) ? scaleBitmap(bitmap, iconScale) : bitmap;
        endTrace();
        return result;
    }

    /**
     * Only 1260 screens go through scaleIfNeeded; elsewhere the input is returned as it is.
     */
    public static Bitmap applyScaleIfNeeded(Bitmap bitmap) {
        return ScreenScaler.getInstance().isScreen1260() ? BitmapUtils.scaleIfNeeded(bitmap) : bitmap;
    }

    public static Bitmap decodeByteArrayTraced(byte[] data, int offset, int length, String tag) {
        beginTrace(tag);
        Bitmap result = BitmapFactory.decodeByteArray(data, offset, length, null);
        endTrace();
        return result;
    }

    public static Bitmap decodeFileTraced(String path, String tag) {
        beginTrace(tag);
        Bitmap result = BitmapFactory.decodeFile(path);
        endTrace();
        return result;
    }

    /**
     * Two-pass decode: the first pass reads only the size, the second decodes with a sample size
     * aimed at a 438-pixel side times iconScale.
     */
    public static Bitmap decodeSampledFile(String path, String tag) {
        beginTrace(tag);
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Called only to refresh iconScale; its result is ignored, so after a false result the
        // last factor stays in use.
        BitmapUtils.needsIconScaling();
        // At 0.75 the target is 328.5, so an 876-pixel-square file gets sample size 3; an
        // unreadable file gets 1 and the second decode returns null.
        opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, iconScale * 438.0f, iconScale * 438.0f);
        opts.inJustDecodeBounds = false;
        Bitmap result = BitmapFactory.decodeFile(path, opts);
        endTrace();
        return result;
    }

    /**
     * Builds a workspace icon for a cell span: cuts the content out of originalBitmap, stretches
     * it to the span size minus padding, and draws it into a new bitmap of the physical size times
     * a layout factor, shifted by a style-dependent offset. Returns null for a null bitmap, a
     * non-positive physical size, or a cut that would leave the source.
     */
    public static Bitmap createExploreWorkspaceIcon(Bitmap originalBitmap, int physicalWidth, int physicalHeight, int iconType) {
        if (originalBitmap == null) {
            return null;
        }
        if (physicalWidth > 0 && physicalHeight > 0) {
            float s;
            int offset;
            boolean lowAnim = LauncherEnvironmentManager.getInstance().isAnimDisabled();
            int colRange, startY;
            // The type selects the span: 3 is one by one, 4 is two columns by one row, 5 is one
            // column by two rows, 6 is two by two; any other value falls back to one by one.
            if (iconType == 3) {
                colRange = 1;
                startY = 1;
            } else if (iconType == 4) {
                colRange = 2;
                startY = 1;
            } else if (iconType == 5) {
                colRange = 1;
                startY = 2;
            } else if (iconType == 6) {
                colRange = 2;
                startY = 2;
            } else {
                colRange = 1;
                startY = 1;
            }
            
            // The target size is the span in cells minus the content padding on both sides, e.g.
            // two cells of 270 with padding 12 give 540 - 24 = 516.
            int l = LauncherEnvironmentManager.getInstance().getCellWidth() * colRange;
            int startX = LauncherConfig.getInstance().getContentPadding();
            int m = 2 * (startX);
            int desiredWidth = l - m;
            int desiredHeight = LauncherEnvironmentManager.getInstance().getCellHeight() * startY - m;
            Resources res = LauncherApplication.getInstance().getResources();
            // The source span comes from per-cell dimension resources, with the transparent inset
            // removed from both ends of each axis; e.g. a 200 dimension with inset 10 over two
            // columns gives 400 - 20 = 380.
            int widthSrc = colRange * res.getDimensionPixelSize(2131169472);
            int heightSrc = startY * res.getDimensionPixelSize(2131169428);
            int orgIconTransparent = res.getDimensionPixelSize(2131169469);
            m = orgIconTransparent * 2;
            int orgIconWidth = widthSrc - m;
            int orgIconHeight = heightSrc - m;
            // Both the width and the height are validated so that the cut below stays inside the
            // source.
            if (orgIconTransparent + orgIconWidth > originalBitmap.getWidth() || orgIconTransparent + orgIconHeight > originalBitmap.getHeight()) {
                Logger.error("Launcher.BitmapUtils", "createScaledExploreWorkSpaceBitmap: x + width must be <= bitmap.width()   orgIconTransparent:" + orgIconTransparent + " orgIconWidth:" + orgIconWidth + " originalBitmap.getWidth:" + originalBitmap.getWidth());
                return null;
            }
            // Cuts from (inset, inset) so the transparent border is left out of the drawn content.
            Bitmap srcBmp = Bitmap.createBitmap(originalBitmap, orgIconTransparent, orgIconTransparent, orgIconWidth, orgIconHeight);
            CopyableBitmapDrawable bitmapDrawable = new CopyableBitmapDrawable(srcBmp);
            Canvas canvas = new Canvas();
            NightModeHelper.disableNightMode(canvas);
            // Layout type 4 shrinks the output to 0.8 of the physical size; the vertical offset
            // comes from the deform style (one, zero or default) and from whether animations are
            // disabled.
            if (!DeformIconStyleManager.getInstance().isDeformStyleOne()) {
                if (DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                    if (LayoutMetrics.getInstance().currentLayoutType() == 4) {
                        s = 0.8f;
                        offset = LauncherConfig.getInstance().getDeformZeroOffsetForLayout4(lowAnim);
                    } else {
                        s = 1.0f;
                        offset = LauncherConfig.getInstance().getDeformZeroOffset(lowAnim);
                    }
                } else if (LayoutMetrics.getInstance().currentLayoutType() == 4) {
                    s = 0.8f;
                    offset = LauncherConfig.getInstance().getDefaultOffsetForLayout4(lowAnim);
                } else {
                    s = 1.0f;
                    offset = LauncherConfig.getInstance().getDefaultOffset(lowAnim);
                }
            } else if (LayoutMetrics.getInstance().currentLayoutType() == 4) {
                s = 0.8f;
                offset = LauncherConfig.getInstance().getDeformOneOffsetForLayout4(lowAnim);
            } else {
                s = 1.0f;
                offset = LauncherConfig.getInstance().getDeformOneOffset(lowAnim);
            }
            // Example: physical 300x300 at 0.8 gives 240x240; content drawn at desiredWidth by
            // desiredHeight that reaches past this is clipped by the bitmap.
            Bitmap bitmap = Bitmap.createBitmap((int) (((float) physicalWidth) * s), (int) (((float) physicalHeight) * s), Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            Rect preBounds = bitmapDrawable.getBounds();
            // The translation places the content at the content padding horizontally and at the
            // style offset vertically.
            canvas.translate((float) startX, (float) (offset));
            bitmapDrawable.setBounds(0, 0, desiredWidth, desiredHeight);
            bitmapDrawable.draw(canvas);
            bitmapDrawable.setBounds(preBounds);
            // The cut-out is recycled after drawing, and nothing later reads it.
            srcBmp.recycle();
            return bitmap;
        }
        return null;
    }
}
