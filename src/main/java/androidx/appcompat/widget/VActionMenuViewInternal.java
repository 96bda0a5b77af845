package androidx.appcompat.widget;

import android.content.Context;

/** The menu of VToolbarInternal; ToolbarViewHelper finds its items by id. */
public class VActionMenuViewInternal extends ActionMenuView {

    /**
     * Only the context constructor exists; VToolbarInternal creates it in code.
     */
    public VActionMenuViewInternal(Context context) {
        super(context);
    }
}
