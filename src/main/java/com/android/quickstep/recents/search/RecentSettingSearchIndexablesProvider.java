/*
 * Exposes the recents privacy settings to the platform settings search as a
 * SearchIndexablesProvider. Each query asks the static provider held by
 * RecentPrivacySettingsActivity for its XML or raw entries. It then copies each entry, field by
 * field, into a MatrixCursor whose column order comes from a column array. The first slot of each
 * row gets a value chosen by platform level, and the last slot gets the result payload encoded as
 * bytes. No non-indexable keys are reported.
 */
package com.android.quickstep.recents.search;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import com.android.quickstep.recents.settings.RecentPrivacySettingsActivity;

import log2.Logger;

import java.util.Iterator;
import java.util.List;

import app.settingsindex.IndexablesColumns;
import app.util3.LauncherUtilities;

public class RecentSettingSearchIndexablesProvider extends SearchIndexablesProvider {
    private static final String TAG = "RecentSettingSearchIndexablesProvider";
    /**
     * Not a fixed constant: each query sets it from the platform level before building any row,
     * and every row of that query carries the value in slot 0.
     */
    private static int TYPE_GENERAL_SETTINGS;

    public RecentSettingSearchIndexablesProvider() {
    }

    /**
     * The superclass setup is wrapped so that a failure is only logged and does not propagate.
     * AbstractMethodError is an Error, not an Exception, so it needs its own catch.
     */
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (AbstractMethodError e) {
            log2.Logger.error(TAG, "AbstractMethodError e :" + e);
        } catch (Exception e) {
            log2.Logger.error(TAG, "Exception e :" + e);
        }
    }

    /**
     * Nothing to set up; data is read fresh from the static provider on every query.
     */
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        // Fetched on every call with enabled passed as true, so the index reflects the provider's
        // current output.
        List<VivoSearchIndexableResource> list = RecentPrivacySettingsActivity.SEARCH_INDEX_DATA_PROVIDER.getXmlResourcesToIndex(this.getContext(), true);
        // Same selection as in queryRawData; it runs before the loop so that every row of this
        // cursor gets the same first-slot value.
        if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
            TYPE_GENERAL_SETTINGS = -4025;
        } else {
            TYPE_GENERAL_SETTINGS = -3700;
        }

        MatrixCursor cursor = new MatrixCursor(IndexablesColumns.XML_RESOURCES_COLUMNS);
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            VivoSearchIndexableResource res = (VivoSearchIndexableResource) iterator.next();
            // Values go in the column order of XML_RESOURCES_COLUMNS (the platform's columns and
            // the payload), so the writes below must follow that array.
            Object[] ref = new Object[IndexablesColumns.XML_RESOURCES_COLUMNS.length];
            // Slot 0 takes the type value, and index starts at 1 and post-increments. So for each
            // resource, the seven fields below land in slots 1 through 7.
            int i = 0;
            int index = i + 1;
            ref[i] = TYPE_GENERAL_SETTINGS;
            ref[index++] = res.xmlResId;
            ref[index++] = res.className;
            ref[index++] = res.iconResId;
            ref[index++] = res.intentAction;
            ref[index++] = res.intentTargetPackage;
            ref[index++] = res.intentTargetClass;
            // marshall returns null for a null payload, so a resource without one gets a null
            // cell.
            ref[index++] = ResultPayloadUtils.marshall(res.resultPayload);
            cursor.addRow(ref);
        }

        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        // The cursor is created before the fetch, so a null list still returns an empty cursor
        // with the expected columns.
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        List<SearchIndexableRaw> list = RecentPrivacySettingsActivity.SEARCH_INDEX_DATA_PROVIDER.getRawDataToIndex(this.getContext(), true);
        if (list == null) {
            return cursor;
        } else {
            if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
                TYPE_GENERAL_SETTINGS = -4025;
            } else {
                TYPE_GENERAL_SETTINGS = -3700;
            }
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                SearchIndexableRaw raw = (SearchIndexableRaw) iterator.next();
                Object[] ref = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
                int i = 0;
                // Slot 0 takes the type value, then fifteen values fill slots 1 through 15 in
                // INDEXABLES_RAW_COLUMNS order, ending with the encoded payload.
                int index = i + 1;
                ref[i] = TYPE_GENERAL_SETTINGS;
                ref[index++] = raw.title;
                ref[index++] = raw.summaryOn;
                ref[index++] = raw.summaryOff;
                ref[index++] = raw.entries;
                ref[index++] = raw.keywords;
                ref[index++] = raw.screenTitle;
                ref[index++] = raw.className;
                ref[index++] = raw.iconResId;
                ref[index++] = raw.intentAction;
                ref[index++] = raw.intentTargetPackage;
                ref[index++] = raw.intentTargetClass;
                ref[index++] = raw.key;
                ref[index++] = raw.userId;
                // A constant 0 sits between userId and the payload; it equals
                // ResultPayload.PayloadType.INTENT.
                ref[index++] = 0;
                ref[index++] = ResultPayloadUtils.marshall(raw.resultPayload);
                cursor.addRow(ref);
            }
            return cursor;
        }
    }

    public Cursor queryNonIndexableKeys(String[] projection) {
        // Returns null instead of a cursor, so no keys are marked as excluded.
        return null;
    }
}
