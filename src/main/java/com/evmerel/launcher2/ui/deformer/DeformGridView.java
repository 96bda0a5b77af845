/*
 * Builds a grid of fixed-height child views from a DeformGridAdapter. setAdapter clears the
 * existing children, then asks the adapter for one view per position and adds each view with
 * margins and a height read from dimension resources. The item height and edge margin are loaded
 * in the constructor, and setAdapter reloads them if either one is not positive.
 */
package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.evmerel.launcher2.R;
import log2.Logger;

public class DeformGridView extends GridLayout {
    private int mItemViewHeight;
    private int mItemEdgeMargin;

    public DeformGridView(Context context) {
        this(context, null);
    }

    public DeformGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();
        if (null != res) {
            mItemViewHeight = res.getDimensionPixelOffset(R.dimen.deform_panel_wallpaper_style_item_height);
            mItemEdgeMargin = res.getDimensionPixelOffset(R.dimen.deform_panel_wallpaper_style_item_edge_margin);
        }
    }

    /**
     * An adapter that is null or empty leaves the grid with no children, because removeAllViews
     * has already run.
     */
    public void setAdapter(DeformGridAdapter adapter) {
        removeAllViews();
        if (adapter == null || adapter.getCount() <= 0) {
            Logger.debug("DeformGridView", "setAdapter error");
            return;
        }
        Logger.debug("DeformGridView", "setAdapter " + adapter.getCount());

        // This is a fallback for when the constructor got no Resources. It also reloads both
        // values if one of them really resolves to 0.
        if (mItemViewHeight <= 0 || mItemEdgeMargin <= 0) {
            Logger.debug("DeformGridView", "mItemViewHeight or mItemEdgeMargin = 0");
            mItemViewHeight = getResources().getDimensionPixelOffset(R.dimen.deform_panel_wallpaper_style_item_height);
            mItemEdgeMargin = getResources().getDimensionPixelOffset(R.dimen.deform_panel_wallpaper_style_item_edge_margin);
        }

        for (int pos = 0; pos < adapter.getCount(); pos++) {
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.setMarginStart(mItemEdgeMargin);
            // A column count of 0 (undefined) uses 2 as the divisor. With 3 columns, positions 0,
            // 3 and 6 get an end margin, so each item that starts a row has margins on both sides.
            // Every other item has only a start margin.
            if (pos % (getColumnCount() == 0 ? 2 : getColumnCount()) == 0) {
                lp.setMarginEnd(mItemEdgeMargin);
            }
            lp.height = mItemViewHeight;
            Logger.debug("DeformGridView", "lp.height: " + lp.height);
            // The grid is passed as the parent so the adapter can inflate against it. The view is
            // attached by addView on the next line, not by the adapter.
            View child = adapter.getView(pos, this);
            addView(child, lp);
        }

        requestLayout();
    }
}
