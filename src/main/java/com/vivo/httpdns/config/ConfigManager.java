package com.vivo.httpdns.config;

import android.content.Context;

/**
 * Holds the settings in use, read once from their preference file.
 */
public class ConfigManager {
    private final Config currentConfig;

    /**
     * The settings are read here only; nothing in this class reads them again. With cacheTime 300
     * and optimisticTime 60, a record is fresh for 300 s and may be served stale until 360 s.
     */
    public ConfigManager(Context context) {
        currentConfig = new Config(context);
        currentConfig.readAll(true);
    }

    public Config getCurrentConfig() {
        return currentConfig;
    }
}
