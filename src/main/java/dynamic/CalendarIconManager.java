package dynamic;

import android.content.Context;
import android.provider.Settings;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.HashMap;

import calendar.icon.DynamicIconBase;
import log2.Logger;

/**
 * Keeps the launcher's icon status map up to date for the live icons whose apps publish a state
 * ("<package>.icon.status" in the system settings): the calendar (an agenda today) and the
 * weather. DynamicIconUpdateManager refreshes it before it redraws those icons.
 */
public class CalendarIconManager {
    private static final String TAG = "Launcher.CalendarIconManager";

    private static volatile CalendarIconManager instance;

    public Context context;

    public CalendarIconManager(Context context) {
        this.context = context;
    }

    public static CalendarIconManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CalendarIconManager.class) {
                if (instance == null) {
                    // The first caller's context is kept; contexts passed later are ignored.
                    instance = new CalendarIconManager(context);
                }
            }
        }
        return instance;
    }

    public void refresh() {
        refreshStatus(DynamicIconBase.CALENDAR_COMPONENT.getPackageName());
        refreshStatus(DynamicIconBase.WEATHER_COMPONENT.getPackageName());
    }

    public void refreshStatus(String packageName) {
        // For example, package a.b gives the key a.b.icon.status, which is also the key used in
        // the map.
        String key = packageName + ".icon.status";
        // A missing or non-numeric setting reads as 0.
        int status = Settings.System.getInt(context.getContentResolver(), key, 0);
        HashMap<String, Integer> iconStatusMap = LauncherEnvironmentManager.getInstance().getIconStatusMap();
        // Locked on the shared map itself, so code that locks the same map sees each put whole.
        synchronized (iconStatusMap) {
            iconStatusMap.put(key, status);
        }
        Logger.d(TAG, "refresh " + key + " = " + status);
    }
}
