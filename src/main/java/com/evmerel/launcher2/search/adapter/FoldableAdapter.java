package com.evmerel.launcher2.search.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evmerel.launcher2.search.SearchFragment;

import log2.Logger;

/**
 * A search result section backed by a cursor. Folded, it shows the first {@link #FOLDED_COUNT}
 * rows; expanded, all of them. A tapped row opens what {@link #getIntent(Cursor)} gives for it.
 */
public abstract class FoldableAdapter extends CursorAdapter implements SearchFragment.SearchSelectionHandler {
    public static final int FOLDED_COUNT = 3;
    private static final String TAG = "FoldableAdapter";

    protected final Context context;
    protected String keyword;
    protected String searchKey;
    private boolean expanded = false;
    private SearchFragment.SearchAdapter parentAdapter;

    protected FoldableAdapter(Context context, Cursor cursor, String keyword) {
        // Flags 0 means no auto-requery and no content observer; the cursor only changes when it
        // is swapped in from outside.
        super(context, cursor, 0);
        this.context = context;
        this.keyword = keyword;
    }

    public void setParentAdapter(SearchFragment.SearchAdapter parentAdapter) {
        this.parentAdapter = parentAdapter;
    }

    /** A new keyword starts the section folded again. */
    public void setKeyword(String keyword) {
        // Null-safe comparison: null against null counts as unchanged, so the fold state is kept.
        if (keyword == null ? this.keyword != null : !keyword.equals(this.keyword)) {
            expanded = false;
        }
        this.keyword = keyword;
    }

    /** The key the loader searched with, which rows highlight. */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /** The rows the cursor holds, shown or not. */
    public int getTotalCount() {
        // This is the cursor's row count, ignoring the fold limit that getCount applies.
        return super.getCount();
    }

    @Override
    public int getCount() {
        int total = getTotalCount();
        // Example: a cursor of 10 rows shows 3 when folded and 10 when expanded; 1 row shows 1
        // either way.
        return expanded ? total : Math.min(FOLDED_COUNT, total);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        // This does not notify, so the caller has to refresh the list itself.
        expanded = !expanded;
    }

    /** Settles the fold state on the current rows: a section that no longer has more rows than the folded view is folded. */
    public void updateDisplayItems() {
        if (getTotalCount() <= FOLDED_COUNT) {
            expanded = false;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Rows carry a tag: the list's click listener tells them from the spacer rows by it.
        view.setTag(getClass().getSimpleName());
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView summary = (TextView) view.findViewById(android.R.id.text2);
        title.setText(getTitle(cursor));
        CharSequence text = getSummary(cursor);
        summary.setText(text);
        summary.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    protected abstract CharSequence getTitle(Cursor cursor);

    protected abstract CharSequence getSummary(Cursor cursor);

    /** What a tap on the row opens, or null when nothing can be opened. */
    protected abstract Intent getIntent(Cursor cursor);

    /** The section's search type in the merged list, or -1 before it is attached. */
    protected int getType() {
        return parentAdapter == null ? -1 : parentAdapter.indexOfAdapter(this);
    }

    @Override
    public void onSelect(int position, int params) {
        Cursor cursor = getCursor();
        // The cursor may have been closed, swapped or shrunk since the tap's position was taken;
        // in that case nothing opens.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return;
        }
        Intent intent = getIntent(cursor);
        if (intent == null) {
            return;
        }
        // The context may not be an activity, and starting an activity from outside one needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // A missing or forbidden target is only logged, and the tap does nothing.
            Logger.error(TAG, "type " + getType() + " can't open " + intent, e);
        }
    }

    @Override
    public boolean canDismiss() {
        return true;
    }
}
