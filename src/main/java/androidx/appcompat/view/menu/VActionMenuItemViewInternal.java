package androidx.appcompat.view.menu;

import android.content.Context;
import android.util.AttributeSet;

/** An item view of VActionMenuViewInternal. */
public class VActionMenuItemViewInternal extends ActionMenuItemView {

    /**
     * Only this constructor exists, the one a layout inflater calls.
     */
    public VActionMenuItemViewInternal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
