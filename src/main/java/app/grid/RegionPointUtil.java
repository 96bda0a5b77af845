/*
 * Converts between launcher grid cells and pixels. It turns widget sizes and provider metadata
 * into cell spans, turns cell positions into pixel points and rectangles inside a CellLayout or on
 * screen, and maps points between a view and its ancestors through their scroll, position and
 * transform. Every span helper ends in computeSpan, which picks computeSpanWithLimits for
 * supported widgets and computeSpanFromCellSize for the rest, after default padding has been added
 * to the widget's minimum size for unsupported widgets. Geometry comes either from the CellLayout
 * itself or from the LauncherEnvironmentManager singleton, and several methods skip their work
 * when Launcher.getLauncher() returns null. All methods are static and share no state; results are
 * returned as new two-element arrays or written into caller-supplied arrays and Rects.
 */
package app.grid;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.allapps.AllWidgetRecyclerView;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.drag.DragView;
import app.deform.DeformIconStyleManager;
import app.launcher.layout.LayoutMetrics;
import app.suggest.util.OblaLinUtils;
import sysutil.SystemServices;
import app.theme.ThemeUtils;
import workspace.WorkspacePresenter;
import app.util3.AppWidgetUtils;
import app.util3.LauncherUtilities;
import log2.Logger;

public class RegionPointUtil {

    /**
     * Tag used by every log call in this class.
     */
    private static final String TAG = "RegionPointUtil";

    /**
     * Chooses the span formula. Supported widgets are measured against the environment's widget
     * cell size, and maxSpanX and maxSpanY bound the counting loops. Other widgets go through
     * computeSpanFromCellSize, which uses workspace cell sizes and clamps to both the environment
     * cell counts and these maxima. result must hold at least two ints; index 0 receives the X
     * span and index 1 the Y span.
     */
    public static void computeSpan(int w, int h, int[] result, boolean supportResize, int maxSpanX, int maxSpanY) {
        if (supportResize) {
            computeSpanWithLimits(w, h, result, LauncherEnvironmentManager.getInstance().getWidgetCellWidth(), LauncherEnvironmentManager.getInstance().getWidgetCellHeight(), maxSpanX,
                    maxSpanY);
        } else {
            computeSpanFromCellSize(w, h, result, maxSpanX, maxSpanY);
        }
    }

    /**
     * Writes the pixel centre of a span into targetXY, relative to the layout's own origin and
     * including its padding. Non-hotseat example: padding 10, cell width 100, gap 20, cellX 1,
     * xSpan 2 gives 10 + 120 + (200 + 20) / 2 = 240. Integer division drops any half pixel.
     */
    public static void getCellCenterPoint(CellLayout cellLayout, int cellX, int cellY, int xSpan, int ySpan, int[] targetXY) {
        if (cellLayout == null) {
            return;
        }
        if (targetXY == null) {
            targetXY = new int[2];
        }
        int cellLeft = cellLayout.getPaddingLeft();
        int cellTop = cellLayout.getPaddingTop();
        int cellWidth = cellLayout.getCellWidth();
        int cellHeight = cellLayout.getCellHeight();
        int cellGapX = cellLayout.getWidthGap();
        int cellGapY = cellLayout.getHeightGap();
        // Hotseat layouts shift X by one extra horizontal gap, and on Y they step by cell height
        // alone, ignoring the vertical gap.
        if (cellLayout instanceof HotseatCellLayout) {
            targetXY[0] =
                    cellLeft + (cellWidth + cellGapX) * cellX + (xSpan * cellWidth + (xSpan - 1) * cellGapX) / 2 + cellGapX;
            targetXY[1] = cellTop + cellHeight * cellY + ySpan * cellHeight / 2;
        } else {
            targetXY[0] =
                    cellLeft + (cellWidth + cellGapX) * cellX + (xSpan * cellWidth + (xSpan - 1) * cellGapX) / 2;
            targetXY[1] =
                    cellTop + (cellHeight + cellGapY) * cellY + (ySpan * cellHeight + (ySpan - 1) * cellGapY) / 2;
        }
    }

    /**
     * Fills result with the pixel bounds of a span in layout-local coordinates, starting from the
     * layout's padding. The cell size and gaps depend on the layout type, so the same cell can map
     * to different pixels than getCellCenterPoint gives.
     */
    public static void getCellRect(CellLayout cellLayout, int cellX, int cellY, int spanX, int spanY, Rect result) {
        if (cellLayout == null) {
            return;
        }
        if (result == null) {
            result = new Rect();
        }
        int left = cellLayout.getPaddingLeft();
        int top = cellLayout.getPaddingTop();

        int cellWidth;
        int cellHeight;
        int cellGapX;
        int cellGapY;

        // Types 2 and 5 keep the layout's own cell size but take their gaps from separate
        // environment getters. Every other type takes both the cell size and the gaps from the
        // environment's workspace values, not from the layout.
        if (cellLayout.getCellLayoutType() == 2) {
            cellWidth = cellLayout.getCellWidth();
            cellHeight = cellLayout.getCellHeight();
            cellGapX = LauncherEnvironmentManager.getInstance().getFolderWidthGap();
            cellGapY = LauncherEnvironmentManager.getInstance().getFolderHeightGap();
        } else if (cellLayout.getCellLayoutType() == 5) {
            cellWidth = cellLayout.getCellWidth();
            cellHeight = cellLayout.getCellHeight();
            cellGapX = LauncherEnvironmentManager.getInstance().getOriginFolderWidthGap();
            cellGapY = LauncherEnvironmentManager.getInstance().getOriginFolderHeightGap();

        } else {
            cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth();
            cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight();
            cellGapX = LauncherEnvironmentManager.getInstance().getWorkspaceWidthGap();
            cellGapY = LauncherEnvironmentManager.getInstance().getWorkspaceHeightGap();
        }
        left += (cellWidth + cellGapX) * cellX;
        top += (cellHeight + cellGapY) * cellY;
        // Width is spanX cells plus spanX - 1 gaps. Example: cell 100, gap 20, spanX 2 gives 220,
        // so a single-cell span has no gap.
        result.set(left, top, left + (spanX * cellWidth) + ((spanX - 1) * cellGapX), top + (spanY * cellHeight) + ((spanY - 1) * cellGapY));
    }

