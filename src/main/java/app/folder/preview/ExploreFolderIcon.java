/*
 * Draws a folder's preview badge that slides in from the left as an animation progresses.
 * initPreview builds a BadgeIcon whose drawProgress does the drawing, and the other methods serve
 * as its helpers. Each frame it picks a scale from the cell's morph state and icon styles, fetches
 * two mask bitmaps and turns measurePreviewWidth's result into a slide offset. It then calls
 * translatePreview, clipPreview and placeBadge in that order inside one canvas save and restore
 * before drawing. The helpers read sizes from shared singletons and from the folder icon inherited
 * from FolderPreviewIcon, so their results follow the current layout type.
 */
package app.folder.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.BadgeIcon;

import app.folder.FolderIconDrawable;
import app.folder.FolderPreviewIcon;

import app.grid.CellLayout2;

import app.launcher.layout.LayoutMetrics;

import app.deform.DeformIconStyleManager;

import app.launcher.settings.ScreenScaler;

import app.theme.ThemeUtils;

import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;

import log2.Logger;

public class ExploreFolderIcon extends FolderPreviewIcon {
    /**
     * Public static cubic-Bézier easing curve with control points (0.25, 0.1) and (0.25, 1.0),
     * shared by every instance.
     */
    public static PathInterpolator previewInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    public ExploreFolderIcon(Context context, FolderIcon icon) {
        super(context, icon);
    }

