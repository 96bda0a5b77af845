/*
 * Mutable bean for one sub-icon: display strings, an integer type and a nested JumpInfo, stored
 * and returned as given with no validation.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

@Keep
public class SubIconInfo {
    private String iconColor;
    private String iconColorDark;
    private String iconDarkUrl;
    private String iconDesp;
    private String iconText;
    /**
     * Any int is accepted; no range is checked here.
     */
    private int iconType;
    private String iconUrl;
    /**
     * The getter returns the same JumpInfo reference that was set, not a copy, so changes made
     * through it affect this object.
     */
    private JumpInfo jumpInfo;
    public String getIconColor() {
        return iconColor;
    }
    public String getIconColorDark() {
        return iconColorDark;
    }
    public String getIconDarkUrl() {
        return iconDarkUrl;
    }
    public String getIconDesp() {
        return iconDesp;
    }
    public String getIconText() {
        return iconText;
    }
    public int getIconType() {
        return iconType;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }
    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }
    public void setIconColorDark(String iconColorDark) {
        this.iconColorDark = iconColorDark;
    }
    public void setIconDarkUrl(String iconDarkUrl) {
        this.iconDarkUrl = iconDarkUrl;
    }
    public void setIconDesp(String iconDesp) {
        this.iconDesp = iconDesp;
    }
    public void setIconText(String iconText) {
        this.iconText = iconText;
    }
    public void setIconType(int iconType) {
        this.iconType = iconType;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public void setJumpInfo(JumpInfo jumpInfo) {
        this.jumpInfo = jumpInfo;
    }
}
