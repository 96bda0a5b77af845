package com.evmerel.launcher2.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

/**
 * Messages whose text matches the keyword (rows of the messaging search: thread_id, address,
 * body); a row opens its conversation.
 */
public class SmsAdapter extends FoldableAdapter {

    public SmsAdapter(Context context, Cursor cursor, String keyword) {
        super(context, cursor, keyword);
    }

    @Override
    protected CharSequence getTitle(Cursor cursor) {
        // The address and body columns must be in the cursor's projection, or
        // getColumnIndexOrThrow throws for the row.
        return cursor.getString(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.ADDRESS));
    }

    @Override
    protected CharSequence getSummary(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.BODY));
    }

    @Override
    protected Intent getIntent(Cursor cursor) {
        long threadId = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.THREAD_ID));
        // The thread id becomes the last path segment of the threads uri; for example, thread 12
        // ends the uri in /12.
        return new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(Telephony.Threads.CONTENT_URI, String.valueOf(threadId)));
    }
}