    @Override
    public void initPreview(boolean usePreviewManager) {
        if (this.previewIcon == null) {
            this.previewIcon = new BadgeIcon(this.folderIcon, false, true) {
                @Override
                public void drawProgress(Canvas c, float progressOfAnimation) {
                    // Nothing is drawn for an item whose container is -107.
                    if (ExploreFolderIcon.this.folderIcon.getItemContainer() != -107) {
                        FolderIconDrawable previewDrawable = (FolderIconDrawable) getBadgeDrawable();
                        if (previewDrawable != null) {
                            CellLayout2 cell = ExploreFolderIcon.this.folderIcon.getCellAndSpan();
                            int morphState = cell.getMorphState();
                            int iconSizeStyle = previewDrawable.getIconSize2();
                            int iconStyle = previewDrawable.getIconStyle2();
                            boolean isShowTitle = previewDrawable.isShowIconTitle();
                            // The icon style is remapped through ThemeUtils only when the folder
                            // info exists and its container is -101; otherwise the raw style feeds
                            // getIconScale.
                            float previewScale = FolderIconUtilities.getIconScale(morphState, iconSizeStyle, ExploreFolderIcon.this.folderIcon.getInfo() == null || ExploreFolderIcon.this.folderIcon.getInfo().getContainer() != -101 ? iconStyle : ThemeUtils.remapIconStyleForEnv(iconStyle));
                            float titleScale = 1.0f;
                            float iconScale = 1.0f;
                            float yOffset = 1.0f;
                            // Without a scale animation all three factors stay 1, so only
                            // previewScale applies. With one, its overall, X and Y scales are read
                            // first and then multiplied by previewScale.
                            if (ExploreFolderIcon.this.folderIcon.getIconScaleAnim() != null) {
                                yOffset = ExploreFolderIcon.this.folderIcon.getIconScaleAnim().getScale();
                                iconScale = ExploreFolderIcon.this.folderIcon.getIconScaleAnim().getAppliedScaleX();
                                titleScale = ExploreFolderIcon.this.folderIcon.getIconScaleAnim().getAppliedScaleY();
                            }
                            yOffset *= previewScale;
                            iconScale *= previewScale;
                            titleScale *= previewScale;
                            Bitmap maskBitmap = FolderIconUtilities.getCurrentMaskBitmap(morphState, iconSizeStyle, isShowTitle);
                            Bitmap maskBitmapDefault;
                            if (maskBitmap == null) {
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("initLeftPreviewBadgeIcon: maskBitmap is null; morphState:");
                                stringBuilder.append(morphState);
                                stringBuilder.append("; iconSizeStyle:");
                                stringBuilder.append(iconSizeStyle);
                                stringBuilder.append(", isShowTitle:");
                                stringBuilder.append(isShowTitle);
                                Logger.error("ExploreWorkspaceFolderPreviewIcon", stringBuilder.toString());
                                return;
                            }
                            // Example: a measured width of 100, progress 0.25 and yOffset 1.2 give
                            // (int)(100 × 0.75) = 75, then (int)(75 × 1.2) = 90 pixels. The inner
                            // cast truncates before the scale is applied.
                            int snapWidth = (int) (((float) ((int) (((float) measurePreviewWidth(iconSizeStyle, maskBitmap, cell, isShowTitle, "LeftPreview")) * (1.0f - progressOfAnimation)))) * yOffset);
                            // The translate and clip applied below are undone by the restore after
                            // the drawable is drawn.
                            c.save();
                            translatePreview(this, c, snapWidth, morphState, "LeftPreview");
                            clipPreview(c, true, snapWidth, maskBitmap, morphState, iconSizeStyle, "LeftPreview", previewDrawable.getIconShape2(), isShowTitle);
                            // The mask for morph state 3 serves as the default-size reference that
                            // placeBadge centres the drawable against.
                            maskBitmapDefault = FolderIconUtilities.getCurrentMaskBitmap(3, iconSizeStyle, isShowTitle);
                            if (maskBitmapDefault == null) {
                                StringBuilder stringBuilder2 = new StringBuilder();
                                stringBuilder2.append("initLeftPreviewBadgeIcon: maskBitmapDefault is null; morphState:");
                                stringBuilder2.append(morphState);
                                stringBuilder2.append("; iconSizeStyle:");
                                stringBuilder2.append(iconSizeStyle);
                                stringBuilder2.append(", isShowTitle:");
                                stringBuilder2.append(isShowTitle);
                                Logger.error("ExploreWorkspaceFolderPreviewIcon", stringBuilder2.toString());
                                return;
                            }
                            placeBadge(previewDrawable, maskBitmap, maskBitmapDefault, iconScale, titleScale, "LeftPreview", iconSizeStyle);
                            // On tablets the bounds placeBadge just set are overwritten with a
                            // square anchored at 0,0. Its side is the workspace icon size, or the
                            // hotseat icon size when the container is -101.
                            if (ScreenScaler.getInstance().isTablet()) {
                                int size = LauncherEnvironmentManager.getInstance().getWorkspaceIconSize();
                                if (ExploreFolderIcon.this.folderIcon.getItemContainer() == -101) {
                                    size = LauncherEnvironmentManager.getInstance().getHotseatIconSize();
                                }
                                previewDrawable.setBounds(0, 0, size, size);
                            }
                            // Draggable folders draw with the overlay on.
                            previewDrawable.setUseOverlay(ExploreFolderIcon.this.folderIcon.isDraggable());
                            previewDrawable.draw(c);
                            c.restore();
                        }
                    }
                }
            };
        }
        this.previewIcon.setBadgeDrawables(this.folderIcon.createFolderPreview(0, false, usePreviewManager, 0), null);
        this.previewIcon.setAnimDuration(350);
        applyPreviewState(this.previewIcon, true, false);
    }

    /**
     * The result is the title rect's width after its right edge becomes the mask's content width
     * (mask width minus twice the horizontal padding) minus the original right value. Example:
     * mask width 200, padding 20 and a title rect with left 10 and right 10 give right = 160 - 10
     * = 150 and a width of 140. The vertical paddings only change the bottom edge, which the width
     * ignores.
     */
    public final int measurePreviewWidth(int iconSizeStyle, Bitmap maskBitmap, CellLayout2 cell, boolean isShowIconTitle, String tag) {
        int screenType = LayoutMetrics.currentLayoutType();
        int paddingHoriziontal = LauncherConfig.getInstance().getIconPaddingHorizontal(iconSizeStyle, screenType, false, isShowIconTitle);
        int paddingTop = LauncherConfig.getInstance().getIconPaddingTop(iconSizeStyle, screenType, false, isShowIconTitle);
        int paddingBottom = LauncherConfig.getInstance().getIconPaddingBottom(iconSizeStyle, screenType, false, isShowIconTitle);
        int iconAreaWidth = maskBitmap.getWidth() - (paddingHoriziontal * 2);
        int iconAreaHeight = (maskBitmap.getHeight() - paddingBottom) - paddingTop;
        Rect titleRect = FolderIconUtilities.getFolderTitleRect(cell, iconSizeStyle, screenType, isShowIconTitle);
        titleRect.right = iconAreaWidth - titleRect.right;
        titleRect.bottom = iconAreaHeight - titleRect.bottom;
        return titleRect.width();
    }

