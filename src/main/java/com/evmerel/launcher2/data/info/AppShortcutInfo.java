/*
 * Builds a launcher entry from an installed application's ApplicationInfo. The constructor passes
 * the clone flag to the base class and then binds everything: a title and icon from the
 * PackageManager, a main/launcher Intent that starts in a new task, the shortcut permission for
 * the package, and an alphabet key built from the component string. For a cloned app the same path
 * then adds clone extras to the Intent, switches the attribute to the clone user, and replaces the
 * icon and title with clone versions.
 */
package com.evmerel.launcher2.data.info;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.clone.CloneAppManager;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import icon.IconProcessUtil;
import app.util3.AlphabetUtils;
import launcher.shortcut.ShortcutAuthority;
import log2.Logger;
import sysutil.SystemServices;

public class AppShortcutInfo extends AppInfo {

    public static final String TAG = AppShortcutInfo.class.getSimpleName();
    public String key;
    public String packageName;


    /**
     * bindApplicationInfo is final, so calling it from the constructor cannot reach a subclass
     * override before that subclass is initialised.
     */
    public AppShortcutInfo(android.content.pm.ApplicationInfo appInfo, boolean clone) {
        super(false, clone);
        bindApplicationInfo(appInfo, clone);
    }


    /**
     * Reads this class's own packageName field, which is set as the last step of
     * bindApplicationInfo.
     */
    @Override
    public String getPackageName3() {
        return packageName;
    }

    public final void bindApplicationInfo(android.content.pm.ApplicationInfo appInfo, boolean clone) {
        getAttribute().setTitle(appInfo.loadLabel(SystemServices.getPackageManager()));
        Intent intent;
        intent = new Intent(android.content.Intent.ACTION_MAIN);
        intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // The Intent is narrowed to the package only when one is known, and to an explicit class
        // only when both package and class names are present; otherwise it stays a generic
        // launcher Intent.
        if (appInfo.packageName != null) {
            intent.setPackage(appInfo.packageName);
            if (appInfo.className != null) {
                intent.setClassName(appInfo.packageName, appInfo.className);
            }
        }

        getAttribute().setIntent(intent);
        getAttribute().setTitle(appInfo.loadLabel(SystemServices.getPackageManager()));
        Drawable drawable;
        drawable = appInfo.loadIcon(SystemServices.getPackageManager());
        Bitmap originalIcon = null;
        originalIcon = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(), appInfo.packageName, appInfo.className, drawable);
        Logger.debug(TAG, "getIconDrawable drom cache , gexploreWorkspaceIcon.hideapp::entry.drawable:" +
                (drawable == null ? "null" : ("" + drawable.getIntrinsicWidth())) + ":entry.drawable:" +
                (drawable == null ? "null" : ("" + drawable.getIntrinsicHeight())) + ":entry.icon:" +
                (drawable == null ? "null" : ("" + originalIcon.getWidth())) + ":entry.icon:" +
                (drawable == null ? "null" : ("" + originalIcon.getHeight())));
        getAttribute().setIconBitmap(originalIcon , true);
        getAttribute().setShortcutPermission(ShortcutAuthority.getInstance().getPermission(appInfo.packageName));
        // The clone branch runs after the normal icon and title are set, so its values overwrite
        // them; the clone title is looked up by the attribute's component string.
        if (clone) {
            CloneAppManager.getInstance().putCloneExtras(intent);
            final long userSerialNumber = CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance());
            UserHandleCompat cloneUser = CloneAppManager.getInstance().toUserHandleCompat(userSerialNumber);
            getAttribute().setUser(cloneUser);
            PackageManager manager = SystemServices.getPackageManager();
            Bitmap bitmap = CloneAppManager.getCloneAppIconFromPackageManager(LauncherApplication.getInstance(), manager, appInfo.packageName, appInfo.className, drawable,  cloneUser.getUserHandle());
            getAttribute().setIconBitmap(bitmap, true);
            getAttribute().setTitle(CloneAppManager.getInstance().getCloneTitle(getAttribute().getComponent2().toString()));
        }
        // The key and package are stored last, after any clone changes to the attribute.
        this.setKey(AlphabetUtils.getAlphabetKey(getAttribute().getComponent2().toString()));
        this.setPackageName(appInfo.packageName);
    }

    public String getKey() {
        return key;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setKey(String key) {
        this.key = key;
    }


}
