/*
 * Mutable holder for one indexable settings item's title, summary, subtitle, hint, breadcrumb path
 * and result payload, on top of the platform's indexable data fields.
 */
package app.settingsindex;

import android.content.Context;
import android.provider.SearchIndexableData;

import com.evmerel.launcher2.search.settingssearch.ResultPayload;

/**
 * Stores raw data items for search indexing.
 * 存储原始数据项（设置项的子项），用于搜索索引。
 */
public class SearchRawData extends SearchIndexableData {

    public String title;
    public String summary;
    public String subtitle;
    public String hint;
    public String path;
    public ResultPayload payload;

    /**
     * The context goes straight to the platform base constructor.
     */
    public SearchRawData(Context context) {
        super(context);
    }
}
