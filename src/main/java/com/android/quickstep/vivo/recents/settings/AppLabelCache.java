/*
 * Process-wide ConcurrentHashMap from package name to app label, stored together with the language
 * tag those labels were loaded under. A caller compares the current tag with getLanguageTag and,
 * on a change, stores the new tag and calls removeAllAppLabels so labels in the old language are
 * dropped.
 */
package com.android.quickstep.vivo.recents.settings;

import java.util.concurrent.ConcurrentHashMap;

public class AppLabelCache {
    private static final String TAG = "AppLabelCache";
    private static AppLabelCache sInstance;
    private ConcurrentHashMap<String, String> mAppLabelMap = null;
    private String languageTag = null;

    private AppLabelCache() {
        this.mAppLabelMap = new ConcurrentHashMap(1000, 0.75f);
    }

    public static AppLabelCache getInstance() {
        if (sInstance == null) {
            synchronized (AppLabelCache.class) {
                if (sInstance == null) {
                    sInstance = new AppLabelCache();
                }
                return sInstance;
            }
        }
        return sInstance;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so such calls are ignored instead of
     * throwing; an existing label for the same key is replaced.
     */
    public void addAppLabel(String string, String string2) {
        if (string == null || string2 == null) {
            return;
        }
        if (this.mAppLabelMap != null) {
            this.mAppLabelMap.put(string, string2);
        }
    }

    public String getAppLabel(String string) {
        // Checked first because ConcurrentHashMap.get throws on a null key.
        if (string == null) {
            return null;
        }
        if (this.mAppLabelMap != null) {
            return this.mAppLabelMap.get(string);
        }
        return null;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    public void removeAllAppLabels() {
        if (this.mAppLabelMap == null) {
            return;
        }
        this.mAppLabelMap.clear();
    }

    public void removeAppLabel(String string) {
        if (string == null) {
            return;
        }
        if (this.mAppLabelMap != null) {
            this.mAppLabelMap.remove(string);
        }
    }

    public void setLanguageTag(String string) {
        this.languageTag = string;
    }
}
