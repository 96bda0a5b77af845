/*
 * Caches device-policy and user-restriction state and answers yes/no questions about packages
 * against it. The static initializer reads the custom type and a multiuser system property once,
 * when the class loads. The constructor loads only the active admin list; refreshPolicyState loads
 * the rest: the restriction flags, restriction policy, block and white lists, admin package,
 * profile owner and device owner. onReceive then reloads only the piece each broadcast names, so
 * every query method reads whatever one of these paths last wrote. The fields are plain and
 * unsynchronized, and the singleton itself is the registered receiver.
 */
package com.evmerel.launcher2.custom;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;

import com.vivo.vgc.VivoVgcFactory;
import com.vivo.vgc.dpm.VivoDevicePolicyManager;

import compat.reflection.DevicePolicyManagerReflection;

import sysutil.SystemPropertiesUtils;
import sysutil.SystemServices;

import log2.Logger;

import java.util.ArrayList;
import java.util.List;

public final class PolicyStateChangeReceiver extends BroadcastReceiver {
    public static volatile PolicyStateChangeReceiver instance;
    /**
     * Stays -1 until a VivoDevicePolicyManager reports a type; hasCustomType treats any value not
     * above zero as having none.
     */
    public static int sCustomType = -1;
    public static boolean sMultiuserCustomModel = false;
    public ComponentName deviceOwnerApp;
    public List<ComponentName> devicePolicyComponents;
    public ComponentName profileOwnerApp;
    /**
     * Only isPolicyLocked reads this, comparing it with 3. It stays 0 until refreshPolicyState or
     * a matching broadcast sets it.
     */
    public int mPolicy;
    public List<String> permissionWhiteList;
    /**
     * Both lists start empty but are replaced by whatever getRestrictionInfoList returns, which is
     * why the lookups check for null.
     */
    public List<String> uninstallBlockList;
    /**
     * True when either the no_control_apps or the no_uninstall_apps user restriction is set.
     */
    public boolean uninstallDisabled;
    public String vivoAdminPackage;

    static {
        // Runs once at class load; initCustomType repeats the same read when the type needs
        // refreshing later.
        VivoDevicePolicyManager vivoDpm = VivoVgcFactory.getDevicePolicyManager();
        if (vivoDpm != null) {
            sCustomType = vivoDpm.getCustomType();
            Logger.d("PolicyStateChangeReceiver", "sCustomType=" + sCustomType);
        }
        // Only the exact string "1" turns this on; a missing property falls back to "0", which
        // gives false.
        sMultiuserCustomModel = ((String) SystemPropertiesUtils.get("persist.vivo.multiuser", "0")).equals("1");
        Logger.d("PolicyStateChangeReceiver", "mMultiuserCustomModel=" + sMultiuserCustomModel);
    }

    private PolicyStateChangeReceiver() {
        this.uninstallBlockList = new ArrayList();
        this.permissionWhiteList = new ArrayList();
        this.devicePolicyComponents = new ArrayList();
        // Active admins are loaded as soon as the object is built, while the other policy fields
        // wait for refreshPolicyState.
        updateDevicePolicyComponentNames();
    }

    public static PolicyStateChangeReceiver getInstance() {
        // Double-checked locking; the volatile instance field keeps other threads from seeing a
        // partly constructed receiver.
        if (instance == null) {
            synchronized (PolicyStateChangeReceiver.class) {
                if (instance == null) {
                    instance = new PolicyStateChangeReceiver();
                }
            }
        }
        return instance;
    }

    public static void initCustomType() {
        VivoDevicePolicyManager vivoDpm = VivoVgcFactory.getDevicePolicyManager();
        if (vivoDpm != null) {
            sCustomType = vivoDpm.getCustomType();
            Logger.d("PolicyStateChangeReceiver", "initCustomType sCustomType=" + sCustomType);
        }
    }

    public static boolean hasCustomType() {
        // For example, the default -1 or a reported 0 gives false, and 1 gives true.
        return sCustomType > 0;
    }

