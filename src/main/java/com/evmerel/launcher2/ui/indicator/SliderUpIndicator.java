/*
 * Frame layout that reports how much of its own height is left after the child image
 * R.id.hostseat_up_indicate_image, adding the slide-up bottom margin while the launcher is in edit
 * mode.
 */
package com.evmerel.launcher2.ui.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Launcher;

public class SliderUpIndicator extends FrameLayout {

    public SliderUpIndicator(Context context) {
        super(context);
    }

    public SliderUpIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderUpIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SliderUpIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getRemainSpaceHeight() {
        // Can be null; the check below then leaves out the edit-mode margin.
        Launcher launcher = Launcher.getInstance();
        // Uses heights from the last layout pass, so both are 0 before the first layout. Example:
        // a 120 px frame with a 40 px image gives 80, and a 24 px margin in edit mode makes it
        // 104.
        int remainSpaceHeight = getHeight() - findViewById(R.id.hostseat_up_indicate_image).getHeight();
        // The change (edit) state keeps the slide-up margin below the indicator.
        if (launcher != null && launcher.isInEditMode()) {
            remainSpaceHeight += getResources().getDimensionPixelSize(R.dimen.slideup_margin_bottom);
        }
        return remainSpaceHeight;
    }
}
