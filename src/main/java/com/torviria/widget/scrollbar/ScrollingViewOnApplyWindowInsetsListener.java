/*
 * Adds system window insets to a view's padding, using the padding the view had at construction as
 * a fixed base, and forwards the left, right and bottom insets to an optional fast scroller. The
 * constructor snapshots the view's padding into paddingRect. Each onApplyWindowInsets call
 * rebuilds the padding from that snapshot, so repeated inset dispatches do not pile up.
 */
package com.torviria.widget.scrollbar;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.scroll.ScrollEffect;

/**
 * @Description: 管理 ScrollingView 的填充参数，确保正确应用窗口填充更改。
 */
public class ScrollingViewOnApplyWindowInsetsListener implements OnApplyWindowInsetsListener {
    /** 用于保存 ScrollingView 的边距参数的 Rect 对象。 */
    @NonNull
    public final Rect paddingRect = new Rect();

    /** 当窗口填充发生变化时用于更新快速滚动部件的边距。 */
    @Nullable
    public final ScrollEffect fastScroller;

    /**
     * 构造函数，用于初始化监听器。
     *
     * @param scrollingView 将应用窗口填充的 ScrollingView。
     * @param scroller 用于处理窗口填充更改的快速滚动部件（可以为 null）。
     */
    public ScrollingViewOnApplyWindowInsetsListener(
            @Nullable View scrollingView, @Nullable ScrollEffect scroller) {
        // With a null view the base padding stays all zero, as it does in the no-argument
        // constructor.
        if (scrollingView != null)
            paddingRect.set(scrollingView.getPaddingLeft(), scrollingView.getPaddingTop(),
                    scrollingView.getPaddingRight(), scrollingView.getPaddingBottom());
        fastScroller = scroller;
    }

    /**
     * 构造函数，用于初始化监听器（不传入 ScrollingView 和快速滚动部件）。
     */
    public ScrollingViewOnApplyWindowInsetsListener() {
        this(null, null);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The top inset is never added, so top padding keeps its base value. Example: a base left
        // of 16 and a left inset of 24 give a left padding of 40, and a later call with an inset
        // of 0 restores 16.
        v.setPadding(paddingRect.left + insets.getSystemWindowInsetLeft(), paddingRect.top,
                paddingRect.right + insets.getSystemWindowInsetRight(),
                paddingRect.bottom + insets.getSystemWindowInsetBottom());

        if (fastScroller != null) {
            // Top is passed as 0 to match the padding above, which also ignores the top inset.
            fastScroller.setInsets(insets.getSystemWindowInsetLeft(), 0,
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }

        // The insets are returned unchanged rather than consumed.
        return insets;
    }
}
