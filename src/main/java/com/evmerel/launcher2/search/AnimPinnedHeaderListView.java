/*
 * A ListView that draws a copy of the current group header pinned over its top edge and lets that
 * header take taps. The adapter must implement PinnedHeaderProvider. On each layout,
 * updatePinnedHeader asks it for a state for the first visible row and has it bind the header
 * view, then places the header at the top or pushed up by the next group. The header is measured
 * and laid out as an extra child that is never attached. dispatchDraw paints the list below it and
 * the header last, and onTouchEvent routes touches in the header band to it.
 */
package com.evmerel.launcher2.search;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerel.launcher2.R;
import log2.Logger;

import java.lang.reflect.Method;

/**
 * 类简述: 带有固定分组头部的ListView，头部中的展开按钮可直接响应点击
 */
public class AnimPinnedHeaderListView extends ListView {
    private PinnedHeaderProvider adapter;
    private View pinnedHeader;
    private int headerWidth;
    private int headerHeight;
    /**
     * Set by updatePinnedHeader; drawing and touch handling treat the header specially only while
     * it is true.
     */
    private boolean pinnedVisible;
    /**
     * Down position inside the header band, used on ACTION_UP to tell a tap from a drag.
     */
    private int touchDownX;
    private int touchDownY;

    public AnimPinnedHeaderListView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimPinnedHeaderListView(Context context) {
        super(context);
    }

    public void updatePinnedHeader(int firstVisibleItem) {
        if (adapter == null || pinnedHeader == null) {
            return;
        }

        // States: 0 hides the header, 1 pins it at the top, and 2 lets the first visible row's
        // bottom push it upward; any other value leaves the previous state.
        int state = adapter.getPinnedHeaderState(firstVisibleItem);
        switch (state) {
            case 0: // 不显示头部
                pinnedVisible = false;
                break;

            case 1: // 头部固定在顶部
                adapter.configurePinnedHeader(pinnedHeader, firstVisibleItem);
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                }
                pinnedVisible = true;
                break;

            case 2: // 头部被下一组推上去
                View firstView = getChildAt(0);
                int bottom = (firstView != null) ? firstView.getBottom() : 0;
                int height = pinnedHeader.getHeight();
                int y;

                // The header's bottom follows the first row's bottom once that bottom is above the
                // header height: for a bottom of 30 and a header height of 50, y is -20 and the
                // header spans -20 to 30.
                if (bottom < height) {
                    y = bottom - height;
                } else {
                    y = 0;
                }
                adapter.configurePinnedHeader(pinnedHeader, firstVisibleItem);
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(0, y, headerWidth, headerHeight + y);
                }
                pinnedVisible = true;
                break;
        }
    }

    /**
     * 通过反射读取AbsListView的holding状态
     *
     * @return true:处于holding状态
     */
    public boolean isHoldingMode() {
        boolean result = false;
        try {
            Method setAnimationExecutionMethod = AbsListView.class.getDeclaredMethod("getIsHoldingMode");
            setAnimationExecutionMethod.setAccessible(true);
            // Reads the hidden getIsHoldingMode method of AbsListView; any reflection failure is
            // logged and reported as false.
            result = ((Boolean) setAnimationExecutionMethod.invoke(this)).toString().equals("true");
        } catch (Exception e) {
            Logger.error("AnimPinnedHeaderListView", "getIsHoldingMode", e);
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (pinnedVisible && pinnedHeader != null) {
            canvas.save();
            // The list is clipped to below the header's bottom so rows never show through it, and
            // the header is then drawn last in its own band.
            canvas.clipRect(0, pinnedHeader.getBottom(), getRight(), getBottom());
            super.dispatchDraw(canvas);
            canvas.restore();

            canvas.save();
            TextView unfold = (TextView) pinnedHeader.findViewById(R.id.unfold);
            // The unfold label is set back to full opacity unless it is currently pressed.
            if (null != unfold && !unfold.isPressed()) {
                unfold.setAlpha(1f);
            }
            canvas.clipRect(0, 0, getRight(), pinnedHeader.getHeight());
            drawChild(canvas, pinnedHeader, getDrawingTime());
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            // Resets the header to the top before updatePinnedHeader applies any push-up offset
            // again.
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // The header is measured with the list's own specs but is never added as a child, so
            // its size is cached here for layout and hit-testing.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pinnedHeader == null || !pinnedVisible) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down inside the header band goes to the header and stops the parent from
                // intercepting; a down below it falls through to the list.
                if (y < headerHeight) {
                    touchDownX = x;
                    touchDownY = y;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return pinnedHeader.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                TextView textUnfold = (TextView) pinnedHeader.findViewById(R.id.unfold);

                // A tap fires the unfold label's click only if all of these hold: the up lands
                // right of the label's left edge and inside the header band, it is within 20 px of
                // the down point on both axes, and the list is not in holding mode.
                if (null != textUnfold && x > textUnfold.getLeft() && y < headerHeight && Math
                        .abs(x - touchDownX) < 20
                        && Math.abs(y - touchDownY) < 20 && !isHoldingMode()) {
                    Logger.info("AnimPinnedHeaderListView", "unfold onclick.");
                    return textUnfold.callOnClick();
                }

                // Otherwise the pressed look is cleared and the up event goes on to the list.
                if (null != textUnfold) {
                    textUnfold.setPressed(false);
                }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException when the adapter does not implement
        // PinnedHeaderProvider.
        this.adapter = (PinnedHeaderProvider) adapter;
    }

    /**
     * Assign an instance of this to {@link #setAdapter(ListAdapter)}.
     * The adapter must implement {@link PinnedHeaderProvider}.
     *
     * @param view The pinned header view.
     */
    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;

        // Disable vertical fading when the pinned header is present
        // TODO change ListView to allow separate measures for top and bottom fading edge;
        // in this particular case we would like to disable the top, but not the bottom edge.
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public interface PinnedHeaderProvider {
        void configurePinnedHeader(View header, int position);

        int getPinnedHeaderState(int position);
    }
}
