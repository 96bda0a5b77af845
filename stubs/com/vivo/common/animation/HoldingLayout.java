/*
 * Stand-in for com.vivo.common.animation.HoldingLayout, the device maker's page layout with a
 * title header (in its framework; served by no registry): a vertical layout that puts a
 * BbkTitleView header above its content once inflated, gives its header views by name, and may
 * keep its children from touches while intercepting is on.
 */
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.common.BbkTitleView;

import java.util.HashMap;
import java.util.Map;

public class HoldingLayout extends LinearLayout {

    private final HashMap<String, View> mHeaderSubViews = new HashMap<>();
    private boolean mInterceptEnabled;

    public HoldingLayout(Context context) {
        this(context, null);
    }

    public HoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Adds the title header above the content, once.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (!mHeaderSubViews.containsKey("BbkTitleView")) {
            BbkTitleView titleView = new BbkTitleView(getContext());
            addView(titleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            mHeaderSubViews.put("BbkTitleView", titleView);
        }
    }

    /**
     * The header's views by name ("BbkTitleView" for the title bar).
     */
    public Map<String, View> getHeaderSubViews() {
        return mHeaderSubViews;
    }

    /**
     * While enabled, touches stop at this layout and do not reach its children.
     */
    public void setInterceptEnabled(boolean enabled) {
        mInterceptEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mInterceptEnabled || super.onInterceptTouchEvent(ev);
    }
}
