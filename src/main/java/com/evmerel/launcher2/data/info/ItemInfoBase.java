/*
 * Holds the plain data for one launcher item: its numeric type, title, icon location by URI and
 * path, horizontal span, app names, system-app flag and component. All fields are public and
 * mutable, and the getters return them as stored. The constructors form a chain in which each
 * longer one calls a shorter one and then sets its extra fields. Any field a constructor does not
 * take keeps its default.
 */
package com.evmerel.launcher2.data.info;

import android.content.ComponentName;

import java.util.List;

public class ItemInfoBase {
    public int itemType; // item类型
    public String title;
    public String iconUri;   // icon uri
    public String iconPath;  // icon 路径
    /**
     * Defaults to one cell. Only the constructors taking spanX change it, and no range is checked,
     * so zero or negative values are stored as given.
     */
    public int spanX = 1;

    // app name
    public List<String> appNames = null;

    public boolean isSystemApp = false; // 默认是 false
    public ComponentName componentName;

    public int getItemType() {
        return itemType;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public int getSpanX() {
        return spanX;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getIconPath() {
        return iconPath;
    }

    public List<String> getAppNames() {
        return appNames;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    /**
     * Root of every constructor chain: it sets only the type, leaving title, icon fields and
     * componentName null.
     */
    public ItemInfoBase(int type) {
        this.itemType = type;
    }

    public ItemInfoBase(int type, String title) {
        this(type);
        this.title = title;
    }

    public ItemInfoBase(int type, String title, boolean isSystemApp, ComponentName componentName) {
        this(type, title);
        this.isSystemApp = isSystemApp;
        this.componentName = componentName;
    }

    public ItemInfoBase(int type, String title, String iconUri) {
        this(type, title);
        this.iconUri = iconUri;
    }

    public ItemInfoBase(int type, String title, String iconUri, String iconPath) {
        this(type, title, iconUri);
        this.iconPath = iconPath;
    }

    public ItemInfoBase(int type, String title, String iconUri, String iconPath, int spanX) {
        this(type, title, iconUri, iconPath);
        this.spanX = spanX;
    }

    public ItemInfoBase(int type, String title, boolean isSystemApp, ComponentName componentName, String iconUri) {
        this(type, title, isSystemApp, componentName);
        this.iconUri = iconUri;
    }

    public ItemInfoBase(int type, String title, boolean isSystemApp, ComponentName componentName, String iconUri, String iconPath) {
        this(type, title, isSystemApp, componentName, iconUri);
        this.iconPath = iconPath;
    }

    public ItemInfoBase(int type, String title, boolean isSystemApp, ComponentName componentName, String iconUri, String iconPath, int spanX) {
        this(type, title, isSystemApp, componentName, iconUri, iconPath);
        this.spanX = spanX;
    }

    /**
     * The list reference itself is stored, so later changes the caller makes to that list show
     * through getAppNames.
     */
    public ItemInfoBase(int type, String title, boolean isSystemApp, ComponentName componentName, String iconUri, String iconPath, int spanX, List<String> appNames) {
        this(type, title, isSystemApp, componentName, iconUri, iconPath , spanX);
        this.appNames = appNames;
    }
}
