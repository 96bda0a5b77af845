package com.evmerel.launcher2.search.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evmerel.launcher2.search.util.SearchUtils;

import java.util.HashSet;

/**
 * Reads the launcher's own items and keeps those whose title matches the keyword (ignoring case
 * and spaces), each app or shortcut once, in the order of the query. An app's title is its label.
 */
public class AppSearchLoader extends KeywordCursorLoader {

    public AppSearchLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String keyword) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, keyword);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor all = super.loadInBackground();
        // A failed or missing provider gives no cursor, and then no result at all rather than an
        // empty one.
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
                String intent = intentColumn < 0 ? null : all.getString(intentColumn);
                // An app's row names only its activity (package/class) and no title: the app's
                // label is its title and its launch intent what the row opens.
                ComponentName app = intent == null || intent.contains("#Intent") ? null
                        : ComponentName.unflattenFromString(intent);
                // Only a bare package/class string unflattens; full intent uris, which contain
                // #Intent, were skipped above and keep their own intent.
                if (app != null) {
                    // Rewritten in uri form, so two rows for the same activity give the same
                    // string and the second is dropped by seen.
                    intent = Intent.makeMainActivity(app).toUri(0);
                    // A stored title wins; the package manager is asked only when the row has
                    // none.
                    if (title == null) {
                        title = labelOf(app);
                    }
                }
                // Matched after the label is filled in, so an app row without a stored title can
                // still match.
                if (!SearchUtils.matches(title, getSearchKey())) {
                    continue;
                }
                // Rows without an intent are never deduplicated; for others, the first row in
                // query order wins.
                if (intent != null && !seen.add(intent)) {
                    continue;
                }
                // Values are copied because all is closed before the result is read.
                Object[] row = copyRow(all);
                if (titleColumn >= 0) {
                    row[titleColumn] = title;
                }
                if (intentColumn >= 0) {
                    row[intentColumn] = intent;
                }
                matched.addRow(row);
            }
            return matched;
        } finally {
            // all is closed on every path; only matched leaves this method.
            all.close();
        }
    }

    /** The label the package manager gives the activity, or null when it is not installed. */
    private String labelOf(ComponentName app) {
        PackageManager pm = getContext().getPackageManager();
        try {
            return pm.getActivityInfo(app, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
