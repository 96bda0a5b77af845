/*
 * Lets one fixed calling package set or clear launcher badges through ContentProvider.call, and
 * reports the outcome as an int under "result" in the returned Bundle. call checks the caller, the
 * method name and the extras, then either clears all badges or resolves a package to a component.
 * In the second case it passes the clamped count and a clone-user flag to
 * NotificationBadgeManager. Resolution prefers the activity reported by
 * SingleAppMultiActivityManager and falls back to findLauncherComponent, which picks the package's
 * first launcher activity.
 */
package com.evmerel.launcher2.changed.notificationbadge;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;

import app.badge.NotificationBadgeSwitchManager;
import app.clone.CloneAppManager;
import app.util3.LauncherSpecialConstants;
import app.launcher.SingleAppMultiActivityManager;
import log2.Logger;
import sysutil.SystemServices;

import java.util.Iterator;
import java.util.List;

public class NotificationBadgeProvider extends ContentProvider {
    private static final String TAG = "NotificationBadgeProvider";

    @Override
    public boolean onCreate() {
        if (Logger.debugEnabled) {
            Logger.debug(TAG, "Launcher process started");
        }
        // Returning true marks the provider as loaded; no state is prepared here.
        return true;
    }

    /**
     * Row-based access does nothing: query, insert and getType return null, and update and delete
     * report zero rows, so every request must go through call.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    /**
     * Codes returned: 2006 for a wrong caller, 2001 for a wrong method or null extras, 2002 for a
     * missing package, clearbadge or badgenumber key, 2003 for an unresolved component, and
     * otherwise 0, 2005 or 2004.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // The comparison is made on the literal, so a null calling package falls through to 2006
        // without throwing.
        if ("com.vivo.abe".equals(getCallingPackage())) {
            if ("change_badge".equals(method)
                    && extras != null) {
                if (extras.containsKey("package")
                        && extras.containsKey("clearbadge")) {

                    // clear badge number
                    boolean clearBadge = extras.getBoolean("clearbadge", false);
                    // A true flag clears every badge, not just the named package's. The "package"
                    // key must still be present, but its value is not read on this path.
                    if (clearBadge) {
                        NotificationBadgeManager.handleClearAllBadge(
                                LauncherApplication.getInstance());
                        result.putInt("result", 0);
                        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                                "clearNum badgenumber success");
                        return result;
                    }

                    // set badge number
                    if (!extras.containsKey("badgenumber")) {
                        result.putInt("result", 2002);
                        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                                "containsKey badgenumber is null");
                        return result;
                    }

                    String packageName = extras.getString("package");
                    String className = extras.getString("class");
                    ComponentName componentName;
                    // The "class" extra is only logged; the component comes from the tracked
                    // current activity or the launcher lookup.
                    String currentActivityClassName = SingleAppMultiActivityManager.getInstance()
                            .getActivityClassName(packageName);
                    if (currentActivityClassName != null) {
                        componentName = new ComponentName(packageName,
                                currentActivityClassName);
                    } else {
                        componentName = findLauncherComponent(packageName);
                    }
                    Logger.debug(TAG, "packageName " + packageName
                            + " ; componentName " + componentName
                            + ":className:" + className);
                    Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness,
                            "packageName " + packageName + " ; componentName ");

                    // An empty package name or a component that could not be resolved ends with
                    // 2003 before any badge is touched.
                    if (TextUtils.isEmpty(packageName) || componentName == null) {
                        result.putInt("result", 2003);
                        return result;
                    }

                    int badgenumber = extras.getInt("badgenumber");
                    // Negative counts are clamped: -4 becomes 0, while 7 stays 7.
                    badgenumber = badgenumber < 0 ? 0 : badgenumber;
                    // A missing userId defaults to 0, which counts as a clone only if
                    // getCloneUserId also returns 0.
                    int userId = extras.getInt("userId", 0);
                    boolean isCloneApp = false;
                    if (LauncherApplication.getInstance() != null
                            && CloneAppManager.getInstance().hasCloneUser(
                                    LauncherApplication.getInstance())
                            && userId == CloneAppManager.getInstance().getCloneUserId(
                                    LauncherApplication.getInstance())) {
                        isCloneApp = true;
                    }
                    // The badge is stored before the visibility checks, so the count is kept even
                    // when it will not be shown; the result code then reports visibility.
                    NotificationBadgeManager.handleBadgeChanged(getContext(), componentName,
                            badgenumber, isCloneApp);
                    int resultCode = 0;
                    if (!NotificationBadgeSwitchManager.getInstance().isShowBadge(
                            packageName, isCloneApp)) {
                        resultCode = 2005;
                    }
                    // This check runs after the per-app check, so when both switches are off 2004
                    // replaces 2005.
                    if (!NotificationBadgeSwitchManager.getInstance().isAllBadgeShown()) {
                        resultCode = 2004;
                    }
                    Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "isCloneApp " + isCloneApp
                            + " , userId " + userId + " , resultCode " + resultCode);
                    result.putInt("result", resultCode);
                    return result;
                } else {
                    result.putInt("result", 2002);
                    return result;
                }
            } else {
                result.putInt("result", 2001);
                return result;
            }
        } else {
            result.putInt("result", 2006);
            return result;
        }
    }

    /**
     * Returns null when the package has no launcher activity or when any lookup step throws; the
     * exception is logged, not rethrown.
     */
    public final ComponentName findLauncherComponent(String packageName) {
        try {
            final PackageManager pm = SystemServices.getPackageManager();
            // For a package that is not installed this throws NameNotFoundException, which the
            // catch below turns into a null result.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageInfo.packageName);
            final List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
            // Only the first entry in queryIntentActivities order is used, even when the package
            // has several launcher activities.
            if (appList.size() > 0) {
                Iterator ii = appList.iterator();
                ResolveInfo ri = (ResolveInfo) ii.next();
                if (ri != null) {
                    ActivityInfo activityInfo = ri.activityInfo;
                    String rPackageName = activityInfo.packageName;
                    String className = activityInfo.name;
                    return new ComponentName(rPackageName, className);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("NotificationBadgeProvider", "", e);
        }
        return null;
    }
}
