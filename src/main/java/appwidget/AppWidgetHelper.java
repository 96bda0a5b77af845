package appwidget;

import android.content.Context;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;

import app.widget.LauncherWidgetHost;

/**
 * Reaches the launcher's widget host through the application's widget manager.
 */
public class AppWidgetHelper {
    /**
     * Volatile for the double-checked locking below; without it a half-built instance could be
     * seen.
     */
    private static volatile AppWidgetHelper sInstance;
    private final Context context;

    private AppWidgetHelper(Context context) {
        this.context = context;
    }

    public static AppWidgetHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppWidgetHelper.class) {
                if (sInstance == null) {
                    // Only the application context is kept, so no activity is held. The first
                    // caller's context fixes the instance for the life of the process.
                    sInstance = new AppWidgetHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public LauncherWidgetHost getHost() {
        // The application must be a LauncherApplication or this cast throws. No widget manager yet
        // gives a null host.
        LauncherAppWidgetManager manager = ((LauncherApplication) context).getAppWidgetManager();
        return manager == null ? null : (LauncherWidgetHost) manager.getAppWidgetHost();
    }
}
