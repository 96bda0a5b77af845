/*
 * Typed wrapper over Android SharedPreferences and a few Settings.Secure and Settings.System
 * entries, used as the launcher's persistent settings store. Almost every accessor names a fixed
 * file and key, opens the file through getPrefs, and then either reads with a default or writes
 * through putPrefValue, which applies asynchronously, or putPrefValueCommit, which commits
 * synchronously. Some setters also push the value into LauncherEnvironmentManager, so the
 * in-memory environment and the stored value change together. The shared static state is
 * appContext, fixed at class load, and componentPrefsNames, which maps a ComponentName to the
 * preferences file read on that component's behalf. The same key is sometimes reached through
 * several method names, and a few similar-looking methods use distinct keys or files.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.google.gson.reflect.TypeToken;
import com.vivo.aisdk.scenesys.model.base.AppUsageBean;

import app.launcher.config.NavBarManager;
import app.uninstall2.AppExecutors;
import app.util.JsonUtil;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpProxy {
    /**
     * Both style keys are written by setLauncherStyle and setLauncherStyle2 and by
     * pickLauncherStyle, which compares the key against these constants to decide which
     * LauncherEnvironmentManager setter to call.
     */
    private final static String KEY_LAUNCHER_STYLE = "launcher_style";
    private final static String KEY_LAUNCHER_STYLE_2 = "launcher_style_2";

    /**
     * Set once during static initialization, so SpProxy must not be touched before
     * LauncherApplication.getInstance() can return the running application; every getPrefs call
     * resolves files through this context.
     */
    public static final Context appContext = LauncherApplication.getInstance().getApplicationContext();

    // Maps a component to the name of the preferences file it reads
    public static final HashMap<ComponentName, String> componentPrefsNames = new HashMap<>();
    static {
        // Lookups build a new ComponentName from package and class and rely on ComponentName
        // equality, so a caller must pass exactly the package and class strings used here to find
        // the file name.
        componentPrefsNames.put(LauncherSpecialConstants.easyShareSplashActivity, "launcher_preference");
        componentPrefsNames.put(new ComponentName("com.evmerel.iqoo.logsystem", "SharePrefsManager"), "search_preference");
        componentPrefsNames.put(LauncherSpecialConstants.cloudHomeActivity, "com.evmerel.launcher2.prefs");
    }

    /**
     * Opens the named file on every call; Context caches one SharedPreferences instance per name,
     * so repeated calls are cheap and share in-memory state. Only IllegalStateException triggers
     * the fallback, and device-protected storage is a separate location from the normal
     * credential-protected file, so values read or written during the fallback are not those of
     * the normal file.
     */
    public static SharedPreferences getPrefs(String name) {
        try {
            return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            Logger.debugWithThrowable("SPProxy", "SharedPreferences IllegalStateException", e);
            // Credential storage is not available yet, fall back to device protected storage
            return appContext.createDeviceProtectedStorageContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * Each reader passes the caller's default straight through, so an unset key returns that
     * default. If the key holds a value of another type, SharedPreferences throws
     * ClassCastException; getPrefWidgetDownload catches exactly that case for one key.
     */
    public static int getPrefInt(String preName, String tag, int value) {
        return getPrefs(preName).getInt(tag, value);
    }

    /**
     * Fixed to the main launcher file; getPrefString2 is the variant that takes the file name.
     */
    public static String getPrefString(String tag, String value) {
        return getPrefString2("com.evmerel.launcher2.prefs", tag, value);
    }

    public static String getPrefString2(String preName, String tag, String value) {
        return getPrefs(preName).getString(tag, value);
    }

    public static long getPrefLong(String preName, String tag, long value) {
        return getPrefs(preName).getLong(tag, value);
    }

    public static boolean getPrefBoolean(String preName, String tag, boolean value) {
        return getPrefs(preName).getBoolean(tag, value);
    }

    public static Set<String> getPrefStringSet(String preName, String tag, Set<String> value) {
        return getPrefs(preName).getStringSet(tag, value);
    }

    public static boolean containsPref(String preName, String tag) {
        return getPrefs(preName).contains(tag);
    }

    /**
     * The instanceof chain picks the typed editor call; any other non-null type is stored as its
     * String.valueOf text. For example a Double 2.5 is stored as the string "2.5", so a later
     * getFloat on that key would throw ClassCastException. A null value writes nothing, though the
     * empty edit is still applied.
     */
    public static void putPrefValue(String preName, String tag, Object value) {
        SharedPreferences.Editor editor = getPrefs(preName).edit();

        if (value instanceof String) {
            editor.putString(tag, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(tag, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(tag, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(tag, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(tag, (Integer) value);
        } else if (value != null) {
            editor.putString(tag, String.valueOf(value));
        }

        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after sees the new value even before it reaches storage.
        editor.apply();
    }

    @SuppressLint({"ApplySharedPref", "SecDev_Quality_DR_19"})
    public static void putPrefValueCommit(String preName, String tag, Object value) {
        SharedPreferences.Editor editor = getPrefs(preName).edit();

        if (value instanceof String) {
            editor.putString(tag, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(tag, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(tag, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(tag, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(tag, (Integer) value);
        } else {
            // Unlike putPrefValue there is no null branch here, so the value must be non-null: a
            // null reaches value.toString().
            editor.putString(tag, value.toString());
        }

        editor.commit();
    }

    /**
     * Stores the set reference given; SharedPreferences rules say a set passed in or read back
     * must not be modified afterwards, so callers hand over a fresh set.
     */
    public static void putPrefStringSet(String preName, String tag, Set<String> value) {
        SharedPreferences.Editor editor = getPrefs(preName).edit();
        editor.putStringSet(tag, value);

        editor.apply();
    }

    /**
     * All entries go into one editor and one apply, so they land together. Keys are cast to String
     * and values must be non-null, since unknown types, including null, fall through to
     * value.toString(); an Integer 4 is stored as int 4, a Short 4 as the string "4". Keys absent
     * from the map keep their stored values.
     */
    public static void putPrefMap(String preName, Map<String, Object> map) {
        SharedPreferences.Editor editor = getPrefs(preName).edit();

        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString((String) entry.getKey(), (String) entry.getValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean((String) entry.getKey(), (Boolean) entry.getValue());
            } else if (value instanceof Long) {
                editor.putLong((String) entry.getKey(), (Long) entry.getValue());
            } else if (value instanceof Float) {
                editor.putFloat((String) entry.getKey(), (Float) entry.getValue());
            } else if (value instanceof Integer) {
                editor.putInt((String) entry.getKey(), (Integer) entry.getValue());
            } else {
                editor.putString((String) entry.getKey(), value.toString());
            }
        }

        editor.apply();
    }

    /**
     * Only String values reach the main file through this shortcut.
     */
    public static void putPrefRaw(String tag, String value) {
        putPrefValue("com.evmerel.launcher2.prefs", tag, value);
    }

    /**
     * Merges counts into a dedicated file; existing keys not in the map stay, and
     * getWidgetDownloadCount reads them back with getInt, so values should be Integers.
     */
    public static void putWidgetDownloadCount(Map<String, Object> map) {
        putPrefMap("launcher_widget_download_count", map);
    }

    /**
     * Same merge behavior for the widget_show_count file read by getWidgetShowCount and
     * getWidgetShowCountAll.
     */
    public static void putWidgetShowCount(Map<String, Object> map) {
        putPrefMap("widget_show_count", map);
    }

    /**
     * Removes every key in the named file with one apply; other files are untouched.
     */
    public static void clearPrefs(String preName) {
        getPrefs(preName).edit().clear().apply();
    }

    /**
     * Removes a key only from the main launcher file; removeKey takes the file name.
     */
    public static void removePref(String key) {
        removeKey("com.evmerel.launcher2.prefs", key);
    }

    public static void removeKey(String preName, String key) {
        getPrefs(preName).edit().remove(key).apply();
    }

    /**
     * Same "first_load" key as setFirstLoad; this one commits synchronously, setFirstLoad only
     * applies.
     */
    public static void setFirstLoadFlag(boolean value) {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "first_load", value);
    }

    public static void setFirstLoad(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "first_load", value);
    }

    /**
     * The caller chooses the default, so an unset "first_load" can read as either true or false
     * depending on the call site.
     */
    public static boolean isFirstLoad(boolean defValue) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "first_load", defValue);
    }

    /**
     * The copilot tips, simple load and VGC flags below follow the same shape: apply on write,
     * caller-supplied default on read.
     */
    public static void setFirstShowCopilotAppTips(boolean isShow) {
        putPrefValue("com.evmerel.launcher2.prefs", "first_show_copilot_app_tips", isShow);
    }

    public static boolean isFirstShowCopilotAppTips(boolean defValue) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "first_show_copilot_app_tips", defValue);
    }

    public static void setFirstSimpleLoad(boolean simpleLoad) {
        putPrefValue("com.evmerel.launcher2.prefs", "first_simple_load", simpleLoad);
    }

    public static boolean isFirstSimpleLoad(boolean defValue) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "first_simple_load", defValue);
    }

    public static void setFirstLoadVgc(boolean firstLoadVgc) {
        putPrefValue("com.evmerel.launcher2.prefs", "first_load_vgc", firstLoadVgc);
    }

    public static boolean isFirstLoadVgc(boolean defValue) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "first_load_vgc", defValue);
    }

    /**
     * Stored as a string in the main file through putPrefRaw and read back with getPrefString.
     */
    public static void setSaveVersion(String version) {
        putPrefRaw("save_version", version);
    }

    public static String getSaveVersion(String defValue) {
        return getPrefString("save_version", defValue);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static void setIconInDbDirty(boolean dirty) {
        putPrefValue("com.evmerel.launcher2.prefs", "icon_in_db_dirty", dirty);
    }

    public static boolean isIconInDbDirty() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "icon_in_db_dirty", false);
    }

    public static void setDialogShowed(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "dialogShowed", value);
    }

    public static boolean isDialogShowed(boolean value) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "dialogShowed", value);
    }

    /**
     * These mark methods store true with commit, and the matching has methods read with default
     * false; nothing here writes false for them, so the only resets are removing the key or
     * clearing the main file.
     */
    public static void markOpenSolnoVex() {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "has_open_live_folder_key", Boolean.TRUE);
    }

    public static boolean hasOpenSolnoVex() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "has_open_live_folder_key", false);
    }

    public static void markEnterAppwidgetDrawerMirafen() {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_hibroad_key", Boolean.TRUE);
    }

    public static boolean hasEnterAppwidgetDrawerMirafen() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_hibroad_key", false);
    }

    public static void markEnterAppwidgetDrawerDrawer() {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_drawer_key", Boolean.TRUE);
    }

    public static boolean hasEnterAppwidgetDrawerInDrawer() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_drawer_key", false);
    }

    public static void markEnterAppwidgetDrawerMenu() {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_menu_key", Boolean.TRUE);
    }

    public static boolean hasEnterAppwidgetDrawerMenu() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_menu_key", false);
    }

    public static void markEnterAppwidgetDrawerClassic() {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_classic_key", Boolean.TRUE);
    }

    public static boolean hasEnterAppwidgetDrawerClassic() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_classic_key", false);
    }

    public static void markEnterAppwidgetDrawerOther() {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_other_key", Boolean.TRUE);
    }

    public static boolean hasEnterAppwidgetDrawerOther() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "has_enter_appwidget_drawer_in_other_key", false);
    }

    /**
     * Unlike the other mark methods this one takes the value, so it can also store false.
     */
    public static void markEnterClassificationDrawer(boolean value) {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "has_enter_classification_drawer_key", value);
    }

    public static boolean hasEnterClassificationDrawer() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "has_enter_classification_drawer_key", false);
    }

    /**
     * Updates the environment manager first, then stores the int with apply.
     */
    public static void setLauncherStyle(int value) {
        LauncherEnvironmentManager.getInstance().setLauncherStyle(value);
        putPrefValue("com.evmerel.launcher2.prefs", KEY_LAUNCHER_STYLE, value);
    }

    public static int getLauncherStyle(int defaultStyle) {
        return getPrefInt("com.evmerel.launcher2.prefs", KEY_LAUNCHER_STYLE, defaultStyle);
    }

    /**
     * Mirrors setLauncherStyle for the second style key; setValue is the same int.
     */
    public static void setLauncherStyle2(int value) {
        LauncherEnvironmentManager.getInstance().setLauncherStyle2(value);
        int setValue = value;
        putPrefValue("com.evmerel.launcher2.prefs", KEY_LAUNCHER_STYLE_2, setValue);
    }

    public static int getLauncherStyle2(int defaultStyle) {
        return getPrefInt("com.evmerel.launcher2.prefs", KEY_LAUNCHER_STYLE_2, defaultStyle);
    }

    /**
     * Clears only the main file; the layout file, self_upgrade files and the other named files
     * keep their values.
     */
    public static void clearLauncherPrefs() {
        clearPrefs("com.evmerel.launcher2.prefs");
    }

    // Clears launcher and layout preferences but keeps the pelsalia tip flag
    public static void clearLauncherPreferencesOnDemoMode() {
        // The flag is read before the clear because isLauncherPelsaliaTip defaults to true: if a
        // stored false were not captured first, it would read back as true after the clear.
        // Example: stored false, clear runs, the saved false is written again with commit.
        boolean pelsaliaTip = isLauncherPelsaliaTip();
        clearPrefs("com.evmerel.launcher2.prefs");
        clearPrefs("com.evmerel.launcher2.layout");
        setLauncherPelsaliaTip(pelsaliaTip);
        Logger.debug("SPProxy", "clearLauncherPreferencesOnDemoMode launcherPelsaliaTip:" + pelsaliaTip);
    }

    /**
     * One key per locale code; "en_US" gives key "last_language_loacal_key_en_US". Written with
     * commit.
     */
    public static void setLastLanguageLocal(String value, String languageLocalCode) {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "last_language_loacal_key_" + languageLocalCode, value);
    }

    public static String getLastLanguageLocal(String defaultValue, String languageLocalCode) {
        return getPrefString2("com.evmerel.launcher2.prefs", "last_language_loacal_key_" + languageLocalCode, defaultValue);
    }

    /**
     * Per-locale int, stored under "last_redraw_app_" plus the locale string, with commit.
     */
    public static void setLastRedrawApp(int type, String languageLocal) {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "last_redraw_app_" + languageLocal, type);
    }

    public static int getLastRedrawApp(int defaultValue, String languageLocal) {
        return getPrefInt("com.evmerel.launcher2.prefs", "last_redraw_app_" + languageLocal, defaultValue);
    }

    /**
     * Kept in its own file, so clearLauncherPrefs and the demo-mode reset leave it in place.
     */
    public static void setLastThemeStyle(String value) {
        putPrefValue("com.vivo.launcher_prefs_not_restored", "last_theme_style", value);
    }

    public static String getLastThemeStyle(String defaultValue) {
        return getPrefString2("com.vivo.launcher_prefs_not_restored", "last_theme_style", defaultValue);
    }

    /**
     * Per-theme long, keyed by suffixing the theme string; commit write.
     */
    public static void setLastThemeId(long value, String theme) {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "last_theme_id_key_" + theme, value);
    }

    public static long getLastThemeId(long defaultValue, String theme) {
        return getPrefLong("com.evmerel.launcher2.prefs", "last_theme_id_key_" + theme, defaultValue);
    }

    /**
     * Per-screen long with commit; clearLastScreenPixel removes the same key with apply.
     */
    public static void setLastScreenPixel(long value, String screen) {
        putPrefValueCommit("com.evmerel.launcher2.prefs", "last_screen_pixel_key_" + screen, value);
    }

    public static void clearLastScreenPixel(String screen) {
        removeKey("com.evmerel.launcher2.prefs", "last_screen_pixel_key_" + screen);
    }

    public static long getLastScreenPixel(long defaultValue, String screen) {
        return getPrefLong("com.evmerel.launcher2.prefs", "last_screen_pixel_key_" + screen, defaultValue);
    }

    public static void setPrefEnterSimpleFirst(boolean enterSimpleFirst) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_enter_simple_first", enterSimpleFirst);
    }

    /**
     * Defaults to true when the key was never written.
     */
    public static boolean isPrefEnterSimpleFirst() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_enter_simple_first", true);
    }

    /**
     * The is readers default to false; the has readers tell an unset key apart from a stored
     * false.
     */
    public static void setXspaceOpendState(boolean opended) {
        putPrefValue("com.evmerel.launcher2.prefs", "xspace_opend_state", opended);
    }

    public static boolean isXspaceOpendState() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "xspace_opend_state", false);
    }

    public static boolean hasXspaceOpendState() {
        return containsPref("com.evmerel.launcher2.prefs", "xspace_opend_state");
    }

    public static void setXspaceSlidingSupport(boolean supported) {
        putPrefValue("com.evmerel.launcher2.prefs", "xspace_sliding_support", supported);
    }

    public static boolean isXspaceSlidingSupport() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "xspace_sliding_support", false);
    }

    public static boolean hasXspaceSlidingSupport() {
        return containsPref("com.evmerel.launcher2.prefs", "xspace_sliding_support");
    }

    public static void setXspaceHiddenRecentTask(boolean hidden) {
        putPrefValue("com.evmerel.launcher2.prefs", "xspace_hidden_recent_task", hidden);
    }

    public static boolean isXspaceHiddenRecentTask() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "xspace_hidden_recent_task", false);
    }

    public static boolean hasXspaceHiddenRecentTask() {
        return containsPref("com.evmerel.launcher2.prefs", "xspace_hidden_recent_task");
    }

    public static boolean isChangedUnlockAnim() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "changed_unlock_anim", false);
    }

    public static void setChangedUnlockAnim(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "changed_unlock_anim", value);
    }

    /**
     * -1 is the default for both last-animation readers, so -1 means nothing was stored.
     */
    public static void setLastUnlockAnim(int anim) {
        putPrefValue("com.evmerel.launcher2.prefs", "last_unlock_anim", anim);
    }

    public static int getLastUnlockAnim() {
        return getPrefInt("com.evmerel.launcher2.prefs", "last_unlock_anim", -1);
    }

    public static void setLastEnterExitAppAnim(int anim) {
        putPrefValue("com.evmerel.launcher2.prefs", "last_enter_exit_app_anim", anim);
    }

    public static int getLastEnterExitAppAnim() {
        return getPrefInt("com.evmerel.launcher2.prefs", "last_enter_exit_app_anim", -1);
    }

    public static void setMonsterEnterExitAppAnim(int anim) {
        putPrefValue("com.evmerel.launcher2.prefs", "monster_enter_exit_app_anim", anim);
    }

    /**
     * Unlike the two readers above, this one defaults to 1.
     */
    public static int getMonsterEnterExitAppAnim() {
        return getPrefInt("com.evmerel.launcher2.prefs", "monster_enter_exit_app_anim", 1);
    }

    /**
     * Stores first, then updates the environment manager, the reverse order of setLauncherStyle.
     */
    public static void setDrawerAppsSort(int sort) {
        putPrefValue("com.evmerel.launcher2.prefs", "drawer_apps_sort", sort);

        LauncherEnvironmentManager.getInstance().setDrawerAppsSort(sort);
    }

    public static int getDrawerAppsSort() {
        return getPrefInt("com.evmerel.launcher2.prefs", "drawer_apps_sort", 0);
    }

    /**
     * Check and date strings below all read back the literal four-letter text "NULL" when unset,
     * not a null reference, so comparisons should be against that text.
     */
    public static void setDrawerAppsSortDate(String date) {
        putPrefValue("com.evmerel.launcher2.prefs", "drawer_apps_sort_date", date);
    }

    public static String getDrawerAppsSortDate() {
        return getPrefString2("com.evmerel.launcher2.prefs", "drawer_apps_sort_date", "NULL");
    }

    public static void setIconCheckDatabaseCheck(String iconCheckDatabaseCheck) {
        putPrefValue("com.evmerel.launcher2.prefs", "iconcheckdatabasecheck", iconCheckDatabaseCheck);
    }

    public static String getIconCheckDatabaseCheck() {
        return getPrefString2("com.evmerel.launcher2.prefs", "iconcheckdatabasecheck", "NULL");
    }

    public static void setIconCheckMissMoreCheck(String iconCheckMissMoreCheck) {
        putPrefValue("com.evmerel.launcher2.prefs", "iconcheckmissmorecheck", iconCheckMissMoreCheck);
    }

    public static String getIconCheckMissMoreCheck() {
        return getPrefString2("com.evmerel.launcher2.prefs", "iconcheckmissmorecheck", "NULL");
    }

    public static void setItemDataCheck(String itemDataCheck) {
        putPrefValue("com.evmerel.launcher2.prefs", "itemdatacheck", itemDataCheck);
    }

    public static String getItemDataCheck() {
        return getPrefString2("com.evmerel.launcher2.prefs", "itemdatacheck", "NULL");
    }

    public static void setIconServerCheckData(String iconServerCheckData) {
        putPrefValue("com.evmerel.launcher2.prefs", "icon_server_check_data", iconServerCheckData);
    }

    public static String getIconServerCheckData() {
        return getPrefString2("com.evmerel.launcher2.prefs", "icon_server_check_data", "NULL");
    }

    public static void setIconCheckDate(String iconCheckDate) {
        putPrefValue("com.evmerel.launcher2.prefs", "iconcheckdate", iconCheckDate);
    }

    public static String getIconCheckDate() {
        return getPrefString2("com.evmerel.launcher2.prefs", "iconcheckdate", "NULL");
    }

    public static void setDataCheckDate(String dataCheckDate) {
        putPrefValue("com.evmerel.launcher2.prefs", "datacheckdate", dataCheckDate);
    }

    public static String getDataCheckDate() {
        return getPrefString2("com.evmerel.launcher2.prefs", "datacheckdate", "NULL");
    }

    public static void setItemDataDiagnose(String itemDataDiagnose) {
        putPrefValue("com.evmerel.launcher2.prefs", "itemdatadiagnose", itemDataDiagnose);
    }

    public static String getItemDataDiagnose() {
        return getPrefString2("com.evmerel.launcher2.prefs", "itemdatadiagnose", "NULL");
    }

    public static void setNewCountX(int newCountX) {
        // Layout counts live in the "com.evmerel.launcher2.layout" file.
        // clearLauncherPreferencesOnDemoMode clears that file, but clearLauncherPrefs does not.
        putPrefValue("com.evmerel.launcher2.layout", "newCountX", newCountX);
    }

    /**
     * Each layout getter's parameter is only the default returned when the key is unset.
     */
    public static int getNewCountX(int newCountX) {
        return getPrefInt("com.evmerel.launcher2.layout", "newCountX", newCountX);
    }

    public static void setNewCountXDrawer(int newCountXDrawer) {
        putPrefValue("com.evmerel.launcher2.layout", "newCountX_drawer", newCountXDrawer);
    }

    public static int getNewCountXDrawer(int newCountXDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "newCountX_drawer", newCountXDrawer);
    }

    public static void setNewCountY(int newCountY) {
        putPrefValue("com.evmerel.launcher2.layout", "newCountY", newCountY);
    }

    public static int getNewCountY(int newCountY) {
        return getPrefInt("com.evmerel.launcher2.layout", "newCountY", newCountY);
    }

    public static void setNewCountYDrawer(int newCountYDrawer) {
        putPrefValue("com.evmerel.launcher2.layout", "newCountY_drawer", newCountYDrawer);
    }

    public static int getNewCountYDrawer(int newCountYDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "newCountY_drawer", newCountYDrawer);
    }

    /**
     * The "launcher_..._2" keys are separate entries from the unsuffixed ones, so setting one
     * variant does not change the other.
     */
    public static void setLauncherNewCountX2(int value) {
        putPrefValue("com.evmerel.launcher2.layout", "launcher_newCountX_2", value);
    }

    /**
     * The parameter name is reused from the drawer getter, but here it is simply the default for
     * "launcher_newCountX_2".
     */
    public static int getLauncherNewCountX2(int newCountXDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "launcher_newCountX_2", newCountXDrawer);
    }

    public static void setLauncherNewCountXDrawer2(int value) {
        putPrefValue("com.evmerel.launcher2.layout", "launcher_newCountX_drawer_2", value);
    }

    public static int getLauncherNewCountXDrawer2(int newCountXDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "launcher_newCountX_drawer_2", newCountXDrawer);
    }

    public static void setLauncherNewCountY2(int value) {
        putPrefValue("com.evmerel.launcher2.layout", "launcher_newCountY_2", value);
    }

    public static int getLauncherNewCountY2(int newCountYDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "launcher_newCountY_2", newCountYDrawer);
    }

    public static void setLauncherNewCountYDrawer2(int value) {
        putPrefValue("com.evmerel.launcher2.layout", "launcher_newCountY_drawer_2", value);
    }

    public static int getLauncherNewCountYDrawer2(int newCountYDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "launcher_newCountY_drawer_2", newCountYDrawer);
    }

    /**
     * The old counts are separate keys from the new counts in the same layout file.
     */
    public static void setOldCountX(int oldCountX) {
        putPrefValue("com.evmerel.launcher2.layout", "oldCountX", oldCountX);
    }

    public static int getOldCountX(int oldCountX) {
        return getPrefInt("com.evmerel.launcher2.layout", "oldCountX", oldCountX);
    }

    public static void setOldCountXDrawer(int oldCountXDrawer) {
        putPrefValue("com.evmerel.launcher2.layout", "oldCountX_drawer", oldCountXDrawer);
    }

    public static int getOldCountXDrawer(int oldCountXDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "oldCountX_drawer", oldCountXDrawer);
    }

    public static void setOldCountY(int oldCountY) {
        putPrefValue("com.evmerel.launcher2.layout", "oldCountY", oldCountY);
    }

    public static int getOldCountY(int oldCountY) {
        return getPrefInt("com.evmerel.launcher2.layout", "oldCountY", oldCountY);
    }

    public static void setOldCountYDrawer(int oldCountYDrawer) {
        putPrefValue("com.evmerel.launcher2.layout", "oldCountY_drawer", oldCountYDrawer);
    }

    public static int getOldCountYDrawer(int oldCountYDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "oldCountY_drawer", oldCountYDrawer);
    }

    public static void setLauncherOldCountX2(int oldCountX) {
        putPrefValue("com.evmerel.launcher2.layout", "launcher_oldCountX_2", oldCountX);
    }

    public static int getLauncherOldCountX2(int oldCountX) {
        return getPrefInt("com.evmerel.launcher2.layout", "launcher_oldCountX_2", oldCountX);
    }

    public static void setLauncherOldCountXDrawer2(int oldCountXDrawer) {
        putPrefValue("com.evmerel.launcher2.layout", "launcher_oldCountX_drawer_2", oldCountXDrawer);
    }

    public static int getLauncherOldCountXDrawer2(int oldCountXDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "launcher_oldCountX_drawer_2", oldCountXDrawer);
    }

    public static void setLauncherOldCountY2(int oldCountY) {
        putPrefValue("com.evmerel.launcher2.layout", "launcher_oldCountY_2", oldCountY);
    }

    public static int getLauncherOldCountY2(int oldCountY) {
        return getPrefInt("com.evmerel.launcher2.layout", "launcher_oldCountY_2", oldCountY);
    }

    public static void setLauncherOldCountYDrawer2(int oldCountYDrawer) {
        putPrefValue("com.evmerel.launcher2.layout", "launcher_oldCountY_drawer_2", oldCountYDrawer);
    }

    public static int getLauncherOldCountYDrawer2(int oldCountYDrawer) {
        return getPrefInt("com.evmerel.launcher2.layout", "launcher_oldCountY_drawer_2", oldCountYDrawer);
    }

    public static void setDesktopCount(int count) {
        putPrefValue("com.evmerel.launcher2.prefs", "desktop_count", count);
    }

    /**
     * Defaults to 1 when no count was stored; the index reader takes its default from the caller.
     */
    public static int getDesktopCount() {
        return getPrefInt("com.evmerel.launcher2.prefs", "desktop_count", 1);
    }

    public static void setDesktopIndex(int index) {
        putPrefValue("com.evmerel.launcher2.prefs", "desktop_index", index);
    }

    public static int getDesktopIndex(int index) {
        return getPrefInt("com.evmerel.launcher2.prefs", "desktop_index", index);
    }

    /**
     * This class only reads the two icon size keys; nothing here writes them.
     */
    public static int getIconSizeType(int value) {
        return getPrefInt("com.evmerel.launcher2.prefs", "iconsizetype", value);
    }

    public static int getLauncherIconSizeTypeTwo(int value) {
        return getPrefInt("com.evmerel.launcher2.prefs", "launchericonsizetypetwo", value);
    }

    public static void setPressTipsEnable(boolean enable) {
        putPrefValue("com.evmerel.launcher2.prefs", "press_tips_enable", enable);
    }

    public static boolean isPressTipsEnable(boolean value) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "press_tips_enable", value);
    }

    /**
     * The OS4 widget entries live in their own file; the first-loading flag defaults to true, the
     * per-package and per-class flags default to false.
     */
    public static void setOs4FirstLoading(boolean firstLoading) {
        putPrefValue("os4_new_widget_info", "OS4_first_loading", firstLoading);
    }

    public static boolean isOs4FirstLoading() {
        return getPrefBoolean("os4_new_widget_info", "OS4_first_loading", true);
    }

    /**
     * Key is "application_reinstall_" plus the package name, one entry per package.
     */
    public static void setApplicationReinstall(String packageName, boolean isReinstall) {
        putPrefValue("os4_new_widget_info", "application_reinstall_" + packageName, isReinstall);
    }

    public static boolean isApplicationReinstall(String packageName) {
        return getPrefBoolean("os4_new_widget_info", "application_reinstall_" + packageName, false);
    }

    public static void setWidgetClassNameFlag(String className, boolean hasClassName) {
        putPrefValue("os4_new_widget_info", "widget_class_name_" + className, hasClassName);
    }

    public static boolean isWidgetClassName(String className) {
        return getPrefBoolean("os4_new_widget_info", "widget_class_name_" + className, false);
    }

    public static void setHostPackageNameFlag(String packageName, boolean hasPackageName) {
        putPrefValue("os4_new_widget_info", "host_package_name_" + packageName, hasPackageName);
    }

    public static boolean isHostPackageNameSet(String packageName) {
        return getPrefBoolean("os4_new_widget_info", "host_package_name_" + packageName, false);
    }

    /**
     * Per-package long timestamps defaulting to 0 when absent.
     */
    public static void setWidgetTime(String packageName, long time) {
        putPrefValue("os4_new_widget_info", "widget_time_" + packageName, time);
    }

    public static long getWidgetTime(String packageName) {
        return getPrefLong("os4_new_widget_info", "widget_time_" + packageName, 0);
    }

    public static void setWidgetDetailTime(String packageName, long time) {
        putPrefValue("os4_new_widget_info", "widget_detail_time_" + packageName, time);
    }

    public static long getWidgetDetailTime(String packageName) {
        return getPrefLong("os4_new_widget_info", "widget_detail_time_" + packageName, 0);
    }

    /**
     * Reads boolean "load_pai_apps", while setLoadPaiAppsFlag writes int "load_pai_apps_flag";
     * these are different keys of different types.
     */
    public static boolean isLoadPaiApps(boolean value) {
        return getPrefBoolean("launcher_preference", "load_pai_apps", value);
    }

    public static void setLoadPaiAppsFlag(int loadPaiAppsFlag) {
        putPrefValue("launcher_preference", "load_pai_apps_flag", loadPaiAppsFlag);
    }

    public static void setPrefWidgetAlignIcon(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_widget_align_icon", value);
    }

    public static boolean isPrefWidgetAlignIcon(boolean value) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_widget_align_icon", value);
    }

    public static void setPrefDesktopSlide(int value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_desktop_slide", value);
    }

    /**
     * Defaults to 0 when unset.
     */
    public static int getPrefDesktopSlide() {
        return getPrefInt("com.evmerel.launcher2.prefs", "pref_desktop_slide", 0);
    }

    public static void setPrefDrawersAppStyle(int value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_key_drawers_app_style", value);
    }

    public static int getPrefDrawersAppStyle(int value) {
        return getPrefInt("com.evmerel.launcher2.prefs", "pref_key_drawers_app_style", value);
    }

    public static boolean isPrefAutoAlign() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_auto_align", false);
    }

    public static void setPrefAutoAlign(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_auto_align", value);
    }

    public static void setPrefLockDrag(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_lock_drag", value);
    }

    public static boolean isPrefLockDrag() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_lock_drag", false);
    }

    public static void setPrefHotseatIconStyle(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_hotseat_icon_style", value);
    }

    public static boolean isPrefHotseatIconStyle() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_hotseat_icon_style", false);
    }

    /**
     * Same key as isPrefHotseatIconStyle; the two differ only in the default used when the key is
     * unset, true here and false there.
     */
    public static boolean isPrefHotseatIconStyleDefault() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_hotseat_icon_style", true);
    }

    public static void setPrefUninstallIconAutoFill(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_uninstall_icon_auto_fill", value);
    }

    public static boolean isPrefUninstallIconAutoFill() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_uninstall_icon_auto_fill", false);
    }

    public static void setHotseatBackgroundShow(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_hotseat_background_show", value);
    }

    public static boolean isHotseatBackgroundShow() {
        // The stored preference is consulted only when the navigation bar is on and the
        // environment has not hidden the hotseat background; in any other state the result is
        // false whatever is stored.
        if (NavBarManager.getInstance().isNavBarOn() && !LauncherEnvironmentManager.getInstance().isHotseatBackgroundHidden()) {
            return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_hotseat_background_show", true);
        }
        return false;
    }

    public static void setFolderMode(int mode) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_folder_mode", mode);
    }

    public static int getFolderIconMode() {
        int folderIconMode;
        // A stored value always wins; only the default depends on the environment. Upgrade state
        // 1, or state 0 on a legacy-style device, gives 0; any other case gives 1. Example: state
        // 2 and no stored mode returns 1.
        if (LauncherEnvironmentManager.getInstance().getIsUpgradeFromOS() == 1
                || (LauncherEnvironmentManager.getInstance().getIsUpgradeFromOS() == 0 && DeviceUtils2.isLegacyStyleDevice())) {
            folderIconMode = getPrefInt("com.evmerel.launcher2.prefs", "pref_folder_mode", 0);
        } else {
            folderIconMode = getPrefInt("com.evmerel.launcher2.prefs", "pref_folder_mode", 1);
        }
        Logger.debug("SPProxy", "folderIconMode: " + folderIconMode + ", getIsUpgradeFromOS: "
                + LauncherEnvironmentManager.getInstance().getIsUpgradeFromOS());
        return folderIconMode;
    }

    public static void setFolderTitleShow(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_folder_title_show", value);
    }

    /**
     * Reads the raw flag with default true and without the environment checks made by
     * isFolderTitleShowFlag.
     */
    public static boolean isFolderTitleShow() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_folder_title_show", true);
    }

    public static boolean isFolderTitleShowFlag() {
        // Forced hiding beats any stored value. Otherwise upgrade state 2 on a non-legacy device
        // reads with default true, and all other combinations read with default false, so an unset
        // flag shows titles only in that one case.
        if (LauncherEnvironmentManager.getInstance().isFolderTitleForceHidden()) {
            return false;
        }
        if (LauncherEnvironmentManager.getInstance().getIsUpgradeFromOS() == 2
                && !DeviceUtils2.isLegacyStyleDevice()) {
            return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_folder_title_show", true);
        }
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_folder_title_show", false);
    }

    public static boolean isExhaleQuadeTix() {
        // Defaults to true when unset.
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_exhale_global_drawer", true);
    }

    public static void setExhaleQuadeTix(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_exhale_global_drawer", value);
    }

    public static void setDefaultVivoMirafen(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "default_vivo_mirafen", value);
    }

    public static boolean isDefaultVivoMirafen() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "default_vivo_mirafen", false);
    }

    /**
     * Generic boolean read in the main file; getBoolean further down does the same.
     */
    public static boolean getPrefFlag(String key, boolean defValue) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", key, defValue);
    }

    // Writes the flag when isSet is true, otherwise reads it
    public static boolean pickFlag(boolean isSet, String key, boolean defValue) {
        if (isSet) {
            // When writing, defValue is the value stored and returned; pickFlag(true, "k", false)
            // stores false and returns false.
            putPrefValue("com.evmerel.launcher2.prefs", key, defValue);
            return defValue;
        } else {
            return getPrefBoolean("com.evmerel.launcher2.prefs", key, defValue);
        }
    }

    /**
     * Despite the parameter name this is the on/off switch; it is stored first and then pushed
     * into the environment manager.
     */
    public static void setPrefSlideWidgetComponent(boolean firstSlideWidgetComponentSwitchCount) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_slide_widget_component_switch", firstSlideWidgetComponentSwitchCount);
        LauncherEnvironmentManager.getInstance().setSlideWidgetComponentSwitch(firstSlideWidgetComponentSwitchCount);
    }

    /**
     * Same key as isPrefSlideWidgetComponentSwitch; only the unset default differs, true here and
     * false there.
     */
    public static boolean isPrefSlideWidgetComponentSwitchDefault() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_slide_widget_component_switch", true);
    }

    public static boolean isPrefSlideWidgetComponentSwitch() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_slide_widget_component_switch", false);
    }

    public static void setPrefSlideWidgetComponentSwitchCount(int count) {
        putPrefValue("com.evmerel.launcher2.prefs", "pref_slide_widget_component_switch_count", count);
        LauncherEnvironmentManager.getInstance().setSlideWidgetComponentSwitchCount(count);
    }

    /**
     * Defaults to 3 when unset.
     */
    public static int getPrefSlideWidgetComponentSwitchCount() {
        return getPrefInt("com.evmerel.launcher2.prefs", "pref_slide_widget_component_switch_count", 3);
    }

    public static void setAudioReadFavouriteEnable(boolean enable) {
        putPrefValue("com.evmerel.launcher2.prefs", "audio_read_favourite_enable", enable);
    }

    public static boolean isAudioReadFavouriteEnable() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "audio_read_favourite_enable", true);
    }

    public static boolean isLockDragDlgEnable() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "lock_drag_dlg_enable", true);
    }

    public static void setLockDragDlgEnable(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "lock_drag_dlg_enable", value);
    }

    public static boolean getBooleanByComponent(String pkg, String cls, String key, boolean defValue) {
        // An unknown component yields an empty file name from getComponentPrefsName, so
        // isComponentPrefsKnown can be checked first to tell a known file apart.
        String preName = getComponentPrefsName(pkg, cls);
        return getPrefBoolean(preName, key, defValue);
    }

    public static boolean isKeyDbSimpleUpgrade() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "key_db_simple_upgrade", false);
    }

    public static void setKeyDbSimpleUpgrade(boolean success) {
        putPrefValue("com.evmerel.launcher2.prefs", "key_db_simple_upgrade", success);
    }

    /**
     * Self-upgrade info, check time, strategy and last-by-user flag share the "self_upgrade" file;
     * clearSelfUpgradeApkInfo removes only the info key.
     */
    public static String getSelfUpgradeApkInfo(String def) {
        return getPrefString2("self_upgrade", "self_upgrade_apk_info", def);
    }

    public static void setSelfUpgradeApkInfo(String apkInfo) {
        putPrefValue("self_upgrade", "self_upgrade_apk_info", apkInfo);
    }

    public static void clearSelfUpgradeApkInfo() {
        removeKey("self_upgrade", "self_upgrade_apk_info");
    }

    public static long getSelfUpgradeLastCheckTime(long def) {
        return getPrefLong("self_upgrade", "self_upgrade_last_check_time", def);
    }

    public static void setSelfUpgradeLastCheckTime(long time) {
        putPrefValue("self_upgrade", "self_upgrade_last_check_time", time);
    }

    public static int getSelfUpgradeStrategy(int def) {
        return getPrefInt("self_upgrade",
                "self_upgrade_after_first_start_need_do_strategy", def);
    }

    public static void setSelfUpgradeStrategy(int strategy) {
        putPrefValue("self_upgrade",
                "self_upgrade_after_first_start_need_do_strategy", strategy);
    }

    public static boolean isSelfUpgradeLastIsByUser(boolean def) {
        return getPrefBoolean("self_upgrade", "self_upgrade_last_is_by_user", def);
    }

    public static void setSelfUpgradeLastIsByUser(boolean lastIsByUser) {
        putPrefValue("self_upgrade", "self_upgrade_last_is_by_user", lastIsByUser);
    }

    /**
     * The config lives in a separate "self_upgrade_wlan_auto" file, so it survives changes to the
     * "self_upgrade" file.
     */
    public static int getSelfUpgradeConfig(int def) {
        return getPrefInt("self_upgrade_wlan_auto", "self_upgrade_config", def);
    }

    public static void setSelfUpgradeConfig(int config) {
        putPrefValue("self_upgrade_wlan_auto", "self_upgrade_config", config);
    }

    public static void setDrawerStyleUpgrade(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "drawer_style_upgrade", value);
    }

    public static boolean isDrawerStyleUpgrade(boolean value) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "drawer_style_upgrade", value);
    }

    public static void setPrefEasyShareTransferring(boolean transferring) {
        putPrefValue("launcher_preference", "is_easy_share_transferring", transferring);
    }

    public static boolean isEasyShareTransferring(boolean value) {
        return getPrefBoolean("launcher_preference", "is_easy_share_transferring", value);
    }

    public static void setNewPhone(boolean isNewPhone) {
        putPrefValue("launcher_preference", "is_new_phone", isNewPhone);
    }

    public static boolean isNewPhone(boolean value) {
        return getPrefBoolean("launcher_preference", "is_new_phone", value);
    }

    public static void setEasyShareDefaults() {
        // Each call overwrites these three keys with true in one batch; other keys in
        // launcher_preference keep their values.
        Map<String, Object> defValues = new HashMap<>();
        defValues.put("is_easy_share_enable", true);
        defValues.put("is_easy_share_desktop_app_disable_support_all", true);
        defValues.put("launcher_support_disable_packageName_list", true);
        putPrefMap("launcher_preference", defValues);
    }

    public static void setModeSwitchWarn(boolean openAppModel, boolean neverAlert) {
        // Both flags are written together with one apply, so readers never see one updated without
        // the other once the edit is applied.
        Map<String, Object> values = new HashMap<>();
        values.put("open_app_model", openAppModel);
        values.put("never_alert", neverAlert);
        putPrefMap("launcher.mode_switch_warn", values);
    }

    public static boolean isModeSwitchNeverAlert(boolean value) {
        return getPrefBoolean("launcher.mode_switch_warn", "never_alert", value);
    }

    public static boolean isModeSwitchOpenAppModel(boolean value) {
        return getPrefBoolean("launcher.mode_switch_warn", "open_app_model", value);
    }

    public static JSONObject toJsonObject(String tag, String key) {
        // Copies every entry of the component's file into a new JSONObject. A JSONException ends
        // the loop early and is only logged, so the returned object may hold just the entries
        // added before the failure.
        JSONObject json = new JSONObject();
        Map<String, ?> all = getPrefs(getComponentPrefsName(tag, key)).getAll();
        try {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Logger.errorWithThrowable("SPProxy", "toJsonObject", e);
        }
        return json;
    }

    public static void setAllAppFirstTime(long firstTime) {
        putPrefValue("launcher_preference", "all_app_first_time", firstTime);
    }

    public static long getAllAppFirstTime() {
        // Defaults to 0 when no first time was stored; the guide count also defaults to 0.
        return getPrefLong("launcher_preference", "all_app_first_time", 0);
    }

    public static void setAllAppGuideCount(int guideCount) {
        putPrefValue("launcher_preference", "all_app_guide_count", guideCount);
    }

    public static int getAllAppGuideCount() {
        return getPrefInt("launcher_preference", "all_app_guide_count", 0);
    }

    public static boolean isComponentPrefsKnown(String pkg, String cls) {
        ComponentName name = new ComponentName(pkg, cls);
        // True only for the components registered in the static block of componentPrefsNames.
        return componentPrefsNames.containsKey(name);
    }

    public static String getComponentPrefsName(String pkg, String cls) {
        ComponentName componentName = new ComponentName(pkg, cls);
        // Falls back to an empty string when the component is not registered.
        return componentPrefsNames.getOrDefault(componentName, "");
    }

    public static void setEasyshareAddAiWidget(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "key_easyshare_add_ai_widget", value);
    }

    public static boolean isEasyshareAddAiWidget() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "key_easyshare_add_ai_widget", false);
    }

    public static void setEasyshareAddAiIcon(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "key_easyshare_add_ai_icon", value);
    }

    public static boolean isEasyshareAddAiIcon() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "key_easyshare_add_ai_icon", false);
    }

    public static void setPelsaliaTip(boolean tip) {
        putPrefValue("com.evmerel.launcher2.prefs", "launcher_pelsalia_tip", tip);
    }

    public static void setLauncherPelsaliaTip(boolean tip) {
        // This uses commit, unlike setPelsaliaTip, so the demo-mode reset can rely on the value
        // being on disk. Both write the same key.
        putPrefValueCommit("com.evmerel.launcher2.prefs", "launcher_pelsalia_tip", tip);
    }

    /**
     * Default true means a cleared or fresh main file reads as true.
     */
    public static boolean isLauncherPelsaliaTip() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "launcher_pelsalia_tip", true);
    }

    public static void setLauncherVersion(long launcherVersion) {
        // Stored as a long, so getLauncherVersion must read it with getLong.
        putPrefValue("com.evmerel.launcher2.prefs", "launcher_version", launcherVersion);
    }

    public static long getLauncherVersion(long value) {
        return getPrefLong("com.evmerel.launcher2.prefs", "launcher_version", value);
    }

    public static void setVcodeWalletReportedTime(String walletReportedTime) {
        // The vcode reported times below are strings in the main file, each read back with a
        // caller-chosen default.
        putPrefValue("com.evmerel.launcher2.prefs", "vcode_wallet_reported_time", walletReportedTime);
    }

    public static String getVcodeWalletReportedTime(String value) {
        return getPrefString2("com.evmerel.launcher2.prefs", "vcode_wallet_reported_time", value);
    }

    public static void setVcodeGameReportedTime(String gameReportedTime) {
        putPrefValue("com.evmerel.launcher2.prefs", "vcode_game_reported_time", gameReportedTime);
    }

    public static String getVcodeGameReportedTime(String value) {
        return getPrefString2("com.evmerel.launcher2.prefs", "vcode_game_reported_time", value);
    }

    public static void setVcodeVideoPlayerReportedTime(String videoPlayerReportedTime) {
        putPrefValue("com.evmerel.launcher2.prefs", "vcode_video_player_reported_time", videoPlayerReportedTime);
    }

    public static String getVcodeVideoPlayerReportedTime(String value) {
        return getPrefString2("com.evmerel.launcher2.prefs", "vcode_video_player_reported_time", value);
    }

    public static void setVcodeBrowserReportedTime(String browserReportedTime) {
        putPrefValue("com.evmerel.launcher2.prefs", "vcode_browser_reported_time", browserReportedTime);
    }

    public static String getVcodeBrowserReportedTime(String value) {
        return getPrefString2("com.evmerel.launcher2.prefs", "vcode_browser_reported_time", value);
    }

    public static void setVcodeAppStoreReportedTime(String appStoreReportedTime) {
        putPrefValue("com.evmerel.launcher2.prefs", "vcode_app_store_reported_time", appStoreReportedTime);
    }

    public static String getVcodeAppStoreReportedTime(String value) {
        return getPrefString2("com.evmerel.launcher2.prefs", "vcode_app_store_reported_time", value);
    }

    public static void setVcodeReportedTime(String vcodeReportedTime) {
        putPrefValue("com.evmerel.launcher2.prefs", "vcode_reported_time", vcodeReportedTime);
    }

    public static String getVcodeReportedTime(String value) {
        return getPrefString2("com.evmerel.launcher2.prefs", "vcode_reported_time", value);
    }

    public static void setVcodeOblaLinUiState(int uiState) {
        putPrefValue("com.evmerel.launcher2.prefs", "vcode_suggest_widget_ui_state", uiState);
    }

    /**
     * Stored as an int; the caller chooses the default.
     */
    public static int getVcodeOblaLinUiState(int value) {
        return getPrefInt("com.evmerel.launcher2.prefs", "vcode_suggest_widget_ui_state", value);
    }

    public static boolean isWallpaperWhiteStyle() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "KEY_WALLPAPER_WHITESTYLE", false);
    }

    public static void setWallpaperWhiteStyle(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "KEY_WALLPAPER_WHITESTYLE", value);
    }

    public static void setFavouriteEnable(boolean enable) {
        putPrefValue("com.evmerel.launcher2.prefs", "favourite_enable", enable);
    }

    public static boolean isFavouriteEnable() {
        // Defaults to true when unset.
        return getPrefBoolean("com.evmerel.launcher2.prefs", "favourite_enable", true);
    }

    public static void setSimpleResApkTimestamp(long timestamp) {
        putPrefValue("com.evmerel.launcher2.prefs", "simple_res_apk_timestamp", timestamp);
    }

    public static long getSimpleResApkTimestamp() {
        // Defaults to 0 when no timestamp was stored.
        return getPrefLong("com.evmerel.launcher2.prefs", "simple_res_apk_timestamp", 0);
    }

    public static int getNameDesktopStyle(int style) {
        // Only read here; the "_2" key below has both a setter and a getter.
        return getPrefInt("com.evmerel.launcher2.prefs", "name_desktop_style", style);
    }

    public static void setNameDesktopStyle2(int style) {
        putPrefValue("com.evmerel.launcher2.prefs",
                "name_desktop_style_2", style);
    }

    public static int getNameDesktopStyle2(int style) {
        return getPrefInt("com.evmerel.launcher2.prefs",
                "name_desktop_style_2", style);
    }

    public static void setCheckedSimpleStyleForSettings(int value) {
        putPrefValue("com.evmerel.launcher2.prefs",
                "checked_simple_style_for_settings", value);
    }

    public static int getCheckedSimpleStyleForSettings() {
        return getPrefInt("com.evmerel.launcher2.prefs",
                "checked_simple_style_for_settings", 0);
    }

    public static void setIndicatorTipShowCount(int count) {
        // Kept in its own "indicator_tip" file, defaulting to 0.
        putPrefValue("indicator_tip", "indicator_tip_show_count", count);
    }

    public static int getIndicatorTipShowCount() {
        return getPrefInt("indicator_tip", "indicator_tip_show_count", 0);
    }

    public static void setRemoveWidgetToast(int screenId, List<String> packageList) {
        // The list is serialized to a JSON string stored under the screen id as a prefix; screenId
        // 3 gives key "3remove_widget_toast".
        String json = JsonUtil.toJson(packageList);
        putPrefValue("com.evmerel.launcher2.prefs", screenId + "remove_widget_toast", json);
    }

    public static List<String> getRemoveWidgetToast(int screenId) {
        // Reads with a null default so a missing key and an empty string both take the early
        // return below.
        String value = getPrefString2("com.evmerel.launcher2.prefs", screenId + "remove_widget_toast", null);
        List<String> noIconList = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            // A new list is returned each time, so callers can modify it without touching stored
            // data.
            return noIconList;
        }
        try {
            List list = (List) JsonUtil.fromJsonList(value, null);
            if (list != null) {
                noIconList.addAll(list);
            }
        } catch (Exception e) {
        }
        return noIconList;
    }

    public static void clearRemoveWidgetToast(int screenId) {
        removePref(screenId + "remove_widget_toast");
    }

    public static void setAppsUsageData(List<AppUsageBean> list) {
        // The whole usage list is stored as one JSON string in its own file, replacing the
        // previous list.
        putPrefValue("apps_usage_data_preference", "AppsUsageData", JsonUtil.toJson(list));
    }

    public static List<AppUsageBean> getAppsUsageData() {
        String value = getPrefString2("apps_usage_data_preference", "AppsUsageData", null);
        List<AppUsageBean> usageList = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return usageList;
        }
        try {
            // The TypeToken subclass keeps the element type AppUsageBean through generic erasure
            // so Gson builds AppUsageBean objects rather than generic maps.
            List list = (List) JsonUtil.fromJson(value, new TypeToken<ArrayList<AppUsageBean>>() {}.getType());
            if (list != null) {
                usageList.addAll(list);
            }
        } catch (Exception e) {
        }
        return usageList;
    }

    // Secure setting wins; the system setting is only the fallback default
    public static boolean getOperateDeleteLauncherLayout() {
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        // The System value is only the default passed to the Secure read. Any nonzero result
        // counts as true; for example Secure unset and System 2 gives true.
        int ivalue = Settings.Secure.getInt(cr, "operate_delete_launcher_layout", Settings.System.getInt(cr, "operate_delete_launcher_layout", 0));
        if (ivalue != 0) {
            return true;
        }
        return false;
    }

    public static void setOperateDeleteLauncherLayout(boolean deleteOperate) {
        // Writes only the Secure entry; platform rules require WRITE_SECURE_SETTINGS for this, and
        // no exception is caught here.
        Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "operate_delete_launcher_layout", deleteOperate ? 1 : 0);
    }

    public static String getDeleteShortcutAppInfo() {
        // Defaults to null when unset; the setter logs the value and commits synchronously.
        return getPrefString2("com.evmerel.launcher2.prefs", "delete_shortcut_app_info", null);
    }

    public static void setDeleteShortcutAppInfo(String appInfo) {
        Logger.debug("SPProxy", "appInfo:" + appInfo);
        putPrefValueCommit("com.evmerel.launcher2.prefs", "delete_shortcut_app_info", appInfo);
    }

    public static String getDemoLauncherConfig() {
        return getPrefString2("com.evmerel.launcher2.prefs", "key_demo_launcher_config", "");
    }

    public static void setDemoLauncherConfig(String config) {
        // Commits synchronously, like the demo-mode flag it accompanies.
        putPrefValueCommit("com.evmerel.launcher2.prefs", "key_demo_launcher_config", config);
    }

    public static String getDeviceInfo(boolean isNew) {
        // Chooses between two keys of the same file; either defaults to an empty string.
        if (isNew) {
            return getPrefString2("device_compat_info", "newDeviceInfo", "");
        }
        return getPrefString2("device_compat_info", "oldDeviceInfo", "");
    }

    public static void setDeviceInfo(boolean isNew, String info) {
        // Only the chosen key is written, so the other device info entry is left as it was.
        Map<String, Object> values = new HashMap<>();
        if (isNew) {
            values.put("newDeviceInfo", info);
        } else {
            values.put("oldDeviceInfo", info);
        }
        putPrefMap("device_compat_info", values);
    }

    public static boolean isDeformIconStyle(boolean value) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "deform_icon_style", value);
    }

    public static void setDeformIconStyle(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "deform_icon_style", value);
    }

    public static boolean isDeformWallpaperStyle(boolean value) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "deform_wallpaper_style", value);
    }

    public static void setDeformWallpaperStyle(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "deform_wallpaper_style", value);
    }

    public static boolean isMirafenFirstEnter(boolean value) {
        // Only read here; nothing in this class writes "mirafen_first_enter".
        return getPrefBoolean("com.evmerel.launcher2.prefs", "mirafen_first_enter", value);
    }

    public static void setWidgetDownload(int value) {
        // Stored as an int; older stored booleans under the same key are handled by
        // getPrefWidgetDownload.
        putPrefValue("com.evmerel.launcher2.prefs", "pref_widget_download", value);
    }

    // Older versions stored this preference as a boolean
    public static int getPrefWidgetDownload(int defValue) {
        try {
            return getPrefInt("com.evmerel.launcher2.prefs", "pref_widget_download", defValue);
        } catch (ClassCastException e) {
            // When the key still holds a boolean, defValue 1 maps to a default of true, and the
            // boolean maps back to 1 or 0. Example: stored true, defValue 0, returns 1.
            return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_widget_download", defValue == 1) ? 1 : 0;
        }
    }

    public static boolean isWidgetDownloadUpgrade(boolean defValue) {
        return getPrefBoolean("com.evmerel.launcher2.prefs",
                "widget_download_upgrade", defValue);
    }

    public static void setWidgetDownloadUpgrade(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "widget_download_upgrade", value);
    }

    public static int getWidgetShowCount(String widgetName) {
        // Keys in this file are widget names written by putWidgetShowCount; an unknown name reads
        // as 0.
        return getPrefInt("widget_show_count", widgetName, 0);
    }

    public static Map<String, ?> getWidgetShowCountAll() {
        // Returns every widget name with its stored value; clearWidgetShowCount empties the same
        // file.
        return getPrefs("widget_show_count").getAll();
    }

    public static void clearWidgetShowCount() {
        clearPrefs("widget_show_count");
    }

    public static boolean isSpWidgetDownloadTips(boolean defValue) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "sp_widget_download_tips", defValue);
    }

    public static void setSpWidgetDownloadTips(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs", "sp_widget_download_tips", value);
    }

    public static int getSpWidgetDownloadTime(int defValue) {
        return getPrefInt("com.evmerel.launcher2.prefs", "sp_widget_download_time", defValue);
    }

    public static void setSpWidgetDownloadTime(int value) {
        putPrefValue("com.evmerel.launcher2.prefs", "sp_widget_download_time", value);
    }

    public static long getSpWidgetDownloadTipsTime() {
        // -1 is the default, so -1 means no tips time was ever stored.
        return getPrefLong("com.evmerel.launcher2.prefs", "sp_widget_download_tips_time",
                -1L);
    }

    public static void setSpWidgetDownloadTipsTime(long time) {
        putPrefValue("com.evmerel.launcher2.prefs", "sp_widget_download_tips_time", time);
    }

    public static int getWidgetDownloadCount(String key) {
        // Keys are whatever the map passed to putWidgetDownloadCount used; unknown keys read as 0.
        return getPrefInt("launcher_widget_download_count", key, 0);
    }

    public static void clearWidgetDownloadCount() {
        clearPrefs("launcher_widget_download_count");
    }

    public static void setWidgetExploreMoreConfig(String value) {
        putPrefValue("com.evmerel.launcher2.prefs",
                "widget_explore_more_config", value);
    }

    public static String getWidgetExploreMoreConfig() {
        // Both explore-more strings default to null when unset.
        return getPrefString2("com.evmerel.launcher2.prefs",
                "widget_explore_more_config", null);
    }

    public static void setWidgetExploreMoreUrl(String value) {
        putPrefValue("com.evmerel.launcher2.prefs",
                "widget_explore_more_url", value);
    }

    public static String getWidgetExploreMoreUrl() {
        return getPrefString2("com.evmerel.launcher2.prefs",
                "widget_explore_more_url", null);
    }

    public static boolean isDrawerNewAppGuideShown() {
        // Returns true while the stored int is 0, which is the unset default and the value
        // clearDrawerNewAppGuide writes; after setDrawerNewAppGuideShown stores 1 it returns
        // false.
        return getPrefInt("com.evmerel.launcher2.prefs",
                "need_show_drawer_new_app_guide", 0) == 0;
    }

    public static void setDrawerNewAppGuideShown() {
        putPrefValue("com.evmerel.launcher2.prefs",
                "need_show_drawer_new_app_guide", 1);
    }

    public static void clearDrawerNewAppGuide() {
        putPrefValue("com.evmerel.launcher2.prefs",
                "need_show_drawer_new_app_guide", 0);
    }

    public static boolean isDrawerRemoveAppGuideShown() {
        // Same rule as the new-app guide: 0 or unset gives true, 1 gives false. No clear method
        // exists for this key here.
        return getPrefInt("com.evmerel.launcher2.prefs",
                "need_show_drawer_remove_app_guide", 0) == 0;
    }

    public static void setDrawerRemoveAppGuideShown() {
        putPrefValue("com.evmerel.launcher2.prefs",
                "need_show_drawer_remove_app_guide", 1);
    }

    public static boolean isOverflowTip1Show() {
        // Both overflow tip flags live in their own file and default to true.
        return getPrefBoolean("overflow_tips", "overflow_tip1_show", true);
    }

    public static void setOverflowTip1Show(boolean show) {
        putPrefValue("overflow_tips", "overflow_tip1_show", show);
    }

    public static boolean isOverflowTip2Show() {
        return getPrefBoolean("overflow_tips", "overflow_tip2_show", true);
    }

    public static void setOverflowTip2Show(boolean show) {
        putPrefValue("overflow_tips", "overflow_tip2_show", show);
    }

    public static boolean isScrollEffectSet(boolean value) {
        // Records whether a scroll effect was set; the effect values use separate keys below.
        return getPrefBoolean("com.evmerel.launcher2.prefs",
                "launcher.scroll_effect_set", value);
    }

    public static void setLauncherScrollEffectSet(boolean set) {
        putPrefValue("com.evmerel.launcher2.prefs",
                "launcher.scroll_effect_set", set);
    }

    public static void setLauncherScrollEffect(int effect) {
        // "launcher.scroll_effect" and "launcher_two.scroll_effect" are independent ints with
        // caller-chosen defaults.
        putPrefValue("com.evmerel.launcher2.prefs",
                "launcher.scroll_effect", effect);
    }

    public static int getLauncherScrollEffect(int effect) {
        return getPrefInt("com.evmerel.launcher2.prefs",
                "launcher.scroll_effect", effect);
    }

    public static void setLauncherTwoScrollEffect(int effect) {
        putPrefValue("com.evmerel.launcher2.prefs",
                "launcher_two.scroll_effect", effect);
    }

    public static int getLauncherTwoScrollEffect(int effect) {
        return getPrefInt("com.evmerel.launcher2.prefs",
                "launcher_two.scroll_effect", effect);
    }

    public static int pickLauncherStyleValue(boolean set, int launcherStyle) {
        // Routes through pickLauncherStyle with the first style key, so a write also updates the
        // environment manager.
        return pickLauncherStyle(set, KEY_LAUNCHER_STYLE, launcherStyle);
    }

    public static int pickLauncherStyle2(boolean set, int launcherStyle2) {
        return pickLauncherStyle(set, KEY_LAUNCHER_STYLE_2, launcherStyle2);
    }

    // Writes the value when set is true, otherwise reads it
    public static int pickLauncherStyle(boolean set, String key, int value) {
        // When writing, the given value is returned unchanged; when reading, the stored value or
        // the given default is returned.
        int retval = value;

        if (set) {
            // Only the two style keys update the environment manager; any other key, such as
            // "scroll_effect", is only stored.
            if (KEY_LAUNCHER_STYLE.equals(key)) {
                LauncherEnvironmentManager.getInstance().setLauncherStyle(value);
            } else if (KEY_LAUNCHER_STYLE_2.equals(key)) {
                LauncherEnvironmentManager.getInstance().setLauncherStyle2(value);
            }
            putPrefValue("com.evmerel.launcher2.prefs", key, value);
        } else {
            retval = getPrefInt("com.evmerel.launcher2.prefs", key, value);
        }

        return retval;
    }

    public static int pickScrollEffect(boolean set, int value) {
        // Uses key "scroll_effect", which is not the "launcher.scroll_effect" key used by
        // setLauncherScrollEffect, so the two do not share a value.
        return pickLauncherStyle(set, "scroll_effect", value);
    }

    public static boolean pickDoubleToSleep(boolean isSet, boolean value) {
        // Stores or reads "double_to_sleep" in the main file under pickFlag's rules.
        return pickFlag(isSet, "double_to_sleep", value);
    }

    public static boolean isAiEngineerSwitch() {
        boolean status = true;
        // Starts at 1 so that a failed read leaves value 1 and the method reports true.
        int value = 1;

        try {
            value = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                    "launcher_drawer_suggestion_value", 1);
        } catch (Exception e) {
            Logger.debugWithThrowable("SPProxy", "getAIEngineerSwitch Exception: ", e);
        }

        // Only exactly 1 counts as on; 0, 2 or any other stored number gives false.
        status = value == 1;
        Logger.debug("SPProxy", "getAIEngineerSwitch: " + value);

        return status;
    }

    public static void setAiEngineerSwitch(boolean value) {
        // The Settings write is handed to AppExecutors.execute, and any failure there is only
        // logged.
        AppExecutors.execute(new Runnable() {
            public void run() {
                try {
                    Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                            "launcher_drawer_suggestion_value", value ? 1 : 0);
                } catch (Exception e) {
                    Logger.debugWithThrowable("SPProxy", "setAIEngineerSwitch Exception: ", e);
                }

                Logger.debug("SPProxy", "setAIEngineerSwitch value: " + value);
            }
        });

        // The environment manager is updated on the calling thread without waiting for the
        // Settings write task.
        LauncherEnvironmentManager.getInstance().setAiEngineerSwitch(value);
    }

    public static void setFolderSettingsGuideShown() {
        // Guide markers store 1 once shown; their getters return the raw int, 0 until a marker is
        // set.
        putPrefValue("com.evmerel.launcher2.prefs", "need_show_folder_settings_guide", 1);
    }

    public static int getFolderSettingsGuideShown() {
        return getPrefInt("com.evmerel.launcher2.prefs", "need_show_folder_settings_guide", 0);
    }

    public static void setItemTitleGuideShown() {
        putPrefValue("com.evmerel.launcher2.prefs", "need_show_item_title_guide", 1);
    }

    public static int getItemTitleGuideShown() {
        return getPrefInt("com.evmerel.launcher2.prefs", "need_show_item_title_guide", 0);
    }

    public static void setMorphGuideShown() {
        putPrefValue("com.evmerel.launcher2.prefs", "need_show_morph_guide", 1);
    }

    public static int getMorphGuideShown() {
        return getPrefInt("com.evmerel.launcher2.prefs", "need_show_morph_guide", 0);
    }

    public static void setGuideShown() {
        putPrefValue("com.evmerel.launcher2.prefs", "need_show_guide", 1);
    }

    public static int getGuideShown() {
        return getPrefInt("com.evmerel.launcher2.prefs", "need_show_guide", 0);
    }

    public static void setAllappSuggestionsAieViewSwitch(boolean value) {
        // Each of the three suggestion switches is stored first and then mirrored into the
        // environment manager.
        putPrefValue("com.evmerel.launcher2.prefs",
                "pref_allapp_suggestions_aie_view_switch", value);
        LauncherEnvironmentManager.getInstance().setAllappSuggestionsAieViewSwitch(value);
    }

    public static boolean isAllappSuggestionsAieViewSwitch() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_allapp_suggestions_aie_view_switch", false);
    }

    public static void setAllappSuggestionsLauncherViewSwitch(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs",
                "pref_allapp_suggestions_launcher_view_switch", value);
        LauncherEnvironmentManager.getInstance().setAllappSuggestionsLauncherViewSwitch(value);
    }

    public static boolean isAllappSuggestionsLauncherViewSwitch() {
        return getPrefBoolean("com.evmerel.launcher2.prefs",
                "pref_allapp_suggestions_launcher_view_switch", false);
    }

    public static void setAllappSuggestionsNodataViewSwitch(boolean value) {
        putPrefValue("com.evmerel.launcher2.prefs",
                "pref_allapp_suggestions_nodata_view_switch", value);
        LauncherEnvironmentManager.getInstance().setAllappSuggestionsNodataViewSwitch(value);
    }

    public static boolean isAllappSuggestionsNodataViewSwitch() {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "pref_allapp_suggestions_nodata_view_switch", false);
    }

    public static void setHasDoubleDesktopData(boolean value) {
        // The preference copy and the Secure copy of this flag are separate stores; each setter
        // writes only its own.
        putPrefValue("com.evmerel.launcher2.prefs", "has_double_desktop_data", value);
    }

    public static boolean hasDoubleDesktopData(boolean value) {
        return getPrefBoolean("com.evmerel.launcher2.prefs", "has_double_desktop_data", value);
    }

    public static boolean hasDoubleDesktopDataSecure() {
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        // Any nonzero Secure value counts as true; unset reads as 0 and gives false.
        return Settings.Secure.getInt(cr, "has_double_desktop_data", 0) != 0;
    }

    public static void setDoubleDesktopDataSecure(boolean hasDoubleDesktopData) {
        Settings.Secure.putInt(LauncherApplication.getInstance().getContentResolver(), "has_double_desktop_data", hasDoubleDesktopData ? 1 : 0);
    }

    public static void setShowRearrangeRemindTimes(int value) {
        // Defaults to 0 when no count was stored.
        putPrefValue("com.evmerel.launcher2.prefs", "showRearrangeRemindTimes", value);
    }

    public static int getShowRearrangeRemindTimes() {
        return getPrefInt("com.evmerel.launcher2.prefs", "showRearrangeRemindTimes", 0);
    }

    public static void setWidgetUninstallCount(String componentStr, int count) {
        // One int per component string in the "WIDGET_UNINSTALL" file; clearWidgetUninstallKey
        // removes one entry.
        putPrefValue("WIDGET_UNINSTALL", componentStr, count);
    }

    public static int getWidgetUninstallCount(String componentStr, int defValue) {
        SharedPreferences preferences = getPrefs("WIDGET_UNINSTALL");
        return preferences.getInt(componentStr, defValue);
    }

    public static void clearWidgetUninstallKey(String key) {
        removeKey("WIDGET_UNINSTALL", key);
    }

    public static Set<String> getWidgetUninstallSet(String screenKey) {
        // Key is the screen key plus "widget_uninstall" in the main file. The returned set must
        // not be modified, so callers copy it before changing it and pass a new set to
        // putWidgetUninstallSet.
        return getPrefStringSet("com.evmerel.launcher2.prefs", screenKey + "widget_uninstall", new HashSet<String>());
    }

    public static void putWidgetUninstallSet(String screenKey, Set<String> set) {
        putPrefStringSet("com.evmerel.launcher2.prefs", screenKey + "widget_uninstall", set);
    }

    public static void clearWidgetUninstall(String screenKey) {
        removePref(screenKey + "widget_uninstall");
    }

    public static void setDownloadApp(String componentStr, String packageName) {
        // Key is the component string plus "download_app", value the package name;
        // removeDownloadRecord searches for that suffix.
        putPrefValue("com.evmerel.launcher2.prefs", componentStr + "download_app", packageName);
    }

    public static String getDownloadApp(String componentStr) {
        return getPrefString2("com.evmerel.launcher2.prefs",
                componentStr + "download_app", "");
    }

    public static void clearDownloadApp(String componentStr) {
        removePref(componentStr + "download_app");
    }

    // ------------------------------------------------------------------ names the callers use
    // Several settings are read and written under other names than the ones above; these are
    // the same preferences.

    public static boolean getBoolean(String key, boolean defValue) {
        // Same behavior as getPrefFlag.
        return getPrefBoolean("com.evmerel.launcher2.prefs", key, defValue);
    }

    public static long getAllAppGuideStartTime() {
        // Stored in the main file, while all_app_first_time lives in launcher_preference.
        return getPrefLong("com.evmerel.launcher2.prefs", "all_app_guide_start_time", 0L);
    }

    public static void setAllAppGuideStartTime(long time) {
        putPrefValue("com.evmerel.launcher2.prefs", "all_app_guide_start_time", time);
    }

    public static int getDesktopSlide() {
        return getPrefDesktopSlide();
    }

    public static int getFolderMode() {
        // Always defaults to 0, without the environment-dependent default applied by
        // getFolderIconMode.
        return getPrefInt("com.evmerel.launcher2.prefs", "pref_folder_mode", 0);
    }

    public static int getDesktopStyleMode(int defValue) {
        // The getters below forward to the matching methods above and share their keys and
        // defaults.
        return getNameDesktopStyle(defValue);
    }

    public static int getDesktopStyleModeTwo(int defValue) {
        return getNameDesktopStyle2(defValue);
    }

    public static int getScrollingMode(int defValue) {
        return getLauncherScrollEffect(defValue);
    }

    public static int getScrollingModeTwo(int defValue) {
        return getLauncherTwoScrollEffect(defValue);
    }

    public static long getLastSelfCheckTime(long defValue) {
        return getSelfUpgradeLastCheckTime(defValue);
    }

    public static String getSelfUpgradeInfoJson(String defValue) {
        return getSelfUpgradeApkInfo(defValue);
    }

    public static void setSelfUpgradeInfoJson(String json) {
        setSelfUpgradeApkInfo(json);
    }

    public static void resetSelfUpgrade() {
        clearSelfUpgradeApkInfo();
    }

    /** 1: self upgrade downloads automatically over WLAN. */
    public static int getSelfUpgradeWlanAuto(int defValue) {
        // Reads the self_upgrade_config int from the "self_upgrade_wlan_auto" file.
        return getSelfUpgradeConfig(defValue);
    }

    public static void setSilentInstallFlag(int flag) {
        // Written to the main file, not to either self_upgrade file.
        putPrefValue("com.evmerel.launcher2.prefs", "self_upgrade_silent_install", flag);
    }

    public static boolean isSlideWidgetComponentSwitch() {
        // Uses the false-default reader of the slide widget switch.
        return isPrefSlideWidgetComponentSwitch();
    }

    public static void setSlideWidgetComponentSwitch(boolean on) {
        setPrefSlideWidgetComponent(on);
    }

    public static void setSlideWidgetComponentSwitch(Boolean on) {
        // A null Boolean is stored as false. A primitive boolean argument selects the overload
        // above; a Boolean object selects this one.
        setPrefSlideWidgetComponent(on != null && on);
    }

    public static int getSlideWidgetComponentSwitchCount() {
        return getPrefSlideWidgetComponentSwitchCount();
    }

    public static void setSlideWidgetComponentSwitchCount(int count) {
        setPrefSlideWidgetComponentSwitchCount(count);
    }

    public static void setWidgetAlignIcon(boolean align) {
        setPrefWidgetAlignIcon(align);
    }

    public static void setPrefWidgetDownload(int value) {
        setWidgetDownload(value);
    }

    public static void setEasyShareTransferring(boolean transferring) {
        setPrefEasyShareTransferring(transferring);
    }

    public static void setIsNewPhone(boolean isNewPhone) {
        setNewPhone(isNewPhone);
    }

    public static void setKeyDemoLauncherConfig(String config) {
        setDemoLauncherConfig(config);
    }

    public static void resetLauncherPrefsOnDemoMode() {
        // Same as clearLauncherPreferencesOnDemoMode, including keeping the pelsalia tip flag.
        clearLauncherPreferencesOnDemoMode();
    }

    public static boolean isNeverAlert(boolean defValue) {
        return isModeSwitchNeverAlert(defValue);
    }

    public static boolean isOpenAppModel(boolean defValue) {
        return isModeSwitchOpenAppModel(defValue);
    }

    /** The second desktop is disabled while no second desktop data exists. */
    public static boolean isDoubleDesktopDisabled() {
        // Based on the preference copy of has_double_desktop_data with default false, so an unset
        // key reports disabled; the Secure copy is not consulted.
        return !hasDoubleDesktopData(false);
    }

    public static boolean isOpenPelsaLiaPending() {
        // Defaults to false when unset.
        return getPrefBoolean("com.evmerel.launcher2.prefs", "open_pelsalia_pending", false);
    }

    public static void setOpenPelsaLiaPending(boolean pending) {
        putPrefValue("com.evmerel.launcher2.prefs", "open_pelsalia_pending", pending);
    }

    public static void setDrawerAppsStyle(int style) {
        // Writes "pref_drawer_apps_style", a different key from "pref_key_drawers_app_style" used
        // by setPrefDrawersAppStyle.
        putPrefValue("com.evmerel.launcher2.prefs", "pref_drawer_apps_style", style);
    }

    /** A list stored as a JSON array of strings. */
    public static List<String> getStringList(String key) {
        String json = getPrefString(key, null);
        // Reads from the main file; a missing key or a null parse result yields a new empty list.
        List<String> list = json == null ? null : app.util.JsonUtil.fromJsonList(json, String.class);
        return list != null ? list : new java.util.ArrayList<String>();
    }

    public static void putStringList(String key, List<String> list) {
        // The list is stored as one JSON string in the main file, the format getStringList parses.
        putPrefValue("com.evmerel.launcher2.prefs", key, app.util.JsonUtil.toJson(list));
    }

    /** Widget hosts whose widgets are new to the user, shown with a "new" flag in the menu. */
    public static boolean isNewWidgetHost(String host) {
        // Key is "new_widget_host_" plus the host; an unset host reads as new, since the default
        // is true.
        return getPrefBoolean("com.evmerel.launcher2.prefs", "new_widget_host_" + host, true);
    }

    public static void setNewWidgetHost(String host, boolean isNew) {
        putPrefValue("com.evmerel.launcher2.prefs", "new_widget_host_" + host, isNew);
    }

    public static boolean shouldShowAllNewWidgets() {
        // Defaults to true when unset.
        return getPrefBoolean("com.evmerel.launcher2.prefs", "show_all_new_widgets", true);
    }

    public static void setShowAllNewWidgets(boolean show) {
        putPrefValue("com.evmerel.launcher2.prefs", "show_all_new_widgets", show);
    }

    /** An installed package is no longer a pending download. */
    public static void onApplicationInstalled(String packageName) {
        // Delegates to removeDownloadRecord with the installed package name.
        removeDownloadRecord(packageName);
    }

    /** Drops the download records (setDownloadApp) that point at the package. */
    public static void removeDownloadRecord(String packageName) {
        // Opens the main file through the application instance rather than getPrefs, so the
        // device-protected fallback in getPrefs does not apply here.
        android.content.SharedPreferences prefs = com.evmerel.launcher2.LauncherApplication.getInstance()
                .getSharedPreferences("com.evmerel.launcher2.prefs", android.content.Context.MODE_PRIVATE);
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Removes every key ending in "download_app" whose stored value equals the package;
            // for example key "comp/Wdownload_app" with value "com.x" goes when packageName is
            // "com.x". A null packageName removes nothing.
            if (entry.getKey().endsWith("download_app") && packageName != null
                    && packageName.equals(entry.getValue())) {
                removeKey("com.evmerel.launcher2.prefs", entry.getKey());
            }
        }
    }
}
