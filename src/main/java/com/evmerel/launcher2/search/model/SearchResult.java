package com.evmerel.launcher2.search.model;

import android.content.Intent;

import java.util.ArrayList;

/**
 * The online actions for one keyword: each entry of data is an action some installed app can
 * take (a web search, a search in the app store). data is null when no app can take any.
 */
public class SearchResult {
    /** An online action: which one it is and the intent that runs it. */
    public static class Action {
        /**
         * ACTION_WEB_SEARCH or ACTION_STORE_SEARCH.
         */
        public final int kind;
        public final Intent intent;

        public Action(int kind, Intent intent) {
            this.kind = kind;
            this.intent = intent;
        }
    }

    public static final int ACTION_WEB_SEARCH = 0;
    public static final int ACTION_STORE_SEARCH = 1;

    /**
     * The keyword as typed, untrimmed.
     */
    public final String keyword;
    /**
     * null rather than empty when no app can take any action; readers must check for null.
     */
    public final ArrayList<Action> data;

    public SearchResult(String keyword, ArrayList<Action> data) {
        this.keyword = keyword;
        this.data = data;
    }
}
