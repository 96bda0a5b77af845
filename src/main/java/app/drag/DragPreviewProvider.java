/*
 * Renders bitmaps of a dragged launcher view (item icons, folder icons, app widget host views and
 * activity view containers) for the drag image and for its drop outline, and computes where such a
 * bitmap sits in the drag layer. The constructors fix blurSize and dragOffset from the source
 * view. createDragBitmap and createOutlineBitmap each allocate a bitmap padded by the outline
 * padding, bind the caller's Canvas to it, call drawDragView to choose a drawing route for the
 * view's type, and detach the canvas before returning. generateDragOutline stores its result in
 * outlineBitmap and sets outlineGenerated, and clearOutline recycles that bitmap. The drawingRect
 * field is shared scratch space that every full-view capture overwrites.
 */
package app.drag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.view.View;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.AllWidgetIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.menu.MenuItemView;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.anim.IconPressAnim;
import app.deform.DeformIconStyleManager;
import calendar.icon.DynamicIconBase;
import app.quadetix.QuadeTixManager;
import app.grid.CellLayout2;
import app.grid.RegionPointUtil;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

/**
 * Holds one source view and the padding and offset derived from it at construction. The Canvas
 * passed to each create method is pointed at a new bitmap and then set back to no bitmap before
 * the method returns, so the caller can reuse one Canvas across calls.
 */
public class DragPreviewProvider {
    private static final String TAG = "Launcher.DragPreviewProvider";

    /**
     * The drag source; its runtime type decides the size, the drawing route and the outline route
     * in nearly every method below.
     */
    public final View view;
    /**
     * Extra pixels added to both width and height of padded bitmaps; content is shifted by half of
     * it so the padding is split evenly on each side. It is 0 with the single-argument
     * constructor.
     */
    public final int blurSize;
    /**
     * Scratch rect filled by getDrawingRect and used as the clip for full-view captures; each
     * capture overwrites it.
     */
    public final Rect drawingRect = new Rect();
    /**
     * When true, drawDragView(canvas, true) takes the icon-or-widget-only route, the outline
     * bitmap is ALPHA_8 and goes through OutlineRenderer, and createDragBitmap skips sizing from
     * the special-screen preview.
     */
    public boolean alphaOnly;
    /**
     * Outline produced by generateDragOutline; in the menu case it is assigned later from a
     * Handler runnable. clearOutline recycles it.
     */
    public Bitmap outlineBitmap;
    /**
     * Set at the end of generateDragOutline. In the menu case it becomes true before the delayed
     * runnable assigns outlineBitmap, so a true value does not imply the bitmap is present yet.
     */
    public boolean outlineGenerated;
    public Path outlinePath;

    /**
     * Pixel shift used by computeDragOffset and computeContentOffset, which subtract half of it
     * from both coordinates; it equals blurSize for non-TextView views built with a Context.
     */
    public final int dragOffset;

