/*
 * Shapes launcher icons into rounded squares whose corner radius a theme or the user can vary.
 * Opaque content is found by scanning a theme mask's alpha, and from it come a minimum, maximum
 * and default radius. A path with superellipse corners is then built around the content centre,
 * filled into a mask bitmap, and the icon is drawn through that mask with SRC_IN. Static fields
 * hold the radius range, the current radius and four edge points, and they are shared by every
 * instance. findContentBounds must fill those points before computeMaxEdgeDelta or computeRadius
 * reads them, and each mask build overwrites the singleton's path and contentPadding.
 */
package app.style;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.nightmode.NightModeHelper;
import app.theme.ThemeUtils;
import icon.IconProcessUtil;
import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import log2.Logger;

public final class IconStyleImageUtil {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile IconStyleImageUtil instance;
    public static boolean variableIconDisabled;
    /**
     * Written by findContentBounds for the last bitmap it scanned and read by computeMaxEdgeDelta
     * and computeRadius. Being static, these points are shared by every caller, so a scan of
     * another bitmap in between changes those results.
     */
    public static int[] topPoint = new int[2];
    public static int[] leftPoint = new int[2];
    public static int[] rightPoint = new int[2];
    public static int[] bottomPoint = new int[2];
    public static boolean variableIconRadiusChange;
    /**
     * Alpha (0-255) above this value makes a pixel count as opaque in every scan except
     * measureContentPadding, which tests for a pixel value of exactly 0 instead.
     */
    public static int alphaThreshold = 100;
    public static boolean radiusCheckEnabled;
    public int lastRadius = -1;
    public int lastWidth = -1;
    public int lastHeight = -1;
    public int lastContentSize = -1;
    public int lastHalfSize = -1;
    public int lastFillRadius = -1;
    public int lastIconSize = -1;
    public int lastPathSize = -1;
    /**
     * -10000 marks the range and cornerRadius as not yet computed. setVariableIconRadius and
     * createCurrentRadiusBitmap call initMinAndMaxRadius while either bound still holds it, and
     * the values stay unchanged when the theme mask can't be decoded.
     */
    public static int variableIconMinRadius = -10000;
    public static int variableIconMaxRadius = -10000;
    public static int cornerRadius = -10000;
    public boolean initialized = false;
    public final Rect scratchRect = new Rect();
    public final Canvas canvas;
    /**
     * Current radius shared by all instances. 0 means not yet set (see initVariableIconState), and
     * -10 is stored unclamped as the value that turns the variable radius off.
     */
    public static float variableIconRadius;
    public int savedWidth = 0;
    public int savedHeight = 0;
    /**
     * getInstance builds a new instance whenever the display density differs from this value.
     */
    public static float cachedDensity = 1.0F;
    public int lastSize = -1;
    public Rect contentRect = new Rect();
    public int lastRadiusValue = -1;
    public final int bitmapSizeLimit = 200;
    public Bitmap cachedBitmap = null;
    public final Rect boundsRect = new Rect();
    public boolean circleCached = false;
    public Drawable drawable = null;
    /**
     * Decoded lazily by createRectangleBitmap and kept for later calls. It stays null, and
     * decoding is tried again, while the file can't be decoded.
     */
    public Bitmap rectangleMask;
    /**
     * Reused by buildRoundPath and buildSizedRoundPath, reset on each build and drawn by the
     * caller right after, so a second build replaces the first shape.
     */
    public Path path = null;
    /**
     * Transparent margins around the content as left, top, right, bottom. A negative left means
     * measurement failed. createAdjustedRoundBitmap replaces the object rather than updating it.
     */
    public RectF contentPadding = new RectF();
    public Context context;

