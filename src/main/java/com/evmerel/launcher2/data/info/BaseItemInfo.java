package com.evmerel.launcher2.data.info;

import android.content.ComponentName;

/**
 * An item that is not yet on a screen: the pending widget being added from the menu, or a layout
 * preview's tag. Its component is kept in componentName, where the menu reads it when it binds
 * the widget, and in the item's attribute, as for every other item.
 */
public class BaseItemInfo extends ItemInfo2 {
    public ComponentName componentName;

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
        getAttribute().setComponentName(componentName);
    }
}
