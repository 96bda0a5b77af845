/*
 * A RecyclerView for the widget detail list. It adds a position-scrolling alias and converts an
 * IllegalStateException from getLayoutManager into a logged null.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import log2.Logger;

public class WidgetDetailRecyclerView extends RecyclerView {
    private static final String TAG = "Launcher.WidgetDetailRecyclerView";

    public WidgetDetailRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetDetailRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void smoothScrollTo(int position) {
        smoothScrollToPosition(position);
    }

    @Override
    public LayoutManager getLayoutManager() {
        try {
            // Callers must handle a null result, which is returned whenever the superclass throws
            // IllegalStateException.
            return super.getLayoutManager();
        } catch (IllegalStateException e) {
            Logger.warnWithThrowable(TAG, "getLayoutManager", e);
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces every item to rebind after a configuration change. Nothing happens when no
        // adapter is set.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
