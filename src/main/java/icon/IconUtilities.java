/*
 * Builds launcher icon bitmaps and keeps, in static fields, the icon sizes, paints and corner
 * radii they depend on. initStatics reads the display density, an optional iconsize.xml and the
 * mask and background drawables, then fills in sizes, paints and measured radii. createIconBitmap
 * runs initStatics lazily while iconWidth is still -1. It then either scales an icon into a bitmap
 * of its own fitted size or, for Google-style icons, hands off to createIconBitmapGoogle, which
 * draws the icon centred on a canvasWidth by canvasHeight bitmap. Corner radii come from
 * detectMaskRadius, which scans mask pixels with findEdgePoint into an EdgeCorners record and
 * reduces it with computeRadius. All state is static and shared, and both drawing paths lock
 * drawCanvas because that canvas and tmpRect are reused by every call.
 */
package icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.theme.ThemeUtils;
import app.theme.XmlFileReadHandler;

import compat.reflection.UserUtils;

import app.util3.BitmapUtils;

import log2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public final class IconUtilities {

    //custom icon size:由程序定制的规格
    public static float iconScaleRatio = 0.70422536f;              //默认使用google自带图标缩放0.70422536f
    public static boolean initialized;
    /**
     * Default and copy sizes are set only by initStatics: from app_icon_size in the Google-style
     * branch, or from the background drawable's bitmap size otherwise; -1 means not yet
     * initialized.
     */
    public static int defaultIconWidth = -1;
    public static int defaultIconHeight = -1;
    public static int iconWidthCopy = -1;
    public static int iconHeightCopy = -1;
    /**
     * Icon size read from the size XML by loadIconSizeConfig, then multiplied by density in
     * initStatics, or replaced by icon_default_size when the file is missing, unreadable or not
     * square; -1 while unset.
     */
    public static int configWidth = -1;
    public static int configHeight = -1;

    /**
     * Target icon size; createIconBitmap treats -1 as the sign that initStatics has not run yet
     * and calls it first.
     */
    public static int iconWidth = -1;
    public static int iconHeight = -1;
    /**
     * iconWidth times iconScaleRatio, computed only in the Google-style branch of initStatics;
     * e.g. 144 * 0.70422536 truncates to 101. Used as the texture size while googleMode is on.
     */
    public static int scaledIconWidth = -1;
    public static int scaledIconHeight = -1;
    /**
     * Size of the bitmap createIconBitmapGoogle returns; both initStatics branches set it from
     * iconWidth, and the non-Google branch uses iconWidth for the height as well.
     */
    public static int canvasWidth = -1;
    public static int canvasHeight = -1;
    /**
     * Height of the visible band of the theme's icon_mask.png, from loadIconMaskSize; -1 when the
     * file cannot be decoded, in which case createIconBitmapGoogle falls back to proportional
     * scaling.
     */
    public static int iconMaskSize = -1;

    /**
     * Offsets from the size XML, multiplied by density in initStatics only when a valid config
     * size was read; a parse failure leaves them at -1 because that rescaling is then skipped.
     */
    public static int leftOffset = 0;
    public static int topOffset = 0;

    /**
     * Version from the size XML; 1 or more makes loadIconSizeConfig require the folder width,
     * height, preview grid and padding keys. It is not reset before a load, so a file without a
     * version keeps the earlier value.
     */
    public static int configVersion = -1;

    /**
     * Folder icon and preview settings from the size XML; the preview column and row counts are
     * clamped to 1..3 when read.
     */
    public static int folderIconWidth = 0;
    public static int folderIconHeight = 0;
    public static int folderPreviewColumns = 2;
    public static int folderPreviewRows = 2;
    public static int folderPreviewPadding = 2;

    /**
     * Display density cached by initStatics and used to turn config sizes, offsets and the blur
     * radius into pixels.
     */
    public static float density = 1.0f;

    /**
     * Configured by initStatics: a normal blur of 5 * density, a clip colour with a reflected
     * TableMaskFilter when one can be created, a shadow colour, and a 0.2-saturation colour filter
     * at alpha 0x88.
     */
    public static final Paint blurPaint = new Paint();
    public static final Paint clipPaint = new Paint();
    public static final Paint shadowPaint = new Paint();
    public static final Paint filterPaint = new Paint();
    /**
     * Shared scratch objects; tmpRect and drawCanvas are reused by every icon draw, so both
     * createIconBitmap paths hold the drawCanvas lock while using them.
     */
    public static final Rect tmpRect = new Rect();
    public static final Canvas drawCanvas = new Canvas();
    public static final Canvas scratchCanvas = new Canvas();

    /**
     * Favorite-row options, read from the size XML only when it has more than three entries; a
     * missing key gives false or -1.
     */
    public static boolean favoriteReflection = false;
    public static int favoriteTitleMarginTop = -1;
    public static int favoriteReflectionMarginTop = -1;

    public static int[] rgbColors;
    public static int rgbColorIndex;
    public static String[] presetValues;
    // Per-user icon size config path, resolved once when the class loads.
    public static final String ICON_SIZE_CONFIG_PATH;

    static {
        // PaintFlagsDrawFilter takes the bits to clear then the bits to set, so every draw on
        // drawCanvas runs without dithering and with bitmap filtering, whatever the icon's own
        // paint says.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(
                Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        // Fully opaque red, green and blue, with the index starting at the first entry.
        rgbColors = new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        rgbColorIndex = 0;
        presetValues = new String[]{"1", "11"};
        // Resolved once when the class loads, using the id from UserUtils.getMyUserId();
        // loadIconSizeConfig uses it only for non-owner users.
        ICON_SIZE_CONFIG_PATH = "/data/bbkcore/theme/" + UserUtils.getMyUserId() + "/launcher/iconsize.xml";
    }

    /**
     * Corner radius and bounding rect of the lu_background drawable as measured by
     * detectMaskRadius; the radius is -1 when no consistent value was found.
     */
    public static int iconBgRadius = -1;
    public static final Rect iconBgRect = new Rect();
    /**
     * Same measurement for the lu_mask drawable; maskRect is filled as the out-parameter of
     * detectMaskRadius.
     */
    public static int maskRadius = -1;

    /**
     * Loaded once: initStatics decodes lu_mask only while this is still null, so later calls keep
     * the first mask and skip the radius measurements.
     */
    public static Bitmap maskBitmap = null;
    public static Rect maskRect = new Rect();
    /**
     * Set true by initStatics only when mask and background both have a valid radius below a third
     * of their rect sides and identical rects; nothing here sets it back to false.
     */
    public static boolean needRedraw = false;
    /**
     * Set through setGoogleMode; when true, createIconBitmapGoogle starts from the scaled size and
     * resizes the icon so its content box fits the mask.
     */
    public static boolean googleMode = false;


    /**
     * Scratch record for one corner-radius measurement: detectMaskRadius fills the edge and corner
     * points, computeBounds derives the bounding rect, and computeRadius turns the point pairs
     * into one radius.
     */
    public static class EdgeCorners {
        public int radius = -1;
        public Rect bounds = new Rect(-1, -1, -1, -1);

        /**
         * [x, y] points near each corner; detectMaskRadius seeds them from the edge points and
         * then moves them one row or column inward per pass. Each name gives the edge first, then
         * the end of that edge.
         */
        public int[] topLeftCorner = new int[]{-1, -1};
        public int[] topRightCorner = new int[]{-1, -1};
        public int[] leftTopCorner = new int[]{-1, -1};
        public int[] leftBottomCorner = new int[]{-1, -1};
        public int[] bottomLeftCorner = new int[]{-1, -1};
        public int[] bottomRightCorner = new int[]{-1, -1};
        public int[] rightTopCorner = new int[]{-1, -1};
        public int[] rightBottomCorner = new int[]{-1, -1};

        /**
         * Extreme opaque points from the first scan pass; e.g. topEdgeLeft is the leftmost
         * matching pixel of the topmost row that has one. computeBounds builds the bounding rect
         * from these.
         */
        public int[] topEdgeLeft = new int[]{-1, -1};           //top?Edge  上边缘、右边缘、下边缘、左边缘
        public int[] topEdgeRight = new int[]{-1, -1};
        public int[] leftEdgeTop = new int[]{-1, -1};
        public int[] leftEdgeBottom = new int[]{-1, -1};
        public int[] bottomEdgeLeft = new int[]{-1, -1};
        public int[] bottomEdgeRight = new int[]{-1, -1};
        public int[] rightEdgeTop = new int[]{-1, -1};
        public int[] rightEdgeBottom = new int[]{-1, -1};


        /**
         * Fills the caller's rect with the shape's bounds and records a copy in corners.bounds.
         */
        public static void applyBounds(EdgeCorners corners, Rect bounds) {
            corners.computeBounds(bounds);
        }

        /**
         * Gives each corner a radius from the distance between its horizontal and vertical points,
         * then combines the four. The result is stored in the radius field as well as returned,
         * and computeRadius reads bounds, so computeBounds must run first.
         */
        public int computeRadius() {
            int topLeftCornerRadius = -1, topRightCornerRadius = -1;
            int bottomLeftCornerRadius = -1, bottomRightCornerRadius = -1;
            int dx, dy;
            // A corner's horizontal and vertical run may differ by at most 6 pixels to count as an
            // arc; e.g. topLeftCorner [20, 0] and leftTopCorner [0, 21] give dx 20, dy 21 and a
            // radius of max(20, 21) = 21.
            final int fixedOffset = 6;
            // Each corner radius is valid only if its horizontal and vertical extents are close
            dx = Math.abs(topLeftCorner[0] - leftTopCorner[0]);
            dy = Math.abs(leftTopCorner[1] - topLeftCorner[1]);
            if (Math.abs(dx - dy) <= fixedOffset) {
                topLeftCornerRadius = Math.max(dx, dy);
            }

            dx = Math.abs(rightTopCorner[0] - topRightCorner[0]);
            dy = Math.abs(rightTopCorner[1] - topRightCorner[1]);
            if (Math.abs(dx - dy) <= fixedOffset) {
                topRightCornerRadius = Math.max(dx, dy);
            }

            // Bottom corners use the truncated mean instead of the maximum; e.g. dx 12 and dy 11
            // give 23 / 2 = 11.
            dy = Math.abs(bottomLeftCorner[1] - leftBottomCorner[1]);
            dx = Math.abs(bottomLeftCorner[0] - leftBottomCorner[0]);
            int sum = dx + dy;
            if (Math.abs(dx - dy) <= fixedOffset) {
                bottomLeftCornerRadius = sum / 2;
            }

            dx = Math.abs(rightBottomCorner[0] - bottomRightCorner[0]);
            dy = Math.abs(bottomRightCorner[1] - rightBottomCorner[1]);
            sum = dx + dy;
            if (Math.abs(dx - dy) <= fixedOffset) {
                bottomRightCornerRadius = sum / 2;
            }


            // Only when all four corners passed. Otherwise the radius field is returned unchanged,
            // which is -1 unless an earlier call on this object set it.
            if (bottomLeftCornerRadius >= 0 && topLeftCornerRadius >= 0 && bottomRightCornerRadius >= 0 && topRightCornerRadius >= 0) {
                // All six pairs must lie within 2 pixels of each other; then the largest wins,
                // e.g. corners 10, 11, 11, 12 give 12.
                final int radiusTolerance = 2;
                dx = Math.abs(bottomLeftCornerRadius - topLeftCornerRadius);
                dy = Math.abs(bottomRightCornerRadius - topRightCornerRadius);
                if (dx <= radiusTolerance && dy <= radiusTolerance
                        && Math.abs(bottomLeftCornerRadius - bottomRightCornerRadius) <= radiusTolerance
                        && Math.abs(bottomLeftCornerRadius - topRightCornerRadius) <= radiusTolerance
                        && Math.abs(bottomRightCornerRadius - topLeftCornerRadius) <= radiusTolerance
                        && Math.abs(topRightCornerRadius - topLeftCornerRadius) <= radiusTolerance) { //四个差不多
                    radius = Math.max(Math.max(bottomRightCornerRadius, Math.max(bottomLeftCornerRadius, topLeftCornerRadius)), topRightCornerRadius);
                } else if (bottomLeftCornerRadius >= (float) this.bounds.height() * 0.3f || topLeftCornerRadius >= (float) bounds.height() * 0.3
                        || bottomRightCornerRadius >= (float) this.bounds.width() * 0.3f || topRightCornerRadius >= (float) this.bounds.width() * 0.3f) {
                    //任一半径超过边框*0.3，认为该形状未取得半径
                    radius = -1;
                } else {
                    // Reached when the corners disagree but none is too large; the truncated mean
                    // is used, e.g. 10, 10, 10, 20 on a 100-pixel box gives 50 / 4 = 12. If a left
                    // corner reached 0.3 of the bounds height, or a right corner 0.3 of the width,
                    // -1 was stored instead.
                    radius = bottomLeftCornerRadius + topLeftCornerRadius + bottomRightCornerRadius + topRightCornerRadius;
                    radius /= 4;
                }
            }
            return radius;
        }


        //算边框
        public final void computeBounds(Rect rect) {
            // Left and top take the smaller coordinate of their two edge points, and right and
            // bottom the larger, so the rect encloses all eight points.
            rect.left = Math.min(leftEdgeTop[0], leftEdgeBottom[0]);
            rect.top = Math.min(topEdgeLeft[1], topEdgeRight[1]);
            rect.right = Math.max(rightEdgeTop[0], rightEdgeBottom[0]);
            rect.bottom = Math.max(bottomEdgeLeft[1], bottomEdgeRight[1]);
            // bounds gets its own copy, so later changes to the caller's rect do not affect the
            // 0.3 checks in computeRadius.
            bounds = new Rect(rect);
        }

        @Override
        public String toString() {
            // One "[x,y]" entry per corner point, one per line, for logging.
            StringBuilder sb = new StringBuilder();
            sb.append("topLRector = [").append(topLeftCorner[0]).append(",").append(topLeftCorner[1]).append("] ,\n");
            sb.append(" topRRector = [").append(topRightCorner[0]).append(",").append(topRightCorner[1]).append("] ,\n");
            sb.append(" leftTRector = [").append(leftTopCorner[0]).append(",").append(leftTopCorner[1]).append("] ,\n");
            sb.append(" leftBRector = [").append(leftBottomCorner[0]).append(",").append(leftBottomCorner[1]).append("] ,\n");
            sb.append(" bottomLRector = [").append(bottomLeftCorner[0]).append(",").append(bottomLeftCorner[1]).append("] ,\n");
            sb.append(" bottomRRector = [").append(bottomRightCorner[0]).append(",").append(bottomRightCorner[1]).append("] ,\n");
            sb.append(" rightTRector = [").append(rightTopCorner[0]).append(",").append(rightTopCorner[1]).append("] ,\n");
            sb.append(" rightBRector = [").append(rightBottomCorner[0]).append(",").append(rightBottomCorner[1]).append("].");
            return sb.toString();
        }
    }

    /**
     * Renders a drawable into a new ARGB_8888 bitmap at the launcher icon size. initStatics runs
     * first when needed, and Google-style icons are delegated to createIconBitmapGoogle. Otherwise
     * the result is the source size when it fits inside iconWidth by iconHeight, or is shrunk to
     * fit with its aspect ratio kept.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        // The shared drawCanvas and tmpRect are mutated below, so concurrent callers must not
        // interleave.
        synchronized (drawCanvas) {
            // Shrink the given icon to fit the desired icon size.
            if (iconWidth == -1) {
                // Lazy initialization: iconWidth stays -1 until initStatics has set the sizes.
                initStatics(context);
            }
            // The style check runs after initialization because createIconBitmapGoogle needs
            // canvasWidth and the other sizes.
            if (LauncherEnvironmentManager.getInstance().isGoogleStyleIcon()) {
                return createIconBitmapGoogle(icon, context);
            }

            int width = iconWidth;
            int height = iconHeight;
            int sourceWidth = -1;
            int sourceHeight = -1;
            // A PaintDrawable has no natural size, so it is given the full target size to report
            // as its intrinsic size.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                sourceWidth = bitmap.getWidth();
                sourceHeight = bitmap.getHeight();
                // A bitmap without density would be drawn unscaled, so it is assigned the display
                // density before its intrinsic size is read.
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int intrinsicWidth = icon.getIntrinsicWidth();
            int intrinsicHeight = icon.getIntrinsicHeight();
            // Non-bitmap drawables, or bitmaps reporting no size, use the intrinsic size instead.
            if (sourceWidth <= 0 || sourceHeight <= 0) {
                // No bitmap size, fall back to the intrinsic size.
                sourceWidth = intrinsicWidth;
                sourceHeight = intrinsicHeight;
            }

            // When neither source reports a positive size, the target iconWidth by iconHeight is
            // used unchanged.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // There are intrinsic sizes.
                if (width < sourceWidth || height < sourceHeight) {
                    // It's too big, scale it down.
                    final float ratio = (float) sourceWidth / sourceHeight;
                    // A square source that is too big is neither branch, so it simply takes the
                    // full target size.
                    if (sourceWidth > sourceHeight) {
                        height = (int) (width / ratio);
                    } else if (sourceHeight > sourceWidth) {
                        width = (int) (height * ratio);
                    }
                } else if (sourceWidth < width && sourceHeight < height) {
                    // It's small, use the size they gave us.
                    width = sourceWidth;
                    height = sourceHeight;
                }
            }

            // The texture equals the fitted size, so left and top below are always 0.
            int textureWidth = width;
            int textureHeight = height;

            final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = drawCanvas;
            canvas.setBitmap(bitmap);

            final int left = (textureWidth - width) / 2;
            final int top = (textureHeight - height) / 2;

            // The drawable's bounds are saved and restored around the draw, so the caller's
            // drawable keeps its layout after being rendered here.
            final Rect oldBounds = tmpRect;
            oldBounds.set(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            icon.setBounds(oldBounds);
            // Detaching the bitmap stops the shared canvas from holding the returned bitmap.
            canvas.setBitmap(null);

            return bitmap;
        }
    }

    /**
     * Google-style rendering: measures the icon's content box, sizes the drawable so that box
     * matches the mask or target size, and centres it on a canvasWidth by canvasHeight bitmap.
     * Sizes whose content overflows the canvas are clipped by it.
     */
    private static Bitmap createIconBitmapGoogle(Drawable icon, Context context) {
        synchronized (drawCanvas) {
            // Shrink the given icon to fit the desired icon size.
            //去除非透明区域并按比例更改规格以放入畸变图中
            final Bitmap iconBitmap = drawableToBitmap(icon);
            Rect boxInIcon = new Rect();
            // IconProcessUtil.computeOutlineRect fills boxInIcon with a rect measured from
            // iconBitmap; its width and height drive the sizing below.
            IconProcessUtil.computeOutlineRect(iconBitmap, boxInIcon);      //用icon调用计算出透明区域的rect
            // Starting size: the scaled size in googleMode, otherwise the full icon size, which is
            // also what is drawn when googleMode is off.
            int textureWidth = googleMode ? scaledIconWidth : iconWidth;
            int textureHeight = googleMode ? scaledIconHeight : iconHeight;
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(textureWidth);
                painter.setIntrinsicHeight(textureHeight);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int intrinsicWidth = icon.getIntrinsicWidth();
            int intrinsicHeight = icon.getIntrinsicHeight();
            // The +1 turns the box into a pixel count that includes both edges, and keeps the
            // divisors below at least 1.
            int boxWidth = boxInIcon.width() + 1;
            int boxHeight = boxInIcon.height() + 1;
            if (googleMode) {
                // Scales the whole bitmap so the content box spans iconMaskSize; e.g. mask 160,
                // bitmap 192 wide, box width 96 gives 160 * 192 / 96 = 320, a texture wider than
                // the box's bitmap that the canvas clips at its edges.
                if (iconMaskSize > 0) {
                    textureWidth = iconMaskSize * iconBitmap.getWidth() / boxWidth;
                    textureHeight = iconMaskSize * iconBitmap.getHeight() / boxHeight;
                } else if (boxWidth > 0 && boxHeight > 0) {
                    final float r = (float) intrinsicWidth / (float) intrinsicHeight;
                    float l = (float) textureWidth / (float) boxWidth * ((float) iconBitmap.getWidth()) / (float) boxWidth;
                    float h = (float) textureHeight / (float) boxHeight * ((float) iconBitmap.getHeight()) / (float) boxHeight;
                    if (boxWidth > boxHeight) {
                        textureWidth = (int) ((float) intrinsicWidth * l);
                        textureHeight = (int) (textureWidth / r);
                    } else {
                        textureHeight = (int) ((float) intrinsicHeight * h);
                        textureWidth = (int) (textureHeight * r);
                    }
                }
            }
            // The output is always canvasWidth by canvasHeight regardless of the icon's own size.
            final Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = drawCanvas;
            canvas.setBitmap(bitmap);

            // Centring offsets become negative when the texture is larger than the canvas, which
            // crops the icon evenly on both sides.
            final int left = (canvasWidth - textureWidth) / 2;
            final int top = (canvasHeight - textureHeight) / 2;

            final Rect oldBounds = tmpRect;
            oldBounds.set(icon.getBounds());
            icon.setBounds(left, top, left + textureWidth, top + textureHeight);
            icon.draw(canvas);
            icon.setBounds(oldBounds);
            canvas.setBitmap(null);
            // The returned bitmap is created from the full canvas region of the drawn bitmap.
            Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, canvasWidth, canvasHeight);
            return ret;
        }
    }

    /**
     * Draws a drawable at its intrinsic size into a new ARGB_8888 bitmap, or returns null for a
     * null drawable. A missing intrinsic dimension falls back to iconWidth or iconHeight, and a
     * result whose area exceeds the icon area is replaced by the icon size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) //get icon bitmap
    {
        int width = 0;
        int height = 0;
        if (null == drawable) {
            Logger.d("Launcher.Utilities", "drawableToBitmap drawable == null");
            return null;
        } else {
            width  = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
            // Each side falls back on its own; e.g. a drawable reporting 120 by -1 becomes 120 by
            // iconHeight.
            if(width <= 0 || height <= 0){
                if (Logger.debugEnabled) {
                    Logger.w("Launcher.Utilities", "drawableToBitmap-->get drawable  width or height error!");
                }
                width = width > 0 ? width : iconWidth;
                height = height > 0 ? height : iconHeight;
            }
            // These locals shadow the static config fields and hold the icon size, not the XML
            // size.
            int configWidth = iconWidth;
            int configHeight = iconHeight;

            if (configWidth != -1 && configHeight != -1) {
                // The clamp compares areas, not sides, and does not keep the aspect ratio; e.g.
                // with a 144 by 144 icon (area 20736) a 256 by 256 drawable becomes 144 by 144,
                // while 200 by 50 (area 10000) is kept.
                if ((width * height) > (configWidth * configHeight)) {
                    width = configWidth;
                    height = configHeight;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is left with these bounds after drawing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Scans the pixels from (startX, starY) and returns [x, y] of the first pixel matching isTransparent,
     * or [0, 0] if none is found.
     * direction 1001 scans x up to width, 1002 scans x down to 0;
     * turningPoint 1003 scans y up to height, 1004 scans y down to 0.
     * scanVertical walks y inside each column, otherwise x inside each row.
     */
    public static int[] findEdgePoint(int startX, int starY, int direction, int turningPoint, boolean scanVertical, int[] pixels, int width, int height) {
        // direction and turningPoint choose each axis's end and step: 1001 walks x up to width,
        // 1002 walks x down to 0, 1003 walks y up to height, 1004 walks y down to 0. incx or incy
        // set to 1 means an increasing axis.
        int[] points = new int[2];
        int condx = 0;
        int condy = 0;
        int incx = 0;
        int incy = 0;
        if (direction == 1001 && turningPoint == 1003) {
            condx = width;
            condy = height;
            incx = 1;
            incy = 1;
        } else if (direction == 1001 && turningPoint == 1004) {
            condx = width;
            condy = 0;
            incx = 1;
            incy = 0;
        } else if (direction == 1002 && turningPoint == 1003) {
            condx = 0;
            condy = height;
            incx = 0;
            incy = 1;
        } else if (direction == 1002 && turningPoint == 1004) {
            condx = 0;
            condy = 0;
            incx = 0;
            incy = 0;
        }
        // Any other code pair leaves all four values at 0, which scans exactly like 1002 with
        // 1004.
        boolean found = false;

        // pixels is row-major with one row of width entries, so pixel (x, y) sits at x + y *
        // width.
        int stride = width;
        // The label lets the column scans leave both nested loops at the first hit.
        eA:
        if (scanVertical) {               //竖向扫描
            if (incx == 1) {
                for (int x = startX; x < condx; x++) {
                    if (incy == 1) {
                        for (int y = starY; y < condy; y++) {
                            // The inner loop walks y within the current column x, so the first hit
                            // is in the first column, counted from startX, that has a match.
                            if (isTransparent(pixels[x + y * stride])) {
                                points[0] = x;
                                points[1] = y;
                                found = true;
                                break;
                            }
                        }
                    } else {
                        for (int y = starY; y >= condy; y--) {
                            if (isTransparent(pixels[x + y * stride])) {

                                points[0] = x;
                                points[1] = y;
                                found = true;
                                break;
                            }
                        }
                    }
                    // Stops the outer column loop once the inner loop found a match.
                    if (found) {
                        break eA;
                    }
                }
            } else {
                for (int x = startX; x >= condx; x--) {
                    if (incy == 1) {
                        for (int y = starY; y < condy; y++) {
                            if (isTransparent(pixels[x + y * stride])) {

                                points[0] = x;
                                points[1] = y;
                                found = true;
                                break;
                            }
                        }
                    } else {
                        for (int y = starY; y >= condy; y--) {
                            if (isTransparent(pixels[x + y * stride])) {
                                points[0] = x;
                                points[1] = y;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        break eA;
                    }
                }
            }

        } else { //横向扫描  先y
            // Row scan: the outer loop walks y and the inner loop x, so the first hit is in the
            // first row, counted from starY, that has a match.
            if (incy == 1) {
                for (int y = starY; y < condy; y++) {
                    if (incx == 1) {
                        for (int x = startX; x < condx; x++) {
                            if (isTransparent(pixels[x + y * stride])) {

                                points[0] = x;
                                points[1] = y;
                                found = true;
                                break;
                            }
                        }
                    } else {
                        for (int x = startX; x >= condx; x--) {
                            if (isTransparent(pixels[x + y * stride])) {

                                points[0] = x;
                                points[1] = y;
                                found = true;
                                break;
                            }
                        }
                    }
                    // This break ends the outer row loop, which also ends the method's search.
                    if (found) {
                        break;
                    }
                }
            } else {
                for (int y = starY; y >= condy; y--) {
                    if (incx == 1) {
                        for (int x = startX; x < condx; x++) {
                            if (isTransparent(pixels[x + y * stride])) {

                                points[0] = x;
                                points[1] = y;
                                found = true;
                                break;
                            }
                        }
                    } else {
                        for (int x = startX; x >= condx; x--) {
                            if (isTransparent(pixels[x + y * stride])) {

                                points[0] = x;
                                points[1] = y;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }

        }


        // A hit at pixel (0, 0) and no hit at all both return [0, 0].
        return points;
    }

    /**
     * True when the packed ARGB int is negative, meaning its alpha byte is 0x80 or more; e.g.
     * 0xFF123456 and 0x80000000 match, 0x7FFFFFFF does not.
     */
    public static boolean isTransparent(int ARGB) {
        return ARGB<0; //alpha 判断
    }

    /**
     * Measures a corner radius of the shape in maskBitmap and writes its bounding rect into rect.
     * It tries at most times passes and stops at the first non-negative radius, returning -1 for a
     * null bitmap or when no pass succeeds.
     */
    public static int detectMaskRadius(Bitmap maskBitmap, Rect rect, int times) {
        int radius = -1;
        if (null == maskBitmap)
            return radius;

        final int width = maskBitmap.getWidth();
        final int height = maskBitmap.getHeight();
        // All pixels are read once into an int array; findEdgePoint indexes it as x + y * width.
        final int[] pixels = new int[width * height];
        maskBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        EdgeCorners edgeCorners = new EdgeCorners();

        // Each pass re-measures the corners one row or column further inside the shape and asks
        // computeRadius again.
        for (int i = 0; i < times; i++) {

            int x, y;
            // First pass finds the eight extreme points; e.g. if the topmost matching row begins
            // at x 20 and the leftmost matching column begins at y 20, the top-left corner gives
            // dx 20, dy 20 and radius 20.
            if (i == 0) {  //扫描外轮廓
                x = 0;
                y = 0;

                edgeCorners.topEdgeLeft = findEdgePoint(x, y, 1001, 1003, false, pixels, width, height);

                // x is now -1, so x + width starts the scan at the last column, width - 1; y is
                // adjusted the same way to start at row height - 1.
                x -= 1;
                edgeCorners.topEdgeRight = findEdgePoint(x + width, y, 1002, 1003, false, pixels, width, height);

                x = 0;
                y = 0;

                edgeCorners.leftEdgeTop = findEdgePoint(x, y, 1001, 1003, true, pixels, width, height);
                y -= 1;
                edgeCorners.leftEdgeBottom = findEdgePoint(x, y + height, 1001, 1004, true, pixels, width, height);

                x -= 1;
                y = 0;
                edgeCorners.rightEdgeTop = findEdgePoint(x + width, y, 1002, 1003, true, pixels, width, height);
                y -= 1;
                edgeCorners.rightEdgeBottom = findEdgePoint(x + width, y + height, 1002, 1004, true, pixels, width, height);

                y = 0;
                x = 0;
                y -= 1;
                edgeCorners.bottomEdgeLeft = findEdgePoint(x, y + height, 1001, 1004, false, pixels, width, height);

                x -= 1;
                edgeCorners.bottomEdgeRight = findEdgePoint(x + width, y + height, 1002, 1004, false, pixels, width, height);
                // The bounds must be set before computeRadius, whose 0.3 checks read them.
                EdgeCorners.applyBounds(edgeCorners, rect);

                // Seeds the corner points with the edge points; each later pass replaces the
                // arrays rather than changing them, so sharing them here is harmless.
                edgeCorners.topLeftCorner = edgeCorners.topEdgeLeft;
                edgeCorners.topRightCorner = edgeCorners.topEdgeRight;
                edgeCorners.leftTopCorner = edgeCorners.leftEdgeTop;
                edgeCorners.leftBottomCorner = edgeCorners.leftEdgeBottom;
                edgeCorners.rightTopCorner = edgeCorners.rightEdgeTop;
                edgeCorners.rightBottomCorner = edgeCorners.rightEdgeBottom;
                edgeCorners.bottomLeftCorner = edgeCorners.bottomEdgeLeft;
                edgeCorners.bottomRightCorner = edgeCorners.bottomEdgeRight;
            } else { //后续逐渐逼近角部

                // Later passes step one row below the previous top-corner rows, one column inside
                // the previous side-corner columns, and one row above the previous bottom-corner
                // rows, then rescan from the image border.
                y = edgeCorners.topLeftCorner[1] + 1;
                x = 0;
                edgeCorners.topLeftCorner = findEdgePoint(x, y, 1001, 1003, false, pixels, width, height);

                y = edgeCorners.topRightCorner[1] + 1;
                x = width - 1;
                edgeCorners.topRightCorner = findEdgePoint(x, y, 1002, 1003, false, pixels, width, height);

                x = edgeCorners.leftTopCorner[0];
                y = 0;
                edgeCorners.leftTopCorner = findEdgePoint(x + 1, y, 1001, 1003, true, pixels, width, height);

                x = edgeCorners.leftBottomCorner[0];
                y = height - 1;
                edgeCorners.leftBottomCorner = findEdgePoint(x + 1, y, 1001, 1004, true, pixels, width, height);

                y = 0;
                x = edgeCorners.rightTopCorner[0] - 1;
                edgeCorners.rightTopCorner = findEdgePoint(x, y, 1002, 1003, true, pixels, width, height);

                y = height - 1;
                x = edgeCorners.rightBottomCorner[0] - 1;
                edgeCorners.rightBottomCorner = findEdgePoint(x, y, 1002, 1004, true, pixels, width, height);

                y = edgeCorners.bottomLeftCorner[1] - 1;
                x = 0;
                edgeCorners.bottomLeftCorner = findEdgePoint(x, y, 1001, 1004, false, pixels, width, height);

                x = width - 1;
                y = edgeCorners.bottomRightCorner[1] - 1;
                edgeCorners.bottomRightCorner = findEdgePoint(x, y, 1002, 1004, false, pixels, width, height);
            }
            // The first usable radius ends the loop; -1 lets the next pass try points further in.
            radius = edgeCorners.computeRadius();
            if (radius >= 0) {
                break;
            }
        }
        return radius;
    }

    /**
     * Sets iconMaskSize from the default theme's launcher/icon_mask.png as the image height minus
     * twice the height of its blank top band.
     */
    public static void loadIconMaskSize() {
        Bitmap maskBitmap = BitmapUtils.decodeFileScaled(ThemeUtils.getDefaultThemePath() + "launcher/icon_mask.png", "GoogleIconMaskSize");
        if (maskBitmap == null) {
            iconMaskSize = -1;
            return;
        }
        final int len = maskBitmap.getWidth() * maskBitmap.getHeight();
        final int[] drr = new int[len];
        maskBitmap.getPixels(drr, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        int top = 0;
        // Row-major scan for the first pixel with non-zero alpha; i / width gives its row.
        for (int i = 0; i < len; i++) {
            if (Color.alpha(drr[i]) == 0) {
                continue;
            } else {
                top = i / maskBitmap.getWidth();
                break;
            }
        }
        // E.g. a 192-pixel-high mask whose first visible pixel is in row 16 gives 192 - 32 = 160.
        // A fully transparent mask leaves top at 0 and yields the full height.
        iconMaskSize = maskBitmap.getHeight() - (top * 2);
        Logger.d("Launcher.Utilities", "sIconMaskSize :" + iconMaskSize);
    }

    /**
     * Fills every static size, paint and mask measurement. The Google-style branch takes icon
     * sizes from dimension resources and the mask size from the theme; the other branch takes them
     * from the lu_background bitmap. Both load the size XML and measure the mask and background
     * radii.
     */
    public static void initStatics(Context context) {
        if (LauncherEnvironmentManager.getInstance().isGoogleStyleIcon()) {
            final Resources resources = context.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            // Density must be known before the config sizes, offsets and blur radius are converted
            // below.
            density = metrics.density;

            loadIconMaskSize();

            defaultIconWidth = (int) resources.getDimension(R.dimen.app_icon_size);
            defaultIconHeight = (int) resources.getDimension(R.dimen.app_icon_size);
            iconWidthCopy = defaultIconWidth;
            iconHeightCopy = defaultIconHeight;

            iconWidth = (int) resources.getDimension(R.dimen.desktop_icon_size);
            iconHeight = iconWidth;

            // Both scaled sides derive from the width, so the scaled icon is square.
            scaledIconWidth = (int) (iconWidth * iconScaleRatio);
            scaledIconHeight = scaledIconWidth;

            Logger.d("Launcher.Utilities", "initStatics configuration :" + resources.getConfiguration() + ", sIconWidth" + iconWidth);
            Logger.d("Launcher.Utilities", "initStatics sGoogleScale SCALE_RATIO :" + iconScaleRatio);
            canvasWidth = iconWidth;
            canvasHeight = iconHeight;

            // loadIconSizeConfig resets configWidth and configHeight to -1 before reading, so the
            // check below reflects this load only.
            loadIconSizeConfig();

            // XML sizes are multiplied by density; e.g. 48 at density 3.0 becomes 144 pixels, and
            // offsets are scaled the same way.
            if (configWidth != -1 && configHeight != -1) {
                configWidth = (int) (configWidth * density);
                configHeight = (int) (configHeight * density);
                leftOffset = (int) (leftOffset * density);
                topOffset = (int) (topOffset * density);
            } else {
                // No usable config: fall back to the icon_default_size resource, made square.
                configWidth = (int) resources.getDimension(R.dimen.icon_default_size);
                configHeight = configWidth;
            }
            blurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));

            clipPaint.setColor(0xFFFFC300);
            try {
                // TableMaskFilter is reached by reflection; when the class or method cannot be
                // found the exception is logged and the paint simply has no mask filter.
                Class<?> tableMaskCls = Class.forName("android.graphics.TableMaskFilter");
                Object obj = tableMaskCls.getMethod("CreateClipTable", new Class[]{int.class, int.class}).invoke(tableMaskCls, 0, 30);
                if (obj instanceof MaskFilter) {
                    clipPaint.setMaskFilter((MaskFilter) obj);
                }
            } catch (Exception e) {
                Logger.logException("Launcher.Utilities", "initStatics", e);
            }

            shadowPaint.setColor(0xFFFF8E00);
            try {
                final Class<?> tableMaskCls = Class.forName("android.graphics.TableMaskFilter");
                final Object obj = tableMaskCls.getMethod("CreateClipTable", new Class[]{int.class, int.class}).invoke(tableMaskCls, 0, 30);
                if (obj instanceof MaskFilter) {
                    clipPaint.setMaskFilter((MaskFilter) obj);
                }
            } catch (Exception e) {
                Logger.logException("Launcher.Utilities", "initStatics", e);
            }

            // Saturation 0.2 keeps a fifth of the colour, and alpha 0x88 makes the filtered
            // drawing about half transparent.
            final ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0.2f);
            filterPaint.setColorFilter(new ColorMatrixColorFilter(cm));
            filterPaint.setAlpha(0x88);

            initialized = true;

            // Mask measurement runs only on the first call that finds maskBitmap still null.
            if (null == maskBitmap) {
                maskBitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.lu_mask));
                maskRadius = detectMaskRadius(maskBitmap, maskRect, 4);

                Bitmap bgTempBitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.lu_background));
                iconBgRadius = detectMaskRadius(bgTempBitmap, iconBgRect, 4);
                // needRedraw requires both radii valid, each under a third of its rect's width and
                // height, and the two rects identical side by side.
                if (maskBitmap != null
                        && maskRadius >= 0
                        && maskRadius < maskRect.height() / 3
                        && maskRadius < maskRect.width() / 3
                        && iconBgRadius >= 0
                        && iconBgRadius < iconBgRect.width() / 3
                        && iconBgRadius < iconBgRect.height() / 3
                        && maskRect.left == iconBgRect.left
                        && maskRect.right == iconBgRect.right
                        && maskRect.top == iconBgRect.top
                        && maskRect.bottom == iconBgRect.bottom) {
                    needRedraw = true;
                }

                Logger.d("iconCheck", "the sNeedRedraw " + needRedraw);
                Logger.d("iconCheck", "the mask rect = " + maskRect + " sMaskRadius = " + maskRadius);
                Logger.d("iconCheck", "the bg rect = " + iconBgRect + " sIconBgRadius = " + iconBgRadius);
            }

        } else {
            final Resources resources = context.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            density = metrics.density;

            loadIconSizeConfig();
            if (configWidth != -1 && configHeight != -1) {
                configWidth = (int) (configWidth * density);
                configHeight = (int) (configHeight * density);
                leftOffset = (int) (leftOffset * density);
                topOffset = (int) (topOffset * density);
            } else {
                configWidth = (int) resources.getDimension(R.dimen.icon_default_size);
                configHeight = configWidth;
            }
            blurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));

            clipPaint.setColor(0xFFFFC300);
            try {
                Class<?> tableMaskCls = Class.forName("android.graphics.TableMaskFilter");
                // This branch creates the filter through a two-int constructor instead of the
                // static CreateClipTable method used in the other branch.
                Object obj = tableMaskCls.getConstructor(new Class[]{int.class, int.class}).newInstance(0, 30);
                if (obj instanceof MaskFilter) {
                    clipPaint.setMaskFilter((MaskFilter) obj);
                }
            } catch (Exception e) {
                Logger.logException("Launcher.Utilities", "initStatics", e);
            }

            shadowPaint.setColor(0xFFFF8E00);
            try {
                Class<?> tableMaskCls = Class.forName("android.graphics.TableMaskFilter");
                Object obj = tableMaskCls.getConstructor(new Class[]{int.class, int.class}).newInstance(0, 30);
                if (obj instanceof MaskFilter) {
                    clipPaint.setMaskFilter((MaskFilter) obj);
                }
            } catch (Exception e) {
                Logger.logException("Launcher.Utilities", "initStatics", e);
            }

            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0.2f);
            filterPaint.setColorFilter(new ColorMatrixColorFilter(cm));
            filterPaint.setAlpha(0x88);

            initialized = true;
            if (null == maskBitmap) {
                // Falls back to decoding the resource directly when the drawable cannot be
                // converted to a bitmap.
                maskBitmap = IconProcessUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.lu_mask, null));
                if (null == maskBitmap)
                    maskBitmap = BitmapUtils.decodeResourceTraced(context.getResources(), R.drawable.lu_mask, "GoogleInitStatics");

                Bitmap bgTempBitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.lu_background, null));
                // Icon and default sizes come from the background bitmap, so its size decides the
                // icon size in this branch.
                defaultIconWidth = iconWidth = bgTempBitmap.getWidth();
                defaultIconHeight = iconHeight = bgTempBitmap.getHeight();
                iconWidthCopy = defaultIconWidth;
                iconHeightCopy = defaultIconWidth;

                // The canvas is made square from iconWidth.
                canvasWidth = iconWidth;
                canvasHeight = iconWidth;

                // Measured after the sizes are set, so these measurements use the updated
                // iconWidth and iconHeight.
                maskRadius = detectMaskRadius(maskBitmap, maskRect, 4);

                iconBgRadius = detectMaskRadius(bgTempBitmap, iconBgRect, 4);
                if (maskBitmap != null
                        && maskRadius >= 0
                        && maskRadius < maskRect.height() / 3
                        && maskRadius < maskRect.width() / 3
                        && iconBgRadius >= 0
                        && iconBgRadius < iconBgRect.width() / 3
                        && iconBgRadius < iconBgRect.height() / 3
                        && maskRect.left == iconBgRect.left
                        && maskRect.right == iconBgRect.right
                        && maskRect.top == iconBgRect.top
                        && maskRect.bottom == iconBgRect.bottom) {
                    needRedraw = true;
                }

                Logger.d("iconCheck", "the sNeedRedraw " + needRedraw);
                Logger.d("iconCheck", "the mask rect = " + maskRect + " sMaskRadius = " + maskRadius);
                Logger.d("iconCheck", "the bg rect = " + iconBgRect + " sIconBgRadius = " + iconBgRadius);

            }
        }

    }

    /**
     * Loads iconsize.xml into the static config fields. The owner user reads a fixed path and
     * other users read ICON_SIZE_CONFIG_PATH, with an oem path as the fallback. Any parse error
     * leaves the size and offsets at -1.
     */
    public static void loadIconSizeConfig() {
        String configPath;
        if (UserUtils.isOwnerUser()) {
            configPath = "/data/bbkcore/theme/launcher/iconsize.xml";
        } else {
            configPath = ICON_SIZE_CONFIG_PATH;
        }
        File configFile = new File(configPath);
        // Cleared first so that a missing file or a failed parse is seen by initStatics as no
        // config.
        configHeight = -1;
        configWidth = -1;

        // When neither file exists, the method returns with the size at -1 and the offsets and
        // folder settings unchanged.
        if (!configFile.exists()) {
            Logger.w("Launcher.Utilities", "can not get config file in data/bbkcore/theme, get it from oem path");
            configFile = new File("/oem/etc/theme/launcher/iconsize.xml");
            if (!configFile.exists()) {
                Logger.i("Launcher.Utilities", "oem path also does not exist,return");
                return;
            }
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(configFile);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XmlFileReadHandler fileReadHandler = new XmlFileReadHandler();
            // XmlFileReadHandler gathers the file's values; getConfigValues returns them keyed by
            // name.
            parser.parse(inputStream, fileReadHandler);
            HashMap<String, String> configItems = fileReadHandler.getConfigValues();

            if (configItems != null) {
                String value = configItems.get("version");
                if (value != null) {
                    configVersion = Integer.parseInt(value);
                }

                // A map of exactly three entries is read as a size-only config; offsets and folder
                // icon size are reset to 0.
                if (configItems.size() == 3) {//三个参数，只有图标size
                    configWidth = Integer.parseInt(configItems.get("width"));
                    configHeight = Integer.parseInt(configItems.get("height"));
                    leftOffset = 0;
                    topOffset = 0;
                    folderIconHeight = 0;
                    folderIconWidth = 0;
                    // Non-square sizes are rejected, so initStatics falls back to its default
                    // size.
                    if (configWidth != configHeight) {
                        configWidth = -1;
                        configHeight = -1;
                    }
                } else {            //多于三个参数，增加了偏移等配置
                    // Width, height and both offsets are required here; a missing key makes
                    // parseInt throw, and the catch block resets the size and offsets to -1.
                    configWidth = Integer.parseInt(configItems.get("width"));
                    configHeight = Integer.parseInt(configItems.get("height"));
                    leftOffset = Integer.parseInt(configItems.get("leftoffset"));
                    topOffset = Integer.parseInt(configItems.get("topoffset"));
                    // Optional square folder icon size; a version of 1 or more then overrides it
                    // with separate width and height.
                    String value1 = configItems.get("foldericonsize");
                    if (value1 != null) {
                        folderIconWidth = folderIconHeight = Integer.parseInt(configItems.get("foldericonsize"));
                    }
                    if (configVersion >= 1) {
                        folderIconWidth = Integer.parseInt(configItems.get("foldericonwidth"));
                        folderIconHeight = Integer.parseInt(configItems.get("foldericonheight"));
                        int value2 = Integer.parseInt(configItems.get("folderpreviewcolumn"));
                        // Clamped to 1..3; e.g. a column value of 5 becomes 3 and 0 becomes 1.
                        folderPreviewColumns = Math.max(1, Math.min(3, value2));
                        int value3 = Integer.parseInt(configItems.get("folderpreviewrow"));
                        folderPreviewRows = Math.max(1, Math.min(3, value3));
                        folderPreviewPadding = Integer.parseInt(configItems.get("folderpreviewpadding"));
                    }
                    if (configWidth != configHeight) {
                        configWidth = -1;
                        configHeight = -1;
                    }
                    // Favorite options are optional; a missing key gives false for the reflection
                    // flag and -1 for the margins.
                    value = configItems.get("favoritereflection");
                    favoriteReflection = (null != value) ? Boolean.parseBoolean(value) : false;
                    value = configItems.get("favoritetitlemargintop");
                    favoriteTitleMarginTop = (null != value) ? Integer.parseInt(value) : -1;
                    value = configItems.get("favoritereflectionmargintop");
                    favoriteReflectionMarginTop = (null != value) ? Integer.parseInt(value) : -1;
                }
            }
        } catch (Exception e) {
            // A failed load also leaves the offsets at -1, since initStatics rescales them only
            // when a size was read.
            Logger.e("Launcher.Utilities", "read theme exception: ", e);
            configWidth = -1;
            configHeight = -1;
            leftOffset = -1;
            topOffset = -1;
        } finally {
            // The stream is closed even on failure, and an error while closing is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Changes only future createIconBitmapGoogle calls; it switches the starting texture size and
     * the mask-fit resizing.
     */
    public static void setGoogleMode(boolean goold) {
        googleMode = goold;
    }


    /**
     * Takes effect only at the next Google-style initStatics, which derives scaledIconWidth and
     * scaledIconHeight from this ratio.
     */
    public static void setIconScale(float v) {
        iconScaleRatio = v;
    }



}
