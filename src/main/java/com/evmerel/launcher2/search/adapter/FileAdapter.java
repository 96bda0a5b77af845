package com.evmerel.launcher2.search.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.evmerel.launcher2.search.util.SearchConstants;
import com.evmerel.launcher2.search.util.SearchUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The file search: one row that hands the keyword to the file manager's own search. It shows
 * only while enabled (storage may be read), with a keyword, and when the file manager takes
 * searches.
 */
public class FileAdapter extends CollapsibleAdapter<Intent> {

    public FileAdapter(Context context) {
        super(context);
    }

    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(keyword);
        // An empty keyword clears the row instead of offering a search for nothing.
        if (SearchUtils.isEmptyKeyword(keyword)) {
            setItems(null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(SearchConstants.FILE_MANAGER_PACKAGE);
        // The query is sent trimmed, and the summary shows exactly what was sent.
        intent.putExtra(SearchManager.QUERY, keyword.trim());
        // The row is offered only if the file manager has an activity for ACTION_SEARCH; otherwise
        // the section stays empty.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        setItems(info == null ? null : new ArrayList<>(Collections.singletonList(intent)));
    }

    @Override
    protected CharSequence getTitle(Intent item) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(item, 0);
        // If the file manager no longer resolves, the title falls back to the section's own title.
        return info == null ? SearchConstants.TYPE_TITLES[SearchConstants.TYPE_FILE] : info.loadLabel(pm);
    }

    @Override
    protected CharSequence getSummary(Intent item) {
        return item.getStringExtra(SearchManager.QUERY);
    }

    @Override
    protected Intent getIntent(Intent item) {
        // This returns a copy, so the flags onSelect adds do not pile up on the stored intent.
        return new Intent(item);
    }
}