    /**
     * The canvas moves to the badge's offset plus the folder view's scroll, minus snapWidth along
     * X, so a larger snapWidth pushes the preview further left.
     */
    public final void translatePreview(BadgeIcon previewIcon, Canvas c, int snapWidth, int morphState, String tag) {
        c.translate((previewIcon.getOffsetX() + ((float) this.folderIcon.getScrollX())) - ((float) snapWidth), previewIcon.getOffsetY() + ((float) this.folderIcon.getScrollY()));
    }

    /**
     * The drawable's size is the mask's content area, scaled by iconScale horizontally and
     * titleScale vertically. It is then centred in a cell using the default mask's size.
     * Horizontal padding is a fixed config value when the environment asks for it, and otherwise
     * the cell size for the layout type.
     */
    public final void placeBadge(FolderIconDrawable previewDrawable, Bitmap maskBitmap, Bitmap maskBitmapDefault, float iconScale, float titleScale, String tag, int iconSizeType) {
        int x;
        int y;
        int paddingLeft = LauncherEnvironmentManager.getInstance().useFixedIconPadding() ? LauncherConfig.getInstance().getFixedIconPadding() : (int) LauncherUtilities.getCellSizeByType(LayoutMetrics.currentLayoutType(), iconSizeType);
        int paddingTop = LauncherConfig.getInstance().getDefaultPaddingTop(false, LauncherEnvironmentManager.getInstance().isAnimDisabled());
        int paddingBottom = LauncherConfig.getInstance().getDefaultPaddingBottom(false, LauncherEnvironmentManager.getInstance().isAnimDisabled());
        // topOffset is the top padding minus half the sum of both paddings. Top 20 and bottom 10
        // give 20 - 15 = 5, shifting workspace bounds down by 5; equal paddings give 0.
        int topOffset = paddingTop - (paddingTop + paddingBottom) / 2;
        int contentWidth = maskBitmap.getWidth() - (paddingLeft * 2);
        int contentHeight = (maskBitmap.getHeight() - paddingTop) - paddingBottom;
        int width = (int) (((float) contentWidth) * iconScale);
        int height = (int) (((float) contentHeight) * titleScale);
        int left = (maskBitmap.getWidth() - width) / 2;
        int top = paddingTop + ((((maskBitmap.getHeight() - paddingTop) - paddingBottom) - height) / 2);
        int bottom = paddingBottom + ((((maskBitmap.getHeight() - top) - paddingBottom) - height) / 2);
        // The default mask's size, less the margins that centring produced on the current mask. x
        // and y centre this area in the cell, while the bounds keep the scaled width and height.
        int defaultWidth = maskBitmapDefault.getWidth() - (left * 2);
        int defaultHeight = (maskBitmapDefault.getHeight() - top) - bottom;
        // For container -101 the hotseat cell size is used and topOffset is not added; otherwise
        // the workspace cell size and topOffset apply.
        if (this.folderIcon.getItemContainer() == -101) {
            x = (int) ((LauncherEnvironmentManager.getInstance().getHotseatCellWidth() - defaultWidth) / 2.0f);
            y = (int) ((LauncherEnvironmentManager.getInstance().getHotseatCellHeight() - defaultHeight) / 2.0f);
            previewDrawable.setBounds(x, y, width + x, height + y);
            return;
        }
        // Example: cell width 120 and defaultWidth 100 give x = 10, and a scaled width of 90 then
        // makes the horizontal bounds 10 to 100.
        x = (int) ((LauncherEnvironmentManager.getInstance().getCellWidth() - defaultWidth) / 2.0f);
        y = (int) ((LauncherEnvironmentManager.getInstance().getCellHeight() - defaultHeight) / 2.0f);
        previewDrawable.setBounds(x, y + topOffset, width + x, height + y + topOffset);
    }

