package com.evmerel.launcher2.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.dragndrop.DragViewLayoutParams;
import com.evmerel.launcher2.ui.folder.FolderCellLayout;
import com.evmerel.launcher2.ui.folder.folderedit.FolderEditCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.drag.DragObject;
import app.drag.DragPreviewProvider;
import app.grid.CheckLongPressHelper;
import app.grid.GridOccupancy;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import app.launcher.contract.TitledView;
import app.workspace.CellPresenter;
import log2.Logger;

/**
 * One page of the home screen: a grid of cellCountX by cellCountY cells. Icons, folders and widgets
 * live in a ShortcutAndWidgetContainer child and carry CellLayout.LayoutParams that name their cell
 * and span. The grid keeps its own occupancy of the cells its children cover, and hands the drag
 * and drop work (reordering, pushing, finding drop cells) to its CellPresenter.
 */
public class CellLayout extends ViewGroup implements CellGridView, View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = "Launcher.CellLayout";

    /**
     * Standard motion curve shared by the drop bars and the layout's own animations.
     */
    public static final PathInterpolator interpolatorStandard = new PathInterpolator(0.2f, 0.0f, 0.2f, 1.0f);

    /**
     * Also the length of child fades on add and remove and of the grid moves in animateMove.
     */
    private static final int PLACEHOLDER_DURATION = 250;

    public CellPresenter presenter;
    public ShortcutAndWidgetContainer shortcutsAndWidgets;
    public CheckLongPressHelper longPressHelper;
    public GridOccupancy occupancy;
    /**
     * Cells to show as taken while a reorder is only previewed; null means the real occupancy.
     */
    public boolean[][] tempOccupied;

    public int cellCountX;
    public int cellCountY;
    public int cellWidth;
    public int cellHeight;
    public int widthGap;
    public int heightGap;
    /**
     * screenId and screenRank stay -1 until setScreenId and setScreenRank are called.
     */
    public long screenId = -1;
    public int screenRank = -1;
    /**
     * 0 for a plain page. The constructor sets 2 for folder pages and 3 for folder edit pages; 5
     * comes only through setCellLayoutType. isFolderLayout counts 2 and 5, not 3.
     */
    public int cellLayoutType;
    public final boolean fixedSize;

    public boolean useTempCoords;
    public boolean itemPlacementDirty;
    public boolean layoutActive = true;
    public boolean currentPage;
    public boolean dragOverlapping;
    public boolean dragBackgroundShown;
    public boolean hideDragOutline;
    public boolean dragOutlineDirty;
    public boolean hardwareLayersEnabled;
    /**
     * Counts slides started by animateChildToPosition with a duration; each end action takes one
     * off, never going below 0.
     */
    public int runningChildAnimations;

    public float placeholderAlpha;
    public ValueAnimator placeholderAnimator;
    public final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dragBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF tempRectF = new RectF();
    public final Rect tempRect = new Rect();
    public final int[] tempLocation = new int[2];

    /**
     * Widgets removed from this page while it is edited, keyed by their title, so the removal can be
     * reported in one toast.
     */
    public final HashMap<String, ItemInfo2> removeWidgetInfos = new HashMap<>();

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr, defStyleRes, false);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, boolean fixedSize) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.fixedSize = fixedSize;
        // A ViewGroup skips onDraw by default. Without this the placeholder outlines and the drag
        // background are never drawn.
        setWillNotDraw(false);
        // Children and their slides are not clipped at the padding edge.
        setClipToPadding(false);
        // FolderEditCellLayout is tested first, so a class that is both gets type 3.
        if (this instanceof FolderEditCellLayout) {
            cellLayoutType = 3;
        } else if (this instanceof FolderCellLayout) {
            cellLayoutType = 2;
        }
        // A 4 by 6 grid until setCellCounts is called; the occupancy is built to match.
        cellCountX = 4;
        cellCountY = 6;
        occupancy = new GridOccupancy(cellCountX, cellCountY);
        // The container is the only direct child. Every item goes into it, never into this layout
        // itself.
        shortcutsAndWidgets = new ShortcutAndWidgetContainer(context, this, fixedSize, false);
        addView(shortcutsAndWidgets);
        longPressHelper = new CheckLongPressHelper(this, this);
        placeholderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke in pixels: at density 3 it is 6 px.
        placeholderPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        placeholderPaint.setColor(Color.WHITE);
        // White at alpha 0x33, that is 51 of 255, about 20 percent.
        dragBackgroundPaint.setColor(0x33FFFFFF);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    // ---------------------------------------------------------------- presenter

    @Override
    public CellPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(ScreenLayoutOps presenter) {
        // A presenter that is not a CellPresenter throws ClassCastException here; null is allowed
        // and detaches it.
        this.presenter = (CellPresenter) presenter;
        // The presenter builds its grids only once the grid has a size.
        if (this.presenter != null && cellCountX > 0 && cellCountY > 0) {
            this.presenter.onLayoutChanged();
        }
    }

    /**
     * Releases the presenter and stops the placeholder fade and every child animation.
     */
    public void release() {
        if (presenter != null) {
            presenter.release();
        }
        cancelAnimation();
    }

    /** Empties the page: its cells are freed and its items removed, the items' container stays (as VSCellLayout's). */
    @Override
    public void removeAllViews() {
        // The cells are freed first in both this occupancy and the presenter's grids, then the
        // items go. The container itself is never removed.
        clearCells();
        shortcutsAndWidgets.removeAllViews();
    }

    /**
     * A child was added or removed (what 0): the placement is no longer the one last saved.
     */
    public void notifyLayoutChanged(int what) {
        // what is not read; every call marks the placement dirty.
        setItemPlacementDirty(true);
        invalidate();
    }

    /**
     * Back was pressed while this page is shown: pressed children and edit outlines go away.
     */
    public void onBackPress() {
        cancelPressState();
        dragOverlapping = false;
        dragBackgroundShown = false;
        invalidate();
    }

    public void resetScroll() {
        scrollTo(0, 0);
        shortcutsAndWidgets.scrollTo(0, 0);
    }

    // ---------------------------------------------------------------- grid geometry

    public void setGridSize(int countX, int countY) {
        setCellCounts(countX, countY);
    }

    /**
     * Changes the grid size. Non-positive counts are refused and logged, and the old grid stays.
     */
    public void setCellCounts(int countX, int countY) {
        if (countX <= 0 || countY <= 0) {
            Logger.w(TAG, "setCellCounts ignored: " + countX + "x" + countY);
            return;
        }
        // The same size keeps the occupancy as it is; rebuilding it would forget every marked
        // cell.
        if (countX == cellCountX && countY == cellCountY && occupancy != null) {
            return;
        }
        cellCountX = countX;
        cellCountY = countY;
        // The new occupancy starts empty, and the preview is dropped because its size may not
        // match.
        occupancy = new GridOccupancy(countX, countY);
        tempOccupied = null;
        // Children keep their cells; the ones still inside the new grid are marked again.
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            setOccupiedCell(shortcutsAndWidgets.getChildAt(i));
        }
        // The presenter's grids follow the new size.
        if (presenter != null) {
            presenter.onLayoutChanged();
        }
        // The cell size is worked out again in the next measure.
        requestLayout();
    }

    @Override
    public void setCellCount(int row, int col) {
        // The first argument becomes cellCountX and the second cellCountY.
        setCellCounts(row, col);
    }

    public void setGaps(int widthGap, int heightGap) {
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        requestLayout();
    }

    /**
     * Works out the cell size from the space inside the padding. Subclasses with a fixed cell size
     * override this.
     */
    public void setCellParams() {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first measure, or with an empty grid, the old cell size stays, and nothing is
        // divided by zero.
        if (width <= 0 || height <= 0 || cellCountX <= 0 || cellCountY <= 0) {
            return;
        }
        // Integer division drops the remainder. A width of 1000 with 4 cells and a 20 px gap gives
        // (1000 - 60) / 4 = 235; 1003 also gives 235, and the 3 spare pixels stay at the far edge.
        cellWidth = (width - (cellCountX - 1) * widthGap) / cellCountX;
        cellHeight = (height - (cellCountY - 1) * heightGap) / cellCountY;
    }

    /**
     * Re-reads the padding and lays the page out again.
     */
    public void updatePadding() {
        setCellParams();
        requestLayout();
    }

    @Override
    public int getCellCountX() {
        return cellCountX;
    }

    @Override
    public int getCellCountY() {
        return cellCountY;
    }

    @Override
    public int getRows() {
        return cellCountY;
    }

    @Override
    public int getCellWidth() {
        return cellWidth;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    @Override
    public int getWidthGap() {
        return widthGap;
    }

    @Override
    public int getHeightGap() {
        return heightGap;
    }

    public int getDesiredWidth() {
        // Padding 16 + 16, 4 cells of 235 and 3 gaps of 20 give 32 + 940 + 60 = 1032. max keeps a
        // count of 0 from adding a negative gap.
        return getPaddingLeft() + getPaddingRight() + cellCountX * cellWidth + Math.max(0, cellCountX - 1) * widthGap;
    }

    public int getDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + cellCountY * cellHeight + Math.max(0, cellCountY - 1) * heightGap;
    }

    @Override
    public long getScreenId() {
        return screenId;
    }

    public void setScreenId(long screenId) {
        this.screenId = screenId;
    }

    @Override
    public int getScreenRank() {
        return screenRank;
    }

    public void setScreenRank(int screenRank) {
        this.screenRank = screenRank;
    }

    @Override
    public int getCellLayoutType() {
        return cellLayoutType;
    }

    public void setCellLayoutType(int type) {
        this.cellLayoutType = type;
    }

    /**
     * Folder pages are type 2, origin-folder pages type 5.
     */
    public boolean isFolderLayout() {
        return cellLayoutType == 2 || cellLayoutType == 5;
    }

    @Override
    public int getCellIndex(int cellX, int cellY) {
        // Row-major order: cell (1, 2) in a 4 wide grid is 2 * 4 + 1 = 9.
        return cellY * cellCountX + cellX;
    }

    /**
     * Converts a cell to the pixel position of its top left corner inside this layout.
     */
    public void cellToPoint(int cellX, int cellY, int[] result) {
        // With padding 16, cellWidth 235 and widthGap 20, column 2 starts at 16 + 2 * 255 = 526.
        result[0] = getPaddingLeft() + cellX * (cellWidth + widthGap);
        result[1] = getPaddingTop() + cellY * (cellHeight + heightGap);
    }

    /**
     * Converts a pixel position inside this layout to the cell under it, clamped to the grid.
     */
    public void pointToCell(int x, int y, int[] result) {
        // max(1, ...) avoids a division by zero before the first measure. With the numbers above,
        // x = 600 gives (600 - 16) / 255 = 2.
        int cellX = (x - getPaddingLeft()) / Math.max(1, cellWidth + widthGap);
        int cellY = (y - getPaddingTop()) / Math.max(1, cellHeight + heightGap);
        // Points in the padding or past the last cell map to the nearest edge cell, so the result
        // is always inside the grid.
        result[0] = Math.max(0, Math.min(cellCountX - 1, cellX));
        result[1] = Math.max(0, Math.min(cellCountY - 1, cellY));
    }

    /**
     * Distance from a pixel position to the centre of the given cell.
     */
    public float distanceToCell(float x, float y, int[] cell) {
        cellToPoint(cell[0], cell[1], tempLocation);
        float centerX = tempLocation[0] + cellWidth / 2f;
        float centerY = tempLocation[1] + cellHeight / 2f;
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    // ---------------------------------------------------------------- children

    @Override
    public ShortcutAndWidgetContainer getShortcutAndWidgetContainer() {
        return shortcutsAndWidgets;
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return shortcutsAndWidgets;
    }

    @Override
    public void bind(View view) {
        shortcutsAndWidgets.bind(view);
    }

    @Override
    public View getViewAt(int cellX, int cellY) {
        return shortcutsAndWidgets.getChildAtCell(cellX, cellY);
    }

    /**
     * Returns the child whose bounds contain the point, given in this layout's coordinates.
     */
    public View getChildInRange(float x, float y) {
        // Walks from the last child, so where children overlap the one drawn on top wins.
        for (int i = shortcutsAndWidgets.getChildCount() - 1; i >= 0; i--) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(tempRect);
            // Hit rects are in the container's coordinates; adding its left and top turns them
            // into this layout's coordinates.
            tempRect.offset(shortcutsAndWidgets.getLeft(), shortcutsAndWidgets.getTop());
            if (tempRect.contains((int) x, (int) y)) {
                return child;
            }
        }
        return null;
    }

    public boolean isTouchOnItem(float x, float y) {
        getLocationOnScreen(tempLocation);
        // Takes screen coordinates and turns them into this layout's coordinates.
        return getChildInRange(x - tempLocation[0], y - tempLocation[1]) != null;
    }

    /**
     * Whether a widget lies under the point, given in window coordinates.
     */
    public boolean hasWidgetAt(float x, float y) {
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child instanceof LauncherAppWidgetHostView && isPointInView(child, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the point, in window coordinates, lies on the content of a widget rather than on the
     * padding around it.
     */
    public boolean isPointInWidget(float x, float y) {
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child instanceof LauncherAppWidgetHostView) {
                View content = ((LauncherAppWidgetHostView) child).getLauncherAppWidgetView();
                if (content != null && isPointInView(content, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPointInView(View view, float x, float y) {
        // Overwrites tempLocation. The right and bottom edges are outside the view.
        view.getLocationInWindow(tempLocation);
        return x >= tempLocation[0] && x < tempLocation[0] + view.getWidth()
                && y >= tempLocation[1] && y < tempLocation[1] + view.getHeight();
    }

    public static ItemInfo2 getItemInfo(View view) {
        // A TitledView's info is used instead of the tag; a null view gives null.
        Object tag = view instanceof TitledView ? ((TitledView) view).getInfo() : view == null ? null : view.getTag();
        return tag instanceof ItemInfo2 ? (ItemInfo2) tag : null;
    }

    public ItemIcon findIconForInfo(ItemInfo2 info) {
        View view = getViewForInfo(info);
        return view instanceof ItemIcon ? (ItemIcon) view : null;
    }

    public View getViewForInfo(ItemInfo2 info) {
        if (info == null) {
            return null;
        }
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            // Matches by identity, not equals, so only the very same info object is found.
            if (child instanceof ItemIcon && ((ItemIcon) child).getPresenter() != null
                    && ((ItemIcon) child).getPresenter().getInfo() == info) {
                return child;
            }
            if (child instanceof LauncherAppWidgetHostView && ((LauncherAppWidgetHostView) child).getInfo() == info) {
                return child;
            }
            if (child.getTag() == info) {
                return child;
            }
        }
        return null;
    }

    public void updateItemIcon(ItemInfo2 info, ItemIcon icon, ItemAttribute attribute) {
        if (icon == null) {
            // With no icon given it is looked up by info; if none is found nothing happens.
            icon = findIconForInfo(info);
        }
        if (icon != null) {
            icon.onBindInfo(info, attribute);
        }
    }

    public HashMap<String, ItemInfo2> getRemoveWidgetInfos() {
        return removeWidgetInfos;
    }

    /**
     * Shows one toast naming the widgets removed from this page, then forgets them.
     */
    public void showWidgetRemoveToast() {
        if (removeWidgetInfos.isEmpty()) {
            return;
        }
        // The names are the map's keys. HashMap order is not defined, so the toast order can vary,
        // and widgets sharing a title appear once.
        String names = String.join(", ", removeWidgetInfos.keySet());
        Toast.makeText(getContext(), names, Toast.LENGTH_SHORT).show();
        // Cleared after showing, so the next toast names only later removals.
        removeWidgetInfos.clear();
    }

    /**
     * Adds child to the container at index. It returns false and adds nothing when the span leaves
     * the grid: a 2 wide item at cellX 3 in a 4 wide grid fails because 3 + 2 > 4.
     */
    public boolean addViewToCell(View child, int index, LayoutParams params, boolean markCells) {
        final LayoutParams lp = params;
        // Children outside the grid are refused.
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.cellHSpan > cellCountX
                || lp.cellY + lp.cellVSpan > cellCountY) {
            Logger.w(TAG, "addViewToCell out of grid: " + lp.cellX + "," + lp.cellY + " span "
                    + lp.cellHSpan + "x" + lp.cellVSpan + " grid " + cellCountX + "x" + cellCountY);
            return false;
        }
        // A view can have only one parent; without detaching it first, addView throws
        // IllegalStateException.
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        // A scale left by a previous parent or animation does not carry over into the grid.
        child.setScaleX(1.0f);
        child.setScaleY(1.0f);
        shortcutsAndWidgets.addView(child, index, lp);
        // Without markCells the cells stay free in the occupancy until the caller marks them.
        if (markCells) {
            markCellsForView(child, true);
        }
        return true;
    }

    public boolean addViewToCellLayout(View child, int index, LayoutParams params, boolean markCells) {
        return addViewToCell(child, index, params, markCells);
    }

    @Override
    public void addViewToCellLayout(View child, int index, int childId, int spanX, int spanY, boolean markCells, boolean animate) {
        ViewGroup.LayoutParams current = child.getLayoutParams();
        // Existing params of this type are reused, so the child keeps its cell; otherwise it
        // starts at (0, 0). The spans are always overwritten.
        LayoutParams lp = current instanceof LayoutParams ? (LayoutParams) current : new LayoutParams(0, 0, spanX, spanY);
        lp.cellHSpan = spanX;
        lp.cellVSpan = spanY;
        child.setId(childId);
        addViewToCell(child, index, lp, markCells);
        if (animate) {
            child.setAlpha(0f);
            child.animate().alpha(1f).setDuration(PLACEHOLDER_DURATION).setInterpolator(interpolatorStandard).start();
        }
    }

    /**
     * An item view leaves this page: the page's views live in its shortcuts container, which clears their cells (as
     * VSCellLayout.removeView hands on).
     */
    @Override
    public void removeView(View view) {
        // Only items in the container are removed; any other view, the container included, is
        // ignored.
        if (view != null && view.getParent() == shortcutsAndWidgets) {
            shortcutsAndWidgets.removeView(view);
        }
    }

    /**
     * Removes a child. The container clears its cells before it lets the view go.
     */
    public void removeItemView(View view, Runnable onRemoved, boolean animate, boolean markDirty) {
        if (view == null) {
            return;
        }
        if (markDirty) {
            setItemPlacementDirty(true);
        }
        // With animate the view is removed only when the fade ends. Its alpha is then set back to
        // 1, so the view can be shown again.
        if (animate) {
            view.animate().alpha(0f).setDuration(PLACEHOLDER_DURATION).setInterpolator(interpolatorStandard)
                    .withEndAction(() -> {
                        shortcutsAndWidgets.removeView(view);
                        view.setAlpha(1f);
                        if (onRemoved != null) {
                            onRemoved.run();
                        }
                    }).start();
        } else {
            shortcutsAndWidgets.removeView(view);
            if (onRemoved != null) {
                onRemoved.run();
            }
        }
    }

    public void markChildDropped(View child) {
        // Only children with this layout's params are flagged.
        if (child != null && child.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) child.getLayoutParams()).dropped = true;
            child.requestLayout();
        }
    }

    /**
     * Places a child at a cell and moves it there, with an animation when asked.
     */
    public boolean animateChildToPosition(View child, int cellX, int cellY, int duration, int delay,
            boolean permanent, boolean adjustOccupied) {
        if (child == null || child.getParent() != shortcutsAndWidgets
                || !(child.getLayoutParams() instanceof LayoutParams)) {
            return false;
        }
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // The old cells are freed first, so the child's own cells do not count against its new
        // place.
        if (adjustOccupied) {
            markCellsForView(child, false);
        }
        final int oldX = lp.x;
        final int oldY = lp.y;
        // Only permanent changes the stored cell; otherwise just the temporary cell moves.
        if (permanent) {
            lp.cellX = cellX;
            lp.cellY = cellY;
        }
        lp.tmpCellX = cellX;
        lp.tmpCellY = cellY;
        if (adjustOccupied) {
            occupancy.markCells(cellX, cellY, lp.cellHSpan, lp.cellVSpan, true);
        }
        // Locked to the grid, so its place comes from the cells and it takes part in occupancy
        // again.
        lp.isLockedToGrid = true;
        shortcutsAndWidgets.setup(lp);
        // oldX and oldY were read before setup and newX and newY after it, so their difference is
        // the distance to travel.
        final int newX = lp.x;
        final int newY = lp.y;
        // A duration of 0 or less jumps straight to the new cell.
        if (duration <= 0) {
            child.requestLayout();
            return true;
        }
        // The view is laid out at its new place at once and slides there from the old one.
        child.setTranslationX(oldX - newX);
        // Moving from x 526 to x 271 starts at translation 255 and slides to 0.
        child.setTranslationY(oldY - newY);
        child.requestLayout();
        // Counted so isFolding reports true until the slide's end action runs.
        runningChildAnimations++;
        child.animate().translationX(0f).translationY(0f).setDuration(duration).setStartDelay(delay)
                .setInterpolator(interpolatorStandard)
                .withEndAction(() -> runningChildAnimations = Math.max(0, runningChildAnimations - 1)).start();
        return true;
    }

    /**
     * Children are still sliding to new cells.
     */
    public boolean isFolding() {
        return runningChildAnimations > 0;
    }

    public boolean layoutView(View child, int cellX, int cellY, int duration, int delay,
            boolean permanent, boolean adjustOccupied) {
        return animateChildToPosition(child, cellX, cellY, duration, delay, permanent, adjustOccupied);
    }

    /**
     * Moves each child to the cell pair given for it: positions holds cellX, cellY per child in
     * child order.
     */
    public void applyPositions(int[] positions) {
        if (positions == null) {
            return;
        }
        // Extra pairs and extra children are ignored: 5 values place only the first 2 children.
        int count = Math.min(shortcutsAndWidgets.getChildCount(), positions.length / 2);
        // The whole occupancy is cleared, so children past count, or without these params, leave
        // their cells free.
        occupancy.clear();
        for (int i = 0; i < count; i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.cellX = positions[i * 2];
                lp.cellY = positions[i * 2 + 1];
                // Cells are marked as given, with no bounds or overlap check.
                occupancy.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
            }
        }
        requestLayout();
    }

    // ---------------------------------------------------------------- occupancy

    private void markCellsForView(View view, boolean value) {
        // Only items in the container with this layout's params change the occupancy.
        if (view == null || view.getParent() != shortcutsAndWidgets
                || !(view.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // A child not locked to the grid never marks or frees cells.
        if (!lp.isLockedToGrid) {
            return;
        }
        occupancy.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, value);
    }

    public void setOccupiedCell(View view) {
        markCellsForView(view, true);
    }

    public void clearCellOccupied(View view) {
        markCellsForView(view, false);
    }

    @Override
    public void setOccupied(boolean[][] occupied) {
        if (occupied == null) {
            return;
        }
        // Only cells inside both grids are copied; both are indexed [x][y], and the rest keeps its
        // value.
        for (int x = 0; x < cellCountX && x < occupied.length; x++) {
            for (int y = 0; y < cellCountY && y < occupied[x].length; y++) {
                occupancy.occupied[x][y] = occupied[x][y];
            }
        }
        invalidate();
    }

    /**
     * Makes the previewed occupancy the real one.
     */
    public void commitTempOccupied() {
        if (tempOccupied != null) {
            // The preview becomes the real occupancy and is then dropped.
            setOccupied(tempOccupied);
            tempOccupied = null;
        }
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Children shown at a temporary cell take it as their real cell. useTmpCoords
                // stays as it was.
                if (lp.useTmpCoords) {
                    lp.cellX = lp.tmpCellX;
                    lp.cellY = lp.tmpCellY;
                }
            }
        }
    }

    @Override
    public void clearCells() {
        // The presenter's own grids are cleared as well.
        occupancy.clear();
        tempOccupied = null;
        if (presenter != null) {
            presenter.clearCells();
        }
    }

    /**
     * Whether the span fits at the given cell.
     */
    public boolean isAreaFree(int[] cellXY, int spanX, int spanY) {
        // The bounds are checked before the occupancy, so a region past the edge is refused here.
        return cellXY[0] >= 0 && cellXY[1] >= 0 && cellXY[0] + spanX <= cellCountX
                && cellXY[1] + spanY <= cellCountY
                && occupancy.isRegionVacant(cellXY[0], cellXY[1], spanX, spanY);
    }

    public boolean isAreaAvailable(int[] cellXY, int spanX, int spanY) {
        return isAreaFree(cellXY, spanX, spanY);
    }

    /**
     * Finds the first cell, row by row, where the span fits, and writes it to result.
     */
    public boolean findCellForSpan(int[] result, int spanX, int spanY) {
        return occupancy.findVacantCell(result, spanX, spanY, 0, 0);
    }

    public boolean hasSpace(int[] result, int spanX, int spanY) {
        return findCellForSpan(result, spanX, spanY);
    }

    public boolean canPlaceAt(int[] result, int spanX, int spanY) {
        return findCellForSpan(result, spanX, spanY);
    }

    /**
     * Finds room for the span and takes those cells at once, so the next item looks elsewhere.
     */
    public boolean tryPlaceCell(int[] result, int spanX, int spanY) {
        if (!findCellForSpan(result, spanX, spanY)) {
            return false;
        }
        // The cells are taken at once, so the next call finds a different place.
        occupancy.markCells(result[0], result[1], spanX, spanY, true);
        return true;
    }

    /**
     * Looks for a free cell from the given one forwards, row by row. result receives the free cell.
     */
    public boolean checkFreeCell(int[] cellXY, int span, int[] result) {
        // A run of span cells in row-major order, not a rectangle, so it can wrap across rows: in
        // a 4 wide grid, index 3 with span 2 covers (3, 0) and (0, 1).
        int start = getCellIndex(cellXY[0], cellXY[1]);
        int total = cellCountX * cellCountY;
        // Stops once the run would pass the last cell.
        for (int index = start; index + span <= total; index++) {
            if (isIndexRangeFree(index, span)) {
                result[0] = index % cellCountX;
                result[1] = index / cellCountX;
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a free cell from the given one backwards, row by row. result receives the free cell.
     */
    public boolean canPlaceInReverse(int[] cellXY, int span, int[] result) {
        int start = getCellIndex(cellXY[0], cellXY[1]);
        // Starts at the given cell, but no later than the last start where the run fits: in a 4 by
        // 6 grid with span 2, index 22 at most.
        for (int index = Math.min(start, cellCountX * cellCountY - span); index >= 0; index--) {
            if (isIndexRangeFree(index, span)) {
                result[0] = index % cellCountX;
                result[1] = index / cellCountX;
                return true;
            }
        }
        return false;
    }

    private boolean isIndexRangeFree(int index, int span) {
        for (int i = index; i < index + span; i++) {
            if (occupancy.isOccupied(i % cellCountX, i / cellCountX)) {
                return false;
            }
        }
        return true;
    }

    public boolean hasAnyOccupied() {
        for (int x = 0; x < cellCountX; x++) {
            for (int y = 0; y < cellCountY; y++) {
                if (occupancy.isOccupied(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A page with no children.
     */
    public boolean isEmpty2() {
        // Counts children. isCellEmpty counts marked cells instead, so unlocked or unmarked
        // children make the two differ.
        return shortcutsAndWidgets.getChildCount() == 0;
    }

    /**
     * A page none of whose cells is taken.
     */
    public boolean isCellEmpty() {
        return !hasAnyOccupied();
    }

    /**
     * The nearest cell to a pixel position where the span fits; with ignoreOccupied only free cells
     * count, as CellPresenter.findNearestArea reads it. result receives the cell, resultSpan the span found.
     */
    public int[] calculateDrop(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            boolean ignoreOccupied, int[] result, int[] resultSpan) {
        if (result == null) {
            result = new int[2];
        }
        // The pixel position is the centre of the item; its top left cell is half a span away.
        pixelX -= (cellWidth + widthGap) * (spanX - 1) / 2f;
        // Both shifts are truncated to int by the compound assignment: spanX 2 with cellWidth 235
        // and widthGap 20 shifts by 127.5, so pixelX 500 becomes 372.
        pixelY -= (cellHeight + heightGap) * (spanY - 1) / 2f;
        double bestDistance = Double.MAX_VALUE;
        // Stays (-1, -1) when no place fits, for example when the grid is smaller than the minimum
        // span or every region is taken.
        result[0] = -1;
        result[1] = -1;
        for (int y = 0; y <= cellCountY - minSpanY; y++) {
            for (int x = 0; x <= cellCountX - minSpanX; x++) {
                // At the right and bottom edges the span shrinks down to the minimum: spanX 3 at x
                // 2 in a 4 wide grid gives fitX 2.
                int fitX = Math.min(spanX, cellCountX - x);
                int fitY = Math.min(spanY, cellCountY - y);
                if (fitX < minSpanX || fitY < minSpanY) {
                    continue;
                }
                if (ignoreOccupied && !occupancy.isRegionVacant(x, y, fitX, fitY)) {
                    continue;
                }
                cellToPoint(x, y, tempLocation);
                double distance = Math.hypot(tempLocation[0] + cellWidth / 2f - pixelX,
                        tempLocation[1] + cellHeight / 2f - pixelY);
                // A strict less-than keeps the first of equal distances, that is the topmost, then
                // leftmost, cell.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    result[0] = x;
                    result[1] = y;
                    if (resultSpan != null) {
                        resultSpan[0] = fitX;
                        resultSpan[1] = fitY;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Like calculateDrop, but the cells of the ignored views count as free. mode is passed to the
     * presenter's search when one is attached.
     */
    public int[] computeDrop(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            List<View> ignoreViews, int[] result, int[] resultSpan, int mode) {
        // The ignored views' cells are freed only for this search and marked again after it, so
        // the occupancy ends as it began.
        if (ignoreViews != null) {
            for (View view : ignoreViews) {
                markCellsForView(view, false);
            }
        }
        int[] found = calculateDrop(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, true, result, resultSpan);
        if (ignoreViews != null) {
            for (View view : ignoreViews) {
                markCellsForView(view, true);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- CellLayoutOps, through the presenter

    @Override
    public void animateView(View v, DragPreviewProvider previewProvider, int cellX, int cellY, int spanX,
            int spanY, boolean resize, DragObject dragObject) {
        // Like the other plain delegations below, this needs a presenter and throws
        // NullPointerException when none is set.
        presenter.animateView(v, previewProvider, cellX, cellY, spanX, spanY, resize, dragObject);
    }

    @Override
    public void setItemPlacementDirty(boolean dirty) {
        itemPlacementDirty = dirty;
        if (presenter != null) {
            // The flag is kept here and passed on to the presenter.
            presenter.setItemPlacementDirty(dirty);
        }
    }

    @Override
    public boolean findViewsInArea(int xCoord, int yCoord, int spanX, int spanY, List<View> list, int[] direction) {
        return presenter.findViewsInArea(xCoord, yCoord, spanX, spanY, list, direction);
    }

    @Override
    public boolean findAreaForItem(int[] cellXY, int spanX, int spanY) {
        return presenter.findAreaForItem(cellXY, spanX, spanY);
    }

    @Override
    public void onDragEnd() {
        dragOverlapping = false;
        dragBackgroundShown = false;
        dragOutlineDirty = false;
        invalidate();
    }

    /**
     * A drag begins: children leave their pressed state.
     */
    public void onDragStart() {
        cancelPressState();
    }

    @Override
    public boolean placeItem(int cellX, int cellY, int spanX, int spanY, View child, int[] cellPos, boolean force) {
        return presenter.placeItem(cellX, cellY, spanX, spanY, child, cellPos, force);
    }

    @Override
    public void setIsCurrentPaged(boolean isCurrent) {
        currentPage = isCurrent;
        if (presenter != null) {
            presenter.setIsCurrentPaged(isCurrent);
        }
    }

    @Override
    public int[] findNearestSpace(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            List<View> views, int[] result, int[] resultSpan, int mode) {
        return presenter.findNearestSpace(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, views, result, resultSpan, mode);
    }

    @Override
    public boolean isAreaFree(int xCoord, int yCoord, int startX, int startY) {
        // Unlike isAreaFree(int[], int, int), this overload asks the presenter rather than this
        // layout's occupancy.
        return presenter.isAreaFree(xCoord, yCoord, startX, startY);
    }

    @Override
    public int countFreeCells(int deltaX, int deltaY) {
        return presenter.countFreeCells(deltaX, deltaY);
    }

    @Override
    public int getFreeCellCount() {
        // Counted from this layout's occupancy, not from the presenter.
        return occupancy.countVacantCells();
    }

    @Override
    public void addListener(DragObject dragObject) {
        // Drag enter and exit are forwarded to the presenter.
        presenter.onDragEnter(dragObject);
    }

    @Override
    public void removeListener(DragObject dragObject) {
        presenter.onDragExit(dragObject);
    }

    @Override
    public void clearDragState() {
        presenter.clearSolverState();
    }

    @Override
    public void clearAnimations() {
        cancelAnimation();
    }

    @Override
    public void shiftLeft(int[] cellXY, int[] span, int[] direction, int[] occupied, int[] result, int mode, List<View> list) {
        presenter.shiftLeft(cellXY, span, direction, occupied, result, mode, list);
    }

    @Override
    public void shiftRight(int[] cellXY, int[] span, int[] occupied, int[] result, int screenX, int screenY,
            int screenType, int direction, List<View> list) {
        presenter.shiftRight(cellXY, span, occupied, result, screenX, screenY, screenType, direction, list);
    }

    @Override
    public void setDirty(boolean dirty) {
        dragOutlineDirty = dirty;
        if (presenter != null) {
            presenter.setItemPlacementDirty(dirty);
        }
        invalidate();
    }

    @Override
    public boolean isEmpty() {
        return isCellEmpty();
    }

    @Override
    public void clearDirty() {
        dragOutlineDirty = false;
        if (presenter != null) {
            presenter.setItemPlacementDirty(false);
        }
    }

    @Override
    public void applyOccupancy(int[] cellXY, GridOccupancy gridOccupancy) {
        if (gridOccupancy != null) {
            // The given grid overwrites this layout's occupancy before the presenter sees it.
            gridOccupancy.copyTo(occupancy);
        }
        if (presenter != null) {
            presenter.applyOccupancy(cellXY, gridOccupancy);
        }
    }

    @Override
    public int getInterestingViewSize() {
        return presenter != null ? presenter.getInterestingViewSize() : 0;
    }

    @Override
    public boolean hasSpace(int[] cellPos, int span, int[] result) {
        return checkFreeCell(cellPos, span, result);
    }

    @Override
    public boolean findVacantArea(int[] cellPos, int span, int[] result) {
        // Searches forwards first, so a free run after the cell is preferred to one before it.
        if (checkFreeCell(cellPos, span, result)) {
            return true;
        }
        return canPlaceInReverse(cellPos, span, result);
    }

    @Override
    public int[] findNearestArea(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            boolean ignoreOccupied, int[] result, int[] resultSpan) {
        return calculateDrop(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, ignoreOccupied, result, resultSpan);
    }

    @Override
    public void setUseTempCords(boolean isUseTempCords) {
        useTempCoords = isUseTempCords;
        // The flag is copied to every child's params, because computePosition reads it per child.
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                ((LayoutParams) child.getLayoutParams()).useTmpCoords = isUseTempCords;
            }
        }
    }

    /**
     * Moves every child between the grid it had in one launcher state and the one it takes in the
     * next; the presenter decides when.
     */
    @Override
    public void animateMove(boolean isMove, Launcher.LauncherState fromState, Launcher.LauncherState toState) {
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int cellX = lp.useTmpCoords ? lp.tmpCellX : lp.cellX;
            int cellY = lp.useTmpCoords ? lp.tmpCellY : lp.cellY;
            // Neither the stored cells nor the occupancy change. Without isMove the children jump
            // instead of sliding.
            animateChildToPosition(child, cellX, cellY, isMove ? PLACEHOLDER_DURATION : 0, 0, false, false);
        }
        // The outlines then follow the menu state.
        refreshMenuState();
    }

    /**
     * The grid changed its size: every child is laid out again.
     */
    public void onLayoutSwitch() {
        setCellParams();
        requestLayout();
    }

    // ---------------------------------------------------------------- states and placeholder

    public void setLayoutActive(boolean active) {
        if (layoutActive == active) {
            return;
        }
        layoutActive = active;
        shortcutsAndWidgets.setAlpha(active ? 1.0f : 0.5f);
    }

    public void setIsDragOverlapping(boolean overlapping) {
        if (dragOverlapping != overlapping) {
            dragOverlapping = overlapping;
            invalidate();
        }
    }

    public void showDragBackground(boolean show) {
        if (dragBackgroundShown != show) {
            dragBackgroundShown = show;
            invalidate();
        }
    }

    public void setHideCellLayoutDragOutline(boolean hide) {
        hideDragOutline = hide;
        invalidate();
    }

    public void invalidateDragOutline(boolean dirty) {
        dragOutlineDirty = dirty;
        invalidate();
    }

    public void refreshDragOutline(boolean dirty) {
        invalidateDragOutline(dirty);
    }

    /**
     * The empty cells are outlined while the page is edited; show fades the outlines in or out.
     */
    public void showPlaceholder(boolean show) {
        animatePlaceholder(show ? 1f : 0f);
    }

    public void hidePlaceholder(boolean animate) {
        if (animate) {
            animatePlaceholder(0f);
        } else {
            cancelPlaceholderAnimation();
            placeholderAlpha = 0f;
            tempOccupied = null;
            invalidate();
        }
    }

    public void fadeOutPlaceholder(boolean animate) {
        hidePlaceholder(animate);
    }

    /**
     * Outlines the cells that the previewed occupancy leaves free.
     */
    public void showPlaceholderWithTemp(boolean animate, boolean show, boolean[][] occupied) {
        tempOccupied = occupied;
        if (animate) {
            animatePlaceholder(show ? 1f : 0f);
        } else {
            cancelPlaceholderAnimation();
            // Hiding without animation keeps the current alpha; only showing sets it to 1.
            placeholderAlpha = show ? 1f : placeholderAlpha;
            invalidate();
        }
    }

    public void forcePlaceholderUpdate() {
        tempOccupied = null;
        invalidate();
    }

    /**
     * Shows the outlines when the launcher is in a menu state and this is the current page.
     */
    public void refreshMenuState() {
        Launcher launcher = Launcher.getInstance();
        // With no launcher instance the outlines are hidden.
        boolean show = launcher != null && launcher.isMenuState() && currentPage;
        showPlaceholder(show);
    }

    public void applyPreviewState(boolean current) {
        currentPage = current;
        showPlaceholder(current);
    }

    public void resetDragState(boolean current) {
        currentPage = current;
        dragOverlapping = false;
        dragBackgroundShown = false;
        tempOccupied = null;
        // The preview is dropped before the fade, so the fading outlines use the real occupancy.
        hidePlaceholder(true);
    }

    public boolean isInTransition() {
        return placeholderAnimator != null && placeholderAnimator.isRunning();
    }

    public void finishTransition(boolean cancel) {
        if (placeholderAnimator != null) {
            if (cancel) {
                // cancel stops the fade where it is; end jumps to the target alpha. Both run the
                // end listener.
                placeholderAnimator.cancel();
            } else {
                placeholderAnimator.end();
            }
        }
    }

    public boolean isAnimationRunning() {
        return isInTransition();
    }

    public void cancelAnimation() {
        cancelPlaceholderAnimation();
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            shortcutsAndWidgets.getChildAt(i).animate().cancel();
        }
    }

    private void cancelPlaceholderAnimation() {
        if (placeholderAnimator != null) {
            placeholderAnimator.cancel();
            placeholderAnimator = null;
        }
    }

    private void animatePlaceholder(float target) {
        // A repeated call with the same target starts no new animation.
        if (placeholderAnimator == null && placeholderAlpha == target) {
            return;
        }
        cancelPlaceholderAnimation();
        // Starts from the current alpha, so reversing halfway through a fade continues from there.
        ValueAnimator animator = ValueAnimator.ofFloat(placeholderAlpha, target);
        animator.setDuration(PLACEHOLDER_DURATION);
        animator.setInterpolator(interpolatorStandard);
        animator.addUpdateListener(animation -> {
            placeholderAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only clears the field if it still holds this animator, so an older animator's
                // end does not drop a newer one.
                if (placeholderAnimator == animation) {
                    placeholderAnimator = null;
                }
                // Once fully hidden, the preview is dropped.
                if (placeholderAlpha == 0f) {
                    tempOccupied = null;
                }
            }
        });
        placeholderAnimator = animator;
        animator.start();
    }

    /**
     * Children leave their pressed look, for example when a drag starts.
     */
    public void cancelPressState() {
        longPressHelper.cancelLongPress();
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            shortcutsAndWidgets.getChildAt(i).setPressed(false);
        }
    }

    public void resetPivotY() {
        setPivotY(getHeight() / 2f);
    }

    public void setHardwareLayers(boolean enable, boolean buildNow) {
        hardwareLayersEnabled = enable;
        // Only the container gets the layer; this layout's own outlines are drawn without it.
        shortcutsAndWidgets.setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
        if (enable && buildNow) {
            buildHardwareLayer(true, false);
        }
    }

    public void buildHardwareLayer(boolean enable, boolean force) {
        if (!enable) {
            return;
        }
        // buildLayer throws IllegalStateException on a view not attached to a window, so it is
        // skipped until then.
        if ((force || hardwareLayersEnabled) && isAttachedToWindow()) {
            shortcutsAndWidgets.buildLayer();
        }
    }

    // ---------------------------------------------------------------- clicks

    /**
     * A tap on the empty page leaves a menu state, like back does.
     */
    @Override
    public void onClick(View view) {
        Launcher launcher = Launcher.getInstance();
        // Only the MENU state is left this way; in other states a tap does nothing.
        if (launcher != null && launcher.getState() == Launcher.LauncherState.MENU) {
            launcher.onBackPressed();
        }
    }

    /**
     * A long press on the empty page opens the menu.
     */
    @Override
    public boolean onLongClick(View view) {
        Launcher launcher = Launcher.getInstance();
        // The menu is not opened while the layout switches or in multi-window mode, nor from any
        // state but WORKSPACE.
        if (launcher == null || launcher.isLayoutSwitching() || launcher.isInMultiWindow()) {
            return false;
        }
        if (launcher.getState() != Launcher.LauncherState.WORKSPACE) {
            return false;
        }
        // Returning true consumes the press, so no click follows it.
        launcher.enterMenuMode();
        return true;
    }

    // ---------------------------------------------------------------- measure, layout, draw

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only records the down position in this layout's coordinates; interception is left to
            // ViewGroup.
            currentTouchX = ev.getX();
            currentTouchY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public float currentTouchX;
    public float currentTouchY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the given size whatever the mode, so an UNSPECIFIED spec can measure the page as
        // 0.
        setMeasuredDimension(widthSize, heightSize);
        // Must follow setMeasuredDimension, because the cell size is worked out from the measured
        // size.
        setCellParams();
        // The container gets the new cell size before it is measured.
        shortcutsAndWidgets.setCellInfo(cellWidth, cellHeight, widthGap, heightGap);
        int childWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int childHeight = heightSize - getPaddingTop() - getPaddingBottom();
        // The container gets exactly the space inside the padding; a negative size becomes 0.
        shortcutsAndWidgets.measure(MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The container is placed at the padding's top left corner.
        shortcutsAndWidgets.layout(left, top, left + shortcutsAndWidgets.getMeasuredWidth(),
                top + shortcutsAndWidgets.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragBackgroundShown || dragOverlapping) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dragBackgroundPaint);
        }
        if (placeholderAlpha > 0f && !hideDragOutline && cellWidth > 0 && cellHeight > 0) {
            // While a reorder is previewed, its cells decide which outlines show.
            boolean[][] cells = tempOccupied != null ? tempOccupied : occupancy.occupied;
            // Full placeholder alpha gives an outline alpha of 255 * 0.4 = 102.
            placeholderPaint.setAlpha((int) (placeholderAlpha * 255 * 0.4f));
            // A 235 by 300 cell gets a corner radius of 235 / 6, about 39.2.
            float radius = Math.min(cellWidth, cellHeight) / 6f;
            for (int x = 0; x < cellCountX; x++) {
                for (int y = 0; y < cellCountY; y++) {
                    // Cells past a smaller preview grid count as free and are outlined.
                    if (x < cells.length && y < cells[x].length && cells[x][y]) {
                        continue;
                    }
                    cellToPoint(x, y, tempLocation);
                    tempRectF.set(tempLocation[0], tempLocation[1], tempLocation[0] + cellWidth,
                            tempLocation[1] + cellHeight);
                    canvas.drawRoundRect(tempRectF, radius, radius, placeholderPaint);
                }
            }
        }
        if (presenter != null && !hideDragOutline) {
            presenter.drawLayout(canvas);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once instead of after the delay a scrolling
        // container uses.
        return false;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted by generateLayoutParams(ViewGroup.LayoutParams)
        // when a view is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Cell, span and pixel place of one child. While a reorder is previewed the child sits at its
     * temporary cell (tmpCellX, tmpCellY) when useTmpCoords is set. A child that is not locked to the
     * grid keeps the pixel place it was given.
     */
    public static class LayoutParams extends DragViewLayoutParams {
        public int cellHSpan = 1;
        public int cellVSpan = 1;
        public int tmpCellX;
        public int tmpCellY;
        public boolean useTmpCoords;
        public boolean isLockedToGrid = true;
        public boolean dropped;
        public boolean visibleFlag = true;
        public boolean canReorder = true;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Cell fields are copied only from this type. dropped is not copied, so a copy starts
            // as not dropped.
            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                cellX = lp.cellX;
                cellY = lp.cellY;
                cellHSpan = lp.cellHSpan;
                cellVSpan = lp.cellVSpan;
                tmpCellX = lp.tmpCellX;
                tmpCellY = lp.tmpCellY;
                useTmpCoords = lp.useTmpCoords;
                isLockedToGrid = lp.isLockedToGrid;
                visibleFlag = lp.visibleFlag;
                canReorder = lp.canReorder;
            }
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // The MATCH_PARENT size lasts only until computePosition sets the real one.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
            // The temporary cell starts equal to the real one.
            this.tmpCellX = cellX;
            this.tmpCellY = cellY;
        }

        /**
         * Works out the pixel place and size from the cell size and gaps. A fixed-size child keeps
         * its size and is centred in its cells.
         */
        public void computePosition(int cellWidth, int cellHeight, int widthGap, int heightGap,
                int paddingTop, int paddingLeft, boolean fixedSize) {
            // An unlocked child keeps its x, y, width and height as they were set.
            if (!isLockedToGrid) {
                return;
            }
            final int myCellX = useTmpCoords ? tmpCellX : cellX;
            final int myCellY = useTmpCoords ? tmpCellY : cellY;
            // A span of 2 with cellWidth 235 and widthGap 20 covers 2 * 235 + 20 = 490 px.
            int areaWidth = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap;
            int areaHeight = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap;
            int areaLeft = paddingLeft + myCellX * (cellWidth + widthGap);
            int areaTop = paddingTop + myCellY * (cellHeight + heightGap);
            // A fixed-size child of width 200 in that 490 px area is offset by 145 px; without a
            // fixed size the area minus the margins becomes the child's size.
            if (fixedSize && width > 0 && height > 0) {
                x = areaLeft + (areaWidth - width) / 2;
                y = areaTop + (areaHeight - height) / 2;
            } else {
                width = areaWidth - leftMargin - rightMargin;
                height = areaHeight - topMargin - bottomMargin;
                x = areaLeft + leftMargin;
                y = areaTop + topMargin;
            }
        }

        public int getCellHSpan() {
            return cellHSpan;
        }

        public int getCellVSpan() {
            return cellVSpan;
        }

        public void setCellHSpan(int span) {
            cellHSpan = span;
        }

        public void setCellVSpan(int span) {
            cellVSpan = span;
        }

        public int getSpanX() {
            return cellHSpan;
        }

        public int getSpanY() {
            return cellVSpan;
        }

        public void setSpanX(int span) {
            cellHSpan = span;
        }

        public void setSpanY(int span) {
            cellVSpan = span;
        }

        public int getTmpCellX() {
            return tmpCellX;
        }

        public int getTmpCellY() {
            return tmpCellY;
        }

        public void setTmpCellX(int tmpCellX) {
            this.tmpCellX = tmpCellX;
        }

        public void setTmpCellY(int tmpCellY) {
            this.tmpCellY = tmpCellY;
        }

        public int getTempCellX() {
            return tmpCellX;
        }

        public int getTempCellY() {
            return tmpCellY;
        }

        public boolean isUseTmpCoords() {
            return useTmpCoords;
        }

        public void setUseTmpCoords(boolean useTmpCoords) {
            this.useTmpCoords = useTmpCoords;
        }

        public void setDropped(boolean dropped) {
            this.dropped = dropped;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "(" + cellX + ", " + cellY + ") span " + cellHSpan + "x" + cellVSpan
                    + (useTmpCoords ? " tmp (" + tmpCellX + ", " + tmpCellY + ")" : "");
        }
    }
}
