/*
 * Item that also carries a ComponentName field, yet getTitle ignores that field and derives the
 * title from the attribute's component string.
 */
package com.evmerel.launcher2.data.info;

import app.util3.LauncherUtilities;
import android.content.ComponentName;


public class ComponentItemInfo extends ItemInfo2 {
    @Override
    public String getTitle() {
        return LauncherUtilities.getTitleString(getAttribute().getComponent2().toString());
    }
    /**
     * 关联组件信息
     */
    public ComponentName component;

    public ComponentName getComponent() {
        return component;
    }

    public void setComponent(ComponentName name) {
        component = name;
    }
}
