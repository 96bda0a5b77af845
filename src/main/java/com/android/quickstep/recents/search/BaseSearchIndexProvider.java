/*
 * Search index provider that supplies nothing to index: raw and XML lookups return null and the
 * non-indexable key list is empty. Subclasses override only the lookups they need.
 */
package com.android.quickstep.recents.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 常规的SearchIndexProvider实现类.
 */
public class BaseSearchIndexProvider implements Indexable.SearchIndexProvider {
    private static final String TAG = "BaseSearchIndex";

    public BaseSearchIndexProvider() {
    }

    @Override
    public List<SearchIndexableRaw>
    getRawDataToIndex(Context context, boolean enabled) {
        // Returns null, not an empty list; queryRawData in the settings search provider treats
        // null as no rows.
        return null;
    }

    @Override
    public List<VivoSearchIndexableResource>
    getXmlResourcesToIndex(Context context, boolean enabled) {
        return null;
    }

    @Override
    public List<String> getNonIndexableKeys(Context context) {
        // A new list on each call, so a caller may add keys to it.
        return new ArrayList<String>();
    }
}
