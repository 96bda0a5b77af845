package com.evmerel.launcher2.search.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.search.SearchFragment;
import com.evmerel.launcher2.search.model.SearchResult;
import com.evmerel.launcher2.util.LauncherSettingsUtil;

import java.util.ArrayList;

import log2.Logger;

/**
 * The online section: one row of buttons, one per online action of the keyword (a web search
 * with the chosen engine, a search in the app store). A button's view id tells
 * {@link #onSelect(int, int)} which action was tapped.
 */
public class OnlineAdapter extends BaseAdapter implements SearchFragment.SearchSelectionHandler {
    private static final String TAG = "OnlineAdapter";
    /**
     * This marks rows built here, so getView reuses only its own row.
     */
    private static final String ROW_TAG = "OnlineAdapter";

    private final Context context;
    private final View.OnClickListener actionClickListener;
    private final ArrayList<SearchResult.Action> actions = new ArrayList<>();
    /**
     * The section starts hidden and shows nothing until setEnabled(true).
     */
    private boolean enabled = false;
    private String keyword;

    public OnlineAdapter(Context context, View.OnClickListener actionClickListener) {
        this.context = context;
        this.actionClickListener = actionClickListener;
    }

    /** Shows the actions of result for keyword; null empties the section. */
    public void setSearchResult(SearchResult result, String keyword) {
        this.keyword = keyword;
        actions.clear();
        if (result != null && result.data != null) {
            actions.addAll(result.data);
        }
        notifyDataSetChanged();
    }

    public void setEnabled(Boolean enabled, String keyword) {
        this.keyword = keyword;
        // Null counts as disabled.
        this.enabled = enabled != null && enabled;
        if (!this.enabled) {
            // Disabling drops the actions, so re-enabling shows nothing until the next
            // setSearchResult.
            actions.clear();
        }
        notifyDataSetChanged();
    }

    /** Drops the actions no installed app takes any more (apps may have gone while the page was away). */
    public void refresh() {
        PackageManager pm = context.getPackageManager();
        // The loop walks backwards, so removing an action does not shift the ones still to be
        // checked.
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (pm.resolveActivity(actions.get(i).intent, 0) == null) {
                actions.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // All actions share one row, so the count is only ever 0 or 1.
        return enabled && !actions.isEmpty() ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Every position gives the whole action list, since the one row holds all of them.
        return actions;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout && ROW_TAG.equals(convertView.getTag())) {
            row = (LinearLayout) convertView;
            // A reused row is emptied and refilled, because the set of actions may have changed.
            row.removeAllViews();
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setTag(ROW_TAG);
        }
        for (SearchResult.Action action : actions) {
            Button button = new Button(context);
            button.setId(viewIdOf(action.kind));
            button.setText(labelOf(action.kind));
            button.setOnClickListener(actionClickListener);
            // Width 0 with weight 1 splits the row evenly among the buttons.
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return row;
    }

    private static int viewIdOf(int kind) {
        // Store search gets button2 and every other kind gets button1; non-store actions therefore
        // share an id, and onSelect runs the first of them.
        return kind == SearchResult.ACTION_STORE_SEARCH ? android.R.id.button2 : android.R.id.button1;
    }

    private CharSequence labelOf(int kind) {
        if (kind == SearchResult.ACTION_STORE_SEARCH) {
            return context.getString(R.string.global_search_store_download);
        }
        // The engine setting picks the web label: 2 and 3 have their own labels, and any other
        // value falls back to the default one.
        switch (LauncherSettingsUtil.getInt(LauncherSettingsUtil.KEY_SEARCH_ENGINE)) {
            case 2:
                return context.getString(R.string.global_search_shenma);
            case 3:
                return context.getString(R.string.global_search_google);
            default:
                return context.getString(R.string.global_search_baidu);
        }
    }

    /** Runs the action whose button has the view id params; position is always 0 (the one row). */
    @Override
    public void onSelect(int position, int params) {
        for (SearchResult.Action action : actions) {
            if (viewIdOf(action.kind) != params) {
                continue;
            }
            // This takes a copy, so the added flag stays off the stored action's intent.
            Intent intent = new Intent(action.intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Logger.error(TAG, "can't search online for " + keyword, e);
            }
            // Only the first action whose id matches runs.
            return;
        }
    }

    @Override
    public boolean canDismiss() {
        return true;
    }
}
