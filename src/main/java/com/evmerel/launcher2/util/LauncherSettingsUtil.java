package com.evmerel.launcher2.util;

import app.util3.SpProxy;

/**
 * Reads and writes the settings of the launcher's search page and the minus-one screen. The
 * search settings live in the private "search_preference" file that the search SettingsFragment
 * binds its check boxes to, so a key read here is the key of that screen's preference.
 */
public final class LauncherSettingsUtil {
    /** File the search settings screen writes its preferences to. */
    public static final String SEARCH_PREFS = "search_preference";
    /** Launcher-wide preferences file. */
    public static final String LAUNCHER_PREFS = "com.evmerel.launcher2.prefs";
    /** Chosen suggestion engine: 0 unset, 1 Baidu, 2 Shenma, 3 Google. */
    public static final String KEY_SEARCH_ENGINE = "pref_search_engine";
    /** Whether the user agreed to send search keywords online. */
    public static final String KEY_ONLINE_SEARCH = "pref_online_search";
    /** Whether the minus-one screen has not been entered yet. */
    public static final String KEY_MIRAFEN_FIRST_ENTER = "mirafen_first_enter";

    private LauncherSettingsUtil() {
    }

    /** An int of the search settings; 0 when unset. */
    public static int getInt(String key) {
        // The 0 default is the engine's "unset" value, so a screen that was never saved reads as
        // unset.
        return SpProxy.getPrefInt(SEARCH_PREFS, key, 0);
    }

    /** A boolean of the search settings, or defValue when unset. */
    public static boolean getBoolean(String key, boolean defValue) {
        // Reads only the search file, never LAUNCHER_PREFS.
        return SpProxy.getPrefBoolean(SEARCH_PREFS, key, defValue);
    }

    /** Stores the suggestion engine chosen on the search settings screen. */
    public static void setSearchEngine(int searchEngine) {
        // Written to the search file, where getInt(KEY_SEARCH_ENGINE) reads it back.
        SpProxy.putPrefValue(SEARCH_PREFS, KEY_SEARCH_ENGINE, searchEngine);
    }

    /** Online search stays off until the user turns it on from the search page. */
    public static boolean isOnlineSearchEnabled() {
        // Off until enableOnlineSearch has stored true.
        return getBoolean(KEY_ONLINE_SEARCH, false);
    }

    /** The user tapped the search button: online search is on from now on. */
    public static void enableOnlineSearch() {
        SpProxy.putPrefValue(SEARCH_PREFS, KEY_ONLINE_SEARCH, true);
    }

    /** Whether the minus-one screen loads for the first time, or defValue when never stored. */
    public static boolean isMiraFenFirstLoad(boolean defValue) {
        // The value is read through SpProxy's own accessor, while setMiraFenFirstLoad writes to
        // LAUNCHER_PREFS; both must use the same file and key.
        return SpProxy.isMirafenFirstEnter(defValue);
    }

    /** Marks whether the minus-one screen still has its first load ahead. */
    public static void setMiraFenFirstLoad(boolean firstLoad) {
        // Goes to the launcher-wide file, not SEARCH_PREFS like the search keys.
        SpProxy.putPrefValue(LAUNCHER_PREFS, KEY_MIRAFEN_FIRST_ENTER, firstLoad);
    }
}
