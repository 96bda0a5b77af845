package com.vivo.vcodeimpl.config;

import android.content.Context;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.HandlerScheduler;
import com.vivo.vcodeimpl.core.ModuleIdManager;

import java.util.List;

/**
 * Loads the config state at start-up and keeps the module configs fresh while the SDK runs:
 * load reads the report hosts (with their device overrides) and the stored configs of the loaded
 * modules; start checks every hour whether a module's config is due for a refresh, which
 * ConfigManager then requests with its own back-off; stop ends those checks.
 */
public final class ConfigLoader {
    private static final String TAG = RuleUtil.genTag(ConfigLoader.class);
    private static final String THREAD_TAG = "ConfigManager";
    private static final long CHECK_INTERVAL = 60 * 60 * 1000L;

    private volatile boolean mLoaded = false;
    private volatile boolean mStarted = false;

    private final Runnable mCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            refreshConfigs();
            HandlerScheduler.getInstance().postDelayedTask(THREAD_TAG, this, CHECK_INTERVAL);
        }
    };

    private ConfigLoader() {
    }

    public static ConfigLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param context the SDK's context
     * @param force reload even when loaded before, as after a restart of the SDK
     */
    public synchronized void load(Context context, boolean force) {
        if (context == null) {
            LogUtil.e(TAG, "load context is null");
            return;
        }
        if (mLoaded && !force) {
            return;
        }
        ConfigManager.initUrls();
        List<String> moduleIds = ModuleIdManager.getLoadedModuleIds();
        if (moduleIds != null) {
            for (String moduleId : moduleIds) {
                // getModuleConfig reads a stored config into the cache
                ConfigManager.getInstance().getModuleConfig(moduleId);
            }
        }
        mLoaded = true;
        LogUtil.d(TAG, "load configs done, modules: " + (moduleIds == null ? 0 : moduleIds.size()));
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        HandlerScheduler.getInstance().postDelayedTask(THREAD_TAG, mCheckTask, CHECK_INTERVAL);
    }

    public synchronized void stop() {
        mStarted = false;
        HandlerScheduler.getInstance().removeRunnable(THREAD_TAG, mCheckTask);
    }

    private void refreshConfigs() {
        List<String> moduleIds = ModuleIdManager.getLoadedModuleIds();
        if (moduleIds == null) {
            return;
        }
        for (String moduleId : moduleIds) {
            ModuleInfo moduleInfo = ModuleIdManager.getModuleInfo(moduleId);
            if (moduleInfo != null) {
                ConfigManager.getInstance().requestConfig(moduleInfo, false);
            }
        }
    }

    private static class InstanceHolder {
        private static final ConfigLoader INSTANCE = new ConfigLoader();
    }
}
