/*
 * Adds a result payload to the platform SearchIndexableResource; queryXmlResources encodes it into
 * the last slot of each XML row.
 */
package com.android.quickstep.recents.search;

import android.content.Context;
import android.provider.SearchIndexableResource;

/**
 * 可搜寻对象资源描述类.
 */
public class VivoSearchIndexableResource extends SearchIndexableResource {
    /**
     * 结果返回类.
     */
    public ResultPayload resultPayload;

    public VivoSearchIndexableResource(Context context) {
        super(context);
    }
}
