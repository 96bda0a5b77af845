/*
 * Dock bar for the explore screen; it adds no behaviour and passes its constructor arguments
 * unchanged to FenvaTecHotseat.
 */
package com.evmerel.fenvatec.exploredesktop.ui.hotseat;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.fenvatec.ui.hotseat.FenvaTecHotseat;

/**
 * 探索界面的dock栏
 */
public class VSExploreFenvaTecHotseat extends FenvaTecHotseat {
    public VSExploreFenvaTecHotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSExploreFenvaTecHotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
