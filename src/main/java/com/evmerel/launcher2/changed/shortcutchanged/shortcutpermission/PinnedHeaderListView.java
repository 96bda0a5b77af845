/*
 * A ListView that draws one extra header view over its rows, with the header's content and
 * visibility chosen by its adapter. After every layout, onLayout passes the first visible position
 * to configurePinnedHeader. That method asks the adapter for a header type, binds the header for
 * types 1 and 2, and sets headerVisible. dispatchDraw then draws the header on top of the rows
 * whenever that flag is set.
 */
package com.evmerel.launcher2.changed.shortcutchanged.shortcutpermission;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    public View headerView;
    public PinnedHeaderAdapter headerAdapter;
    public boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter given here must implement PinnedHeaderAdapter, or the cast throws
        // ClassCastException. A null adapter passes the cast and leaves headerAdapter null, which
        // keeps the header hidden.
        headerAdapter = (PinnedHeaderAdapter) adapter;
    }

    public void configurePinnedHeader(int position) {
        if (headerAdapter == null || headerView == null) {
            headerVisible = false;
            return;
        }

        // The adapter position is used directly as the section. A type other than 0, 1 or 2
        // matches no case and leaves headerVisible as it was.
        int section = position;
        // 0 hides the header, 1 and 2 bind and show it
        switch (headerAdapter.getHeaderType(section)) {
            case 0:
                headerVisible = false;
                break;
            case 1: {
                headerAdapter.bindHeader(headerView, section);
                headerVisible = true;
                break;
            }
            case 2: {
                headerAdapter.bindHeader(headerView, section);
                headerVisible = true;
                break;
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super.dispatchDraw places the header above any rows it overlaps.
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfoForItem(View view, int position, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfoForItem(view, position, info);
        boolean isSelected = isItemChecked(position);
        // Each item is reported as row "position" of a one-column collection, never as a heading,
        // and is marked selected when its position is checked.
        info.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(position, 1, 0, 1,
                false, isSelected));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int position = getFirstVisiblePosition();
        configurePinnedHeader(position);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            // Setting a header turns the fading edge off, and setting null later does not restore
            // it. requestLayout leads to onLayout, which configures the new header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public interface PinnedHeaderAdapter {

        int getHeaderType(int section);

        void bindHeader(View header, int section);
    }
}
