package com.google.android.material.snackbar;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * The bottom bar that VSnackbarInternal builds on: material's BaseTransientBottomBar (show, dismiss,
 * duration, animation mode, behaviour) with its own base layout. Lives in material's package
 * because the base layout and its constructor are reachable only from here.
 */
public abstract class VBaseTransientBottomBarInternal<B extends VBaseTransientBottomBarInternal<B>>
        extends BaseTransientBottomBar<B> {

    /**
     * Protected: a subclass must supply the content and the callback that animates it.
     */
    protected VBaseTransientBottomBarInternal(@NonNull ViewGroup parent, @NonNull View content,
            @NonNull com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
        // Material places the content inside the bar's base layout. Its show and hide animations
        // call contentViewCallback.
        super(parent, content, contentViewCallback);
    }

    /** The behaviour that lets the bar be swiped away inside a CoordinatorLayout. */
    public static class Behavior extends BaseTransientBottomBar.Behavior {
        public Behavior() {
            super();
        }
    }
}
