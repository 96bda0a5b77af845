package com.torviria.widget.button;

import android.content.Context;
import android.util.AttributeSet;

/** The button that dialogs, cards and settings screens use. */
public class VButton extends VBaseButton {

    /**
     * Adds nothing to VBaseButton; the constructors only pass through.
     */
    public VButton(Context context) {
        super(context);
    }

    public VButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
