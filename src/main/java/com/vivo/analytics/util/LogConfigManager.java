package com.vivo.analytics.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One LogConfig per module, read once.
 */
public final class LogConfigManager {
    private final Map<String, LogConfig> configs = new ConcurrentHashMap<>();

    private LogConfigManager() {
    }

    public static LogConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    public LogConfig getConfig(String module) {
        // A null module shares the entry of module "".
        String key = module == null ? "" : module;
        LogConfig config = configs.get(key);
        if (config == null) {
            config = new LogConfig(key);
            // Two threads may both build a config; putIfAbsent keeps the first so every caller
            // gets the same instance.
            LogConfig previous = configs.putIfAbsent(key, config);
            if (previous != null) {
                config = previous;
            }
        }
        return config;
    }

    private static final class Holder {
        private static final LogConfigManager INSTANCE = new LogConfigManager();
    }
}
