package com.evmerel.launcher2.search.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.evmerel.launcher2.search.util.SearchUtils;

import log2.Logger;

/**
 * Queries a provider for one search type and remembers the key it searched with. A delivered
 * cursor belongs to the receiver (the search page's section closes it when it swaps or drops
 * it); a cursor that is never delivered is closed here. A provider that is missing or refuses the
 * query (an app not installed, a permission taken back) gives no cursor instead of failing.
 */
public class KeywordCursorLoader extends AsyncTaskLoader<Cursor> {
    private static final String TAG = "KeywordCursorLoader";
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private final String searchKey;
    /**
     * Non-null only while a query runs; guarded by this.
     */
    private CancellationSignal cancellationSignal;

    public KeywordCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String searchKey) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.searchKey = searchKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /** The values of the cursor's current row, integers as longs and the rest as strings. */
    protected static Object[] copyRow(Cursor cursor) {
        Object[] row = new Object[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            // Only integer columns keep a numeric type; every other column, null included, is read
            // with getString.
            row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i) : cursor.getString(i);
        }
        return row;
    }

    @Override
    public Cursor loadInBackground() {
        // Checked and set under the lock that cancelLoadInBackground takes, so a cancel before the
        // query either throws here or reaches the new signal.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        try {
            // The signal lets cancelLoadInBackground abort a running query.
            Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs,
                    sortOrder, cancellationSignal);
            if (cursor != null) {
                // Fills the cursor window here, off the main thread.
                cursor.getCount();
            }
            return cursor;
        } catch (OperationCanceledException e) {
            throw e;
        } catch (RuntimeException e) {
            Logger.error(TAG, "query " + uri + " failed", e);
            return null;
        } finally {
            // Cleared in finally, so a late cancel never reaches the signal of a finished query.
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // A result that arrives after a reset or stop has no receiver, so it is closed here.
        if (isReset() || !isStarted()) {
            SearchUtils.closeQuietly(cursor);
            return;
        }
        super.deliverResult(cursor);
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A cursor produced by a cancelled load reaches no receiver, so it is closed here.
        SearchUtils.closeQuietly(cursor);
    }

    @Override
    protected void onStartLoading() {
        // There is no cache: every start queries again, because a delivered cursor belongs to its
        // receiver and may already be closed.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }
}
