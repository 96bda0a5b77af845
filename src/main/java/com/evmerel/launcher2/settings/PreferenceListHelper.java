package com.evmerel.launcher2.settings;

import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives the list of a settings fragment the look of the launcher's settings screens: no divider
 * lines between rows, no item change animation and no over-scroll glow, with the last rows able
 * to scroll under the bottom padding.
 */
public class PreferenceListHelper {

    /** Applies the list look to the fragment; does nothing before its list view exists. */
    public void apply(PreferenceFragmentCompat fragment) {
        if (fragment == null) {
            return;
        }
        // The divider settings go through the fragment and run even when the list view does not
        // exist yet; only the list changes below need it.
        fragment.setDivider(null);
        fragment.setDividerHeight(0);
        RecyclerView listView = fragment.getListView();
        if (listView == null) {
            return;
        }
        listView.setItemAnimator(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Rows may draw into the padding, so the last rows scroll under the bottom padding instead
        // of being clipped at it.
        listView.setClipToPadding(false);
    }
}
