package com.evmerel.launcher2.search.loader;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evmerel.launcher2.search.model.SearchResult;
import com.evmerel.launcher2.search.util.SearchUtils;

import java.util.ArrayList;

/**
 * Works out the online actions for the keyword: a web search and a search in the app store,
 * each kept only when an installed app takes it. sLoading is true while a load runs; a load
 * that finds sActive cleared (the search was cleared meanwhile) delivers nothing.
 */
public class OnlineSearchLoader extends CachingLoader<SearchResult> {
    /**
     * Static, so one flag is shared by every instance.
     */
    public static volatile boolean sLoading = false;
    public static volatile boolean sActive = true;

    private final String keyword;

    public OnlineSearchLoader(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    @Override
    public SearchResult loadInBackground() {
        // Cleared in finally, so it drops even when the lookup throws.
        sLoading = true;
        try {
            if (SearchUtils.isEmptyKeyword(keyword)) {
                // An empty keyword gives null; a keyword that no app can handle gives a
                // SearchResult with null data.
                return null;
            }
            // Trimmed only for the query; the result keeps the keyword as typed, so " cat "
            // searches for "cat" but is reported as " cat ".
            String query = keyword.trim();
            PackageManager pm = getContext().getPackageManager();
            ArrayList<SearchResult.Action> actions = new ArrayList<>();
            Intent web = new Intent(Intent.ACTION_WEB_SEARCH);
            web.putExtra(SearchManager.QUERY, query);
            // resolveActivity gives null when no installed app handles the intent.
            if (pm.resolveActivity(web, 0) != null) {
                actions.add(new SearchResult.Action(SearchResult.ACTION_WEB_SEARCH, web));
            }
            Intent store = new Intent(Intent.ACTION_VIEW,
                    new Uri.Builder().scheme("market").authority("search").appendQueryParameter("q", query).build());
            if (pm.resolveActivity(store, 0) != null) {
                actions.add(new SearchResult.Action(SearchResult.ACTION_STORE_SEARCH, store));
            }
            return new SearchResult(keyword, actions.isEmpty() ? null : actions);
        } finally {
            sLoading = false;
        }
    }

    @Override
    protected boolean deliversNow() {
        return sActive;
    }

    @Override
    protected void onStartLoading() {
        // Set before the cached result is handed back, so a restart after a clear delivers again.
        sActive = true;
        super.onStartLoading();
    }
}
