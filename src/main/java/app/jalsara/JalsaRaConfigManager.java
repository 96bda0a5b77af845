/*
 * Keeps one shared debug configuration, loaded from Settings.Global when the singleton is first
 * created and written back by saveConfig or resetConfig.
 */
package app.jalsara;

import android.content.Context;

/**
 * 控件开发者模式的配置管理
 */
public class JalsaRaConfigManager {

    public static JalsaRaConfigManager instance;
    public JalsaRaConfig config = null;

    public Context context = null;

    public JalsaRaConfigManager(Context context) {
        config = JalsaRaConfig.defaults();
        this.context = context;
        config.loadFromSettings(context);
    }

    public static JalsaRaConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (JalsaRaConfigManager.class) {
                if (instance == null) {
                    // Stores the application context so the singleton does not hold on to an
                    // activity passed in.
                    instance = new JalsaRaConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live object; changes made to it persist only after saveConfig.
     */
    public JalsaRaConfig getConfig() {
        return config;
    }

    public void resetConfig() {
        config = JalsaRaConfig.defaults();
        config.saveToSettings(context);
    }

    public void saveConfig() {
        config.saveToSettings(context);
    }
}
