/*
 * Keeps handles to Android system services in static fields, so the rest of the launcher can fetch
 * them without a Context. initSystemServices fills every field from one context: init runs it on
 * the calling thread, initAsync on AppExecutors, and reloadServices with the application. Each
 * getter returns its cached field when set and otherwise asks the application for the service.
 * Only getUserManager stores what it fetched. isUserUnlocked backs a set of aliases that gate
 * features on the user being unlocked.
 */
package sysutil;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.PowerManager;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.evmerel.launcher2.LauncherApplication;

import app.uninstall2.AppExecutors;

public class SystemServices {
    /**
     * These stay null until initSystemServices runs. They are public and static, so any code can
     * read or replace them, and each getter falls back to a fresh lookup while its field is null.
     */
    public static AccessibilityManager accessibilityManager;
    public static ActivityManager activityManager;
    public static AlarmManager alarmManager;
    public static AppWidgetManager appWidgetManager;
    public static JobScheduler jobScheduler;
    public static KeyguardManager keyguardManager;
    public static LauncherApps launcherApps;
    public static LayoutInflater layoutInflater;
    public static NotificationManager notificationManager;
    public static PackageManager packageManager;
    public static SensorManager sensorManager;
    public static StorageManager storageManager;
    public static UsageStatsManager usageStatsManager;
    public static UserManager userManager;
    public static WindowManager windowManager;
    public static DevicePolicyManager devicePolicyManager;
    public static PowerManager powerManager;
    public static InputManager inputManager;
    public static DisplayManager displayManager;

    /**
     * Declared apart from the other fields but filled and read the same way.
     */
    public static InputMethodManager inputMethodManager;