    public static boolean isMultiuserCustomModel() {
        return sMultiuserCustomModel;
    }

    public void dumpList(List<String> list, String str) {
        Logger.d("PolicyStateChangeReceiver", "dump " + str + " start------");
        // Null and empty lists produce the same message, so dumping never fails on a list that was
        // never loaded.
        if (list == null || list.isEmpty()) {
            Logger.d("PolicyStateChangeReceiver", "dumpList " + str + " is empty!");
        } else {
            for (String pkg : list) {
                Logger.d("PolicyStateChangeReceiver", "dumpList, pkg=" + pkg);
            }
        }
        Logger.d("PolicyStateChangeReceiver", "dump " + str + " end-------");
    }

    public List<ComponentName> getDevicePolicyComponents() {
        return this.devicePolicyComponents;
    }

    public void refreshPolicyState() {
        // The restriction flags are read on every call, even without a VivoDevicePolicyManager; in
        // that case every other field keeps its previous value.
        BaseBundle restrictions = SystemServices.getUserManager().getUserRestrictions();
        this.uninstallDisabled = restrictions.getBoolean("no_control_apps", false) || restrictions.getBoolean("no_uninstall_apps", false);
        VivoDevicePolicyManager vivoDpm = VivoVgcFactory.getDevicePolicyManager();
        if (vivoDpm != null) {
            this.mPolicy = vivoDpm.getRestrictionPolicy(null, 104);
            this.uninstallBlockList = vivoDpm.getRestrictionInfoList(null, 1103);
            this.permissionWhiteList = vivoDpm.getRestrictionInfoList(null, 1509);
            ComponentName vivoAdmin = vivoDpm.getVivoAdmin();
            // Resetting to null when there is no admin stops isDeviceAdminPackage from matching a
            // stale package.
            if (vivoAdmin != null) {
                this.vivoAdminPackage = vivoAdmin.getPackageName();
            } else {
                this.vivoAdminPackage = null;
            }
            this.profileOwnerApp = DevicePolicyManagerReflection.getProfileOwner(SystemServices.getDevicePolicyManager());
            this.deviceOwnerApp = DevicePolicyManagerReflection.getDeviceOwnerComponentOnAnyUser(SystemServices.getDevicePolicyManager());
            Logger.d("PolicyStateChangeReceiver", "init mPolicy=" + this.mPolicy + ", mUninstallDisable=" + this.uninstallDisabled);
            dumpList(this.uninstallBlockList, "init-mUninstallBList");
            dumpList(this.permissionWhiteList, "init-mPermissionWList");
        }
    }

    public boolean isPolicyLocked() {
        return this.mPolicy == 3;
    }

