/*
 * Receives the shortcut search result for one RegularAllAppsList$SearchTask, turns it into the
 * filtered app list and publishes that list to the owner. Apps named by the search service come
 * first, and local title matching is the fallback.
 */
package com.evmerel.launcher2.ui.allapps;

import android.os.Trace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import log2.Logger;

import launcher.search.SearchShortCutAndWidgetManager;

import searchdata.SearchData;

public class RegularAllAppsList$SearchTask$SearchCallback implements SearchShortCutAndWidgetManager.SearchCallBack {
    public final RegularAllAppsList$SearchTask task;
    public final Map<String, Integer> map;
    public final int searchMode;

    public RegularAllAppsList$SearchTask$SearchCallback(RegularAllAppsList$SearchTask task, Map<String, Integer> map, int mode) {
        this.task = task;
        this.map = map;
        this.searchMode = mode;
    }

    @Override
    public void onSearchResult(SearchData searchData) {
        HashSet<RegularAllAppsList.AdapterItem> searchHs = AppSearchMatcher.getInstance().matchPackages(searchData, RegularAllAppsList.getAppItemsList(this.task.owner));
        // An empty set covers both no service results and results that name no installed app. The
        // local matcher then filters by the task's raw query.
        if (searchHs.size() == 0) {
            searchHs = AppSearchMatcher.getInstance().filterByQuery(this.task.query, RegularAllAppsList.getAppItemsList(this.task.owner));

        }

        List<RegularAllAppsList.AdapterItem> results = new ArrayList<>(searchHs.size());
        RegularAllAppsList.buildAdapterItems(this.task.owner, new ArrayList<>(searchHs), results, this.map, false);
        Logger.d("RegularAllAppsList", "doSearch not null search result " + results.size());
        RegularAllAppsList.updateAdapterItemsSimpleAccess(this.task.owner, false, results, this.map, true, this.searchMode == 2);
        // Closes the trace section opened in SearchTask.run, which returns without ending it when
        // the query is non-empty.
        Trace.traceEnd(8L);
    }
}
