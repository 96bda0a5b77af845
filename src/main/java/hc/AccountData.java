package hc;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Small persistent state of the tracker SDK, kept in one preferences file: the account id it
 * reports under, the time of the last cache sweep, the data-layout version and the database key.
 * Each group below reads and writes its own keys.
 */
public final class AccountData {
    private static final String SP_NAME = "vcode_account_data";

    /** Version of this data layout; stores written by older SDKs carry a lower one. */
    public static final long CURRENT_VERSION = 2438L;

    public static final AccountInfo accountInfo = new AccountInfo();

    public static final FuseStore fuseStore = new FuseStore();

    private AccountData() {
    }

    static SharedPreferences prefs() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Version of the SDK running now, and the stored values it works with.
     */
    public static final class AccountInfo {
        private volatile long savedVersion = -1L;

        public long getVersion() {
            return CURRENT_VERSION;
        }

        /**
         * Re-reads the stored version, so a store written by another process is seen.
         */
        public void refresh() {
            savedVersion = prefs().getLong("saved_version", 0L);
        }

        long getSavedVersion() {
            if (savedVersion < 0) {
                refresh();
            }
            return savedVersion;
        }
    }

    /**
     * The account the tracker reports under.
     */
    public static final class AccountStore {
        public static int getType() {
            return prefs().getInt("account_type", 0);
        }

        public static void setType(int type) {
            prefs().edit().putInt("account_type", type).apply();
        }

        public static String getId() {
            return prefs().getString("account_id", "");
        }

        public static void setId(String id) {
            prefs().edit().putString("account_id", id).apply();
        }

        public static String getUuid() {
            return prefs().getString("account_uuid", "");
        }

        public static void setUuid(String uuid) {
            prefs().edit().putString("account_uuid", uuid).apply();
        }

        public static void clear() {
            prefs().edit().remove("account_type").remove("account_id").remove("account_uuid").apply();
        }
    }

    /**
     * Time of the last sweep of expired cache files.
     */
    public static final class CacheSweepStore {
        public static long getLastUpdateTime() {
            return prefs().getLong("live_last_update", 0L);
        }

        public static void setLastUpdateTime(long time) {
            prefs().edit().putLong("live_last_update", time).apply();
        }
    }

    /**
     * Version of the data layout last saved, used to clear old configuration once.
     */
    public static final class VersionInfo {
        public static long getSavedVersion() {
            return accountInfo.getSavedVersion();
        }

        public static void saveVersion() {
            prefs().edit().putLong("saved_version", CURRENT_VERSION).apply();
            accountInfo.savedVersion = CURRENT_VERSION;
        }
    }

    /**
     * The encrypted database key and its IV, as Base64 text.
     */
    public static final class KeyInfo {
        public static String getEncryptedKey() {
            return prefs().getString("db_key", "");
        }

        public static void setEncryptedKey(String key) {
            prefs().edit().putString("db_key", key).apply();
        }

        public static String getIv() {
            return prefs().getString("db_iv", "");
        }

        public static void setIv(String iv) {
            prefs().edit().putString("db_iv", iv).apply();
        }
    }

    /**
     * Ids of the first-launch events already reported on this device, stored as "&id1&id2&".
     */
    public static final class FirstLaunchStore {
        public static String load() {
            return prefs().getString("first_launch_ids", "");
        }

        public static void save(String ids) {
            prefs().edit().putString("first_launch_ids", ids).apply();
        }
    }

    /**
     * Day on which each module's reporting (and its file reporting) was fused off; a module is
     * fused only on the stored day.
     */
    public static final class FuseStore {
        public String getFuseDate(String moduleId) {
            return prefs().getString("fuse_" + moduleId, "");
        }

        public String getFileFuseDate(String moduleId) {
            return prefs().getString("file_fuse_" + moduleId, "");
        }

        /**
         * Stores today for a fused module and clears the day when fusing stops.
         */
        public void saveFuseState(String moduleId, String today, boolean isFusing) {
            save("fuse_" + moduleId, today, isFusing);
        }

        public void saveFileFuseState(String moduleId, String today, boolean isFusing) {
            save("file_fuse_" + moduleId, today, isFusing);
        }

        private void save(String key, String today, boolean isFusing) {
            if (isFusing) {
                prefs().edit().putString(key, today).apply();
            } else {
                prefs().edit().remove(key).apply();
            }
        }
    }

    /**
     * The install UUID the tracker reports with.
     */
    public static final class UuidStore {
        public static String get() {
            return prefs().getString("uuid", "");
        }

        public static void put(String uuid) {
            prefs().edit().putString("uuid", uuid).apply();
        }
    }

    /**
     * Last launch day and first use day, by key.
     */
    public static final class DateStore {
        public static String getLaunchDate(String key) {
            return prefs().getString("launch_date_" + key, "");
        }

        public static void putLaunchDate(String key, String date) {
            prefs().edit().putString("launch_date_" + key, date).apply();
        }

        public static String getFirstUseDate(String key) {
            return prefs().getString("first_use_date_" + key, "");
        }

        public static void putFirstUseDate(String key, String date) {
            prefs().edit().putString("first_use_date_" + key, date).apply();
        }
    }
}
