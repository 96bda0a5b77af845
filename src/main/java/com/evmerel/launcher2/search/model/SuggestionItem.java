package com.evmerel.launcher2.search.model;

/**
 * A suggested query for the keyword, from the system's web search suggestions; query is what a
 * web search for it sends.
 */
public class SuggestionItem {
    public final String text;
    /**
     * Equal to text when the provider has no query column; null when that column's value is null.
     */
    public final String query;

    public SuggestionItem(String text, String query) {
        this.text = text;
        this.query = query;
    }
}
