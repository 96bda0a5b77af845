/*
 * A floating view that matches no type, does nothing when asked to close, and consumes no touch
 * events, so it adds no behaviour beyond what its parent class provides.
 */
package com.evmerel.fenvatec.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VSDeformGuidePopup extends VSAbstractFloatingView {


    public VSDeformGuidePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSDeformGuidePopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isOfType(int type) {
        return false;
    }

    @Override
    protected void animateClose(boolean animate) {

    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        return false;
    }
}
