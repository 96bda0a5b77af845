/*
 * Draws a resize frame with four edge handles around an app widget in a CellLayout, and turns
 * handle drags into new cell spans and positions. A touch starts with checkResizeEdges, which
 * records the grabbed edges, the widget's pixel size and the frame's origin. Each move goes
 * through resizeBy or applyDeltas: these clamp the pixel deltas, stretch the frame's DragLayer
 * layout params and call applyResizeToLayout, which rounds the drag into whole cells and asks the
 * CellLayout to place the widget. On release, onTouchUp2 rebuilds the pixel baseline from
 * cellSpanX and cellSpanY, zeroes the deltas and posts snapToWidget2, which moves the frame onto
 * the widget's stored cell rectangle. commitResize runs a placement pass that does not stop early.
 */
package app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.grid.RegionPointUtil;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import app.util3.LauncherConfig;
import log2.Logger;

public class AppWidgetResizeFrame extends FrameLayout {

    public LauncherAppWidgetHostView widgetView;
    public CellLayout cellLayout;

    public final Resources resources;

    public ImageView leftHandle;
    public ImageView rightHandle;
    public ImageView topHandle;
    public ImageView bottomHandle;

    /**
     * handleInset pushes the drawn frame outside the frame padding, and handleMargin pulls each
     * handle outward. Both come from fold-screen or regular dimensions chosen in the constructor.
     */
    public int handleInset;
    public int handleMargin;
    public int handleTopMargin;

    /**
     * CellLayout padding, captured once in the constructor. It offsets the drag limits in
     * updateDeltas and the free position in snapToWidget2.
     */
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    /**
     * Provider resize flags. They stay 0 when the host view has no inner widget view, and then
     * checkResizeEdges can never report an edge.
     */
    public int resizeMode;
    /**
     * Limits in cells. The max values default to the grid's cell counts and are replaced by the
     * provider's max span; the min values come from the provider's minimum resize size.
     */
    public int maxWidth;
    public int maxHeight;
    public int minCellWidth;
    public int minCellHeight;

    public Rect drawBounds = new Rect();
    public Drawable frameDrawable;
    /**
     * handleSize is 30dp in pixels. It is the depth of the grab zone along each edge, and twice it
     * is the smallest frame size updateDeltas allows. minTouchMargin is 5dp in pixels.
     */
    public int handleSize;
    public int minTouchMargin;
    public LauncherAppWidgetInfo widgetInfo;

    /**
     * Set by checkResizeEdges. When both edges of an axis are flagged, every later branch takes
     * left over right and top over bottom.
     */
    public boolean resizingLeft;
    public boolean resizingRight;
    public boolean resizingTop;
    public boolean resizingBottom;
    /**
     * Pixel snapshot taken at touch start. applyDeltas builds the frame's new bounds from it plus
     * the clamped deltas.
     */
    public int widgetWidth;
    public int widgetHeight;
    public int frameLeft;
    public int frameTop;

    /**
     * deltaX and deltaY are clamped pixel offsets from the touch start. cellSpanX and cellSpanY
     * are the tracked spans, advanced only after a successful placement. baseWidth and baseHeight
     * are those spans in pixels, recomputed in onTouchUp2.
     */
    public int deltaX;
    public int deltaY;
    public int cellSpanX;
    public int cellSpanY;
    public int baseWidth;
    public int baseHeight;

    /**
     * Scratch values reused on every pass. directions tells placeItem which way each axis grows:
     * -1 toward left or top, 1 toward right or bottom, 0 for an axis not being resized.
     */
    public int[] directions = new int[2];
    public Rect tempRect = new Rect();
    public Rect snapRect = new Rect();

