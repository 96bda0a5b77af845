/*
 * Draws a header view over the top of a list. After each layout, the adapter decides from the
 * first visible row whether to show the header and fills it in. After the rows are drawn, the
 * header is painted over them. The list's adapter must also serve as the header adapter, and the
 * header view is supplied separately.
 */
package com.evmerel.fenvatec.changed.shortcutchanged.shortcutpermission;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 快捷方式列表，在顶部有悬停 header
 */
public class VSPinnedHeaderListView extends ListView {

    /**
     * The adapter of this list must also implement this contract; getHeaderState returns 0 to hide
     * the header and 1 or 2 to show it for that row.
     */
    public interface PinnedHeaderAdapter {
        int getHeaderState(int position);
        void configurePinnedHeader(View v, int position);
    }

    // 固定 header 视图
    private View pinnedHeaderView;

    // 是否显示 header
    private boolean headerVisible;

    // header adapter，提供 header 状态
    private PinnedHeaderAdapter headerAdapter;

    public VSPinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VSPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no adapter or no header view the header stays hidden; a state other than 0, 1 or 2
     * leaves the previous visibility unchanged.
     */
    public void configureHeaderForPosition(int position) {
        if (headerAdapter == null || pinnedHeaderView == null) {
            headerVisible = false;
            return;
        }
        // 0：隐藏；1、2：显示并配置 header
        switch (headerAdapter.getHeaderState(position)) {
            case 0:
                headerVisible = false;
                break;
            case 1:
            case 2:
                headerAdapter.configurePinnedHeader(pinnedHeaderView, position);
                headerVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so that it covers whatever row sits at the top.
        if (headerVisible) {
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-evaluated on every layout so the header matches the row currently at the top.
        configureHeaderForPosition(getFirstVisiblePosition());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter passed here must implement PinnedHeaderAdapter or this cast throws
        // ClassCastException; a null adapter stays null and hides the header.
        headerAdapter = (PinnedHeaderAdapter) adapter;
    }

    public void setPinnedHeaderView(View pinnedHeaderView) {
        this.pinnedHeaderView = pinnedHeaderView;
        if (pinnedHeaderView != null) {
            // 不显示淡入化效果
            setFadingEdgeLength(0);
        }
        // The new layout runs onLayout, which re-evaluates header visibility with the new view.
        requestLayout();
    }
}
