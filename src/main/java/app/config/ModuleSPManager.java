/*
 * Singleton that keeps app-wide module settings in one store named modules. These are the module
 * info strings for the whole app and for F, K and N, plus the module group, encryption type, last
 * update time, soft version and suffixed encryption dates. It holds no fields: each getter and
 * setter picks the backend afresh from the context, an MMKVStore when memory optimization is on or
 * a private SharedPreferences otherwise, then reads or writes one key through SPUtils. Values
 * therefore live only in storage, and a change in memory-optimization mode changes which backend
 * later calls see.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;

import storage.MMKVStore;

public class ModuleSPManager {

    private static final String KEY_MODULE_GROUP = "module_group";
    /**
     * Store name used by every method, so all keys below share one store.
     */
    private static final String MODULE_PREFS_NAME = "modules";
    public static final String TAG = RuleUtil.genTag("ModuleSPManager");

    /**
     * INSTANCE is created when the JVM first initializes InstanceHolder, on the first getInstance
     * call, and class initialization runs only once.
     */
    public static class InstanceHolder {
        public static final ModuleSPManager INSTANCE = new ModuleSPManager();

        public static ModuleSPManager getInstance() {
            return INSTANCE;
        }
    }

    public static ModuleSPManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public String getModuleInfo(Context context) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        return SPUtils.getString(prefs, "module_info", "");
    }

    public int getEncryptType(Context context) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        // Defaults to 1 when no encryption type was ever saved.
        return SPUtils.getInt(prefs, "app_encrypt_type", 1);
    }

    public long getLastUpdateTime(Context context) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        // Returns 0L until setLastUpdateTime has stored a value.
        return SPUtils.getLong(prefs, "last_update_time", 0L);
    }

    public String getModuleGroup(Context context) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        // Empty string when no group has been set.
        return SPUtils.getString(prefs, KEY_MODULE_GROUP, "");
    }

    public String getEncDate(Context context, String str) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        // The suffix is appended with no separator, e.g. suffix abc reads key enc_dateabc.
        return SPUtils.getString(prefs, "enc_date" + str, "");
    }

    public void setModuleInfo(Context context, String str) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        SPUtils.apply(prefs, "module_info", str);
    }

    public void setEncryptType(Context context, int encryptType) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        // Overwrites any earlier value; the default of 1 applies only while the key is absent.
        SPUtils.apply(prefs, "app_encrypt_type", encryptType);
    }

    public void setLastUpdateTime(Context context, long time) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        // The caller supplies the time; nothing here reads the clock.
        SPUtils.apply(prefs, "last_update_time", time);
    }

    public void setModuleGroup(Context context, String str) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        SPUtils.apply(prefs, KEY_MODULE_GROUP, str);
    }

    /**
     * Argument order: str is the stored value and str2 the key suffix, so setEncDate(ctx, d, s)
     * pairs with getEncDate(ctx, s).
     */
    public void setEncDate(Context context, String str, String str2) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        SPUtils.apply(prefs, "enc_date" + str2, str);
    }

    public String getSoftVersion(Context context) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        // Empty string until setSoftVersion has stored a value.
        return SPUtils.getString(prefs, "soft_version", "");
    }

    public void setSoftVersion(Context context, String str) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        SPUtils.apply(prefs, "soft_version", str);
    }

    /**
     * The F, K and N info strings each have their own key, separate from the app-wide module_info.
     */
    public String getFModuleInfo(Context context) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        return SPUtils.getString(prefs, "f_module_info", "");
    }

    public void setFModuleInfo(Context context, String str) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        SPUtils.apply(prefs, "f_module_info", str);
    }

    public String getKModuleInfo(Context context) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        return SPUtils.getString(prefs, "k_module_info", "");
    }

    public void setKModuleInfo(Context context, String str) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        SPUtils.apply(prefs, "k_module_info", str);
    }

    /**
     * Writes the key that getNModuleInfo reads; until then that getter returns an empty string.
     */
    public void setNModuleInfo(Context context, String str) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        SPUtils.apply(prefs, "n_module_info", str);
    }

    public String getNModuleInfo(Context context) {
        SharedPreferences prefs;
        if (SystemUtil.isMemoryOptimization(context)) {
            prefs = new MMKVStore(MODULE_PREFS_NAME);
        } else {
            prefs = context.getSharedPreferences(MODULE_PREFS_NAME, 0);
        }
        return SPUtils.getString(prefs, "n_module_info", "");
    }

    /**
     * Public, so extra instances can be made; since no state sits in fields, they behave the same
     * as the singleton.
     */
    public ModuleSPManager() {
    }
}