    public AppWidgetResizeFrame(Context context, LauncherAppWidgetHostView hostView, CellLayout vLayoutTmp) {
        super(context);
        this.cellLayout = vLayoutTmp;
        this.widgetView = hostView;

        resources = context.getResources();
        // Fold screens take their own handle inset and margin; the top margin is shared by both
        // cases.
        if (LauncherEnvironmentManager.getInstance().isFoldScreen()) {
            handleInset = resources.getDimensionPixelOffset(R.dimen.launcher_resize_handle_inset_fold);
            handleMargin = resources.getDimensionPixelOffset(R.dimen.launcher_resize_handle_margin_fold);
        } else {
            handleInset = resources.getDimensionPixelOffset(R.dimen.launcher_resize_handle_inset);
            handleMargin = resources.getDimensionPixelOffset(R.dimen.launcher_resize_handle_margin);
        }
        handleTopMargin = resources.getDimensionPixelOffset(R.dimen.launcher_resize_handle_top_margin);


        // resizeMode and the span limits below are read only when the host wraps an inner widget
        // view; otherwise the defaults stay.
        if (hostView.getLauncherAppWidgetView() != null) {
            resizeMode = hostView.getLauncherAppWidgetView().getAppWidgetInfo().resizeMode;
        }
        widgetInfo = (LauncherAppWidgetInfo) hostView.getTag();

        paddingLeft = vLayoutTmp.getPaddingLeft();
        paddingRight = vLayoutTmp.getPaddingRight();
        paddingTop = vLayoutTmp.getPaddingTop();
        paddingBottom = vLayoutTmp.getPaddingBottom();

        AppWidgetProviderInfo info = null;
        if (hostView.getLauncherAppWidgetView() != null) {
            info = hostView.getLauncherAppWidgetView().getAppWidgetInfo();
        }
        maxWidth = LauncherEnvironmentManager.getInstance().getCellCountX();
        maxHeight = LauncherEnvironmentManager.getInstance().getCellCountY();
        if (null != info) {
            // Converts the provider's minimum resize size into cell spans, so that shrinking never
            // goes below them.
            int[] spanPoint = RegionPointUtil.getSpanForSizeString(info, info.minResizeWidth, info.minResizeHeight, widgetInfo.getWidgetSize());
            minCellWidth = spanPoint[0];
            minCellHeight = spanPoint[1];
            int[] maxItemSpan = RegionPointUtil.getMaxSpan(info);
            maxWidth = maxItemSpan[0];
            maxHeight = maxItemSpan[1];
        }
        // Loads the frame drawable that dispatchDraw paints; it must be set before the first draw.
        getResizeFrameDrawable();
        setPadding(0, 0, 0, 0);

        int touchThreshold = 5;
        float density =
                LauncherApplication.getInstance().getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds up, so that at density 2.0 the touch margin is 10px and
        // handleSize is 60px.
        minTouchMargin = (int) Math.ceil(touchThreshold * density);
        handleSize = (int) Math.ceil(30 * density);

        leftHandle = new ImageView(context);
        rightHandle = new ImageView(context);
        topHandle = new ImageView(context);
        bottomHandle = new ImageView(context);
        leftHandle.setImageDrawable(resources.getDrawable(R.drawable.widget_ctrl_lh));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Centers the handle on the frame's left edge: frame padding minus half the drawable's
        // width, less handleMargin. For example, 24px padding, a 20px drawable and a 2px margin
        // give 24 - 10 - 2 = 12px.
        lp.leftMargin = LauncherConfig.getInstance().getFramePaddingHorizontal()
                - (int) (leftHandle.getDrawable().getIntrinsicWidth() * 0.5f) - handleMargin;
        lp.topMargin = handleTopMargin;
        addView(leftHandle, lp);

        rightHandle.setImageDrawable(resources.getDrawable(R.drawable.widget_ctrl_lh));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        lp.rightMargin = LauncherConfig.getInstance().getFramePaddingHorizontal()
                - (int) (rightHandle.getDrawable().getIntrinsicWidth() * 0.5f) - handleMargin;
        lp.topMargin = handleTopMargin;
        addView(rightHandle, lp);

        topHandle.setImageDrawable(resources.getDrawable(R.drawable.widget_ctrl_lh));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = LauncherConfig.getInstance().getFramePaddingTop() - (int) (topHandle.getDrawable()
                .getIntrinsicWidth() * 0.5f) - handleMargin;
        addView(topHandle, lp);

        bottomHandle.setImageDrawable(resources.getDrawable(R.drawable.widget_ctrl_lh));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = LauncherConfig.getInstance().getFramePaddingBottom() - (int) (bottomHandle.getDrawable()
                .getIntrinsicWidth() * 0.5f) - handleMargin;
        addView(bottomHandle, lp);

        // Only the exact single-axis flags hide a handle pair. Combined flags, or 0, keep all four
        // visible.
        if (resizeMode == AppWidgetProviderInfo.RESIZE_HORIZONTAL) {
            topHandle.setVisibility(View.GONE);
            bottomHandle.setVisibility(View.GONE);
        } else if (resizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL) {
            leftHandle.setVisibility(View.GONE);
            rightHandle.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a span into dp using the current cell size and display density. For example, with 2
     * cells, a 200px cell width and density 2.0, the result is 2*200/2 = 200dp. All four sides get
     * the same value, so the min and max sizes match.
     */
    public static Rect toPositionRect(Launcher launcher, int cellH, int cellV, Rect tmp) {
        if (tmp == null) {
            tmp = new Rect();
        }
        LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
        float density = launcher.getResources().getDisplayMetrics().density;
        int cellWidth = environmentManager.getCellWidth();
        int cellHeight = environmentManager.getCellHeight();
        int tempW = (int) (cellH * cellWidth / density);
        int tempH = (int) (cellV * cellHeight / density);
        tmp.set(tempW, tempH, tempW, tempH);
        return tmp;
    }

    /**
     * Same dp conversion as toPositionRect, sent as both min and max size through the widget
     * host's size update with no options bundle.
     */
    public static void applyWidgetSize(AppWidgetHostView widget, Launcher launcher, int cellH, int cellV) {
        LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
        float density = launcher.getResources().getDisplayMetrics().density;
        int cellWidth = environmentManager.getCellWidth();
        int cellHeight = environmentManager.getCellHeight();
        int tempW = (int) (cellH * cellWidth / density);
        int tempH = (int) (cellV * cellHeight / density);
        widget.updateAppWidgetSize(null, tempW, tempH, tempW, tempH);
    }

    /**
     * Decides which edges a touch at (x, y), in frame coordinates, grabs; an axis counts only if
     * the resize flags allow it. With handleSize 60 and a 400px-wide frame, x=30 grabs the left
     * edge, x=380 grabs the right edge and x=200 grabs neither.
     */
    public boolean checkResizeEdges(int x, int y) {
        boolean resizeHorizontal = (resizeMode &
                AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0;
        boolean resizeVertical = (resizeMode &
                AppWidgetProviderInfo.RESIZE_VERTICAL) != 0;

        resizingLeft = x < handleSize && resizeHorizontal;
        resizingRight = x > getWidth() - handleSize && resizeHorizontal;
        resizingTop = y < handleSize && resizeVertical;
        resizingBottom = y > getHeight() - handleSize && resizeVertical;

        boolean anyBordersActive = resizingLeft || resizingRight || resizingTop || resizingBottom;

        // Snapshots the widget's size and the frame's position at touch start. updateDeltas and
        // applyDeltas measure every move from these values.
        widgetWidth = widgetView.getWidth();
        widgetHeight = widgetView.getHeight();

        if (Logger.isLoggable) {
            Logger.debug("resize", "widget width=" + widgetView.getWidth() + ", height" +
                    "=" + widgetView.getHeight());
        }

        if (Logger.isLoggable) {
            Logger.debug("resize", "--------153, getMeasuredHeight=" + getMeasuredHeight());
        }

        frameLeft = getLeft();
        frameTop = getTop();
        // Shows only the grabbed handles. When nothing is grabbed the alphas stay as they are, and
        // the false return tells the caller no resize began.
        if (anyBordersActive) {
            leftHandle.setAlpha(resizingLeft ? 1f : 0f);
            rightHandle.setAlpha(resizingRight ? 1f : 0f);
            topHandle.setAlpha(resizingTop ? 1f : 0f);
            bottomHandle.setAlpha(resizingBottom ? 1f : 0f);
        }
        return anyBordersActive;
    }

    /**
     * Runs a final placement that skips the early returns for moves under one cell, then relayouts
     * the frame.
     */
    public void commitResize() {
        applyResizeToLayout(true);
        requestLayout();
    }

    public void onTouchUp2() {

        if (Logger.isLoggable) {
            Logger.debug("Launcher.AppWidgetResizeFrame", "on AppWidgetResizeFrame " +
                    "onTouchUp() " +
                    "is running.");
        }
        // Rebuilds the pixel baseline from the tracked spans and clears the deltas, so a following
        // drag starts from the new size.
        int xThreshold = cellLayout.getCellWidth();
        int yThreshold = cellLayout.getCellHeight();
        baseWidth = cellSpanX * xThreshold;
        baseHeight = cellSpanY * yThreshold;
        deltaX = 0;
        deltaY = 0;

        // Posting defers the snap to a later run of the message loop instead of doing it inside
        // the touch handling.
        post(new Runnable() {
            @Override
            public void run() {
                snapToWidget2(true);
            }
        });
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Paints the frame before the children, so the handle views draw on top of it. With 24px
        // horizontal padding, an inset of 4 and a width of 400, the bounds run from x=20 to x=380.
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();

        drawBounds.left = LauncherConfig.getInstance().getFramePaddingHorizontal() - handleInset;
        drawBounds.top = LauncherConfig.getInstance().getFramePaddingTop() - handleInset;
        drawBounds.right = lp.width - LauncherConfig.getInstance().getFramePaddingHorizontal() + handleInset;
        drawBounds.bottom = lp.height - LauncherConfig.getInstance().getFramePaddingBottom() + handleInset;

        frameDrawable.setBounds(drawBounds);
        frameDrawable.draw(canvas);

        super.dispatchDraw(canvas);
    }

    /**
     * Converts the pixel drag into whole-cell span changes, clamps them to the grid and to the min
     * and max spans, and asks the CellLayout to place the widget. hasReleasedTouch disables both
     * early returns and the live widget size update.
     */
    public final void applyResizeToLayout(boolean hasReleasedTouch) {
        int cellXThreshold = cellLayout.getCellWidth();
        int horizontalGap = cellLayout.getWidthGap();
        int cellYThreshold = cellLayout.getCellHeight();
        int verticalGap = cellLayout.getHeightGap();

        int hSpanDelta = 0;
        int vSpanDelta = 0;

        int totalNewWidth = baseWidth + deltaX;
        int totalNewHeight = baseHeight + deltaY;

        // The pixel width is measured in cells of cell plus gap, minus the tracked span. A drag
        // counts only beyond 0.66 of a cell. For example, with 100px cells, a 10px gap and a
        // 2-cell base of 200px, deltaX=90 gives 290/110-2 = 0.64, so no change. deltaX=100 gives
        // 0.73, which rounds to 1.
        float hCellDelta = 1.0f * totalNewWidth / (cellXThreshold + horizontalGap);
        float vCellDelta = 1.0f * totalNewHeight / (cellYThreshold + verticalGap);
        hCellDelta -= cellSpanX;
        vCellDelta -= cellSpanY;

        int screenWidth = LauncherEnvironmentManager.getInstance().getCellCountX();
        int screenHeight = LauncherEnvironmentManager.getInstance().getCellCountY();

        // For each border, we bound the resizing based on the minimum width, and the maximum
        // expandability.
        hSpanDelta = Math.abs(hCellDelta) > 0.66f ? Math.round(hCellDelta) : 0;
        vSpanDelta = Math.abs(vCellDelta) > 0.66f ? Math.round(vCellDelta) : 0;
        // While dragging, a move under the threshold does nothing. On release the widget is always
        // placed again.
        if (!hasReleasedTouch && hSpanDelta == 0 && vSpanDelta == 0) {
            return;
        }
        // Placement needs the widget's cell coordinates, which only CellLayout params hold.
        if (!(widgetView.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            Logger.error("Launcher.AppWidgetResizeFrame", "getLayoutParams is not CellLayout.LayoutParams.");
            return;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widgetView.getLayoutParams();
        int hSpan = lp.getCellHSpan();
        int vSpan = lp.getCellVSpan();
        // Temporary coordinates from an earlier tentative placement take priority over the
        // committed cell.
        int cellX = (lp.isUseTmpCoords() ? lp.getTmpCellX() : lp.getCellX());
        int cellY = (lp.isUseTmpCoords() ? lp.getTmpCellY() : lp.getCellY());

        int hSpanIncrease = 0;
        int vSpanIncrease = 0;
        // Change applied to the tracked cell spans after a successful placement
        int hRunningDelta = 0;
        int vRunningDelta = 0;

        // Growing leftward moves the start column, and hSpanIncrease is that column shift.
        // Example: cellX=1, hSpan=2, maxWidth=4, minCellWidth=1, rounded delta -1. The shift
        // becomes max(-1, -1, -2)=-1 and is capped at 1. The span delta becomes min(1, 1, 2)=1
        // with a floor of -1. The widget ends at column 0 with span 3.
        if (resizingLeft) {
            hSpanIncrease = Math.max(Math.max(-cellX, hSpanDelta), hSpan - maxWidth);
            hSpanIncrease = Math.min(lp.getCellHSpan() - minCellWidth, hSpanIncrease);

            hSpanDelta = Math.min(Math.min(cellX, -hSpanDelta), maxWidth - hSpan);
            hSpanDelta = Math.max(-(lp.getCellHSpan() - minCellWidth), hSpanDelta);
            hRunningDelta = -hSpanDelta;
        } else if (resizingRight) {
            // Growth to the right is capped by the free columns after the widget and by maxWidth;
            // shrinking is floored at minCellWidth. Example: 4 columns, cellX=1, hSpan=2,
            // requested +3 gives min(1, 3, 2)=1.
            hSpanDelta = Math.min(Math.min(screenWidth - (cellX + hSpan), hSpanDelta),
                    maxWidth - hSpan);
            hSpanDelta = Math.max(-(lp.getCellHSpan() - minCellWidth), hSpanDelta);
            hRunningDelta = hSpanDelta;
        }

        if (resizingTop) {
            // Same clamping as the left edge, applied as separate steps: the start row can't go
            // above 0, the span can't exceed maxHeight, and the span can't drop below
            // minCellHeight.
            vSpanIncrease = Math.max(-cellY, vSpanDelta);
            vSpanIncrease = Math.max(vSpan - maxHeight, vSpanIncrease);
            vSpanIncrease = Math.min(lp.getCellVSpan() - minCellHeight, vSpanIncrease);

            vSpanDelta = Math.min(Math.min(cellY, -vSpanDelta), maxHeight - vSpan);
            vSpanDelta = Math.max(-(lp.getCellVSpan() - minCellHeight), vSpanDelta);
            vRunningDelta = -vSpanDelta;
        } else if (resizingBottom) {
            // Same limits as the right edge, using the free rows below the widget and maxHeight.
            vSpanDelta = Math.min(Math.min(screenHeight - (cellY + vSpan), vSpanDelta),
                    maxHeight - vSpan);
            vSpanDelta = Math.max(-(lp.getCellVSpan() - minCellHeight), vSpanDelta);
            vRunningDelta = vSpanDelta;
        }

        // Cleared on every pass, so an axis not being resized reports 0.
        directions[0] = 0;
        directions[1] = 0;

        if (resizingLeft || resizingRight) {
            hSpan += hSpanDelta;
            cellX += hSpanIncrease;
            directions[0] = resizingLeft ? -1 : 1;
        }
        if (resizingTop || resizingBottom) {
            vSpan += vSpanDelta;
            cellY += vSpanIncrease;
            directions[1] = resizingTop ? -1 : 1;
        }

        // Clamping can cancel the whole change, for example at a grid edge; while dragging, that
        // leaves nothing to place.
        if (!hasReleasedTouch && vRunningDelta == 0 && hRunningDelta == 0) {
            return;
        }
        boolean b = false;
        // When placement fails, the layout params and tracked spans keep their old values, but the
        // tag and item info below are still refreshed.
        b = cellLayout.placeItem(cellX, cellY, hSpan, vSpan, widgetView, directions, hasReleasedTouch);
        if (b) {
            lp.setTmpCellX(cellX);
            lp.setTmpCellY(cellY);
            lp.setCellHSpan(hSpan);
            lp.setCellVSpan(vSpan);
            // The tracked spans advance, so the next move's cell delta is measured from the new
            // size. Without this, each move would add the same delta again.
            cellSpanY += vRunningDelta;
            cellSpanX += hRunningDelta;
            // During a drag the widget is told its new dp size right away; on release this call is
            // skipped.
            if (!hasReleasedTouch && widgetView != null) {
                applyWidgetSize(widgetView.getLauncherAppWidgetView(), Launcher.getInstance(), hSpan, vSpan);
            }
        }
        if (null != widgetView && widgetView.getLauncherAppWidgetView() != null) {
            // Restores the item info as the inner widget view's tag before pushing it to the host
            // view.
            widgetView.getLauncherAppWidgetView().setTag(widgetInfo);
        }
        getWidgetHostView().updateItemInfo(widgetInfo);
        widgetView.requestLayout();
    }

    @SuppressLint("NewApi")
    public void snapToWidget2(boolean animate) {
        // Moves the frame onto the cell rectangle of the widget's stored location.
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();

        ItemLocation itemLocation = widgetInfo.getLocation();
        RegionPointUtil.getCellRect(cellLayout, itemLocation.getCellX(), itemLocation.getCellY(),
                itemLocation.getSpanX(), itemLocation.getSpanY(), snapRect);
        if (Logger.isLoggable) {
            Logger.debug("Launcher.AppWidgetResizeFrame", "snapToWidget(), " +
                    "mWidgetInfo: " + widgetInfo);
        }
        int newWidth = snapRect.width();
        int newHeight = snapRect.height();

        int newX = snapRect.left;
        int newY = snapRect.top;

        if (widgetView.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams childLP = (CellLayout.LayoutParams) widgetView.getLayoutParams();
            // A widget not locked to the grid keeps its current pixel position, shifted by the
            // layout padding, instead of the cell origin.
            if (childLP != null && !childLP.isLockedToGrid) {
                newX = widgetView.getLeft() + paddingLeft;
                newY = widgetView.getTop() + paddingTop;
            }
        }

        // Applies the target bounds and full handle alphas at once.
        if (!animate) {
            lp.width = newWidth;
            lp.height = newHeight;
            lp.posX = newX;
            lp.posY = newY;
            leftHandle.setAlpha(1f);
            rightHandle.setAlpha(1f);
            topHandle.setAlpha(1f);
            bottomHandle.setAlpha(1f);

            requestLayout();
        } else {
            int startWidth = lp.width;
            int startHeight = lp.height;
            int startX = lp.posX;
            int startY = lp.posY;

            // The animator just runs 0 to 1; the listener below interpolates each bound. Example:
            // widths 300 to 400 at r=0.5 give 350.
            ValueAnimator valueAnimator = ObjectAnimator.ofFloat(lp, "whxy", new float[]{0f, 1f});

            final int deltaW = newWidth - startWidth;
            final int deltaH = newHeight - startHeight;
            final int deltaX = newX - startX;
            final int deltaY = newY - startY;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float r = (float) animation.getAnimatedValue();
                    float newWidth = startWidth + deltaW * r;
                    float newHeight = startHeight + deltaH * r;
                    float newX = startX + deltaX * r;
                    float newY = startY + deltaY * r;
                    lp.setWidth((int) newWidth);
                    lp.setHeight((int) newHeight);
                    lp.setX((int) newX);
                    lp.setY((int) newY);
                }
            });

            // With a single value, each alpha animator fades from the handle's current alpha up to
            // 1.
            ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(leftHandle, "alpha", new float[]{1f});
            ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(rightHandle, "alpha", new float[]{1f});
            ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topHandle, "alpha", new float[]{1f});
            ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomHandle, "alpha", new float[]{1f});

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    requestLayout();
                }
            });

            AnimatorSet set = new AnimatorSet();
            // Only the visible handle pairs fade in for single-axis modes; all four fade in for
            // any other mode.
            if (resizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL) {
                set.playTogether(valueAnimator, topAnimator, bottomAnimator);
            } else if (resizeMode == AppWidgetProviderInfo.RESIZE_HORIZONTAL) {
                set.playTogether(valueAnimator, leftAnimator, rightAnimator);
            } else {
                set.playTogether(valueAnimator, leftAnimator, rightAnimator, topAnimator,
                        bottomAnimator);
            }
            set.setDuration(150);
            set.start();
        }
    }

    /**
     * Clamps raw drag offsets so the frame stays inside the CellLayout and keeps at least twice
     * handleSize. Example for the right edge: layout 1000px wide, frameLeft 100, widgetWidth 300,
     * paddingLeft 20. Growth is capped at 1000-400-20 = 580. With handleSize 60, shrinking is
     * limited to -180, leaving 120px.
     */
    public void updateDeltas(int deltaX, int deltaY) {
        if (resizingLeft) {
            // A left drag can reach the padded layout edge, and can shrink only until 2*handleSize
            // of width remains.
            this.deltaX = Math.max(-frameLeft + paddingLeft, deltaX);
            this.deltaX = Math.min(widgetWidth - handleSize * 2, this.deltaX);
        } else if (resizingRight) {
            this.deltaX = Math.min(cellLayout.getWidth() - (frameLeft + widgetWidth)
                            - paddingLeft,
                    deltaX);
            this.deltaX = Math.max(-widgetWidth + handleSize * 2, this.deltaX);
        }
        if (resizingTop) {
            // Same limits as the left edge, applied vertically against frameTop and paddingTop.
            this.deltaY = Math.max(-frameTop + paddingTop, deltaY);
            this.deltaY = Math.min(widgetHeight - handleSize * 2, this.deltaY);
        } else if (resizingBottom) {
            if (Logger.isLoggable) {
                Logger.debug("resize", "182--------------, " +
                        "upadteDeltas: mDeltaY=" + this.deltaY);
            }
            // The bottom limit subtracts paddingTop, mirroring the right edge's use of
            // paddingLeft.
            this.deltaY = Math.min(cellLayout.getHeight() - (frameTop + widgetHeight)
                            - paddingTop,
                    deltaY);
            this.deltaY = Math.max(-widgetHeight + handleSize * 2, this.deltaY);
            if (Logger.isLoggable) {
                Logger.debug("resize", "208--------------, " +
                        "upadteDeltas: mDeltaY=" + this.deltaY);
            }
        }
    }


    @Override
    public void getHitRect(Rect outRect) {
        // Reports the plain layout box in parent coordinates, with no view transform applied.
        outRect.set(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Starts from a default frame, which stays when no Launcher instance exists. Otherwise the
     * frame is chosen by layout type, menu state, the icon size setting and, for layout type 1 in
     * the menu, whether animations are disabled.
     */
    public void getResizeFrameDrawable() {
        frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo, null);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (LayoutMetrics.currentLayoutType() == 4) {
            if (launcher.isMenuState()) {
                if (ThemeUtils.getIconSizeSetting() == 1) {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_menu_wide_download, null);
                } else {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_menu_wide, null);
                }
            } else {
                if (ThemeUtils.getIconSizeSetting() == 1) {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_seventh_page_wide_download, null);
                } else {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_seventh_page_wide, null);
                }
            }
        } else if (LayoutMetrics.currentLayoutType() == 1) {
            if (launcher.isMenuState()) {
                if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                    if (ThemeUtils.getIconSizeSetting() == 1) {
                        frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_menu_wide_hight, null);
                    } else {
                        frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_menu_wide_r, null);
                    }
                } else {
                    if (ThemeUtils.getIconSizeSetting() == 1) {
                        frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_menu_wide_r_download, null);
                    } else {
                        frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_menu_wide_alt, null);
                    }
                }
            } else {
                if (ThemeUtils.getIconSizeSetting() == 1) {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_seventh_page_wide_hight_download, null);
                } else {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_seventh_page_wide_hight, null);
                }
            }
        } else {
            if (launcher.isMenuState()) {
                if (ThemeUtils.getIconSizeSetting() == 1) {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_menu_download, null);
                } else {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_menu, null);
                }
            } else {
                if (ThemeUtils.getIconSizeSetting() == 1) {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_seventh_page_download, null);
                } else {
                    frameDrawable = resources.getDrawable(R.drawable.resize_frame_holo_seventh_page, null);
                }
            }
        }
    }

    public LauncherAppWidgetHostView getWidgetHostView() {
        return widgetView;
    }

    /**
     * Applies a move as a drag in progress, so moves smaller than the threshold change nothing in
     * the grid.
     */
    public void resizeBy(int hSpanDelta, int vSpanDelta) {
        applyDeltas(hSpanDelta, vSpanDelta, false);
    }

    /**
     * Updates the frame bounds from the snapshot plus the clamped deltas, then tries to place the
     * widget in the grid. A left or top drag moves the origin by the delta and changes the size by
     * the opposite amount, so the far edge stays put. For example, deltaX=-50 moves posX 50px left
     * and widens the frame by 50px.
     */
    public final void applyDeltas(int xOffset, int yOffset, boolean touchUp) {
        updateDeltas(xOffset, yOffset);
        DragLayer.LayoutParams resizeLp = (DragLayer.LayoutParams) getLayoutParams();
        if (resizingLeft) {
            resizeLp.posX = this.frameLeft + this.deltaX;
            resizeLp.width = this.widgetWidth - this.deltaX;
        } else if (resizingRight) {
            resizeLp.width = this.widgetWidth + this.deltaX;
        }

        if (resizingTop) {
            resizeLp.posY = this.frameTop + this.deltaY;
            resizeLp.height = this.widgetHeight - this.deltaY;
        } else if (resizingBottom) {
            resizeLp.height = this.widgetHeight + this.deltaY;
            if (Logger.isLoggable) {
                Logger.debug("resize", "212------------" + ",mBaselineHeight=" + this
                        .widgetHeight + ", lp.height=" + resizeLp.height);
            }
        }
        // The grid placement runs after the frame params change, and the final relayout shows
        // both.
        applyResizeToLayout(touchUp);
        requestLayout();
    }
}
