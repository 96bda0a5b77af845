package app.launcher.compat;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.os.Bundle;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import sysutil.SystemServices;
import app.util3.LauncherUtilities;

import java.util.List;

/**
 * Entry point for app and activity queries across user profiles. The subclass is picked once, at
 * first access, from a feature flag, and is kept for the life of the process.
 */
public abstract class LauncherAppsCompat2 {

    private static volatile LauncherAppsCompat2 instance;

    @SuppressLint("SecDev_Quality_DR_42")
    public static LauncherAppsCompat2 getInstance(Context context){
        if (instance == null) {
            synchronized (LauncherAppsCompat2.class) {
                if (instance == null) {
                    if (LauncherUtilities.FeatureSupport.isFeatureG()) {
                        // The application context is stored, so an Activity passed in is not
                        // retained by the singleton.
                        instance = new LauncherAppsCompatO(context.getApplicationContext());
                    } else {
                        instance = new LauncherAppsCompatVL(context.getApplicationContext());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Register a callback to watch for changes to installed apps.
     *
     * @param callback The callback to register.
     */
    public abstract void addOnAppsChangedCallback(AppsChangedCallback callback);

    /**
     * Retrieve all activities that can be launched from the specified package.
     *
     * @param pkgName The specific package to query. If null return all understood apps
     * @param user The UserHandle of the profile
     * @return List of activities for this package or all activities that can be handled if pkg is null
     *         Return an empty list if no activity can be found inside specified package.
     */
    public abstract List<LauncherActivityInfo> getActivityList(String pkgName, UserHandleCompat user);

    /**
     * Retrieves info about the application with the given package name.
     *
     * @param packageName The package name of the application
     * @param flags Additional option flags. See {@link PackageManager#getApplicationInfo(String, int)}
     *              for possible values.
     * @param user The UserHandle of the profile
     * @return An {@link ApplicationInfo} with details about the package, or null.
     */
    public abstract ApplicationInfo getApplicationInfo2(
            String packageName, int flags, UserHandleCompat user);

    /**
     * Unregister a callback that was previously registered with {@link #addOnAppsChangedCallback}.
     *
     * @param callback The callback to be removed.  If the callback was not previously
     *           registered, this method will be ignored.
     */
    public abstract void removeOnAppsChangedCallback(AppsChangedCallback callback);

    /**
     * Returns activity info for a particular intent component.
     */
    public abstract LauncherActivityWrapper getLauncherActivityInfo(ComponentName componentName, UserHandleCompat mUserHandle);

    /**
     * Returns information about an activity with the highest priority that matches the intent
     * for the specified user profile.
     *
     * @param intent The intent for the desired activity.
     * @param user The UserHandle of the profile
     * @return null if no matching activity was found.
     */
    public abstract LauncherActivityWrapper resolveActivity(Intent intent, UserHandleCompat user);

    /**
     * Shows the details screen of the given component for the given user.
     * @param componentName The component name of the application whose details should be shown.
     * @param user The UserHandle of the profile to query.
     */
    public abstract void showAppDetails(ComponentName componentName, UserHandleCompat user);

    /**
     * Start the main activity of a component using the specified profile.
     *
     * @param componentName MAIN Component in a package to start.
     * @param profileUser The UserHandle of the profile
     * @param sourceBounds The Rect containing the source bounds (see
     *         {@link android.content.Intent#setSourceBounds(android.graphics.Rect)}) of the
     *         activity to be launched.
     * @param opts Options to pass to startActivity
     */
    public abstract void startActivity(ComponentName componentName, UserHandleCompat profileUser, Rect sourceBounds, Bundle opts);

    /**
     * Returns false for a null intent or when no activity matches. The matching flags are passed
     * to queryIntentActivities as a raw int and are not explained here.
     */
    public boolean isIntentResolvable(Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager pm = SystemServices.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 786464);
        return list.size() > 0;
    }

    /**
     * Receives notifications when applications are added/removed.
     */
    public interface AppsChangedCallback {
        /**
         * package added to system
         *
         * @param packageName package name
         * @param user user handle
         */
        void onPackageAdded(String packageName, UserHandleCompat user);

        /**
         * package changed, update existing application
         *
         * @param packageName package name
         * @param user user handle
         */
        void onPackageChanged(String packageName, UserHandleCompat user);

        /**
         * package removed
         *
         * @param packageName package name
         * @param user user handle
         */
        void onPackageRemoved(String packageName, UserHandleCompat user);

        /**
         * packages available
         *
         * @param packageNames package name
         * @param user user handle
         */
        void onPackagesAvailable(String[] packageNames, UserHandleCompat user,
                boolean replacing);

        /**
         * packages unavailable
         *
         * @param packageNames package name
         * @param user user handle
         */
        void onPackagesUnavailable(String[] packageNames, UserHandleCompat user,
                boolean replacing);

        /**
         * package suspended
         *
         * @param packageNames package name
         * @param user user handle
         */
        void onPackagesSuspended(String[] packageNames, UserHandleCompat user);

        /**
         * package unsuspended
         *
         * @param packageNames package name
         * @param user user handle
         */
        void onPackagesUnsuspended(String[] packageNames, UserHandleCompat user);

        /**
         * shortcut changed
         *
         * @param packageName package name
         * @param shortcuts shortcut list
         * @param user user handle
         */
        void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts,
                UserHandleCompat user);
    }

}
