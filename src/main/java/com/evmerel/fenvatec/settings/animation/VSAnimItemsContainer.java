/*
 * Lays children out on a fixed grid of 4 columns and 1 row instead of in a linear flow. Children
 * enter through addViewAt or addViewSpanning, which store cell coordinates and spans in this
 * class's LayoutParams and hand off to attachView. onMeasure splits the padded content area into
 * equal cells, and each child's params then compute its pixel size and offset. onLayout places
 * children at those offsets. Every visible child must carry these LayoutParams, because onLayout
 * casts them without checking.
 */
package com.evmerel.fenvatec.settings.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class VSAnimItemsContainer extends LinearLayout {
    private Context context;

    private int columns = 4;
    private int rows = 1;
    private int cellWidth;
    private int cellHeight;

    public VSAnimItemsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSAnimItemsContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public boolean addViewAt(View child, int cellX, int cellY) {
        return addViewSpanning(child, cellX, cellY, 1, 1);
    }

    public boolean addViewSpanning(View child, int cellX, int cellY, int sizeX, int sizeY) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        LayoutParams lp;
        // Existing params of this class are reused, so any margins set earlier survive. Anything
        // else is replaced with new MATCH_PARENT params, whose size onMeasure overwrites.
        if (params != null && ((params instanceof LayoutParams))) {
            lp = (LayoutParams) params;
            lp.cellX = cellX;
            lp.cellY = cellY;
            lp.cellHSpan = sizeX;
            lp.cellVSpan = sizeY;
        } else {
            lp = new LayoutParams(cellX, cellY, sizeX, sizeY);
        }
        // Index -1 appends the child, and a newly generated id gives each added view a distinct
        // id.
        boolean done = attachView(child, -1, View.generateViewId(), lp, true);
        if (!done) {
            return false;
        }

        child.setHapticFeedbackEnabled(false);
        return true;
    }

    public boolean attachView(View view, int index, int childId, LayoutParams layoutParams,
                              boolean markCells) {
        // Only the origin cell is range-checked: cellX must be 0 to 3 and cellY must be 0. A span
        // reaching past the grid is still accepted.
        if (layoutParams.cellX < 0 || layoutParams.cellX > columns - 1
                || layoutParams.cellY < 0 || layoutParams.cellY > rows - 1) {
            return false;
        }

        view.setId(childId);
        ViewGroup parent = (ViewGroup) view.getParent();
        // addView fails for a view that already has a parent, so the view is detached from its old
        // parent first.
        if (parent != null) {
            parent.removeView(view);
        }

        addView(view, index, layoutParams);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                VSAnimItemsContainer.LayoutParams lp = (VSAnimItemsContainer.LayoutParams) child.getLayoutParams();

                int childLeft = lp.x;
                childLeft += getPaddingLeft();
                int childTop = lp.y;
                childTop += getPaddingTop();
                // The right edge comes from the computed width, but the bottom runs to the
                // container's lower padding edge rather than to childTop plus the computed height.
                child.layout(childLeft, childTop, childLeft + lp.width, b - t - getPaddingBottom());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        int wcontent = widthSpecSize - paddingWidth;
        int hcontent = heightSpecSize - paddingHeight;

        // Spec sizes are used whatever the measure mode. For example, width 1080 with 40px padding
        // on each side gives 1000/4 = 250px cells, and integer division drops any remainder.
        cellWidth = wcontent / columns;
        cellHeight = hcontent / rows;

        setMeasuredDimension(widthSpecSize, heightSpecSize);

        int count = getChildCount();
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Stretch to cell sizes
            lp.computeBounds(cellWidth, cellHeight);

            int childheightSpec = MeasureSpec.makeMeasureSpec(lp.width,
                    MeasureSpec.EXACTLY);
            int childwidthSpec = MeasureSpec.makeMeasureSpec(lp.height,
                    MeasureSpec.EXACTLY);
            child.measure(childheightSpec, childwidthSpec);
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public int x;
        public int y;

        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        /**
         * Params inflated from XML keep cell 0,0 and spans of 1 until addViewSpanning sets them.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public void computeBounds(int cellWidth, int cellHeight) {
            // Spans multiply the cell size and margins shrink it. A one-cell span of 250 with 10px
            // left and right margins gives width 230.
            width = cellHSpan * cellWidth - leftMargin - rightMargin;
            height = cellVSpan * cellHeight - topMargin - bottomMargin;

            // Offsets are relative to the content area, and onLayout adds the padding. For
            // example, cellX 2 in 250px cells with leftMargin 10 gives x 510.
            x = cellWidth * cellX + leftMargin;
            y = cellHeight * cellY + topMargin;
        }

        @Override
        public String toString() {
            return "cellXY(" + cellX + ", " + cellY + ") ;wheight(" + width + ", "
                    + height + ") ;xy(" + x + ", " + y + ")";
        }
    }
}
