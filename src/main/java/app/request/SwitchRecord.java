/*
 * Mutable record that links a package name and an action to a VCoreSwitch state. All three fields
 * start null and are public, so they can be set directly or through the setters.
 */
package app.request;

import com.vivo.assistant.vcorewdsdk.entity.VCoreSwitch;

public class SwitchRecord
{
    public String pkgName;
    public String action;
    public VCoreSwitch switchInfo;

    public String getAction() {
        return action;
    }

    public String getPkgName() {
        return pkgName;
    }

    public VCoreSwitch getSwitchInfo() {
        return switchInfo;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSwitchInfo(VCoreSwitch switchInfo) {
        this.switchInfo = switchInfo;
    }
}