    /**
     * The clip is the folder title rect stretched to the full height, widened on every side by the
     * deform style's title width. The left edge is then pulled in by snapWidth when isClipLeft, or
     * the right edge otherwise. Without a mask the size comes from the cell span: endX cells of
     * the screen cell width plus the gaps between them.
     */
    public final void clipPreview(Canvas c, boolean isClipLeft, int snapWidth, Bitmap maskBitmap, int morphState, int iconSizeType, String tag, int iconShape, boolean isShowIconTitle) {
        int w;
        int h;
        int screenType = LayoutMetrics.currentLayoutType();
        if (maskBitmap == null) {
            // Example: endX 2, cell width 100 and gap 10 give 2 × 100 + 1 × 10 = 210 pixels; the
            // height follows the same rule with endY.
            w = (this.folderIcon.getCellAndSpan().endX * LauncherEnvironmentManager.getInstance().getScreenCellWidth(screenType)) + ((this.folderIcon.getCellAndSpan().endX - 1) * LauncherEnvironmentManager.getInstance().getScreenCellGapX(screenType));
            h = (this.folderIcon.getCellAndSpan().endY * LauncherEnvironmentManager.getInstance().getScreenCellHeight(screenType)) + ((this.folderIcon.getCellAndSpan().endY - 1) * LauncherEnvironmentManager.getInstance().getScreenCellGapY(screenType));
        } else {
            w = maskBitmap.getWidth();
            h = maskBitmap.getHeight();
        }
        int paddingHorizontal = LauncherConfig.getInstance().getIconPaddingHorizontal(iconSizeType, screenType, false, isShowIconTitle);
        int contentRight = w - (2 * paddingHorizontal);
        int contentHeight = h;
        Rect titleRect = FolderIconUtilities.getFolderTitleRectBySize(this.folderIcon.getCellAndSpan(), iconSizeType, screenType, isShowIconTitle);
        // For container -101 the horizontal padding becomes the margin that centres the mask's
        // content width in a hotseat cell. For example, cell width 150 and content width 120 give
        // 15.
        if (this.folderIcon.getItemContainer() == -101) {
            paddingHorizontal = (int) ((LauncherEnvironmentManager.getInstance().getHotseatCellWidth() - ((float) (maskBitmap.getWidth() - (paddingHorizontal * 2)))) / 2.0f);
        }
        titleRect.left += paddingHorizontal;
        // The right edge becomes the content's right edge shifted by the padding, minus the title
        // rect's original right inset. Top and bottom then span 0 to the full height.
        titleRect.right = (contentRight + paddingHorizontal) - titleRect.right;
        titleRect.bottom = contentHeight;
        titleRect.top = 0;
        // widen the clip by the title width, leaving out the snapped part on the clipped side
        Rect localRect = titleRect;
        // Example: left 20, title width 5 and snapWidth 30 with isClipLeft give a left edge of 20
        // - 5 + 30 = 45.
        localRect.left = (localRect.left - DeformIconStyleManager.getInstance().titleWidth) + (isClipLeft ? snapWidth : 0);
        localRect.top -= DeformIconStyleManager.getInstance().titleWidth;
        localRect.right = (localRect.right + DeformIconStyleManager.getInstance().titleWidth) + (isClipLeft ? 0 : -snapWidth);
        localRect.bottom += DeformIconStyleManager.getInstance().titleWidth;
        Logger.debugDisabled("ExploreWorkspaceFolderPreviewIcon", "localRect: " + localRect + ", snapWidth: " + snapWidth);
        // clipRect intersects with the clip already on the canvas; the restore in drawProgress
        // undoes it.
        c.clipRect(localRect);
    }
}
