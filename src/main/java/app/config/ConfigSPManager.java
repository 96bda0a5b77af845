/*
 * Static entry point that routes each module's config and timestamp calls to a per-type
 * ConfigSpStore. forModule maps a module id to its type, builds the matching store subclass on
 * first use and caches it by type in instances, so later calls for any module of that type share
 * one store. Each delegating method does nothing, or returns null or 0L, when no store exists for
 * the id. listConfigs and clearOldConfigs work the other way round: they scan the shared_prefs
 * directory for config XML files and wipe every store found.
 */
package app.config;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleIdManager;

import hc.AccountData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigSPManager {
    public static final String TAG = RuleUtil.genTag("ConfigSPManager");
    /**
     * Cache of stores keyed by module type, shared by all static methods; only types 1 to 5 are
     * ever added.
     */
    public static final Map<Integer, ConfigSpStore> instances = new ConcurrentHashMap<>();

    public static ModuleConfig loadModuleConfig(String str) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            return store.loadModuleConfig(str);
        }
        return null;
    }

    public static void saveModuleConfig(String str, ModuleConfig moduleConfig) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            store.saveModuleConfig(str, moduleConfig);
        }
    }

    public static void putCTime(String str, long time) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            store.putCTime(str, time);
        }
    }

    public static void putPTime(String str, long time) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            store.putPTime(str, time);
        }
    }

    /**
     * Returns 0L both for an id with no store and for a module that never saved a value, so
     * callers cannot tell the two apart.
     */
    public static long getCTime(String str) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            return store.getCTime(str);
        }
        return 0L;
    }

    public static long getPTime(String str) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            return store.getPTime(str);
        }
        return 0L;
    }

    public static void putUpdateCTime(String str, long time) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            store.putUpdateCTime(str, time);
        }
    }

    public static long getUpdateCTime(String str) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            return store.getUpdateCTime(str);
        }
        return 0L;
    }

    public static void putUpdatePTime(String str, long time) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            store.putUpdatePTime(str, time);
        }
    }

    public static long getUpdatePTime(String str) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            return store.getUpdatePTime(str);
        }
        return 0L;
    }

    public static long getUpdateTime(String str) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            return store.getUpdateTime(str);
        }
        return 0L;
    }

    public static void markUpdateTime(String str) {
        ConfigSpStore store = forModule(str);
        if (store != null) {
            store.markUpdateTime(str);
        }
    }

    public static List<ConfigSpStore> listConfigs() {
        List<ConfigSpStore> stores = new ArrayList<>();
        // The files directory is used only to find its parent; shared_prefs is taken as its
        // sibling, e.g. .../files gives .../shared_prefs.
        File file = new File(TrackerConfigImpl.getInstance().getContext().getFilesDir().getPath());
        String[] fileNames = new File(file.getParent(), "shared_prefs").list(new FilenameFilter() {
            @Override // java.io.FilenameFilter
            public boolean accept(File file2, String str) {
                return !TextUtils.isEmpty(str) && (str.equals("AppConfigs.xml") || str.equals("SdkConfigs.xml") || str.startsWith("FNKConfigs-"));
            }
        });
        // list() returns null when the directory is absent, so both that case and an empty match
        // give null, not an empty list.
        if (fileNames == null || fileNames.length <= 0) {
            return null;
        }
        for (String str : fileNames) {
            // Names with no dot, or a dot only at index 0, are skipped. For example
            // FNKConfigs-N.xml gives FNKConfigs-N and so an FnkConfigSp of type N, while
            // FNKConfigs-X.xml passes the filter but matches no branch. These stores are built
            // fresh and are neither taken from nor added to instances.
            if (str.lastIndexOf(".") > 0) {
                String prefsName = str.substring(0, str.lastIndexOf("."));
                if (prefsName.equals("AppConfigs")) {
                    stores.add(new AppConfigSp("A"));
                }
                if (prefsName.equals("SdkConfigs")) {
                    stores.add(new SdkConfigSp("S"));
                }
                if (prefsName.startsWith("FNKConfigs-F")) {
                    stores.add(new FnkConfigSp("F"));
                }
                if (prefsName.startsWith("FNKConfigs-N")) {
                    stores.add(new FnkConfigSp("N"));
                }
                if (prefsName.startsWith("FNKConfigs-K")) {
                    stores.add(new FnkConfigSp("K"));
                }
            }
        }
        return stores;
    }

    /**
     * Also skips in memory-optimization mode, where stores use MMKVStore rather than the XML files
     * that listConfigs scans.
     */
    public static void clearOldConfigs() {
        // Old config files are cleared only while the saved version is below 2438
        if (AccountData.VersionInfo.getSavedVersion() >= 2438 || SystemUtil.isMemoryOptimization(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        // The version is saved before anything is cleared, so it is recorded even when no config
        // files exist and the method returns early.
        AccountData.VersionInfo.saveVersion();
        LogUtil.d(TAG, "clear configs");
        List<ConfigSpStore> configs = listConfigs();
        if (configs == null) {
            LogUtil.d(TAG, "config is null!");
            return;
        }
        for (ConfigSpStore configSpStore : configs) {
            LogUtil.d(TAG, "clear old config:" + configSpStore.type);
            // Wipes every key in that store, including module configs and all timestamps.
            configSpStore.clearAll();
        }
    }

    /**
     * Cached types return at once. Type 0 gives null and is not cached. Types 1, 2 and 3 each get
     * their own FnkConfigSp named by the typeToPrefix prefix, and 4 and 5 map to the app and SDK
     * stores.
     */
    public static ConfigSpStore forModule(String str) {
        int moduleType = ModuleIdManager.getModuleType(str);
        ConfigSpStore configSpStore = instances.get(Integer.valueOf(moduleType));
        if (configSpStore != null) {
            return configSpStore;
        }
        String prefix = ModuleIdManager.typeToPrefix(moduleType);
        if (moduleType == 0) {
            return null;
        }
        if (moduleType == 1 || moduleType == 2 || moduleType == 3) {
            configSpStore = new FnkConfigSp(prefix);
        } else if (moduleType == 4) {
            configSpStore = new AppConfigSp(prefix);
        } else if (moduleType == 5) {
            configSpStore = new SdkConfigSp(prefix);
        }
        // Only a built store is cached, so any other type is resolved again, and gives null, on
        // every call.
        if (configSpStore != null) {
            instances.put(Integer.valueOf(moduleType), configSpStore);
        }
        return configSpStore;
    }
}
