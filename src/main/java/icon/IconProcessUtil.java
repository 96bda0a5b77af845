/*
 * Utility methods that turn launcher icons into bitmaps and measure their pixels. They load the
 * calendar background, render drawables into bitmaps, stack one icon over another, dim icons, and
 * find where an icon's opaque area starts and ends. The redraw chain goes redrawDefaultIcon →
 * redrawIcon → redrawIconBySystem. It tries the system path first, falls back to ImageUtil, then
 * applies limitIconSize and a validity check. Shape measurement goes getSymmetricRadius →
 * computeSymmetricRadius → computeOutlineRect then computeOutlineRadii. The overlay methods use
 * its -1 or radius result and the filled Rect to place the top layer. computeOutlineRect writes
 * the static mTopPoint and mLeftPoint, and computeSymmetricRadius reads them back, so those two
 * calls must run in that order.
 */
package icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.content.ImageUtil;

import app.launcher.settings.ScreenScaler;
import app.nightmode.NightModeHelper;
import app.theme.ThemeUtils;
import calendar.icon.DynamicIconBase;
import compat.reflection.IconRedrawReflection;
import sysutil.SystemServices;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import log2.Logger;

public class IconProcessUtil {
    private static final String TAG = "IconProcessUtil";
    /**
     * Alpha cutoff shared by the outline scans: a pixel counts as part of the icon only when its
     * alpha is strictly above this value. It is public and not final, so a change here alters
     * computeOutlineRect and computeOutlineRadii everywhere.
     */
    public static int OUTLINE_ALPHA_THRESHOLD = 100;
    /**
     * Shared scratch point {x, y} of the first opaque pixel in the topmost opaque row.
     * computeOutlineRect writes it and computeSymmetricRadius reads it, so each call overwrites
     * the result of the previous one.
     */
    public static int[] mTopPoint = new int[2];
    /**
     * Shared scratch point {x, y} of the first opaque pixel, scanning top to bottom, in the
     * leftmost opaque column. It follows the same write-then-read order as mTopPoint.
     */
    public static int[] mLeftPoint = new int[2];

