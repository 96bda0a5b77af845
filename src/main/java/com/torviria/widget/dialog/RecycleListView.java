package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a list dialog. Its top and bottom padding make room when no title or no buttons
 * border it; with a scrollable title the title scrolls away with it.
 */
public class RecycleListView extends ListView {
    private final int edgePadding;
    private boolean titleScrollable;

    public RecycleListView(Context context) {
        this(context, null);
    }

    public RecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgePadding = getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title);
    }

    /** Pads the edges that neither a title (top) nor a button panel (bottom) borders. */
    public void c(boolean hasTopPanel, boolean hasButtonPanel) {
        // A scrollable title counts as a top panel. Each open edge gets edgePadding, so with a
        // title and no buttons only the bottom is padded.
        setPadding(getPaddingLeft(), hasTopPanel || titleScrollable ? 0 : edgePadding, getPaddingRight(),
                hasButtonPanel ? 0 : edgePadding);
    }

    public void setTitleScrollable(boolean titleScrollable) {
        // Takes effect at the next c call; padding is not redone here.
        this.titleScrollable = titleScrollable;
    }

    /** Scrolls the list's content by y pixels. */
    public void b(int x, int y) {
        scrollListBy(y);
    }

    /**
     * These expose the protected compute methods so outside code can track the list's scroll.
     */
    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }
}
