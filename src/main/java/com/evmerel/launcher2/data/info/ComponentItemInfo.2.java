package com.evmerel.launcher2.data.info;

import android.content.ComponentName;

/**
 * 带关联组件信息的Item
 */
public class ComponentItemInfo extends ItemInfo2 {
    /**
     * 关联组件信息
     */
    public ComponentName component;

    public ComponentName getComponent() {
        return component;
    }

    /**
     * Stores the reference as given; null clears the association.
     */
    public void setComponent(ComponentName name) {
        component = name;
    }
}
