package app.util3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.FolderIconMorphAnimView;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import java.util.ArrayList;
import java.util.List;

import app.folder.FolderIconDrawable;
import app.grid.CellLayout2;
import app.grid.Region2;
import app.iconcache.IconCache;
import app.theme.ThemeUtils;
import log2.Logger;

/**
 * Drawing helpers of folder icons: the coloured folder backgrounds for every span kind (1x1 = 3,
 * 2x1 = 4, 1x2 = 5, 2x2 = 6), the previews of the apps inside, the title area and the title text.
 *
 * A folder background is a rounded rectangle of the folder's colour, as large as the cells it
 * spans minus the icon padding of LauncherConfig; the corner radius follows the icon radius
 * setting through LauncherUtilities.getCellDimension. Previews are laid out on a 3x3 grid per
 * cell, so a 2x2 folder shows a 6x6 grid of app icons.
 */
public final class FolderIconUtilities {
    private static final String TAG = "Launcher.FolderIconUtilities";

    /** Folder colours by colour index; index 0 is the translucent default. */
    public static final int[] FOLDER_COLORS = {
            0x66FFFFFF, 0xFFF2F2F2, 0xFF3C3C3C, 0xFFFFB74D, 0xFF81C784, 0xFF64B5F6, 0xFFBA68C8, 0xFFE57373,
    };
    /** Colour indexes whose background is light enough that the title colour is inverted. */
    public static final int[] INVERT_COLOR_INDEXES = {1};
    /**
     * This is the number of preview slots per cell along each axis. It feeds the preview scale,
     * the grid cells of getFolderPreviewRect and the clipping in checkAndSetClip.
     */
    public static final int PREVIEW_GRID = 3;

    /**
     * This is a mutable static that only applyTypeface replaces; titles drawn earlier keep the
     * typeface they were drawn with.
     */
    public static Typeface titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    private FolderIconUtilities() {
    }

    /**
     * All resource lookups here use the application context, not an activity's.
     */
    public static Context context() {
        return LauncherApplication.getInstance();
    }

    public static Resources res() {
        return context().getResources();
    }

    /**
     * The value is not rounded: at density 3, dp(6f) is 18.0 px.
     */
    public static float dp(float value) {
        return value * res().getDisplayMetrics().density;
    }

    /** Span kind of a region whose endX and endY hold the spans: 1x1 = 3 ... 2x2 = 6. */
    public static int kindOf(Region2 span) {
        if (span instanceof CellLayout2) {
            return ((CellLayout2) span).getKind();
        }
        // A null span counts as 1x1. Otherwise the spans give the kind: 1x1 is 1+2=3, 2x1 is
        // 2+2=4, 1x2 is 1+4=5 and 2x2 is 2+4=6.
        return span == null ? 3 : span.endX + span.endY * 2;
    }

    public static int spanXOf(Region2 span) {
        return CellLayout2.getSpanX(kindOf(span));
    }

    public static int spanYOf(Region2 span) {
        return CellLayout2.getSpanY(kindOf(span));
    }

    /** Re-reads the title typeface, e.g. after the system font changed. */
    public static void applyTypeface() {
        titleTypeface = Typeface.create(Typeface.create("sans-serif-medium", Typeface.NORMAL), Typeface.NORMAL);
    }

    public static String buildCacheKey(long screenId, int cellX, int cellY) {
        // The underscores keep cells apart: screen 5, cell (1,12) gives "5_1_12", while cell
        // (11,2) gives "5_11_2".
        return screenId + "_" + cellX + "_" + cellY;
    }

    // ---------------------------------------------------------------- colours

    public static int colorOf(int colorIndex) {
        // A negative index maps to 0, and an index past the end wraps around: with 8 colours, 9
        // gives colour 1.
        return FOLDER_COLORS[Math.max(0, colorIndex) % FOLDER_COLORS.length];
    }

    public static boolean isInvertColorIndex(int colorIndex) {
        for (int index : INVERT_COLOR_INDEXES) {
            if (index == colorIndex) {
                return true;
            }
        }
        return false;
    }

    public static int getInvertTitleColor() {
        return 0xFF262626;
    }

    public static int getMinimalismFolderTitleColor() {
        return 0xFF262626;
    }

    public static int getDefaultColorId() {
        return android.R.color.white;
    }

    public static int getDefaultSelectedColorId() {
        return android.R.color.holo_blue_light;
    }

    public static int getFolderTitleColorResId() {
        return android.R.color.white;
    }