    public static ActivityManager getActivityManager() {
        // Reading the static field once into a local means the null check and the return see the
        // same value, even if another thread writes the field between them; every getter below
        // follows this pattern.
        ActivityManager activityManager2 = activityManager;
        if (activityManager2 != null) {
            return activityManager2;
        }
        // The fallback result is not stored, so every call made before the cache is filled does a
        // new lookup. A null service passes through the cast as null.
        return (ActivityManager) LauncherApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static InputMethodManager getInputMethodManager(){
        InputMethodManager inputMethodManager2 = inputMethodManager;
        if (inputMethodManager2 != null) {
            return inputMethodManager2;
        }
        return (InputMethodManager) LauncherApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static PackageManager getPackageManager2() {
        PackageManager packageManager2 = packageManager;
        if (packageManager2 != null) {
            return packageManager2;
        }
        // The fallback uses Context.getPackageManager rather than getSystemService, as
        // initSystemServices does.
        return LauncherApplication.getInstance().getPackageManager();
    }

    public static PackageManager getPackageManager() {
        // Alias of getPackageManager2, so both give the same result.
        return getPackageManager2();
    }

    public static LauncherApps getLauncherApps() {
        LauncherApps launcherApps2 = launcherApps;
        if (launcherApps2 != null) {
            return launcherApps2;
        }
        return (LauncherApps) LauncherApplication.getInstance().getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static AppWidgetManager getAppWidgetManager() {
        AppWidgetManager appWidgetManager2 = appWidgetManager;
        if (appWidgetManager2 != null) {
            return appWidgetManager2;
        }
        // App widgets come from AppWidgetManager.getInstance rather than getSystemService,
        // matching initSystemServices.
        return AppWidgetManager.getInstance(LauncherApplication.getInstance());
    }

    public static LayoutInflater getLayoutInflater() {
        LayoutInflater layoutInflater2 = layoutInflater;
        if (layoutInflater2 != null) {
            return layoutInflater2;
        }
        // The fallback inflater comes from the application context, not from an activity.
        return (LayoutInflater) LauncherApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static KeyguardManager getKeyguardManager() {
        KeyguardManager keyguardManager2 = keyguardManager;
        if (keyguardManager2 != null) {
            return keyguardManager2;
        }
        return (KeyguardManager) LauncherApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static SensorManager getSensorManager() {
        SensorManager sensorManager2 = sensorManager;
        if (sensorManager2 != null) {
            return sensorManager2;
        }
        return (SensorManager) LauncherApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    public static AlarmManager getAlarmManager() {
        AlarmManager alarmManager2 = alarmManager;
        if (alarmManager2 != null) {
            return alarmManager2;
        }
        return (AlarmManager) LauncherApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    public static NotificationManager getNotificationManager() {
        NotificationManager notificationManager2 = notificationManager;
        if (notificationManager2 != null) {
            return notificationManager2;
        }
        return (NotificationManager) LauncherApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static AccessibilityManager getAccessibilityManager() {
        AccessibilityManager accessibilityManager2 = accessibilityManager;
        if (accessibilityManager2 != null) {
            return accessibilityManager2;
        }
        return (AccessibilityManager) LauncherApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static WindowManager getWindowManager() {
        WindowManager windowManager2 = windowManager;
        if (windowManager2 != null) {
            return windowManager2;
        }
        return (WindowManager) LauncherApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }

    public static UsageStatsManager getUsageStatsManager() {
        UsageStatsManager localUsageStatsManager = usageStatsManager;
        if (localUsageStatsManager != null) {
            return localUsageStatsManager;
        }

        return (UsageStatsManager) LauncherApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
    }

    public static DevicePolicyManager getDevicePolicyManager() {
        DevicePolicyManager localDevicePolicyManager = devicePolicyManager;
        if (localDevicePolicyManager != null) {
            return localDevicePolicyManager;
        }
        return (DevicePolicyManager) LauncherApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static PowerManager getPowerManager() {
        PowerManager localPowerManager = powerManager;
        if (localPowerManager != null) {
            return localPowerManager;
        }
        return (PowerManager) LauncherApplication.getInstance().getSystemService(Context.POWER_SERVICE);
    }

    public static JobScheduler getJobScheduler() {
        JobScheduler localJobScheduler = jobScheduler;
        if (localJobScheduler != null) {
            return localJobScheduler;
        }
        return (JobScheduler) LauncherApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static InputManager getInputManager() {
        InputManager localInputManager = inputManager;
        if (localInputManager != null) {
            return localInputManager;
        }
        return (InputManager) LauncherApplication.getInstance().getSystemService(Context.INPUT_SERVICE);
    }

    public static UserManager getUserManager() {
        UserManager localUserManager = userManager;
        if (localUserManager != null) {
            return localUserManager;
        }
        // Unlike the other getters, this one writes the fallback result back to the cache, so
        // later calls reuse it unless the lookup returned null.
        userManager = LauncherApplication.getInstance().getSystemService(UserManager.class);
        return userManager;
    }

    public static DisplayManager getDisplayManager() {
        DisplayManager localDisplayManager = displayManager;
        if (localDisplayManager != null) {
            return localDisplayManager;
        }
        return (DisplayManager) LauncherApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
    }

    public static void initAsync(final Context context) {
        // Returns at once; until the executor has run initSystemServices, the getters use their
        // fallbacks.
        AppExecutors.execute(() -> initSystemServices(context));
    }

    public static boolean isUserUnlocked() {
        UserManager userManager2 = getUserManager();
        // No UserManager at all gives false, so callers treat that case as locked.
        if (userManager2 != null && userManager2.isUserUnlocked()) {
            return true;
        }
        return false;
    }

    /**
     * The names other callers ask the same question under: widgets, previews, shortcuts and the
     * provider lookup are only usable once the user is unlocked.
     */
    public static boolean isFeatureEnabled() {
        return isUserUnlocked();
    }

    public static boolean isWidgetServiceReady() {
        return isUserUnlocked();
    }

    public static boolean isAppWidgetAvailable() {
        return isUserUnlocked();
    }

    public static boolean isPreviewLoadAllowed() {
        return isUserUnlocked();
    }

    public static boolean isLoadingEnabled() {
        return isUserUnlocked();
    }

    public static boolean isSystemReady() {
        // All six aliases return what isUserUnlocked returns, so a change there changes each of
        // them.
        return isUserUnlocked();
    }

    /**
     * Fills the cache on the calling thread, so the getters see the services as soon as it returns.
     */
    public static void init(Context context) {
        initSystemServices(context);
    }

    /**
     * Refills the cache from the application.
     */
    public static void reloadServices() {
        // Uses the application as the context, whatever context init was first given.
        initSystemServices(LauncherApplication.getInstance());
    }

    public static void initSystemServices(Context context) {
        // Every field is overwritten on each call, so a later call replaces the handles from an
        // earlier context. A context that lacks a service leaves that field null, and its getter
        // then falls back to the application on every call.
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        packageManager = context.getPackageManager();

        launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        appWidgetManager = AppWidgetManager.getInstance(context);

        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        notificationManager = (NotificationManager) LauncherApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        // UserManager is looked up by class here, as in getUserManager, while the others use
        // service-name constants.
        userManager=(UserManager) context.getSystemService(UserManager.class);
        displayManager=(DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }
}
