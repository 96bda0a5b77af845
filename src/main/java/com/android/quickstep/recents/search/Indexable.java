/*
 * Declares what a screen provides to the settings search: XML resources, raw entries and keys to
 * leave out of the index.
 */
package com.android.quickstep.recents.search;

import android.content.Context;

import java.util.List;

/**
 * 提供搜索索引数据的接口.
 */
public interface Indexable {

    interface SearchIndexProvider {
        /**
         * The search provider in this document always passes true here.
         */
        List<VivoSearchIndexableResource> getXmlResourcesToIndex(Context context,
                boolean userPreferences);

        List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled);

        List<String> getNonIndexableKeys(Context context);
    }

}
