/*
 * Stand-in for com.vivo.common.MarkupView, the device maker's bottom action bar widget (in its
 * framework; served by no registry): a bar of text buttons along the bottom of a page. The
 * delete layout has one button on the left.
 */
package com.vivo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class MarkupView extends LinearLayout {

    private Button mLeftButton;

    public MarkupView(Context context) {
        this(context, null);
    }

    public MarkupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Lays the bar out with one button, on the left.
     */
    public void initDeleteLayout() {
        removeAllViews();
        mLeftButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        addView(mLeftButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * The left button, or null before a layout was set up.
     */
    public Button getLeftButton() {
        return mLeftButton;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mLeftButton != null) {
            mLeftButton.setEnabled(enabled);
        }
    }
}
