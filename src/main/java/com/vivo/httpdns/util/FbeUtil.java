/*
 * Decides where SharedPreferences and SQLite databases live under Android file-based encryption.
 * While the user is still locked, it moves the named file into device-protected storage and
 * returns a device-protected Context; otherwise it returns the given Context. Each move is
 * recorded as an empty flag file in the device-protected files directory, and once the user is
 * unlocked a found flag is deleted. openSharedPreferences, prepareDatabaseContext and
 * prepareRenamedDatabaseContext run this migration step before resolving the Context, so the file
 * is in place when opened. spMovedMap and dbMovedMap remember names already handled, so each name
 * is migrated or has its flag cleared at most once per process.
 */
package com.vivo.httpdns.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import log2.Logger;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class FbeUtil {
    public static final String FBE_DIR_NAME = "vhs_fbe_dir";
    private static final String TAG = "FBEUtil";
    /**
     * Flag names are a prefix plus the prefs or database name, so a prefs file and a database with
     * the same name get separate flags.
     */
    private static final String SP_FLAG_PREFIX = "vhs_fbe_sp_";
    private static final String DB_FLAG_PREFIX = "vhs_fbe_sqlite_";
    private static final int PERSISTENT_APP_FLAG = ApplicationInfo.FLAG_PERSISTENT;

    /**
     * Checked without locking first, then again while synchronized on the same map, so only one
     * thread performs the move for a given name.
     */
    private static final ConcurrentHashMap<String, Boolean> spMovedMap = new ConcurrentHashMap<>(12);
    private static final ConcurrentHashMap<String, Boolean> dbMovedMap = new ConcurrentHashMap<>(12);

    /**
     * Reports FBE as on unconditionally, so the public helpers take the migrate-and-resolve path.
     */
    private static boolean isFbeEnabled() {
        return true;
    }

    /**
     * Only resolves the Context; unlike the other public helpers, it moves no stored file first.
     */
    public static Context getStorageContext(@NonNull Context context) {
        return isFbeEnabled() ? resolveStorageContext(context) : context;
    }

    private static boolean migrateDatabase(@NonNull Context context, String dbName) {

        // System apps that are also persistent are left where they are and get no flag file.
        if (isSystemPersistentApp(context)) {
            return false;
        }

        if (dbMovedMap.get(dbName) != null) {
            return false;
        }

        String flagName = DB_FLAG_PREFIX + dbName;
        // Locked with no flag yet means the file is moved once into device-protected storage and
        // flagged; locked with a flag means an earlier run already moved it.
        if (isUserLocked(context)) {
            if (!hasFbeFlag(context, flagName)) {
                synchronized (dbMovedMap) {
                    if (dbMovedMap.get(dbName) == null) {
                        // If this Context is already device-protected, the file is pulled in from
                        // the application Context; otherwise a device-protected Context pulls it
                        // from this one. The flag and map entry are written whatever
                        // moveDatabaseFrom returns, and that result becomes the return value.
                        boolean open = context.isDeviceProtectedStorage()
                                ? context.moveDatabaseFrom(context.getApplicationContext(), dbName)
                                : context.createDeviceProtectedStorageContext().moveDatabaseFrom(context, dbName);
                        if (Logger.debugEnabled) {
                            Logger.info(TAG, "moveDatabaseFrom ce to de");
                        }
                        createFbeFlag(context, flagName);
                        dbMovedMap.put(dbName, true);
                        return open;
                    }
                }

            } else {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "moveDatabaseFrom current mode is fbe and last mode is fbe, no need move");
                }
            }
            return false;
        } else {
            // Unlocked with a flag present: the flag is deleted and true is returned; no file is
            // moved back here.
            if (hasFbeFlag(context, flagName)) {
                synchronized (dbMovedMap) {
                    if (dbMovedMap.get(dbName) == null) {
                        deleteFbeFlag(context, flagName);
                        dbMovedMap.put(dbName, true);
                        return true;
                    }
                }

            } else if (Logger.debugEnabled) {
                Logger.info(TAG, "moveDatabaseFrom current mode is normal and last mode is normal, no need move");
            }
            return false;
        }

    }

    /**
     * A locked user gets a device-protected Context. An unlocked user, or an input that is already
     * device-protected (isUserLocked reports false for it), gets the input back.
     */
    private static Context resolveStorageContext(@NonNull Context context) {
        if (isUserLocked(context)) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    /**
     * Migration runs first so the database already sits in the storage the returned Context points
     * at; its boolean result is ignored.
     */
    public static Context prepareDatabaseContext(Context context, String dbName) {
        migrateDatabase(context, dbName);
        return resolveStorageContext(context);
    }

    private static boolean migrateSharedPrefs(@NonNull Context context, String spName) {

        if (isSystemPersistentApp(context)) {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "moveSharedPreferencesFrom DefaultToDeviceProtectedStorage");
            }
            return false;
        }

        if (spMovedMap.get(spName) != null) {
            if (Logger.debugEnabled) {
                Logger.info(TAG, "moveSharedPreferencesFrom moved");
            }
            return false;
        }

        String flagName = SP_FLAG_PREFIX + spName;
        // Follows the same steps as migrateDatabase, using moveSharedPreferencesFrom, and also
        // writes the flag when the move reports failure.
        if (isUserLocked(context)) {
            if (!hasFbeFlag(context, flagName)) {
                synchronized (spMovedMap) {
                    if (spMovedMap.get(spName) == null) {
                        boolean open = context.isDeviceProtectedStorage()
                                ? context.moveSharedPreferencesFrom(context.getApplicationContext(), spName)
                                : context.createDeviceProtectedStorageContext().moveSharedPreferencesFrom(context, spName);
                        if (Logger.debugEnabled) {
                            Logger.info(TAG, "moveSharedPreferencesFrom ce to de " + (open ? "ok" : "failed"));
                        }
                        createFbeFlag(context, flagName);
                        spMovedMap.put(spName, true);
                        return open;
                    }
                }

            } else {
                if (Logger.debugEnabled) {
                    Logger.info(TAG, "moveSharedPreferencesFrom current mode is fbe and last mode is fbe, no need move");
                }
            }
            return false;
        } else {
            if (hasFbeFlag(context, flagName)) {
                synchronized (spMovedMap) {
                    if (spMovedMap.get(spName) == null) {
                        deleteFbeFlag(context, flagName);
                        if (Logger.debugEnabled) {
                            Logger.info(TAG, "moveSharedPreferencesFrom de to ce ");
                        }
                        spMovedMap.put(spName, true);
                        return true;
                    }
                }

            }
            return false;
        }

    }

    /**
     * The prefs are looked up by spName in whichever storage resolveStorageContext picks, and mode
     * is passed straight to getSharedPreferences.
     */
    public static SharedPreferences openSharedPreferences(@NonNull Context context, String spName, int mode) {
        Context storageContext = context;
        if (isFbeEnabled()) {
            migrateSharedPrefs(context, spName);
            storageContext = resolveStorageContext(context);
        }
        return storageContext.getSharedPreferences(spName, mode);
    }

    /**
     * Renames within the database directory of the given Context, so both names refer to the same
     * storage area; a missing source file returns false without touching anything.
     */
    private static boolean renameDatabaseFile(Context context, String originDbName, String dbNameInDeviceProtectedStorageContext) {
        File originDatabaseFile = context.getDatabasePath(originDbName);
        if (originDatabaseFile != null && originDatabaseFile.exists()) {
            boolean renamed = originDatabaseFile.renameTo(new File(originDatabaseFile.getParentFile(), dbNameInDeviceProtectedStorageContext));
            if (Logger.debugEnabled) {
                Logger.info(TAG, "rename database file from " + originDbName + " to " +
                        dbNameInDeviceProtectedStorageContext + ", result: " + renamed);
            }
            return renamed;
        }
        return false;
    }

    public static Context prepareRenamedDatabaseContext(Context context,
                                                        String existingLegacyDbName,
                                                        String newEncryptedDbName) {
        // A non-empty legacy name makes that file the one migrated and then renamed. For example,
        // ("old.db", "new.db") moves old.db if needed and renames it to new.db; an empty legacy
        // name just migrates newEncryptedDbName.
        boolean usingLegacy = !TextUtils.isEmpty(existingLegacyDbName);
        String sourceDbName = usingLegacy ? existingLegacyDbName : newEncryptedDbName;

        Context result = context;
        if (isFbeEnabled()) {
            migrateDatabase(context, sourceDbName);
            result = resolveStorageContext(context);
        }
        // The rename uses the resolved Context, so it acts on the storage the caller will open
        // from.
        if (usingLegacy) {
            renameDatabaseFile(result, existingLegacyDbName, newEncryptedDbName);
        }
        return result;
    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void deleteFbeFlag(Context ctx, String flagName) {
        File flagFile = getFbeFlagFile(ctx, flagName);
        try {
            // File.delete signals failure by returning false rather than throwing; any exception
            // that does occur is logged, not rethrown.
            flagFile.delete();
        } catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.error(TAG, "rmFbeFlagFile Exception:", e);
            } else {
                Logger.error(TAG, "rmFbeFlagFile Exception:" + e.getMessage());
            }
        }
    }

    // 判断是否为系统级常驻进程
    private static boolean isSystemPersistentApp(Context context) {
        // Both FLAG_SYSTEM and the persistent flag must be set; a null ApplicationInfo from
        // VersionUtil counts as not persistent.
        ApplicationInfo ai = VersionUtil.getApplicationInfo(context);
        return ai != null &&
                ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 &&
                        (ai.flags & PERSISTENT_APP_FLAG) != 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static boolean hasFbeFlag(Context ctx, String flagName) {
        File ceFbeFlagFile = getFbeFlagFile(ctx, flagName);
        return ceFbeFlagFile.exists();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void createFbeFlag(Context ctx, String flagName) {
        File flagFile = getFbeFlagFile(ctx, flagName);
        try {
            // createNewFile returns false without error if the flag already exists. IO errors are
            // only logged, so a failed create leaves no flag and a later locked start runs the
            // move logic again.
            flagFile.createNewFile();
        } catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.error(TAG, "createFbeFlagFile Exception:", e);
            } else {
                Logger.error(TAG, "createFbeFlagFile Exception:" + e.getMessage());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static File getFbeFlagFile(Context ctx, String fbeDir) {
        // Flags live in device-protected storage so they can be read both before and after the
        // user unlocks; vhs_fbe_dir is created on first use.
        Context deContext = getDeviceProtectedContext(ctx);
        File appDataDir = deContext.getFilesDir();
        File vhsFbeDir = new File(appDataDir, FBE_DIR_NAME);
        if (!vhsFbeDir.exists()) {
            vhsFbeDir.mkdir();
        }
        return new File(vhsFbeDir, fbeDir);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Context getDeviceProtectedContext(Context ctx) {
        return ctx.isDeviceProtectedStorage() ? ctx : ctx.createDeviceProtectedStorageContext();
    }


    // 用户未解锁或无法获取UserManager时返回true
    private static boolean isUserLocked(Context context) {
        // A device-protected Context is treated as unlocked, so resolveStorageContext returns it
        // unchanged.
        if (context.isDeviceProtectedStorage()) {
            return false;
        }

        try {
            UserManager userManager = context.getSystemService(UserManager.class);
            return userManager == null || !userManager.isUserUnlocked();
        } catch (Throwable t) {
            if (Logger.debugEnabled) {
                Logger.error(TAG, "isUnlock Exception:", t);
            } else {
                Logger.error(TAG, "isUnlock Exception:" + t.getMessage());
            }

            // Any failure querying UserManager counts as unlocked, the opposite of the
            // null-manager case above.
            return false;
        }
    }

}