    /**
     * Returns the top-left of a cell in drag-layer pixels. It scales padding and cell size by the
     * layout's own scale, ignores gaps, and adds the layout's position inside the drag layer. With
     * no Launcher the offset stays zero, so the result is layout-local.
     */
    public static void getScreenPoint(CellLayout cellLayout, int cellX, int cellY, int[] targetXY) {
        if (cellLayout == null) {
            return;
        }
        if (targetXY == null) {
            targetXY = new int[2];
        }
        // Only the layout's own scale is read here. Scale applied by its ancestors is left to
        // getLocationInDragLayer.
        float scaleX = cellLayout.getScaleX();
        float scaleY = cellLayout.getScaleY();
        int cellLeft = (int) (cellLayout.getPaddingLeft() * scaleX);
        int cellTop = (int) (cellLayout.getPaddingTop() * scaleY);
        int cellWidth = (int) (cellLayout.getCellWidth() * scaleX);
        int cellHeight = (int) (cellLayout.getCellHeight() * scaleY);

        int[] xy = new int[2];
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.getDragLayer().getLocationInDragLayer(cellLayout, xy);
        }
        targetXY[0] = cellLeft + (cellX * cellWidth) + xy[0];
        targetXY[1] = cellTop + (cellY * cellHeight) + xy[1];
    }

    /**
     * Thin wrapper that supplies the current Launcher. When there is none, result is left
     * untouched.
     */
    public static void getMorphItemRect(CellLayout cellLayout, int cellX, int cellY, int spanX, int spanY, MorphItemIcon mIcon, Rect result) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            setMorphItemRect(cellLayout, mIcon, result, cellX, cellY, spanX, spanY, launcher);
        }
    }

    /**
     * Same wrapper as getMorphItemRect, for folder icons, delegating to setOriginFolderRect.
     */
    public static void getOriginFolderRect(CellLayout cellLayout, int cellX, int cellY, int spanX, int spanY, OriginFolderIcon originFolderIcon, Rect result) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            setOriginFolderRect(cellLayout,originFolderIcon, result, cellX, cellY, spanX, spanY, launcher);
        }
    }

    /**
     * Reads startX and startY as the cell and passes endX and endY straight through in the span
     * parameters of setMorphItemRect.
     */
    public static void getMorphItemRectByCell(CellLayout cellLayout, CellLayout2 cellLayout2, MorphItemIcon mIcon, Rect result) {
        int cellX = cellLayout2.startX;
        int cellY = cellLayout2.startY;
        int spanX = cellLayout2.endX;
        int spanY = cellLayout2.endY;
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            setMorphItemRect(cellLayout, mIcon, result, cellX, cellY, spanX, spanY, launcher);
        }
    }

    /**
     * Same field mapping as getMorphItemRectByCell, delegating to setOriginFolderRect.
     */
    public static void getOriginFolderRectByCell(CellLayout cellLayout, CellLayout2 cellLayout2, OriginFolderIcon originFolderIcon, Rect result) {
        int cellX = cellLayout2.startX;
        int cellY = cellLayout2.startY;
        int spanX = cellLayout2.endX;
        int spanY = cellLayout2.endY;
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            setOriginFolderRect(cellLayout, originFolderIcon, result, cellX, cellY, spanX, spanY, launcher);
        }
    }

    /**
     * Gap-free top-left of a cell in layout-local pixels. Example: padding 10, cell width 100,
     * cellX 2 gives x = 210, whatever the layout's gap is.
     */
    public static void getCellTopLeft(CellLayout cellLayout, int cellX, int cellY, int[] targetXY) {
        if (cellLayout == null) {
            return;
        }
        if (targetXY == null) {
            targetXY = new int[2];
        }
        int cellLeft = cellLayout.getPaddingLeft();
        int cellTop = cellLayout.getPaddingTop();
        int cellWidth = cellLayout.getCellWidth();
        int cellHeight = cellLayout.getCellHeight();

        targetXY[0] = cellLeft + cellWidth * cellX;
        targetXY[1] = cellTop + cellHeight * cellY;
    }

    /**
     * Gap-free span rectangle: xSpan cells wide with no gaps in between. Example: padding 10, cell
     * 100, cellX 1, xSpan 2 gives left 110 and right 310.
     */
    public static void getCellSpanRect(CellLayout cellLayout, int cellX, int cellY, int xSpan, int ySpan, Rect result) {
        if (cellLayout == null) {
            return;
        }
        if (result == null) {
            result = new Rect();
        }
        int cellWidth = cellLayout.getCellWidth();
        int cellHeight = cellLayout.getCellHeight();
        int cellLeft = cellLayout.getPaddingLeft();
        int cellTop = cellLayout.getPaddingTop();

        int left = cellLeft + cellX * cellWidth;
        int top = cellTop + cellY * cellHeight;
        result.set(left, top, left + (xSpan * cellWidth), top + (ySpan * cellHeight));
    }

    /**
     * Maps a point given in parent's coordinate space down into child's local content space; the
     * direction runs from parent to child. It first collects child and every view between child
     * and parent, then walks them top-down. At each step it adds the upper view's scroll,
     * subtracts the lower view's left and top, and undoes the lower view's transform. It returns
     * the product of scaleX of every view below parent. A null child returns 1 and leaves
     * coordinates unchanged.
     */
    public static float toParentCoordinates(View child, ViewParent parent, int[] coordinates) {
        if (child == null) {
            return 1.0F;
        }
        ArrayList<View> ancestors = new ArrayList<>();
        float[] pt = {coordinates[0], coordinates[1]};

        // Leaving child out when it equals parent keeps the same view from being listed twice.
        if (child != parent) {
            ancestors.add(child);
        }

        ViewParent p = child.getParent();
        // The climb stops at parent, or at the root if parent is never met, because a root's
        // parent is not a View.
        while (p instanceof View && p != (parent)) {
            View vp = (View) p;
            ancestors.add(vp);
            p = vp.getParent();
        }
        // Parent is appended last, so the reverse loop below starts from it.
        if (parent instanceof View) {
            ancestors.add((View) parent);
        }

        Matrix inverse = new Matrix();
        float scale = 1.0f;
        // Index i walks from parent down to child. pv is the next view below v and stays null only
        // for the child itself, which gets its scroll added but no further step.
        for (int i = ancestors.size() - 1; i >= 0; i--) {
            View v = ancestors.get(i);
            View pv = null;
            if (i > 0) {
                pv = ancestors.get(i - 1);
            }
            pt[0] += v.getScrollX();
            pt[1] += v.getScrollY();
            if (pv != null) {
                pt[0] -= pv.getLeft();
                pt[1] -= pv.getTop();

                Matrix m = pv.getMatrix();
                // Inverting the lower view's matrix takes the point from that view's parent space
                // into its untransformed local space, undoing its scale, rotation and translation.
                m.invert(inverse);
                inverse.mapPoints(pt);
                scale *= pv.getScaleX();
            }
        }

        // Results are rounded to the nearest pixel before being written back into the caller's
        // array.
        coordinates[0] = Math.round(pt[0]);
        coordinates[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * Maps a point in descendant's local space up into ancestor's space, the reverse walk of
     * toParentCoordinates. The descendant's own transform is applied first and its left and top
     * added. Then, for each intermediate ancestor, its scroll is subtracted, its transform applied
     * and its left and top added. The ancestor's own transform is not applied. It returns the
     * product of scaleX of descendant and every intermediate view, and descendant must be
     * non-null.
     */
    public static float toAncestorCoordinates(View descendant, ViewParent ancestor, int[] coordinates) {
        float pt[] = {coordinates[0], coordinates[1]};
        Matrix matrix = descendant.getMatrix();
        matrix.mapPoints(pt);
        float scale = 1.0f;
        scale *= descendant.getScaleX();
        pt[0] += descendant.getLeft();
        pt[1] += descendant.getTop();

        ViewParent p = descendant.getParent();
        while (p instanceof View && p != (ancestor)) {
            final View vp = (View) p;
            // Scratch output array, used only by the RTL branch below.
            float[] vpCoordinates = new float[2];
            pt[0] -= vp.getScrollX();
            pt[1] -= vp.getScrollY();

            // In RTL, when descendant's great-grandparent is an AllWidgetRecyclerView, the matrix
            // result goes into vpCoordinates and is not read, so pt is not transformed by that
            // ancestor. In every other case the transform is applied to pt in place.
            if (LauncherUtilities.isRtl()){
                if (descendant.getParent() != null && descendant.getParent().getParent() != null &&
                        descendant.getParent().getParent() != null && descendant.getParent().getParent().getParent() instanceof AllWidgetRecyclerView){
                    vp.getMatrix().mapPoints(vpCoordinates, pt);
                }else {
                    vp.getMatrix().mapPoints(pt);
                }
            }else{
                vp.getMatrix().mapPoints(pt);
            }
            // Only horizontal scale is accumulated, so callers that need a Y scale get the X one.
            scale *= vp.getScaleX();
            pt[0] += vp.getLeft();
            // In the same RTL case as above, the ancestor's translationY is added together with
            // its top; otherwise only top is added.
            if (LauncherUtilities.isRtl() && descendant.getParent() != null && descendant.getParent().getParent() != null &&
                    descendant.getParent().getParent() != null && descendant.getParent().getParent().getParent() instanceof AllWidgetRecyclerView){
                pt[1] += vp.getTop() + vp.getTranslationY();
            }else{
                pt[1] += vp.getTop();
            }
            p = vp.getParent();
        }
        coordinates[0] = Math.round(pt[0]);
        coordinates[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * Fills location with child's bounds in parent space: the child's origin is mapped up, and its
     * measured size is multiplied by the accumulated scale. Example: origin at (40, 60), scale 0.5
     * and measured 200 by 100 give (40, 60, 140, 110). The scale is returned as well.
     */
    public static float getViewRectInParent(View child, ViewParent parent, Rect location) {
        int[] xy = {0, 0};
        float scale;
        scale = toAncestorCoordinates(child, parent, xy);
        int left = xy[0];
        int top = xy[1];
        location.set(left, top, (int) (left + (scale * child.getMeasuredWidth())),
                (int) (top + (scale * child.getMeasuredHeight())));
        return scale;
    }

    /**
     * Computes where and how large a drag view should end up when it lands on a cell. finalPos
     * receives the drag-layer top-left that centres the drag view on the target span, and
     * finalScale receives X and Y scale factors. This method calls
     * Launcher.getLauncher().getDragLayer() without a null check, so a Launcher must exist.
     */
    public static void computeWidgetAnimationTarget(int[] finalPos, float[] finalScale, DragView dv, CellLayout cl,
                                                    ItemInfo2 info, int[] cellXY, boolean animateScale) {
        ItemLocation location = info.getLocation();
        int spanX = location.getSpanX();
        int spanY = location.getSpanY();
        Rect r = new Rect();
        // The target rectangle is first found in layout-local pixels, from the item's stored span
        // and the chosen cell.
        RegionPointUtil.getCellRect(cl, cellXY[0], cellXY[1], spanX, spanY, r);
        finalPos[0] = r.left;
        finalPos[1] = r.top;
        boolean isShortTabletMode = LauncherEnvironmentManager.getInstance().isShortTabletMode();
        int accommodationAddY = 0;
        // An extra Y offset applies only when the deform style is not zero, the dragged origin
        // view is a LauncherAppWidgetHostView, and its info reports isAdaptable. The value comes
        // from computeTranslateX and is added to Y.
        if (!DeformIconStyleManager.getInstance().isDeformStyleZero() && dv.getOriginView() instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView launcherAppWidgetHostView=(LauncherAppWidgetHostView) dv.getOriginView();
            if ((Launcher.getLauncher() != null) && (launcherAppWidgetHostView.getInfo() != null && launcherAppWidgetHostView.getInfo().isAdaptable())) {
                accommodationAddY = DeformIconStyleManager.getInstance().computeTranslateX((LayoutMetrics.currentLayoutType()), ThemeUtils.getIconRadiusSetting(), Launcher.getLauncher().isPortrait(null), isShortTabletMode);
            }
        }
        finalPos[1] += accommodationAddY;
        // Converts the top-left into drag-layer space. The returned scale then sizes both the
        // centring step and the final scale.
        float cellLayoutScale = RegionPointUtil.toAncestorCoordinates(cl, Launcher.getLauncher().getDragLayer(), finalPos);
        float initScale = 1.0f;
        float dragViewScaleX = 1.0f;
        float dragViewScaleY = 1.0f;
        // With animateScale the drag view also shrinks or grows to fill the cell rectangle.
        // Example: rect 200 wide and drag view 100 wide give dragViewScaleX 2.
        if (animateScale) {
            dragViewScaleX = r.width() * 1.0f / dv.getMeasuredWidth();
            dragViewScaleY = r.height() * 1.0f / dv.getMeasuredHeight();
        }
        // Centres the unscaled drag view over the scaled rectangle. Example: drag view 100 wide,
        // rect 200 wide, layout scale 0.8: finalPos[0] -= (100 - 160) / 2, which moves it 30
        // pixels right.
        finalPos[0] -= (dv.getMeasuredWidth() - r.width() * cellLayoutScale) / 2;
        finalPos[1] -= (dv.getMeasuredHeight() - r.height() * cellLayoutScale) / 2;
        // The final scale combines the layout's accumulated scale with the fill ratio; with the
        // numbers above it is 0.8 * 2 = 1.6.
        finalScale[0] = initScale * cellLayoutScale * dragViewScaleX;
        finalScale[1] = initScale * cellLayoutScale * dragViewScaleY;
    }

    /**
     * Returns the largest span a widget may take. It starts from the environment's full cell
     * counts. A max-size string in the receiver's metadata wins outright. On Android S and later,
     * the widget's maximum size is then turned into spans. Any exception is logged, and the method
     * returns whatever values were assigned before the failure.
     */
    public static int[] getMaxSpan(AppWidgetProviderInfo appWidgetInfo) {
        int maxWidth = LauncherEnvironmentManager.getInstance().getCellCountX();
        int maxHeight = LauncherEnvironmentManager.getInstance().getCellCountY();
        int xSpan = maxWidth;
        int ySpan = maxHeight;
        try {
            ComponentName componentName = appWidgetInfo.provider;
            PackageManager packageManager = SystemServices.getPackageManager();
            // getReceiverInfo throws when the provider component cannot be found; the catch below
            // then keeps the full-grid default.
            ActivityInfo info = packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // The metadata value is expected as "X*Y", split on a literal asterisk. A value
                // with no asterisk leaves size[1] out of range, and that exception is caught and
                // logged.
                String widgetSize = metaData.getString("com.vivo.widget_max_size");
                if (!TextUtils.isEmpty(widgetSize)) {
                    String[] size = widgetSize.split("\\*");
                    xSpan = Integer.parseInt(size[0]);
                    ySpan = Integer.parseInt(size[1]);
                    return new int[]{xSpan, ySpan};
                }
            }
            if (LauncherUtilities.isAtLeastS()) {
                int[] spanXY = LauncherUtilities.getMaxWidgetSize(appWidgetInfo);
                int minSpanX = appWidgetInfo.minResizeWidth;
                int minSpanY = appWidgetInfo.minResizeHeight;
                // The full-grid default is kept only when both maximum dimensions are below the
                // minimum resize dimensions. If just one is below, the next lines raise it to the
                // minimum.
                if (spanXY[0] < minSpanX && spanXY[1] < minSpanY) {
                    return new int[]{xSpan, ySpan};
                }
                spanXY[0] = Math.max(spanXY[0], minSpanX);
                spanXY[1] = Math.max(spanXY[1], minSpanY);
                Rect padding = new Rect();
                boolean isSupportedWidget = AppWidgetUtils.isSupportedWidget(appWidgetInfo);
                // Unsupported widgets get the default widget padding on all four sides, so a
                // widget whose size barely fits one cell can need two once padding is added.
                if (!isSupportedWidget) {
                    int padDefault = LauncherAppWidgetView.getDefaultWidgetPadding();
                    padding.left = padDefault;
                    padding.right = padDefault;
                    padding.top = padDefault;
                    padding.bottom = padDefault;
                }
                ComponentName comp = appWidgetInfo.provider;
                int requiredWidth = spanXY[0] + padding.left + padding.right;
                int requiredHeight = spanXY[1] + padding.top + padding.bottom;
                Logger.debugDisabled(TAG, "getMaxSpanForWidget comp:" + comp + ":minWidth:" + spanXY[0] + ":minHeight:" + spanXY[1] + ":padding.left:" + padding.left
                        + ":padding.right:" + padding.right + ":padding.top:" + padding.top + ":padding.bottom:" + padding.bottom + ":requiredWidth:" + requiredWidth + ":requiredHeight:" + requiredHeight);
                int[] actualSpans = new int[2];
                // The padded maximum size goes through the same computeSpan as minimum sizes,
                // bounded by the environment cell counts.
                computeSpan(requiredWidth, requiredHeight, actualSpans, isSupportedWidget, LauncherEnvironmentManager.getInstance().getCellCountX(), LauncherEnvironmentManager.getInstance().getCellCountY());

                xSpan = actualSpans[0];
                ySpan = actualSpans[1];
                // Widgets from this one package get one extra row on top of the computed span.
                if (comp != null && "com.play.folder".equals(comp.getPackageName())) {
                    ySpan += 1;
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getMaxSpanForWidget widget size undefined, " + appWidgetInfo, e);
        }
        return new int[]{xSpan, ySpan};
    }

    /**
     * A resizeMode of 0 uses the widget's minWidth and minHeight through getMinSpan; any other
     * mode uses its minimum resize size. info must be non-null on the second path.
     */
    public static int[] getSpan(AppWidgetProviderInfo appWidgetInfo) {
        if (appWidgetInfo != null && appWidgetInfo.resizeMode == 0) {
            return getMinSpan(appWidgetInfo);
        }
        return getSpanForMinSize(appWidgetInfo, appWidgetInfo.minResizeWidth, appWidgetInfo.minResizeHeight);
    }

    /**
     * Same split as getSpan, but it forwards a caller-given "X*Y" size string that takes priority
     * over measured sizes.
     */
    public static int[] getSpanWithSize(AppWidgetProviderInfo appWidgetInfo, String size) {
        if (appWidgetInfo != null && appWidgetInfo.resizeMode == 0) {
            return getSpanForSizeOverride(appWidgetInfo, size);
        }
        return getSpanForSizeString(appWidgetInfo, appWidgetInfo.minResizeWidth, appWidgetInfo.minResizeHeight, size);
    }

    /**
     * Places a span rectangle in screen pixels, relative to where the icon currently sits on
     * screen. getPriority is used as the icon's own row and getAttributeType as its own column.
     * The offset from that cell to (cellX, cellY) is added in whole cell-plus-gap steps. result is
     * untouched when the icon or its info is null.
     */
    public static void setMorphItemRect(CellLayout cellLayout, MorphItemIcon mIcon, Rect result, int cellX, int cellY, int spanX, int spanY, Launcher launcher) {
        if (cellLayout == null) {
            return;
        }
        if (result == null) {
            result = new Rect();
        }
        if (mIcon != null && mIcon.getInfo() != null) {
            int[] coordinates = new int[]{0, 0};
            mIcon.getLocationOnScreen(coordinates);
            WorkspacePresenter presenter = launcher.getWorkspacePresenter();
            float cellLayoutScale = 1;
            // isRotation is true in landscape, and also when no Launcher exists. The workspace
            // scale is applied only when that holds and edit mode is on; otherwise the scale stays
            // 1.
            boolean isRotation = Launcher.getLauncher() != null ? !Launcher.getLauncher().isPortrait(null) : true;
            if (isRotation && launcher.isInEditMode()) {
                cellLayoutScale = presenter.getWorkspaceScale();
            }
            float cellWidth = cellLayout.getCellWidth() * cellLayoutScale;
            float cellHeight = cellLayout.getCellHeight() * cellLayoutScale;
            float cellGapX = cellLayout.getWidthGap() * cellLayoutScale;
            float cellGapY = cellLayout.getHeightGap() * cellLayoutScale;
            float widthPx = (float) (spanX * cellWidth + ((float) Math.max(spanX - 1, 0) * cellGapX));
            float heightPx = (float) (spanY * cellHeight + ((float) Math.max(spanY - 1, 0) * cellGapY));

            int row = mIcon.getInfo().getPriority();
            int column = mIcon.getInfo().getAttributeType();

            // Example: icon at x 500, column 1, cellX 3, cell width 100, gap 10: 500 - 110 + 330 =
            // 720.
            float left = (float) coordinates[0] - (float) column * (cellWidth + cellGapX) + (float) cellX * (cellWidth + cellGapX);
            float top = (float) coordinates[1] - (float) row * (cellHeight + cellGapY) + (float) cellY * (cellHeight + cellGapY);
            // The float edges are truncated, not rounded, when stored in the Rect.
            result.set((int) left, (int) top, (int) (left + widthPx), (int) (top + heightPx));
        }
    }
    /**
     * Mirrors setMorphItemRect step for step for an OriginFolderIcon, with the same row, column
     * and scale rules. A change to one calculation usually needs the same change in the other.
     */
    public static void setOriginFolderRect(CellLayout cellLayout, OriginFolderIcon originFolderIcon, Rect result, int cellX, int cellY, int spanX, int spanY, Launcher launcher) {
        if (cellLayout == null) {
            return;
        }
        if (result == null) {
            result = new Rect();
        }
        if (originFolderIcon != null && originFolderIcon.getInfo() != null) {
            int[] coordinates = new int[]{0, 0};
            originFolderIcon.getLocationOnScreen(coordinates);
            WorkspacePresenter presenter = launcher.getWorkspacePresenter();
            float cellLayoutScale = 1;
            boolean isRotation = Launcher.getLauncher() != null ? !Launcher.getLauncher().isPortrait(null) : true;
            if (isRotation && launcher.isInEditMode()) {
                cellLayoutScale = presenter.getWorkspaceScale();
            }
            float cellWidth = cellLayout.getCellWidth() * cellLayoutScale;
            float cellHeight = cellLayout.getCellHeight() * cellLayoutScale;
            float cellGapX = cellLayout.getWidthGap() * cellLayoutScale;
            float cellGapY = cellLayout.getHeightGap() * cellLayoutScale;
            float widthPx = (float) (spanX * cellWidth + ((float) Math.max(spanX - 1, 0) * cellGapX));
            float heightPx = (float) (spanY * cellHeight + ((float) Math.max(spanY - 1, 0) * cellGapY));

            int row = originFolderIcon.getInfo().getPriority();
            int column = originFolderIcon.getInfo().getAttributeType();

            float left = (float) coordinates[0] - (float) column * (cellWidth + cellGapX) + (float) cellX * (cellWidth + cellGapX);
            float top = (float) coordinates[1] - (float) row * (cellHeight + cellGapY) + (float) cellY * (cellHeight + cellGapY);
            result.set((int) left, (int) top, (int) (left + widthPx), (int) (top + heightPx));
        }
    }

    /**
     * Builds a rectangle anchored at the icon's own screen position and sized from the spans in
     * its info. Unlike setMorphItemRect, each scaled size is truncated to int before multiplying.
     * Example: scale 0.85, cell 100, gap 10, spanX 2 give 85 * 2 + 8 = 178 pixels wide.
     */
    public static void getMorphItemRectFromIcon(MorphItemIcon mIcon, CellLayout cellLayout, Rect result) {
        if (mIcon != null && mIcon.getInfo() != null) {
            int[] coordinates = new int[]{0, 0};
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                WorkspacePresenter presenter = launcher.getWorkspacePresenter();
                if (presenter != null) {
                    float cellLayoutScale = 1;
                    boolean isRotation = Launcher.getLauncher() != null ? !Launcher.getLauncher().isPortrait(null) : true;
                    if (isRotation && launcher.isInEditMode()) {
                        cellLayoutScale = presenter.getWorkspaceScale();
                    }
                    mIcon.getLocationOnScreen(coordinates);
                    int cellWidth = (int) (cellLayout.getCellWidth() * cellLayoutScale);
                    int cellHeight = (int) (cellLayout.getCellHeight() * cellLayoutScale);
                    int spanX = mIcon.getInfo().getSpanX();
                    int spanY = mIcon.getInfo().getSpanY();
                    int cellGapX = (int) (cellLayout.getWidthGap() * cellLayoutScale);
                    int cellGapY = (int) (cellLayout.getHeightGap() * cellLayoutScale);

                    int iconWidthPixel = cellWidth * spanX + Math.max(spanX - 1, 0) * cellGapX;
                    int iconHeightPixel = cellHeight * spanY + Math.max(spanY - 1, 0) * cellGapY;

                    result.set(coordinates[0], coordinates[1], coordinates[0] + iconWidthPixel, coordinates[1] + iconHeightPixel);
                }
            }
        }
    }
    /**
     * Same computation as getMorphItemRectFromIcon for an OriginFolderIcon; result is untouched
     * when the icon, its info, the Launcher or the presenter is missing.
     */
    public static void getOriginFolderRectFromIcon(OriginFolderIcon originFolderIcon, CellLayout cellLayout, Rect result) {
        if (originFolderIcon != null && originFolderIcon.getInfo() != null) {
            int[] coordinates = new int[]{0, 0};
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                WorkspacePresenter presenter = launcher.getWorkspacePresenter();
                if (presenter != null) {
                    float cellLayoutScale = 1;
                    boolean isRotation = Launcher.getLauncher() != null ? !Launcher.getLauncher().isPortrait(null) : true;
                    if (isRotation && launcher.isInEditMode()) {
                        cellLayoutScale = presenter.getWorkspaceScale();
                    }
                    originFolderIcon.getLocationOnScreen(coordinates);
                    int cellWidth = (int) (cellLayout.getCellWidth() * cellLayoutScale);
                    int cellHeight = (int) (cellLayout.getCellHeight() * cellLayoutScale);
                    int spanX = originFolderIcon.getInfo().getSpanX();
                    int spanY = originFolderIcon.getInfo().getSpanY();
                    int cellGapX = (int) (cellLayout.getWidthGap() * cellLayoutScale);
                    int cellGapY = (int) (cellLayout.getHeightGap() * cellLayoutScale);

                    int iconWidthPixel = cellWidth * spanX + Math.max(spanX - 1, 0) * cellGapX;
                    int iconHeightPixel = cellHeight * spanY + Math.max(spanY - 1, 0) * cellGapY;

                    result.set(coordinates[0], coordinates[1], coordinates[0] + iconWidthPixel, coordinates[1] + iconHeightPixel);
                }
            }
        }
    }
    /**
     * Span for the widget's declared minimum size rather than its minimum resize size.
     */
    public static int[] getMinSpan(AppWidgetProviderInfo appWidgetInfo) {
        return getSpanForMinSize(appWidgetInfo, appWidgetInfo.minWidth, appWidgetInfo.minHeight);
    }

    /**
     * Resolves a widget span in this order. First comes a size string in the receiver's metadata,
     * skipped when OblaLinUtils.isOblaLin reports true. Next the padded minWidth and minHeight are
     * turned into spans by computeSpan, with one extra row for one package. Last, a reflective
     * read of the target cell size applies for another package on Android S and later.
     */
    public static int[] getSpanForMinSize(AppWidgetProviderInfo appWidgetInfo, int minWidth, int minHeight) {
        int xSpan = 0;
        int ySpan = 0;
        if (!OblaLinUtils.isOblaLin(appWidgetInfo)) {
            try {
                ComponentName componentName = appWidgetInfo.provider;
                PackageManager packageManager = SystemServices.getPackageManager();
                ActivityInfo info = packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    // This reads the plain size key, not the max-size key that getMaxSpan reads.
                    String widgetSize = metaData.getString("com.vivo.widget_size");
                    if (!TextUtils.isEmpty(widgetSize)) {
                        String[] size = widgetSize.split("\\*");
                        xSpan = Integer.parseInt(size[0]);
                        ySpan = Integer.parseInt(size[1]);
                        return new int[]{xSpan, ySpan};
                    }
                }
            } catch (Exception e) {
                // A lookup or parse failure is only logged; execution falls through to the
                // size-based calculation.
                Logger.errorWithThrowable(TAG, "widget size undefined, " + appWidgetInfo.provider, e);
            }
        }
        Rect padding = new Rect();
        boolean isSupportedWidget = AppWidgetUtils.isSupportedWidget(appWidgetInfo);
        ComponentName comp = appWidgetInfo.provider;
        if (!isSupportedWidget) {
            int padDefault = LauncherAppWidgetView.getDefaultWidgetPadding();
            padding.left = padDefault;
            padding.right = padDefault;
            padding.top = padDefault;
            padding.bottom = padDefault;
        }
        // Example: minWidth 250 with default padding 8 per side needs 266 pixels, which with a 100
        // pixel cell takes three columns.
        int requiredWidth = minWidth + padding.left + padding.right;
        int requiredHeight = minHeight + padding.top + padding.bottom;
        Logger.debugDisabled(TAG, "getSpanForWidget comp:" + comp + ":minWidth:" + minWidth + ":minHeight:" + minHeight + ":padding.left:" + padding.left
                + ":padding.right:" + padding.right + ":padding.top:" + padding.top + ":padding.bottom:" + padding.bottom + ":requiredWidth:" + requiredWidth + ":requiredHeight:" + requiredHeight);
        int[] actualSpans = new int[2];
        computeSpan(requiredWidth, requiredHeight, actualSpans, isSupportedWidget, LauncherEnvironmentManager.getInstance().getCellCountX(), LauncherEnvironmentManager.getInstance().getCellCountY());
        xSpan = actualSpans[0];
        ySpan = actualSpans[1];
        if (comp != null && "com.play.folder".equals(comp.getPackageName())) {
            ySpan += 1;
        }
        // For this package on Android S and later, a zero minWidth or minHeight makes the span
        // come from the hidden targetCellWidth and targetCellHeight fields instead. If reflection
        // fails, the computed span is kept.
        if (comp != null && "com.johnnys.widget".equals(comp.getPackageName()) && LauncherUtilities.isAtLeastS()) {
            if (appWidgetInfo.minWidth == 0 || appWidgetInfo.minHeight == 0) {
                try {
                    Field targetCellWidthField = AppWidgetProviderInfo.class.getDeclaredField("targetCellWidth");
                    Field targetCellHeightField = AppWidgetProviderInfo.class.getDeclaredField("targetCellHeight");
                    targetCellWidthField.setAccessible(true);
                    targetCellHeightField.setAccessible(true);
                    xSpan = targetCellWidthField.getInt(appWidgetInfo);
                    ySpan = targetCellHeightField.getInt(appWidgetInfo);
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "com.johnnys.widget targetCellWidth and targetCellHeight undefined, " + appWidgetInfo.provider, e);
                }
            }
        }
        return new int[]{xSpan, ySpan};
    }

    /**
     * Same resolution as getSpanForMinSize, except that the caller's size string replaces the
     * metadata lookup. The string must split into exactly two parts. A parse failure is logged and
     * falls through to the size-based calculation with the given minWidth and minHeight.
     */
    public static int[] getSpanForSizeString(AppWidgetProviderInfo appWidgetInfo, int minWidth, int minHeight, String size) {
        int xSpan = 0;
        int ySpan = 0;
        if (!OblaLinUtils.isOblaLin(appWidgetInfo)) {
            if (!TextUtils.isEmpty(size)) {
                String[] sizeArr = size.split("\\*");
                if (sizeArr.length == 2) {
                    try {
                        xSpan = Integer.parseInt(sizeArr[0]);
                        ySpan = Integer.parseInt(sizeArr[1]);
                        Logger.error(TAG, appWidgetInfo.provider + " getSpanForWidget " + size);
                        return new int[]{xSpan, ySpan};
                    } catch (Exception e) {
                        Logger.error(TAG, size + e);
                    }
                }
            }
        }
        Rect padding = new Rect();
        boolean isSupportedWidget = AppWidgetUtils.isSupportedWidget(appWidgetInfo);
        ComponentName comp = appWidgetInfo.provider;
        if (!isSupportedWidget) {
            int padDefault = LauncherAppWidgetView.getDefaultWidgetPadding();
            padding.left = padDefault;
            padding.right = padDefault;
            padding.top = padDefault;
            padding.bottom = padDefault;
        }
        int requiredWidth = minWidth + padding.left + padding.right;
        int requiredHeight = minHeight + padding.top + padding.bottom;
        Logger.debugDisabled(TAG, "getSpanForWidget comp:" + comp + ":minWidth:" + minWidth + ":minHeight:" + minHeight + ":padding.left:" + padding.left
                + ":padding.right:" + padding.right + ":padding.top:" + padding.top + ":padding.bottom:" + padding.bottom + ":requiredWidth:" + requiredWidth + ":requiredHeight:" + requiredHeight);
        int[] actualSpans = new int[2];
        computeSpan(requiredWidth, requiredHeight, actualSpans, isSupportedWidget, LauncherEnvironmentManager.getInstance().getCellCountX(), LauncherEnvironmentManager.getInstance().getCellCountY());
        xSpan = actualSpans[0];
        ySpan = actualSpans[1];
        if (comp != null && "com.play.folder".equals(comp.getPackageName())) {
            ySpan += 1;
        }
        if (comp != null && "com.johnnys.widget".equals(comp.getPackageName()) && LauncherUtilities.isAtLeastS()) {
            if (appWidgetInfo.minWidth == 0 || appWidgetInfo.minHeight == 0) {
                try {
                    Field targetCellWidthField = AppWidgetProviderInfo.class.getDeclaredField("targetCellWidth");
                    Field targetCellHeightField = AppWidgetProviderInfo.class.getDeclaredField("targetCellHeight");
                    targetCellWidthField.setAccessible(true);
                    targetCellHeightField.setAccessible(true);
                    xSpan = targetCellWidthField.getInt(appWidgetInfo);
                    ySpan = targetCellHeightField.getInt(appWidgetInfo);
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "com.johnnys.widget targetCellWidth and targetCellHeight undefined, " + appWidgetInfo.provider, e);
                }
            }
        }
        return new int[]{xSpan, ySpan};
    }

    /**
     * Uses the declared minimum size together with the caller's size string.
     */
    public static int[] getSpanForSizeOverride(AppWidgetProviderInfo appWidgetInfo, String size) {
        return getSpanForSizeString(appWidgetInfo, appWidgetInfo.minWidth, appWidgetInfo.minHeight, size);
    }

    /**
     * Returns a widget span bounded by the caller's maxWidth and maxHeight instead of the
     * environment counts. It returns {-1, -1} for a null info. The metadata string wins. Otherwise
     * padded minWidth and minHeight go through computeSpan, and the reflective target-cell
     * override applies to one package. No extra row is added here, unlike getSpanForMinSize.
     */
    public static int[] getSpanForWidget(Context context, AppWidgetProviderInfo info, int maxWidth, int maxHeight) {
        int[] result = new int[2];
        if (info != null) {
            try {
                ComponentName componentName = info.provider;
                PackageManager packageManager = SystemServices.getPackageManager();
                ActivityInfo activityInfo = packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
                Bundle metaData = activityInfo.metaData;
                if (metaData != null) {
                    String widgetSize = metaData.getString("com.vivo.widget_size");
                    if (!TextUtils.isEmpty(widgetSize)) {
                        String[] size = widgetSize.split("\\*");
                        result[0] = Integer.parseInt(size[0]);
                        result[1] = Integer.parseInt(size[1]);
                        return result;
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "widget size undefined, " + info.provider, e);
            }

            Rect padding = new Rect();
            boolean supported = AppWidgetUtils.isSupportedWidget(info);
            if (!supported) {
                int padDefault = LauncherAppWidgetView.getDefaultWidgetPadding();
                padding.left = padDefault;
                padding.right = padDefault;
                padding.top = padDefault;
                padding.bottom = padDefault;
            }
            int requiredWidth = info.minWidth + padding.left + padding.right;
            int requiredHeight = info.minHeight + padding.top + padding.bottom;
            computeSpan(requiredWidth, requiredHeight, result, supported, maxWidth, maxHeight);

            ComponentName comp = info.provider;
            if (comp != null && "com.johnnys.widget".equals(comp.getPackageName()) && LauncherUtilities.isAtLeastS()) {
                if (info.minWidth == 0 || info.minHeight == 0) {
                    try {
                        Field targetCellWidthField = AppWidgetProviderInfo.class.getDeclaredField("targetCellWidth");
                        Field targetCellHeightField = AppWidgetProviderInfo.class.getDeclaredField("targetCellHeight");
                        targetCellWidthField.setAccessible(true);
                        targetCellHeightField.setAccessible(true);
                        result[0] = targetCellWidthField.getInt(info);
                        result[1] = targetCellHeightField.getInt(info);
                    } catch (Exception ex) {
                        Logger.errorWithThrowable(TAG, "getSpanForWidget: com.johnnys.widget targetCellWidth and targetCellHeight undefined, " + info.provider, ex);
                    }
                }
            }
            // The detailed span log is built only when logging is enabled, which avoids the string
            // concatenation otherwise.
            if (Logger.isLoggable) {
                Logger.debug(TAG, "getSpanForWidget info::getPackageName:" + info.provider.getPackageName() + ":minWidth:" +
                        info.minWidth + ":minHeight:" + info.minHeight + ":resultSpan[0]:" + result[0] + ":resultSpan[1]:" + result[1]);
            }
        } else {
            Logger.debug(TAG, "getSpanForWidget info is null");
            result[0] = -1;
            result[1] = -1;
        }
        return result;
    }

    /**
     * Tests whether (x, y), in layout-local pixels, falls inside a span shrunk by shrinkRatio
     * about its centre. It uses the same cell geometry as getCellCenterPoint, including the
     * hotseat's extra horizontal gap and its gap-free rows. A null layout always gives false.
     */
    public static boolean isPointInCell(CellLayout cl, float x, float y, int cellX, int cellY, int spanX, int spanY, float shrinkRatio) {
        if (cl == null) {
            return false;
        }
        int cellLeft = cl.getPaddingLeft();
        int cellTop = cl.getPaddingTop();
        int cellW = cl.getCellWidth();
        int cellH = cl.getCellHeight();
        int cellGapX = cl.getWidthGap();
        int cellGapY = cl.getHeightGap();

        int realLeft;
        int realRight;
        int realTop;
        int realBottom;

        if (cl instanceof HotseatCellLayout) {
            realLeft = cellLeft + (cellW + cellGapX) * cellX + cellGapX;
            realRight = realLeft + spanX * cellW + (spanX - 1) * cellGapX;
            realTop = cellTop + cellH * cellY;
            realBottom = realTop + spanY * cellH;
        } else {
            realLeft = cellLeft + (cellW + cellGapX) * cellX;
            realRight = realLeft + spanX * cellW + (spanX - 1) * cellGapX;
            realTop = cellTop + (cellH + cellGapY) * cellY;
            realBottom = realTop + spanY * cellH + (spanY - 1) * cellGapY;
        }
        // Shrink the cell bounds symmetrically by shrinkRatio before testing the point
        float deltaX = (1 - shrinkRatio) * (realRight - realLeft) / 2.0f;
        // Example: a span 200 pixels wide with shrinkRatio 0.8 loses deltaX = 20 on each side,
        // leaving a 160 pixel hit area. A ratio of 1 keeps the full span.
        float deltaY = (1 - shrinkRatio) * (realBottom - realTop) / 2.0f;
        // Edges are truncated to int, and the test is half-open: the left and top edges count as
        // inside, the right and bottom edges do not.
        if (x >= (int) (realLeft + deltaX) && x < (int) (realRight - deltaX)
                && y >= (int) (realTop + deltaY) && y < (int) (realBottom - deltaY)) {
            return true;
        }
        return false;
    }

    /**
     * Counts how many whole cells cover width and height, starting from one cell per axis. Each
     * loop is capped by the environment's cell counts, and the result is then clamped to maxSpanX
     * and maxSpanY. Gaps are not counted.
     */
    public static void computeSpanFromCellSize(int width, int height, int[] result, int maxSpanX, int maxSpanY) {
        int cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth();
        int cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight();

        Context mContext = Launcher.getLauncher();
        if (mContext != null && mContext.getResources() != null) {
            Resources mResources = mContext.getResources();
            // Only these two exact maximum pairs swap in cell sizes from resources; any other pair
            // keeps the environment cell size.
            if (maxSpanX == 4 && maxSpanY == 7) {
                cellWidth = mResources.getDimensionPixelSize(R.dimen.workspace_hotseat_layout_datepick_4_cell_width);
                cellHeight = mResources.getDimensionPixelSize(R.dimen.workspace_hotseat_layout_datepick_4_cell_height);
            } else if (maxSpanX == 5 && maxSpanY == 9) {
                cellWidth = mResources.getDimensionPixelSize(R.dimen.workspace_hotseat_layout_datepick_cell_width);
                cellHeight = mResources.getDimensionPixelSize(R.dimen.workspace_hotseat_layout_datepick_cell_height);
            }
        }
        // Anything that fits inside one cell in both directions is 1 by 1, without entering the
        // loops.
        if (width <= cellWidth && height <= cellHeight) {
            result[0] = 1;
            result[1] = 1;
            return;
        }
        int maxWidth = LauncherEnvironmentManager.getInstance().getCellCountX();
        int maxHeight = LauncherEnvironmentManager.getInstance().getCellCountY();
        int spanX = 1;
        int spanY = 1;
        int occupyWidth = cellWidth;
        int occupyHeight = cellHeight;

        // Example: cell width 100 and width 250: occupyWidth grows 100, 200, 300, so spanX becomes
        // 3.
        while (spanX < maxWidth && occupyWidth < width) {
            occupyWidth += cellWidth;
            spanX++;
        }
        while (spanY < maxHeight && occupyHeight < height) {
            occupyHeight += cellHeight;
            spanY++;
        }

        // The environment count limits the loop, and the caller's maximum then limits the result,
        // so the smaller of the two wins.
        spanX = Math.min(maxSpanX, spanX);
        spanY = Math.min(maxSpanY, spanY);
        result[0] = spanX;
        result[1] = spanY;
    }

    /**
     * Same whole-cell counting as computeSpanFromCellSize, but with caller-given cell sizes, and
     * with maxWidth and maxHeight bounding the loops directly. Example: cell height 120, height
     * 300, maxHeight 4: occupyHeight goes 120, 240, 360, giving spanY 3. A cell size of 0 never
     * catches up with a positive size, so that span runs to the maximum.
     */
    public static void computeSpanWithLimits(int width, int height, int[] result, int cellWidth, int cellHeight, int maxWidth, int maxHeight) {
        if (width <= cellWidth && height <= cellHeight) {
            result[0] = 1;
            result[1] = 1;
            return;
        }
        int spanX = 1;
        int spanY = 1;
        int occupyWidth = cellWidth;
        int occupyHeight = cellHeight;

        while (spanX < maxWidth && occupyWidth < width) {
            occupyWidth += cellWidth;
            spanX++;
        }
        while (spanY < maxHeight && occupyHeight < height) {
            occupyHeight += cellHeight;
            spanY++;
        }
        result[0] = spanX;
        result[1] = spanY;
        Logger.debug(TAG, "rectToRegion spanX:" + spanX + ":spanY:" + spanY + ":occupyWidth:" + occupyWidth + ":occupyHeight:" + occupyHeight);
    }
    /**
     * The span the widget needs on a grid of countX by countY cells; {-1, -1} when the provider is
     * unknown, so the caller keeps the stored span.
     */
    public static int[] getWidgetSpanForGrid(Context context, AppWidgetProviderInfo info, int countX, int countY) {
        // A null context also yields {-1, -1}, although getSpanForWidget itself checks only info.
        // countX and countY become the bounds for that method's span calculation.
        if (info == null || context == null) {
            return new int[]{-1, -1};
        }
        return getSpanForWidget(context, info, countX, countY);
    }
}
