package com.evmerel.launcher2.search.loader;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evmerel.launcher2.search.model.SuggestionItem;
import com.evmerel.launcher2.search.util.SearchUtils;

import java.util.ArrayList;

import log2.Logger;

/**
 * Asks the system's global search app for query suggestions for the keyword, through its
 * search-suggestion provider (the platform's search_suggest_query protocol). sLoading is true
 * while a load runs; a load that finds sActive cleared (the search was cleared meanwhile)
 * delivers nothing.
 */
public class SuggestionLoader extends CachingLoader<ArrayList<SuggestionItem>> {
    private static final String TAG = "SuggestionLoader";
    /**
     * Sent to the provider as its limit and enforced again while reading, since a provider may
     * return more.
     */
    private static final int MAX_SUGGESTIONS = 10;
    public static volatile boolean sLoading = false;
    public static volatile boolean sActive = true;

    private final String keyword;

    public SuggestionLoader(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    @Override
    public ArrayList<SuggestionItem> loadInBackground() {
        sLoading = true;
        try {
            ArrayList<SuggestionItem> items = new ArrayList<>();
            if (SearchUtils.isEmptyKeyword(keyword)) {
                // An empty keyword gives an empty list, not null.
                return items;
            }
            SearchManager sm = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
            ComponentName globalSearch = sm == null ? null : sm.getGlobalSearchActivity();
            // Any step may give null: no search service, no global search activity, or no
            // searchable info for it.
            SearchableInfo searchable = globalSearch == null ? null : sm.getSearchableInfo(globalSearch);
            String authority = searchable == null ? null : searchable.getSuggestAuthority();
            // Without a suggest authority the global search app offers no suggestions.
            if (authority == null) {
                return items;
            }
            Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);
            if (searchable.getSuggestPath() != null) {
                uri.appendEncodedPath(searchable.getSuggestPath());
            }
            uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath(keyword.trim())
                    .appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, String.valueOf(MAX_SUGGESTIONS));
            Cursor cursor = null;
            try {
                cursor = getContext().getContentResolver().query(uri.build(), null,
                        searchable.getSuggestSelection(), new String[] {keyword.trim()}, null);
                if (cursor == null) {
                    return items;
                }
                int textColumn = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                int queryColumn = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
                // Without a text-1 column no suggestions are read.
                while (textColumn >= 0 && cursor.moveToNext() && items.size() < MAX_SUGGESTIONS) {
                    String text = cursor.getString(textColumn);
                    // Empty texts are skipped and do not count toward the limit.
                    if (!SearchUtils.isEmpty(text)) {
                        // Without a query column, a suggestion searches for its shown text.
                        items.add(new SuggestionItem(text, queryColumn < 0 ? text : cursor.getString(queryColumn)));
                    }
                }
            } catch (RuntimeException e) {
                Logger.error(TAG, "suggestions from " + authority + " failed", e);
            } finally {
                SearchUtils.closeQuietly(cursor);
            }
            return items;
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
