package com.evmerel.launcher2.search.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.HashSet;

/**
 * Searches the messages for the keyword and keeps one message per conversation (the first the
 * messaging search returns), so each conversation is listed once.
 */
public class SmsSearchLoader extends KeywordCursorLoader {

    public SmsSearchLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String keyword) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, keyword);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor all = super.loadInBackground();
        if (all == null) {
            // No cursor gives no result.
            return null;
        }
        try {
            String[] columns = all.getColumnNames();
            MatrixCursor perThread = new MatrixCursor(columns);
            int threadColumn = all.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID);
            HashSet<Long> seen = new HashSet<>();
            while (all.moveToNext()) {
                // Without a thread_id column every row is kept. Otherwise the query's sort order
                // decides which message stands for a thread; for example, rows of threads 4, 4, 9
                // keep the first 4 and the 9.
                if (threadColumn >= 0 && !seen.add(all.getLong(threadColumn))) {
                    continue;
                }
                // Copied because all is closed before the result is read.
                Object[] row = copyRow(all);
                perThread.addRow(row);
            }
            return perThread;
        } finally {
            all.close();
        }
    }
}
