package com.evmerel.launcher2.settings;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.toolbar.VToolbar;

import log2.Logger;

/**
 * Brings a settings fragment in line with its host activity once the activity has finished its
 * own onCreate: the toolbar takes the activity's title and the preference list is rebound.
 */
public class SettingsRefresher {
    private static final String TAG = "Launcher.SettingsRefresher";

    /** Refreshes the toolbar title and the list rows of the given fragment, if it is attached. */
    public void refresh(BasePreferenceFragment fragment) {
        // A detached fragment has no activity or views to refresh, so the call is logged and
        // dropped.
        if (fragment == null || !fragment.isAdded()) {
            Logger.d(TAG, "refresh skipped, fragment not attached");
            return;
        }
        Activity activity = fragment.getActivity();
        VToolbar toolbar = fragment.getVToolbar();
        // The toolbar keeps its current title unless the activity, the toolbar and the title all
        // exist.
        if (activity != null && toolbar != null && activity.getTitle() != null) {
            toolbar.setTitle(activity.getTitle());
        }
        RecyclerView listView = fragment.getListView();
        if (listView != null && listView.getAdapter() != null) {
            // Every row is rebound, since which rows changed is not known here.
            listView.getAdapter().notifyDataSetChanged();
        }
    }
}
