package com.torviria.widget.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import app.scroll.ScrollEffect;
import app.scroll.ScrollEffectBuilder;

/**
 * VFastScrollView是一个继承自ScrollView的自定义视图，提供了快速滚动功能。
 * <p> 该视图类包含一个快速滚动器，用于处理滚动事件、滚动条显示、触摸事件等。</p>
 */
public class VFastScrollView extends ScrollView {
    /**
     * Range saved at layout and while at the top. onScrollChanged compares it with the live range
     * to detect growth.
     */
    private int mVerticalScrollRange = 0;
    /**
     * Created lazily by setFastScrollBarEnabled or setScrollBarEnabled. Every other setter is a
     * no-op while it is null.
     */
    private ScrollEffect mFastScroll = null;

    /**
     * 构造函数。
     *
     * @param context 上下文
     */
    public VFastScrollView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * 构造函数。
     *
     * @param context 上下文
     * @param attrs XML 属性集
     */
    public VFastScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 构造函数。
     *
     * @param context 上下文
     * @param attrs XML 属性集
     * @param defStyleAttr 默认样式属性
     */
    public VFastScrollView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 构造函数。
     *
     * @param context 上下文
     * @param attrs XML 属性集
     * @param defStyleAttr 默认样式属性
     * @param defStyleRes 默认样式资源
     */
    public VFastScrollView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private ScrollEffect createFastScroller(){
        // Starts with zero padding. setScrollbarPadding can adjust the track later, but only after
        // creation.
        return new ScrollEffectBuilder(this).setPadding(0,0,0,0).loadDrawables().build();
    }
    /**
     * 初始化视图。设置一些视图属性。
     */
    private void init() {
        // 禁用默认的垂直滚动条
        setVerticalScrollBarEnabled(false);
        // Lets the view be resized to make room when a soft input window opens.
        setScrollContainer(true);
    }

    /**
     * 重写 computeScroll 方法以获取和存储垂直滚动范围。
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // The saved range is refreshed only at the top, so range growth while scrolled stays
        // visible to onScrollChanged.
        if (getScrollY() == 0) {
            mVerticalScrollRange = getVerticalScrollRange();
        }
    }

    /**
     * getHorizontalScrollOExtent：获取水平滚动可见范围。
     *
     * @return 水平滚动可见范围。
     */
    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    /**
     * getHorizontalScrollOffset：获取水平滚动偏移量。
     *
     * @return 水平滚动偏移量。
     */
    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    /**
     * getHorizontalScrollRange：获取水平滚动范围。
     *
     * @return 水平滚动范围。
     */
    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    /**
     * getVerticalScrollExtent：获取垂直滚动可见范围。
     *
     * @return 垂直滚动可见范围。
     */
    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    /**
     * getVerticalScrollOffset：获取垂直滚动偏移量。
     *
     * @return 垂直滚动偏移量。
     */
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /**
     * getVerticalScrollRange：获取垂直滚动范围。
     *
     * @return 垂直滚动范围。
     */
    public int getVerticalScrollRange() {
        // Content that fit the view when saved keeps reporting the saved range. Otherwise the live
        // range is returned.
        return mVerticalScrollRange > computeVerticalScrollExtent() ? computeVerticalScrollRange() : mVerticalScrollRange;
    }

    /**
     * onLayout：重写 onLayout 方法以获取和存储垂直滚动范围，并刷新快速滚动器。
     *
     * @param changed 是否有改变。
     * @param l 左边界。
     * @param t 上边界。
     * @param r 右边界。
     * @param b 下边界。
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 获取垂直滚动范围并存储
        mVerticalScrollRange = computeVerticalScrollRange();
        // Refresh runs after the new range is stored, so the scroller never sees the range from
        // the previous layout.
        if (mFastScroll != null) {
            mFastScroll.refresh();
        }
    }

    /**
     * onScrollChanged：重写 onScrollChanged 方法以处理滚动事件并更新快速滚动器。
     *
     * @param l 左边界。
     * @param t 上边界。
     * @param oldl 旧左边界。
     * @param oldt 旧上边界。
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFastScroll != null) {
            // A negative scrollY is over-scroll past the top, and the scroller receives it as a
            // positive distance.
            if (getScrollY() < 0)
                mFastScroll.onScrolled(-getScrollY());
            else if (getVerticalScrollRange() > mVerticalScrollRange) {
                // The live range grew past the saved one, so the negative difference is passed.
                // Example: saved 2000, live 2300 gives onScrolled(-300).
                mFastScroll.onScrolled(mVerticalScrollRange - getVerticalScrollRange());
            }else {
                // No over-scroll and no range growth, so the thumb is only repositioned.
                mFastScroll.refresh();
            }
        }
    }

    /**
     * onTouchEvent：重写 onTouchEvent 方法以处理触摸事件。
     *
     * @param event 触摸事件。
     * @return 是否处理事件。
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // 如果触摸事件由快速滚动器处理，返回 true
        if (mFastScroll != null && mFastScroll.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置是否启用快速滚动器。
     *
     * @param enable 是否启用。
     */
    public void setFastScrollBarEnabled(boolean enable) {
        if(mFastScroll == null){
            // Created on first use. Later calls reuse the same scroller and only toggle its state.
            mFastScroll = createFastScroller();
        }
        mFastScroll.setEnabled(enable);
    }

    /**
     * 设置是否显示快速滚动器。
     *
     * @param show 是否显示。
     */
    public void setFastScrollBarShow(boolean show){
        if(mFastScroll == null){
            // Ignored until an enable setter has created the scroller, and the request is not kept
            // for later.
            return;
        }
        mFastScroll.setVisible(show);
    }

    /**
     * setPopupViewAnimationDelta：设置弹出视图动画的增量。
     *
     * @param palpha 弹出视图动画的增量。
     */
    public void setPopupViewAnimationDelta(int palpha) {
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setPopupAnimationDelta(palpha);
    }

    /**
     * setScrollBarEnabled：设置是否启用滚动条。
     *
     * @param enable 是否启用滚动条。
     */
    public void setScrollBarEnabled(boolean enable) {
        if(mFastScroll == null){
            // Creating the scroller here also makes the show, popup and padding setters take
            // effect.
            mFastScroll = createFastScroller();
        }
        mFastScroll.setBarEnabled(enable);
    }

    /**
     * 设置是否显示滚动条。
     *
     * @param show 是否显示。
     */
    public void setScrollBarShow(boolean show){
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setBarVisible(show);
    }

    /**
     * Has no effect before an enable setter runs. The padding is not stored for a scroller created
     * afterwards.
     */
    public void setScrollbarPadding(int top, int bottom){
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setScrollbarPadding(top, bottom);
    }

    /**
     * setTextPopupViewEnabled：设置是否启用文本弹出视图。
     *
     * @param enable 是否启用文本弹出视图。
     */
    public void setTextPopupViewEnabled(boolean enable) {
        if(mFastScroll == null){
            return;
        }
        mFastScroll.setTextPopupEnabled(enable);
    }
}
