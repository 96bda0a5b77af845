/*
 * Process-wide singleton map from package name to app label, filled from a content provider and by
 * callers. init records the current locale tag and empties the map when the tag changes, so labels
 * of the old language are dropped. It then queries the provider for rows of the default locale and
 * copies each package and label pair into the map. Query failures are only logged, and whatever
 * was already loaded stays.
 */
package com.android.quickstep.recents.settings;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.launcher3.util.LogUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 程序标签缓存类。
 */
public class AppLabelCache {
    public static final String COLUMN_NAME_LABEL = "label";
    public static final String COLUMN_NAME_PKG = "pkg_name";
    /**
     * URI and AUTHORITY name the same provider; init queries through URI.
     */
    public static final Uri URI = Uri.parse("content://com.vivo.settings.labelCache/");
    public static final String AUTHORITY = "com.vivo.settings.labelCache";
    private static final String TAG = "AppLabelCache";
    private static volatile AppLabelCache sInstance = null;
    private String languageTag = null;
    /**
     * A concurrent map, so readers need no lock while init fills it. It is sized for about a
     * thousand packages before it resizes.
     */
    private ConcurrentHashMap<String, String> mAppLabelMap = new ConcurrentHashMap<>(1000, 0.75f);

    private AppLabelCache() {
    }

    public static AppLabelCache getInstance() {
        if (sInstance == null) {
            synchronized (AppLabelCache.class) {
                if (sInstance == null) {
                    sInstance = new AppLabelCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, hence the guard.
     */
    public void addAppLabel(String pkgName, String label) {
        if (pkgName == null || label == null) {
            return;
        }
        if (mAppLabelMap != null) {
            mAppLabelMap.put(pkgName, label);
        }
    }

    public String getAppLabel(String pkgName) {
        // A null key returns null early, because get on a ConcurrentHashMap throws for null.
        if (pkgName == null) {
            return null;
        } else if (mAppLabelMap != null) {
            return mAppLabelMap.get(pkgName);
        } else {
            return null;

        }
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void init(Context context) {
        // Compares language tags such as en-US and zh-CN. On the first call the stored tag is
        // null, so the map is cleared and the tag set.
        String languageTag = context.getResources().getConfiguration().locale.toLanguageTag();
        if (!languageTag.equals(getLanguageTag())) {
            setLanguageTag(languageTag);
            removeAllAppLabels();
        }

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // An unstable client, so the provider's process can die without taking this process
            // with it.
            ContentProviderClient client = cr.acquireUnstableContentProviderClient(URI);
            if (client != null) {
                //按当前语系筛选标签。
                Bundle queryArgs = new Bundle();
                // Builds a selection such as locale=zh_CN. Locale.toString uses the underscore
                // form, unlike the hyphenated tag compared above.
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "locale" + "=" + Locale.getDefault().toString());
                cursor = client.query(URI, null, queryArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    LogUtils.i(TAG, "names = " + Arrays.asList(cursor.getColumnNames()).toString());
                    int pkgIndex = cursor.getColumnIndex(AppLabelCache.COLUMN_NAME_PKG);
                    int labelIndex = cursor.getColumnIndex(AppLabelCache.COLUMN_NAME_LABEL);
                    do {
                        // A later row for the same package overwrites the earlier label.
                        mAppLabelMap.put(cursor.getString(pkgIndex), cursor.getString(labelIndex));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "get error = " + t);
        } finally {
            // Closing is guarded on its own, so a close failure is only logged and does not hide
            // the query result.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable t) {
                LogUtils.e(TAG, "close error = " + t);
            }
        }
    }

    public void removeAllAppLabels() {
        if (mAppLabelMap == null) {
            return;
        }
        mAppLabelMap.clear();
    }

    public void removeAppLabel(String pkgName) {
        if (pkgName == null) {
            return;
        }
        if (mAppLabelMap != null) {
            mAppLabelMap.remove(pkgName);
        }
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }
}
