package com.evmerel.launcher2.search.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evmerel.launcher2.search.util.SearchConstants;

/**
 * Tips of the tips app matching the keyword (rows of its search provider: _id, title and, when
 * given, summary); a row opens the tip in the tips app.
 */
public class TipsAdapter extends FoldableAdapter {

    public TipsAdapter(Context context, Cursor cursor, String keyword) {
        super(context, cursor, keyword);
    }

    @Override
    protected CharSequence getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("title"));
    }

    @Override
    protected CharSequence getSummary(Cursor cursor) {
        // summary is optional: getColumnIndex gives -1 when the provider leaves it out, and the
        // row then has no summary.
        int column = cursor.getColumnIndex("summary");
        return column < 0 ? null : cursor.getString(column);
    }

    @Override
    protected Intent getIntent(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // The tip's _id is appended to the uri; for example, id 7 ends it in /7.
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(SearchConstants.TIPS_URI, id));
        // Restricted to the tips app's package, so no other app that views such a uri opens the
        // tip.
        intent.setPackage(SearchConstants.TIPS_PACKAGE);
        return intent;
    }
}
