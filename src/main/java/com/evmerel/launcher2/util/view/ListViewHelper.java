package com.evmerel.launcher2.util.view;

import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

/**
 * Finds the ListView of a framework PreferenceFragment, whose getListView is hidden: the list
 * is the view with the id android.R.id.list inside the fragment's view.
 */
public final class ListViewHelper {
    private ListViewHelper() {
    }

    /** The fragment's preference list, or null when the fragment has no view yet. */
    public static ListView getListView(PreferenceFragment fragment) {
        if (fragment == null) {
            return null;
        }
        View root = fragment.getView();
        if (root == null) {
            return null;
        }
        // The framework's preference layout gives its list the id android.R.id.list.
        View list = root.findViewById(android.R.id.list);
        // Another view type under that id gives null rather than a ClassCastException.
        return list instanceof ListView ? (ListView) list : null;
    }
}
