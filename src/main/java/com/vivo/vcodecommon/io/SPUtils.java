/*
 * Null-tolerant helpers over SharedPreferences: typed writes that pick the put method from the
 * value's runtime class, reads that fall back to the default when the store is null, key removal
 * and clearing. apply and commit share the same type dispatch and differ only in asynchronous
 * versus synchronous persistence. moveSPData copies a named legacy preferences file into an
 * MMKVStore-backed preferences object once. It uses a boolean marker key in the target, read
 * through this class's getBoolean, to remember that the copy ran.
 */
package com.vivo.vcodecommon.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import storage.MMKVStore;
import hc.AccountData;

import java.util.Map;

public class SPUtils {

    /**
     * Writes asynchronously via Editor.apply; a null store, key or value is a silent no-op, and
     * each type branch opens its own editor. Only Integer, Long, String, Boolean and Float are
     * accepted, so a Double such as 1.5 or a Set reaches the throw.
     */
    public static void apply(SharedPreferences sp, String key, Object value) {
        if (sp == null) {
            return;
        } else if (key == null) {
            return;
        } else if (value == null) {
            return;
        }

        if (value instanceof Integer) {
            sp.edit().putInt(key, (int) value).apply();
        } else if (value instanceof Long) {
            sp.edit().putLong(key, (long) value).apply();
        } else if (value instanceof String) {
            sp.edit().putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (boolean) value).apply();
        } else if (value instanceof Float) {
            sp.edit().putFloat(key, (float) value).apply();
        } else {
            throw new IllegalArgumentException("Unknown type! value = " + value);
        }
    }

    /**
     * Clears synchronously via commit; returns false only for a null store, and true otherwise
     * without looking at commit's own result.
     */
    public static boolean clearAll(SharedPreferences sp) {
        if (sp == null) {
            return false;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        return true;
    }

    /**
     * Same null handling and type dispatch as apply, but each write blocks on commit, so the value
     * is persisted when this returns; commit's boolean is discarded.
     */
    public static void commit(SharedPreferences sp, String key, Object value) {
        if (sp == null) {
            return;
        } else if (key == null) {
            return;
        } else if (value == null) {
            return;
        }

        if (value instanceof Integer) {
            sp.edit().putInt(key, (int) value).commit();
        } else if (value instanceof Long) {
            sp.edit().putLong(key, (long) value).commit();
        } else if (value instanceof String) {
            sp.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (boolean) value).commit();
        } else if (value instanceof Float) {
            sp.edit().putFloat(key, (float) value).commit();
        } else {
            throw new IllegalArgumentException("Unknown type! value = " + value);
        }
    }

    /**
     * Each getter returns defValue when the store is null; otherwise SharedPreferences itself
     * supplies the default for a missing key.
     */
    public static boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
        if (sp == null) {
            return defValue;
        }

        return sp.getBoolean(key, defValue);
    }

    public static int getInt(SharedPreferences sp, String key, int defValue) {
        if (sp == null) {
            return defValue;
        }

        return sp.getInt(key, defValue);
    }

    public static long getLong(SharedPreferences sp, String key, long defValue) {
        if (sp == null) {
            return defValue;
        }

        return sp.getLong(key, defValue);
    }

    public static String getString(SharedPreferences sp, String key, String defValue) {
        if (sp == null) {
            return defValue;
        }

        return sp.getString(key, defValue);
    }

    public static void moveSPData(Context context, SharedPreferences mmkvSp, String oldSpName,
                                  String keyName) {
        // Migration runs only when memory optimization is on and the account version is at least
        // 2438; in any other case nothing is copied.
        if (!SystemUtil.isMemoryOptimization(context)) {
            return;
        }
        if (AccountData.accountInfo.getVersion() < 2438L) {
            return;
        }
        AccountData.accountInfo.refresh();
        // The marker key in the target store records a finished migration, so later calls skip the
        // copy.
        boolean isNewMMKVSpCreated = getBoolean(mmkvSp, keyName, false);
        if (!isNewMMKVSpCreated) {
            long updateTime = System.currentTimeMillis();
            SharedPreferences oldSpfs = context.getSharedPreferences(oldSpName, 0);
            Map<String, ?> oldMap = oldSpfs.getAll();
            // An empty or missing legacy file returns before the marker is set, so this check
            // repeats on later calls.
            if (oldMap == null || oldMap.size() == 0) {
                return;
            }
            LogUtil.i("_V_VCodeSp", " move sp ");
            if (TestUtil.isInnerTestMode()) {
                LogUtil.d("_V_VCodeSp", oldSpName + " update " + keyName);
            }
            // mmkvSp must be an MMKVStore at runtime or this cast throws ClassCastException.
            MMKVStore mmkvStore = (MMKVStore) mmkvSp;
            mmkvStore.importFrom(oldSpfs);
            // Old data is cleared only after the import, and the marker is written last, so the
            // marker is set only once the data has reached the new store.
            oldSpfs.edit().clear().apply();
            mmkvStore.putBoolean(keyName, true);
            long endTime = System.currentTimeMillis();
            if (TestUtil.isInnerTestMode()) {
                LogUtil.d("_V_VCodeSp", " move time is " + (endTime - updateTime));
            }
        }
    }

    /**
     * Removes asynchronously; a null store or key is ignored.
     */
    public static void removeKey(SharedPreferences sp, String key) {
        if (sp != null && key != null) {
            sp.edit().remove(key).apply();
        }
    }
}
