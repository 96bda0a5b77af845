/*
 * A floating view with no behaviour of its own: closing does nothing, it matches no type, never
 * intercepts controller touches and logs no commands.
 */
package com.evmerel.launcher2.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DeformGuidePopup extends AbstractFloatingView {
    public DeformGuidePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeformGuidePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void handleClose(boolean animate) {

    }

    @Override
    public boolean isOfType(int type) {
        // Returning false for every type means no type query finds this view.
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void logActionCommand(int command) {

    }
}
