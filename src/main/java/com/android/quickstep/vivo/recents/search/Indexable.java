/*
 * Declares the SearchIndexProvider contract: three lookups, each given a Context, that supply
 * non-indexable keys, raw entries and XML resources for search indexing.
 */
package com.android.quickstep.vivo.recents.search;

import android.content.Context;

import java.util.List;

public interface Indexable {
    public static interface SearchIndexProvider {

        public List<String> getNonIndexableKeys(Context context);

        public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean bl);

        public List<VivoSearchIndexableResource> getXmlResourcesToIndex(Context context, boolean bl);

    }

}
