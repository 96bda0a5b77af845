package app.settingsindex;

import android.content.Context;

import java.util.List;

/**
 * index provider interface
 * 索引提供器（这里定义了一些搜索项的内容和资源）
 */
public interface SearchIndexProvider {
    /**
     * 获取不参与索引的 key 列表
     *
     * @param context Context in which to interact with the system.
     * @return A non-null list of keys that should not be indexed.
     */
    List<String> getNonIndexableKeys(Context context);

    /**
     * Returns the XML preference screens to index; the enabled flag is accepted but not read by
     * the provider in this file.
     */
    List<SearchXmlResource> getXmlResourcesToIndex(Context context, boolean enabled);

    List<SearchRawData> getRawDataToIndex(Context context, boolean enabled);

    List<SearchEntry> getSearchEntries(Context context);
}