    public IconStyleImageUtil() {
        canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(4, 2));
        rectangleMask = null;
        path = null;
        contentPadding = new RectF();
        // Application context, read by initMinAndMaxRadius for the app's own icon size when the
        // platform has none.
        context = LauncherApplication.getInstance();
    }

    /**
     * Needs findContentBounds to have just run on the same bitmap, since it compares against the
     * shared points. Four more scans find the last opaque pixel of the first opaque row, the
     * lowest pixel of the first opaque column, the lowest pixel of the last opaque column and the
     * rightmost pixel of the last opaque row. The result is the largest axis distance among the
     * four corner pairs, so an uneven shape is judged by its widest corner.
     */
    public static int computeMaxEdgeDelta(Bitmap iconBitmap) {
        int[] pixels = new int[iconBitmap.getWidth() * iconBitmap.getHeight()];
        iconBitmap.getPixels(pixels, 0, iconBitmap.getWidth(), 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
        int w = iconBitmap.getWidth();
        int h = iconBitmap.getHeight();
        int[] topRight = new int[2];
        int[] bottomLeft = new int[2];
        int[] topLeft = new int[2];
        int[] bottomRight = new int[2];
        // Each flag stops both nested loops at the first hit. A bitmap with no pixel above the
        // threshold leaves that point at (0,0).
        boolean found = true;
        for (int y = 0; y < h && found; y++) {
            for (int x = w - 1; x >= 0 && found; x--) {
                if (Color.alpha(pixels[(y * w) + x]) > alphaThreshold) {
                    topRight[0] = x;
                    topRight[1] = y;
                    found = false;
                }
            }
        }
        boolean found2 = true;
        for (int x2 = 0; x2 < w && found2; x2++) {
            for (int y2 = h - 1; y2 >= 0 && found2; y2--) {
                if (Color.alpha(pixels[(y2 * w) + x2]) > alphaThreshold) {
                    bottomLeft[0] = x2;
                    bottomLeft[1] = y2;
                    found2 = false;
                }
            }
        }
        boolean found3 = true;
        for (int x3 = w - 1; x3 >= 0 && found3; x3--) {
            for (int y3 = h - 1; y3 >= 0 && found3; y3--) {
                if (Color.alpha(pixels[(y3 * w) + x3]) > alphaThreshold) {
                    bottomRight[0] = x3;
                    bottomRight[1] = y3;
                    found3 = false;
                }
            }
        }
        boolean found4 = true;
        for (int y4 = h - 1; y4 >= 0 && found4; y4--) {
            for (int x4 = w - 1; x4 >= 0 && found4; x4--) {
                if (Color.alpha(pixels[(y4 * w) + x4]) > alphaThreshold) {
                    topLeft[0] = x4;
                    topLeft[1] = y4;
                    found4 = false;
                }
            }
        }
        // Example: topPoint (20,0) and leftPoint (0,22) give max(20,22) = 22 for the top-left
        // pair.
        int deltaX1 = Math.abs(topPoint[0] - leftPoint[0]);
        int deltaY1 = Math.abs(topPoint[1] - leftPoint[1]);
        int maxDelta = Math.max(deltaX1, deltaY1);
        int maxDelta2 = Math.max(Math.abs(topRight[0] - rightPoint[0]), Math.abs(topRight[1] - rightPoint[1]));
        int maxDelta3 = Math.max(Math.abs(bottomLeft[0] - bottomPoint[0]), Math.abs(bottomLeft[1] - bottomPoint[1]));
        int maxDelta4 = Math.max(Math.abs(bottomRight[0] - topLeft[0]), Math.abs(bottomRight[1] - topLeft[1]));
        return Math.max(maxDelta, Math.max(maxDelta2, Math.max(maxDelta3, maxDelta4)));
    }

    /**
     * Finds the bounds of the opaque content and records the first opaque pixel
     * hit from each side in the shared point arrays.
     */
    public static void findContentBounds(Bitmap iconBitmap, Rect outRect) {
        // Right and bottom are the indices of the last opaque column and row, not one past them. A
        // 10-pixel blob starting at x=5 therefore gives left 5, right 14 and width() 9. With no
        // pixel above the threshold, the rect becomes the full bitmap size and the shared points
        // keep their previous values.
        int[] pixels = new int[iconBitmap.getWidth() * iconBitmap.getHeight()];
        iconBitmap.getPixels(pixels, 0, iconBitmap.getWidth(), 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
        int right = iconBitmap.getWidth();
        int bottom = iconBitmap.getHeight();
        int left = 0;
        int top = 0;
        boolean found = true;
        // Row by row, left to right, so topPoint is the leftmost pixel of the first opaque row.
        for (int y = 0; y < bottom && found; y++) {
            for (int x = 0; x < right && found; x++) {
                if (Color.alpha(pixels[(y * right) + x]) > alphaThreshold) {
                    topPoint[0] = x;
                    topPoint[1] = y;
                    top = y;
                    found = false;
                }
            }
        }
        boolean found2 = true;
        // Column by column, top to bottom, so leftPoint is the highest pixel of the first opaque
        // column.
        for (int x2 = 0; x2 < right && found2; x2++) {
            for (int y2 = 0; y2 < bottom && found2; y2++) {
                if (Color.alpha(pixels[(y2 * right) + x2]) > alphaThreshold) {
                    leftPoint[0] = x2;
                    leftPoint[1] = y2;
                    left = x2;
                    found2 = false;
                }
            }
        }
        boolean found3 = true;
        int right2 = right;
        // From the last column backwards, so rightPoint is the highest pixel of the last opaque
        // column.
        for (int x3 = right - 1; x3 >= 0 && found3; x3--) {
            for (int y3 = 0; y3 < bottom && found3; y3++) {
                if (Color.alpha(pixels[(y3 * right) + x3]) > alphaThreshold) {
                    rightPoint[0] = x3;
                    rightPoint[1] = y3;
                    right2 = x3;
                    found3 = false;
                }
            }
        }
        boolean found4 = true;
        int bottom2 = bottom;
        // From the last row upwards, so bottomPoint is the leftmost pixel of the last opaque row.
        for (int y4 = bottom - 1; y4 >= 0 && found4; y4--) {
            for (int x4 = 0; x4 <= right - 1 && found4; x4++) {
                if (Color.alpha(pixels[(y4 * right) + x4]) > alphaThreshold) {
                    bottomPoint[0] = x4;
                    bottomPoint[1] = y4;
                    bottom2 = y4;
                    found4 = false;
                }
            }
        }
        outRect.set(left, top, right2, bottom2);
    }

    /**
     * The density is compared again inside the lock, so a thread that waited does not replace an
     * instance another thread just created. A new instance starts with empty path, contentPadding
     * and rectangleMask, but all static state carries over.
     */
    public static IconStyleImageUtil getInstance() {
        if (instance == null || cachedDensity != LauncherApplication.getInstance().getResources().getDisplayMetrics().density) {
            synchronized (IconStyleImageUtil.class) {
                if (instance == null || cachedDensity != LauncherApplication.getInstance().getResources().getDisplayMetrics().density) {
                    instance = new IconStyleImageUtil();
                }
            }
        }
        return instance;
    }

    public boolean getVariableIconDisabled() {
        return variableIconDisabled;
    }

    /**
     * First fills the range if it still holds the sentinel, then clamps the value to it and flags
     * a change. -10 passes through unclamped. The max test runs before the min test, so if the
     * minimum exceeds the maximum the result ends at the minimum. Example: with range 8..31, a
     * value of 40 stores 31 and 3 stores 8.
     */
    public void setVariableIconRadius(float value) {
        Logger.debug("Launcher.IconStyleImageUtil", "changeVariableIconRadius radius:" + value + ",variableIconMinRadius:" + variableIconMinRadius + ",variableIconMaxRadius:" + variableIconMaxRadius);
        if (variableIconMinRadius == -10000 || variableIconMaxRadius == -10000) {
            initMinAndMaxRadius();
        }
        if (value != -10.0f) {
            if (value > variableIconMaxRadius) {
                value = variableIconMaxRadius;
            }
            if (value < variableIconMinRadius) {
                value = variableIconMinRadius;
            }
        }
        variableIconRadius = value;
        variableIconRadiusChange = true;
        Logger.debug("Launcher.IconStyleImageUtil", "variableIconRadius:" + variableIconRadius + ", variableIconRadiusChange: " + variableIconRadiusChange);
    }

    /**
     * Walks both diagonals of the content bounds from each end and stores the
     * distances between the first opaque pixels found.
     */
    public final void measureDiagonals(double[] diagonalLengths, Rect contentBounds, int[] pixelArray, Bitmap iconBitmap) {
        // offsetY and offsetY2 hold the rect's right and bottom and act as exclusive limits. Each
        // walk moves one pixel on both axes from a corner: top-left going down-right, bottom-right
        // going up-left, top-right going down-left and bottom-left going up-right. A walk that
        // meets no opaque pixel leaves its point at (0,0).
        int offsetX = contentBounds.left;
        int offsetY = contentBounds.right;
        int offsetX2 = contentBounds.top;
        int offsetY2 = contentBounds.bottom;
        int[] maxPair0 = new int[2];
        int[] maxPair1 = new int[2];
        int[] maxPair2 = new int[2];
        int[] maxPair3 = new int[2];
        int imageWidth = iconBitmap.getWidth();
        int imageHeight = iconBitmap.getHeight();
        int[] imagePixels = new int[imageWidth * imageHeight];
        iconBitmap.getPixels(imagePixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        int currentX = offsetX;
        int currentY = offsetX2;
        while (currentX < offsetY && currentY < offsetY2) {
            if (((imagePixels[(currentY * imageWidth) + currentX] >> 24) & 255) > alphaThreshold) {
                maxPair0[0] = currentX;
                maxPair0[1] = currentY;
                break;
            }
            currentX++;
            currentY++;
        }
        int currentX2 = offsetY - 1;
        int currentY2 = offsetY2 - 1;
        while (currentX2 >= offsetX && currentY2 >= offsetX2) {
            if (((imagePixels[(currentY2 * imageWidth) + currentX2] >> 24) & 255) > alphaThreshold) {
                maxPair2[0] = currentX2;
                maxPair2[1] = currentY2;
                break;
            }
            currentX2--;
            currentY2--;
        }
        int currentX3 = offsetY - 1;
        int currentY3 = offsetX2;
        while (currentX3 >= offsetX && currentY3 < offsetY2) {
            if (((imagePixels[(currentY3 * imageWidth) + currentX3] >> 24) & 255) > alphaThreshold) {
                maxPair1[0] = currentX3;
                maxPair1[1] = currentY3;
                break;
            }
            currentX3--;
            currentY3++;
        }
        int currentX4 = offsetX;
        int currentY4 = offsetY2 - 1;
        while (currentX4 < offsetY && currentY4 >= offsetX2) {
            if (((imagePixels[(currentY4 * imageWidth) + currentX4] >> 24) & 255) > alphaThreshold) {
                maxPair3[0] = currentX4;
                maxPair3[1] = currentY4;
                break;
            }
            currentX4++;
            currentY4--;
        }
        // leftDiagonal joins the top-left and bottom-right hits, and rightDiagonal joins the other
        // two. For a square with equal corners they match: hits at (6,6) and (93,93) give
        // sqrt(87²+87²) ≈ 123.0.
        double leftDiagonal = Math.sqrt(((maxPair2[0] - maxPair0[0]) * (maxPair2[0] - maxPair0[0])) + ((maxPair2[1] - maxPair0[1]) * (maxPair2[1] - maxPair0[1])));
        double rightDiagonal = Math.sqrt(((maxPair3[0] - maxPair1[0]) * (maxPair3[0] - maxPair1[0])) + ((maxPair3[1] - maxPair1[1]) * (maxPair3[1] - maxPair1[1])));
        diagonalLengths[0] = leftDiagonal;
        diagonalLengths[1] = rightDiagonal;
    }

    public final int computeRadius(int[] pixels, Bitmap iconBitmap, Rect sourceRect, boolean circular, int customThreshold) {
        // The size is taken before findContentBounds overwrites sourceRect. An empty rect, such as
        // a fresh Rect(), falls back to the whole bitmap.
        int width = sourceRect.width();
        int height = sourceRect.height();
        if (width == 0 || height == 0) {
            width = iconBitmap.getWidth();
            height = iconBitmap.getHeight();
        }
        double[] diagonalLengths = new double[2];
        // Fills sourceRect and the shared points that both branches below read.
        findContentBounds(iconBitmap, sourceRect);
        measureDiagonals(diagonalLengths, sourceRect, pixels, iconBitmap);
        int computedRadius;
        int deltaX = -1;
        int deltaY = -1;
        // Diagonals within 10 px of each other mean the corners are alike, so the top-left corner
        // alone gives the radius. For example, topPoint (20,0) and leftPoint (0,20) give 20.
        // Otherwise the widest corner from computeMaxEdgeDelta is used, and deltaX and deltaY stay
        // -1, so the symmetry test below passes.
        if (Math.abs(diagonalLengths[0] - diagonalLengths[1]) < 10.0d) {
            deltaX = Math.abs(topPoint[0] - leftPoint[0]);
            deltaY = Math.abs(topPoint[1] - leftPoint[1]);
            computedRadius = Math.max(deltaX, deltaY);
        } else {
            computedRadius = computeMaxEdgeDelta(iconBitmap);
        }
        // Longer side of the content bounds; divided by the shorter side it gives the aspect
        // ratio. A zero shorter side makes the float quotient infinite or NaN, so the test fails
        // and -1 is returned.
        float widthRatio = sourceRect.width() > sourceRect.height() ? sourceRect.width() * 1.0f : sourceRect.height() * 1.0f;
        // The radius is accepted only for near-square content (ratio under 1.1) and a top-left
        // corner symmetric within 10 px. It must also be under a third of both sizes, unless
        // circular is set or shouldUseVariableRadius allows it. Example: with 100x100 bounds, a
        // radius of 20 passes since 20 < 33, while 45 needs one of the other two conditions.
        if ((widthRatio / (sourceRect.width() > sourceRect.height() ? sourceRect.height() : sourceRect.width()) < 1.1f && ((computedRadius < width / 3 && computedRadius < height / 3) || shouldUseVariableRadius(width, height, computedRadius) || circular)) && Math.abs(deltaX - deltaY) < 11) {
            return computedRadius;
        }
        return -1;
    }

    /**
     * Returns a width x height bitmap holding only the filled rounded shape in paint's style,
     * centred on the icon's content. iconBitmap supplies only the content margins and the pixel
     * config. null signals bad input or content too small to measure.
     */
    public Bitmap createRoundBitmap(Bitmap iconBitmap, int width, int height, int baseRadius, int targetRadius, Paint paint) {
        if (iconBitmap == null || iconBitmap.isRecycled() || width <= 0 || height <= 0) {
            Logger.error("Launcher.IconStyleImageUtil", "createRoundBitmap parameter has problem!");
            return null;
        }
        measureContentPadding(iconBitmap, width, height);
        if (contentPadding.left < 0.0f) {
            Logger.error("Launcher.IconStyleImageUtil", "fill content padding fail!");
            return null;
        }
        int contentWidth = width - ((int) (contentPadding.left + contentPadding.right));
        int contentHeight = height - ((int) (contentPadding.top + contentPadding.bottom));
        // Half of the shorter content side, the largest radius a corner can take.
        int minDimension = Math.min(contentWidth, contentHeight) >> 1;
        if (minDimension <= 0) {
            Logger.error("Launcher.IconStyleImageUtil", "icon'content size is too small!");
            return null;
        }
        float interpolation = 0.0f;
        boolean isLargerThanNormal = false;
        // A target beyond that half becomes a blend towards a circle. interpolation is how far the
        // target lies from half towards baseRadius. Example: half 40, baseRadius 60 and target 50
        // give 0.5, with the radius held at 40.
        if (targetRadius > minDimension) {
            isLargerThanNormal = true;
            interpolation = (float) (targetRadius - minDimension) / (baseRadius - minDimension);
            targetRadius = minDimension;
        }
        if (targetRadius < getVariableIconMinRadius()) {
            targetRadius = getVariableIconMinRadius();
        }
        // Both sizes drop by 1 so the outline stays inside the content. The path is centred on the
        // origin and depends on the translate below.
        buildRoundPath(targetRadius - 1, minDimension - 1, isLargerThanNormal, interpolation);
        Bitmap transparentBitmap = Bitmap.createBitmap(width, height, iconBitmap.getConfig());
        Canvas renderCanvas = new Canvas();
        renderCanvas.setBitmap(transparentBitmap);
        renderCanvas.save();
        // Moves the origin to the content centre, so uneven padding shifts the shape along with
        // the content.
        renderCanvas.translate((contentWidth * 0.5f) + contentPadding.left, (contentHeight * 0.5f) + contentPadding.top);
        renderCanvas.drawPath(path, paint);
        renderCanvas.restore();
        return transparentBitmap;
    }

    /**
     * Works like createRoundBitmap, but the margins come first from IconProcessUtil's outline
     * rect, and the right-hand corners take adjustedRadius, which is passed on without clamping.
     */
    public Bitmap createAdjustedRoundBitmap(Bitmap iconBitmap, int width, int height, int baseRadius, int targetRadius, int adjustedRadius, Paint paint) {
        if (iconBitmap == null || iconBitmap.isRecycled() || width <= 0 || height <= 0) {
            Logger.error("Launcher.IconStyleImageUtil", "createRoundBitmap parameter has problem!");
            return null;
        }
        measureContentPadding(iconBitmap, width, height);
        Rect contentRect = new Rect();
        IconProcessUtil.computeOutlineRect(iconBitmap, contentRect);
        // Turns the outline rect into margins: left and top as given, right and bottom as the gaps
        // between the rect and the bitmap's edges. Only when this left margin is negative is the
        // middle-row measurement taken again.
        contentPadding = new RectF(contentRect.left, contentRect.top, iconBitmap.getWidth() - contentRect.right, iconBitmap.getHeight() - contentRect.bottom);
        if (contentPadding.left < 0.0f) {
            measureContentPadding(iconBitmap, width, height);
        }
        if (contentPadding.left < 0.0f) {
            Logger.error("Launcher.IconStyleImageUtil", "fill content padding fail!");
            return null;
        }
        int contentWidth = width - ((int) (contentPadding.left + contentPadding.right));
        int contentHeight = height - ((int) (contentPadding.top + contentPadding.bottom));
        int minDimension = Math.min(contentWidth, contentHeight) >> 1;
        if (minDimension <= 0) {
            Logger.error("Launcher.IconStyleImageUtil", "icon'content size is too small!");
            return null;
        }
        float interpolation = 0.0f;
        boolean isLargerThanNormal = false;
        if (targetRadius > minDimension) {
            isLargerThanNormal = true;
            interpolation = (float) (targetRadius - minDimension) / (baseRadius - minDimension);
            targetRadius = minDimension;
        }
        // Only the left-hand radius is raised to the minimum.
        int normalizedRadius = targetRadius < getVariableIconMinRadius() ? getVariableIconMinRadius() : targetRadius;
        Logger.debug("Launcher.IconStyleImageUtil", " currRadius=" + normalizedRadius + " rightRadius=" + adjustedRadius + " halfContentSize=" + minDimension + " willBeCircle=" + isLargerThanNormal);
        buildSizedRoundPath(normalizedRadius, adjustedRadius, minDimension, isLargerThanNormal, interpolation);
        Bitmap transparentBitmap = Bitmap.createBitmap(width, height, iconBitmap.getConfig());
        Canvas renderCanvas = new Canvas();
        renderCanvas.setBitmap(transparentBitmap);
        renderCanvas.save();
        renderCanvas.translate((contentWidth * 0.5f) + contentPadding.left, (contentHeight * 0.5f) + contentPadding.top);
        renderCanvas.drawPath(path, paint);
        renderCanvas.restore();
        return transparentBitmap;
    }

    /**
     * Builds a rounded-square outline centered at the origin, using a cubic
     * superellipse corner that can be blended towards a circle.
     */
    public final void buildRoundPath(int edgeLength, int halfContentSize, boolean hasBaseCap, float baseWeight) {
        // edgeLength is the corner radius and halfContentSize the half side; corners follow
        // |x|³+|y|³ = r³ via a cube root. Without the cap, corners are shifted by startOffset =
        // half - edge and joined by straight edges. The first loop traces the bottom-right corner
        // and fills three arrays with the same points turned to the other corners, which later
        // loops replay so the outline runs continuously around the square.
        if (path == null) {
            path = new Path();
        }
        path.reset();
        if (!hasBaseCap) {
            path.moveTo(0.0f, halfContentSize);
            int startOffset = halfContentSize - edgeLength;
            path.lineTo(startOffset, halfContentSize);
            // One x,y pair per step. The loops run half - startOffset + 1 = edgeLength + 1 times,
            // exactly the capacity.
            float[] xPoints = new float[(edgeLength + 1) * 2];
            float[] yPoints = new float[(edgeLength + 1) * 2];
            float[] diagonalPointsA = new float[(edgeLength + 1) * 2];
            int pointIndex = 0;
            // Example: half 39 and edge 9 give startOffset 30. At offset 30, y = 9 + 30 = 39 (on
            // the bottom edge), and at offset 39, y = 0 + 30 = 30 (on the right edge).
            for (int offset = startOffset; offset <= halfContentSize; offset++) {
                float xValue = (float) Math.pow(Math.pow(edgeLength, 3.0d) - Math.pow(offset - startOffset, 3.0d), 0.3333333432674408d) + startOffset;
                xPoints[pointIndex] = xValue;
                xPoints[pointIndex + 1] = -offset;
                diagonalPointsA[pointIndex] = -offset;
                diagonalPointsA[pointIndex + 1] = -xValue;
                yPoints[pointIndex] = -xValue;
                yPoints[pointIndex + 1] = offset;
                pointIndex += 2;
                path.lineTo(offset, xValue);
            }
            // Straight right edge from the bottom-right corner to the top-right one; the lines
            // before the next two loops are the top and left edges.
            path.lineTo(halfContentSize, -startOffset);
            int yarIndex = 0;
            for (int offset2 = startOffset; offset2 <= halfContentSize; offset2++) {
                float xValue2 = xPoints[yarIndex];
                float yValue = xPoints[yarIndex + 1];
                yarIndex += 2;
                path.lineTo(xValue2, yValue);
            }
            path.lineTo(-startOffset, -halfContentSize);
            int xarIndex = 0;
            for (int offset3 = startOffset; offset3 <= halfContentSize; offset3++) {
                float xValue3 = diagonalPointsA[xarIndex];
                float yValue2 = diagonalPointsA[xarIndex + 1];
                xarIndex += 2;
                path.lineTo(xValue3, yValue2);
            }
            path.lineTo(-halfContentSize, startOffset);
            int yarIndex2 = 0;
            for (int offset4 = startOffset; offset4 <= halfContentSize; offset4++) {
                float xValue4 = yPoints[yarIndex2];
                float yValue3 = yPoints[yarIndex2 + 1];
                yarIndex2 += 2;
                path.lineTo(xValue4, yValue3);
            }
            path.close();
            return;
        }
        // With the cap, corners meet with no straight edges and cover offsets 0..halfContentSize.
        // The arrays of edgeLength + 1 pairs fit only when edgeLength is at least halfContentSize.
        // Both callers pass equal values here, or a larger edge when the minimum radius raised it.
        path.moveTo(0.0f, halfContentSize);
        float[] xPoints2 = new float[(edgeLength + 1) * 2];
        float[] yPoints2 = new float[(edgeLength + 1) * 2];
        float[] diagonalPointsA2 = new float[(edgeLength + 1) * 2];
        int pointIndex2 = 0;
        for (int offset5 = 0; offset5 <= halfContentSize; offset5++) {
            // Example: edgeLength 10 at offset 5 gives cbrt(875) ≈ 9.56, against the circle's
            // sqrt(75) ≈ 8.66. baseWeight 0.5 places the point at about 9.11, and baseWeight 0
            // keeps the superellipse.
            float xValue5 = (float) Math.pow(Math.pow(edgeLength, 3.0d) - Math.pow(offset5, 3.0d), 0.3333333432674408d);
            // Blend the superellipse corner towards a circular one
            float interpolatedValue = xValue5 + (((float) Math.pow(Math.pow(edgeLength, 2.0d) - Math.pow(offset5, 2.0d), 0.5d)) - xValue5) * baseWeight;
            xPoints2[pointIndex2] = interpolatedValue;
            xPoints2[pointIndex2 + 1] = -offset5;
            diagonalPointsA2[pointIndex2] = -offset5;
            diagonalPointsA2[pointIndex2 + 1] = -interpolatedValue;
            yPoints2[pointIndex2] = -interpolatedValue;
            yPoints2[pointIndex2 + 1] = offset5;
            pointIndex2 += 2;
            path.lineTo(offset5, interpolatedValue);
        }
        int yarIndex3 = 0;
        for (int offset6 = 0; offset6 <= halfContentSize; offset6++) {
            float xValue6 = xPoints2[yarIndex3];
            float yValue4 = xPoints2[yarIndex3 + 1];
            yarIndex3 += 2;
            path.lineTo(xValue6, yValue4);
        }
        int xarIndex2 = 0;
        for (int offset7 = 0; offset7 <= halfContentSize; offset7++) {
            float xValue7 = diagonalPointsA2[xarIndex2];
            float yValue5 = diagonalPointsA2[xarIndex2 + 1];
            xarIndex2 += 2;
            path.lineTo(xValue7, yValue5);
        }
        int yarIndex4 = 0;
        for (int offset8 = 0; offset8 <= halfContentSize; offset8++) {
            float xValue8 = yPoints2[yarIndex4];
            float yValue6 = yPoints2[yarIndex4 + 1];
            yarIndex4 += 2;
            path.lineTo(xValue8, yValue6);
        }
        path.close();
    }

    /**
     * Like {@link #buildRoundPath}, but the right-hand corners use their own radius.
     */
    public final void buildSizedRoundPath(int startRadius0, int startRadius1, int halfContentSize, boolean hasBaseCap, float baseWeight) {
        // Without the cap, startRadius1 shapes the bottom-right corner, whose points are replayed
        // as the top-right one. startRadius0 shapes the top-left corner, replayed as the
        // bottom-left one, and straight edges join them. With the cap, only startRadius0 shapes
        // the corners. The loops over 0..halfContentSize need it to be at least halfContentSize
        // for the arrays to hold them.
        if (path == null) {
            path = new Path();
        }
        path.reset();
        if (!hasBaseCap) {
            path.moveTo(0.0f, halfContentSize);
            // Where the right and left corners begin. Example: half 40, right radius 12 and left
            // radius 6 give 28 and 34.
            int offset0 = halfContentSize - startRadius1;
            int offset1 = halfContentSize - startRadius0;
            path.lineTo(offset0, halfContentSize);
            float[] diagonalPointsA = new float[(startRadius1 + 1) * 2];
            float[] yPoints = new float[(startRadius0 + 1) * 2];
            float[] xPoints = new float[(startRadius0 + 1) * 2];
            int pointIndex = 0;
            for (int offset = offset0; offset <= halfContentSize; offset++) {
                float yValue = (float) Math.pow(Math.pow(startRadius1, 3.0d) - Math.pow(offset - offset0, 3.0d), 0.3333333432674408d) + offset0;
                diagonalPointsA[pointIndex] = yValue;
                diagonalPointsA[pointIndex + 1] = -offset;
                pointIndex += 2;
                path.lineTo(offset, yValue);
            }
            path.lineTo(halfContentSize, -offset0);
            int yarIndex = 0;
            for (int offset2 = offset0; offset2 <= halfContentSize; offset2++) {
                float xValue = diagonalPointsA[yarIndex];
                float yValue2 = diagonalPointsA[yarIndex + 1];
                yarIndex += 2;
                path.lineTo(xValue, yValue2);
            }
            // Top edge from the end of the right corner to the start of the left one. When the
            // radii differ, this edge sits off centre.
            path.lineTo(-offset1, -halfContentSize);
            int xarIndex = 0;
            for (int offset3 = offset1; offset3 <= halfContentSize; offset3++) {
                // Traced directly in the top-left quadrant, from (-offset1, -half) to (-half,
                // -offset1). xPoints keeps the same points turned to the bottom-left.
                float yValue3 = -((float) Math.pow(Math.pow(startRadius0, 3.0d) - Math.pow(offset3 - offset1, 3.0d), 0.3333333432674408d) + offset1);
                xPoints[xarIndex] = yValue3;
                xPoints[xarIndex + 1] = offset3;
                xarIndex += 2;
                path.lineTo(-offset3, yValue3);
            }
            path.lineTo(-halfContentSize, offset1);
            int xarIndex2 = 0;
            for (int offset4 = offset1; offset4 <= halfContentSize; offset4++) {
                float xValue2 = xPoints[xarIndex2];
                float yValue4 = xPoints[xarIndex2 + 1];
                xarIndex2 += 2;
                path.lineTo(xValue2, yValue4);
            }
            path.close();
            return;
        }
        path.moveTo(0.0f, halfContentSize);
        float[] xPoints2 = new float[(startRadius0 + 1) * 2];
        float[] diagonalPointsA2 = new float[(startRadius0 + 1) * 2];
        float[] yPoints = new float[(startRadius0 + 1) * 2];
        int pointIndex2 = 0;
        for (int offset5 = 0; offset5 <= halfContentSize; offset5++) {
            float xValue3 = (float) Math.pow(Math.pow(startRadius0, 3.0d) - Math.pow(offset5, 3.0d), 0.3333333432674408d);
            // Blend the superellipse corner towards a circular one
            float interpolatedValue = xValue3 + (((float) Math.pow(Math.pow(startRadius0, 2.0d) - Math.pow(offset5, 2.0d), 0.5d)) - xValue3) * baseWeight;
            xPoints2[pointIndex2] = interpolatedValue;
            xPoints2[pointIndex2 + 1] = -offset5;
            diagonalPointsA2[pointIndex2] = -offset5;
            diagonalPointsA2[pointIndex2 + 1] = -interpolatedValue;
            yPoints[pointIndex2] = -interpolatedValue;
            yPoints[pointIndex2 + 1] = offset5;
            pointIndex2 += 2;
            path.lineTo(offset5, interpolatedValue);
        }
        int yarIndex3 = 0;
        for (int offset6 = 0; offset6 <= halfContentSize; offset6++) {
            float xValue4 = xPoints2[yarIndex3];
            float yValue5 = xPoints2[yarIndex3 + 1];
            yarIndex3 += 2;
            path.lineTo(xValue4, yValue5);
        }
        int yarIndex4 = 0;
        for (int offset8 = 0; offset8 <= halfContentSize; offset8++) {
            float xValue6 = diagonalPointsA2[yarIndex4];
            float yValue7 = diagonalPointsA2[yarIndex4 + 1];
            yarIndex4 += 2;
            path.lineTo(xValue6, yValue7);
        }
        int xarIndex3 = 0;
        for (int offset7 = 0; offset7 <= halfContentSize; offset7++) {
            float xValue5 = yPoints[xarIndex3];
            float yValue6 = yPoints[xarIndex3 + 1];
            xarIndex3 += 2;
            path.lineTo(xValue5, yValue6);
        }
        path.close();
    }

    /**
     * Measures the transparent margins along the middle row and middle column;
     * leaves all paddings at -1 when the content is too small.
     */
    public final void measureContentPadding(Bitmap source, int input, int contentSize) {
        // input is the width and contentSize the height read from source, which must be at least
        // that large for getPixels. A pixel counts as margin only when its whole ARGB value is 0.
        // Each margin must stay under half its dimension, or all four are reset to -1; a
        // successful run sets all four.
        contentPadding.set(-1.0f, -1.0f, -1.0f, -1.0f);
        if (source == null || source.isRecycled()) {
            return;
        }
        if (input <= 0 || contentSize <= 0) {
            return;
        }
        int halfWidth = input >> 1;
        if (halfWidth == 0) {
            return;
        }
        int halfHeight = contentSize >> 1;
        if (halfHeight == 0) {
            return;
        }
        int total = input * contentSize;
        int[] pixels = new int[total];
        source.getPixels(pixels, 0, input, 0, 0, input, contentSize);
        // Index of the first pixel in the middle row. Example: a 100x100 icon whose middle row
        // starts with 8 zero pixels gives left 8, while 50 or more fails.
        int intermediateX = halfHeight * input;
        int stepY = 0;
        // The bound is the array end, not the row end, so a blank row runs on into later rows. The
        // count then reaches halfWidth and the check below rejects it.
        for (int index = intermediateX; index < total && pixels[index] == 0; index++) {
            stepY++;
        }
        if (stepY >= halfWidth) {
            contentPadding.set(-1.0f, -1.0f, -1.0f, -1.0f);
            Logger.error("Launcher.IconStyleImageUtil", "icon horizontal content size is too small");
            return;
        }
        contentPadding.left = stepY;
        int index2 = intermediateX + (input - 1);
        int intermediateY = intermediateX;
        int stepY2 = 0;
        // Walks back from the last pixel of the middle row, stopping at its first pixel.
        while (index2 >= intermediateY && pixels[index2] == 0) {
            stepY2++;
            index2--;
        }
        if (stepY2 >= halfWidth) {
            contentPadding.set(-1.0f, -1.0f, -1.0f, -1.0f);
            Logger.error("Launcher.IconStyleImageUtil", "icon horizontal content size is too small");
            return;
        }
        contentPadding.right = stepY2;
        int stepY3 = 0;
        // Top and bottom margins are counted down and up the middle column at x = halfWidth.
        for (int y = 0; y < contentSize && pixels[(y * input) + halfWidth] == 0; y++) {
            stepY3++;
        }
        if (stepY3 >= halfHeight) {
            contentPadding.set(-1.0f, -1.0f, -1.0f, -1.0f);
            Logger.error("Launcher.IconStyleImageUtil", "icon vertical content size is too small");
            return;
        }
        contentPadding.top = stepY3;
        int stepY4 = 0;
        for (int y2 = contentSize - 1; y2 >= 0 && pixels[(y2 * input) + halfWidth] == 0; y2--) {
            stepY4++;
        }
        if (stepY4 >= halfHeight) {
            contentPadding.set(-1.0f, -1.0f, -1.0f, -1.0f);
            Logger.error("Launcher.IconStyleImageUtil", "icon vertical content size is too small");
        } else {
            contentPadding.bottom = stepY4;
        }
    }

    /**
     * Returns a new ARGB_8888 copy of baseIcon cut to a mask, or baseIcon itself when it is null.
     * It also stores currentRadius in the shared variableIconRadius, which later radius checks
     * read.
     */
    public Bitmap createComponentRadiusBitmap(Bitmap baseIcon, Bitmap iconBitmap, int currentRadius, int rightRadius, boolean preserveCorner) {
        Bitmap result = baseIcon;
        if (baseIcon != null) {
            int width = baseIcon.getWidth();
            int height = baseIcon.getHeight();
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            NightModeHelper.disableNightMode(canvas);
            variableIconRadius = currentRadius;
            Paint paint = new Paint(1);
            paint.setColor(-16777216);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // The SOLID blur keeps the shape solid and adds a 1 px soft fringe outside it,
            // smoothing the mask edge.
            paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.SOLID));
            try {
                // preserveCorner uses iconBitmap itself as the mask, stretched to baseIcon's size.
                // Otherwise a rounded shape from iconBitmap's outline is used, with cornerRadius
                // as the circle-blend base. A null shape leaves the canvas empty, and the result
                // is then fully transparent.
                if (preserveCorner) {
                    canvas.drawBitmap(iconBitmap, (Rect) null, new Rect(0, 0, width, height), paint);
                } else {
                    Bitmap maskedWrapper = createAdjustedRoundBitmap(iconBitmap, iconBitmap.getWidth(), iconBitmap.getHeight(), cornerRadius, currentRadius, rightRadius, paint);
                    if (maskedWrapper != null) {
                        canvas.drawBitmap(maskedWrapper, (Rect) null, new Rect(0, 0, width, height), paint);
                    }
                }
                // SRC_IN keeps baseIcon's pixels only where the mask was drawn, weighted by the
                // mask's alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(baseIcon, (Rect) null, new Rect(0, 0, width, height), paint);
            } catch (Exception exceptionH) {
                Logger.errorWithThrowable("Launcher.IconStyleImageUtil", "getComponentRadiusBitmap e:", exceptionH);
            }
        }
        return result;
    }

    /**
     * Cuts baseIcon to the current radius: the saved setting, or the theme default when none is
     * saved. The radius is clamped to the range and also becomes the shared variableIconRadius.
     */
    public Bitmap createCurrentRadiusBitmap(Bitmap baseIcon) {
        if (variableIconMaxRadius == -10000 || variableIconMinRadius == -10000) {
            initMinAndMaxRadius();
        }
        if (baseIcon == null || baseIcon.getWidth() <= 0 || baseIcon.getHeight() <= 0) {
            return baseIcon;
        }
        int width = baseIcon.getWidth();
        int height = baseIcon.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        NightModeHelper.disableNightMode(canvas);
        int defaultRadius = getDefaultRadius();
        int currentRadius = getVariableIconRadiusSetting(defaultRadius);
        if (currentRadius > variableIconMaxRadius) {
            currentRadius = variableIconMaxRadius;
        }
        if (currentRadius < variableIconMinRadius) {
            currentRadius = variableIconMinRadius;
        }
        variableIconRadius = currentRadius;
        Paint paint = new Paint(1);
        paint.setColor(-16777216);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.SOLID));
        // Decoded on every call. The mask supplies only the margins and size for the rounded path.
        Bitmap iconMask = BitmapUtils.decodeFileScaled(ThemeUtils.getDefaultThemePath() + "launcher/icon_mask.png", "CurrentRadiusBitmap_1");
        Bitmap stagedMask = null;
        if (iconMask != null) {
            // At the default radius, a second theme mask, when present, is used as is, scaled to
            // the theme_radio_resolution size. Otherwise the path radius is the current radius
            // scaled onto cornerRadius. Example: max 30 gives cornerRadius 40, and radius 15 maps
            // to 40*15/30 = 20.
            if (currentRadius == defaultRadius) {
                Bitmap iconMask2 = BitmapUtils.decodeFileScaled(ThemeUtils.getDefaultThemePath() + "launcher/icon_mask_two.png", "CurrentRadiusBitmap_2");
                if (iconMask2 == null) {
                    stagedMask = createRoundBitmap(iconMask, iconMask.getWidth(), iconMask.getHeight(), cornerRadius, (int) ((cornerRadius * variableIconRadius) / variableIconMaxRadius), paint);
                } else {
                    int contentRadius = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.theme_radio_resolution);
                    stagedMask = LauncherUtilities.scaleBitmapEven(iconMask2, contentRadius, contentRadius);
                }
            } else {
                stagedMask = createRoundBitmap(iconMask, iconMask.getWidth(), iconMask.getHeight(), cornerRadius, (int) ((cornerRadius * variableIconRadius) / variableIconMaxRadius), paint);
            }
        } else {
            Logger.error("Launcher.IconStyleImageUtil", "iconMask do not exist");
        }
        // Without a mask nothing is drawn before SRC_IN, so the result stays transparent.
        if (stagedMask != null) {
            canvas.drawBitmap(stagedMask, (Rect) null, new Rect(0, 0, width, height), paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(baseIcon, (Rect) null, new Rect(0, 0, width, height), paint);
        return result;
    }

    /**
     * A theme value of "NULL" means the theme sets none, and the platform integer resource is
     * tried instead. If that lookup throws, the fallback is ceil(45 * density / 3), for example 45
     * at density 3 and 42 at density 2.75. A theme value that doesn't parse as an integer takes
     * the same fallback.
     */
    public int getDefaultRadius() {
        String themeRadius = ThemeUtils.getDefaultVariableIconRadius();
        int defaultRadius;
        if ("NULL".equals(themeRadius)) {
            Resources resources = LauncherApplication.getInstance().getResources();
            try {
                defaultRadius = Resources.getSystem().getInteger(Resources.getSystem().getIdentifier("variable_icon_radius_default", "integer", "vivo"));
            } catch (Exception exc) {
                defaultRadius = (int) Math.ceil((resources.getDisplayMetrics().density * 45.0f) / 3.0d);
            }
        } else {
            try {
                defaultRadius = Integer.valueOf(themeRadius);
            } catch (Exception exc2) {
                Logger.debugWithThrowable("Launcher.IconStyleImageUtil", "getDefaultRaduisValue ex", exc2);
                defaultRadius = (int) Math.ceil((LauncherApplication.getInstance().getResources().getDisplayMetrics().density * 45.0f) / 3.0d);
            }
        }
        Logger.debug("Launcher.IconStyleImageUtil", "defaultValue:" + defaultRadius);
        return defaultRadius;
    }

    /**
     * Decodes the theme mask on each call and returns its opaque bounds, with right and bottom as
     * last-pixel indices. As a side effect it overwrites the shared edge points.
     */
    public Rect getMaskRect() {
        Bitmap maskBitmap = BitmapUtils.decodeFileScaled(ThemeUtils.getDefaultThemePath() + "launcher/icon_mask.png", "getMaskRect");
        Rect maskRect = new Rect();
        // Fills maskRect with the content bounds of the mask. A null mask would throw inside
        // findContentBounds.
        findContentBounds(maskBitmap, maskRect);
        return maskRect;
    }

    public int getVariableIconMaxRadius() {
        return variableIconMaxRadius;
    }

    /**
     * Leaves both bounds at the sentinel when the mask can't be decoded, so later callers try
     * again. The mask is scaled to the icon size first, so the radii are in icon pixels.
     */
    public void initMinAndMaxRadius() {
        Bitmap maskBitmap = BitmapUtils.decodeFileScaled(ThemeUtils.getDefaultThemePath() + "launcher/icon_mask.png", "MinAndMaxRadius");
        Resources r = Resources.getSystem();
        if (maskBitmap == null || maskBitmap.getWidth() <= 0 || maskBitmap.getHeight() <= 0) {
            return;
        }
        // The platform's icon size when it has one, else the app's own (as IconRedrawManager reads it).
        int sizeId = r.getIdentifier("scene_app_icon_size", "dimen", "vivo");
        int maskBitmapSize = (int) (sizeId > 0 ? r.getDimension(sizeId) : context.getResources().getDimension(R.dimen.scene_app_icon_size));
        Bitmap pressedMask = Bitmap.createScaledBitmap(maskBitmap, maskBitmapSize, maskBitmapSize, true);
        Rect maskBoundsRect = new Rect();
        String configMinRadius = ThemeUtils.getMinVariableIconRadius();
        String configMaxRadius = ThemeUtils.getMaxVariableIconRadius();
        // A theme value other than "NULL" wins. Otherwise the minimum is the mask's own measured
        // corner radius, with the circular flag set so large corners are accepted.
        try {
            if ("NULL".equals(configMinRadius)) {
                variableIconMinRadius = getRadius(pressedMask, maskBoundsRect, true);
            } else {
                variableIconMinRadius = Integer.valueOf(configMinRadius);
            }
            if ("NULL".equals(configMaxRadius)) {
                // Half the mask content width plus 1. The bounds are filled here, since the min
                // value may have come from the theme.
                findContentBounds(pressedMask, maskBoundsRect);
                variableIconMaxRadius = (maskBoundsRect.width() / 2) + 1;
            } else {
                variableIconMaxRadius = Integer.valueOf(configMaxRadius);
            }
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.IconStyleImageUtil", "getMinAndMaxRadius ex ", e);
            variableIconMinRadius = getRadius(pressedMask, maskBoundsRect, true);
            variableIconMaxRadius = (maskBoundsRect.width() / 2) + 1;
        }
        // max * 60 / 45 in integer math, for example 30 gives 40. A target radius equal to it
        // gives interpolation 1, a full circle blend.
        cornerRadius = (variableIconMaxRadius * 60) / 45;
        pressedMask.recycle();
    }

    public int getVariableIconMinRadius() {
        return variableIconMinRadius;
    }

    public final int getMaskRadius(Bitmap iconBitmap, Rect contentBounds) {
        return getRadius(iconBitmap, contentBounds, false);
    }

    public int getRadius(Bitmap iconBitmap, Rect contentBounds, boolean force) {
        return getRadiusWithThreshold(iconBitmap, contentBounds, force, alphaThreshold);
    }

    /**
     * Returns 0 for a recycled bitmap, otherwise computeRadius's result, which is -1 when the
     * shape is rejected. contentBounds is overwritten with the content bounds.
     */
    public int getRadiusWithThreshold(Bitmap iconBitmap, Rect contentBounds, boolean force, int customThreshold) {
        if (iconBitmap.isRecycled()) {
            Logger.debug("Launcher.IconStyleImageUtil", "getRadius error iconBitmap is recycled");
            return 0;
        }
        int[] pixels = new int[iconBitmap.getWidth() * iconBitmap.getHeight()];
        iconBitmap.getPixels(pixels, 0, iconBitmap.getWidth(), 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
        return computeRadius(pixels, iconBitmap, contentBounds, force, customThreshold);
    }

    /**
     * The key is a fixed prefix plus the theme number, or the prefix alone when the theme reports
     * "NULL". Launcher type 0 reads Settings.System; any other type reads Settings.Global under a
     * different prefix. variableRadius is returned when the key is absent.
     */
    public int getVariableIconRadiusSetting(int variableRadius) {
        ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
        String themeNum = ThemeUtils.getVariableIconRadiusThemeNum();
        if (LauncherEnvironmentManager.getInstance().getLauncherType() == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("variable_icons_raduis");
            sb.append("NULL".equals(themeNum) ? "" : themeNum);
            return Settings.System.getInt(resolver, sb.toString(), variableRadius);
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("variable_icons_radius_launcher_two");
        sb2.append("NULL".equals(themeNum) ? "" : themeNum);
        return Settings.Global.getInt(resolver, sb2.toString(), variableRadius);
    }

    /**
     * The result takes the mask's size, not baseIcon's, because the icon is scaled to the mask
     * before SRC_IN. Without the second mask, baseIcon is returned unchanged.
     */
    public Bitmap createRectangleBitmap(Bitmap baseIcon) {
        if (this.rectangleMask == null) {
            this.rectangleMask = BitmapUtils.decodeFileScaled(ThemeUtils.getDefaultThemePath() + "launcher/icon_mask_two.png", "getRectangleBitmap");
        }
        if (this.rectangleMask == null) {
            Logger.debug("Launcher.IconStyleImageUtil", "mRectangleMask is null, use the bitmap without radius");
            return baseIcon;
        }
        Bitmap sizedBaseIcon = Bitmap.createScaledBitmap(baseIcon, this.rectangleMask.getWidth(), this.rectangleMask.getHeight(), true);
        Bitmap result = Bitmap.createBitmap(sizedBaseIcon.getWidth(), sizedBaseIcon.getHeight(), sizedBaseIcon.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.SOLID));
        canvas.setBitmap(result);
        // Matching densities stops drawBitmap from scaling the mask by a density ratio, so it
        // lines up pixel for pixel with the scaled icon. The change stays on the cached mask.
        if (this.rectangleMask.getDensity() != result.getDensity()) {
            this.rectangleMask.setDensity(result.getDensity());
        }
        canvas.drawBitmap(this.rectangleMask, 0.0f, 0.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sizedBaseIcon, 0.0f, 0.0f, paint);
        return result;
    }

    public float getVariableIconRadius() {
        return variableIconRadius;
    }

    /**
     * True only when the check is enabled, the radius exceeds half of each side minus 10, and the
     * current radius is over 0.4 of the mask's content width. Example: 100x100 needs a radius
     * above 40, and with a mask width of 60 the current radius must exceed 24. The mask is decoded
     * only when the earlier tests pass.
     */
    public boolean shouldUseVariableRadius(int width, int height, int recommendedRadius) {
        return width != 0 && height != 0 && radiusCheckEnabled && recommendedRadius > (width / 2) - 10 && recommendedRadius > (height / 2) - 10 && variableIconRadius / getMaskRect().width() > 0.4;
    }

    /**
     * Runs only while the shared radius is still 0. A stored -10 turns the variable radius off.
     * setVariableIconRadius keeps that -10 unclamped, which stops this branch from running again.
     */
    public void initVariableIconState() {
        if (getVariableIconRadius() == 0.0f) {
            int radiusValue = getVariableIconRadiusSetting(getDefaultRadius());
            if (radiusValue == -10) {
                variableIconDisabled = true;
            } else {
                variableIconDisabled = false;
            }
            setVariableIconRadius(radiusValue);
        }
    }
}
