package calendar.icon;

import android.content.Context;
import android.provider.Settings;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.HashMap;

import log2.Logger;

/**
 * Reads the state the weather app publishes for its live icon ("<package>.icon.status" in the
 * system settings) into the launcher's icon status map, where the morph icons and the dynamic
 * icon code read it. IconCache loads it with the icon data; the weather broadcasts refresh it.
 */
public class WeatherManager {
    private static final String TAG = "Launcher.WeatherManager";

    private static volatile WeatherManager instance;

    public Context context;
    /** The status last read, -1 before the first read. */
    public int weatherStatus = -1;
    public long lastRefreshTime;

    public WeatherManager(Context context) {
        this.context = context;
    }

    /**
     * The context of the first call is kept for the life of the process.
     */
    public static WeatherManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WeatherManager.class) {
                if (instance == null) {
                    instance = new WeatherManager(context);
                }
            }
        }
        return instance;
    }

    public static String getStatusKey() {
        return DynamicIconBase.WEATHER_COMPONENT.getPackageName() + ".icon.status";
    }

    public void refreshWeatherData() {
        String key = getStatusKey();
        // A missing setting reads as 0, so every refresh leaves a value for the key in the map.
        int status = Settings.System.getInt(context.getContentResolver(), key, 0);
        HashMap<String, Integer> iconStatusMap = LauncherEnvironmentManager.getInstance().getIconStatusMap();
        // The map is shared with the icon readers; writes lock on the map itself, so readers must
        // lock on it too.
        synchronized (iconStatusMap) {
            iconStatusMap.put(key, status);
        }
        // These plain fields are written after the map and outside the lock.
        weatherStatus = status;
        lastRefreshTime = System.currentTimeMillis();
        Logger.d(TAG, "refreshWeatherData " + key + " = " + status);
    }

    public int getWeatherStatus() {
        return weatherStatus;
    }
}
