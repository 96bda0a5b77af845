package com.evmerel.launcher2.search.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

import com.evmerel.launcher2.search.model.SuggestionItem;

import java.util.ArrayList;

/**
 * Suggested queries for the keyword (from SuggestionLoader); a row runs a web search for the
 * suggestion.
 */
public class SuggestionAdapter extends CollapsibleAdapter<SuggestionItem> {

    public SuggestionAdapter(Context context) {
        super(context);
    }

    /** Shows the suggestions for keyword; null empties the section. */
    public void setSuggestions(ArrayList<SuggestionItem> suggestions, String keyword) {
        setKeyword(keyword);
        setItems(suggestions);
    }

    @Override
    protected CharSequence getTitle(SuggestionItem item) {
        return item.text;
    }

    @Override
    protected CharSequence getSummary(SuggestionItem item) {
        return null;
    }

    @Override
    protected Intent getIntent(SuggestionItem item) {
        // No package is set, so any app that handles web searches may take it.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // Falls back to the shown text when the suggestion has no query of its own.
        intent.putExtra(SearchManager.QUERY, item.query != null ? item.query : item.text);
        return intent;
    }
}
