/*
 * Implements the launcher's app-query layer on top of the platform LauncherApps service. Activity
 * lists from the platform are copied and extended with extra entries from CmpIconManager. For a
 * named package it adds one lookup per matching component in
 * LauncherSpecialConstants.deformerActivities, and for a null or empty package it adds all of
 * CmpIconManager's components, but only for the current user. getLauncherActivityInfo builds on
 * getActivityList. Callback registration keeps a map from each launcher callback to the platform
 * adapter that forwards its events.
 */
package app.launcher.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.launcher.CmpIconManager;
import sysutil.SystemServices;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import compat.reflection.CloneUserHelper;
import log2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherAppsCompatVL extends LauncherAppsCompat2 {
    /**
     * Fetched once at construction from SystemServices and shared with the subclass, which uses it
     * as the target of its reflective call.
     */
    protected final LauncherApps launcherApps;
    protected final Context context;
    /**
     * Guarded by synchronizing on the map itself and holds one adapter per callback, which
     * removeOnAppsChangedCallback looks up in order to unregister it.
     */
    Map<AppsChangedCallback, CallbackAdapter> callbackMap = new HashMap<AppsChangedCallback, CallbackAdapter>();

    /**
     * Translates each platform LauncherApps.Callback event into the matching AppsChangedCallback
     * method and converts the platform UserHandle to UserHandleCompat. Package names, the
     * replacing flag and shortcut lists pass through unchanged.
     */
    private static class CallbackAdapter extends LauncherApps.Callback {
        private AppsChangedCallback mCallback;

        CallbackAdapter(AppsChangedCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            mCallback.onPackageRemoved(packageName, UserHandleCompat.fromUserHandle(user));
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            mCallback.onPackageAdded(packageName, UserHandleCompat.fromUserHandle(user));
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            mCallback.onPackageChanged(packageName, UserHandleCompat.fromUserHandle(user));
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user,
                boolean replacing) {
            mCallback.onPackagesAvailable(packageNames, UserHandleCompat.fromUserHandle(user),
                    replacing);
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user,
                boolean replacing) {
            mCallback.onPackagesUnavailable(packageNames, UserHandleCompat.fromUserHandle(user),
                    replacing);
        }

        @Override
        public void onPackagesSuspended(String[] packageNames, UserHandle user) {
            mCallback.onPackagesSuspended(packageNames, UserHandleCompat.fromUserHandle(user));
        }

        @Override
        public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
            mCallback.onPackagesUnsuspended(packageNames, UserHandleCompat.fromUserHandle(user));
        }

        @Override
        public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts,
                UserHandle user) {
            mCallback.onShortcutsChanged(packageName, shortcuts,
                    UserHandleCompat.fromUserHandle(user));
        }
    }

    LauncherAppsCompatVL(Context context) {
        this.context = context;
        launcherApps = SystemServices.getLauncherApps();
    }

    @Override
    public void addOnAppsChangedCallback(AppsChangedCallback callback) {
        // A fresh adapter is built on every add. Adding the same callback twice replaces the map
        // entry, and the older adapter is unregistered so only the newer one stays registered.
        CallbackAdapter adapter = new CallbackAdapter(callback);
        CallbackAdapter previous;

        synchronized (callbackMap) {
            // put returns the adapter from an earlier add of the same callback, or null the first
            // time it is added.
            previous = callbackMap.put(callback, adapter);
        }

        // Unregister failures are only logged, so the register call below still runs.
        try {
            if (previous != null) {
                launcherApps.unregisterCallback(previous);
            }
            launcherApps.unregisterCallback(adapter);
        } catch (Exception e) {
            Logger.e("LauncherAppsCompatVL", " addOnAppsChangedCallback: e", e);
        }
        // This call sits outside the try, so a failure here propagates to the caller while the map
        // already holds the new adapter.
        launcherApps.registerCallback(adapter);
    }

    @Override
    public List<LauncherActivityInfo> getActivityList(String pkgName, UserHandleCompat user) {
        // A null user yields the shared immutable empty list rather than an exception, so callers
        // must not add to the result.
        if (user == null) {
            return Collections.EMPTY_LIST;
        }
        try {
            TraceHelper.INSTANCE.beginTraceWithResult("getActivityList_fwk");
            List<LauncherActivityInfo> getActivityList = launcherApps.getActivityList(pkgName,
                    user.getUserHandle());
            TraceHelper.INSTANCE.endTraceInstance();
            // The platform list is copied into a new ArrayList because extra component entries are
            // appended below.
            List<LauncherActivityInfo> result = new ArrayList<>(getActivityList);
            // For a named package, the lookup runs once for each deformer entry whose package
            // equals pkgName, and each non-null result is appended to the list.
            if (!TextUtils.isEmpty(pkgName)) {
                //Add regular component mapping
                int size = LauncherSpecialConstants.deformerActivities.size();
                for (int i = 0; i < size; i++) {
                    ComponentName componentName = LauncherSpecialConstants.deformerActivities.get(i);

                    if (componentName == null || !pkgName.equals(componentName.getPackageName())) {
                        continue;
                    }
                    Logger.d("LauncherAppsCompatVL", "support component pkg " + pkgName);
                    CmpIconManager cmpIconManager = CmpIconManager.getInstance();
                    LauncherActivityInfo launcherActivityInfo = cmpIconManager.getComponentInfoByPackage(pkgName, user);
                    Logger.d("LauncherAppsCompatVL", "launcherActivityInfo: " + launcherActivityInfo);
                    if (launcherActivityInfo != null) {
                        result.add(launcherActivityInfo);
                    } else {
                        Logger.d("LauncherAppsCompatVL", "launcherActivityInfo == null, pkg " + pkgName);
                    }
                }
            } else {
                TraceHelper.INSTANCE.beginTraceWithResult("getActivityList_Component");
                // With no package given, component entries are added only when user is the current
                // user, so other profiles get the platform list alone.
                if (UserHandleCompat.myUserHandle().equals(user)) {
                    CmpIconManager cmpIconManager = CmpIconManager.getInstance();
                    List<LauncherActivityInfo> componentList = cmpIconManager
                            .getAllComponentInfos(user);
                    Logger.d("LauncherAppsCompatVL", "componentList size " + componentList.size());
                    result.addAll(componentList);
                }
                TraceHelper.INSTANCE.endTraceInstance();
            }
            return result;
        } catch (SecurityException e) {
            Logger.w("LauncherAppsCompatVL", "e =", e);
            return Collections.EMPTY_LIST;
        } catch (Exception e) {
            Logger.w("LauncherAppsCompatVL", "Exception e =", e);
            return Collections.EMPTY_LIST;
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo2(String packageName, int flags, UserHandleCompat user) {
        UserHandle userHandle = user.getUserHandle();
        boolean isOwner;
        // isOwner decides the lookup path. On Android 14 or later in headless system user mode it
        // compares against CloneUserHelper's current user and is false when that user is null;
        // otherwise it compares against this process's user.
        if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()
                && UserManager.isHeadlessSystemUserMode()) {
            if (CloneUserHelper.getCurrentUser() == null) {
                isOwner = false;
            } else {
                isOwner = CloneUserHelper.getCurrentUser().equals(user);
            }
        } else {
            isOwner = android.os.Process.myUserHandle().equals(userHandle);
        }
        // For another profile with no flags, the info comes from that profile's first launchable
        // activity, or is null when the profile has none.
        if (!isOwner && flags == 0) {
            List<LauncherActivityInfo> activities = launcherApps.getActivityList(packageName, userHandle);
            return (activities.size() > 0) ? activities.get(0).getApplicationInfo() : null;
        }
        try {
            // Otherwise PackageManager is queried by package name and flags, and a missing package
            // gives null.
            ApplicationInfo info = SystemServices.getPackageManager().getApplicationInfo(packageName,
                    flags);
            // The installed flag is required only when isOwner is true, while enabled is required
            // on this path in every case. For example, a disabled app returns null for any user.
            if ((!isOwner || ((info.flags & ApplicationInfo.FLAG_INSTALLED) != 0))
                    && info.enabled) {
                return info;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    @Override
    public void removeOnAppsChangedCallback(AppsChangedCallback callback) {
        // Removing a callback that was never added finds no adapter and does nothing.
        CallbackAdapter adapter = null;
        synchronized (callbackMap) {
            adapter = callbackMap.remove(callback);
        }

        if (adapter != null) {
            launcherApps.unregisterCallback(adapter);
        }
    }

    @Override
    public LauncherActivityWrapper getLauncherActivityInfo(ComponentName componentName, UserHandleCompat user) {
        if (componentName == null || user == null) {
            return null;
        }
        // Deformer components are resolved directly by CmpIconManager instead of through the
        // activity list.
        if (LauncherSpecialConstants.isDeformerActivity(componentName)) {
            CmpIconManager cmpIconManager = CmpIconManager.getInstance();
            LauncherActivityInfo launcherActivityInfo = cmpIconManager.resolveActivityInfo(
                    componentName, user);
            return (launcherActivityInfo != null) ? new LauncherActivityWrapper(launcherActivityInfo)
                    : null;
        }
        // Otherwise the package's activity list, including CmpIconManager entries, is scanned for
        // the first exact component match, and the result is null when nothing matches.
        List<LauncherActivityInfo> infos = getActivityList(componentName.getPackageName(), user);
        for (LauncherActivityInfo info : infos) {
            if (componentName.equals(info.getComponentName())) {
                return new LauncherActivityWrapper(info);
            }
        }
        return null;
    }

    @Override
    public LauncherActivityWrapper resolveActivity(Intent intent, UserHandleCompat mUserHandle) {
        if (mUserHandle == null) {
            return null;
        }
        LauncherActivityInfo activityInfo = null;
        try {
            // Resolution failures are logged and treated like no match, so the method returns null
            // in both cases.
            activityInfo = launcherApps.resolveActivity(intent, mUserHandle.getUserHandle());
        } catch (Exception e) {
            Logger.w("LauncherAppsCompatVL", "resolveActivity, user:" + mUserHandle + ", intent: " + intent, e);
        }
        if (activityInfo != null) {
            return new LauncherActivityWrapper(activityInfo);
        } else {
            Logger.i2("LauncherAppsCompatVL", "resolve activity return null , intent: " + intent + ", user: " + mUserHandle);
            return null;
        }
    }

    @Override
    public void showAppDetails(ComponentName component, UserHandleCompat user) {
        try {
            // Any failure, including a null user, is logged and swallowed.
            launcherApps.startAppDetailsActivity(
                    component, user.getUserHandle(), null, null);
        } catch (Exception e) {
            Logger.warn("LauncherAppsCompatVL", "showAppDetailsForProfile: e" + e);
        }
    }

    @Override
    public void startActivity(ComponentName componentName, UserHandleCompat user, Rect sourceBounds, Bundle opts) {
        // Unlike the other calls here, nothing is caught, so a null user or a platform failure
        // reaches the caller.
        launcherApps.startMainActivity(componentName, user.getUserHandle(), sourceBounds, opts);
    }
}
