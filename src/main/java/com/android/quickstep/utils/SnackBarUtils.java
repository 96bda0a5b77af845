package com.android.quickstep.utils;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;

/**
 * The snackbar recents shows (one at a time); cleared when recents is reset.
 */
public class SnackBarUtils {
    /**
     * Weak, so a snackbar is not kept alive here; once it is collected, clear finds null and does
     * nothing.
     */
    private static WeakReference<Snackbar> sShowing;

    public static void show(Snackbar snackbar) {
        // Dismisses the one shown before, so at most one is on screen.
        clear();
        sShowing = new WeakReference<>(snackbar);
        snackbar.show();
    }

    public static void clear() {
        Snackbar snackbar = sShowing == null ? null : sShowing.get();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        sShowing = null;
    }
}
