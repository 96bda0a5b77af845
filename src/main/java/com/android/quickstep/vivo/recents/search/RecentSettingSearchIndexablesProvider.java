/*
 * Content provider that feeds recents settings into the platform settings search. queryRawData
 * asks RecentSettingsActivity.SEARCH_INDEX_DATA_PROVIDER for raw entries and copies each one,
 * field by field, into a MatrixCursor row in the contract's raw column layout, turning its payload
 * into bytes through ResultPayloadUtils. queryXmlResources builds rows the same way in the
 * XML-resource layout. Rows from either query carry TYPE_GENERAL_SETTINGS in their first column.
 */
package com.android.quickstep.vivo.recents.search;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import com.android.quickstep.vivo.recents.settings.RecentSettingsActivity;
import log2.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecentSettingSearchIndexablesProvider
        extends SearchIndexablesProvider {
    private static final int TYPE_GENERAL_SETTINGS = -3700;

    /**
     * Both catch clauses only log, so an AbstractMethodError or any Exception thrown by the
     * framework's attachInfo does not propagate out of provider setup.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        try {
            super.attachInfo(context, providerInfo);
        } catch (AbstractMethodError e) {
            Logger.log("RecentSettingSearchIndexablesProvider", "AbstractMethodError e :" + e);
        } catch (Exception e) {
            Logger.log("RecentSettingSearchIndexablesProvider", "Exception e :" + e);
        }
    }

    /**
     * No setup is done here; all data is fetched per query, and returning true reports the
     * provider as loaded.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns a null cursor rather than an empty one, so callers of this query must accept a null
     * result.
     */
    @Override
    public Cursor queryNonIndexableKeys(String[] strings) {
        return null;
    }

    @Override
    public Cursor queryRawData(String[] strings) {
        MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        List<SearchIndexableRaw> rawDataToIndex = RecentSettingsActivity.SEARCH_INDEX_DATA_PROVIDER.getRawDataToIndex(getContext(), true);
        // A null list still yields a cursor that has the column headers and zero rows, not null.
        if (rawDataToIndex == null) {
            return matrixCursor;
        }
        for (SearchIndexableRaw searchIndexableRaw : rawDataToIndex) {
            // The array is sized from the contract's column count, so any column not written below
            // stays null.
            Object[] objectArray = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
            objectArray[0] = TYPE_GENERAL_SETTINGS;
            objectArray[1] = searchIndexableRaw.title;
            objectArray[2] = searchIndexableRaw.summaryOn;
            objectArray[3] = searchIndexableRaw.summaryOff;
            objectArray[4] = searchIndexableRaw.entries;
            objectArray[5] = searchIndexableRaw.keywords;
            objectArray[6] = searchIndexableRaw.screenTitle;
            objectArray[7] = searchIndexableRaw.className;
            objectArray[8] = searchIndexableRaw.iconResId;
            objectArray[9] = searchIndexableRaw.intentAction;
            objectArray[10] = searchIndexableRaw.intentTargetPackage;
            objectArray[11] = searchIndexableRaw.intentTargetClass;
            objectArray[12] = searchIndexableRaw.key;
            objectArray[13] = searchIndexableRaw.userId;
            // Column 14 is written as 0 for every row.
            objectArray[14] = 0;
            // A null payload stays null; otherwise the bytes come from writing the payload into a
            // Parcel.
            objectArray[15] = ResultPayloadUtils.marshall(searchIndexableRaw.resultPayload);
            matrixCursor.addRow(objectArray);
        }
        return matrixCursor;
    }

    @Override
    public Cursor queryXmlResources(String[] strings) {
        // The list is created empty here and nothing is added to it before the loop, so this
        // cursor has its XML-resource columns but no rows.
        List<VivoSearchIndexableResource> list = new ArrayList();
        MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        for (VivoSearchIndexableResource vivoSearchIndexableResource : list) {
            Object[] objectArray = new Object[SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.length];
            objectArray[0] = TYPE_GENERAL_SETTINGS;
            objectArray[1] = vivoSearchIndexableResource.xmlResId;
            objectArray[2] = vivoSearchIndexableResource.className;
            objectArray[3] = vivoSearchIndexableResource.iconResId;
            objectArray[4] = vivoSearchIndexableResource.intentAction;
            objectArray[5] = vivoSearchIndexableResource.intentTargetPackage;
            objectArray[6] = vivoSearchIndexableResource.intentTargetClass;
            objectArray[7] = ResultPayloadUtils.marshall(vivoSearchIndexableResource.resultPayload);
            matrixCursor.addRow(objectArray);
        }
        return matrixCursor;
    }
}