    /**
     * Builds base path + calendar package + "/res/" + a density folder + "calendar_bg.png", and
     * decodes that file. Density 3.0 selects the xxhdpi folder. A density outside 1.5, 2.0, 3.0
     * and 4.0 (such as 2.75) appends no folder or file name. When the decode returns null, the
     * bundled calendar_bg_icon resource is used instead.
     */
    public static Bitmap obtainCalendarIcon(Context context) {
        String strMiddBgPath = DynamicIconBase.getBasePath();
        ComponentName componetname = LauncherSpecialConstants.calendarMainActivity;
        float density = context.getResources().getDisplayMetrics().density;
        StringBuilder stringBuilder = new StringBuilder(strMiddBgPath);
        String packageName = componetname.getPackageName();
        stringBuilder.append(packageName).append("/").append("res/");
        if (density == 1.5f) {
            stringBuilder.append("drawable-sw360dp-hdpi/").append("calendar_bg.png");
        } else if (density == 2.0f) {
            stringBuilder.append("drawable-sw360dp-xhdpi/").append("calendar_bg.png");
        } else if (density == 3.0f) {
            stringBuilder.append("drawable-sw360dp-xxhdpi/").append("calendar_bg.png");
        } else if (density == 4.0f) {
            stringBuilder.append("drawable-sw360dp-xxxhdpi/").append("calendar_bg.png");
        }
        String calendarBgPath = stringBuilder.toString();
        Bitmap bitmap = BitmapUtils.decodeFileScaled(calendarBgPath, "ObtainCalendarIcon_1");
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeResourceTraced(context.getResources(),
                    R.drawable.calendar_bg_icon, "ObtainCalendarIcon_2");
        }
        return bitmap;
    }

    /**
     * 检测图片是否有效
     * @param bitmap 图片对象
     * @return true:有效的 false：无效的
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        // Samples the main diagonal from (0,0) with step width/50 and stops at the shorter side.
        // Width 100 gives step 2 and points (0,0), (2,2) and so on. Widths of 50 or less are
        // rejected before the loop, so the step is never 0. The bitmap is valid only when more
        // than 5 sampled pixels are non-zero.
        Logger.debug(TAG, "checkBitmapValid: start");
        if (bitmap != null && !bitmap.isRecycled()) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            if (bitmapWidth > 0 && bitmapHeight > 0) {
                if (bitmapWidth <= 50) {
                    return false;
                }

                int count = 0;

                // 沿对角线按步长采样
                for (int x = 0, skip = bitmapWidth / 50; x < bitmapWidth && x < bitmapHeight; x += skip) {
                    if (bitmap.getPixel(x, x) != 0) {
                        ++count;
                    }
                }

                Logger.debug(TAG, "checkBitmapValid: end");
                return count > 5;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Walks both diagonals of rect inward from each corner to the first pixel with alpha above
     * OUTLINE_ALPHA_THRESHOLD. radius[0] is the distance between the hits found from the top-left
     * and bottom-right corners. radius[1] is the distance between the hits found from the
     * top-right and bottom-left corners. A walk that finds nothing leaves its point at (0,0).
     * Indexes are y * bitmapWidth + x, so rect must lie inside the bitmap.
     */
    public static void computeOutlineRadii(double[] radius, Rect rect, int[] pixels, Bitmap bitmap) {
        int minX = rect.left;
        int maxX = rect.right;
        int minY = rect.top;
        int maxY = rect.bottom;
        int[] top = new int[2];
        int[] right = new int[2];
        int[] bottom = new int[2];
        int[] left = new int[2];

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        pixels = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        int x;
        int y;
        for (x = minX, y = minY; x < maxX && y < maxY; ++x, ++y) {
            int pixel = pixels[y * bitmapWidth + x];
            // The top byte of an ARGB int is the alpha. The mask removes the sign extension from
            // the shift, so 0x80112233 gives 128 and not a negative value.
            int alpha = (pixel >> 24) & 0xFF;
            if (alpha > OUTLINE_ALPHA_THRESHOLD) {
                top[0] = x;
                top[1] = y;
                break;
            }
        }

        for (x = maxX - 1, y = maxY - 1; x >= minX && y >= minY; --x, --y) {
            int pixel = pixels[y * bitmapWidth + x];
            int alpha = (pixel >> 24) & 0xFF;
            if (alpha > OUTLINE_ALPHA_THRESHOLD) {
                bottom[0] = x;
                bottom[1] = y;
                break;
            }
        }

        for (x = maxX, y = minY; x >= minX && y < maxY; --x, ++y) {
            int pixel = pixels[y * bitmapWidth + x];
            int alpha = (pixel >> 24) & 0xFF;
            if (alpha > OUTLINE_ALPHA_THRESHOLD) {
                right[0] = x;
                right[1] = y;
                break;
            }
        }

        for (x = minX, y = maxY - 1; x < maxX && y >= minY; ++x, --y) {
            int pixel = pixels[y * bitmapWidth + x];
            int alpha = (pixel >> 24) & 0xFF;
            if (alpha > OUTLINE_ALPHA_THRESHOLD) {
                left[0] = x;
                left[1] = y;
                break;
            }
        }

        // For a square opaque icon both diagonals have the same opaque length. A difference of 10
        // or more is later treated as a non-symmetric shape.
        double radius0 = Math.sqrt((double) ((bottom[0] - top[0]) * (bottom[0] - top[0]) + (bottom[1] - top[1]) * (bottom[1] - top[1])));
        double radius1 = Math.sqrt((double) ((left[0] - right[0]) * (left[0] - right[0]) + (left[1] - right[1]) * (left[1] - right[1])));
        radius[0] = radius0;
        radius[1] = radius1;
    }

    /**
     * Returns early and leaves rect untouched when bitmap is null or recycled. Otherwise four
     * scans run: rows from the top, columns from the left, columns from the right, rows from the
     * bottom. Each stops at the first pixel with alpha above the threshold. right and bottom hold
     * the index of the last opaque column and row, not one past it. If nothing is opaque, rect
     * becomes (0, 0, width, height).
     */
    public static void computeOutlineRect(Bitmap bitmap, Rect rect) {
        if (bitmap == null) {
            Logger.debug(TAG, "computeOutlineRect bitmap is null");
            return;
        }

        if (bitmap.isRecycled()) {
            Logger.debug(TAG, "computeOutlineRect bitmap is recycled");
            return;
        }

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int x;
        int y;
        int width1 = bitmap.getWidth();
        int height = bitmap.getHeight();
        int top = 0;
        // Here x runs over rows and y1 over columns. y only serves as a found flag, set to 0 to
        // end both loops. mTopPoint is stored as {column, row}.
        for (x = 0, y = 1; x < height && y != 0; ++x) {
            for (int y1 = 0; y1 < width1 && y != 0; ++y1) {
                if (Color.alpha(pixels[x * width1 + y1]) > OUTLINE_ALPHA_THRESHOLD) {
                    mTopPoint[0] = y1;
                    mTopPoint[1] = x;
                    top = x;
                    y = 0;
                    break;
                }
            }
        }

        int left = 0;
        // Column-major scan. The first hit gives the left edge and, through mLeftPoint, the
        // topmost opaque row in that column.
        for (x = 0, y = 1; x < width1 && y != 0; ++x) {
            for (int y1 = 0; y1 < height && y != 0; ++y1) {
                if (Color.alpha(pixels[y1 * width1 + x]) > OUTLINE_ALPHA_THRESHOLD) {
                    mLeftPoint[0] = x;
                    mLeftPoint[1] = y1;
                    left = x;
                    y = 0;
                    break;
                }
            }
        }

        int right = width1;

        for (x = width1 - 1, y = 1; x >= 0 && y != 0; --x) {
            for (int y1 = 0; y1 < height && y != 0; ++y1) {
                if (Color.alpha(pixels[y1 * width1 + x]) > OUTLINE_ALPHA_THRESHOLD) {
                    right = x;
                    y = 0;
                    break;
                }
            }
        }

        int bottom = height;

        for (x = height - 1, y = 1; x >= 0 && y != 0; --x) {
            for (int x1 = 0; x1 <= width1 - 1 && y != 0; ++x1) {
                if (Color.alpha(pixels[x * width1 + x1]) > OUTLINE_ALPHA_THRESHOLD) {
                    bottom = x;
                    y = 0;
                    break;
                }
            }
        }

        rect.set(left, top, right, bottom);
    }

    /**
     * Returns an estimated corner radius for a roughly square, rounded icon, or -1. Example: a
     * 100x100 icon whose top point is (20,4) and left point is (4,20) gives radiusX = radiusY =
     * 16. 16 is below 25, a quarter of each side, so 16 is returned. The rect argument is filled
     * with the opaque bounds as a side effect, and the overlay methods use it.
     */
    public static int computeSymmetricRadius(int[] pixels, Bitmap bitmap, Rect rect) {
        int width1 = bitmap.getWidth();
        int height = bitmap.getHeight();
        double[] radius = new double[2];
        // computeOutlineRect must run first. It fills rect and the static mTopPoint and mLeftPoint
        // read below.
        computeOutlineRect(bitmap, rect);
        computeOutlineRadii(radius, rect, pixels, bitmap);
        boolean isSymmetrical = true;
        if (Math.abs(radius[0] - radius[1]) >= 10.0D) {
            isSymmetrical = false;
        }

        // The top point lies where the top edge leaves its rounded corner, and the left point
        // where the left edge does. Their horizontal and vertical offsets approximate the corner
        // curve.
        int radiusX = Math.abs(mTopPoint[0] - mLeftPoint[0]);
        int radiusY = Math.abs(mTopPoint[1] - mLeftPoint[1]);
        float longSide;
        int shortSide;
        if (rect.width() > rect.height()) {
            longSide = rect.width() * 1.0F;
            shortSide = rect.height();
        } else {
            longSide = rect.height() * 1.0F;
            shortSide = rect.width();
        }

        int radiusXY = Math.min(radiusX, radiusY);
        Logger.info2(TAG, "isSymmetrical : " + isSymmetrical + ", width is: " + width1 + ",height is: "
                + height + ", radiusX is: " + radiusX + ", radiusY is:" + radiusY);
        // All five conditions must hold. If the opaque rect has a zero short side, the float
        // division yields infinity or NaN, the ratio test fails, and -1 is returned.
        if (isSymmetrical && (longSide / shortSide) < 1.1F && radiusXY < (double) width1 * 0.25D && radiusXY < (double) height * 0.25D && Math.abs(radiusX - radiusY) < 11) {
            return radiusXY;
        }

        return -1;
    }

    /**
     * A lighter outline pass that reads only the middle row for left and right and the middle
     * column for top and bottom. The horizontal cutoff is alpha above 5 and the vertical cutoff is
     * alpha above 20. Any edge that is not found keeps its full-bitmap default of 0 or
     * width/height.
     */
    public static void computeSystemIconOutlineRect(Bitmap bitmap, Rect rect) {
        if (bitmap == null) {
            Logger.debug(TAG, "computeSystemIconOutlineRect bitmap is null !");
            return;
        }

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = 0;
        int top = 0;
        int right = width;
        int bottom = height;

        int x;
        int y;
        for (x = 0, y = height / 2; x < width; ++x) {
            int a = Color.alpha(pixels[y * width + x]);
            if (a > 5) {
                left = x;
                break;
            }
        }

        for (x = 0; x < height; ++x) {
            int a2 = Color.alpha(pixels[x * width + width / 2]);
            if (a2 > 20) {
                top = x;
                break;
            }
        }

        for (x = width - 1, y = height / 2; x >= 0; --x) {
            int a3 = Color.alpha(pixels[y * width + x]);
            if (a3 > 5) {
                right = x;
                break;
            }
        }

        for (x = height - 1; x >= 0; --x) {
            int a2 = Color.alpha(pixels[x * width + width / 2]);
            if (a2 > 20) {
                bottom = x;
                break;
            }
        }

        rect.set(left, top, right, bottom);
    }

    /**
     * Loads a drawable named by a shortcut's package and resource name from that package's
     * resources and redraws it. With null type and package arguments, getIdentifier needs
     * resourceName in the full "package:type/name" form. An unknown name gives id 0, getDrawable
     * then throws, and the catch turns this and any other failure into null.
     */
    public static Bitmap getShortcutIcon(Intent.ShortcutIconResource resInfo, Context context) {
        if (resInfo != null && context != null) {
            PackageManager pm = SystemServices.getPackageManager();
            try {
                Resources resources = pm.getResourcesForApplication(resInfo.packageName);
                if (resources != null) {
                    int id = resources.getIdentifier(resInfo.resourceName, (String) null, (String) null);
                    Drawable icon = resources.getDrawable(id, null);
                    if (icon != null) {
                        return redrawDefaultIcon(context, icon);
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * A BitmapDrawable returns its own backing bitmap, not a new one, so changing or recycling the
     * result affects the drawable. Other drawables are drawn into a new ARGB_8888 bitmap. A
     * negative intrinsic size, as sizeless drawables report, is replaced by the launcher's max
     * icon size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Canvas canvas = new Canvas();
            NightModeHelper.resetNightMode(canvas);
            LauncherEnvironmentManager LEM = LauncherEnvironmentManager.getInstance();
            int origWidth = drawable.getIntrinsicWidth();
            int origHeight = drawable.getIntrinsicHeight();
            int width = LEM.getMaxIconSize();
            int height = LEM.getMaxIconSize();
            if (origWidth < 0 || origHeight < 0) {
                if (origWidth < 0) {
                    origWidth = width;
                }

                if (origHeight < 0) {
                    origHeight = height;
                }
            }

            // Keeps the intrinsic size unless its area exceeds the max-size square. Example with
            // max 192: a 100x150 drawable (15000 ≤ 36864) stays 100x150, while a 300x300 drawable
            // is drawn at 192x192.
            if (width == -1 || height == -1 || origWidth * origHeight <= height * width) {
                width = origWidth;
                height = origHeight;
            }

            canvas.setBitmap(null);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Draws bottomLayer then topLayer into one bitmap, so the top layer covers the bottom one.
     * Both are stretched to the top layer's intrinsic size. The max icon size is used only when
     * that size is negative. Returns null when either layer is null.
     */
    public static Bitmap overlayDrawables(Drawable topLayer, Drawable bottomLayer) {
        if (topLayer != null && bottomLayer != null) {
            Bitmap bitmap = null;
            Canvas canvas = new Canvas();
            NightModeHelper.resetNightMode(canvas);
            LauncherEnvironmentManager LEM = LauncherEnvironmentManager.getInstance();
            int origWidth = topLayer.getIntrinsicWidth();
            int origHeight = topLayer.getIntrinsicHeight();
            int width = LEM.getMaxIconSize();
            int height = LEM.getMaxIconSize();
            if (origWidth < 0 || origHeight < 0) {
                if (origWidth < 0) {
                    origWidth = width;
                }

                if (origHeight < 0) {
                    origHeight = height;
                }
            }

            width = origWidth;
            height = origHeight;
            canvas.setBitmap(null);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            bottomLayer.setBounds(0, 0, width, height);
            bottomLayer.draw(canvas);
            topLayer.setBounds(0, 0, width, height);
            topLayer.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * The launcher's icon bitmap of a drawable, shrunk to the icon size (IconUtilities).
     */
    public static Bitmap createIconBitmap(Context context, Drawable icon) {
        // Delegates to IconUtilities and only swaps the argument order.
        return IconUtilities.createIconBitmap(icon, context);
    }

    /**
     * Renders the drawable into a square bitmap whose side is the icon_real_size dimension in
     * pixels.
     */
    public static Bitmap toIconSizeBitmap(Context context, Drawable draw) {
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_real_size);
        return BitmapUtils.drawableToBitmapSized(draw, iconSize, iconSize);
    }

    /**
     * Scales topBitmap so its opaque extent lines up with bottomBitmap's and draws it over a copy
     * of bottomBitmap. Example: bottom and top are both 100x100 and both report getCornerRadius
     * 95. Then bWidthCapacity is 5 and tWidthNeedResize is 5, so widthScale1 = 0/100 + 1 = 1. With
     * top 50x50 and corner value 45 instead: tWidthNeedResize = 5 * 2 = 10, widthScale1 = 5/100 +
     * 2 = 2.05, and the +0.01 for a smaller top layer gives 2.06.
     */
    public static Bitmap overlayScaledBitmap(Bitmap bottomBitmap, Bitmap topBitmap) {
        if (bottomBitmap != null && topBitmap != null) {
            int topWidth = topBitmap.getWidth();
            int topHeight = topBitmap.getHeight();
            int bottomWidth = bottomBitmap.getWidth();
            int bottomHeight = bottomBitmap.getHeight();
            float bCornerRadius = (float) getCornerRadius(bottomBitmap);
            Rect rect = new Rect();
            int sysCornerRadius = getSymmetricRadius(bottomBitmap, rect);
            // A negative result means the bottom icon was not judged a symmetric rounded square.
            // With the feature switch on, the capacity then comes from the opaque rect's right and
            // bottom edges instead.
            if (sysCornerRadius < 0) {
                boolean featureSwitchOn = LauncherUtilities.isFeatureSwitchOn();
                if (featureSwitchOn) {
                    bCornerRadius = (float) Math.min(rect.right, rect.bottom);
                }
            }

            float bWidthCapacity = (float) bottomWidth - bCornerRadius;
            float bHeightCapacity = (float) bottomHeight - bCornerRadius;
            float scaledCornerRadiusX = (float) bottomWidth / (float) topWidth;
            float scaledCornerRadiusY = (float) bottomHeight / (float) topHeight;
            float tCornerRadius = (float) getCornerRadius(topBitmap);
            float tWidthNeedResize = (float) topWidth - tCornerRadius;
            float tHeightNeedResize = (float) topHeight - tCornerRadius;
            tWidthNeedResize *= scaledCornerRadiusX;
            tHeightNeedResize *= scaledCornerRadiusY;
            float widthScale1 = tWidthNeedResize - bWidthCapacity;
            float heightScale1 = tHeightNeedResize - bHeightCapacity;
            widthScale1 = widthScale1 / (float) bottomWidth + scaledCornerRadiusX;
            heightScale1 = heightScale1 / (float) bottomHeight + scaledCornerRadiusY;
            if (bottomWidth > topWidth) {
                heightScale1 = (float) ((double) heightScale1 + 0.01D);
                widthScale1 = (float) ((double) widthScale1 + 0.01D);
            }

            Matrix matrix = new Matrix();
            matrix.postScale(widthScale1, heightScale1);
            Bitmap resizedBitmap = Bitmap.createBitmap(topBitmap, 0, 0, topWidth, topHeight, matrix, true);
            Bitmap bmOverlay = Bitmap.createBitmap(bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            Paint paint = new Paint();
            canvas.drawBitmap(bottomBitmap, 0.0F, 0.0F, paint);
            // For a non-symmetric bottom icon with the switch on, the top layer moves along the
            // longer axis by the gap between the rect's right and bottom edges. Right 96 and
            // bottom 90 give an x offset of 6.
            if (sysCornerRadius < 0) {
                boolean bIsRightGreater = LauncherUtilities.isFeatureSwitchOn();
                if (bIsRightGreater) {
                    bIsRightGreater = rect.right > rect.bottom;
                    if (bIsRightGreater) {
                        canvas.drawBitmap(resizedBitmap, (float) (rect.right - rect.bottom), 0.0F, paint);
                    } else {
                        canvas.drawBitmap(resizedBitmap, 0.0F, (float) (rect.bottom - rect.right), paint);
                    }
                } else {
                    canvas.drawBitmap(resizedBitmap, 0.0F, 0.0F, paint);
                }
            } else {
                canvas.drawBitmap(resizedBitmap, 0.0F, 0.0F, paint);
            }

            canvas.save();
            canvas.restore();
            resizedBitmap.recycle();
            return bmOverlay;
        } else {
            return null;
        }
    }

    /**
     * Rejects null and empty bitmaps, then dims through a BitmapDrawable wrapper so the same path
     * serves bitmaps and drawables.
     */
    public static Bitmap dimBitmap(Resources res, Bitmap bitmap) {
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            Drawable d = new BitmapDrawable(res, bitmap);
            return dimDrawableToBitmap(d);
        } else {
            return null;
        }
    }

    /**
     * Multiplies red, green and blue by 0.45 and keeps alpha, so a channel value of 200 becomes 90
     * while transparency is unchanged. A BitmapDrawable is sized from its bitmap and other
     * drawables from their intrinsic size. A size of 0 or less returns null.
     */
    public static Bitmap dimDrawableToBitmap(Drawable d) {
        Bitmap bitmap = null;
        if (d == null) {
            return null;
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setScale(0.45F, 0.45F, 0.45F, 1.0F);
            d.setColorFilter(new ColorMatrixColorFilter(matrix));
            boolean isBitmapDrawable = d instanceof BitmapDrawable;
            if (isBitmapDrawable && ((BitmapDrawable) d).getBitmap() == null) {
                return null;
            } else {
                int srcWidth = isBitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : d.getIntrinsicWidth();
                int srcHeight = isBitmapDrawable ? ((BitmapDrawable) d).getBitmap().getHeight() : d.getIntrinsicHeight();
                if (srcWidth > 0 && srcHeight > 0) {
                    bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    NightModeHelper.disableNightMode(canvas);
                    d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    d.draw(canvas);
                    // The filter is set on the caller's drawable, so clearing it after drawing
                    // leaves that drawable undimmed for later use.
                    d.clearColorFilter();
                }

                return bitmap;
            }
        }
    }

    /**
     * Returns null for a null drawable or context, or when dimming yields no bitmap. Otherwise it
     * wraps the dimmed bitmap in a CopyableBitmapDrawable built on the context's resources.
     */
    public static Drawable createDimmedDrawable(Context context, Drawable d) {
        if (d != null && context != null) {
            Bitmap bmp = dimDrawableToBitmap(d);
            if (bmp == null) {
                return null;
            } else {
                Drawable ret = new CopyableBitmapDrawable(context.getResources(), bmp);
                return ret;
            }
        } else {
            return null;
        }
    }

    /**
     * Draws topBitmap at its natural size over a copy of bottomBitmap. The position follows the
     * same rule as overlayScaledBitmap: the origin, or a shift by the right/bottom gap of the
     * opaque rect when the bottom icon is not symmetric and the feature switch is on.
     */
    public static Bitmap overlayCloneFlag(Bitmap bottomBitmap, Bitmap topBitmap, int bottomColor) {
        if (bottomBitmap != null && topBitmap != null) {
            int topWidth = topBitmap.getWidth();
            int topHeight = topBitmap.getHeight();
            int bottomWidth = bottomBitmap.getWidth();
            int bottomHeight = bottomBitmap.getHeight();
            Rect rect = new Rect();
            int sysCornerRadius = getSymmetricRadius(bottomBitmap, rect);
            float widthScale1 = 1.0f;
            float heightScale1 = 1.0f;
            Matrix matrix = new Matrix();
            matrix.postScale(widthScale1, heightScale1);
            Bitmap resizedBitmap = Bitmap.createBitmap(topBitmap, 0, 0, topWidth, topHeight, matrix, true);
            Bitmap bmOverlay = Bitmap.createBitmap(bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            Paint paint = new Paint();
            canvas.drawBitmap(bottomBitmap, 0.0F, 0.0F, paint);
            if (sysCornerRadius < 0) {
                boolean bIsRightGreater = LauncherUtilities.isFeatureSwitchOn();
                if (bIsRightGreater) {
                    bIsRightGreater = rect.right > rect.bottom;
                    if (bIsRightGreater) {
                        canvas.drawBitmap(resizedBitmap, (float) (rect.right - rect.bottom), 0.0F, paint);
                    } else {
                        canvas.drawBitmap(resizedBitmap, 0.0F, (float) (rect.bottom - rect.right), paint);
                    }
                } else {
                    canvas.drawBitmap(resizedBitmap, 0.0F, 0.0F, paint);
                }
            } else {
                canvas.drawBitmap(resizedBitmap, 0.0F, 0.0F, paint);
            }

            canvas.save();
            canvas.restore();
            // With a scale of 1, createBitmap may hand back the source bitmap itself. The check
            // keeps the caller's topBitmap from being recycled.
            if (resizedBitmap != topBitmap) {
                resizedBitmap.recycle();
            }
            return bmOverlay;
        } else {
            Logger.debug(TAG, "getExploreWorkspaceCloneAppIcon sourceBitmap=" + bottomBitmap + ";cloneFlagBitmap=" + topBitmap);
            return null;
        }
    }

    // 方向码：1001/1002 表示 x 递增/递减，1003/1004 表示 y 递增/递减
    public static int[] scanForOpaquePixel(int startingColumn, int startingRow, int horizontalStep, int verticalStep, boolean isHorizontal, int[] scanpixels, int width, int height) {
        // Any code pair other than the first three is treated as 1002/1004, scanning x and y
        // downward. A rising index stops before width or height, and a falling index stops at 0
        // inclusive.
        boolean horizontalFlag = false;
        boolean verticalFlag = false;
        int xlimit = 0;
        int ylimit = 0;
        int[] position = new int[2];
        if (horizontalStep == 1001 && verticalStep == 1003) {
            horizontalFlag = true;
            verticalFlag = true;
            xlimit = width;
            ylimit = height;
        } else if (horizontalStep == 1001 && verticalStep == 1004) {
            horizontalFlag = true;
            verticalFlag = false;
            xlimit = width;
            ylimit = 0;
        } else if (horizontalStep == 1002 && verticalStep == 1003) {
            horizontalFlag = false;
            verticalFlag = true;
            xlimit = 0;
            ylimit = height;
        } else {
            horizontalFlag = false;
            verticalFlag = false;
            xlimit = 0;
            ylimit = 0;
        }

        int x,
                y;
        boolean found = false;

        // When isHorizontal is true the outer loop walks columns, so the result is a hit in the
        // first column reached that has an opaque pixel. Otherwise the outer loop walks rows. The
        // inner break ends only the inner loop, and the !found test ends the outer one.
        if (isHorizontal) {
            if (horizontalFlag) {
                for (x = startingColumn; x < xlimit && !found; ++x) {
                    if (verticalFlag) {
                        for (y = startingRow; y < ylimit; ++y) {
                            if (isOpaque(scanpixels[y * width + x])) {
                                position[0] = x;
                                position[1] = y;
                                found = true;
                                break;
                            }
                        }
                    } else {
                        for (y = startingRow; y >= ylimit; --y) {
                            if (isOpaque(scanpixels[y * width + x])) {
                                position[0] = x;
                                position[1] = y;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                for (x = startingColumn; x >= xlimit && !found; --x) {
                    if (verticalFlag) {
                        for (y = startingRow; y < ylimit; ++y) {
                            if (isOpaque(scanpixels[y * width + x])) {
                                position[0] = x;
                                position[1] = y;
                                found = true;
                                break;
                            }
                        }
                    } else {
                        for (y = startingRow; y >= ylimit; --y) {
                            if (isOpaque(scanpixels[y * width + x])) {
                                position[0] = x;
                                position[1] = y;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
        } else if (verticalFlag) {
            for (y = startingRow; y < ylimit && !found; ++y) {
                if (horizontalFlag) {
                    for (x = startingColumn; x < xlimit; ++x) {
                        if (isOpaque(scanpixels[y * width + x])) {
                            position[0] = x;
                            position[1] = y;
                            found = true;
                            break;
                        }
                    }
                } else {
                    for (x = startingColumn; x >= xlimit; --x) {
                        if (isOpaque(scanpixels[y * width + x])) {
                            position[0] = x;
                            position[1] = y;
                            found = true;
                            break;
                        }
                    }
                }
            }
        } else {
            for (y = startingRow; y >= ylimit && !found; --y) {
                if (horizontalFlag) {
                    for (x = startingColumn; x < xlimit; ++x) {
                        if (isOpaque(scanpixels[y * width + x])) {
                            position[0] = x;
                            position[1] = y;
                            found = true;
                            break;
                        }
                    }
                } else {
                    for (x = startingColumn; x >= xlimit; --x) {
                        if (isOpaque(scanpixels[y * width + x])) {
                            position[0] = x;
                            position[1] = y;
                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        // If no opaque pixel is found this is {0, 0}, which looks the same as a hit at the origin.
        // The start coordinates must lie inside the pixel array.
        return position;
    }

    /**
     * Returns -1 for a null bitmap or when no pixel has alpha 255. In ARGB, -1 is also opaque
     * white, so a white result cannot be told apart from "none". The break leaves only the inner
     * loop, so each later row with a fully opaque pixel overwrites color. The value returned comes
     * from the lowest such row.
     */
    public static int getOpaquePixelColor(Bitmap bitmap) {
        int color = -1;
        if (bitmap == null) {
            return color;
        } else {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int x;
            int y;
            for (x = 0; x < bitmapHeight; ++x) {
                for (y = 0; y < bitmapWidth; ++y) {
                    if (Color.alpha(pixels[x * bitmapWidth + y]) == 255) {
                        color = bitmap.getPixel(y, x);
                        break;
                    }
                }
            }
            return color;
        }
    }

    /**
     * 限制生成图标的最小尺寸
     *
     * @param source 图标资源
     */
    public static Bitmap limitIconSize(Bitmap source) {
        // Does nothing unless source is non-null and isFosUpdate holds. On 720 screens, and
        // separately on 1080 screens, an icon is enlarged only when both sides are below the size
        // limit for that screen.
        if (source != null && LauncherUtilities.isFosUpdate()) {
            int shouldMinSize = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_min_size_75);
            int minSize = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_min_size);
            if (ScreenScaler.getInstance().isScreen720() && source.getWidth() < shouldMinSize && source.getHeight() < shouldMinSize) {
                source = BitmapUtils.resizeBitmap(source, shouldMinSize, shouldMinSize);
            }

            if (ScreenScaler.getInstance().isScreen1080() && source.getWidth() < minSize && source.getHeight() < minSize) {
                source = BitmapUtils.resizeBitmap(source, minSize, minSize);
            }

            // This resize runs whatever the current size is, so with redraw enabled and the theme
            // check false the icon always ends at icon_min_size, larger icons included.
            if (LauncherEnvironmentManager.getInstance().isIconRedrawEnabled() && !ThemeUtils.isOriginOsTheme()) {
                source = BitmapUtils.resizeBitmap(source, minSize, minSize);
            }
        }

        return source;
    }

    /**
     * The bitmap must be non-null and not recycled, since its pixels are read before any check.
     * rect is filled with the opaque bounds for the caller.
     */
    public static int getSymmetricRadius(Bitmap bitmap, Rect rect) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0,
                0, bitmap.getWidth(), bitmap.getHeight());
        return computeSymmetricRadius(pixels, bitmap, rect);
    }

    /**
     * Scans rows upward from the bottom-right, moving right to left within each row, for the first
     * pixel with alpha of 128 or more, and returns the larger of its x and y. For a 100x100 icon
     * whose lowest opaque row is 95, the result is 95, so the value is close to the icon's lower
     * opaque extent.
     */
    public static int getCornerRadius(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0,
                0, width, height);
        int[] scanB2T = scanForOpaquePixel(width - 1, height - 1, 1002, 1004, false, pixels, width, height);
        return Math.max(scanB2T[0], scanB2T[1]);
    }


    //CHECKSTYLE:OFF
    // alpha 不低于 128 的像素值为负数
    public static boolean isOpaque(int alpha) {
        // Takes a whole ARGB pixel. 0x80000000 is negative and counts as opaque, while 0x7FFFFFFF
        // is positive and does not.
        return alpha < 0;
    }
    //CHECKSTYLE:ON

    /**
     * 检测图片是否有效
     *
     * @param bitmap 图片对象
     * @return true:有效的 false：无效的
     */
    public static boolean hasEnoughOpaquePixels(Bitmap bitmap) {
        // Reads every pixel and samples about ten indexes evenly spaced by max/10, counting any
        // non-zero ARGB value. More than 5 hits are needed. A 100x100 bitmap is sampled at indexes
        // 0, 1000 and so on up to 9000, while an 11-pixel bitmap gets step 1 and is sampled 11
        // times.
        if (bitmap != null && !bitmap.isRecycled()) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                int max = bitmapHeight * bitmapWidth;
                if (max <= 10) {
                    return false;
                } else {
                    int nonZeroCount = 0;
                    int stepHeight = max / 10;
                    int[] ints = new int[max];
                    bitmap.getPixels(ints, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                    for (int index = 0; index < max; index += stepHeight) {
                        int ARGB = ints[index];
                        if (ARGB != 0) {
                            nonZeroCount += 1;
                        }
                    }

                    return nonZeroCount > 5;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Deprecated
    public static Bitmap redrawDefaultIcon(Context context, Drawable icon) {
        if (icon == null) {
            return null;
        }
        // The same value goes in as both package and activity name.
        String componentInfo = "";
        return redrawIcon(context, componentInfo, componentInfo, icon);
    }

    public static Bitmap redrawIcon(Context context, String pkgName, String activityName, Drawable icon) {
        return redrawIconBySystem(context, pkgName, activityName, icon, false);
    }

    /**
     * The reflection-based system renderer is tried first. If it returns null, ImageUtil redraws
     * the icon, and its exceptions are logged and leave the result null. The result, which may be
     * null, always passes through limitIconSize. The validity check only logs and does not change
     * what is returned.
     */
    public static Bitmap redrawIconBySystem(Context context, String pkgName, String activityName, Drawable icon, boolean forceRedraw) {
        TraceHelper.PerfTracer.begin("reDrawIconBySystem_" + pkgName);
        // 优先由系统进行图标处理
        Bitmap processedBitmap = IconRedrawReflection.createIconBitmap(context, pkgName, activityName, icon, forceRedraw);
        Logger.debugDisabled(TAG, "pkgName: " + pkgName + ", " + activityName + ", processedBitmap: " + processedBitmap);
        TraceHelper.PerfTracer.end();
        // The two trace sections are paired begin/end calls. The first section covers the system
        // call and the second covers the fallback, resize and check.
        TraceHelper.PerfTracer.begin("reDrawIconBySystemP2");
        if (processedBitmap == null) {
            ImageUtil imageUtil = ImageUtil.getInstance(context);
            // 系统处理失败，则使用ImageUtil进行处理
            try {
                System.currentTimeMillis();
                processedBitmap = imageUtil.createRedrawIconBitmap(icon);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "createRedrawIconBitmap e : ", e);
            }
        }
        Bitmap result = limitIconSize(processedBitmap);
        // 结果图标无效时打印日志
        if (!IconProcessUtil.hasEnoughOpaquePixels(result)) {
            Logger.error(TAG, "reDrawIconBySystem, error!!! return bitmap is invalid. pkgName:" + pkgName + ", activityName:" + activityName);
        }
        TraceHelper.PerfTracer.end();
        return result;
    }
}
