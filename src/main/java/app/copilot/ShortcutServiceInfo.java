/*
 * Wraps a copy of an AppInfo as a service shortcut. The constructor sets the item's user and item
 * type by whether the shortcut belongs to the clone user, then takes the service id, title,
 * package, jump info and switch type from the ServiceInfo. The getters return those stored fields.
 */
package app.copilot;

import app.clone.CloneAppManager;

import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.vivo.assistant.vcorewdsdk.entity.JumpInfo;
import com.vivo.assistant.vcorewdsdk.entity.ServiceInfo;

import log2.Logger;

/**
 * 快捷方式包装类
 */
public class ShortcutServiceInfo extends AppInfo {
    public String serviceId;
    public String title;
    public String packageName;
    public JumpInfo jumpInfo;
    public int switchType;

    public ShortcutServiceInfo(AppInfo info, ServiceInfo serviceInfo, boolean isClone) {
        super(info);
        // !注意初始化用户
        long token = getUpdateHashCode();
        // Each attribute setter is given the token from getUpdateHashCode.
        ItemAttribute attribute = getAttribute();
        // Clone shortcuts get the clone user handle and item type 71; all others get the current
        // user and item type 70.
        if (isClone) {
            attribute.setUser(CloneAppManager.getInstance().getCloneUserHandle(), token);
            attribute.setItemType(71, token);
        } else {
            attribute.setUser(UserHandleCompat.getMyUser(), token);
            attribute.setItemType(70, token);
        }

        // Service fields are read once here; later changes to serviceInfo do not reach this
        // object.
        this.serviceId = serviceInfo.getServiceId();
        this.title = serviceInfo.getTitle();
        this.packageName = serviceInfo.getPkgName();
        this.jumpInfo = serviceInfo.getJumpInfo();
        this.switchType = serviceInfo.getSwitchType();
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    public String getServicePackageName() {
        return packageName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceTitle() {
        return title;
    }

    public boolean isPersonalSwitch() {
        Logger.debug("ShortcutServiceInfo", "isPersonalSwitch: mSwitchType= " + switchType);
        // True only when switchType is 0; every call is logged.
        return switchType == 0;
    }
}
