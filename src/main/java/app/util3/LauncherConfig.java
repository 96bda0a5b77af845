package app.util3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

import androidx.core.graphics.PathParser;

import com.evmerel.launcher2.LauncherApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.grid.GridSpec;
import app.iconmask.IconMaskData;
import app.iconmask.IconMaskManager;
import app.preview.PreviewItemSize;
import log2.Logger;

/**
 * Layout configuration of icons, cells, folders, widgets and masks.
 *
 * Every size is a dimension resource of the app looked up by name, so that products and screen
 * buckets override it in their resource folders; a lookup that finds no resource uses the default
 * given in dp. Parameterised sizes look for the most specific name first (for example
 * {@code launcher_icon_gap_x_s2_l5_t1}: icon size 2, layout type 5, title shown) and fall back to
 * the plain name. Icon masks come from the mask lists of {@link IconMaskManager}, keyed by the
 * names built in {@link #buildMaskKeyForShape}.
 */
public class LauncherConfig {
    private static final String TAG = "Launcher.LauncherConfig";
    private static final String PREFIX = "launcher_";

    public static volatile LauncherConfig instance;

    /** Resolved pixel sizes by resource name. */
    public final ConcurrentHashMap<String, Float> dimensionCache = new ConcurrentHashMap<String, Float>();
    /** Mask bitmaps by the keys of buildMaskBitmapKey. */
    public final Map<String, Bitmap> maskBitmapMap = new ConcurrentHashMap<String, Bitmap>();
    /** Mask shadow bitmaps by the keys of buildMaskShadowKey. */
    public final Map<String, Bitmap> maskShadowMap = new ConcurrentHashMap<String, Bitmap>();
    public volatile boolean maskCacheCleared = false;
    public int titleHeight;
    public int iconToTitlePadding;

    public LauncherConfig() {
        updateTitleConfig();
    }

    public static LauncherConfig getInstance() {
        if (instance == null) {
            synchronized (LauncherConfig.class) {
                if (instance == null) {
                    instance = new LauncherConfig();
                }
            }
        }
        return instance;
    }

    public static LauncherConfig get() {
        return getInstance();
    }

    public static LauncherConfig getConfig() {
        return getInstance();
    }

    // ---------------------------------------------------------------- dimension lookup

    public static Context context() {
        return LauncherApplication.getInstance();
    }

    public static float density() {
        return context().getResources().getDisplayMetrics().density;
    }

    /** Pixel size of the dimension resource {@code launcher_<name>}, or defDp converted. */
    public float dimen(String name, float defDp) {
        Float cached = dimensionCache.get(name);
        if (cached != null) {
            return cached;
        }
        Context context = context();
        Resources res = context.getResources();
        int id = res.getIdentifier(PREFIX + name, "dimen", context.getPackageName());
        float value = id != 0 ? res.getDimension(id) : defDp * res.getDisplayMetrics().density;
        dimensionCache.put(name, value);
        return value;
    }

    /** The most specific of name_s{size}_l{layout}_t{title}, name_l{layout}, name. */
    public float dimen(String name, int iconSize, int layoutType, boolean title, float defDp) {
        Context context = context();
        Resources res = context.getResources();
        String[] names = {
                name + "_s" + iconSize + "_l" + layoutType + "_t" + (title ? 1 : 0),
                name + "_l" + layoutType,
        };
        for (String candidate : names) {
            if (dimensionCache.containsKey(candidate)) {
                return dimensionCache.get(candidate);
            }
            int id = res.getIdentifier(PREFIX + candidate, "dimen", context.getPackageName());
            if (id != 0) {
                float value = res.getDimension(id);
                dimensionCache.put(candidate, value);
                return value;
            }
        }
        // Larger icon sizes take a little less room, title-less cells a little more.
        float scale = 1f - 0.05f * Math.max(0, Math.min(4, iconSize) - 1);
        return dimen(name, defDp) * scale * (title ? 1f : 1.1f);
    }

    public int px(String name, float defDp) {
        return Math.round(dimen(name, defDp));
    }

    /** The fraction resource {@code launcher_<name>}, or def. */
    public float fraction(String name, float def) {
        Context context = context();
        int id = context.getResources().getIdentifier(PREFIX + name, "fraction", context.getPackageName());
        return id != 0 ? context.getResources().getFraction(id, 1, 1) : def;
    }

