package com.vivo.httpdns.privacy;

import android.content.Context;

import com.vivo.httpdns.config.ConfigManager;
import com.vivo.httpdns.util.AppInfo;

/**
 * The parts one resolver instance shares: its settings and the facts about the hosting app.
 */
public class ServiceComponents {
    private final ConfigManager config;
    private final AppInfo appInfo;

    public ServiceComponents(Context context) {
        this.config = new ConfigManager(context);
        this.appInfo = new AppInfo(context);
    }

    public ConfigManager getConfig() {
        return config;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
