package widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;

import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

/**
 * Tells restored widgets (easy transfer or cloud backup) about their new ids through the widget options bundle.
 */
public class WidgetRestoreHelper {
    private static final WidgetRestoreHelper INSTANCE = new WidgetRestoreHelper();

    public static WidgetRestoreHelper getInstance() {
        return INSTANCE;
    }

    public void notifyRestore(Bundle bundle, int[] widgetIds, ComponentName provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(LauncherApplication.getInstance());
        for (int widgetId : widgetIds) {
            Logger.debug("Launcher.WidgetRestoreHelper", "notifyRestore " + provider + " id " + widgetId);
            manager.updateAppWidgetOptions(widgetId, bundle);
        }
    }
}
