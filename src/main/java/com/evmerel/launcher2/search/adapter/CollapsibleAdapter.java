package com.evmerel.launcher2.search.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmerel.launcher2.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

import log2.Logger;

/**
 * A search result section backed by a list of items. Folded, it shows the first
 * {@link #FOLDED_COUNT} items; expanded, all of them. A disabled section shows nothing.
 */
public abstract class CollapsibleAdapter<T> extends BaseAdapter implements SearchFragment.SearchSelectionHandler {
    public static final int FOLDED_COUNT = 3;
    private static final String TAG = "CollapsibleAdapter";

    protected final Context context;
    protected String keyword;
    protected final ArrayList<T> items = new ArrayList<>();
    private boolean enabled = true;
    private boolean expanded = false;
    private SearchFragment.SearchAdapter parentAdapter;

    protected CollapsibleAdapter(Context context) {
        this.context = context;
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

    /** Replaces the items; null empties the section. */
    protected void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // The fold state is settled before listeners are told, so the count they read already
        // reflects it.
        updateDisplayItems();
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }

    /** The items held, shown or not. */
    public int getTotalCount() {
        // A disabled section reports no items, so getCount is 0 and the section vanishes while the
        // items stay held.
        return enabled ? items.size() : 0;
    }

    @Override
    public int getCount() {
        int total = getTotalCount();
        // Example: 7 items show 3 rows when folded and 7 when expanded; 2 items show 2 rows either
        // way.
        return expanded ? total : Math.min(FOLDED_COUNT, total);
    }

    @Override
    public T getItem(int position) {
        // Positions index the full list; getCount keeps them under FOLDED_COUNT while folded.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        // This does not notify, so the caller has to refresh the list itself.
        expanded = !expanded;
    }

    /** Settles the fold state on the current items: a section that no longer has more items than the folded view is folded. */
    public void updateDisplayItems() {
        if (getTotalCount() <= FOLDED_COUNT) {
            expanded = false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view tagged by another section is not reused, since its layout may differ.
        if (view == null || !getClass().getSimpleName().equals(view.getTag())) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            // Rows carry a tag: the list's click listener tells them from the spacer rows by it.
            view.setTag(getClass().getSimpleName());
        }
        T item = getItem(position);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView summary = (TextView) view.findViewById(android.R.id.text2);
        title.setText(getTitle(item));
        CharSequence text = getSummary(item);
        summary.setText(text);
        // A null or empty summary hides the second line, so a one-line item leaves no blank space.
        summary.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }

    protected abstract CharSequence getTitle(T item);

    protected abstract CharSequence getSummary(T item);

    /** What a tap on the item opens, or null when nothing can be opened. */
    protected abstract Intent getIntent(T item);

    /** The section's search type in the merged list, or -1 before it is attached. */
    protected int getType() {
        return parentAdapter == null ? -1 : parentAdapter.indexOfAdapter(this);
    }

    @Override
    public void onSelect(int position, int params) {
        // This guards against a stale position after the items shrank or the section was disabled.
        if (position < 0 || position >= getCount()) {
            return;
        }
        Intent intent = getIntent(getItem(position));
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