    /** Share of the background the composite layer covers: light folder colours need less. */
    public static float getCompositeRange(int folderIconColor) {
        // In createCompositeBackground, a light colour leaves the top 40% of the background
        // uncovered and a dark one the top 20%. For a height of 100, the layer starts at 40 or at
        // 20.
        return Color.luminance(folderIconColor) > 0.5f ? 0.6f : 0.8f;
    }

    public static android.graphics.drawable.Drawable createCircleDrawable(int colorResId, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(context().getColor(colorResId));
        drawable.setSize(size, size);
        return drawable;
    }

    public static android.graphics.drawable.Drawable createStrokedCircleDrawable(int colorResId, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.TRANSPARENT);
        // The stroke is an eighth of the size and at least 1 px: size 48 gives 6 px, size 5 gives
        // 1 px.
        drawable.setStroke(Math.max(1, size / 8), context().getColor(colorResId));
        drawable.setSize(size, size);
        return drawable;
    }

    // ---------------------------------------------------------------- sizes

    public static int getCellWidth(int iconSize, int layoutType, boolean titleShown) {
        LauncherConfig config = LauncherConfig.getInstance();
        // Example: an icon of 144 px with a horizontal gap of 24 gives a cell 192 px wide.
        return config.getDefaultIconSize() + 2 * config.getIconGapX(iconSize, layoutType, false, titleShown);
    }

    public static int getCellHeight(int iconSize, int layoutType, boolean titleShown) {
        LauncherConfig config = LauncherConfig.getInstance();
        // The cell height also counts the title: 144 + 2*24 + 48 gives 240.
        return config.getDefaultIconSize() + 2 * config.getIconGapY(iconSize, layoutType, false, titleShown)
                + config.getTitleHeight(iconSize, layoutType, false, titleShown);
    }

    /** Width of the folder background of a span kind, in pixels. */
    public static int backgroundWidth(int kind, int iconSize, int layoutType, boolean titleShown) {
        int spanX = CellLayout2.getSpanX(kind);
        int cell = getCellWidth(iconSize, layoutType, titleShown);
        int gap = LauncherConfig.getInstance().getIconGapX(iconSize, layoutType, false, titleShown);
        // The gap is removed once on each outer edge. With a 192 px cell and a 24 px gap, a 2-wide
        // folder is 336 px and a 1x1 folder is 144 px, the icon width.
        return cell * spanX - 2 * gap;
    }

    public static int backgroundHeight(int kind, int iconSize, int layoutType, boolean titleShown) {
        int spanY = CellLayout2.getSpanY(kind);
        int cell = getCellHeight(iconSize, layoutType, titleShown);
        int gap = LauncherConfig.getInstance().getIconGapY(iconSize, layoutType, false, titleShown);
        int title = LauncherConfig.getInstance().getTitleHeight(iconSize, layoutType, false, titleShown);
        // The title height is subtracted once for the whole span. With a 240 px cell, a 24 px gap
        // and a 48 px title, spanY 2 gives 480-48-48=384 and spanY 1 gives 144.
        return cell * spanY - 2 * gap - title;
    }

    public static float cornerRadius(int iconRadius, int layoutType, int iconSize) {
        return LauncherUtilities.getCellDimension(iconSize, iconRadius, layoutType, ThemeUtils.getCurrentThemeStyle());
    }

    public static float getIconSizeItemIconRadius(int sizeStyle) {
        return LauncherUtilities.getCellDimension(sizeStyle, ThemeUtils.getIconRadiusSetting(), 0, 0);
    }

    /** Cell ratio of a span kind: the larger kinds keep their cells a little tighter. */
    public static float getCellRatio(int kind, int colorStyle, int layoutStyle, boolean animDisabled) {
        // Kind 6 gives 0.92, kinds 4 and 5 give 0.95 and kind 3 gives 1. Unless animations are
        // disabled, layout style 1 multiplies this by 0.98, so 2x2 gives about 0.902.
        float ratio = kind >= 6 ? 0.92f : kind >= 4 ? 0.95f : 1f;
        return animDisabled ? ratio : ratio * (layoutStyle == 1 ? 0.98f : 1f);
    }

    public static float getAdjustCellRatio(int kind, int colorStyle, int colorIndex) {
        // Layout style 0 is passed, so only the kind ratio applies, shrunk by a further 2% for
        // inverted colour indexes.
        return getCellRatio(kind, colorStyle, 0, false) * (isInvertColorIndex(colorIndex) ? 0.98f : 1f);
    }

    public static float getMorphScale(int colorStyle) {
        return colorStyle == 0 ? 1f : 0.96f;
    }

    public static float getPreviewExpansion(int iconRadius) {
        // The radius is clamped to 0..4: radius 4 gives dp(2)*2 = dp(4), and a negative radius
        // gives dp(2).
        return dp(2f) * (1 + Math.max(0, Math.min(4, iconRadius)) * 0.25f);
    }

    /** Padding around the badge of a folder; light titles need a larger halo. */
    public static float getFolderIconPadding(int textColor) {
        return Color.luminance(textColor) > 0.5f ? dp(6f) : dp(4f);
    }

    public static float getFolderIconScale(FolderIcon folderIcon) {
        return folderIcon.getScaleX();
    }

    /** Scale of the folder icon as a whole (its callers scale the composed tile by it): the icon scale of app icons. */
    public static float getIconScale(int morphState, int iconSize, int iconStyle) {
        return LauncherConfig.getInstance().getIconScale();
    }

    /** Scale of a preview app icon: 1/3 of a cell, shrunk for the larger folders. */
    public static float getPreviewScale(int morphState, int sizeStyle, int layoutType, boolean animDisabled) {
        float base = 1f / PREVIEW_GRID;
        // morphState is read as a span kind. With animations on, kind 6 gives 1/3 * 0.9 * 0.95 =
        // 0.285, and kind 3 gives about 0.317.
        float span = Math.max(CellLayout2.getSpanX(morphState), CellLayout2.getSpanY(morphState));
        return base * (span > 1 ? 0.9f : 1f) * (animDisabled ? 1f : 0.95f);
    }

    public static float getPreviewSize(int kind, int iconRadius, int layoutType, boolean standard) {
        float icon = LauncherConfig.getInstance().getDefaultIconSize();
        // The standard size is a plain third of the icon: 144 px gives 48.
        return standard ? icon / PREVIEW_GRID : icon * getPreviewScale(kind, iconRadius, layoutType, false);
    }

    public static float getPreviewSizeActual(Region2 span, int iconRadius, boolean padMode) {
        // padMode selects the plain one-third size of getPreviewSize.
        return getPreviewSize(kindOf(span), iconRadius, 0, padMode);
    }

    public static float getPreviewSizeForCell(Region2 span, int iconRadius, boolean padMode) {
        return getPreviewSizeActual(span, iconRadius, padMode) * spanXOf(span);
    }

    /** The preview fills the tile inside its padding. */
    public static int getFolderIconPreviewActualSize(int morphState, int sizeStyle, int layoutType, boolean flag) {
        // Example: a 336 px background with a 12 px preview padding gives 336 - 24 = 312.
        return backgroundWidth(morphState, sizeStyle, layoutType, true) - 2 * LauncherConfig.getInstance().getFolderPreviewPadding();
    }

    /** One cell of the preview canvas, which DeformIconStyleManager measures as PREVIEW_COUNT_Y whole cells. */
    public static float getPreviewOffsetX(int sizeIndex, int layoutType, boolean showTitle) {
        return getCellHeight(sizeIndex, layoutType, showTitle);
    }

    public static float getPreviewOffsetY(int sizeIndex, int layoutType, boolean showTitle) {
        return getCellWidth(sizeIndex, layoutType, showTitle);
    }

    public static Rect getPreviewPadding(Region2 span, int colorStyle, int layoutStyle, boolean animDisabled) {
        // Only the side and bottom padding follow the cell ratio; the top padding stays as
        // configured. A 12 px padding at ratio 0.92 rounds to 11.
        int padding = Math.round(LauncherConfig.getInstance().getFolderPreviewPadding() * getCellRatio(kindOf(span), colorStyle, layoutStyle, animDisabled));
        int top = LauncherConfig.getInstance().getFolderPreviewTopPadding();
        return new Rect(padding, top, padding, padding);
    }

    /** Offset that centres the preview of width x height inside the drawable. */
    public static Point getPreviewOffset(int drawableWidth, int drawableHeight, int previewWidth, int previewHeight,
            Region2 span, int colorStyle, boolean animDisabled) {
        Rect padding = getPreviewPadding(span, colorStyle, 0, animDisabled);
        // Centring never pushes the preview into the padding. A preview wider than the drawable
        // starts at padding.left.
        int x = Math.max(padding.left, (drawableWidth - previewWidth) / 2);
        int y = Math.max(padding.top, (drawableHeight - previewHeight) / 2);
        return new Point(x, y);
    }

    public static Point getFolderIconPreviewPosition(int drawableWidth, int drawableHeight, float previewWidth,
            float previewHeight, Region2 span, int sizeStyle, boolean flag) {
        Rect title = getFolderTitleRect(span, sizeStyle, 0, flag);
        int x = Math.round((drawableWidth - previewWidth * spanXOf(span)) / 2f);
        // The title area is taken off the height before centring. Negative offsets, from previews
        // larger than the drawable, are clamped to 0.
        int y = Math.round((drawableHeight - title.bottom - previewHeight * spanYOf(span)) / 2f);
        return new Point(Math.max(0, x), Math.max(0, y));
    }

    /** Insets of the title area inside the folder background: title at the bottom of the icon. */
    public static Rect getFolderTitleRect(Region2 span, int sizeStyle, int layoutType, boolean showTitle) {
        int padding = LauncherConfig.getInstance().getFolderPreviewPadding();
        // Title space is reserved only when showTitle is false, at 1.4 times the text size: a 30
        // px text reserves 42 px above the bottom padding.
        int titleHeight = showTitle ? 0 : Math.round(getFolderTitleTextSize(kindOf(span), sizeStyle, layoutType) * 1.4f);
        return new Rect(padding, padding, padding, titleHeight + padding);
    }

    public static Rect getFolderTitleRectBySize(Region2 span, int sizeStyle, int layoutType, boolean showTitle) {
        return getFolderTitleRect(span, sizeStyle, layoutType, showTitle);
    }

    public static Rect getFolderPreviewRect(Region2 folderSpan, Region2 iconSpan, int iconRadius, int themeStyle,
            int layoutType, int iconSize, long container) {
        int width = backgroundWidth(kindOf(folderSpan), iconSize, layoutType, true);
        int height = backgroundHeight(kindOf(folderSpan), iconSize, layoutType, true);
        Rect title = getFolderTitleRect(folderSpan, iconSize, layoutType, container == -101);
        // The inner area is split into spanX*3 columns. A 336 px width with 12 px insets on both
        // sides gives 312/6 = 52 px per column.
        float cellW = (width - title.left - title.right) / (float) (spanXOf(folderSpan) * PREVIEW_GRID);
        float cellH = (height - title.top - title.bottom) / (float) (spanYOf(folderSpan) * PREVIEW_GRID);
        // Example: an icon span starting at column 2 begins at 12 + 2*52 = 116 px.
        int left = Math.round(title.left + iconSpan.startX * cellW);
        int top = Math.round(title.top + iconSpan.startY * cellH);
        return new Rect(left, top, Math.round(left + spanXOf(iconSpan) * cellW), Math.round(top + spanYOf(iconSpan) * cellH));
    }

    public static float getFolderTitleSize(int spanType, int iconRadius) {
        return spanType >= 6 ? dp(14f) : spanType >= 4 ? dp(12f) : dp(10f);
    }

    public static float getFolderTitleTextSize(int morphState, int iconSize, int layoutType) {
        // The icon size is clamped to 4, and each step above 1 adds 5%: size 4 gives x1.15, sizes
        // 0 and 1 give x1.0.
        return getFolderTitleSize(morphState, 0) * (1f + 0.05f * Math.max(0, Math.min(4, iconSize) - 1));
    }

    public static boolean isClipLayout(int themeStyle) {
        return themeStyle == 2;
    }

    public static boolean isCompactLayout(int kind, int themeStyle) {
        // A 1x1 folder is always compact, whatever the theme.
        return kind == 3 || isClipLayout(themeStyle);
    }

    // ---------------------------------------------------------------- bitmaps

    public static Bitmap roundRectBitmap(int width, int height, float radius, int color) {
        // Bitmap.createBitmap rejects a zero or negative side, so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return bitmap;
    }

    public static Bitmap backgroundFor(Region2 span, int color, int iconRadius, int layoutType, int iconSize, boolean showTitle) {
        int kind = kindOf(span);
        return roundRectBitmap(backgroundWidth(kind, iconSize, layoutType, showTitle),
                backgroundHeight(kind, iconSize, layoutType, showTitle), cornerRadius(iconRadius, layoutType, iconSize), color);
    }

    public static void drawTitle(Bitmap bitmap, CharSequence title, int color, int kind, int iconSize, int layoutType) {
        // A null or empty title leaves the bitmap untouched.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // Drawing needs a mutable bitmap; the ones from roundRectBitmap are.
        Canvas canvas = new Canvas(bitmap);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(titleTypeface);
        paint.setColor(color);
        paint.setTextSize(getFolderTitleTextSize(kind, iconSize, layoutType));
        // The text is cut with an ellipsis so it fits the bitmap width less 8 dp, beside the 6 dp
        // left inset.
        String text = TextUtils.ellipsize(title, paint, bitmap.getWidth() - dp(8f), TextUtils.TruncateAt.END).toString();
        float x = dp(6f);
        // The baseline is lifted by the descent, so descenders end 6 dp above the bottom edge.
        float y = bitmap.getHeight() - dp(6f) - paint.descent();
        canvas.drawText(text, x, y, paint);
    }

    public static Bitmap createFolderBgBitmap(int colorIndex, int width, int height) {
        return roundRectBitmap(width, height, cornerRadius(ThemeUtils.getIconRadiusSetting(), 0, ThemeUtils.getIconSizeSetting()), colorOf(colorIndex));
    }

    public static Bitmap createFolderPreview(int colorIndex, int width, int height) {
        // A non-positive size returns null here rather than the 1 px bitmap roundRectBitmap would
        // make.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return createFolderBgBitmap(colorIndex, width, height);
    }

    /** darkMode is ThemeUtils.getDarkMode(): 1 while the dark theme is on. */
    public static Bitmap createFolderBackground(Region2 span, int color, int iconColor, int shape, int size,
            int darkMode, boolean titleShown, boolean selected) {
        // Dark mode moves the colour 20% toward black first; a selected folder then mixes in 30%
        // of the icon colour on top of that result.
        int bg = darkMode != 0 ? blend(color, Color.BLACK, 0.2f) : color;
        if (selected) {
            bg = blend(bg, iconColor, 0.3f);
        }
        return backgroundFor(span, bg, shape, 0, size, titleShown);
    }

    /** Folder background in the folder's colour with its title drawn in, where the tile shows no text title. */
    public static Bitmap createFolderBackground(Region2 span, int colorIndex, int colorStyle, int themeColorIndex,
            int layoutStyle, int titleStyle, CharSequence title, long containerOrOrder) {
        // Colour style 0 uses the folder's own index, other styles the theme's. The title colour
        // always follows colorIndex.
        int color = colorOf(colorStyle == 0 ? colorIndex : themeColorIndex);
        Bitmap bitmap = backgroundFor(span, color, ThemeUtils.getIconRadiusSetting(), layoutStyle, ThemeUtils.getIconSizeSetting(), true);
        int titleColor = isInvertColorIndex(colorIndex) ? getInvertTitleColor() : Color.WHITE;
        // The title is drawn only when the title style is not 0 and the container's tile shows no
        // text title.
        if (titleStyle != 0 && isTitleInTile(containerOrOrder)) {
            drawTitle(bitmap, title, titleColor, kindOf(span), ThemeUtils.getIconSizeSetting(), layoutStyle);
        }
        return bitmap;
    }

    public static Bitmap createFolderBackgroundWithColors(Region2 span, int bgColor, int colorStyle, int colorIndex,
            int titleColor, CharSequence title, int layoutStyle, int titleStyle, long container) {
        Bitmap bitmap = backgroundFor(span, bgColor, ThemeUtils.getIconRadiusSetting(), layoutStyle, ThemeUtils.getIconSizeSetting(), true);
        if (titleStyle != 0 && isTitleInTile(container)) {
            drawTitle(bitmap, title, titleColor, kindOf(span), ThemeUtils.getIconSizeSetting(), layoutStyle);
        }
        return bitmap;
    }

    /** The containers where ItemIcon.setTitle leaves the tile's text empty: hotseat, overflow and -120. */
    public static boolean isTitleInTile(long container) {
        return container == -101L || container == -107L || container == -120L;
    }

    public static Bitmap createFolderBackgroundWithState(Region2 span, int folderColorIndex, int colorStyle, int colorIndex,
            int layoutStyle, int titleStyle, CharSequence title, long container, boolean animDisabled, boolean start) {
        Bitmap bitmap = createFolderBackground(span, folderColorIndex, colorStyle, colorIndex, layoutStyle, titleStyle, title, container);
        // The background is shrunk by the cell ratio only while animations are on and not at the
        // start state: 2x2 with layout style 1 is scaled by about 0.902.
        if (!animDisabled && !start) {
            return scaleBitmap(bitmap, getCellRatio(kindOf(span), colorStyle, layoutStyle, false));
        }
        return bitmap;
    }

    public static Bitmap createSelectedBackground(Region2 span, int color, int iconColor, int shape,
            int darkMode, boolean titleShown) {
        return createFolderBackground(span, color, iconColor, shape, ThemeUtils.getIconSizeSetting(), darkMode, titleShown, true);
    }

    public static Bitmap createCompositeBackground(Region2 span, int folderColor, int iconColor, int shape, int size,
            int darkMode, CharSequence title, long container) {
        // The title area is treated as shown for every container except -101.
        Bitmap bitmap = createFolderBackground(span, folderColor, iconColor, shape, size, darkMode, container != -101, false);
        // The composite layer is the icon colour over the lower part of the background.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(iconColor);
        // SRC_ATOP paints only where the background is already opaque, so the rounded corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        float top = bitmap.getHeight() * (1f - getCompositeRange(iconColor));
        canvas.drawRect(0, top, bitmap.getWidth(), bitmap.getHeight(), paint);
        // The title is drawn after the composite layer, so it stays above it.
        if (title != null) {
            drawTitle(bitmap, title, Color.WHITE, kindOf(span), size, 0);
        }
        return bitmap;
    }

    public static int blend(int from, int to, float ratio) {
        // Each channel, alpha included, is mixed linearly and truncated. Mixing 0x66 alpha toward
        // opaque black at 0.2 gives 102*0.8+255*0.2 = 132.6, truncated to 132, so dark mode makes
        // the translucent default more opaque.
        float inverse = 1f - ratio;
        return Color.argb(
                (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio),
                (int) (Color.red(from) * inverse + Color.red(to) * ratio),
                (int) (Color.green(from) * inverse + Color.green(to) * ratio),
                (int) (Color.blue(from) * inverse + Color.blue(to) * ratio));
    }

    public static Bitmap getEmptyFolderBg(Region2 span, int iconRadius, int themeStyle, int layoutType, int iconSize) {
        return backgroundFor(span, colorOf(0), iconRadius, layoutType, iconSize, true);
    }

    public static Bitmap getSmallPreviewFolderBg(int iconSize, int iconStyle, int iconShape, boolean showTitle, int colorId) {
        int size = LauncherConfig.getInstance().getDefaultIconSize();
        // The span is not read: this is always a square of the default icon size.
        return roundRectBitmap(size, size, cornerRadius(iconShape, 0, iconSize), context().getColor(colorId));
    }

    public static Bitmap getMaskedBitmapForPreview(Region2 span, int color, int iconRadius, int themeStyle,
            int iconSize, boolean animDisabled) {
        Bitmap bitmap = backgroundFor(span, color, iconRadius, 0, iconSize, true);
        return animDisabled ? bitmap : scaleBitmap(bitmap, getCellRatio(kindOf(span), themeStyle, 0, false));
    }

    public static Bitmap getExploreFolderIcon(Region2 span, int colorIndex, int iconSize, int iconStyle, int layoutType,
            int iconSizeSetting, CharSequence title, int orderIndex, boolean frozen, boolean selected) {
        Bitmap bitmap = backgroundFor(span, colorOf(colorIndex), ThemeUtils.getIconRadiusSetting(), layoutType, iconSizeSetting, true);
        drawTitle(bitmap, title, isInvertColorIndex(colorIndex) ? getInvertTitleColor() : Color.WHITE,
                kindOf(span), iconSizeSetting, layoutType);
        if (frozen) {
            // Frozen folders are shown greyed out.
            bitmap = desaturate(bitmap);
        }
        return bitmap;
    }

    public static Bitmap getExploreFolderIconDefault(Region2 span, int colorIndex, int iconRadius, int themeStyle,
            int layoutType, int iconSize, CharSequence title, long containerOrOrder) {
        Bitmap bitmap = backgroundFor(span, colorOf(colorIndex), iconRadius, layoutType, iconSize, true);
        drawTitle(bitmap, title, isInvertColorIndex(colorIndex) ? getInvertTitleColor() : Color.WHITE, kindOf(span), iconSize, layoutType);
        return bitmap;
    }

    public static Bitmap getExploreFolderIconWithColor(Region2 span, int colorIndex, int iconRadius, int themeStyle,
            int layoutType, int iconSize, CharSequence title, long containerOrOrder, boolean drawTitle) {
        // Passing a null title makes drawTitle return early, so no text is drawn.
        return getExploreFolderIconDefault(span, colorIndex, iconRadius, themeStyle, layoutType, iconSize,
                drawTitle ? title : null, containerOrOrder);
    }

    public static Bitmap desaturate(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
        // Saturation 0 turns the colours to grey and keeps alpha.
        matrix.setSaturation(0f);
        paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** Mask of the current morph state: a rounded rect of the folder size. */
    public static Bitmap getCurrentMaskBitmap(int morphState, int sizeStyle, boolean animDisabled) {
        int width = backgroundWidth(morphState, sizeStyle, 0, true);
        int height = backgroundHeight(morphState, sizeStyle, 0, true);
        return roundRectBitmap(width, height, cornerRadius(ThemeUtils.getIconRadiusSetting(), 0, sizeStyle), Color.BLACK);
    }

    public static Bitmap createFolderIconBitmap(Bitmap source, int kind, int iconSize, int iconStyle, int iconShape,
            int orderIndex, boolean animDisabled) {
        int width = backgroundWidth(kind, iconSize, 0, true);
        int height = backgroundHeight(kind, iconSize, 0, true);
        // The source is scaled to the background size of the kind, then clipped to its corner
        // radius.
        return clipToRoundRect(LauncherUtilities.scaleBitmap(source, width, height), cornerRadius(iconShape, 0, iconSize));
    }

    public static Bitmap clipToRoundRect(Bitmap source, float radius) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // The round rect must be drawn before the source: SRC_IN keeps the source only where that
        // shape already has coverage.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** Hotseat folders are drawn at the hotseat icon size. */
    public static Bitmap createHotseatFolderBitmap(Bitmap source) {
        int size = LauncherConfig.getInstance().getDefaultIconSize();
        return LauncherUtilities.scaleBitmap(source, size, size);
    }

    /** Draws the bitmap into a canvas at the preview scale of a 1x1 folder, centred. */
    public static Bitmap createScaleBitmapCanvas(Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // For kind 3 with layout style 0 and animations on, the ratio is 1, so the source is drawn
        // at its own size.
        float scale = getCellRatio(3, 0, 0, false);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, source.getWidth() / 2f, source.getHeight() / 2f);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * The folder tile centred on the cells it spans, as DeformIconStyleManager.createScaleBitmap puts an app's icon on
     * its cell: ExploreFolderIcon lays the preview out on that cell (placeBadge).
     */
    public static Bitmap createScaleBitmapDefault(Bitmap source, int morphState, int iconRadius, int themeStyle,
            int iconSize, long orderIndex, boolean animDisabled) {
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        int spanX = CellLayout2.getSpanX(morphState);
        int spanY = CellLayout2.getSpanY(morphState);
        // Gaps between cells are counted once per inner boundary: cells 200 px wide with a 20 px
        // margin give 2*200 + 20 = 420 px for spanX 2.
        return createBitmapCentered(env.getCellWidth() * spanX + env.getPageMarginStart() * (spanX - 1),
                env.getCellHeight() * spanY + env.getPageGapY() * (spanY - 1),
                createFolderIconBitmap(source, morphState, iconSize, themeStyle, iconRadius, (int) orderIndex, animDisabled));
    }

    public static Bitmap createBitmapCentered(int width, int height, Bitmap source) {
        Bitmap out = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (source != null) {
            Canvas canvas = new Canvas(out);
            // A source larger than the target gets a negative offset and is cropped equally on
            // both sides.
            canvas.drawBitmap(source, (width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f,
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }

    public static Bitmap clipBitmapCenter(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        int w = Math.min(width, source.getWidth());
        int h = Math.min(height, source.getHeight());
        // The crop never exceeds the source: a 100 px wide source cut to 60 starts at x 20.
        return Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // A null bitmap or a non-positive scale returns the input unchanged; otherwise each scaled
        // side is at least 1 px.
        if (bitmap == null || scale <= 0f) {
            return bitmap;
        }
        return LauncherUtilities.scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, float width) {
        // A zero width returns the input, so the division never runs with 0.
        if (bitmap == null || bitmap.getWidth() == 0) {
            return bitmap;
        }
        return scaleBitmap(bitmap, width / bitmap.getWidth());
    }

    public static Drawable scaleDrawable(Drawable drawable, int kind) {
        // Only bitmap drawables are scaled; any other drawable is returned as it is.
        if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return new BitmapDrawable(res(), scaleBitmap(bitmap, getCellRatio(kind, 0, 0, false)));
    }

    /** Clips a preview bitmap to the part inside clipSpanX x clipSpanY cells of the grid. */
    public static Drawable getClipFolderIconDrawable(Bitmap bitmap, int clipSpanX, int clipSpanY, int sizeStyle,
            int iconStyle, int layoutType, int iconRadiusStyle) {
        // The clip spans count in halves of the bitmap, taken from its top left: a 300 px width
        // with clipSpanX 1 keeps 150 px, and 2 or more keeps all of it.
        int width = Math.min(bitmap.getWidth(), Math.round(bitmap.getWidth() * clipSpanX / 2f));
        int height = Math.min(bitmap.getHeight(), Math.round(bitmap.getHeight() * clipSpanY / 2f));
        Bitmap clipped = Bitmap.createBitmap(bitmap, 0, 0, Math.max(1, width), Math.max(1, height));
        return new BitmapDrawable(res(), clipToRoundRect(clipped, cornerRadius(iconRadiusStyle, layoutType, sizeStyle)));
    }

    /** A preview item overflowing a 1x1 folder is clipped to the cells that remain visible. */
    public static void checkAndSetClip(int kind, FolderIconDrawable.PreviewItemDrawable item, int sizeStyle, boolean showTitle) {
        int spanX = CellLayout2.getSpanX(kind);
        int spanY = CellLayout2.getSpanY(kind);
        // The grid has spanX*3 columns. In a 1x1 folder, an item at cellX 2 with spanX 2 keeps
        // min(2, 3-2) = 1 column and needs a clip.
        item.clipSpanX = Math.min(item.spanX, spanX * PREVIEW_GRID - item.cellX);
        item.clipSpanY = Math.min(item.spanY, spanY * PREVIEW_GRID - item.cellY);
        item.isNeedClip = item.clipSpanX < item.spanX || item.clipSpanY < item.spanY;
        item.sizeStyle = sizeStyle;
        item.showTitle = showTitle;
    }

    public static Bitmap getFolderIconPreviewByItemInfo(ItemInfo2 info, int sizeStyle, int iconStyle,
            int iconRadiusStyle, boolean outOfTime, String caller) {
        // A null info yields no icon; the method then logs and returns null.
        Bitmap icon = info == null ? null : info.getIcon();
        if (icon == null && info != null) {
            // an app bound from the default workspace keeps no bitmap of its own: the icon cache gives what its view shows
            icon = BitmapUtils.drawableToBitmap(IconCache.getInstance().getIconDrawable(info.getIntent(), info.getUserHandle(), info, false, caller));
        }
        if (icon == null) {
            Logger.debug(TAG, caller + ": no icon for " + info);
            return null;
        }
        // This uses the 1x1 preview scale with animations on: 144 * 0.95/3 = 45.6, rounded to 46
        // px.
        int size = Math.round(LauncherConfig.getInstance().getDefaultIconSize() * getPreviewScale(3, sizeStyle, 0, false));
        Bitmap preview = LauncherUtilities.scaleBitmap(icon, size, size);
        return outOfTime ? desaturate(preview) : preview;
    }

    /** Blurred shadow mask of the cells a dropped item covers. */
    public static Bitmap createBlurredMaskBitmap(CellLayout2 cell, int layoutWidth, int prevRow, int prevColumn,
            int dropCellX, int dropCellY, boolean occupied, boolean mask, boolean blurred) {
        // The column count and the cell size are at least 1, so there is no division by zero and
        // no zero-size bitmap.
        int columns = Math.max(1, prevColumn);
        int cellSize = Math.max(1, layoutWidth / columns);
        int width = cellSize * spanXOf(cell);
        int height = cellSize * spanYOf(cell);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both fills are translucent: red marks occupied cells, white marks free ones.
        paint.setColor(occupied ? 0x66FF0000 : 0x66FFFFFF);
        if (blurred) {
            // The blur radius is an eighth of a cell: 20 px for a 160 px cell.
            paint.setMaskFilter(new BlurMaskFilter(cellSize / 8f, BlurMaskFilter.Blur.NORMAL));
        }
        // A tenth of a cell is kept free at each edge: 16 px for a 160 px cell.
        float inset = cellSize / 10f;
        float radius = cornerRadius(ThemeUtils.getIconRadiusSetting(), 0, ThemeUtils.getIconSizeSetting());
        canvas.drawRoundRect(new RectF(inset, inset, width - inset, height - inset), radius, radius, paint);
        return bitmap;
    }

    public static FolderIconMorphAnimView inflateFolderIconMorphView() {
        return new FolderIconMorphAnimView(context(), null);
    }

    // ---------------------------------------------------------------- titles

    /** Splits a title into its main part and the rest that does not fit one line. */
    public static String[] splitFolderTitle(CharSequence title, float textSize, Paint paint) {
        String text = title == null ? "" : title.toString();
        // This sets the text size on the caller's paint, and the size stays changed after the call
        // returns.
        paint.setTextSize(textSize);
        float max = backgroundWidth(3, ThemeUtils.getIconSizeSetting(), 0, true) - dp(8f);
        int count = paint.breakText(text, true, Math.max(1f, max), null);
        // The second part is empty when the whole title fits on one line.
        return new String[]{text.substring(0, count), text.substring(count)};
    }

    /** Breaks a title into the lines that fit the folder width. */
    public static String[] splitTitleLines(String text, float textSize, Paint paint) {
        List<String> lines = new ArrayList<String>();
        paint.setTextSize(textSize);
        float max = Math.max(1f, backgroundWidth(3, ThemeUtils.getIconSizeSetting(), 0, true) - dp(8f));
        String rest = text == null ? "" : text;
        while (rest.length() > 0) {
            // At least one character is taken on each pass, so a glyph wider than the line still
            // moves the loop on.
            int count = Math.max(1, paint.breakText(rest, true, max, null));
            lines.add(rest.substring(0, count));
            rest = rest.substring(count);
        }
        // A null or empty text gives one empty line, never an empty array.
        if (lines.isEmpty()) {
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }
}
