package com.vivo.vcodeimpl.config;

import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleIdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers ModuleConfigUtil's queries from the configs that ConfigManager holds.
 */
public final class ModuleConfigManager implements IModuleConfig {
    private static final String TAG = RuleUtil.genTag(ModuleConfigManager.class);

    @Override
    public List<String> getPermittedApps() {
        return ConfigManager.getInstance().getModuleNames();
    }

    /**
     * The event ids of the module's config; null when the module is not registered.
     */
    @Override
    public List<String> getPermittedEventIds(String moduleId) {
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.w(TAG, "getPermittedEventIds no config for " + moduleId);
            return null;
        }
        List<ModuleConfig.EventConfig> eventConfigs = config.getEventConfigs();
        // Null entries and entries without an event id are skipped, so a registered module with no
        // event configs yields an empty list rather than null.
        List<String> eventIds = new ArrayList<>();
        if (eventConfigs != null) {
            for (ModuleConfig.EventConfig eventConfig : eventConfigs) {
                if (eventConfig != null && eventConfig.getEventId() != null) {
                    eventIds.add(eventConfig.getEventId());
                }
            }
        }
        return eventIds;
    }

    /**
     * An id of no known module type counts as illegal; otherwise true once a config has been
     * fetched for it.
     */
    @Override
    public boolean hasUpdatedConfigOrIllegal(String moduleId) {
        // Checked before the update time, so an id of type 0 answers true even though no config
        // was ever fetched for it.
        if (ModuleIdManager.getModuleType(moduleId) == 0) {
            return true;
        }
        return ConfigManager.getInstance().hasUpdateTime(moduleId);
    }
}
