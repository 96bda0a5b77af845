/*
 * Bound service that exposes the preference interface to a fixed set of caller packages. Every
 * transaction first passes a calling-UID check against the package whitelist, then reaches the
 * binder's handlers, which consult SpProxy to decide whether the named component has stored
 * preferences. setValueByKey with true keeps the caller's binder in mClient and watches it for
 * death; setting false, the caller's death, unbinding and destruction all clear the easy-share
 * transferring flag through restoreLauncherToNormal. The transfer manager's excluded-app list is
 * filled by setPackageNames and cleared on unbind.
 */
package com.evmerel.launcher2.preferences.openinterface;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;

import app.collection.VersionedSparseArray;
import launcher.easytransfer.EasyTransferManager;
import log2.Logger;
import app.launcher.LauncherModel;
import sysutil.SystemServices;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import java.util.List;

public class LauncherPrefService extends Service {
    /**
     * Compared with the key argument of setValueByKey to decide whether this device is recorded as
     * the new or the old phone.
     */
    private static final String EASY_SHARE_OR_CLOUD_RESTORE_NEW = "set_easy_share_environment_new_phone";
    private static final String EASY_SHARE_OR_CLOUD_RESTORE_OLD = "set_easy_share_environment_old_phone";
    private static final String TAG = "LauncherPrefService";
    /**
     * Binder of the client that turned the flag on; at most one is held and linked to death at a
     * time.
     */
    private IBinder mClient;
    /**
     * Package names allowed to transact; onTransact matches them against the packages owning the
     * calling UID.
     */
    private final String[] SERVICE_WHITELIST = {"com.vivo.easyshare", "com.evmerel.cloud"};
    /**
     * When the held client dies, the link is removed, the reference dropped, and the transferring
     * flag reset so the launcher does not stay in transfer mode.
     */
    private IBinder.DeathRecipient easyshareDeathRecipient = new IBinder.DeathRecipient() {

        @Override // android.os.IBinder.DeathRecipient
        public void binderDied() {
            Logger.warn(LauncherPrefService.TAG, "binderDied: easyshare has been killed!");
            if (LauncherPrefService.this.mClient != null) {
                LauncherPrefService.this.mClient.unlinkToDeath(LauncherPrefService.this.easyshareDeathRecipient, 0);
                LauncherPrefService.this.mClient = null;
            }
            Logger.debug(LauncherPrefService.TAG, "LauncherPrefService binderDied, restoreLauncherToNormal = " + LauncherPrefService.this.restoreLauncherToNormal());
        }
    };
    private ILauncherPrefService.Stub mBinder = new ILauncherPrefService.Stub() {

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public boolean getValueByKey(String packageName, String className, String key, boolean defaultValue) {
            // Both names are required to look up the component's preferences; missing either
            // yields false, not defaultValue.
            if (packageName == null || className == null) {
                Logger.notice(LauncherPrefService.TAG, "getValueByKey packageName = " + packageName + ",className = " + className);
                return false;
            } else if (SpProxy.isComponentPrefsKnown(packageName, className)) {
                return SpProxy.getBooleanByComponent(packageName, className, key, defaultValue);
            } else {
                if (Logger.isLoggable) {
                    Logger.debug(LauncherPrefService.TAG, "package name " + packageName + ",class name " + className + ",is not in whitelist:");
                }
                return defaultValue;
            }
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public boolean setValueByKey(IBinder proxy, String packageName, String className, String key, boolean setValue) throws RemoteException {
            Logger.notice(LauncherPrefService.TAG, "setValueByKey key " + key + " setValue " + setValue);
            if (packageName == null || className == null) {
                return false;
            }
            if (SpProxy.isComponentPrefsKnown(packageName, className)) {
                if (setValue) {
                    // Links only when a binder was supplied and none is held yet, so a second
                    // caller's binder is ignored while the first is still registered.
                    if (!(proxy == null || LauncherPrefService.this.mClient != null)) {
                        LauncherPrefService.this.mClient = proxy;
                        try {
                            Logger.debug(LauncherPrefService.TAG, "LauncherPrefService setValueByKey true, linkToDeath = " + LauncherPrefService.this.mClient);
                            LauncherPrefService.this.mClient.linkToDeath(LauncherPrefService.this.easyshareDeathRecipient, 0);
                        } catch (RemoteException e) {
                            // A failed linkToDeath leaves no client recorded, so a later call can
                            // try again.
                            LauncherPrefService.this.mClient = null;
                            Logger.error(LauncherPrefService.TAG, "LauncherPrefService setValueByKey true, linkToDeath error, e = ", e);
                        }
                    }
                } else if (LauncherPrefService.this.mClient != null) {
                    // Turning the flag off drops the death watch so a later death of that process
                    // does not reset state again.
                    Logger.debug(LauncherPrefService.TAG, "LauncherPrefService setValueByKey false, unlinkToDeath = " + LauncherPrefService.this.mClient);
                    LauncherPrefService.this.mClient.unlinkToDeath(LauncherPrefService.this.easyshareDeathRecipient, 0);
                    LauncherPrefService.this.mClient = null;
                }
                if (LauncherSpecialConstants.isEasyShareOrCloudRestore(new ComponentName(packageName, className))) {
                    // The transferring flag follows setValue for every key, before the new or old
                    // phone keys are checked.
                    SpProxy.setEasyShareTransferring(setValue);
                    if (LauncherPrefService.EASY_SHARE_OR_CLOUD_RESTORE_NEW.equals(key)) {
                        if (setValue) {
                            // With true on the new-phone key, restore is skipped and the items
                            // list is rebuilt from the item cache, in cache order.
                            VersionedSparseArray<ItemInfo2> itemCache = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
                            EasyTransferManager.getInstance().setSkipRestore(true);
                            LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().clear();
                            for (int i = 0; i < itemCache.size(); i++) {
                                // Each item is guarded separately, so one failing entry is logged
                                // and the rest are still copied.
                                try {
                                    ItemInfo2 itemInfo = itemCache.valueAt(i);
                                    Logger.debug(LauncherPrefService.TAG, "setValueByKey. item: " + itemInfo.toString());
                                    LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().add(itemInfo);
                                } catch (Exception e2) {
                                    Logger.warnException(LauncherPrefService.TAG, "setValueByKey exception: ", e2);
                                }
                            }
                        }
                        // The device is marked as the new phone whenever this key arrives, whether
                        // setValue is true or false.
                        SpProxy.setIsNewPhone(true);
                        Logger.debug(LauncherPrefService.TAG, "is new phone.");
                    } else if (LauncherPrefService.EASY_SHARE_OR_CLOUD_RESTORE_OLD.equals(key)) {
                        SpProxy.setIsNewPhone(false);
                        Logger.debug(LauncherPrefService.TAG, "is old phone.");
                    }
                }
                return true;
            }
            if (Logger.isLoggable) {
                Logger.debug(LauncherPrefService.TAG, "package name " + packageName + ",class name " + className + ",is not in whitelist:");
            }
            return setValue;
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public String getSearchSharedPref(String packageName, String className) throws RemoteException {
            // Returns the component's preferences serialised as JSON text, or an empty string for
            // an unknown component.
            if (SpProxy.isComponentPrefsKnown(packageName, className)) {
                return SpProxy.toJsonObject(packageName, className).toString();
            }
            if (Logger.isLoggable) {
                Logger.debug(LauncherPrefService.TAG, "package name " + packageName + ",class name " + className + ",is not in whitelist:");
            }
            return "";
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Runs before any dispatch, so the interface-descriptor query is whitelisted too;
            // returning false writes nothing to the reply and reports the code as not handled.
            int callingUid = Binder.getCallingUid();
            if (LauncherUtilities.isServiceWhitelisted(LauncherPrefService.TAG, SystemServices.getPackageManager().getPackagesForUid(callingUid), LauncherPrefService.this.SERVICE_WHITELIST)) {
                return super.onTransact(code, data, reply, flags);
            }
            Logger.notice(LauncherPrefService.TAG, "illegal fail uid:" + callingUid);
            return false;
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public boolean setPackageNames(String packageName, String className, List<String> value, int flags) {
            Logger.notice(LauncherPrefService.TAG, "setPackageNames packageName:" + packageName + ",className: " + className + ",flags:" + flags);
            if (SpProxy.isComponentPrefsKnown(packageName, className)) {
                EasyTransferManager.getInstance().addExcludedApps(value);
            }
            return true;
        }

        @Override // com.evmerel.launcher2.preferences.openinterface.ILauncherPrefService
        public String getLayoutCountParam(String packageName, String className) {
            String defaultLayoutCountParam = "";
            if (SpProxy.isComponentPrefsKnown(packageName, className)) {
                // Example: a default layout of {4, 6} yields "4X6"; if either entry is -1 the
                // empty string is returned.
                int[] layoutCount = LauncherUtilities.getDefaultLayoutCount();
                int layoutNumX = layoutCount[0];
                int layoutNumY = layoutCount[1];
                if (!(layoutNumX == -1 || layoutNumY == -1)) {
                    defaultLayoutCountParam = layoutCount[0] + "X" + layoutCount[1];
                }
            } else if (Logger.isLoggable) {
                Logger.debug(LauncherPrefService.TAG, "getLayoutCountParam package name " + packageName + ",class name " + className + ",is not in whitelist:");
            }
            Logger.debug(LauncherPrefService.TAG, "getLayoutCountParam layoutStr:" + defaultLayoutCountParam);
            return defaultLayoutCountParam;
        }
    };

    /**
     * Clears the transferring flag and always returns true; the result is only logged by its
     * callers.
     */
    private boolean restoreLauncherToNormal() {
        boolean restored = true;
        SpProxy.setEasyShareTransferring(false);
        return restored;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "LauncherPrefService onBind");
        return this.mBinder;
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Unlinks any held client before resetting state so the recipient cannot fire after the
        // service is gone.
        if (this.mClient != null) {
            this.mClient.unlinkToDeath(this.easyshareDeathRecipient, 0);
            this.mClient = null;
        }
        restoreLauncherToNormal();
        Logger.info(TAG, "LauncherPrefService onDestroy...");
        super.onDestroy();
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        // Resetting state here means a client that unbinds without sending false still leaves the
        // launcher out of transfer mode.
        Logger.info(TAG, "LauncherPrefService onUnbind, restoreLauncherToNormal = " + restoreLauncherToNormal());
        // Excluded apps recorded during the session are discarded, so each new binding starts with
        // an empty list.
        EasyTransferManager.getInstance().getExcludedApps().clear();
        return super.onUnbind(intent);
    }
}
