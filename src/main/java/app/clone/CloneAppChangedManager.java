/*
 * Turns package add and remove events for dual-instance (cloned) apps into PackageChangeTask
 * requests for ChangedManager. An add goes through only if CloneAppManager reports dual instance
 * enabled for the package and, when the environment turns the whitelist check on, the package is
 * whitelisted. A removal with a package name and user is queued with animation while a Launcher
 * instance exists. Without one, the matching model items from getPackageItems are deleted at once
 * instead. The shared singleton keeps only the application context.
 */
package app.clone;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.util.ArrayList;

import app.launcher.LauncherModel;
import app.launcher.changed.ChangedManager;
import log2.Logger;

public class CloneAppChangedManager {

    private static final String TAG = "Launcher.LauncherCloneAppChangedManager";
    public Context context;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile CloneAppChangedManager instance = null;

    public CloneAppChangedManager(Context context) {
        // Keeps the application context, so the long-lived singleton holds no reference to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static CloneAppChangedManager getInstance() {
        if (null == instance) {
            synchronized (CloneAppChangedManager.class) {
                if (null == instance) {
                    instance = new CloneAppChangedManager(LauncherApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void onPackageAdded(String packageName, UserHandleCompat user) {
        Logger.d(TAG, "onPackageAdded: " + packageName + ", user: " + user);
        boolean isSystemCloned = CloneAppManager.getInstance().isDualInstanceEnabled(packageName, LauncherApplication.getInstance());
        Logger.d(TAG, "onPackageAdded clone isSystemCloned : " + isSystemCloned);
        if (!isSystemCloned) {
            Logger.d(TAG, "onPackageAdded clone return, because system not has this clone pkg.");
            return;
        }

        // With no Launcher instance, the loader's workspace-bound flag is cleared. This runs
        // before the whitelist check, so it also happens for adds that are then dropped.
        if (Launcher.getInstance() == null) {
            LauncherLoadManager launcherLoadManager = LauncherLoadManager.getInstance(LauncherApplication.getInstance());
            launcherLoadManager.setWorkspaceBound(false);
        }
        boolean isInWhiteList = CloneAppManager.getInstance().isPkgInWhiteList(packageName);
        Logger.d(TAG, "onPackageAdded clone isInWhiteList : " + isInWhiteList);
        if (LauncherEnvironmentManager.getInstance().isCloneWhiteListEnabled() && !isInWhiteList) {
            Logger.d(TAG, "onPackageAdded clone return, because not in whiteList.");
            return;
        }
        // Type 1 marks an add and type 2 (in onPackageRemoved) a removal; the queue reads it back
        // through getType.
        PackageChangeTask packageChangeTask = new PackageChangeTask(1);
        packageChangeTask.setPackageName(packageName);
        packageChangeTask.setUser(user);
        ChangedManager.getInstance(context).handleChangedRequest(packageChangeTask);
    }

    public void onPackageRemoved(String packageName, UserHandleCompat user) {
        Logger.d(TAG, "onPackageRemoved: " + packageName + ", user: " + user);
        if (!TextUtils.isEmpty(packageName) && null != user) {
            if(null == Launcher.getInstance()){
                Logger.d(TAG, "onPackageRemoved Launcher is null.");
                // Items are matched by package name alone, so this direct delete does not look at
                // the user argument.
                ArrayList<ItemInfo2> packageItems = getPackageItems(packageName);
                if (null != packageItems && !packageItems.isEmpty()) {
                    for (ItemInfo2 item : packageItems) {
                        item.deleteItem(context);
                    }
                }
                return;
            }
            PackageChangeTask packageChangeTask = new PackageChangeTask(2);
            packageChangeTask.setPackageName(packageName);
            packageChangeTask.setUser(user);
            // The return above means Launcher was non-null a moment earlier, so this is normally
            // true.
            boolean bAnim = false;
            if (Launcher.getInstance() != null) {
                bAnim = true;
            }
            Logger.d(TAG, "Clone onPackageRemoved anim : " + bAnim);
            packageChangeTask.setAnimated(bAnim);
            ChangedManager.getInstance(context).handleChangedRequest(packageChangeTask);
        }else{
            Logger.w(TAG, "onPackageRemoved packageName=" + packageName + ", user=" + user);
        }
    }

    /**
     * Returns null for a null name. Otherwise it returns a list, possibly empty, of AppInfo items
     * of type 31 and ShortcutItemInfo items of type 41 whose package name equals the argument.
     */
    public final ArrayList<ItemInfo2> getPackageItems(String packageName) {
        if (null == packageName) {
            return null;
        }
        ArrayList<ItemInfo2> appItems = new ArrayList<>();
        LauncherModel launcherModel = LauncherModel.getInstance(context);
        // The size is read once, then getAllItems() is fetched again on each pass and indexed.
        int size = launcherModel.getAllItems().size();
        ItemInfo2 itemInfo2 = null;
        ItemInfo2 item = null;
        for (int i = 0; i < size; i++) {
            item = (ItemInfo2) launcherModel.getAllItems().get(i);
            if (null != item) {
                if (item instanceof AppInfo && packageName.equals(item.getPackageName()) &&
                        item.getItemType() == 31) {
                    itemInfo2 = (ItemInfo2) item;
                    appItems.add(itemInfo2);
                }

                if (item instanceof ShortcutItemInfo && packageName.equals(item.getPackageName()) &&
                        item.getItemType() == 41) {
                    itemInfo2 = (ItemInfo2) item;
                    appItems.add(itemInfo2);
                }
            }
        }
        return appItems;
    }
}
