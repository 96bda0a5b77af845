/*
 * A RelativeLayout that only stores an open/closed flag for callers to set and read; nothing in
 * this class uses the flag for layout or drawing.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VSAllAppGroupRelLayout extends RelativeLayout {

    /**
     * Starts as false until setOpen is called.
     */
    private boolean open;

    public VSAllAppGroupRelLayout(Context context) {
        super(context);
    }

    public VSAllAppGroupRelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSAllAppGroupRelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