    /**
     * Builds a provider with no padding. For a TextView, dragOffset is taken from the left and top
     * of the first compound drawable's bounds as normalised by getDrawableBounds.
     */
    public DragPreviewProvider(View view) {
        outlinePath = new Path();
        this.view = view;
        blurSize = 0;
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            Drawable drawable = getFirstCompoundDrawable(textView);
            Rect bounds = getDrawableBounds(drawable);
            dragOffset = -bounds.left - bounds.top;
        } else {
            dragOffset = 0;
        }
    }

    /**
     * Delegates to the Context constructor using the view's own context, so v must not be null,
     * then records alphaOnly.
     */
    public DragPreviewProvider(View v, boolean alphaOnly) {
        this(v, v.getContext());
        this.alphaOnly = alphaOnly;
    }

    /**
     * Reads the padding from a dimension resource. For a TextView, dragOffset is that padding
     * minus the first compound drawable's left and top; any other view gets the padding alone.
     */
    public DragPreviewProvider(View v, Context context) {
        this.outlinePath = new Path();
        this.view = v;

        // getDimensionPixelSize returns a whole pixel count, so later halving of blurSize is
        // integer division where the operands are ints.
        blurSize = context.getResources().getDimensionPixelSize(2131165601);

        if (v instanceof TextView) {
            final TextView textView = (TextView) v;
            Drawable drawable = getFirstCompoundDrawable(textView);
            Rect bounds = getDrawableBounds(drawable);
            dragOffset = blurSize - bounds.left - bounds.top;
        } else {
            dragOffset = blurSize;
        }
    }

    /** The view this preview was made from. */
    public View getItemView() {
        return view;
    }

    /**
     * Captures the view as it is currently drawn into an unpadded ARGB bitmap of the view's size.
     * Nothing about the view is changed first.
     */
    public Bitmap captureViewBitmap(final Canvas canvas) {
        final View visibleDragView = this.view;

        int width = visibleDragView.getWidth();
        int height = visibleDragView.getHeight();
        // Width or height is 0 before layout, and Bitmap.createBitmap throws for non-positive
        // sizes, so the launcher cell size is used instead.
        if (width <= 0 || height <= 0) {
            Logger.debug(TAG, "createDragBitmap: width= " + width + ", height= " + height);
            width = LauncherEnvironmentManager.getInstance().getCellWidth();
            height = LauncherEnvironmentManager.getInstance().getCellHeight();
        }


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        canvas.scale(1.0f, 1.0f);


        Rect clipRect = drawingRect;
        // getDrawingRect returns the visible area in scrolled coordinates. Translating by the
        // negative scroll first makes that area land at the bitmap origin before the clip is
        // applied.
        visibleDragView.getDrawingRect(clipRect);

        int x = -visibleDragView.getScrollX();
        int y = -visibleDragView.getScrollY();
        canvas.translate(x, y);
        canvas.clipRect(clipRect);

        visibleDragView.draw(canvas);
        canvas.restore();

        // Detaches the bitmap so the caller's canvas no longer draws into the returned bitmap.
        canvas.setBitmap(null);

        return bitmap;
    }

    /**
     * Builds the drag image. The size is chosen by view type, then enlarged by the outline
     * padding. Titles, shadows, badges and the picked mark are hidden while drawing and restored
     * afterwards. With recoveryIcon true, icon and label are made visible again after the capture.
     */
    public Bitmap createDragBitmap(final Canvas canvas, boolean recoveryIcon) {
        int width = 0;
        int height = 0;
        final View visibleDragView = this.view;
        // These four icon types keep their own laid-out size.
        if (visibleDragView instanceof ComponentIcon
                || visibleDragView instanceof MorphItemIcon
                || visibleDragView instanceof OriginFolderIcon || visibleDragView instanceof ShortcutIcon) {
            width = view.getWidth();
            height = view.getHeight();
        } else if (visibleDragView instanceof ItemIcon && !LauncherApplication.isQuadeTixProcess()
                && !(visibleDragView instanceof AllWidgetIcon) && !(visibleDragView instanceof AllAppIcon)) {
            width = LauncherEnvironmentManager.getInstance().getCellWidth();
            height = LauncherEnvironmentManager.getInstance().getCellHeight();
            Logger.info2(TAG, "createDragBitmap case2 width = " + width + ",height = " + height);
        } else {
            width = this.view.getWidth();
            height = this.view.getHeight();
            // Special-screen widgets and activity containers take the overflow preview's size,
            // because drawWidgetInOverflow draws that preview at its own size.
            if (!alphaOnly && (isWidgetInSpecialScreen() || isActivityInSpecialScreen())) {
                Bitmap widgetBitmap = getWidgetPreviewBitmap();
                if (widgetBitmap != null) {
                    width = widgetBitmap.getWidth();
                    height = widgetBitmap.getHeight();
                }
            }
        }
        // Runs after the type branch, so for special-screen icons and folders it replaces whatever
        // size was chosen above.
        if (!alphaOnly && (isIconInSpecialScreen() || isFolderInSpecialScreen())) {
            Bitmap widgetBitmap = getWidgetPreviewBitmap();
            if (widgetBitmap != null) {
                width = widgetBitmap.getWidth();
                height = widgetBitmap.getHeight();
            }
        }

        // A view tagged as the global all-widget drag view gets no padding; all others get
        // blurSize.
        int blurSizeOutline = (view.getTag(2131362106) == "GlobalAllWidget.DragView") ? 0 : blurSize;
        Logger.debug(TAG, "createDragBitmap width:" + width + ",height:" + height + ",blurSizeOutline:" + blurSizeOutline);

        ColorStateList oldColors = null;
        // The title is hidden by drawing it with fully transparent text colors and a zero-radius
        // shadow. The colors in effect are saved in oldColors and restored after drawing.
        if (visibleDragView instanceof ItemIcon) {
            final ItemIcon icon = (ItemIcon) visibleDragView;
            icon.setUseRealTitleColor(true);
            oldColors = icon.getTextColors();
            ((ItemIcon) view).setShadowLayer(0, 0, 0, view.getResources().getColor(2131100065));
            icon.setTextColor(((ItemIcon) view).getTextColors().withAlpha(0));
            icon.hideNotificationBadge(false, "createDragBitmap");
            icon.hideBadgeAnim(false);
        } else if (visibleDragView instanceof OriginFolderIcon) {
            final OriginFolderIcon icon = (OriginFolderIcon) visibleDragView;
            icon.setUseRealTitleColor(true);
            oldColors = icon.getTitleView().getTextColors();
            ((OriginFolderIcon) view).setTitleShadow(0, 0, 0, view.getResources().getColor(2131100065));
            icon.setTextColor(((OriginFolderIcon) view).getTitleView().getTextColors().withAlpha(0));
            icon.hideBadgeOrPreview();
            icon.hidePickedBadge(false);
        }

        // For MorphItemIcon and AllAppIcon views that are not FolderIcon, the picked mark is
        // cleared during capture and restored from the item's isPicked flag afterwards.
        boolean isInAllApps = false;
        if ((view instanceof MorphItemIcon || view instanceof AllAppIcon) && !(view instanceof FolderIcon)) {
            isInAllApps = true;
        }
        if (isInAllApps) {
            ((ItemIcon) view).setPickedMark(false);
        }
        // Widgets are refreshed, lose their pressed state, have any scale animation reset in edit
        // mode, and update their snapshot before drawing. This is needed because drawAppWidgetView
        // draws from that snapshot.
        if (visibleDragView instanceof LauncherAppWidgetHostView) {
            final LauncherAppWidgetHostView appWidgetHostView = (LauncherAppWidgetHostView) visibleDragView;
            appWidgetHostView.refreshContent();
            appWidgetHostView.clearPressedState();
            if (Launcher.getInstance() != null && Launcher.getInstance().isEditMode()) {
                ((LauncherAppWidgetHostView) view).cancelScaleAnimation();
                ((LauncherAppWidgetHostView) view).resetScale(true, 400L);
            }
            ((LauncherAppWidgetHostView) view).updateSnapshot();
        }

        int desiredWidth = width;
        int desiredHeight = height;

        // The chosen width or height can still be 0, for example from an unlaid view, so it falls
        // back to the cell size before allocating.
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            Logger.debug(TAG, "createDragBitmap: width= " + desiredWidth + ", height= " + desiredHeight);
            desiredWidth = LauncherEnvironmentManager.getInstance().getCellWidth();
            desiredHeight = LauncherEnvironmentManager.getInstance().getCellHeight();
        }


        // Example: with a 200x240 cell and blurSizeOutline 10, the bitmap is 210x250.
        Bitmap bitmap = Bitmap.createBitmap(desiredWidth + blurSizeOutline, desiredHeight + blurSizeOutline, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        canvas.scale(1.0f, 1.0f);
        // drawAlpha false keeps drawDragView on the full-color route even when alphaOnly is set.
        this.drawDragView(canvas, false);
        canvas.restore();
        if (this.view instanceof LauncherAppWidgetHostView && Launcher.getInstance().isEditMode()) {
            ((LauncherAppWidgetHostView) view).cancelScaleAnimation();
            ((LauncherAppWidgetHostView) view).resetScale(true, 400L);
        }
        canvas.setBitmap(null);

        // Colors are restored only when they were captured above. invalidate makes the restored
        // title appear on screen.
        if (visibleDragView instanceof ItemIcon) {
            final ItemIcon icon = (ItemIcon) visibleDragView;
            if (oldColors != null) {
                icon.setUseRealTitleColor(false);
                icon.setTextColor(oldColors);
                icon.invalidate();
            }
            if (recoveryIcon) {
                icon.setIconVisible(true);
                icon.setLabelVisible(true);
            }
        } else if (visibleDragView instanceof OriginFolderIcon) {
            final OriginFolderIcon icon = (OriginFolderIcon) visibleDragView;
            if (oldColors != null) {
                icon.setUseRealTitleColor(false);
                icon.setTextColor(oldColors);
                icon.refreshTitleColor();
            }
            if (recoveryIcon) {
                icon.setIconVisible(true);
                icon.setTitleAlpha(true);
            }
        }
        if (isInAllApps) {
            ((ItemIcon) view).setPickedMark(((ItemIcon) view).getPresenter().getInfo().isPicked());
        }
        // Refreshes the widget snapshot again after the capture.
        if (view instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) view).updateSnapshot();
        }
        return bitmap;
    }

    /**
     * Draws the container's widget bitmap centred in the view, with half the padding on each side,
     * plus an optional vertical deform shift. It returns without drawing when there is no bitmap.
     */
    public final void drawActivityView(boolean isInAllApps, Canvas canvas) {
        Bitmap activityViewBitmap = ((LauncherActivityViewContainer) view).getWidgetBitmap();
        if (activityViewBitmap == null) {
            Logger.debug(TAG, "drawLauncherActivityViewBitmap. activityViewBitmap is null");
            return;
        }
        Drawable drawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), activityViewBitmap);
        Rect realBounds = getDrawableBounds(drawable);
        int deformTranslateY = 0;
        // The deform shift applies only when a Launcher instance exists and the deform style is
        // zero; index 5 is passed when isInAllApps, otherwise the current layout type.
        if (Launcher.getInstance() != null && DeformIconStyleManager.getInstance().isDeformStyleZero()) {
            deformTranslateY = DeformIconStyleManager.getInstance()
                    .getDeformTranslateX(isInAllApps ? 5 : LayoutMetrics.currentLayoutType(),
                            ThemeUtils.getIconRadiusSetting());
        }
        // Example: view 300x300, bitmap 280x260, blurSize 10 gives a translation of (15, 25) plus
        // the shift, using integer division. The translation stays on the canvas and is undone by
        // the restore in drawDragView.
        canvas.translate((view.getWidth() - realBounds.width() + blurSize) / 2, (view.getHeight() - realBounds.height() + blurSize) / 2 + deformTranslateY);
        drawable.setBounds(0, 0, activityViewBitmap.getWidth(), activityViewBitmap.getHeight());
        drawable.draw(canvas);
    }

    /**
     * Draws the widget snapshot centred like drawActivityView. The vertical shift is chosen by two
     * independent checks; when the second matches, it replaces any value set by the first.
     */
    public final void drawAppWidgetView(boolean isInAllApps, Canvas canvas) {
        Bitmap appWidgetHostViewBitmap = ((LauncherAppWidgetHostView) view).getSnapshotBitmap(false, true);
        Drawable drawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), appWidgetHostViewBitmap);
        Rect realBounds = getDrawableBounds(drawable);
        int deformTranslateY = 0;
        // The first check applies only outside all apps and when the current layout type is 1.
        // Adaptable widgets, and DIY-provider widgets of DIY types 2, 3, 5 or 7, get the
        // layout-computed shift.
        if (!isInAllApps && LayoutMetrics.currentLayoutType() == 1) {
            if (((LauncherAppWidgetHostView) view).getInfo() != null && ((LauncherAppWidgetHostView) view).getInfo().isAdaptable()) {
                deformTranslateY = DeformIconStyleManager.getInstance().computeTranslateXForLayout(false);
            } else if (LauncherEnvironmentManager.getInstance().isDiyWidgetProvider(((LauncherAppWidgetHostView) view).getProviderName())) {
                if (((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 2
                        || ((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 3
                        || ((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 5
                        || ((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 7) {
                    deformTranslateY = DeformIconStyleManager.getInstance().computeTranslateXForLayout(false);
                }
            }
        }
        // Because && binds tighter than ||, the deform-zero requirement applies only to DIY type
        // 1; types 2, 3, 5 and 7 always take this shift.
        if (((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 1 && DeformIconStyleManager.getInstance().isDeformStyleZero()
                || ((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 2
                || ((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 3
                || ((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 5
                || ((LauncherAppWidgetHostView) view).getLauncherAppWidgetView().getWidgetDiyType() == 7) {
            deformTranslateY = DeformIconStyleManager.getInstance()
                    .getDeformTranslateX(isInAllApps ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                            ThemeUtils.getIconRadiusSetting());
        }
        canvas.translate((view.getWidth() - realBounds.width() + blurSize) / 2, (view.getHeight() - realBounds.height() + blurSize) / 2 + deformTranslateY);
        // When the snapshot is null, the drawable keeps its default bounds and the method only
        // logs before drawing.
        if (appWidgetHostViewBitmap != null) {
            drawable.setBounds(0, 0, appWidgetHostViewBitmap.getWidth(), appWidgetHostViewBitmap.getHeight());
        } else {
            Logger.debug(TAG, "appWidgetHostViewBitmap is null");
        }
        drawable.draw(canvas);
    }

    /**
     * Draws the overflow preview bitmap at the canvas origin, without centring. It returns false
     * when there is no Launcher or no preview, which lets drawDragView fall back to drawing the
     * view itself.
     */
    public final boolean drawWidgetInOverflow(Canvas canvas) {
        Bitmap bitmap = getWidgetPreviewBitmap();
        if (bitmap != null) {
            Logger.debug(TAG, "drawDragViewInOverFlow widgetViewBitmap:" + bitmap.getWidth() + "," + bitmap.getHeight());
            Drawable drawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has two routes inside one save/restore, so no translation leaks to the caller. With
     * alphaOnly and drawAlpha it draws only the icon drawable, the activity bitmap or eligible
     * widget snapshot, and never falls back. Otherwise it tries a per-type drawing, lets the
     * special-screen preview replace it, and finally draws the whole view if nothing was drawn.
     */
    public final void drawDragView(final Canvas canvas, boolean drawAlpha) {
        canvas.save();
        int translateX = 0;

        boolean isInAllApps = false;
        // Stays true once something has been drawn; otherwise the view itself is drawn below.
        boolean isDrawn = true;

        if (alphaOnly && drawAlpha) {
            if (this.view instanceof ItemIcon) {
                final Drawable drawable = ((ItemIcon) view).getIcon();
                if (drawable != null) {
                    final Rect realBounds = getDrawableBounds(drawable);
                    // Example: a layout whose cell type is 3 gives offsets (0.5, 0.5), so the icon
                    // lands half a pixel right and down.
                    float[] cellOffset = getCellOffset(((ItemIcon) view).getCellAndSpan());
                    float cellOffsetX = cellOffset[0];
                    float cellOffsetY = cellOffset[1];

                    // x centres the icon's width in the view plus half the padding; y aligns the
                    // drawable's top with half the padding. Example: view 100, icon 80, blurSize
                    // 10 gives x = 15 + cellOffsetX.
                    canvas.translate((view.getWidth() - realBounds.width() + blurSize) / 2.0f + cellOffsetX,
                            blurSize / 2.0f - realBounds.top + cellOffsetY);

                    drawable.draw(canvas);
                }
            } else if (this.view instanceof LauncherActivityViewContainer) {
                // A non-negative container id sets isInAllApps, which makes drawActivityView use
                // index 5 for the deform shift.
                if (((LauncherActivityViewContainer) this.view).getInfo() != null
                        && ((LauncherActivityViewContainer) this.view).getInfo().getContainer() >= 0) {
                    isInAllApps = true;
                }
                drawActivityView(isInAllApps, canvas);
            } else if (this.view instanceof LauncherAppWidgetHostView) {
                // Only DIY, system or card widgets are drawn on this route; any other widget
                // leaves the outline empty.
                if (((LauncherAppWidgetHostView) this.view).getLauncherAppWidgetView() != null) {
                    if (((LauncherAppWidgetHostView) this.view).getLauncherAppWidgetView().isDiyWidget()
                            || ((LauncherAppWidgetHostView) this.view).getLauncherAppWidgetView().isSystemWidget()
                            || ((LauncherAppWidgetHostView) this.view).isCardWidget()) {
                        if (((LauncherAppWidgetHostView) this.view).getInfo() != null
                                && ((LauncherAppWidgetHostView) this.view).getInfo().getContainer() >= 0) {
                            isInAllApps = true;
                        }
                        drawAppWidgetView(isInAllApps, canvas);
                    }
                }
            }
        } else {
            boolean isFolderIcon = view instanceof FolderIcon;
            // Non-special-screen icons draw the press animation's drawable instead of the whole
            // view, so the title and badges are left out.
            if (this.view instanceof ItemIcon && !isIconInSpecialScreen()) {
                IconPressAnim iconPressAnim = ((ItemIcon) view).getIconPressAnim();
                ItemInfo2 data = ((ItemIcon) this.view).getInfo();
                if (data != null && DynamicIconBase.PACKAGE_NAME.equals(data.getPackageName())) {
                    if (!(this.view instanceof MorphItemIcon)) {
                        boolean isAllAppIcon = this.view instanceof AllAppIcon;
                    }
                }
                if (iconPressAnim != null) {
                    final Drawable dragDrawable = iconPressAnim.getDrawable();
                    ItemIcon widgetView = (ItemIcon) view;
                    // The special component's icon is hidden from the screen while dragging unless
                    // the environment keeps it visible or the Launcher is in menu state.
                    if (!LauncherEnvironmentManager.getInstance().isSpecialIconKeptVisible() && widgetView.getComponentName() != null
                            && LauncherSpecialConstants.SPECIAL_COMPONENT.getPackageName().equals(widgetView.getComponentName().getPackageName())) {
                        if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuState()) {
                            widgetView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // A FolderIcon or a missing drawable clears isDrawn, so the whole view is
                    // drawn by the fallback below.
                    if (dragDrawable != null && !(this.view instanceof FolderIcon)) {
                        Logger.debug(TAG, "drawDragView = "
                                + ",bounds = " + dragDrawable.getBounds()
                                + ",getWidth = " + view.getWidth() + ",drawable = " + dragDrawable.getIntrinsicWidth());
                        final float[] cellOffset = this.getCellOffset(((ItemIcon) view).getCellAndSpan());
                        final float cellOffsetX = cellOffset[0];
                        final float cellOffsetY = cellOffset[1];

                        // AllAppIcon is centred horizontally. Example: width 120, intrinsic width
                        // 96, blurSize 10 gives (24 + 10) / 2 = 17 plus cellOffsetX; other icons
                        // start at half the padding.
                        if (this.view instanceof AllAppIcon) {
                            translateX = view.getWidth() - dragDrawable.getIntrinsicWidth();
                            canvas.translate((translateX + blurSize) / 2.0f + cellOffsetX, blurSize / 2.0f + cellOffsetY);
                        } else {
                            canvas.translate(blurSize / 2.0f + cellOffsetX, blurSize / 2.0f + cellOffsetY);
                        }
                        try {
                            final ItemIcon itemIcon = (ItemIcon) this.view;

                            // The filter is cleared right after drawing so the drawable is not
                            // left tinted on screen.
                            if (itemIcon.iconPressed) {
                                // A pressed icon is captured with its pressed tint.
                                dragDrawable.setColorFilter(ItemIcon.pressedColorFilter);
                                dragDrawable.draw(canvas);
                                dragDrawable.setColorFilter(null);
                            } else {
                                dragDrawable.draw(canvas);
                            }
                        } catch (Exception e) {
                            Logger.errorWithThrowable(TAG, "drawable draw failed ! e : ", e);
                        }
                    } else {
                        isDrawn = false;
                    }
                } else {
                    isDrawn = false;
                }
            } else if (this.view instanceof LauncherAppWidgetHostView && !isWidgetInSpecialScreen()) {
                // Besides DIY, system and card widgets, widgets whose provider is a DIY provider
                // also take the snapshot route; any other widget falls back to a full view draw.
                boolean isCanDragAndZoom = ((LauncherAppWidgetHostView) this.view).getLauncherAppWidgetView() != null
                        && (((LauncherAppWidgetHostView) this.view).getLauncherAppWidgetView().isDiyWidget()
                        || ((LauncherAppWidgetHostView) this.view).getLauncherAppWidgetView().isSystemWidget()
                        || ((LauncherAppWidgetHostView) this.view).isCardWidget()
                        || LauncherEnvironmentManager.getInstance().isDiyWidgetProvider(((LauncherAppWidgetHostView) this.view).getProviderName()));
                if (isCanDragAndZoom) {

                    if (((LauncherAppWidgetHostView) this.view).getInfo() != null
                            && ((LauncherAppWidgetHostView) this.view).getInfo().getContainer() >= 0) {
                        isInAllApps = true;
                    }
                    drawAppWidgetView(isInAllApps, canvas);
                } else {
                    isDrawn = false;
                }
            } else if (this.view instanceof LauncherActivityViewContainer && !isActivityInSpecialScreen()) {
                // A non-negative container id sets isInAllApps, as on the alpha route.
                if (((LauncherActivityViewContainer) this.view).getInfo() != null
                        && ((LauncherActivityViewContainer) this.view).getInfo().getContainer() >= 0) {
                    isInAllApps = true;
                }
                drawActivityView(isInAllApps, canvas);
            } else {
                isDrawn = false;
            }
            // These checks run after the type branch and overwrite isDrawn. Special-screen items
            // are drawn from the overflow preview, and if that preview is missing the fallback
            // draws the view itself.
            if (isWidgetInSpecialScreen()) {
                isDrawn = drawWidgetInOverflow(canvas);
            } else if (isActivityInSpecialScreen()) {
                isDrawn = drawWidgetInOverflow(canvas);
            } else if (isIconInSpecialScreen()) {
                isDrawn = drawWidgetInOverflow(canvas);
            } else if (isFolderInSpecialScreen()) {
                isDrawn = drawWidgetInOverflow(canvas);
            }

            // Fallback: draws the whole view clipped to its visible area, shifted by scroll, half
            // padding and centring.
            if (!isDrawn) {
                Rect clipRect = drawingRect;
                view.getDrawingRect(clipRect);


                translateX = 0;
                // Plain ItemIcons in a cell-sized bitmap from createDragBitmap are centred
                // horizontally. Example: cell width 200, view width 160 gives translateX 20.
                if (!(view instanceof ComponentIcon) && !(view instanceof MorphItemIcon) && view instanceof ItemIcon
                        && !LauncherApplication.isQuadeTixProcess()
                        && !(view instanceof AllWidgetIcon)) {
                    translateX = (LauncherEnvironmentManager.getInstance().getCellWidth() - view.getWidth()) / 2;
                }

                // The same tag rule as in createDragBitmap, so padding and offset agree.
                int blurSizeOutline = (view.getTag(2131362106) == "GlobalAllWidget.DragView") ? 0 : blurSize;
                Logger.debug(TAG, "drawDragView clipRect:" + clipRect + ",blurSizeOutline:"
                        + blurSizeOutline + ",mView.getScrollX():" + view.getScrollX() + ",mView.getScrollY():" + view.getScrollY());
                int originalScrollX = -view.getScrollX();
                int originalScrollY = -view.getScrollY();

                canvas.translate(originalScrollX + blurSizeOutline / 2.0f + translateX, originalScrollY + blurSizeOutline / 2.0f);
                // Newer Android canvases reject expanding region ops such as REPLACE, so the
                // restricted path uses a plain intersecting clip; REPLACE would otherwise discard
                // any clip already on the canvas.
                if (LauncherUtilities.FeatureSupport.isRegionOpRestricted()) {
                    canvas.clipRect(clipRect);
                } else {
                    canvas.clipRect(clipRect, Region.Op.REPLACE);
                }
                view.draw(canvas);
            }
        }

        canvas.restore();
    }

    /**
     * Draws the given widget view into a bitmap padded by blurSize on both axes, with the content
     * offset by half the padding. Unlike createDragBitmap, there is no zero-size fallback here.
     */
    public final Bitmap createWidgetBitmap(final Canvas canvas, final LauncherAppWidgetHostView widgetView) {

        final int width = widgetView.getWidth();
        final int height = widgetView.getHeight();

        final Bitmap bitmap = Bitmap.createBitmap(width + blurSize, height + blurSize, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // No save is needed here because drawWidgetView saves and restores the canvas itself.
        canvas.scale(1.0f, 1.0f);

        drawWidgetView(canvas, widgetView);

        canvas.setBitmap(null);
        return bitmap;
    }


    /**
     * Offsets by half the padding with integer division, so blurSize 11 shifts the content by 5
     * pixels.
     */
    public final void drawWidgetView(final Canvas canvas, final LauncherAppWidgetHostView widgetView) {
        canvas.save();

        final Rect clipRect = drawingRect;
        widgetView.getDrawingRect(clipRect);

        // The negative scroll maps the visible drawing rect to the origin before clipping, as in
        // captureViewBitmap.
        final int x = -widgetView.getScrollX() + blurSize / 2;
        final int y = -widgetView.getScrollY() + blurSize / 2;
        canvas.translate(x, y);
        canvas.clipRect(clipRect);

        widgetView.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the outline source at padded view size. A widget with hidden content is made visible
     * and refreshed first so that it draws something, and its earlier visibility flag is restored
     * afterwards. With alphaOnly, only alpha is kept and OutlineRenderer draws the outline into
     * it.
     */
    public Bitmap createOutlineBitmap(final Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        boolean isContentVisibility = false;
        if (this.view instanceof LauncherAppWidgetHostView) {
            isContentVisibility = ((LauncherAppWidgetHostView) this.view).getContentVisibility();
            if (!isContentVisibility) {
                ((LauncherAppWidgetHostView) this.view).setWidgetContentVisibility(true);
                ((LauncherAppWidgetHostView) this.view).refreshContent();
            }
        }
        final Bitmap bitmap;

        // ALPHA_8 stores only coverage, which is all an outline needs, and uses a quarter of
        // ARGB_8888's memory.
        if (alphaOnly) {
            bitmap = Bitmap.createBitmap(width + blurSize, height + blurSize, Bitmap.Config.ALPHA_8);
        } else {
            bitmap = Bitmap.createBitmap(width + blurSize, height + blurSize, Bitmap.Config.ARGB_8888);
        }

        canvas.setBitmap(bitmap);
        canvas.save();
        canvas.scale(1.0f, 1.0f);
        // drawAlpha true selects the icon-or-widget-only route when alphaOnly is set.
        drawDragView(canvas, true);
        canvas.restore();

        if (alphaOnly) {
            // Must run before setBitmap(null), since the canvas is still bound to the bitmap being
            // outlined.
            OutlineRenderer.getInstance(view.getContext()).drawOutline(bitmap, canvas);
        }

        if (this.view instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) this.view).setWidgetContentVisibility(isContentVisibility);
        }

        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Recycles the stored outline to free its pixels and resets the ready flag. Any other
     * reference to that bitmap must not be drawn afterwards.
     */
    public final void clearOutline() {
        if (outlineBitmap != null) {
            Logger.warn(TAG, "Drag outline generated twice");
            outlineBitmap.recycle();
            outlineBitmap = null;
        }
        outlineGenerated = false;
    }

    public boolean isOutlineReady() {
        return outlineGenerated;
    }

    /**
     * Produces outlineBitmap by one of three routes: a delayed widget capture for views inside a
     * MenuItemView, the widget's or container's own bitmap, or createOutlineBitmap. Any previous
     * outline is recycled first.
     */
    public final void generateDragOutline(final Canvas canvas) {
        if (outlineBitmap != null) {
            Logger.warn(TAG, "Drag outline generated twice");
            clearOutline();
        }

        // Inside a menu, the view's tag must hold the LauncherAppWidgetHostView to capture.
        // Without a tag the method returns before setting outlineGenerated.
        if (view.getParent() instanceof MenuItemView) {
            if (view.getTag() == null) {
                return;
            }
            // The capture runs 500 ms later on the Launcher handler and uses the canvas passed in
            // now, so that canvas must still be usable when the runnable fires.
            Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "generateDragOutlineMenu");
                    outlineBitmap = createOutlineWidgetBitmap(DragPreviewProvider.this, canvas, (LauncherAppWidgetHostView) view.getTag());
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }, 500);
        } else {
            if (this.view instanceof LauncherAppWidgetHostView) {
                // Non-preview DIY widgets and system widgets build their own outline with
                // createDragOutline; every other widget is drawn through createOutlineBitmap.
                if ((((LauncherAppWidgetHostView) this.view)
                        .getLauncherAppWidgetView().isDiyWidget() && !((LauncherAppWidgetHostView) this.view)
                        .getLauncherAppWidgetView().isPreviewState()) || (((LauncherAppWidgetHostView) this.view).getLauncherAppWidgetView().isSystemWidget())) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "generateDragOutlineWidget");
                    this.outlineBitmap = ((LauncherAppWidgetHostView) this.view).createDragOutline(false);
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                } else {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "generateDragOutlineWidgetO");
                    this.outlineBitmap = this.createOutlineBitmap(canvas);
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            } else if (this.view instanceof LauncherActivityViewContainer) {
                // The container's widget bitmap is used directly as the outline, without drawing a
                // new one.
                this.outlineBitmap = ((LauncherActivityViewContainer) this.view).getWidgetBitmap();
            } else {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "generateDragOutlineApp");
                this.outlineBitmap = this.createOutlineBitmap(canvas);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
        outlineGenerated = true;
    }



    /**
     * Returns a sub-pixel {x, y} shift for icon drawing based on the layout's cell type. A null
     * layout counts as type 3. Types 3 and 4 give {0.5, 0.5}, type 6 gives {0, 0.8}, and any other
     * type gives {0, 0}.
     */
    public final float[] getCellOffset(CellLayout2 cellLayout2) {

        int cellType = (cellLayout2 != null) ? cellLayout2.getCellType() : 3;
        float iconOffset = 0.5f;

        float yOffset;
        if (cellType == 3 || cellType == 4) {
            yOffset = iconOffset;
        } else {
            iconOffset = 0.0f;
            yOffset = (cellType == 6) ? 0.8f : 0.0f;
        }
        return new float[]{iconOffset, yOffset};
    }

    /**
     * Writes into xy the drag-layer position of the top-left corner of the bitmap trans and
     * returns the view's scale. xy is zeroed so that the view's origin is what gets mapped. In the
     * QuadeTix process the QuadeTix container replaces the drag layer.
     */
    public float computeDragOffset(final Bitmap trans, final int[] xy) {


        xy[0] = 0;
        xy[1] = 0;

        float scale = RegionPointUtil.toAncestorCoordinates(view,
                LauncherApplication.isQuadeTixProcess() ? QuadeTixManager.getInstance().getContainer()
                        : Launcher.getInstance().getDragLayer(), xy);

        // Subtracts half the size lost by scaling, plus half of dragOffset. Example: width 210,
        // scale 0.9, dragOffset 10 gives x - 10.5 - 5, rounded.
        xy[0] = Math.round(xy[0] - trans.getWidth() * (1 - scale) / 2 - dragOffset * 0.5f);
        xy[1] = Math.round(xy[1] - trans.getHeight() * (1 - scale) / 2 - dragOffset * 0.5f);

        // In an open drawer of type 1 on tab 0, or of type 3, the full dragOffset is added back to
        // y, so the net vertical shift becomes plus half of dragOffset.
        if (Launcher.getInstance() != null && Launcher.getInstance().isAllAppsShowing() && Launcher.getInstance().getDrawerView() != null
                && (Launcher.getInstance().getDrawerView()
                .getDrawerType() == 1 && (Launcher.getInstance().getDrawerView().getTabLayoutPosition() == 0)
                || Launcher.getInstance().getDrawerView().getDrawerType() == 3)) {
            xy[1] = (int) (xy[1] + dragOffset);
        }
        return scale;
    }

    /**
     * Maps xy as the caller passed it, without zeroing it, from this view to the drag layer, and
     * returns the scale.
     */
    public float computeScale(final int[] xy) {
        return RegionPointUtil.toAncestorCoordinates(view, Launcher.getInstance().getDragLayer(), xy);
    }

    /**
     * Uses the same offset arithmetic as computeDragOffset, but measured from the overflow icon's
     * content view, and with no drawer adjustment.
     */
    public float computeContentOffset(final Bitmap trans, final int[] xy) {

        xy[0] = 0;
        xy[1] = 0;

        float scale = RegionPointUtil.toAncestorCoordinates(Launcher.getInstance().getOverflowIcon().getContent(),
                Launcher.getInstance().getDragLayer(), xy);

        xy[0] = Math.round(xy[0] - trans.getWidth() * (1 - scale) / 2 - dragOffset * 0.5f);
        xy[1] = Math.round(xy[1] - trans.getHeight() * (1 - scale) / 2 - dragOffset * 0.5f);

        return scale;
    }

    /**
     * Scans getCompoundDrawables, which Android orders left, top, right, bottom, and returns the
     * first non-null one. It returns null for a null view or when there are no drawables.
     */
    public Drawable getFirstCompoundDrawable(final TextView textView) {
        if (textView == null) {
            return null;
        }

        Drawable[] drawables = textView.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                return drawables[i];
            }
        }
        return null;
    }

    /**
     * The returned rect is always anchored at 0,0 and only its size is meaningful. Existing bounds
     * keep their size, for example (10,20,90,100) becomes (0,0,80,80). Empty bounds take the
     * intrinsic size. A null drawable yields an empty rect.
     */
    public static Rect getDrawableBounds(final Drawable drawable) {
        Rect bounds = new Rect();
        if (drawable == null) {
            Logger.debug(TAG, "drawable is null");
            return bounds;
        }
        drawable.copyBounds(bounds);
        if (bounds.width() == 0 || bounds.height() == 0) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            bounds.offsetTo(0, 0);
        }
        return bounds;
    }

    // Container id -107 marks items shown on the special screen.
    public final boolean isWidgetInSpecialScreen() {
        if (this.view instanceof LauncherAppWidgetHostView) {
            final LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) this.view;
            if (widget.getInfo() != null
                    && widget.getInfo().getContainer() == -107L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same -107 container test as isWidgetInSpecialScreen, applied to activity view containers; it
     * is false for any other view type or a null info.
     */
    public final boolean isActivityInSpecialScreen() {
        if (this.view instanceof LauncherActivityViewContainer) {
            final LauncherActivityViewContainer activityContainer = (LauncherActivityViewContainer) this.view;
            if (activityContainer.getInfo() != null
                    && activityContainer.getInfo().getContainer() == -107L) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for an ItemIcon whose info is non-null and in container -107.
     */
    public final boolean isIconInSpecialScreen() {
        if (this.view instanceof ItemIcon) {
            final ItemIcon icon = (ItemIcon) this.view;
            if (icon.getInfo() != null
                    && icon.getInfo().getContainer() == -107L) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for an OriginFolderIcon whose info is non-null and in container -107.
     */
    public final boolean isFolderInSpecialScreen() {
        if (this.view instanceof OriginFolderIcon) {
            final OriginFolderIcon icon = (OriginFolderIcon) this.view;
            if (icon.getInfo() != null
                    && icon.getInfo().getContainer() == -107L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the overflow icon's stored preview. It is null when there is no Launcher instance or
     * no preview, which callers treat as nothing to draw.
     */
    public final Bitmap getWidgetPreviewBitmap() {

        if (Launcher.getInstance() != null) {
            return Launcher.getInstance().getOverflowIcon().getWidgetPreviewBmp();
        }
        return null;
    }

    /**
     * Static entry used by the delayed menu runnable in generateDragOutline; it delegates to the
     * given provider's createWidgetBitmap with the given host view.
     */
    public static Bitmap createOutlineWidgetBitmap(DragPreviewProvider provider, final Canvas canvas, final LauncherAppWidgetHostView hostView) {


        return provider.createWidgetBitmap(canvas, hostView);
    }
}
