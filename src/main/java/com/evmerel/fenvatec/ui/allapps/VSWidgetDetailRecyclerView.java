/*
 * A RecyclerView for the widget detail list that adds a smooth return to the first position.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.fenvatec.util.log.Logger;

public class VSWidgetDetailRecyclerView extends RecyclerView {
    public VSWidgetDetailRecyclerView(Context context) {
        this(context, null);
    }

    public VSWidgetDetailRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSWidgetDetailRecyclerView(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void scrollToTopSmooth() {
        Logger.debug("Launcher.WidgetDetailRecyclerView", "scrollToTopSmooth");
        // Assumes a LinearLayoutManager; any other manager type throws ClassCastException here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // Already at the top, nothing to scroll
        if (layoutManager != null && layoutManager.p() == 0) {
            return;
        }
        smoothScrollToPosition(0);
    }
}
