package app.settingsindex;

import android.provider.SearchIndexablesContract;

/**
 * The cursor columns of the settings search indexables provider, as the platform's
 * SearchIndexablesContract defines them.
 */
public final class IndexablesColumns {
    public static final String[] RAW_DATA_COLUMNS = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
    /** The platform's XML resource columns and, as on the device's settings, a serialized payload after them. */
    public static final String[] XML_RESOURCES_COLUMNS = withPayload(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
    public static final String[] SITE_MAP_COLUMNS = SearchIndexablesContract.SITE_MAP_COLUMNS;
    public static final String[] NON_INDEXABLE_KEYS_COLUMNS = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;

    private IndexablesColumns() {
    }

    private static String[] withPayload(String[] columns) {
        // The copy is one slot longer and its new last slot takes "payload", so the platform's
        // columns keep their positions and order.
        String[] all = java.util.Arrays.copyOf(columns, columns.length + 1);
        all[columns.length] = "payload";
        return all;
    }
}
