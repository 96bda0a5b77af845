package launcher.shortcut;

import android.content.Context;
import android.os.UserHandle;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.environment.whitelist.WhiteListManager;

import app.clone.CloneAppManager;

import app.shortcut.ShortcutChangedRequest;

import app.launcher.LauncherModel;

import app.collection.VersionedList;

import app.util3.LauncherUtilities;
import app.util3.LauncherSpecialConstants;

import log2.Logger;

import whitelist.WhiteListMap;

/**
 * Shortcut Whitelist manager, is used to update the whitelist information to item cache.
 */
public final class ShortcutPermissionManager implements WhiteListManager.WhiteListListener {
    /**
     * The global shortcut authority.
     */
    public int shortcutAuthority;

    public Context context;
    /**
     * the singleton instance of ShortcutPermissionManager.
     */
    public static volatile ShortcutPermissionManager instance;

    /**
     * Create a ShortcutPermissionManager with the given context.
     * @param context The context
     */
    public ShortcutPermissionManager(Context context) {
        // Keeps the application context so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Get the singleton instance of ShortcutPermissionManager.
     * @return The instance
     */
    public static ShortcutPermissionManager getInstance() {
        if (instance == null) {
            synchronized (ShortcutPermissionManager.class) {
                if (instance == null) {
                    instance = new ShortcutPermissionManager(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Find the AppInfo of the given package with the shortcut item type of the request's user.
     *
     * @param packageName  package name from shortcutData
     * @param changedRequest the request that change shortcuts
     * @return null not find, appInfo find
     */
    public final AppInfo findShortcutInfo(String packageName, ShortcutChangedRequest changedRequest) {
        int itemType;
        UserHandle userHandle = changedRequest.getUser();
        // clone users use item type 31, others 30
        if (!CloneAppManager.getInstance().isCloneUser(context,
                UserHandleCompat.fromUserHandle(userHandle))) {
            itemType = 30;
        } else {
            itemType = 31;
        }
        boolean enableCache = LauncherEnvironmentManager.getInstance().isAllAppViewEnabled();
        AppInfo appInfo = null;
        // This loop does not stop at the first hit, so the last matching entry in the all-app list
        // wins, while the item cache branch returns the first match.
        if (enableCache) {
            VersionedList<AppInfo> data = LauncherModel.getInstance(
                    LauncherApplication.getInstance()).getAllAppViewItemList();
            for (int i = 0 ; i < data.size(); i++) {
                AppInfo appInfoTemp = data.get(i);
                if (appInfoTemp != null && appInfoTemp.getType() == itemType && appInfoTemp
                        .getPackageName3().equals(packageName)) {
                    appInfo = appInfoTemp;
                }
            }
        } else {
            LauncherModel launcherModel = LauncherModel.getInstance(context);
            int cacheSize = launcherModel.getItemCache().size();
            for (int j = 0; j < cacheSize; j++) {
                ItemInfo2 info = launcherModel.getItemCache().valueAt(j);
                if (info instanceof AppInfo) {
                    AppInfo appInfoTemp = (AppInfo) info;
                    if (appInfoTemp.getType() == itemType && appInfoTemp.getPackageName3()
                            .equals(packageName)) {
                        return appInfoTemp;
                    }
                }
            }
        }
        return appInfo;
    }

    /**
     * Get the global shortcut authority operation control method.
     * @return shortcut authority
     */
    public int getShortcutAuthority() {
        return shortcutAuthority;
    }

    /**
     * Judging whether it's has shortcut permission.
     * @param packageName The package name
     * @param changedRequest the request that changed shortcuts
     * @return true if shortcuts may be created for the package, false otherwise.
     */
    public boolean hasShortcutPermission(String packageName, ShortcutChangedRequest changedRequest) {
        Logger.debug("ShortcutPermissionManager", "isHasShortcutPermission packageName = " + packageName);
        if (packageName == null) {
            return false;
        }
        // System and demo packages are always allowed, without a cache lookup.
        if (LauncherUtilities.isSystemApp(packageName)
                || LauncherSpecialConstants.isNewFeatureDemoPackage(packageName)) {
            return true;
        }
        int permission;
        AppInfo appInfo = findShortcutInfo(packageName, changedRequest);
        Logger.debug("ShortcutPermissionManager", "isHasShortcutPermission appInfo = " + appInfo);
        if (appInfo == null) {
            /**
             * If no local AppInfo was found, the permission is determined by the shortcut
             * permission whitelist and package rules.
             */
            permission = ShortcutAuthority.getInstance().getPermission(packageName);
            Logger.debug("ShortcutPermissionManager", "isHasShortcutPermission permission = " + permission);
            // Levels 0 and 2 both allow shortcuts; any other level, including unparsable whitelist
            // values mapped to 2, is decided by this check.
            if (0 == permission
                    || 2 == permission) {
                return true;
            }
        } else {
            /**
             * If a local AppInfo was found, the global shortcut authority is used.
             */
            permission = ShortcutAuthority
                    .getAuthority(getInstance().getShortcutAuthority());
            Logger.debug("ShortcutPermissionManager", "isHasShortcutPermission shortcutAuthority = " + permission);
            if (0 == permission
                    || 2 == permission) {
                return true;
            }
        }
        return false;
    }

    /**
     * Update the permission of shortcut in desktop.
     * @param packageName the package of APP
     * @param itemType the item of shortcut
     * @param permission permission of shortcut
     */
    public void updatePermission(String packageName, int itemType, int permission) {
        Logger.debug("ShortcutPermissionManager", "packageName =" + packageName + ", itemType= " + itemType
                + ",permission =" + permission);
        LauncherModel launcherModel = LauncherModel.getInstance(context);
        // Any high bits passed in are stripped before the override bit is added, so stored values
        // are always level plus 0x10.
        permission = ShortcutAuthority.getAuthority(permission);
        int overridePermission=ShortcutAuthority.addOverrideBit(permission);
        int cacheSize = 0;
        AppInfo appInfo = null;
        ItemAttribute itemAttribute;
        cacheSize = launcherModel.getItemCache().size();
        for (int i = 0; i < cacheSize; i++) {
            ItemInfo2 info = launcherModel.getItemCache().valueAt(i);
            if (!(info instanceof AppInfo)) {
                continue;
            }
            // Entries of type 31 for the same package are updated too, whatever itemType was
            // passed.
            if ((info.getPackageName3().equals(packageName) && ((info.getType() == itemType)
                    || (info.getType() == 31)))) {
                appInfo = (AppInfo) info;
                // The attribute is cloned and handed back through updateAttributeInModel instead
                // of being changed in place.
                itemAttribute = appInfo.getAttribute().clone();
                itemAttribute.setShortcutPermission(overridePermission);
                appInfo.updateAttributeInModel(context, itemAttribute);
            }
        }

        // The all-app list is updated separately from the item cache, so both views show the new
        // permission.
        VersionedList<AppInfo> allAppViews = launcherModel.getAllAppViewItemList();
        cacheSize = allAppViews.size();
        for (int i = 0; i < cacheSize; i++) {
            appInfo = allAppViews.get(i);
            if (appInfo != null) {
                if (appInfo.getPackageName3().equals(packageName) && (
                                (appInfo.getType() == itemType)
                                        || (appInfo.getType() == 31))) {
                    itemAttribute = appInfo.getAttribute().clone();
                    itemAttribute.setShortcutPermission(overridePermission);
                    appInfo.updateAttributeInModel(context, itemAttribute);
                }
            }
        }
    }

    /**
     * Register this manager as listener of the shortcut permission whitelist.
     */
    public void registerWhiteListListener() {
        if (LauncherEnvironmentManager.getInstance().getWhiteListManager() != null) {
            LauncherEnvironmentManager.getInstance().getWhiteListManager()
                    .registerListener("shortcutPermissionWhiteList", this);
        }
    }

    /**
     * Set the global shortcut authority operation control method.
     * @param shortcutAuthority shortcut authority
     */
    public void setShortcutAuthority(int shortcutAuthority) {
        this.shortcutAuthority = shortcutAuthority;
    }

    /**
     * Refresh the switch state of shortcut permissions.
     *
     * 更新快捷方式的权限
     */
    public final void refreshShortcutPermissions() {
        LauncherModel launchModel = LauncherModel.getInstance(context);
        int cacheSize = launchModel.getItemCache().size();
        for (int i = 0; i < cacheSize; i++) {
            ItemInfo2 itemInfo =
                LauncherModel.getInstance(context).getItemCache().valueAt(i);
            if (itemInfo instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) itemInfo;
                String pkgName = appInfo.getPackageName3();
                // Only type 30 entries are refreshed; type 31, system and demo packages keep their
                // stored value.
                if (appInfo.getType() != 30
                        || LauncherUtilities.isSystemApp(pkgName)
                        || LauncherSpecialConstants.
                        isNewFeatureDemoPackage(pkgName)) {
                    continue;
                }
                int permission = appInfo.getAttribute().getShortcutPermission();
                int enableCopyRight =
                    ShortcutAuthority.getInstance().getPermission(pkgName);
                // An entry set through updatePermission carries the override bit and is never
                // replaced by the whitelist value; others are rewritten only when the level
                // differs.
                if (!ShortcutAuthority.hasOverrideBit(permission)
                        && ShortcutAuthority.getAuthority(permission) != enableCopyRight) {
                    ItemAttribute itemAttr = appInfo.getAttribute().clone();
                    // The whitelist value is stored without the override bit, so a later whitelist
                    // change can replace it again.
                    itemAttr.setShortcutPermission(enableCopyRight);
                    appInfo.updateAttributeInModel(context, itemAttr);
                }
            }
        }
    }

    /**
     * When the shortcut permission whitelist changed, refresh the shortcut permissions.
     * @param whiteListMap The WhiteListMap that changed
     */
    @Override
    public void onItemChanged(WhiteListMap whiteListMap) {
        Logger.debug("ShortcutPermissionManager", "onChanged update shortcut permission switch.");
        // Every whitelist change rescans the whole item cache, whichever list changed.
        refreshShortcutPermissions();
    }

}
