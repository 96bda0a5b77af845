/*
 * Lays out children on a fixed grid of columnCount by rowCount cells, four by one by default,
 * instead of stacking them the LinearLayout way. onMeasure splits the padded size evenly into
 * cells and has each child's LayoutParams turn its cell and span into a pixel size and offset.
 * onLayout then places the children at those offsets. Children need this class's LayoutParams,
 * which addViewInCell supplies, because onLayout casts to that type without a check. Start cells
 * outside the grid are refused when a view is inserted.
 */
package com.evmerel.launcher2.settings.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class AnimItemsContainer extends LinearLayout {
    public int columnCount = 4;
    public int rowCount = 1;
    public int cellWidth;
    public int cellHeight;
    public Context context;

    /**
     * Grid placement for one child: its cell and span, plus the pixelX and pixelY offsets that
     * computeLayout fills in during measure.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX = 1;
        public int spanY = 1;

        public int pixelX, pixelY;


        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Places a child at cell (cellX, cellY), spanning spanX by spanY cells.
         */
        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        /**
         * Turns cell units into pixels for a given cell size: with cells 250 wide, cellX 2, spanX
         * 1 and no margins, width is 250 and pixelX is 500. Margins shrink the size and shift the
         * offset so the child stays inside its cells.
         */
        public void computeLayout(int x, int y) {
            // spanX
            width = x * spanX - leftMargin - rightMargin;
            // spanY
            height = y * spanY - topMargin - bottomMargin;
            // cellXY
            pixelX = x * cellX + leftMargin;
            pixelY = y * cellY + topMargin;
        }

        @Override
        public String toString() {
            return "cellXY("
                    + cellX
                    + ", "
                    + cellY
                    + ") ;"
                    + "wheight("
                    + width
                    + ", "
                    + height
                    + ") ;"
                    + "xy("
                    + pixelX
                    + ", "
                    + pixelY
                    + ")";
        }

    }

    public AnimItemsContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimItemsContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Puts the view in column index and row cellNum with a one-cell span; the view is added only
     * if both fall inside the grid.
     */
    public boolean addViewAt(View view, int index, int cellNum) {
        return addViewInCell(view, index, cellNum, 1, 1);
    }

    public boolean addViewInCell(
            View view, final int cellX, final int cellY, final int spanX, final int spanY) {
        ViewGroup.LayoutParams genericLp = view.getLayoutParams();
        AnimItemsContainer.LayoutParams lp;
        // Params of this type that the view already has keep their margins and are overwritten
        // with the new cell; any other type is replaced by fresh params with zero margins.
        if (genericLp == null || !(genericLp instanceof AnimItemsContainer.LayoutParams)) {
            lp = new AnimItemsContainer.LayoutParams(cellX, cellY, spanX, spanY);
        } else {
            lp = (AnimItemsContainer.LayoutParams)genericLp;
            lp.cellX = cellX;
            lp.cellY = cellY;
            lp.spanX = spanX;
            lp.spanY = spanY;
        }

        // Each placement gives the view a newly generated id.
        int id = View.generateViewId();

        boolean insert = true;
        boolean validPlacement = placeView(view, -1, id, lp, insert);

        if (!validPlacement) {
            return false;
        }

        view.setHapticFeedbackEnabled(false);
        return true;
    }

    public boolean placeView(View child, int index, int id, AnimItemsContainer.LayoutParams lp, boolean insert) {
        if (lp.cellX < 0 || lp.cellX > columnCount - 1) {
            return false;
        }
        if (lp.cellY < 0 || lp.cellY > rowCount - 1) {
            return false;
        }

        child.setId(id);
        // The child is detached from any earlier parent first, because addView throws if the view
        // already has one; index -1 appends it after the existing children.
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeView(child);
        }
        addView(child, index, lp);
        return true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each visible child is placed at its computed offset plus padding, but its bottom edge is
        // the container's bottom padding line, not pixelY plus height, so it fills the remaining
        // height.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                AnimItemsContainer.LayoutParams lp =
                        (AnimItemsContainer.LayoutParams) child.getLayoutParams();

                child.layout(lp.pixelX + getPaddingLeft(),
                        lp.pixelY + getPaddingTop(),
                        lp.pixelX + getPaddingLeft() + lp.width,
                        (b - t) - getPaddingBottom());
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = MeasureSpec.getSize(widthMeasureSpec);
        int dh = MeasureSpec.getSize(heightMeasureSpec);

        int w = dw - (getPaddingLeft() + getPaddingRight());
        int h = dh - (getPaddingTop() + getPaddingBottom());

        // Integer division: 1080 wide with 40 padding on each side leaves 1000, giving cells 250
        // wide; with rowCount 1 each cell gets the whole padded height, and any remainder pixels
        // go unused.
        cellWidth = w / columnCount;
        cellHeight = h / rowCount;

        // The container takes the spec sizes whatever their mode, so it ends up exactly the size
        // its parent offers.
        setMeasuredDimension(dw, dh);
        final int count = getChildCount();
        final int cellWidth = this.cellWidth;
        final int cellHeight = this.cellHeight;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Children without this LayoutParams type are skipped here and are not measured.
            if (child.getLayoutParams() instanceof AnimItemsContainer.LayoutParams) {
                final AnimItemsContainer.LayoutParams lp =
                        (AnimItemsContainer.LayoutParams) child.getLayoutParams();
                lp.computeLayout(cellWidth, cellHeight);
                child.measure(
                        MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            }
        }

    }
}