    public boolean isDeviceAdminPackage(String packageName) {
        // Null or empty names are never admins. Any other name matches if it equals one of three
        // packages: the admin package, the device owner's or the profile owner's. For example,
        // with no admin package, no device owner and a profile owner in com.example.a, the name
        // com.example.a returns true.
        if (!(packageName == null || packageName.isEmpty())) {
            String str = this.vivoAdminPackage;
            if (str == null || !packageName.equals(str)) {
                ComponentName componentName = this.deviceOwnerApp;
                if (componentName == null || !packageName.equals(componentName.getPackageName())) {
                    ComponentName componentName2 = this.profileOwnerApp;
                    if (componentName2 == null || !packageName.equals(componentName2.getPackageName())) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public boolean isInPermissionWhiteList(String packageName) {
        List<String> list = this.permissionWhiteList;
        // Returns false instead of throwing when the list has been replaced by null.
        if (list != null) {
            return list.contains(packageName);
        }
        return false;
    }

    public boolean isInUninstallBlockList(String packageName) {
        List<String> list = this.uninstallBlockList;
        if (list != null) {
            return list.contains(packageName);
        }
        return false;
    }

    public boolean isUninstallDisabled() {
        return this.uninstallDisabled;
    }

    public void register(Context context) {
        Logger.d("PolicyStateChangeReceiver", "register --- ");
        // Any exception from building the filter or registering is logged and swallowed. The
        // cached state then stays as loaded, with no broadcast updates.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("vivo.app.action.POLICY_MANAGER_STATE_CHANGED");
            filter.addAction("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED");
            filter.addAction("android.app.action.PROFILE_OWNER_CHANGED");
            filter.addAction("android.app.action.DEVICE_OWNER_CHANGED");
            context.registerReceiver(instance, filter, 2);
        } catch (Exception e) {
            Logger.error("PolicyStateChangeReceiver", "register ex = ", e);
        }
    }

    public final void updateDevicePolicyComponentNames() {
        // Clearing first drops admins that are no longer active; a null result from the reflection
        // helper leaves the list empty.
        this.devicePolicyComponents.clear();
        List<ComponentName> componentNames = DevicePolicyManagerReflection.getActiveAdmins(SystemServices.getDevicePolicyManager());
        if (componentNames != null) {
            this.devicePolicyComponents.addAll(componentNames);
        }
        Logger.d("PolicyStateChangeReceiver", "updateDevicePolicyComponentNames size:" + this.devicePolicyComponents.size());
        for (ComponentName componentName : this.devicePolicyComponents) {
            Logger.d("PolicyStateChangeReceiver", "updateDevicePolicyComponentNames componentName:" + componentName);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("vivo.app.action.POLICY_MANAGER_STATE_CHANGED".equals(action)) {
            // A poId of 0, also the default when the extra is missing, triggers a full refresh.
            // Each other handled id reloads only the field that refreshPolicyState reads with that
            // same id, and unlisted ids change nothing.
            int poId = intent.getIntExtra("poId", 0);
            Logger.d("PolicyStateChangeReceiver", "onReceive poId = " + poId);
            VivoDevicePolicyManager vivoDpm = VivoVgcFactory.getDevicePolicyManager();
            if (vivoDpm == null) {
                Logger.d("PolicyStateChangeReceiver", "onReceive vivoDpm is null");
            } else if (poId == 0) {
                refreshPolicyState();
            } else if (poId == 104) {
                this.mPolicy = vivoDpm.getRestrictionPolicy(null, poId);
                Logger.d("PolicyStateChangeReceiver", "onReceive mPolicy = " + this.mPolicy);
            } else if (poId == 1103) {
                this.uninstallBlockList = vivoDpm.getRestrictionInfoList(null, poId);
                dumpList(this.uninstallBlockList, "onReceive-mUninstallBList");
            } else if (poId == 1509) {
                this.permissionWhiteList = vivoDpm.getRestrictionInfoList(null, poId);
                dumpList(this.permissionWhiteList, "onReceive-mPermissionWList");
            }
        } else if ("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED".equals(action)) {
            // Same restriction check as refreshPolicyState; the active admin list is also rebuilt
            // from scratch on this action.
            BaseBundle restrictions = SystemServices.getUserManager().getUserRestrictions();
            this.uninstallDisabled = restrictions.getBoolean("no_control_apps", false) || restrictions.getBoolean("no_uninstall_apps", false);
            Logger.d("PolicyStateChangeReceiver", "onReceive mUninstallDisable = " + this.uninstallDisabled);
            updateDevicePolicyComponentNames();
        } else if ("android.app.action.PROFILE_OWNER_CHANGED".equals(action)) {
            // Each owner broadcast refreshes only its own owner field; the other owner keeps its
            // cached value.
            this.profileOwnerApp = DevicePolicyManagerReflection.getProfileOwner(SystemServices.getDevicePolicyManager());
            Logger.d("PolicyStateChangeReceiver", "onReceive mProfileownerApp = " + this.profileOwnerApp);
        } else if ("android.app.action.DEVICE_OWNER_CHANGED".equals(action)) {
            this.deviceOwnerApp = DevicePolicyManagerReflection.getDeviceOwnerComponentOnAnyUser(SystemServices.getDevicePolicyManager());
            Logger.d("PolicyStateChangeReceiver", "onReceive mDeviceownerApp = " + this.deviceOwnerApp);
        }
    }
}
