package app.settingsindex;

import android.content.Context;
import android.provider.SearchIndexableResource;

import com.evmerel.launcher2.search.settingssearch.ResultPayload;

/**
 * Stores the XML resource ID to be indexed.
 * 存储将要建立索引的XML的资源ID。
 */
public class SearchXmlResource extends SearchIndexableResource {
    /**
     * Extra routing data for results from this XML; only the main launcher settings screen sets
     * it, the others leave it null.
     */
    public ResultPayload payload;

    public SearchXmlResource(Context context) {
        super(context);
    }
}
