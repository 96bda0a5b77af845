/*
 * Exposes a call-only content provider through which a single permitted caller package sets or
 * clears badge counts; query, insert, update and delete do nothing. call checks the caller,
 * validates the extras, maps the package to its launcher activity, chooses the main or clone space
 * from userId, and hands the count to VSNotificationBadgeManager.notifyBadgeChanged. Every reply
 * carries an int under "result" that reports which branch was taken.
 */
package com.evmerel.fenvatec.changed.notificationbadge;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.changed.appclone.AppCloneIconHelper;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.helper.InputMethodUtils;
import com.evmerel.fenvatec.util.log.Logger;

import java.util.List;

public class VSNotificationBadgeProvider extends ContentProvider {
    /**
     * Table-style access is not supported: these overrides change nothing and return 0 or null.
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        if (Logger.enabled)
        Logger.debug("NotificationBadgeProvider", "Launcher process started");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    /**
     * Resolves the package to the first activity that answers MAIN with LAUNCHER in that package;
     * an unknown package throws from getPackageInfo, and that is caught and yields null. If
     * several launcher activities exist, the one picked depends on the order the package manager
     * returns.
     */
    private ComponentName getLauncherComponent(String packageName) {
        try {
            PackageManager pm = InputMethodUtils.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(pi.packageName);
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            if (apps.size() > 0) {
                ResolveInfo ri = apps.iterator().next();
                if (ri != null) {
                    String pkg = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;
                    return new ComponentName(pkg, className);
                }
            }
        } catch(Exception e) {
            Logger.error("NotificationBadgeProvider", "getComponentName", e);
        }
        return null;
    }

    /**
     * Result codes traced through the branches: 0 success, 2006 other caller, 2002 missing
     * package, clearbadge or badgenumber, 2003 empty package or no launcher activity, 2005
     * recordBadge failed, 2004 not committed, 2001 any other method or null extras.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        int result = 0;
        String callingPkg = getCallingPackage();
        // The caller is checked before the method name, so any other package gets 2006 even for an
        // unknown method.
        if (!"com.vivo.abe".equals(callingPkg)) {
            result = 2006;
            reply.putInt("result", result);
            return reply;
        }
        if ("change_badge".equals(method) && extras != null) {
            // The clearbadge key is required even for plain count updates.
            if (!extras.containsKey("package") || !extras.containsKey("clearbadge")) {
                result = 2002;
                reply.putInt("result", result);
                return reply;
            }
            // A true clearbadge clears every badge and ignores package and badgenumber.
            if (extras.getBoolean("clearbadge", false)) {
                VSNotificationBadgeManager.clearAllNotificationBadges(LauncherApplication.getInstance());
                reply.putInt("result", 0);
                Logger.info("NotificationBadgeProvider", AppConstants.LOG_CATEGORY, "clearNum badgenumber success");
                return reply;
            } else if (!extras.containsKey("badgenumber")) {
                result = 2002;
                Logger.info("NotificationBadgeProvider", AppConstants.LOG_CATEGORY, "containsKey badgenumber is null");
                reply.putInt("result", result);
                return reply;
            }
            String packageName = extras.getString("package");
            ComponentName componentName = getLauncherComponent(packageName);
            Logger.info("NotificationBadgeProvider", AppConstants.LOG_CATEGORY, "packageName " + packageName + " ; componentName ");
            if (TextUtils.isEmpty(packageName) || componentName == null) {
                result = 2003;
                reply.putInt("result", result);
                return reply;
            }
            int num = extras.getInt("badgenumber");
            // Negative counts become 0, e.g. -2 becomes 0.
            num = num < 0 ? 0 : num;
            // A missing userId reads as 0.
            int userId = extras.getInt("userId", 0);
            boolean isCloneApp = false;
            // The count goes to the clone space only when cloning is supported and userId equals
            // the clone user id; every other id goes to the main space.
            if (LauncherApplication.getInstance() != null
                    && AppCloneIconHelper.getInstance().isCloneSupported(LauncherApplication.getInstance())
                    && userId == AppCloneIconHelper.getInstance().getCloneUserId(LauncherApplication.getInstance())) {
                //This is clone app,so update clone space badge
                isCloneApp = true;
            }
            // notifyBadgeChanged only posts the work, so the result code below does not reflect
            // whether the queued update was applied.
            VSNotificationBadgeManager.notifyBadgeChanged(getContext(), componentName, num, isCloneApp);
            if (!BadgeManager.getInstance().recordBadge(packageName, isCloneApp)) {
                result = 2005;
            }

            // This check runs after recordBadge, so 2004 overwrites 2005 when both conditions
            // hold.
            if (!BadgeManager.getInstance().isCommitted()) {
                result = 2004;
            }
            Logger.info("NotificationBadgeProvider", AppConstants.LOG_CATEGORY, "isCloneApp " + isCloneApp + " , userId " + userId + " , resultCode " + result);
            reply.putInt("result", result);
            return reply;
        }
        result = 2001;
        reply.putInt("result", result);
        return reply;
    }
}
