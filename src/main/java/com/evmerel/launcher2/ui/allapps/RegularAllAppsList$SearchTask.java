/*
 * Runs one app-list search while holding the list's lock. An empty query rebuilds the full,
 * unfiltered list at once. Any other query is handed to the shortcut search manager, whose
 * callback finishes the work and ends the trace section begun here.
 */
package com.evmerel.launcher2.ui.allapps;

import android.os.Trace;
import android.text.TextUtils;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import log2.Logger;

import launcher.search.SearchShortCutAndWidgetManager;

public class RegularAllAppsList$SearchTask implements Runnable {
    public final RegularAllAppsList owner;
    public final String query;

    public RegularAllAppsList$SearchTask(RegularAllAppsList owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void run() {
        synchronized (RegularAllAppsList.getLock()) {
            Trace.traceBegin(8L, "Regular_doSearch_" + query);
            // Created fresh for each run and, for a non-empty query, handed to the callback, which
            // fills and publishes it.
            HashMap<String, Integer> folderMap = new HashMap<>(30);
            int shortCutSearchMode = LauncherEnvironmentManager.getInstance().getShortcutSearchMode();
            // android.text.TextUtils also treats null as empty, so a null query shows every app
            // too. The fifth argument to updateAdapterItemsSimpleAccess is false here but true in
            // the callback.
            if (TextUtils.isEmpty(query)) {
                List<RegularAllAppsList.AdapterItem> results = new ArrayList<>(
                        RegularAllAppsList.getAppItemsList(this.owner).size());
                RegularAllAppsList.buildAdapterItems(this.owner, RegularAllAppsList.getAppItemsList(this.owner),
                        results, folderMap, false);
                Logger.d("RegularAllAppsList", "doSearch null search result " + results.size());
                RegularAllAppsList.updateAdapterItemsSimpleAccess(this.owner, false, results, folderMap, false, shortCutSearchMode == 2);
                Trace.traceEnd(8L);
                return;
            }
            SearchShortCutAndWidgetManager searchShortCutAndWidgetManager =
                    SearchShortCutAndWidgetManager.getInstance();
            searchShortCutAndWidgetManager.searchShortCuts(this.query, new RegularAllAppsList$SearchTask$SearchCallback(this, folderMap, shortCutSearchMode));

        }
    }
}