    /** Re-reads the title metrics after the icon title setting changed. */
    public void updateTitleConfig() {
        dimensionCache.clear();
        titleHeight = px("title_height", 18f);
        iconToTitlePadding = px("icon_to_title_padding", 4f);
        Logger.debug(TAG, "updateTitleConfig titleHeight:" + titleHeight + ", iconToTitlePadding:" + iconToTitlePadding);
    }

    public void setMaskCacheCleared(boolean cleared) {
        maskCacheCleared = cleared;
        if (cleared) {
            maskBitmapMap.clear();
            maskShadowMap.clear();
        }
    }

    // ---------------------------------------------------------------- icon and content paddings

    public int getContentPadding() {
        return px("content_padding", 6f);
    }

    public int getIconBottomPadding() {
        return px("icon_bottom_padding", 4f);
    }

    public int getIconPadding() {
        return px("icon_padding", 6f);
    }

    public int getIconPadding(boolean vertical) {
        return vertical ? px("icon_padding_vertical", 6f) : getIconPadding();
    }

    public float getIconPaddingRatio() {
        return fraction("icon_padding_ratio", 0.1f);
    }

    public int getDefaultIconSize() {
        return px("default_icon_size", 52f);
    }

    public float getIconScaleFactor() {
        return getDefaultIconSize() == 0 ? 1f : dimen("icon_size", 52f) / getDefaultIconSize();
    }

    public float getIconScale() {
        return fraction("icon_scale", 1f);
    }

    public float getContentScale() {
        return fraction("content_scale", 0.9f);
    }

    public float getRadiusFactor() {
        return fraction("radius_factor", 1f);
    }

    public int getRadiusDivisor() {
        return 4;
    }

    public int getFixedIconPadding() {
        return px("fixed_icon_padding", 10f);
    }

    public int getIconTextHeight() {
        return titleHeight;
    }

    public int getTitleHeight(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return showTitle ? Math.round(dimen("title_height", iconSize, layoutType, true, 18f)) : 0;
    }

    public int getIconToTitlePadding(boolean inFolder, boolean showTitle) {
        return showTitle ? iconToTitlePadding : 0;
    }

    public int getIconAreaHeight(boolean inFolder, boolean showTitle) {
        return getDefaultIconSize() + getIconToTitlePadding(inFolder, showTitle);
    }

    public int getTitleMarginWithFlag(boolean flagged, boolean showTitle) {
        return flagged ? px("title_margin_flag", 4f) : (showTitle ? px("title_margin", 2f) : 0);
    }

    public int getIconBottomTransparentSize() {
        return px("icon_bottom_transparent", 4f);
    }

    public int getIconLeftTransparentSize() {
        return px("icon_left_transparent", 4f);
    }

    public int getIconTopTransparentSize() {
        return px("icon_top_transparent", 4f);
    }

    public int getTopInset() {
        return px("top_inset", 4f);
    }

    public int getBottomInset() {
        return px("bottom_inset", 4f);
    }

    public int getHorizontalInset() {
        return px("horizontal_inset", 4f);
    }

    public int getInsetX() {
        return px("inset_x", 4f);
    }

    public int getInsetY() {
        return px("inset_y", 4f);
    }

    // ---------------------------------------------------------------- cells

    public int getCellPadding() {
        return px("cell_padding", 8f);
    }

