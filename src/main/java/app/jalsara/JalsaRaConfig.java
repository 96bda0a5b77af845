/*
 * Holds two debug options for widget development and mirrors them to Settings.Global under fixed
 * keys, where they outlive the process.
 */
package app.jalsara;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import log2.Logger;

/**
 * 控件开发调试的模式，需要保存在Settings.Global的系统中，该类统一维护Settings下的变量
 */
public class JalsaRaConfig {
    private static final String TAG = "JalsaRaConfig";

    /**
     * Kept as a raw integer; this class gives no meaning to its values beyond the default 0.
     */
    public int widgetMode = 0;

    // 开发者模式下，全部控件无条件的展示【自定义】的tag
    public boolean allWidgetAllowCustomView = false;

    public static String WIDGET_MODE_KEY = "launcher.debug.widgetmode";
    public static String ALL_WIDGET_ALLOW_CUSTOM_VIEW_KEY = "launcher.debug.all_widget_allow_custom_view";

    public static JalsaRaConfig defaults() {
        JalsaRaConfig jalsaRaConfig = new JalsaRaConfig();
        jalsaRaConfig.widgetMode = 0;
        jalsaRaConfig.allWidgetAllowCustomView = false;
        return jalsaRaConfig;
    }

    /**
     * Missing keys read as 0; the custom-view flag is true only when the stored value is exactly
     * 1, so a value such as 2 reads as false.
     */
    public void loadFromSettings(Context context) {
        widgetMode = Settings.Global.getInt(context.getContentResolver(),WIDGET_MODE_KEY, 0);
        allWidgetAllowCustomView = (Settings.Global.getInt(context.getContentResolver(), ALL_WIDGET_ALLOW_CUSTOM_VIEW_KEY, 0) == 1);
        Logger.d(TAG, "initFromSettings = " + this);
    }

    public void saveToSettings(Context context) {
        Settings.Global.putInt(context.getContentResolver(), WIDGET_MODE_KEY, widgetMode);
        // The boolean is stored as 1 or 0, matching what loadFromSettings expects.
        Settings.Global.putInt(context.getContentResolver(), ALL_WIDGET_ALLOW_CUSTOM_VIEW_KEY, allWidgetAllowCustomView ? 1 : 0);
    }

    @NonNull
    @Override
    public String toString() {
        return "mWidgetMode:" + widgetMode + ";" + "isAllWidgetAllowCustomView:" + allWidgetAllowCustomView;
    }
}
