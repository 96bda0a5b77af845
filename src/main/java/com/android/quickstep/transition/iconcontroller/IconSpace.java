/*
 * Lists where an icon sits; findTargetViewByItemId picks which container to search from it.
 */
package com.android.quickstep.transition.iconcontroller;

/**
 * Icon 所在的空间
 */
public enum IconSpace {
    WORKSPACE_ICON,
    HOTSEAT_ICON,
    DRAWER_ICON,
    WORKSPACE_FOLDER_ICON,
    HOTSEAT_FOLDER_ICON,
    WORKSPACE_ORIGIN_FOLDER_CLICK_ICON,
    SUGGEST_WIDGET_INNER_ALL_ICON,
    COPILOT_WIDGET_ICON,
}