    public int getCellPadding(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen(inFolder ? "folder_cell_padding" : "cell_padding", iconSize, layoutType, showTitle, 8f));
    }

    public int getCellPaddingHorizontal(boolean folder) {
        return px(folder ? "folder_cell_padding_horizontal" : "cell_padding_horizontal", 16f);
    }

    public int getCellPaddingTop(boolean folder, boolean animDisabled) {
        return px((folder ? "folder_cell_padding_top" : "cell_padding_top") + (animDisabled ? "_low" : ""), 12f);
    }

    public int getCellPaddingBottom(boolean folder, boolean animDisabled) {
        return px((folder ? "folder_cell_padding_bottom" : "cell_padding_bottom") + (animDisabled ? "_low" : ""), 12f);
    }

    public int getWorkspaceCellPaddingHorizontal() {
        return px("workspace_cell_padding_horizontal", 16f);
    }

    public int getWorkspaceCellPaddingTop() {
        return px("workspace_cell_padding_top", 24f);
    }

    public int getWorkspaceCellPaddingBottom() {
        return px("workspace_cell_padding_bottom", 8f);
    }

    public int getIconGapX(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("icon_gap_x", iconSize, layoutType, showTitle, 14f));
    }

    public int getIconGapY(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("icon_gap_y", iconSize, layoutType, showTitle, 10f));
    }

    public int getIconPaddingY(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("icon_padding_y", iconSize, layoutType, showTitle, 6f));
    }

    public int getIconPaddingHorizontal(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("icon_padding_horizontal", iconSize, layoutType, showTitle, 14f));
    }

    public int getIconPaddingTop(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("icon_padding_top", iconSize, layoutType, showTitle, 8f));
    }

    public int getIconPaddingBottom(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("icon_padding_bottom", iconSize, layoutType, showTitle, 20f));
    }

    public int getOffsetLeft(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("offset_left", iconSize, layoutType, showTitle, 14f));
    }

    public int getOffsetTop(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("offset_top", iconSize, layoutType, showTitle, 8f));
    }

    public int getPreviewMargin(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return Math.round(dimen("preview_margin", iconSize, layoutType, showTitle, 12f));
    }

    public float getPreviewPaddingLeft(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return dimen("preview_padding_left", iconSize, layoutType, showTitle, 8f);
    }

    public float getPreviewPaddingTop(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return dimen("preview_padding_top", iconSize, layoutType, showTitle, 8f);
    }

    public int getDefaultPaddingTop(boolean folder, boolean animDisabled) {
        return getCellPaddingTop(folder, animDisabled);
    }

    public int getDefaultPaddingBottom(boolean folder, boolean animDisabled) {
        return getCellPaddingBottom(folder, animDisabled);
    }

    public int getPaddingX() {
        return px("padding_x", 16f);
    }

    public int getPaddingY() {
        return px("padding_y", 24f);
    }

    public int getPaddingBottom() {
        return px("padding_bottom", 8f);
    }

    public int getExtraOffset() {
        return px("extra_offset", 4f);
    }

    public int getOffsetBase() {
        return px("offset_base", 0f);
    }

    public int getOffsetX(boolean tablet) {
        return px(tablet ? "offset_x_tablet" : "offset_x", 0f);
    }

    public int getOffsetY(boolean tablet, boolean animDisabled) {
        return px((tablet ? "offset_y_tablet" : "offset_y") + (animDisabled ? "_low" : ""), 0f);
    }

    public int getStartOffset(boolean portrait, boolean reducedMotion) {
        return px((portrait ? "start_offset_port" : "start_offset_land") + (reducedMotion ? "_low" : ""), 24f);
    }

    public int getEndOffset(boolean portrait, boolean reducedMotion) {
        return px((portrait ? "end_offset_port" : "end_offset_land") + (reducedMotion ? "_low" : ""), 24f);
    }

    public int getDefaultOffset(boolean lowAnim) {
        return px("default_offset" + (lowAnim ? "_low" : ""), 0f);
    }

    public int getDefaultOffsetForLayout4(boolean lowAnim) {
        return px("default_offset_layout4" + (lowAnim ? "_low" : ""), 0f);
    }

    public int getDeformZeroOffset(boolean lowAnim) {
        return px("deform_zero_offset" + (lowAnim ? "_low" : ""), 0f);
    }

    public int getDeformZeroOffsetForLayout4(boolean lowAnim) {
        return px("deform_zero_offset_layout4" + (lowAnim ? "_low" : ""), 0f);
    }

    public int getDeformOneOffset(boolean lowAnim) {
        return px("deform_one_offset" + (lowAnim ? "_low" : ""), 2f);
    }

    public int getDeformOneOffsetForLayout4(boolean lowAnim) {
        return px("deform_one_offset_layout4" + (lowAnim ? "_low" : ""), 2f);
    }

    // ---------------------------------------------------------------- masks of the title and cells

    public int getTitleMaskWidth(boolean animDisabled) {
        return px("title_mask_width" + (animDisabled ? "_low" : ""), 72f);
    }

    public int getTitleMaskPadding(boolean animDisabled) {
        return px("title_mask_padding" + (animDisabled ? "_low" : ""), 4f);
    }

    public int getFolderTitleMaskWidth(boolean animDisabled) {
        return px("folder_title_mask_width" + (animDisabled ? "_low" : ""), 72f);
    }

    public int getFolderTitleMaskPadding(boolean animDisabled) {
        return px("folder_title_mask_padding" + (animDisabled ? "_low" : ""), 4f);
    }

    public int getCellMaskWidth(boolean animDisabled) {
        return px("cell_mask_width" + (animDisabled ? "_low" : ""), 60f);
    }

    public int getCellMaskPadding(boolean animDisabled) {
        return px("cell_mask_padding" + (animDisabled ? "_low" : ""), 4f);
    }

    public int getIconCellMaskWidth(boolean animDisabled) {
        return px("icon_cell_mask_width" + (animDisabled ? "_low" : ""), 60f);
    }

    public int getIconCellMaskPadding(boolean animDisabled) {
        return px("icon_cell_mask_padding" + (animDisabled ? "_low" : ""), 4f);
    }

    public int getFolderMaskWidth(boolean animDisabled) {
        return px("folder_mask_width" + (animDisabled ? "_low" : ""), 60f);
    }

    public int getFolderMaskPadding(boolean animDisabled) {
        return px("folder_mask_padding" + (animDisabled ? "_low" : ""), 4f);
    }

    public int getHotseatMaskWidth(boolean animDisabled) {
        return px("hotseat_mask_width" + (animDisabled ? "_low" : ""), 60f);
    }

    public int getHotseatMaskPadding(boolean animDisabled) {
        return px("hotseat_mask_padding" + (animDisabled ? "_low" : ""), 4f);
    }

    public int getWorkspaceMaskWidth(boolean animDisabled) {
        return px("workspace_mask_width" + (animDisabled ? "_low" : ""), 60f);
    }

    public int getWorkspaceMaskPadding(boolean animDisabled) {
        return px("workspace_mask_padding" + (animDisabled ? "_low" : ""), 4f);
    }

    // ---------------------------------------------------------------- folders and previews

    public int getFolderPreviewPadding() {
        return px("folder_preview_padding", 6f);
    }

    public int getFolderPreviewTopPadding() {
        return px("folder_preview_top_padding", 6f);
    }

    public int getFolderPreviewTopOffset() {
        return px("folder_preview_top_offset", 0f);
    }

    public int getFolderTopMargin() {
        return px("folder_top_margin", 8f);
    }

    public int getFolderLeftMargin() {
        return px("folder_left_margin", 8f);
    }

    public int getFolderIconLeftPadding() {
        return px("folder_icon_left_padding", 4f);
    }

    public int getFolderIconTopPadding() {
        return px("folder_icon_top_padding", 4f);
    }

    public int getFolderIconBottomPadding() {
        return px("folder_icon_bottom_padding", 4f);
    }

    public int getPreviewHeightA(boolean titleVisible, boolean animDisabled) {
        return px("preview_height_a" + (titleVisible ? "_title" : "") + (animDisabled ? "_low" : ""), 60f);
    }

    public int getPreviewOffsetA(boolean titleVisible, boolean animDisabled) {
        return px("preview_offset_a" + (titleVisible ? "_title" : "") + (animDisabled ? "_low" : ""), 0f);
    }

    public int getPreviewHeightB(boolean titleVisible, boolean animDisabled) {
        return px("preview_height_b" + (titleVisible ? "_title" : "") + (animDisabled ? "_low" : ""), 56f);
    }

    public int getPreviewOffsetB(boolean titleVisible, boolean animDisabled) {
        return px("preview_offset_b" + (titleVisible ? "_title" : "") + (animDisabled ? "_low" : ""), 0f);
    }

    /** Size of a folder's preview item of spanX x spanY on the preview canvas, which is laid out in whole cells: its icon mask's. */
    public PreviewItemSize getPreviewItemSize(int spanX, int spanY, int iconSize, int iconStyle,
            int layoutType, int iconShape, boolean showTitle) {
        IconMaskData mask = getIconMaskData(spanX, spanY, iconSize, iconStyle, layoutType, iconShape, showTitle);
        if (mask == null) {
            return null;
        }
        float width = mask.getWidth() - mask.mPaddingLeft - mask.mPaddingRight;
        float height = mask.getHeight() - mask.mPaddingTop - mask.mPaddingBottom;
        return new PreviewItemSize(width, height);
    }

    public float getSpacingForFolder(boolean inFolder) {
        return dimen(inFolder ? "spacing_folder" : "spacing_workspace", inFolder ? 6f : 10f);
    }

    public float getSpacingForSizeStyle(int iconSize, int sizeStyle, boolean inFolder, boolean needAnim) {
        return dimen("spacing_size_style", iconSize, sizeStyle, needAnim, inFolder ? 6f : 10f);
    }

    public float getPageGap(boolean inFolder) {
        return dimen(inFolder ? "page_gap_folder" : "page_gap", 8f);
    }

    // ---------------------------------------------------------------- morph, drag and buttons

    public int getMorphOffsetX() {
        return px("morph_offset_x", 0f);
    }

    public int getMorphOffsetX(boolean overlayVisible) {
        return overlayVisible ? px("morph_offset_x_overlay", 0f) : getMorphOffsetX();
    }

    public int getMorphOffsetY(boolean tabletOrOverlay, boolean animDisabled) {
        return px((tabletOrOverlay ? "morph_offset_y_overlay" : "morph_offset_y") + (animDisabled ? "_low" : ""), 0f);
    }

    public int getMorphInset() {
        return px("morph_inset", 6f);
    }

    public int getMorphTopInset() {
        return px("morph_top_inset", 6f);
    }

    public int getMorphBottomInset() {
        return px("morph_bottom_inset", 6f);
    }

    public int getMorphHorizontalInset() {
        return px("morph_horizontal_inset", 6f);
    }

    public int getMorphViewGap() {
        return px("morph_view_gap", 4f);
    }

    public float getDragIconOffsetX() {
        return dimen("drag_icon_offset_x", 0f);
    }

    public float getDragIconOffsetY() {
        return dimen("drag_icon_offset_y", 0f);
    }

    public int getBtnOffsetX(int iconSize, int layoutType, boolean onWorkspace, boolean hasAnim) {
        return Math.round(dimen(onWorkspace ? "btn_offset_x" : "btn_offset_x_folder", iconSize, layoutType, hasAnim, 4f));
    }

    public int getBtnOffsetY(int iconSize, int layoutType, boolean onWorkspace, boolean hasAnim) {
        return Math.round(dimen(onWorkspace ? "btn_offset_y" : "btn_offset_y_folder", iconSize, layoutType, hasAnim, 4f));
    }

    public int getButtonGapValue() {
        return px("button_gap", 4f);
    }

    public int getBottomPadding() {
        return px("morph_bottom_padding", 4f);
    }

    public int getRightPadding() {
        return px("morph_right_padding", 4f);
    }

    public int getBottomOffset() {
        return px("morph_bottom_offset", 4f);
    }

    public int getRightIndicatorMargin(boolean landscape) {
        return px(landscape ? "right_indicator_margin_land" : "right_indicator_margin", 8f);
    }

    public int getTopMarginOffset() {
        return px("popup_top_margin_offset", 4f);
    }

    public int getBottomMarginOffset() {
        return px("popup_bottom_margin_offset", 4f);
    }

    // ---------------------------------------------------------------- hotseat and widgets

    public float getHotseatCornerRadius() {
        return dimen("hotseat_corner_radius", 24f);
    }

    public float getHotseatScale() {
        return dimen("hotseat_icon_radius", 14f);
    }

    public float getHotseatLargeScale() {
        return dimen("hotseat_icon_radius_large", 16f);
    }

    public int getFramePaddingHorizontal() {
        return px("widget_frame_padding_horizontal", 8f);
    }

    public int getFramePaddingTop() {
        return px("widget_frame_padding_top", 8f);
    }

    public int getFramePaddingBottom() {
        return px("widget_frame_padding_bottom", 8f);
    }

    public int getWidgetPadding() {
        return px("widget_padding", 7f);
    }

    public int getWidgetPaddingTop() {
        return px("widget_padding_top", 7f);
    }

    public int getWidgetPaddingLeft() {
        return px("widget_padding_left", 7f);
    }

    public int getWidgetPaddingBottom() {
        return px("widget_padding_bottom", 7f);
    }

    // ---------------------------------------------------------------- folder layout

    /** Start and end padding of a folder's title bar; large screens have their own size. */
    public int getTitlePadding(boolean largeScreen) {
        return px(largeScreen ? "folder_title_padding_large" : "folder_title_padding", 24f);
    }

    /** Extra title padding by which the folder title bar is moved in from the screen edges. */
    public int getTitleMoveDistance(boolean largeScreen) {
        return px(largeScreen ? "folder_title_move_distance_large" : "folder_title_move_distance", 8f);
    }

    /** Scale applied to the folder's title bar margins and height. */
    public float getFolderTitleScale() {
        return fraction("folder_title_scale", 1f);
    }

    /** Gap between a folder's top and its left and right drag-out tips. */
    public int getDragTipPadding() {
        return px("folder_drag_tip_padding", 8f);
    }

    /** Height of the page indicator under a folder's pages. */
    public int getIndicatorHeight() {
        return px("folder_indicator_height", 20f);
    }

    /** Width of the strip at a folder's left and right edges where a drag starts to leave it. */
    public int getDragEdgeMargin() {
        return px("folder_drag_edge_margin", 24f);
    }

    public int getWidgetHorizontalPadding(boolean landscape) {
        return px(landscape ? "widget_horizontal_padding_land" : "widget_horizontal_padding", 16f);
    }

    public int getWidgetTopPadding(boolean landscape, boolean immersive) {
        return px((landscape ? "widget_top_padding_land" : "widget_top_padding") + (immersive ? "_immersive" : ""), 24f);
    }

    public int getWidgetBottomPadding(boolean landscape, boolean immersive) {
        return px((landscape ? "widget_bottom_padding_land" : "widget_bottom_padding") + (immersive ? "_immersive" : ""), 24f);
    }

    public int getBackgroundPaddingLeft(Bitmap background, boolean right) {
        return right ? getTransparentRight(background) : getTransparentLeft(background);
    }

    public int getBackgroundPaddingTop(Bitmap background) {
        return getTransparentTop(background);
    }

    public int getBackgroundPaddingBottom(Bitmap background) {
        return getTransparentBottom(background);
    }

    // ---------------------------------------------------------------- icon masks

    public String buildMaskKeyForShape(int spanX, int spanY, int iconSize, int layoutType, int iconShape,
            boolean landscape, boolean showTitle) {
        return "mask_" + spanX + "x" + spanY + "_s" + iconSize + "_l" + layoutType + "_r" + iconShape
                + (landscape ? "_land" : "") + (showTitle ? "_title" : "");
    }

    public String buildMaskBitmapKey(int spanX, int spanY, int iconSize, int layoutType, int iconShape, boolean showTitle) {
        return buildMaskKeyForShape(spanX, spanY, iconSize, layoutType, iconShape, false, showTitle);
    }

    public String buildMaskShadowKey(int spanX, int spanY, int layoutType) {
        return "shadow_" + spanX + "x" + spanY + "_l" + layoutType;
    }

    public String getMaskKey(GridSpec spec, boolean landscape) {
        return buildMaskKeyForShape(spec.spanX, spec.spanY, app.theme.ThemeUtils.getIconSizeSetting(),
                app.launcher.layout.LayoutMetrics.currentLayoutType(), app.theme.ThemeUtils.getIconRadiusSetting(),
                landscape, true);
    }

    public Map<String, Bitmap> getMaskBitmapMap() {
        return maskBitmapMap;
    }

    public Map<String, Bitmap> getMaskShadowMap() {
        return maskShadowMap;
    }

    public IconMaskData findMask(String key) {
        return IconMaskManager.getInstance().getOuterMaskMap().get(key);
    }

    /** Mask of a 1x1 icon: icon size, layout type, icon style, radius shape and title. */
    public IconMaskData getIconMaskData(int iconSize, int layoutType, int iconStyle, int iconShape, boolean showTitle) {
        return findMask(buildMaskKeyForShape(1, 1, iconSize, layoutType, iconShape, false, showTitle));
    }

    public IconMaskData getIconMaskData(int spanX, int spanY, int iconSize, int iconStyle, int layoutType,
            int iconShape, boolean showTitle) {
        return findMask(buildMaskKeyForShape(spanX, spanY, iconSize, layoutType, iconShape, false, showTitle));
    }

    /** Mask of a cell of rowCount rows on a landscape or portrait grid. */
    public IconMaskData buildIconMaskData(int rowCount, int layoutType, int columnCount, int iconStyle, boolean landscape) {
        return findMask(buildMaskKeyForShape(columnCount, rowCount, app.theme.ThemeUtils.getIconSizeSetting(),
                layoutType, app.theme.ThemeUtils.getIconRadiusSetting(), landscape, true));
    }

    public IconMaskData getIconMaskDataWithSize(int iconSize, int layoutType, int iconStyle, int iconShape, boolean showTitle) {
        return getIconMaskData(iconSize, layoutType, iconStyle, iconShape, showTitle);
    }

    public IconMaskData getIconMaskDataForLayout(int spanX, int spanY, int iconSize, int iconStyle, int layoutType,
            int iconShape, boolean showTitle) {
        return getIconMaskData(spanX, spanY, iconSize, iconStyle, layoutType, iconShape, showTitle);
    }

    public IconMaskData getOriginMaskData(int iconSize, int layoutType, int spanX, int spanY, boolean showTitle) {
        IconMaskData square = IconMaskManager.getInstance().getSquareIconOuterMaskMap().get(
                buildMaskKeyForShape(spanX, spanY, iconSize, layoutType, 1, false, showTitle));
        return square != null ? square : findMask(buildMaskKeyForShape(spanX, spanY, iconSize, layoutType, 1, false, showTitle));
    }

    public IconMaskData getIconMaskDataForGrid(GridSpec spec) {
        return findMask(getMaskKey(spec, false));
    }

    /** The outline of a mask in pixels. */
    public static Path buildMaskPath(IconMaskData maskData) {
        Path path = PathParser.createPathFromPathData(maskData.mPath);
        float density = density();
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(density, density);
        path.transform(matrix);
        return path;
    }

    public static Path getMaskPath(IconMaskData maskData) {
        return buildMaskPath(maskData);
    }

    // ---------------------------------------------------------------- transparent borders of bitmaps

    public static boolean isRowTransparent(Bitmap bitmap, int y) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isColumnTransparent(Bitmap bitmap, int x) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Count of fully transparent columns on the left. */
    public static int getTransparentLeft(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int x = 0;
        while (x < bitmap.getWidth() && isColumnTransparent(bitmap, x)) {
            x++;
        }
        return x;
    }

    public static int getTransparentRight(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int count = 0;
        for (int x = bitmap.getWidth() - 1; x >= 0 && isColumnTransparent(bitmap, x); x--) {
            count++;
        }
        return count;
    }

    public static int getTransparentTop(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int y = 0;
        while (y < bitmap.getHeight() && isRowTransparent(bitmap, y)) {
            y++;
        }
        return y;
    }

    public static int getTransparentBottom(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int count = 0;
        for (int y = bitmap.getHeight() - 1; y >= 0 && isRowTransparent(bitmap, y); y--) {
            count++;
        }
        return count;
    }

    /** The smallest transparent border, or the largest when max is set. */
    public static int getTransparentPadding(Bitmap bitmap, boolean max) {
        int[] sides = {getTransparentLeft(bitmap), getTransparentTop(bitmap),
                getTransparentRight(bitmap), getTransparentBottom(bitmap)};
        int result = sides[0];
        for (int side : sides) {
            result = max ? Math.max(result, side) : Math.min(result, side);
        }
        return result;
    }

    public static int getLeftInset(Bitmap bitmap) {
        return getTransparentLeft(bitmap);
    }

    public static int getRightInset(Bitmap bitmap) {
        return getTransparentRight(bitmap);
    }

    public static int getTopInset(Bitmap bitmap) {
        return getTransparentTop(bitmap);
    }

    public static int getBottomInset(Bitmap bitmap) {
        return getTransparentBottom(bitmap);
    }

    /** First column holding an opaque pixel. */
    public static int getLeftBound(Bitmap bitmap) {
        return getTransparentLeft(bitmap);
    }

    /** One past the last column holding an opaque pixel. */
    public static int getRightBound(Bitmap bitmap) {
        return bitmap.getWidth() - getTransparentRight(bitmap);
    }

    public static int getTopBound(Bitmap bitmap) {
        return getTransparentTop(bitmap);
    }

    public static int getBottomBound(Bitmap bitmap) {
        return bitmap.getHeight() - getTransparentBottom(bitmap);
    }

    /** Space between the visible icon and the title: the transparent bottom, halved without title. */
    public static int calculateTitleMargin(Bitmap icon, boolean showTitle) {
        int bottom = getTransparentBottom(icon);
        return showTitle ? bottom : bottom / 2;
    }

    /** Corner radius of icons at the current icon size and radius settings, in pixels. */
    public float getIconRadius() {
        return LauncherUtilities.getCellDimension(app.theme.ThemeUtils.getIconSizeSetting(),
                app.theme.ThemeUtils.getIconRadiusSetting(), 0, app.theme.ThemeUtils.getCurrentThemeStyle());
    }
}
