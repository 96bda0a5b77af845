/*
 * Base for floating panels that live as children of the launcher's drag layer and track whether
 * they are open. Static lookups scan the drag layer from its last child to its first and return
 * the first open view whose subclass accepts the requested type. Closing hands the animation to
 * the subclass and then clears the open flag.
 */
package com.evmerel.fenvatec.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;

public abstract class VSAbstractFloatingView extends LinearLayout implements FloatingView {

    protected boolean open;

    public VSAbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSAbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract boolean isOfType(int type);

    /**
     * Returns null when there is no launcher, no drag layer or no open match. The cast to T is
     * unchecked, so a caller expecting the wrong subclass gets a ClassCastException at the call
     * site.
     */
    protected static <T extends VSAbstractFloatingView> T findOpenView(int type) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return null;
        }
        FenvaTecDragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return null;
        }
        // Scanning from the highest index finds the child drawn last, the topmost one, first.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; --i) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof VSAbstractFloatingView) {
                VSAbstractFloatingView view = (VSAbstractFloatingView) child;
                if (view.isOfType(type) && view.isOpen()) {
                    return (T) view;
                }
            }
        }
        return null;
    }

    public static void closeView(int type) {
        VSAbstractFloatingView view = findOpenView(type);
        if (view != null) {
            view.close(true);
        }
    }

    public static VSAbstractFloatingView getOpenView(int type) {
        return findOpenView(type);
    }

    public static VSAbstractFloatingView getTopOpenView() {
        // Passes 2047 to each child's isOfType, so which views count is decided by the subclasses.
        return getOpenView(2047);
    }

    /**
     * Consuming every touch keeps events from falling through the panel to views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    public final void close(boolean animate) {
        // The flag is cleared only after animateClose returns, so isOpen still reports true while
        // the subclass starts its close animation.
        animateClose(animate);
        open = false;
    }

    protected void onCloseComplete() {
    }

    protected abstract void animateClose(boolean animate);

    public final boolean isOpen() {
        return open;
    }

    /**
     * Default of null means the view offers no accessibility target unless a subclass overrides
     * this.
     */
    protected Pair<View, String> getAccessibilityTarget() {
        return null;
    }
}
