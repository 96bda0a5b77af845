/*
 * Supplies the launcher's settings-search data to the system search through cursors. Each query
 * method asks the shared SettingsSearchIndex.PROVIDER for one kind of data, copies each entry into
 * a row of a MatrixCursor with the matching column set, and returns the cursor. queryRawData
 * returns null when the index gives no list.
 */
package com.evmerel.launcher2.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesProvider;

import log2.Logger;

import java.util.ArrayList;
import java.util.List;

import search.payload.ResultPayloadSerializer;
import payload.SearchColumns;

import app.settingsindex.IndexablesColumns;
import app.settingsindex.SearchEntry;
import app.settingsindex.SearchRawData;
import app.settingsindex.SearchXmlResource;
import app.settingsindex.SettingsSearchIndex;

public class BBKLauncher2SearchIndexablesProvider extends SearchIndexablesProvider {

    @Override
    public boolean onCreate() {
        // No setup is needed here, because all data is built at query time.
        return true;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchColumns.NON_INDEXABLE_COLUMNS);
        List<String> nonIndexables = new ArrayList<String>();
        nonIndexables.addAll(SettingsSearchIndex.PROVIDER.getNonIndexableKeys(getContext()));
        // One row per key, in the order the index returned them.
        for (String nik : nonIndexables) {
            cursor.addRow(new Object[]{nik});
        }
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        List<SearchRawData> rawValuesToIndex =
                SettingsSearchIndex.PROVIDER.getRawDataToIndex(getContext().getApplicationContext(), true);
        if (rawValuesToIndex == null) {
            return null;
        }

        MatrixCursor cursor = new MatrixCursor(SearchColumns.RAW_DATA_COLUMNS);
        for (SearchRawData val : rawValuesToIndex) {
            // Values are placed by fixed column index; index 4 is never set and stays null, and
            // index 14 is always 0.
            Object[] ref = new Object[IndexablesColumns.RAW_DATA_COLUMNS.length];
            ref[0] = val.rank;
            ref[1] = val.title;
            ref[2] = val.subtitle;
            ref[3] = val.path;
            ref[5] = val.hint;
            ref[6] = val.summary;
            ref[7] = val.className;
            ref[8] = val.iconResId;
            ref[9] = val.intentAction;
            ref[10] = val.intentTargetPackage;
            ref[11] = val.intentTargetClass;
            ref[12] = val.key;
            ref[13] = val.userId;
            ref[14] = 0;
            // The payload object is serialised to a byte array so it can be stored in the cursor.
            ref[15] = ResultPayloadSerializer.toBytes(val.payload);
            cursor.addRow(ref);
        }

        return cursor;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        List<SearchXmlResource> resValues = new ArrayList<SearchXmlResource>();
        resValues.addAll(SettingsSearchIndex.PROVIDER.getXmlResourcesToIndex(getContext().getApplicationContext(), true));
        MatrixCursor cursor = new MatrixCursor(SearchColumns.XML_RESOURCE_COLUMNS);
        for (SearchXmlResource val : resValues) {
            Object[] ref = new Object[SearchColumns.XML_RESOURCE_COLUMNS.length];
            ref[0] = val.rank;
            ref[1] = val.xmlResId;
            ref[2] = val.className;
            ref[3] = val.iconResId;
            ref[4] = val.intentAction;
            ref[5] = val.intentTargetPackage;
            ref[6] = val.intentTargetClass;
            // The last column is null in every XML resource row.
            ref[7] = null;
            cursor.addRow(ref);
        }
        return cursor;
    }

    @Override
    @TargetApi(28)
    public Cursor querySiteMapPairs() {
        MatrixCursor cursor = new MatrixCursor(IndexablesColumns.SITE_MAP_COLUMNS);
        for (SearchEntry val : SettingsSearchIndex.PROVIDER.getSiteMapPairs(getContext().getApplicationContext())) {
            cursor.newRow()
                    .add("parent_class", val.activityClassName)
                    .add("child_class", val.preferenceClassName)
                    .add("parent_title", val.key)
                    .add("child_title", val.titleText);
        }
        return cursor;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // AbstractMethodError is an Error, not an Exception, so it needs its own catch; both kinds
        // are logged and swallowed, so attachInfo returns normally.
        try {
            super.attachInfo(context, info);
        } catch (AbstractMethodError e) {
            Logger.e("BBKLauncher2SearchIndexablesProvider", "AbstractMethodError e :", e);
        } catch (Exception e) {
            Logger.e("BBKLauncher2SearchIndexablesProvider", "Exception e :", e);
        }
    }
}
