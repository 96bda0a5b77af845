package com.evmerel.launcher2.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.DragLayer;

import app.launcher.accessibility.TalkBackManager;

/**
 * A view that floats over the launcher's drag layer (the icon popup and the guide popups) and can
 * be closed. Each kind says with isOfType which type bits it has; the static helpers find the
 * open one among the drag layer's children, topmost first.
 */
public abstract class AbstractFloatingView extends LinearLayout implements ControllerTouchInterceptor {
    /**
     * These are bit flags, so queries pass a mask and a view matches when isOfType accepts it. A
     * new type needs its own bit and a place in TYPE_ALL, or getTopOpenView will not find it.
     */
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_ACTION_POPUP = 1 << 1;
    public static final int TYPE_ALL = TYPE_FOLDER | TYPE_ACTION_POPUP;

    /**
     * close() clears this only after handleClose has run, so handleClose still sees the view as
     * open.
     */
    public boolean mIsOpen;

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Closes the view; a view already closed stays as it is. */
    public final void close(boolean animate) {
        // Repeated close calls run handleClose only once.
        if (!mIsOpen) {
            return;
        }
        handleClose(animate);
        mIsOpen = false;
    }

    public abstract void handleClose(boolean animate);

    public abstract boolean isOfType(int type);

    /** Records a user action (a command code) done on this view. */
    public abstract void logActionCommand(int command);

    public boolean isOpen() {
        return mIsOpen;
    }

    /** The view accessibility focus goes to when this opens, with its announcement; none here. */
    public Pair<View, String> getAccessibilityTarget() {
        return null;
    }

    /**
     * Once the view has opened, its accessibility target announces itself and takes the
     * accessibility focus. Nothing happens while TalkBack is off or when there is no target.
     */
    public void announceAccessibilityChanges() {
        Pair<View, String> target = getAccessibilityTarget();
        if (target == null || target.first == null || !TalkBackManager.getInstance().isEnabled()) {
            return;
        }
        // A null announcement skips the spoken text, but the window event below is still sent.
        if (target.second != null) {
            target.first.announceForAccessibility(target.second);
        }
        target.first.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // A view that is no longer open does not take the accessibility focus.
        if (mIsOpen) {
            target.first.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    /** The topmost open view of one of the given types on the launcher's drag layer, or null. */
    public static AbstractFloatingView getOpenView(int type) {
        Launcher launcher = Launcher.getInstance();
        // Without a launcher or its drag layer there is no open view to find.
        if (launcher == null) {
            return null;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return null;
        }
        // Later children draw over earlier ones, so walking from the last child returns the
        // topmost match.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type) && view.isOpen()) {
                    return view;
                }
            }
        }
        return null;
    }

    public static AbstractFloatingView getTopOpenView() {
        return getOpenView(TYPE_ALL);
    }

    /** Closes the open view of the given types, without animation. */
    public static void closeOpenContainer(int type) {
        AbstractFloatingView view = getOpenView(type);
        // Only the topmost match is closed; other open views of the same types stay open.
        if (view != null) {
            view.close(false);
        }
    }
}
