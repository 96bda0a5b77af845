package com.evmerel.launcher2.search.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evmerel.launcher2.search.util.SearchConstants;

/**
 * Notes whose text matches the keyword (rows of the notes app: _id, content_no_tag); a row opens
 * the note in the notes app.
 */
public class NoteAdapter extends FoldableAdapter {

    public NoteAdapter(Context context, Cursor cursor, String keyword) {
        super(context, cursor, keyword);
    }

    @Override
    protected CharSequence getTitle(Cursor cursor) {
        // The note's text without tags serves as the row's only line.
        return cursor.getString(cursor.getColumnIndexOrThrow("content_no_tag"));
    }

    @Override
    protected CharSequence getSummary(Cursor cursor) {
        return null;
    }

    @Override
    protected Intent getIntent(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(SearchConstants.NOTES_URI, id));
        // The intent is pinned to the notes app, so no other app that views such URIs is chosen.
        intent.setPackage(SearchConstants.NOTES_PACKAGE);
        return intent;
    }
}
