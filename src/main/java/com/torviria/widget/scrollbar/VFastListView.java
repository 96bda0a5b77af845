/*
 * ListView that hides the built-in vertical scroll bar and routes scroll, layout and touch events
 * through a ScrollEffect that is created on demand. Only setFastScrollBarEnabled and
 * setScrollBarEnabled build the scroller, and the other setters do nothing until one of them has
 * run. Touch events reach the scroller first, and the list gets only the ones it does not handle.
 * onLayout caches the range that getVerticalScrollRange compares with the current extent.
 * seekToScrollOffset maps a thumb offset back to an item position.
 */
package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scroll.ScrollEffect;
import app.scroll.ScrollEffectBuilder;

/**
 * VFastListView 是一个继承自 ListView 的自定义视图，它添加了快速滚动功能。
 * 触摸事件会先交给快速滚动器处理。
 */
public class VFastListView extends ListView {
    /**
     * Vertical scroll range cached at the last layout. It is 0 until the first layout pass.
     */
    public int verticalScrollRange = 0;
    /**
     * Null until an enable setter creates it. While it is null, the overrides behave like a plain
     * ListView.
     */
    public ScrollEffect fastScroller = null;

    /**
     * 构造函数。
     *
     * @param context 上下文
     * @param attrs XML 属性集
     * @param defStyleAttr 默认样式属性
     */
    public VFastListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VFastListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final ScrollEffect createFastScroller(ListView listView){
        // Builds a scroller for the given list with zero padding and its drawables loaded.
        return new ScrollEffectBuilder(listView).setPadding(0,0,0,0).loadDrawables().build();
    }

    public final void init() {
        // Turns off the platform vertical scroll bar so it does not appear alongside the
        // scroller's bar.
        setVerticalScrollBarEnabled(false);
        setScrollContainer(true);
    }

    /**
     * 根据快速滚动位置计算并滚动到相应的列表项。
     *
     * @param position 未使用
     * @param offset 偏移量
     */
    public void seekToScrollOffset(int position, int offset) {
        // Requires fastScroller to be non-null. Makes the offset relative to the top of the track.
        offset -= fastScroller.getTopPadding();
        // Scales the offset linearly over the track height to an item index, and integer division
        // truncates the result. Example: 100 items, height 1000, zero paddings and zero scrollbar
        // offset, and offset 250 give 100 * 250 / 1000 = 25.
        int scroll = getCount() * offset
                / (getHeight() - fastScroller.getBottomPadding() - fastScroller.getTopPadding() - fastScroller.getScrollbarOffset());
        // An offset at or above the top of the track selects item 0.
        setSelection(offset <= 0 ? 0 : scroll);
    }

    /**
     * 重写 computeScroll 方法以响应滚动事件。
     * 当滚动距离不为零时，通知快速滚动器处理滚动事件的逻辑。
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Reports the view's own scrollY shift to the scroller with its sign flipped. A scrollY of
        // 0 sends nothing.
        if (getScrollY() != 0 && fastScroller != null)
            fastScroller.onScrolled(-getScrollY());
    }

    public int getHorizontalScrollOExtent(){
        return computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollOffset(){
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollRange(){
        return computeHorizontalScrollRange();
    }

    public int getVerticalScrollExtent(){
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollOffset(){
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollRange(){
        // When the cached range exceeds the current extent, the live range is computed. Otherwise
        // the cached value is returned. Example: a cached 500 with an extent of 800 returns 500.
        return verticalScrollRange > computeVerticalScrollExtent() ? computeVerticalScrollRange() : verticalScrollRange;
    }

    /**
     * 重写 onLayout 方法以获取和存储垂直滚动范围。
     * 当视图进行布局时，记录当前的垂直滚动范围。
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Caches the range after layout so that getVerticalScrollRange has a baseline to compare
        // against.
        verticalScrollRange = computeVerticalScrollRange();
    }

    /**
     * 重写 onScrollChanged 方法以刷新滚动条。
     * 当滚动位置改变时，刷新快速滚动条位置。
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fastScroller != null) {
            // Asks the scroller to refresh after every scroll change.
            fastScroller.refresh();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // When the scroller returns true, the list never sees the event, so a gesture the scroller
        // claims does not also scroll the list.
        if (fastScroller != null && fastScroller.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setFastScrollBarEnabled(boolean enabled) {
        // The enable setters create the scroller on first use.
        if(fastScroller == null){
            fastScroller = createFastScroller(this);
        }
        fastScroller.setEnabled(enabled);
    }

    public void setFastScrollBarShow(boolean show){
        // The show, popup and text setters do nothing before the scroller exists, so call an
        // enable setter first.
        if(fastScroller == null){
            return;
        }
        fastScroller.setVisible(show);
    }

    public void setPopupViewAnimationDelta(int delta) {
        if(fastScroller == null){
            return;
        }
        fastScroller.setPopupAnimationDelta(delta);
    }

    public void setScrollBarEnabled(boolean enabled) {
        if(fastScroller == null){
            fastScroller = createFastScroller(this);
        }
        fastScroller.setBarEnabled(enabled);
    }

    public void setScrollBarShow(boolean show){
        if(fastScroller == null){
            return;
        }
        fastScroller.setBarVisible(show);
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        if(fastScroller == null){
            return;
        }
        fastScroller.setTextPopupEnabled(enabled);
    }
}
