/*
 * Serves the platform's search-indexables queries by reading from SettingsSearchIndex.PROVIDER and
 * copying each result into a new MatrixCursor whose columns come from IndexablesColumns. Every
 * query builds a fresh cursor on each call, so nothing is cached between calls and onCreate has
 * nothing to prepare. Raw-data and XML-resource rows are filled by fixed array index, so those
 * column arrays must keep their order and length. Site-map rows are filled by column name instead.
 * Payload objects are turned into bytes with ResultPayloadSerializer before they go into a cursor.
 */
package com.evmerel.launcher2.search.settingssearch;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesProvider;

import log2.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import search.payload.ResultPayloadSerializer;

import app.settingsindex.IndexablesColumns;
import app.settingsindex.SearchEntry;
import app.settingsindex.SearchRawData;
import app.settingsindex.SettingsSearchIndex;
import app.settingsindex.SearchXmlResource;

public class BBKLauncher2SearchIndexablesProvider extends SearchIndexablesProvider {
    private static final String TAG = "BBKLauncher2SearchIndexablesProvider";

    /**
     * Any failure from the base attachInfo is logged and swallowed, so the provider still loads.
     * AbstractMethodError needs its own catch because it is an Error, not an Exception, and the
     * second catch would not see it.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (AbstractMethodError error) {
            Logger.errorWithThrowable(TAG, "AbstractMethodError e :", error);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Exception e :", e);
        }
    }

    /**
     * Returns true with no setup, because each query fetches its data from
     * SettingsSearchIndex.PROVIDER at the time it is called.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] strings) {
        // Each key becomes a one-value row in list order; for keys a and b the cursor gets two
        // rows, a then b.
        MatrixCursor cursor = new MatrixCursor(IndexablesColumns.NON_INDEXABLE_KEYS_COLUMNS);
        ArrayList<String> list = new ArrayList<>();
        list.addAll(SettingsSearchIndex.PROVIDER.getNonIndexableKeys(getContext()));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object[] objArr = {(String)it.next()};
            cursor.addRow(objArr);
        }
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] strings) {
        // Uses the application context, and returns null rather than an empty cursor when the
        // index gives no raw-data list.
        List<SearchRawData> rawDataList = SettingsSearchIndex.PROVIDER
                .getRawDataToIndex(getContext().getApplicationContext(), true);
        if (null == rawDataList) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(IndexablesColumns.RAW_DATA_COLUMNS);
        for (SearchRawData rawData : rawDataList) {
            // The array length follows RAW_DATA_COLUMNS, and the indexes below need at least 16
            // columns or an ArrayIndexOutOfBoundsException is thrown. Index 4 is never set, so
            // that column is null in every row, and index 14 is always 0.
            Object[] objs = new Object[IndexablesColumns.RAW_DATA_COLUMNS.length];
            objs[0] = rawData.rank;
            objs[1] = rawData.title;
            objs[2] = rawData.subtitle;
            objs[3] = rawData.path;
            objs[5] = rawData.hint;
            objs[6] = rawData.summary;
            objs[7] = rawData.className;
            objs[8] = rawData.iconResId;
            objs[9] = rawData.intentAction;
            objs[10] = rawData.intentTargetPackage;
            objs[11] = rawData.intentTargetClass;
            objs[12] = rawData.key;
            objs[13] = rawData.userId;
            objs[14] = 0;
            objs[15] = ResultPayloadSerializer.toBytes(rawData.payload);
            cursor.addRow(objs);
        }
        return cursor;
    }

    @Override
    @TargetApi(28)
    public Cursor querySiteMapPairs() {
        MatrixCursor cursor = new MatrixCursor(IndexablesColumns.SITE_MAP_COLUMNS);
        List<SearchEntry> entryList = SettingsSearchIndex.PROVIDER
                .getSearchEntries(getContext().getApplicationContext());
        for (SearchEntry searchEntry : entryList) {
            // Values are added by column name, so their order here does not matter, and RowBuilder
            // ignores a name that is not in SITE_MAP_COLUMNS. parent_title is filled from the
            // entry's key.
            MatrixCursor.RowBuilder newRow = cursor.newRow();
            newRow.add("parent_class", searchEntry.activityClassName);
            newRow.add("child_class", searchEntry.preferenceClassName);
            newRow.add("parent_title", searchEntry.key);
            newRow.add("child_title", searchEntry.titleText);
        }
        return cursor;
    }

    @Override
    public Cursor queryXmlResources(String[] strings) {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(SettingsSearchIndex.PROVIDER
                .getXmlResourcesToIndex(getContext().getApplicationContext(), true));
        MatrixCursor cursor = new MatrixCursor(IndexablesColumns.XML_RESOURCES_COLUMNS);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {

            SearchXmlResource searchXmlResource = (SearchXmlResource) it.next();
            // The eight values fill indexes 0 to 7, so XML_RESOURCES_COLUMNS must have at least
            // eight columns in this order.
            Object[] objs = new Object[IndexablesColumns.XML_RESOURCES_COLUMNS.length];
            objs[0] = searchXmlResource.rank;
            objs[1] = searchXmlResource.xmlResId;
            objs[2] = searchXmlResource.className;
            objs[3] = searchXmlResource.iconResId;
            objs[4] = searchXmlResource.intentAction;
            objs[5] = searchXmlResource.intentTargetPackage;
            objs[6] = searchXmlResource.intentTargetClass;
            objs[7] = ResultPayloadSerializer.toBytes(searchXmlResource.payload);
            cursor.addRow(objs);
        }
        return cursor;
    }
}
