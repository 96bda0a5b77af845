/*
 * Base for the per-type config stores. Each instance wraps one named preferences store and keeps,
 * per module id, a JSON-encoded ModuleConfig under the id itself plus several long timestamps
 * under prefixed keys. The constructor picks the backend, an MMKVStore in memory-optimization mode
 * or a private SharedPreferences otherwise, then runs the legacy-data migration on it. Subclasses
 * supply the store name and log tag, and may override the key builders.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;

import storage.MMKVStore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigSpStore {
    public Context context;
    /**
     * Letter or prefix the store was built with; FnkConfigSp derives its store name from it.
     */
    public String type;
    public SharedPreferences prefs;

    public abstract String getLogTag();

    public abstract String getPrefsName();

    public ConfigSpStore(String str) {
        this.context = TrackerConfigImpl.getInstance().getContext();
        // type must be set before getPrefsName() is called below, because a subclass can build its
        // store name from it.
        this.type = str;
        this.prefs = SystemUtil.isMemoryOptimization(this.context) ? new MMKVStore(getPrefsName()) : this.context.getSharedPreferences(getPrefsName(), 0);
        migrateLegacyData();
    }

    public final void migrateLegacyData() {
        // Runs on every construction, including the stores listConfigs builds only to clear them.
        SPUtils.moveSPData(this.context, this.prefs, getPrefsName(), "is_move_sp");
    }

    public void putCTime(String str, long time) {
        SPUtils.apply(this.prefs, cTimeKey(str), time);
    }

    public void putPTime(String str, long time) {
        SPUtils.apply(this.prefs, pTimeKey(str), time);
    }

    public void putUpdateCTime(String str, long time) {
        SPUtils.apply(this.prefs, updateCTimeKey(str), time);
    }

    public void putUpdatePTime(String str, long time) {
        SPUtils.apply(this.prefs, updatePTimeKey(str), time);
    }

    /**
     * Each time getter returns 0L when the module has no stored value.
     */
    public long getCTime(String str) {
        return SPUtils.getLong(this.prefs, cTimeKey(str), 0L);
    }

    public long getUpdateCTime(String str) {
        return SPUtils.getLong(this.prefs, updateCTimeKey(str), 0L);
    }

    public long getPTime(String str) {
        return SPUtils.getLong(this.prefs, pTimeKey(str), 0L);
    }

    public long getUpdatePTime(String str) {
        return SPUtils.getLong(this.prefs, updatePTimeKey(str), 0L);
    }

    public long getUpdateTime(String str) {
        return SPUtils.getLong(this.prefs, updateTimeKey(str), 0L);
    }

    public String getString(String str, String str2) {
        return SPUtils.getString(this.prefs, str, str2);
    }

    public void saveModuleConfig(String str, ModuleConfig moduleConfig) {
        // Empty ids, null configs and special module ids are ignored, so nothing is written for
        // them.
        if (TextUtils.isEmpty(str) || moduleConfig == null) {
            return;
        }
        if (ModuleIdManager.isSpecialModuleId(str)) {
            return;
        }
        JSONObject configJson = ConfigUtils.moduleConfigToJson(moduleConfig);
        if (configJson == null) {
            LogUtil.i(getLogTag(), "save config error!! convert json return null!");
            return;
        }
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(getLogTag(), "module " + str + " save config = " + configJson.toString());
        }
        // The config is stored under the bare module id, next to prefixed keys such as cTime_<id>.
        putValue(str, configJson.toString());
    }

    public void putValue(String str, Object obj) {
        SPUtils.apply(this.prefs, str, obj);
    }

    public void markUpdateTime(String str) {
        long now = System.currentTimeMillis();
        SPUtils.apply(this.prefs, updateTimeKey(str), now);
    }

    public void removeKey(String str) {
        SPUtils.removeKey(this.prefs, str);
    }

    public boolean clearAll() {
        SPUtils.clearAll(this.prefs);
        return true;
    }

    public ModuleConfig loadModuleConfig(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Returns null on any miss: empty id, absent key, special id, null value, unparsable JSON,
        // or a config whose module id differs from the key.
        if (!this.prefs.contains(str)) {
            return null;
        }
        if (ModuleIdManager.isSpecialModuleId(str)) {
            return null;
        }
        String string = getString(str, null);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(getLogTag(), "module " + str + " load config = " + string);
        }
        if (string == null) {
            return null;
        }
        try {
            ModuleConfig moduleConfig = ConfigUtils.moduleConfigFromJson(new JSONObject(string), true);
            // A config whose id does not match the key it was read from is discarded but left in
            // storage.
            if (moduleConfig == null || !str.equals(moduleConfig.getModuleId())) {
                return null;
            }
            return moduleConfig;
        } catch (JSONException e) {
            LogUtil.e("VCodeSp", "loadConfig fail " + e);
            // Corrupt JSON is removed, so the next load stops at the contains check instead of
            // parsing it again.
            removeKey(str);
            return null;
        }
    }

    /**
     * Module id abc gives cTime_abc; the other key builders differ only in their prefix.
     */
    public String cTimeKey(String str) {
        return "cTime_" + str;
    }

    public String pTimeKey(String str) {
        return "pTime_" + str;
    }

    public String updateCTimeKey(String str) {
        return "update_cTime_" + str;
    }

    public String updatePTimeKey(String str) {
        return "update_pTime_" + str;
    }

    public String updateTimeKey(String str) {
        return "updateTime_" + str;
    }
}
