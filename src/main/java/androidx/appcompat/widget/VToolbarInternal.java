package androidx.appcompat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The toolbar row inside VToolbar: navigation button, title and subtitle from Toolbar, and the
 * menu in a VActionMenuViewInternal at the end.
 */
public class VToolbarInternal extends Toolbar {
    private final VActionMenuViewInternal menuView;

    public VToolbarInternal(Context context) {
        super(context);
        menuView = new VActionMenuViewInternal(context);
        // A child of the toolbar itself, full height, placed at the end by the END gravity.
        addView(menuView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public VActionMenuViewInternal getMenuView() {
        return menuView;
    }

    /** The navigation button, once a navigation icon is set. */
    public ImageButton getNavButton() {
        // Returns the first ImageButton child, or null when there is none.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton && child.getParent() == this) {
                return (ImageButton) child;
            }
        }
        return null;
    }

    /** The TextView that shows this text, once a title or subtitle is set. */
    public TextView findTextView(CharSequence text) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Matches by text content and returns the first TextView whose text equals it; a null
            // text never matches.
            if (child instanceof TextView && !(child instanceof ImageButton) && text != null
                    && text.toString().contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
