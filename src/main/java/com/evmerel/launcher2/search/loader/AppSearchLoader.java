package com.evmerel.launcher2.search.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evmerel.launcher2.search.util.SearchUtils;

import java.util.HashSet;

/**
 * Reads the launcher's own items and keeps those whose title matches the keyword (ignoring case
 * and spaces), each app or shortcut once, in the order of the query.
 */
public class AppSearchLoader extends KeywordCursorLoader {

    public AppSearchLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String keyword) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, keyword);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor all = super.loadInBackground();
        if (all == null) {
            return null;
        }
        try {
            String[] columns = all.getColumnNames();
            MatrixCursor matched = new MatrixCursor(columns);
            int titleColumn = all.getColumnIndex("title");
            int intentColumn = all.getColumnIndex("intent");
            HashSet<String> seen = new HashSet<>();
            while (all.moveToNext()) {
                String title = titleColumn < 0 ? null : all.getString(titleColumn);
                if (!SearchUtils.matches(title, getSearchKey())) {
                    continue;
                }
                String intent = intentColumn < 0 ? null : all.getString(intentColumn);
                if (intent != null && !seen.add(intent)) {
                    continue;
                }
                Object[] row = copyRow(all);
                matched.addRow(row);
            }
            return matched;
        } finally {
            all.close();
        }
    }
}
