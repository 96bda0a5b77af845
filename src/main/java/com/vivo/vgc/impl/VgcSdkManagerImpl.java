package com.vivo.vgc.impl;

import android.content.ContentValues;

import java.util.List;

/**
 * The carrier customisation values behind VgcSdkManager. This build carries no carrier
 * configuration (as in VgcCbsManagerImpl, no carrier is set), so every key is absent and each
 * query answers with the fallback that its caller supplies.
 */
public class VgcSdkManagerImpl {
    /**
     * Only getVersion reads this; no key lookup depends on it.
     */
    private static final String VERSION = "1.0.0.2";

    /** {@hide} */
    public boolean getBool(String key, boolean defaultValue) {
        // The key is never read, so any key, null included, gives back the caller's fallback as
        // passed, even a null one.
        return defaultValue;
    }

    /** {@hide} */
    public ContentValues getContentValues(String key, ContentValues defaultValue) {
        // The caller's own ContentValues instance comes back, so edits to the result change the
        // caller's object.
        return defaultValue;
    }

    /** {@hide} */
    public String getFile(String key, String defaultValue) {
        return defaultValue;
    }

    /** {@hide} */
    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    /** {@hide} */
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    /** {@hide} */
    public List<String> getStringList(String key, List<String> defaultValue) {
        return defaultValue;
    }

    /** {@hide} */
    public String getVersion() {
        return VERSION;
    }
}
