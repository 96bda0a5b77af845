/*
 * Caches device-policy state that other code queries through the public methods. That state covers
 * a restriction policy value, an uninstall block list, a permission white list, the vendor admin,
 * profile owner and device owner packages, and whether user restrictions forbid controlling or
 * uninstalling apps. refreshPolicy loads all of it from UserManager, DevicePolicyManager (through
 * DevicePolicyUtil) and the vendor policy manager from VivoVgcFactory, and onReceive later updates
 * single fields as each broadcast arrives. Until refreshPolicy runs, the lists are empty, policy
 * is 0 and the owner fields are null. The static customType and multiuserModel are read once at
 * class load, and initCustomType can read customType again.
 */
package com.evmerel.fenvatec.custom;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.UserManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.system.DevicePolicyUtil;
import com.evmerel.fenvatec.util.prop.SystemPropertyUtil;
import com.vivo.vgc.VivoVgcFactory;
import com.vivo.vgc.dpm.VivoDevicePolicyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VSPolicyStateChangeReceiver extends BroadcastReceiver {

    private static VSPolicyStateChangeReceiver instance = null;

    private final UserManager userManager;
    /**
     * True when either the no_control_apps or the no_uninstall_apps user restriction is set. It is
     * written by refreshPolicy and by the device-policy-manager-state-changed broadcast.
     */
    private boolean uninstallDisabled;

    private final DevicePolicyManager devicePolicyManager;
    /**
     * These three package sources feed isProtectedPackage. A null value means there is no such
     * owner or it has not been loaded yet.
     */
    private ComponentName profileOwnerComponent;
    private ComponentName deviceOwnerComponent;
    private String vivoAdminPackage;

    /**
     * Holds the value of restriction policy 104 from the vendor manager, which isRestrictedPolicy
     * compares with 3.
     */
    private int policy;
    /**
     * Both lists are replaced wholesale, not mutated, by refreshPolicy and onReceive. If the
     * vendor call returns null, isInUninstallBlockList and dumpList both tolerate it.
     */
    private List<String> uninstallBlockList = new ArrayList<String>();
    private List<String> permissionWhiteList = new ArrayList<String>();
    /**
     * Stays -1 when no vendor policy manager exists, so isCustomModel then returns false.
     */
    private static int customType = -1;
    private static boolean multiuserModel = false;

    static {
        // Runs once, when the class is first loaded.
        VivoDevicePolicyManager vivoDpm = VivoVgcFactory.getDevicePolicyManager();
        if (vivoDpm != null) {
            customType = vivoDpm.getCustomType();
            Logger.info("PolicyStateChangeReceiver", "sCustomType=" + customType);
        }
        // Any property value other than "1", including the default "0", leaves the flag false.
        multiuserModel = ((String) SystemPropertyUtil.get("persist.vivo.multiuser", "0"))
                .equals("1");
        Logger.info("PolicyStateChangeReceiver", "mMultiuserCustomModel=" + multiuserModel);
    }

    private VSPolicyStateChangeReceiver(Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Double-checked lazy creation with the application context. The constructor only fetches the
     * two system services and neither registers nor loads policy.
     */
    public static VSPolicyStateChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (VSPolicyStateChangeReceiver.class) {
                if (instance == null) {
                    instance = new VSPolicyStateChangeReceiver(LauncherApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Reads customType again after class load. If the vendor manager is still null, the previous
     * value is kept.
     */
    public static void initCustomType() {
        VivoDevicePolicyManager vivoDpm = VivoVgcFactory.getDevicePolicyManager();
        if (vivoDpm != null) {
            customType = vivoDpm.getCustomType();
            Logger.info("PolicyStateChangeReceiver", "initCustomType sCustomType=" + customType);
        }
    }

    public static boolean isCustomModel() {
        // Only positive values count, so both the initial -1 and a reported 0 give false.
        return customType > 0;
    }

    public void registerActions(Context context) {
        Logger.info("PolicyStateChangeReceiver", "register --- ");
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("vivo.app.action.POLICY_MANAGER_STATE_CHANGED");
            intentFilter.addAction(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
            intentFilter.addAction(DevicePolicyManager.ACTION_PROFILE_OWNER_CHANGED);
            intentFilter.addAction(DevicePolicyManager.ACTION_DEVICE_OWNER_CHANGED);
            // Registers the singleton instance, which is this object whenever the call comes
            // through getInstance. Registration exceptions are logged and swallowed, and after
            // such a failure no broadcast updates the cached fields.
            context.registerReceiver(instance, intentFilter);
        } catch (Exception e) {
            Logger.info("PolicyStateChangeReceiver", "register ex = ", e);
        }
    }

    public void dumpList(List<String> list, String str) {
        Logger.info("PolicyStateChangeReceiver", "dump " + str + " start------");
        // A null list and an empty list both log the same empty marker.
        if (list == null || list.isEmpty()) {
            Logger.info("PolicyStateChangeReceiver", "dumpList " + str + " is empty!");
        } else {
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                Logger.info("PolicyStateChangeReceiver", "dumpList, pkg=" + it.next());
            }
        }
        Logger.info("PolicyStateChangeReceiver", "dump " + str + " end-------");
    }

    public boolean isInUninstallBlockList(String str) {
        List<String> list = this.uninstallBlockList;
        // A null list gives false, and a non-null list is matched by exact string equality.
        if (list != null) {
            return list.contains(str);
        }
        return false;
    }

    public void unregisterActions(Context context) {
        Logger.info("PolicyStateChangeReceiver", "unregister --- ");
        try {
            // Unregistering a receiver that is not registered throws on Android. Here that error
            // is only logged.
            context.unregisterReceiver(instance);
        } catch (Exception e) {
            Logger.info("PolicyStateChangeReceiver", "unregister ex = ", e);
        }
    }

    /**
     * Returns true when the name matches the vendor admin, device owner or profile owner package,
     * checked in that order. Null or empty names never match, and neither do null owners. Example:
     * with only a device owner package set, that package gives true and every other name gives
     * false.
     */
    public boolean isProtectedPackage(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            String str = this.vivoAdminPackage;
            if (str != null && packageName.equals(str)) {
                return true;
            }
            ComponentName componentName = this.deviceOwnerComponent;
            if (componentName != null && packageName.equals(componentName.getPackageName())) {
                return true;
            }
            // The last check is inverted, so the method returns false unless the profile owner
            // package matches.
            if (this.profileOwnerComponent == null || !packageName.equals(this.profileOwnerComponent.getPackageName())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public void refreshPolicy() {
        // The user restrictions are always read here. The other fields are loaded only when the
        // vendor manager exists, and otherwise they keep their previous values.
        Bundle userRestrictions = this.userManager.getUserRestrictions();
        boolean disabled = userRestrictions.getBoolean("no_control_apps", false) || userRestrictions.getBoolean("no_uninstall_apps", false);
        this.uninstallDisabled = disabled;
        VivoDevicePolicyManager vivoDpm = VivoVgcFactory.getDevicePolicyManager();
        if (vivoDpm != null) {
            this.policy = vivoDpm.getRestrictionPolicy(null, 104);
            this.uninstallBlockList = vivoDpm.getRestrictionInfoList(null, 1103);
            this.permissionWhiteList = vivoDpm.getRestrictionInfoList(null, 1509);
            // A null admin clears the stored package, so a package that was the admin earlier no
            // longer counts as protected.
            ComponentName vivoAdmin = vivoDpm.getVivoAdmin();
            if (vivoAdmin != null) {
                this.vivoAdminPackage = vivoAdmin.getPackageName();
            } else {
                this.vivoAdminPackage = null;
            }
            this.profileOwnerComponent = DevicePolicyUtil.getProfileOwner(this.devicePolicyManager);
            ComponentName deviceOwner = DevicePolicyUtil.getDeviceOwner(this.devicePolicyManager);
            this.deviceOwnerComponent = deviceOwner;
            Logger.info("PolicyStateChangeReceiver", "init mPolicy=" + this.policy + ", mUninstallDisable=" + this.uninstallDisabled);
            dumpList(this.uninstallBlockList, "init-mUninstallBList");
            dumpList(this.permissionWhiteList, "init-mPermissionWList");
        }
    }

    public boolean isRestrictedPolicy() {
        // True only for policy value 3. The default 0 before refreshPolicy gives false.
        return this.policy == 3;
    }

    public boolean isUninstallDisabled() {
        return this.uninstallDisabled;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("vivo.app.action.POLICY_MANAGER_STATE_CHANGED".equals(action)) {
            // poId tells which restriction changed, and a missing extra reads as 0. Id 0 reloads
            // everything through refreshPolicy, 104 rereads the policy, 1103 the uninstall block
            // list and 1509 the permission white list. Any other id is ignored.
            int intExtra = intent.getIntExtra("poId", 0);
            Logger.info("PolicyStateChangeReceiver", "onReceive poId = " + intExtra);
            VivoDevicePolicyManager vivoDpm = VivoVgcFactory.getDevicePolicyManager();
            // Without the vendor manager nothing is updated, even for poId 0.
            if (vivoDpm == null) {
                Logger.info("PolicyStateChangeReceiver", "onReceive vivoDpm is null");
                return;
            }
            if (intExtra == 0) {
                refreshPolicy();
            } else if (intExtra != 104) {
                if (intExtra != 1103) {
                    if (intExtra == 1509) {
                        List<String> restrictionInfoList = vivoDpm.getRestrictionInfoList(null, intExtra);
                        this.permissionWhiteList = restrictionInfoList;
                        dumpList(restrictionInfoList, "onReceive-mPermissionWList");
                        return;
                    }
                    return;
                }
                List<String> restrictionInfoList2 = vivoDpm.getRestrictionInfoList(null, intExtra);
                this.uninstallBlockList = restrictionInfoList2;
                dumpList(restrictionInfoList2, "onReceive-mUninstallBList");
                return;
            } else {
                this.policy = vivoDpm.getRestrictionPolicy(null, intExtra);
                StringBuilder sb = new StringBuilder();
                sb.append("onReceive mPolicy = ");
                sb.append(this.policy);
                Logger.info("PolicyStateChangeReceiver", sb.toString());
            }
        } else if (DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED.equals(action)) {
            Bundle userRestrictions = this.userManager.getUserRestrictions();
            // Same rule as in refreshPolicy, written as a negation: disabled stays true unless
            // both restrictions are absent.
            boolean disabled = true;
            if (!userRestrictions.getBoolean("no_control_apps", false) && !userRestrictions.getBoolean("no_uninstall_apps", false)) {
                disabled = false;
            }
            this.uninstallDisabled = disabled;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("onReceive mUninstallDisable = ");
            sb2.append(this.uninstallDisabled);
            Logger.info("PolicyStateChangeReceiver", sb2.toString());
        } else if (DevicePolicyManager.ACTION_PROFILE_OWNER_CHANGED.equals(action)) {
            // The owner is read again through DevicePolicyUtil, and a null result clears the
            // stored component.
            ComponentName profileOwner = DevicePolicyUtil.getProfileOwner(this.devicePolicyManager);
            this.profileOwnerComponent = profileOwner;
            StringBuilder sb3 = new StringBuilder();
            sb3.append("onReceive mProfileownerApp = ");
            sb3.append(profileOwner);
            Logger.info("PolicyStateChangeReceiver", sb3.toString());
        } else if (!DevicePolicyManager.ACTION_DEVICE_OWNER_CHANGED.equals(action)) {
            return;
        } else {
            ComponentName deviceOwner = DevicePolicyUtil.getDeviceOwner(this.devicePolicyManager);
            this.deviceOwnerComponent = deviceOwner;
            StringBuilder sb4 = new StringBuilder();
            sb4.append("onReceive mDeviceownerApp = ");
            sb4.append(deviceOwner);
            Logger.info("PolicyStateChangeReceiver", sb4.toString());
        }
    }
}
