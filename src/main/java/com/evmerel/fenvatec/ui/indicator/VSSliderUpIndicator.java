/*
 * A FrameLayout that reports how much of its height its up-indicator image leaves free. It adds a
 * bottom-margin dimension while ChangeStateManager reports the change state.
 */
package com.evmerel.fenvatec.ui.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;

public class VSSliderUpIndicator  extends FrameLayout {

    public VSSliderUpIndicator(Context context) {
        super(context);
    }

    public VSSliderUpIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSSliderUpIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VSSliderUpIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getRemainSpaceHeight(){
        int height;

        ChangeStateManager changeStateManager = ChangeStateManager.getInstance();
        // The image must be inside this layout, or getHeight on null throws. Both heights are 0
        // before layout.
        View upIndicateImage = findViewById(R.id.hostseat_up_indicate_image);
        // Example: a 300 px view with a 40 px image leaves 260; in the change state, a 20 px
        // margin raises that to 280.
        height = getHeight() - upIndicateImage.getHeight();
        if(changeStateManager.isInChangeState()){
            // extra room below the indicator while in the change state
            height = height + getResources().getDimensionPixelSize(R.dimen.slideup_margin_bottom);
        }
        return height;
    }
}
