/*
 * Adds a ResultPayload field to the platform SearchIndexableResource; the recents provider
 * marshals that payload into column 7 of each XML-resource row.
 */
package com.android.quickstep.vivo.recents.search;

import android.content.Context;
import android.provider.SearchIndexableResource;

public class VivoSearchIndexableResource
        extends SearchIndexableResource {
    public ResultPayload resultPayload;

    public VivoSearchIndexableResource(Context context) {
        super(context);
    }
}
