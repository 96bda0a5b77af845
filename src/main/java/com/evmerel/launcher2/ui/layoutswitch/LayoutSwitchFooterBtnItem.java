/*
 * A text button for the layout-switch footer whose look follows its press state. Each
 * drawable-state change sets the background alpha to 25 while pressed and to 51 otherwise.
 * Pressing also switches the text to the press colour.
 */
package com.evmerel.launcher2.ui.layoutswitch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evmerel.launcher2.R;

public class LayoutSwitchFooterBtnItem extends TextView {

    public LayoutSwitchFooterBtnItem(Context context) {
        this(context, null);
    }

    public LayoutSwitchFooterBtnItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutSwitchFooterBtnItem(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        setWillNotDraw(false);

    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // This assumes a background has been set on the view; without one, getBackground
            // returns null here.
            getBackground().setAlpha(25);
            setTextColor(getResources().getColor(R.color.layout_switch_preview_text_footer_color_press, null));
        } else {
            getBackground().setAlpha(51);
        }
    }

}
