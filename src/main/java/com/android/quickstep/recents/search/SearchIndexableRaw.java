package com.android.quickstep.recents.search;

import android.content.Context;
import android.provider.SearchIndexableData;

/**
 * One searchable entry of the recents settings that is given as raw data (its texts) rather than
 * as a preference XML; RecentSettingSearchIndexablesProvider puts each in a row of the raw data
 * cursor that the system Settings search reads.
 */
public class SearchIndexableRaw extends SearchIndexableData {

    /** Title's raw data. */
    public String title;

    /** Summary's raw data when the data is "ON". */
    public String summaryOn;

    /** Summary's raw data when the data is "OFF". */
    public String summaryOff;

    /** Entries associated with the raw data (when the data can have several values). */
    public String entries;

    /** Keywords' raw data. */
    public String keywords;

    /** Fragment's or Activity's title associated with the raw data. */
    public String screenTitle;

    /** What opening the search result does; marshalled into the payload column. */
    public ResultPayload resultPayload;

    /**
     * The context goes to SearchIndexableData; every text field starts null and is filled in by
     * whoever builds the entry.
     */
    public SearchIndexableRaw(Context context) {
        super(context);
    }
}
