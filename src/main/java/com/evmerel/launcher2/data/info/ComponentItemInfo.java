package com.evmerel.launcher2.data.info;

import app.util3.LauncherUtilities;

/**
 * The title comes from the component string, not a stored label.
 */
public class ComponentItemInfo extends ItemInfo2 {
    @Override
    public String getTitle() {
        return LauncherUtilities.getTitleString(getAttribute().getComponent2().toString());
    }
}
