package com.evmerel.launcher2.ui;

import com.evmerel.launcher2.popup.AbstractFloatingView;

import log2.Logger;

/**
 * Keeps the launcher's popups (shortcut popups and folders floating on the drag layer) in one place,
 * so they can all be closed when the launcher goes away.
 */
public final class PopupManager {
    private static final String TAG = "Launcher.PopupManager";

    public static volatile PopupManager instance;

    private PopupManager() {
    }

    /**
     * Double-checked locking. The volatile field makes a thread that skips the lock see the fully
     * built instance.
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Closes every open popup, without animation.
     */
    public void release() {
        AbstractFloatingView view = AbstractFloatingView.getTopOpenView();
        while (view != null) {
            Logger.d(TAG, "release closes " + view);
            view.close(false);
            // If closing leaves the same view on top, the loop stops rather than spinning on it
            // forever.
            AbstractFloatingView next = AbstractFloatingView.getTopOpenView();
            if (next == view) {
                break;
            }
            view = next;
        }
    }
}
