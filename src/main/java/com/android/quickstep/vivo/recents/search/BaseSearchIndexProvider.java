/*
 * Default SearchIndexProvider that reports no non-indexable keys, as an empty list, and returns
 * null for raw data and XML resources, so callers of those two lookups must handle null.
 */
package com.android.quickstep.vivo.recents.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BaseSearchIndexProvider
        implements Indexable.SearchIndexProvider {
    private static final String TAG = "BaseSearchIndex";

    public List<String> getNonIndexableKeys(Context context) {
        return new ArrayList();
    }

    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        return null;
    }

    public List<VivoSearchIndexableResource> getXmlResourcesToIndex(Context context, boolean enabled) {
        return null;
    }
}
